/*
 * Lets the user set a new password inside SystemSettingFgActivity, which must be the host because
 * its input bean is read and its callbacks are called through a cast. The title's right button
 * checks the field with verifyPassword. On success it sends the stored old password and the new
 * one to ModifyPasswordInterface, hands the new password to the activity and calls its confirm
 * callback. On failure it shows the message verifyPassword left in mErrorString. An eye button
 * toggles masking, and taps on the cancel button or the background hide the keyboard.
 */
package com.rallano.fragment.register;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallano.R;
import com.rallano.activity.SystemSettingFgActivity;
import com.rallano.bean.input.UiSystemSettingModuleInput;
import com.rallano.otherutils.PreferenceUtils;
import com.rallano.otherutils.T;
import com.rallano.util.ImmUtil;
import com.rallano.view.ClearEditTextWithValidation;
import com.rallano.view.TitleView;
import com.rallano.xmpp.setting.ModifyPasswordInterface;

/**
 * 更改密码
 */
public class FgSystemSettingPassword extends Fragment {

	private View mParent;
	private FragmentActivity mActivity;

	/**
	 * Written by verifyPassword just before it returns false and read right after by the confirm
	 * handler; reset to empty in onActivityCreated.
	 */
	private String mErrorString;
	private UiSystemSettingModuleInput mInput;

	private ClearEditTextWithValidation etPassword;
	private TextView tvShowPassword;
	private TitleView mTitle;
	private RelativeLayout rlParent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_system_setting_password, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Lookups happen here because getView only returns the layout once onCreateView has
		// returned.
		mParent = getView();
		mActivity = getActivity();
		mErrorString = "";
		// Any other host activity class makes this cast throw ClassCastException.
		mInput=((SystemSettingFgActivity) mActivity).getInputBean();

		mTitle = (TitleView) mParent.findViewById(R.id.titleView);
		mTitle.setLeftButton(new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				((SystemSettingFgActivity) mActivity).onCancelClick();
				ImmUtil.hideImm(mActivity,button);
			}
		});
		mTitle.setRightButton(new TitleView.OnRightButtonClickListener() {
			@Override
			public void onClick(View button) {

				// etPassword is assigned further down in this method, but it is set before any
				// click can run this line.
				String password=etPassword.getText().toString().trim();

				// The old password comes from the preference key "password", falling back to empty
				// when absent.
				String olderPassword = PreferenceUtils.getPrefString("password", "");

				if (verifyPassword()==false){
					T.showShort(mActivity, mErrorString);
				}else{
					
					ModifyPasswordInterface mp=new ModifyPasswordInterface();
					// The new password goes into the activity's public field before onConfirmClick
					// so that the callback can read it.
					mp.modifyPasswordExXI(olderPassword, password);
					
					((SystemSettingFgActivity) mActivity).password=password;
					((SystemSettingFgActivity) mActivity).onConfirmClick();
					ImmUtil.hideImm(mActivity,button);
					}
			}

		});

		rlParent=(RelativeLayout) mParent.findViewById(R.id.rl_parent);
		rlParent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ImmUtil.hideImm(mActivity,v);
				
			}
		});
		
		etPassword = (ClearEditTextWithValidation) mParent
				.findViewById(R.id.et_password);
		tvShowPassword = (TextView) mParent
				.findViewById(R.id.login_password_show_btn);
		tvShowPassword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Identity comparison works because both methods are framework singletons from
				// getInstance; any other transformation falls to the else branch and ends up
				// masked.
				if (etPassword.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
					etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					tvShowPassword.setBackgroundResource(R.drawable.setting_image_password2);
				} else {
					etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
					tvShowPassword.setBackgroundResource(R.drawable.setting_image_password1);
				}
				// Puts the cursor back at the end of the text after the switch.
				etPassword.setSelection(etPassword.getText().length());
				
			}
		});
		
	}
		/**
		 * Installs only a cancel action on the title and the background tap handler, with no
		 * confirm button and no keyboard hiding on cancel.
		 */
		private void onFromRegist() {
			mTitle = (TitleView) mParent.findViewById(R.id.titleView);
			mTitle.setLeftButton(new TitleView.OnLeftButtonClickListener() {
				@Override
				public void onClick(View button) {
					((SystemSettingFgActivity) mActivity).onCancelClick();
				}
			});

			rlParent=(RelativeLayout) mParent.findViewById(R.id.rl_parent);
			rlParent.setOnClickListener(new View.OnClickListener() { 
				
				@Override
				public void onClick(View v) {
					ImmUtil.hideImm(mActivity,v);
					
				}
			});
		
		}

	/**
	 * Accepts 6 to 16 characters after trimming; for example "  abc12  " trims to 5 characters and
	 * fails as too short.
	 */
	private boolean verifyPassword() {
		boolean verifyPassword = false;
		Editable etPwEditable = etPassword.getText();
		// A null Editable is reported with the empty-password message.
		if (etPwEditable == null) {
			mErrorString = "密码不能为空，请重新输入。";
		} else {
			String etPwString = etPwEditable.toString().trim();
			if (etPwString.length() < 6) {
				mErrorString = "密码最少需要6位，请重新输入。";
			} else if (etPwString.length() > 16) {
				mErrorString = "密码最多16位，请重新输入。";
			} else {
				verifyPassword = true;
			}
		}
		return verifyPassword;
	}

}
