/*
 * The login screen's view: two ClearEditText inputs, a login button and a forgot-password link,
 * wired to an ILoginContract presenter. A presenter must be set before onActivityCreated, which
 * calls start on it. Each text change in either field sends both texts to the presenter.
 * setLoginBtnEnabled enables the button only when both are non-empty. initData fills in the stored
 * user name. Login hands both texts to presenter.loginWeb, and loginSuccess opens MainActivity and
 * finishes the host activity.
 */
package com.rallano.function.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallano.R;
import com.rallano.activity.MainActivity;
import com.rallano.base.AbsBaseFragment;
import com.rallano.function.forgetpwd.ForgetPwdActivity;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.ProgressDlgUtil;
import com.rallano.presenter.contract.ILoginContract;
import com.rallano.view.ClearEditText;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class LoginFragment extends AbsBaseFragment implements ILoginContract.IView {
	private ILoginContract.IPresenter presenter;
	@ViewInject(R.id.fragment_login_et_username)
	ClearEditText fragment_login_et_username;
	@ViewInject(R.id.fragment_login_et_password)
	ClearEditText fragment_login_et_password;
	@ViewInject(R.id.fragment_login_tv_forgetpwd)
	TextView fragment_login_tv_forgetpwd;
	@ViewInject(R.id.fragment_login_btn_loginbtn)
	Button fragment_login_btn_loginbtn;
	@ViewInject(R.id.fragment_login_rl)
	RelativeLayout fragment_login_rl; // 点登录,让焦点不在输入框

	@Override
	public void setPresenter(ILoginContract.IPresenter presenter) {
		// Null is rejected here because the lifecycle code and the text watcher call the presenter
		// without checking.
		if (presenter == null) {
			throw new NullPointerException();
		}
		this.presenter = presenter;
	}

	@Override
	protected int getContentViewID() {

		return R.layout.fragment_login;
	}

	@Override
	protected void initView(View view, Bundle savedInstanceState) {
		ViewUtils.inject(this, view);
		ClearEditText.TextWatcherCallBack textWatcherCallBack = new ClearEditText.TextWatcherCallBack() {

			@Override
			public void onTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Both fields are read on every change, so the button state depends on the pair
				// and not just the field being edited.
				LoginFragment.this.presenter.setLoginBtnEnabled(fragment_login_et_username.getText().toString(),
						fragment_login_et_password.getText().toString());

			}

			@Override
			public void onClickIcon() {
			}
		};
		// One watcher instance serves both inputs.
		fragment_login_et_username.setTextWatcherCallBack(textWatcherCallBack);
		fragment_login_et_password.setTextWatcherCallBack(textWatcherCallBack);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// start() runs before the superclass call, so a missing presenter fails here with a
		// NullPointerException.
		presenter.start();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void initData() {
		// Only the user name is restored; the password field stays empty.
		fragment_login_et_username.setText(presenter.getLoginNameFromSP());

	}

	@OnClick({ R.id.fragment_login_btn_loginbtn, R.id.fragment_login_tv_forgetpwd })
	public void onclick(View view) {
		CommonUtils cu = new CommonUtils();
		// The keyboard is hidden for both clickable views before branching.
		cu.hiddenKeyBoard(getActivity());

		switch (view.getId()) {
		case R.id.fragment_login_btn_loginbtn:// 登录
			fragment_login_rl.requestFocus();// 设置焦点
			presenter.loginWeb(fragment_login_et_username.getText().toString(),
					fragment_login_et_password.getText().toString());
			break;
		case R.id.fragment_login_tv_forgetpwd:// 忘记密码
			ForgetPwdActivity.launch(getActivity());
			break;
		}
	}

	@Override
	public void showProgressDialog(String msg) {
		ProgressDlgUtil.showProgressDlg(msg, getActivity(), false, 0l);
	}

	@Override
	public void stopProgressDialog() {
		ProgressDlgUtil.stopProgressDlg();
	}

	@Override
	public void showShortToast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void loginSuccess() {
		startActivity(new Intent(getActivity(), MainActivity.class));
		// Finishing the host activity takes the login screen off the back stack, so Back from
		// MainActivity does not return to it.
		getActivity().finish();

	}

	@Override
	public void setLoginBtnEnabled(String username, String pwd) {
		// TextUtils.isEmpty treats null as empty, but whitespace-only text counts as filled.
		if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(pwd)) {
			fragment_login_btn_loginbtn.setEnabled(true);
		} else {
			fragment_login_btn_loginbtn.setEnabled(false);
		}

	}
}
