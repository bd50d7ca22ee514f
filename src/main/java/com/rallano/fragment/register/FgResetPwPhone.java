/*
 * First step of the reset flow. It takes a phone number, checks it with ValidatePhoneNumber and
 * stores it in the activity's shared input bean. Next is enabled only while the validator reports
 * CORRECT. If the number differs from the stored one, the activity is asked to replace the bean
 * and reset code acquisition before moving on. Both back and next write the trimmed number into
 * the bean.
 */
package com.rallano.fragment.register;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallano.R;
import com.rallano.activity.ResetPwFgActivity_new;
import com.rallano.bean.input.UiRegisterModuleInput;
import com.rallano.util.DataValidation;
import com.rallano.util.DataValidation.ValidatePhoneNumber;
import com.rallano.util.ImmUtil;
import com.rallano.view.ClearEditTextWithValidation;
import com.rallano.view.ClearEditTextWithValidation.TextWatcherCallBack;
import com.rallano.view.TitleView;
import com.rallano.view.TitleView.OnLeftButtonClickListener;

public class FgResetPwPhone extends Fragment {
	private View mParent;
	private TitleView mTitle;
	private RelativeLayout rlParent;
	private UiRegisterModuleInput mInput;
	private FragmentActivity mActivity;
	private TextView tvInfo;
	private Button btNext;
	private ClearEditTextWithValidation etPhone;
	private ImageView ivIndicator;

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
		mInput = ((ResetPwFgActivity_new) mActivity).getInputBean();
		mInput.photoLocalURI = "";
		mTitle = (TitleView) mParent.findViewById(R.id.titleView);
		mTitle.setLeftButton(new OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				// Saves the typed number before leaving, so it is shown again when the fragment is
				// set up.
				mInput.phoneNumber = etPhone.getText().toString().trim();
				((ResetPwFgActivity_new) mActivity).onPrevious();
			}
		});
        mParent.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                ImmUtil.hideImm(mActivity, v);
            }
        });
		tvInfo = (TextView) mParent.findViewById(R.id.tv_info);
		ivIndicator = (ImageView) mParent.findViewById(R.id.iv_validation_phone);
		btNext = (Button) mParent.findViewById(R.id.bt_next);
		btNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                // A changed number makes any earlier code and data invalid. The activity replaces
                // the bean, and the fresh reference is re-read before the number is stored in it.
                if(!mInput.phoneNumber.equals(etPhone.getText().toString().trim())){
                    ((ResetPwFgActivity_new) mActivity).resetInputBean();
                    mInput = ((ResetPwFgActivity_new) mActivity).getInputBean();
                    ((ResetPwFgActivity_new) mActivity).resetAcquireAuth();
                }
				// Written after any reset, so the number lands in the bean that later steps read.
				mInput.phoneNumber = etPhone.getText().toString().trim();
				((ResetPwFgActivity_new) mActivity).onNext();
			}
		});

		/** 输入框监听，每次附改变是否可以点下一步 */
		TextWatcherCallBack tw = new TextWatcherCallBack() {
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
				// A null validation result is treated like an incorrect one and keeps Next
				// disabled.
				DataValidation.ValidationInfo info = etPhone
						.getValidationInfo();
				if (info != null) {
					if (info.mInfoType == DataValidation.ValidationInfo.CORRECT) {
						btNext.setEnabled(true);
					} else {
						btNext.setEnabled(false);
					}
				} else {
					btNext.setEnabled(false);
				}
			}
		};

		etPhone = (ClearEditTextWithValidation) mParent
				.findViewById(R.id.et_phone);
		// Limits input to fifteen characters before the validator is attached.
		InputFilter[] filters = { new LengthFilter(15) };
		etPhone.setFilters(filters);
		etPhone.setInfoView(tvInfo);
		etPhone.setIndicatorView(ivIndicator);
		etPhone.setDataValidationCallback(new ValidatePhoneNumber());
		etPhone.setTextWatcherCallBack(tw);

		// Runs after the watcher is attached, so a prefilled valid number enables Next at once.
		// The info text is then cleared so the screen opens without a message.
		etPhone.setText(mInput.phoneNumber);
		tvInfo.setText("");
	}
}
