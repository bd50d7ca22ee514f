package com.rallano.xmpp.beforelogininterface;

import android.os.Message;

import com.rallano.base.EbnewApplication;
import com.rallano.bean.XmppVcardInfo;
import com.rallano.business.beforelogin.RegisterBusiness;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.ThreadUtils;
import com.rallano.xmpp.XmppCallback;
import com.rallano.xmpp.XmppSend;

public class RegisterInterface {

    private XmppVcardInfo vcardInfo;

    public RegisterInterface(XmppVcardInfo vcardInfo) {
        this.vcardInfo = vcardInfo;

    }

    /**
     * With this constructor vcardInfo stays null, and register() passes that null on.
     */
    public RegisterInterface() {
    }

    public void register() {
        // Error LOCAL_NOT_NET marks a local network failure and is reported without calling XmppSend.
        if (CommonUtils.isNetWorkConnected(EbnewApplication.getInstance(), 1)) {
            XmppSend.getInstance().registerUserExXI(vcardInfo, this);

        } else {
            onError(EbnewApplication.LOCAL_NOT_NET, "注册失败，本地网络异常");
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
        // The result goes out as message COMMON_BUSINESS, and the RegisterBusiness carries the
        // vcard used for the request.
        msg.what = XmppCallback.COMMON_BUSINESS;
        //更具结果进行数据处理

        msg.obj = new RegisterBusiness(isSuccess, errorCode, errorMsg, vcardInfo);
        ThreadUtils.checkThreadAndSendMsg(msg);
    }
}
