/*
 * Requests an XMPP logout through XmppSend only when the network check passes, otherwise reporting
 * EbnewApplication.LOCAL_NOT_NET as an error. Results from either branch end in sendNotice, which
 * only logs them.
 */
package com.rallano.xmpp.beforelogininterface;

import com.rallano.base.EbnewApplication;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.L;
import com.rallano.xmpp.XmppSend;

public class LogoutInterface extends LoginOutInterface {
	private LogoutEntrance logoutEntrance;

	public LogoutInterface(LogoutEntrance logoutEntrance) {
		this.logoutEntrance = logoutEntrance;
	}

	public void loginOut() {
		//判断网络是否连接
		if (CommonUtils.isNetWorkConnected(EbnewApplication.getInstance())) {
			// Status 1 is set before the request is sent, so it is already changed whatever the
			// logout outcome.
			EbnewApplication.getInstance().isLoginStatus = 1;
			XmppSend.getInstance().logoutExXI(this);
		} else {
			OnError(EbnewApplication.LOCAL_NOT_NET, "登出失败，本地网络异常");
		}
	}

	void onSuccess() {
		sendNotice(true, 0, null);
	}

	void OnError(int errorCode, String errorMsg) {
		sendNotice(false, errorCode, errorMsg);
	}

	/**
	 * On success the code is 0 and the message null.
	 */
	void sendNotice(boolean isDoOk, int code, String msg) {
		L.e("登出结果：errorCode" + code
				+ ";errorMessage" + msg);
	}


	public enum LogoutEntrance {
		EXIT(1),//主动退出
		UNEXIT(2);//被动退出

		private int value;

		private LogoutEntrance(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
}
