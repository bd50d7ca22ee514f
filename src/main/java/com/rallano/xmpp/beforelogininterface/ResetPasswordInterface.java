package com.rallano.xmpp.beforelogininterface;

import android.os.Message;

import com.rallano.base.EbnewApplication;
import com.rallano.business.beforelogin.ResetPasswordBusiness;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.ThreadUtils;
import com.rallano.xmpp.XmppCallback;
import com.rallano.xmpp.XmppSend;

public class ResetPasswordInterface {

    /**
     * Arguments go to XmppSend in the order captcha, new password, mobile. With no network, error
     * LOCAL_NOT_NET is reported and XmppSend is not called.
     */
    public void resetPasswordExXI(String captcha, String newpass, String mobile) {
        if (CommonUtils.isNetWorkConnected(EbnewApplication.getInstance(), 1)) {
            XmppSend.getInstance().resetPasswordExXI(captcha, newpass, mobile, this);
        } else {
            //用于提示网络已经断开
            onError(EbnewApplication.LOCAL_NOT_NET, "重置密码失败，本地网络异常");
        }
    }

    //这个方法是给C/C++来回调的
    //失败 0-成功，非零为失败
    void onSuccess() {
        sendNotice(true, 0, null);
    }

    void onError(int errorCode, String errorMessage) {
        sendNotice(false, errorCode, errorMessage);
    }

    void sendNotice(boolean isSuccess, int errorCode, String errorMsg) {
        Message msg = Message.obtain();
        msg.what = XmppCallback.COMMON_BUSINESS;
        //更具结果进行数据处理
        msg.obj = new ResetPasswordBusiness(isSuccess, errorCode, errorMsg);
        // Posted as message COMMON_BUSINESS with true, the same as RegisterNumberInterface.
        ThreadUtils.checkThreadAndSendMsg(msg, true);
    }
}
