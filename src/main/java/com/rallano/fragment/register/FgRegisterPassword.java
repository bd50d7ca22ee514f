/*
 * Final registration step: it takes a password and sends it, together with the phone number and
 * account name gathered in the shared bean, to RegisterInterface, then waits for replies over
 * EventBus. A failed RegisterRegistEvent closes the progress dialog and shows the error. A
 * LoginEvent either opens MainActivity and finishes the registration activity, or shows the error
 * and passes control to LoginActivity. The step also toggles password visibility and opens the
 * agreement screen only while the device is online.
 */
package com.rallano.fragment.register;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallano.R;
import com.rallano.activity.ExemptionActivity;
import com.rallano.activity.MainActivity;
import com.rallano.activity.RegisterFgActivity_new;
import com.rallano.base.EbnewApplication;
import com.rallano.bean.XmppVcardInfo;
import com.rallano.bean.input.UiRegisterModuleInput;
import com.rallano.event.BaseEvent;
import com.rallano.event.LoginEvent;
import com.rallano.event.RegisterRegistEvent;
import com.rallano.function.login.LoginActivity;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.ProgressDlgUtil;
import com.rallano.otherutils.T;
import com.rallano.util.DataValidation;
import com.rallano.util.ImmUtil;
import com.rallano.view.ClearEditTextWithValidation;
import com.rallano.view.TitleView;
import com.rallano.xmpp.beforelogininterface.RegisterInterface;

import de.greenrobot.event.EventBus;

public class FgRegisterPassword extends Fragment {

	private View mParent;

	private UiRegisterModuleInput mInput;
	private TitleView mTitle;
	private ClearEditTextWithValidation etPassword;
	private TextView tvInfo;
	private Button btNext;
	private TextView btShowPassword;
	private boolean mIsPassworkhiden = true;
	private RelativeLayout rlAgreement;
	private RelativeLayout rlParent;
	private ImageView ivIndicator;

	private FragmentActivity mActivity;

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// The phone step can replace the activity's bean, so the reference is re-read each
			// time this step is shown.
			mInput = ((RegisterFgActivity_new) mActivity).getInputBean();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered from onCreate to onDestroy, so the register and login replies reach this
		// fragment even while it is hidden.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(BaseEvent event) {
		if (event instanceof RegisterRegistEvent) {
			RegisterRegistEvent registerEvent = (RegisterRegistEvent) event;
			// Only failure is acted on here; a successful RegisterRegistEvent leaves the progress
			// dialog open.
			if (!registerEvent.status) {// 失败
				ProgressDlgUtil.stopProgressDlg();
				T.showShort(mActivity, registerEvent.errorMsg);
			}
		} else if (event instanceof LoginEvent) {
			LoginEvent loginEvent = (LoginEvent) event;
			// Finishing the activity after starting MainActivity takes the registration screens
			// off the back stack.
			if (loginEvent.isSuccess) {
				startActivity(new Intent(getActivity(), MainActivity.class));
				getActivity().finish();
			} else {
				T.showShort(getActivity(), loginEvent.jidOrMsg);
				LoginActivity.clearActivityTaskAndOpenLoginActivity();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_register_password,
				container, false);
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
		mTitle.setLeftButton(new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				// Keeps the typed password in the bean when going back.
				mInput.password = etPassword.getText().toString().trim();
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
				// Stores the trimmed password, then registers with a vcard built from the bean.
				// photoLocalURI is the empty string set in onActivityCreated, and name is the jid
				// the auth step saved on success.
				mInput.password = etPassword.getText().toString().trim();
				new RegisterInterface(
						new XmppVcardInfo(mInput.photoLocalURI,
								mInput.phoneNumber, mInput.name, mInput.password))
						.register();
				// Among the code here, only a failed RegisterRegistEvent closes this dialog.
				ProgressDlgUtil.showProgressDlg("正在注册，请稍等...", mActivity,
						false, 0);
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
				// Next is enabled only while ValidatePassword reports CORRECT; a null result
				// disables it.
				DataValidation.ValidationInfo info = etPassword.getValidationInfo();
				if (info != null
						&& info.mInfoType == DataValidation.ValidationInfo.CORRECT) {
					btNext.setEnabled(true);
				} else {
					btNext.setEnabled(false);
				}
			}
		};
		etPassword = (ClearEditTextWithValidation) mParent
				.findViewById(R.id.et_password);
		// Limits the password to 20 characters.
		InputFilter filters[] = { new InputFilter.LengthFilter(20) };
		etPassword.setFilters(filters);
		etPassword.setInfoView(tvInfo);
		etPassword.setIndicatorView(ivIndicator);
		etPassword.setDataValidationCallback(new DataValidation.ValidatePassword());
		etPassword.setTextWatcherCallBack(tw);

		btShowPassword = (TextView) mParent
				.findViewById(R.id.bt_show_password);
		btShowPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mIsPassworkhiden tracks the current mode and starts hidden; each tap flips it
				// and swaps both the input type and the icon.
				if (mIsPassworkhiden) {
					mIsPassworkhiden = false;
					etPassword.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					btShowPassword
							.setBackgroundResource(R.drawable.setting_image_password2);
				} else {
					mIsPassworkhiden = true;
					etPassword.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					btShowPassword
							.setBackgroundResource(R.drawable.setting_image_password1);
				}
				// Changing the input type can move the cursor, so it is put back at the end of the
				// text.
				CharSequence text = etPassword.getText();
				if (text instanceof Spannable) {
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, text.length());
				}
			}
		});

		rlAgreement = (RelativeLayout) mParent
				.findViewById(R.id.rl_agreement);
		rlAgreement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Connectivity is checked through the application instance; without a connection
				// only the no_net message is shown.
				if (CommonUtils.isNetWorkConnected(EbnewApplication
						.getInstance())) {
					startActivity(new Intent(mActivity,
							ExemptionActivity.class));
				} else {
					T.showShort(mActivity,
							getString(R.string.no_net));
				}

			}
		});
	}

}
