/*
 * Starts an XMPP login only when the network check passes, marking the application's login status
 * and passing this object to XmppSend.loginEx. Success and failure both go through sendNotice,
 * which posts a message with what 1001 whose payload is a LoginBusiness holding the success flag,
 * entrance, error code and the jid or error text.
 */
package com.rallano.xmpp.beforelogininterface;

import android.os.Message;

import com.rallano.EbnewApplication;
import com.rallano.business.beforelogin.LoginBusiness;
import com.rallano.httputils.UrlManager;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.L;
import com.rallano.otherutils.PreferenceUtils;
import com.rallano.otherutils.ThreadUtils;
import com.rallano.xmpp.XmppSend;

public class LoginInterface {
	private LoginEntrance loginEntrance;

	public LoginInterface(LoginEntrance loginEntrance) {
		this.loginEntrance = loginEntrance;
	}

	public void loginEx(String loginName, String password) {
		//判断网络是否连接
		if (CommonUtils.isNetWorkConnected(EbnewApplication.getInstance(), 1)) {
			// Status 2 marks a login in progress, while the offline branch sets 1 instead.
			EbnewApplication.getInstance().isLoginStatus = 2;//设置登录状态中
			XmppSend.getInstance().loginEx(loginName, password, UrlManager.getInstance().getNavigateServiceIP(), this);
			L.e(UrlManager.getInstance().getNavigateServiceIP());
			//保存登录名和密码(只有手动登录保存)
			if (LoginEntrance.MANUALLYLOGIN.equals(loginEntrance)) {
				PreferenceUtils.setPrefString("loginname", loginName);
				PreferenceUtils.setPrefString("password", password);
			}
		} else {
			EbnewApplication.getInstance().isLoginStatus = 1;
			// With no network, code 900 goes out at once through the same notice path a server
			// result would use.
			onError(900, "登录失败，本地网络异常");
		}

	}

	void onSuccess(String jid) {
		sendNotice(true, 0, jid);
	}

	void onError(int errorCode, String errorMsg) {
		sendNotice(false, errorCode, errorMsg);
	}

	void sendNotice(boolean isDoOk, int errorCode, String jidOrMsg) {
		L.e("登录结果：errorCode" + errorCode
				+ ";jidOrMsg" + jidOrMsg
				+ ",入口是：" + loginEntrance.name());
		//发送登录结果，保持登录方式
		Message msg = Message.obtain();
		msg.what = 1001;
		// The entrance travels with the result, so receivers can tell a manual login from an
		// automatic one.
		msg.obj = new LoginBusiness(isDoOk, loginEntrance, errorCode, jidOrMsg);
		ThreadUtils.checkThreadAndSendMsg(msg);

	}

	public enum LoginEntrance {
		MANUALLYLOGIN(1),//手动登录
		AOTULOGIN(2);//自动登录

		private int value;

		private LoginEntrance(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
}
