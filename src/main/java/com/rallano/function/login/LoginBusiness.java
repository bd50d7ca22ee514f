/*
 * Drives login in two stages. First an HTTP login returns a numeric code and a token; then
 * LoginNetInterface.loginEx is called with them. IMLoginResultCallback takes an IM login result,
 * stores it in fields and sends this object as a COMMON_BUSINESS message through ThreadUtils. When
 * handled, businessHandle either sets up the session and fires follow-up requests, or reports the
 * error. Results reach LoginBusinessCallback on the main thread. The application's isLoginStatus
 * is set to 2 when login starts, and to 3 or 1 on success or failure when a callback is present.
 */
package com.rallano.function.login;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.rallano.base.EbnewApplication;
import com.rallano.bean.Vcard;
import com.rallano.business.BaseBusiness;
import com.rallano.function.login.data.LoginNetInterface;
import com.rallano.function.login.data.LoginResponseBean;
import com.rallano.function.login.data.LoginSPInterface;
import com.rallano.httputils.HttpTools;
import com.rallano.httputils.UrlManager;
import com.rallano.otherutils.CommonDBUtils;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.L;
import com.rallano.otherutils.ThreadUtils;
import com.rallano.util.EbnewFilePathUtils;
import com.rallano.xmpp.XmppCallback;
import com.rallano.xmpp.appinterface.PublicListInterface;
import com.rallano.xmpp.baseinterface.GetVcardInterface;
import com.rallano.xmpp.baseinterface.VcardInterface;
import com.rallano.xmpp.friendsinterface.NewFriendsOfflineInterface;
import com.rallano.xmpp.friendsinterface.RosterListDiffInterface;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

public class LoginBusiness implements BaseBusiness {
	public interface LoginBusinessCallback {
		public void onSuccess();

		public void onError(long loginResurt, String loginMessage);
	}

	private LoginBusinessCallback loginBusinessCallback;
	/**
	 * Written by sendBackgroud and read back by businessHandle; on success jidOrMsg is treated as
	 * the user's JID.
	 */
	private boolean isSuccess;
	private int errorCode;
	private String jidOrMsg;

	public LoginBusiness(LoginBusinessCallback loginBusinessCallback) {
		this.loginBusinessCallback = loginBusinessCallback;
	}

	@Override
	public void businessHandle() {
		L.e("自己线程登录回调LOGINRETURN：" + errorCode);
		if (isSuccess) {
			// Uses the domain part of the bare JID as the service IP; for example, user@host/res
			// becomes host.
			UrlManager.INSTANCE.service_ip = CommonUtils.jidRemoveResource(jidOrMsg).split("@")[1];
			// Runs before loginSuccess and sendRequest, so myUser and the file-path user name are
			// in place before the UI is notified and the follow-up requests go out.
			setMyUser();
			EbnewFilePathUtils.get().resetUserName(EbnewApplication.getInstance().getCurrUserJid().split("@")[0]);
			EbnewApplication.getInstance().waitList.clear();
			// 登陆成功
			loginSuccess();
			sendRequest();
			L.e("XmppCallback.loginStatus()登录成功………………");
		} else {
			// The message passed on comes from HttpTools.TCPError for the same code.
			loginError(errorCode, HttpTools.TCPError(errorCode));
		}

	}

	private void loginSuccess() {
		// With no callback, nothing is reported and isLoginStatus is left unchanged.
		if (loginBusinessCallback != null) {
			EbnewApplication.getInstance().isLoginStatus = 3;
			// Posted to the main looper so the callback can update views whichever thread
			// businessHandle runs on.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					loginBusinessCallback.onSuccess();
				}
			});
		}

	}

	private void loginError(final long errorcode, final String str) {
		if (loginBusinessCallback != null) {
			EbnewApplication.getInstance().isLoginStatus = 1;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					L.e("loginweb登录失败:" + errorcode + ":::" + str);
					loginBusinessCallback.onError(errorcode, str);

				}
			});

		}

	}

	public void IMLoginResultCallback(boolean isSuccess, int errorCode, String jidOrMsg) {
		sendBackgroud(isSuccess, errorCode, jidOrMsg);

	}

	/**
	 * The message carries this object rather than the values, so businessHandle reads them back
	 * from these fields.
	 */
	private void sendBackgroud(boolean isSuccess, int errorCode, String jidOrMsg) {
		this.isSuccess = isSuccess;
		this.errorCode = errorCode;
		this.jidOrMsg = jidOrMsg;
		Message msg = Message.obtain();
		msg.what = XmppCallback.COMMON_BUSINESS;
		msg.obj = this;
		ThreadUtils.checkThreadAndSendMsg(msg);

	}

	public void login(final String username, final String password) {
		final LoginNetInterface loginInterface = new LoginNetInterface(this);
		// Status 2 stays until loginSuccess or loginError sets it to 3 or 1.
		EbnewApplication.getInstance().isLoginStatus = 2;// 正在登录网路中
		String httpLoginServiceIP = UrlManager.INSTANCE.getHTTPLoginServiceIP();
		loginInterface.loginWeb(username, password, httpLoginServiceIP, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					Gson gson = new Gson();
					LoginResponseBean bean = gson.fromJson(responseInfo.result, LoginResponseBean.class);
					L.e("loginweb登录成功");
					// Gson returns null for an empty body; both that case and any parse exception
					// are reported as code 500.
					if (bean == null) {
						loginError(500L, "返回信息解析错误");
						return;
					}
					// A positive code counts as success: username, password, code, token and type
					// are saved, and then loginEx starts with the code as a string and the token.
					// Zero or a negative code is reported with the server's desc.
					if (bean.code > 0L) {
						LoginSPInterface.INSTANCE.saveAllSP(username, password, String.valueOf(bean.code), bean.token, bean.type);
						loginInterface.loginEx(String.valueOf(bean.code),bean.token);
					} else {
						loginError(bean.code, bean.desc);
					}
				} catch (Exception e) {
					loginError(500L, "返回信息解析错误");
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// HTTP failures are reported with the exception code and the TCPError message for
				// it.
				loginError(error.getExceptionCode(), HttpTools.TCPError(error.getExceptionCode()));

			}
		});
	}

	/**
	 * 登录成功后的请求
	 */
	private void sendRequest() {
		// These four requests use getCurrUserJid(), so they run only after setMyUser and the path
		// reset in businessHandle.
		new GetVcardInterface(VcardInterface.VcardEntrance.MYVCARD).getVcardEx(EbnewApplication.getInstance().getCurrUserJid());// 获取自己的电子名片
		// 登录带好友差异
		new RosterListDiffInterface(RosterListDiffInterface.RosterListEntrance.AFTERLOGIN).queryRosterDiffExXI();
		// 获取公开列表
		new PublicListInterface().publicListRequestExXI();
		// 请求离线的新朋友消息
		new NewFriendsOfflineInterface().newFriendsOfflineExXI();

	}

	/**
	 * 设置myUser
	 */
	private void setMyUser() {
		try {
			// A bare Vcard is created when myUser is null or the login JID differs from
			// getCurrUserJid(). A stored Vcard with the same JID from the database then replaces
			// it if one is found.
			if (EbnewApplication.getInstance().myUser == null
					|| !CommonUtils.jidRemoveResource(jidOrMsg).equals(EbnewApplication.getInstance().getCurrUserJid())) {
				EbnewApplication.getInstance().myUser = new Vcard(CommonUtils.jidRemoveResource(jidOrMsg));
			}
			Vcard v = CommonDBUtils.getDbUtils().findById(Vcard.class, CommonUtils.jidRemoveResource(jidOrMsg), null);
			if (v != null) {
				EbnewApplication.getInstance().myUser = v;
			}
		} catch (DbException e) {
			// A database error is only printed, and myUser keeps whatever the first step set.
			e.printStackTrace();
		}

	}

}
