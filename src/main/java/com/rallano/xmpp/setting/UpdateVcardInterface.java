/*
 * Sends an updated vcard through XmppSend. It reports the result as an UpdateVcardBusiness that
 * includes the vcard that was submitted, so receivers can apply it on success.
 */
package com.rallano.xmpp.setting;

import android.os.Message;

import com.rallano.base.EbnewApplication;
import com.rallano.bean.Vcard;
import com.rallano.business.setting.UpdateVcardBusiness;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.ThreadUtils;
import com.rallano.xmpp.XmppCallback;
import com.rallano.xmpp.XmppSend;

/**
 * 修改vcard接口
 *
 */
public class UpdateVcardInterface {
    /**
     * Kept so the notice built after the reply can include the vcard that was sent.
     */
    private Vcard vcard;

    public void updateVCardExXI(Vcard vcard) {
        if (CommonUtils.isNetWorkConnected(EbnewApplication.getInstance(), 1)) {
            // Set only when a request is sent; on the offline path the notice carries the value
            // from any earlier call, or null.
            this.vcard = vcard;
            XmppSend.getInstance().updateVCardExXI(vcard, UpdateVcardInterface.this);
        } else {
            onError(EbnewApplication.LOCAL_NOT_NET, "更新vcard失败，本地网络异常");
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
        // The vcard is attached on failure as well as on success.
        msg.obj = new UpdateVcardBusiness(isSuccess, errcode, errmsg, vcard);
        ThreadUtils.checkThreadAndSendMsg(msg, true);
    }
}
