/*
 * Final step of the reset flow. It takes a new password, checks it with ValidatePassword and sends
 * the reset together with the stored server code and phone number. While the request runs, a
 * progress dialog is shown and the Next button is locked. A PasswordResetEvent from EventBus
 * either shows a login progress dialog and saves credentials, or unlocks the button with an error
 * toast. A later LoginEvent opens MainActivity and finishes this activity. If the login failed, it
 * clears the task and returns to the login screen instead.
 */
package com.rallano.fragment.register;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallano.R;
import com.rallano.activity.MainActivity;
import com.rallano.activity.ResetPwFgActivity_new;
import com.rallano.bean.input.UiRegisterModuleInput;
import com.rallano.event.BaseEvent;
import com.rallano.event.LoginEvent;
import com.rallano.event.PasswordResetEvent;
import com.rallano.function.login.LoginActivity;
import com.rallano.otherutils.L;
import com.rallano.otherutils.PreferenceUtils;
import com.rallano.otherutils.ProgressDlgUtil;
import com.rallano.otherutils.T;
import com.rallano.util.DataValidation;
import com.rallano.util.DataValidation.ValidatePassword;
import com.rallano.util.ImmUtil;
import com.rallano.view.ClearEditTextWithValidation;
import com.rallano.view.ClearEditTextWithValidation.TextWatcherCallBack;
import com.rallano.view.TitleView;
import com.rallano.view.TitleView.OnLeftButtonClickListener;
import com.rallano.xmpp.beforelogininterface.ResetPasswordInterface;

import de.greenrobot.event.EventBus;

public class FgResetPwPassword extends Fragment {
	private View mParent;
	private TitleView mTitle;
	private RelativeLayout rlParent;
	private UiRegisterModuleInput mInput;
	private FragmentActivity mActivity;
	private RelativeLayout rlAgreement;
	private TextView tvInfo;
	private Button btNext;
	private ClearEditTextWithValidation etPassword;
	private ImageView ivIndicator;
	private TextView btShowPassword;
	/**
	 * Tracks whether the field is masked; each toggle click flips it and picks the matching input
	 * type and icon.
	 */
	private boolean mIsPassworkhiden = true;

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// Refreshes the reference because the activity may have swapped the shared bean while
			// this step was hidden.
			mInput = ((ResetPwFgActivity_new) mActivity).getInputBean();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered for the fragment's whole life, so the reset and login results arrive even
		// while it is hidden.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(BaseEvent event) {
		if (event instanceof PasswordResetEvent) {
			// Both outcomes first close the dialog opened by the Next click.
			ProgressDlgUtil.stopProgressDlg();
			PasswordResetEvent pre = (PasswordResetEvent) event;
			if (pre.isSuccess) {
				ProgressDlgUtil.showProgressDlg("正在登录，请稍等...", mActivity, true);
				PreferenceUtils.setPrefString("loginname", mInput.phoneNumber);
				PreferenceUtils.setPrefString("password", mInput.password);
			} else {
				T.showShort(mActivity, pre.errorMsg);
				L.writeFile("重置密码errorcode："+pre.errorCode+",errorMsg"+pre.errorMsg);
				// Next was made both disabled and unclickable on submit, so both flags are
				// restored to allow a retry.
				btNext.setEnabled(true);
				btNext.setClickable(true);
			}
		} else if (event instanceof LoginEvent) {
			LoginEvent le = (LoginEvent) event;
			if (le.isSuccess) {
				// Login succeeded: the main screen replaces this flow and the hosting activity is
				// closed.
				startActivity(new Intent(getActivity(), MainActivity.class));
				getActivity().finish();
			} else {
				T.showShort(getActivity(), le.jidOrMsg);
				// Login failed: after the message, the task is cleared and the login screen is
				// opened.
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
		mInput = ((ResetPwFgActivity_new) mActivity).getInputBean();
		mInput.photoLocalURI="";
		mTitle = (TitleView) mParent.findViewById(R.id.titleView);
		mTitle.setLeftButton(new OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				// Keeps the typed password in the bean before going back a step.
				mInput.password = etPassword.getText().toString().trim();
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
		ivIndicator = (ImageView) mParent
				.findViewById(R.id.iv_validation_phone);
		btNext = (Button) mParent.findViewById(R.id.bt_next);
		btNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                // Reads the trimmed password and sends it with the server code that the code step
                // stored in the bean. The dialog and the locked button stay until a
                // PasswordResetEvent arrives.
                mInput.password = etPassword.getText().toString().trim();
                new ResetPasswordInterface().resetPasswordExXI(mInput.authCodeFromService, mInput.password, mInput.phoneNumber);
                ProgressDlgUtil.showProgressDlg("正在重置密码，请稍等...", mActivity, false,0);
                btNext.setEnabled(false);
                btNext.setClickable(false);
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
				DataValidation.ValidationInfo info = etPassword
						.getValidationInfo();
				// Next is enabled only for a non-null CORRECT result from the password validator.
				if (info != null && info.mInfoType == DataValidation.ValidationInfo.CORRECT) {
					btNext.setEnabled(true);
				} else {
					btNext.setEnabled(false);
				}
			}
		};

		etPassword = (ClearEditTextWithValidation) mParent
				.findViewById(R.id.et_password);
		// Caps the password at twenty characters; the validator decides whether it is acceptable.
		InputFilter[] filters = { new LengthFilter(20) };
		etPassword.setFilters(filters);
		etPassword.setInfoView(tvInfo);
		etPassword.setIndicatorView(ivIndicator);
		etPassword.setDataValidationCallback(new ValidatePassword());
		etPassword.setTextWatcherCallBack(tw);

		btShowPassword = (TextView) mParent.findViewById(R.id.bt_show_password);
		btShowPassword.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Masked switches to a visible text password and the other icon; otherwise the
				// field is masked again.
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
				// Moves the cursor to the end so the user keeps typing after the last character
				// once the input type changes.
				etPassword
						.setSelection(etPassword.getText().length());
			}
		});

		rlAgreement = (RelativeLayout) mParent.findViewById(R.id.rl_agreement);
		// This step does not use the agreement row of the layout, so it is removed from the
		// layout.
		rlAgreement.setVisibility(View.GONE);
	}
}
