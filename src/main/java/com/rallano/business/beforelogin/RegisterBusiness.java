/*
 * Carries the outcome of a registration step and logs it. On failure it posts a
 * RegisterRegistEvent on the default EventBus with the success flag, error code and message. On
 * success it only logs and calls sendRequest, so subscribers receive no event.
 */
package com.rallano.business.beforelogin;

import com.rallano.bean.XmppVcardInfo;
import com.rallano.business.BaseBusiness;
import com.rallano.event.RegisterRegistEvent;
import com.rallano.otherutils.L;

import de.greenrobot.event.EventBus;

/**
 * 注册-校验验证码 业务处理接口
 */
public class RegisterBusiness implements BaseBusiness {

	private boolean isSuccess;
	private int errorCode;
	private String errorMsg;

	private XmppVcardInfo xmppVcardInfo;


	public RegisterBusiness(boolean isSuccess, int errorCode, String errorMsg,
	                        XmppVcardInfo xmppVcardInfo) {
		this.isSuccess = isSuccess;
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
		this.xmppVcardInfo = xmppVcardInfo;
	}

	@Override
	public void businessHandle() {
		if (isSuccess) {
			sendRequest();// 注册成功的处理方法
			L.e("java->注册成功开始登录………………");
		} else {
			L.e("java->注册失败………………");
			sendNoticeForEnter();
		}
	}

	// 通知登陆注册页面显示成功或失败
	private void sendNoticeForEnter() {
		// isSuccess is always false when this runs, because only the failure branch calls this
		// method.
		RegisterRegistEvent registerRegistEvent = new RegisterRegistEvent(isSuccess, errorCode, errorMsg);
		EventBus.getDefault().post(registerRegistEvent);
	}

	// 注册成功后暂无后续请求
	private void sendRequest() {

	}
}
