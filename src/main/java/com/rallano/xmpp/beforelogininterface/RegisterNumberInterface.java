/*
 * Requests a registration verification code for a mobile number through XmppSend and reports the
 * outcome as a RegisterNumberBusiness. Without network, onError reports LOCAL_NOT_NET locally.
 * Otherwise the native side later calls onSuccess with a jid and code, or onError. Both paths go
 * through sendNotice, which posts message COMMON_BUSINESS.
 */
package com.rallano.xmpp.beforelogininterface;

import android.os.Message;

import com.rallano.base.EbnewApplication;
import com.rallano.business.beforelogin.RegisterNumberBusiness;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.ThreadUtils;
import com.rallano.xmpp.XmppCallback;
import com.rallano.xmpp.XmppSend;

/**
 * 注册时要获取的验证码
 */
public class RegisterNumberInterface {

    public void getRegisterNumber(String mobile, String type) {
        if (CommonUtils.isNetWorkConnected(EbnewApplication.getInstance(), 1)) {
            XmppSend.getInstance().getRegisterNumberExXI(mobile, type, this);

        } else {
            //用于提示网络已经断开
            onError(EbnewApplication.LOCAL_NOT_NET, "获取验证码失败，本地网络异常");
        }
    }

    //这个方法是给C/C++来回调的
    //失败 0-成功，非零为失败
    void onSuccess(String jid, String code) {
        sendNotice(true, jid, code, 0, null);
    }

    void onError(int errorCode, String errorMessage) {
        sendNotice(false, null, null, errorCode, errorMessage);
    }

    void sendNotice(boolean isSuccess, String jid, String code, int errorCode, String errorMsg) {
        Message msg = Message.obtain();
        msg.what = XmppCallback.COMMON_BUSINESS;
        //更具结果进行数据处理
        msg.obj = new RegisterNumberBusiness(isSuccess, jid, code, errorCode, errorMsg);
        // Sent with the extra true argument, as ResetPasswordInterface also does.
        ThreadUtils.checkThreadAndSendMsg(msg, true);
    }
}
