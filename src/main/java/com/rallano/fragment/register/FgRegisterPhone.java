/*
 * First registration step: it takes the phone number and enables Next only while
 * ValidatePhoneNumber accepts it. On Next it writes the trimmed number into the activity's shared
 * bean and advances. When the number differs from the one already stored, the activity is first
 * asked to reset the bean and the auth countdown.
 */
package com.rallano.fragment.register;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallano.R;
import com.rallano.activity.RegisterFgActivity_new;
import com.rallano.bean.input.UiRegisterModuleInput;
import com.rallano.util.DataValidation;
import com.rallano.util.ImmUtil;
import com.rallano.view.ClearEditTextWithValidation;
import com.rallano.view.TitleView;

public class FgRegisterPhone extends Fragment {

	private View mParent;

	private UiRegisterModuleInput mInput;
	private TitleView mTitle;
	private ClearEditTextWithValidation etPhone;
	private TextView tvInfo;
	private Button btNext;
	private RelativeLayout rlParent;
	private ImageView ivIndicator;

	private FragmentActivity mActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_register_phone, container,
				false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mParent = getView();
		mActivity = getActivity();

		mInput = ((RegisterFgActivity_new) mActivity).getInputBean();
		mInput.photoLocalURI = "";

		mTitle = (TitleView) mParent.findViewById(R.id.titleView);
		mTitle.setTitle("输入手机号码");
		mTitle.setLeftButton(new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				// Saves the typed number to the bean on back as well.
				mInput.phoneNumber = etPhone.getText().toString().trim();
				((RegisterFgActivity_new) mActivity).onPrevious();
			}
		});

		mParent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImmUtil.hideImm(mActivity, v);
			}
		});

		tvInfo = (TextView) mParent.findViewById(R.id.tv_info);
		ivIndicator = (ImageView) mParent
				.findViewById(R.id.iv_validation_phone);
		btNext = (Button) mParent.findViewById(R.id.bt_next);
		btNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The comparison uses the trimmed text. A stored "13800000000" and a typed
				// "13800000000 " count as unchanged, so the bean and countdown are kept; any other
				// number triggers the reset.
				if (!mInput.phoneNumber.equals(etPhone.getText().toString()
						.trim())) {
					((RegisterFgActivity_new) mActivity).resetInputBean();
					// The reset replaces the bean, so mInput must be re-read before the number is
					// written; otherwise the number would go into the discarded object.
					mInput = ((RegisterFgActivity_new) mActivity)
							.getInputBean();
					((RegisterFgActivity_new) mActivity).resetAcquireAuth();
				}

				mInput.phoneNumber = etPhone.getText().toString().trim();
				((RegisterFgActivity_new) mActivity).onNext();
			}
		});

		ClearEditTextWithValidation.TextWatcherCallBack tw = new ClearEditTextWithValidation.TextWatcherCallBack() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				DataValidation.ValidationInfo info = etPhone.getValidationInfo();
				if (info != null
						&& info.mInfoType == DataValidation.ValidationInfo.CORRECT) {
					btNext.setEnabled(true);
				} else {
					btNext.setEnabled(false);
				}
			}
		};
		etPhone = (ClearEditTextWithValidation) mParent
				.findViewById(R.id.et_phone);
		// Limits input to 15 characters.
		InputFilter filters[] = { new InputFilter.LengthFilter(15) };
		etPhone.setFilters(filters);
		etPhone.setInfoView(tvInfo);
		etPhone.setIndicatorView(ivIndicator);
		etPhone.setDataValidationCallback(new DataValidation.ValidatePhoneNumber());
		etPhone.setTextWatcherCallBack(tw);
		// The stored number is restored only after the validator and watcher are attached, so it
		// can pass through validation and set Next's state. The info text is then cleared so no
		// message shows before the user edits.
		etPhone.setText(mInput.phoneNumber);
		tvInfo.setText("");
	}

}
