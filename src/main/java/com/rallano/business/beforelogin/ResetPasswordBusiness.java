/*
 * Passes a password-reset result to the reset screen. businessHandle posts a PasswordResetEvent on
 * the default EventBus with the success flag, error code and message for both outcomes, and does
 * no other work.
 */
package com.rallano.business.beforelogin;

import com.rallano.business.BaseBusiness;
import com.rallano.event.PasswordResetEvent;

import de.greenrobot.event.EventBus;

public class ResetPasswordBusiness implements BaseBusiness {
	private boolean isSuccess;
	private int errorCode;
	private String errorMsg;

	public ResetPasswordBusiness(boolean isSuccess, int errorCode,
	                             String errorMsg) {
		this.isSuccess = isSuccess;
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
	}

	@Override
	public void businessHandle() {
		sendNoticeForEnter();
	}
	// 通知重置密码页面成功失败
	private void sendNoticeForEnter() {
		EventBus.getDefault().post(new PasswordResetEvent(isSuccess, errorCode, errorMsg));
	}
}
