/*
 * Runs the two login requests: an IM login through the XMPP sender and a web login posted over
 * HTTP. The IM path reports every outcome through sendNotice to the LoginBusiness given at
 * construction. The web path hands its result straight to the caller's callback.
 */
package com.rallano.function.login.data;

import android.text.TextUtils;

import com.rallano.R;
import com.rallano.base.EbnewApplication;
import com.rallano.function.login.LoginBusiness;
import com.rallano.httputils.HttpTools;
import com.rallano.httputils.UrlManager;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.L;
import com.rallano.xmpp.XmppSend;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

public class LoginNetInterface {
    private LoginBusiness loginBusiness;

    public LoginNetInterface(LoginBusiness loginBusiness) {
        this.loginBusiness = loginBusiness;
    }

    //数据交互-IM登录
    public void loginEx(String userName, String pwd) {
        // The network is checked before the credentials, so with no connection the no-net error is
        // reported even when the name or password is empty.
        if (CommonUtils.isNetWorkConnected(EbnewApplication.getInstance())) {
            if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(pwd)) {
                // Passes this instance along, so the sender holds a route back to this object.
                XmppSend.getInstance().loginEx(userName, pwd, this);
                L.e(UrlManager.INSTANCE.getTCPServiceIP());
            } else {
                // An empty name or password is reported as code 884 with an empty reason, and the
                // server is never contacted.
                onError(884, "");
            }
        } else {
            onError(EbnewApplication.LOCAL_NOT_NET, EbnewApplication.getInstance().getString(R.string.no_net));
        }
    }

    //数据交互-Web登录
    public void loginWeb(String userName, String pwd, String url, RequestCallBack<String> callBack) {
        if (!CommonUtils.isNetWorkConnected(EbnewApplication.getInstance())) {
            // With no connection the callback fails synchronously on the caller's thread. Unlike
            // the IM path, empty credentials are not rejected here.
            callBack.onFailure(new HttpException(EbnewApplication.LOCAL_NOT_NET), EbnewApplication.getInstance().getString(R.string.no_net));
        } else {
            LoginRequestBean loginRequestBean = new LoginRequestBean(userName, pwd);
            HttpTools.doPost(url, callBack, loginRequestBean.getDataMap());
        }
    }

    void onSuccess(String jid) {
        sendNotice(true, 0, jid);
    }

    void onError(int errorCode, String reason) {
        sendNotice(false, errorCode, reason);
    }

    /**
     * When isLogin is true, jidOrMsg carries the jid and the code is 0. When it is false, they
     * carry the error code and the reason text.
     */
    void sendNotice(boolean isLogin, int errorCode, String jidOrMsg) {
        L.e("登录结果：errorCode" + errorCode + ";jidOrMsg" + jidOrMsg);
        loginBusiness.IMLoginResultCallback(isLogin, errorCode, jidOrMsg);
    }

}
