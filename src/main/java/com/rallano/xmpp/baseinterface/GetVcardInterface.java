package com.rallano.xmpp.baseinterface;

import android.os.Message;

import com.rallano.base.EbnewApplication;
import com.rallano.bean.Vcard;
import com.rallano.business.base.GetVcardBusiness;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.ThreadUtils;
import com.rallano.xmpp.XmppCallback;
import com.rallano.xmpp.XmppSend;

/**
 * Fetches one vcard and posts the result as message COMMON_BUSINESS, tagged with the entrance the
 * caller gave.
 */
public class GetVcardInterface extends VcardInterface{

    public GetVcardInterface(VcardEntrance vcardEntrance){
        this.vcardEntrance = vcardEntrance;
    }

    void onSuccess(Vcard vcard) {
        sendNotice(true, vcard, 0, null);
    }

    void onError(int errorCode, String errorMessage) {
        sendNotice(false, null, errorCode, errorMessage);
    }

        void sendNotice(boolean isSuccess, Vcard vcard, int errorCode, String errorMessage){
            Message message = Message.obtain();
            message.what = XmppCallback.COMMON_BUSINESS;
            // A failed request has a null vcard, so errors always take the branch without the
            // flag.
            message.obj = new GetVcardBusiness(isSuccess, vcardEntrance, vcard, errorCode, errorMessage);

            // the current user's own vcard is sent with the flag set, others without
            if(vcard != null && EbnewApplication.getInstance().getCurrUserJid().equals(vcard.jid)){
                ThreadUtils.checkThreadAndSendMsg(message,true);
            }else{
                ThreadUtils.checkThreadAndSendMsg(message);
            }
        }

    public void getVcardEx(String jid) {
        // Offline, nothing is sent and error LOCAL_NOT_NET is posted instead.
        if (CommonUtils.isNetWorkConnected(EbnewApplication.getInstance(), 0)) {
            XmppSend.getInstance().getVCardExXI(jid,this);
        } else {
            onError(EbnewApplication.LOCAL_NOT_NET, "获取用户信息失败，本地网络异常");

        }
    }

}
