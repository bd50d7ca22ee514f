/*
 * Sends the three password-recovery requests (identity check, verification-code request and
 * password reset) as HTTP POSTs built from request beans. Each method first checks connectivity.
 * When the device reports no network, the caller's callback gets onFailure right away with a
 * LOCAL_NOT_NET HttpException and the no_net string, and no request is made. Otherwise the bean's
 * map is posted through HttpTools.doPost to the URL the caller passes in, so this class holds no
 * endpoint of its own.
 */
package com.rallano.function.forgetpwd.data;

import com.rallano.R;
import com.rallano.base.EbnewApplication;
import com.rallano.function.forgetpwd.data.bean.request.ForgetpwdCheckIdentityRequestBean;
import com.rallano.function.forgetpwd.data.bean.request.ForgetpwdResetpwdRequestBean;
import com.rallano.function.forgetpwd.data.bean.request.ForgetpwdSendVerificationCodeRequestBean;
import com.rallano.httputils.HttpTools;
import com.rallano.otherutils.CommonUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

public class ForgetNetInterface {
	/**
	 * Result codes in the 700 range, with the meaning of each in the comment beside it.
	 */
	public static final int SUCCESS = 700;// 成功
	public static final int NO_ACCOUNT = 711;// 没有该帐号
	public static final int ACCOUNT_FORBIDDEN = 712;// 帐号受限
	public static final int SYS_BUSY = 714;// 系统内部错误
	public static final int SEND_FAILED = 715;// 发送失败
	public static final int CODE_ERR = 716;// 验证码错误
	public static final int ACCOUT_NOT_EXIST = 717;// 账号上的手机号不存在
	public static final int NOT_PHONE_NUM = 718;// 不是手机号
	public static final int NO_USEFUL_PHONE_NUM = 719;// 没有有效的手机号

	/**
	 * 身份验证
	 */
	public void checkIdentity(String checkName, String httpVerificationIP,
			RequestCallBack<String> callback) {
		// The offline check calls onFailure on the caller's own thread before this method returns,
		// so callers must handle a failure arriving synchronously.
		if (!CommonUtils.isNetWorkConnected(EbnewApplication.getInstance())) {
			callback.onFailure(new HttpException(EbnewApplication.LOCAL_NOT_NET),
					EbnewApplication.getInstance().getString(R.string.no_net));
		} else {
			// The POST body is whatever map the identity bean builds from checkName.
			HttpTools.doPost(
					httpVerificationIP,
					callback,
					new ForgetpwdCheckIdentityRequestBean(checkName)
							.getDataMap());

		}
	}

	/**
	 * 获取验证码
	 */
	public void getVCode(String username, String mobile,
			String httpGetVerificationCodeIP, RequestCallBack<String> callback) {
		if (!CommonUtils.isNetWorkConnected(EbnewApplication.getInstance())) {
			callback.onFailure(new HttpException(EbnewApplication.LOCAL_NOT_NET),
					EbnewApplication.getInstance().getString(R.string.no_net));
		} else {
			// Username and mobile go into the send-code bean, and its map becomes the POST body.
			HttpTools.doPost(
					httpGetVerificationCodeIP,
					callback,
					new ForgetpwdSendVerificationCodeRequestBean(username,
							mobile).getDataMap());

		}
	}

	/**
	 * 重置密码
	 */
	public void resetPassword(String username, String mobile, String verCode,
			String pwd, String url, RequestCallBack<String> callback) {
		if (!CommonUtils.isNetWorkConnected(EbnewApplication.getInstance())) {
			callback.onFailure(new HttpException(EbnewApplication.LOCAL_NOT_NET),
					EbnewApplication.getInstance().getString(R.string.no_net));
		} else {
			// The reset bean sends username under the userId key, along with vCode, mobile and
			// pwd.
			HttpTools.doPost(url, callback,
					new ForgetpwdResetpwdRequestBean(username, mobile, verCode,
							pwd).getDataMap());

		}
	}

}
