/*
 * Sends a password change through XmppSend. The reply is reported as a COMMON_BUSINESS message
 * carrying a ModifyPasswordBusiness with the new password attached.
 */
package com.rallano.xmpp.setting;

import android.os.Message;

import com.rallano.base.EbnewApplication;
import com.rallano.business.setting.ModifyPasswordBusiness;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.ThreadUtils;
import com.rallano.xmpp.XmppCallback;
import com.rallano.xmpp.XmppSend;

/**
 * 修改密码接口
 *
 */
public class ModifyPasswordInterface {
    /**
     * Set only when a request is actually sent. On the offline path it keeps its earlier value,
     * which is null for a fresh instance.
     */
    private String newPass;

    public void modifyPasswordExXI(String oldpass, String newpass) {
        if (CommonUtils.isNetWorkConnected(EbnewApplication.getInstance(), 1)) {
            // Stored before sending so that it is already in place when the reply callback builds
            // the notice.
            this.newPass = newpass;
            XmppSend.getInstance().modifyPasswordExXI(oldpass, newpass, ModifyPasswordInterface.this);
        } else {
            onError(EbnewApplication.LOCAL_NOT_NET, "修改密码失败，本地网络异常");
        }
    }

    /**
     * xmpp请求整个流程结束调用
     */
    void onSuccess() {
        sendNotice(true, 0, null);
    }

    /**
     * xmpp发送请求异常,或者其他失败的流程调用
     */
    void onError(int errcode, String errmsg) {
        sendNotice(false, errcode, errmsg);
    }

    void sendNotice(boolean isSuccess, int errcode, String errmsg) {
        Message msg = Message.obtain();
        msg.what = XmppCallback.COMMON_BUSINESS;
        // The new password goes into the notice on both success and failure.
        msg.obj = new ModifyPasswordBusiness(isSuccess, newPass, errcode, errmsg);
        ThreadUtils.checkThreadAndSendMsg(msg, true);
    }
}
