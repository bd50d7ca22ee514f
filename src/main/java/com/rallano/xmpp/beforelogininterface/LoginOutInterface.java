package com.rallano.xmpp.beforelogininterface;

import com.rallano.base.EbnewApplication;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.L;
import com.rallano.xmpp.XmppSend;

public class LoginOutInterface {
    /**
     * 会回调结果哟
     */
    public void loginOut() {
        // isLoginStatus is set to 1 only when the network is up and logout is sent; otherwise
        // error LOCAL_NOT_NET is reported locally.
        if (CommonUtils.isNetWorkConnected(EbnewApplication.getInstance())) {
            EbnewApplication.getInstance().isLoginStatus = 1;
            XmppSend.getInstance().logoutExXI(this);

        } else {
            OnError(EbnewApplication.LOCAL_NOT_NET, "登出失败，本地网络异常");

        }
    }

    //这个方法是给C/C++来回调的
    //失败 0-成功，非零为失败
    void onSuccess() {
        sendNotice(true, 0, null);
    }

    void OnError(int errorCode, String errorMessage) {
        sendNotice(false, errorCode, errorMessage);
    }

    /**
     * Logout results are only logged here; nothing is posted as a message.
     */
    void sendNotice(boolean isSuccess, int errorCode, String errorMessage) {
        L.e("登出结果：errorCode" + errorCode + ";errorMessage" + errorMessage);
    }
}
