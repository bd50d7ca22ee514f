/*
 * Passes the result of a verification-code request to the login and registration screen.
 * businessHandle posts one RegisterAuthEvent on the default EventBus carrying every constructor
 * value. It does this whether or not the request succeeded, so subscribers must check the success
 * flag themselves.
 */
package com.rallano.business.beforelogin;

import com.rallano.business.BaseBusiness;
import com.rallano.event.RegisterAuthEvent;

import de.greenrobot.event.EventBus;

/**
 * 注册-获取验证码 业务处理接口
 */
public class RegisterNumberBusiness implements BaseBusiness {
	private boolean isSuccess;
	private String jid;
	private String code;
	private int errorCode;
	private String errorMsg;

	public RegisterNumberBusiness(boolean isSuccess, String jid, String code,
	                              int errorCode, String errorMsg) {
		this.isSuccess = isSuccess;
		this.jid = jid;
		this.code = code;
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
	}

	@Override
	public void businessHandle() {
		sendNoticeForEnter();
	}
	// 通知 登陆注册页面显示
	private void sendNoticeForEnter() {
		EventBus.getDefault().post(new RegisterAuthEvent(isSuccess, jid,code, errorCode, errorMsg));
	}
}
