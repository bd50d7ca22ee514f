/*
 * Turns do-not-disturb on or off for a user or group jid. The target is kept in fields because
 * sendNotice builds its SetBlockMessageBusiness from them rather than from arguments. As a result,
 * success and error messages both report the jid, kind and block setting of the most recent call
 * on this instance.
 */
package com.rallano.xmpp.baseinterface;

import android.os.Message;

import com.rallano.base.EbnewApplication;
import com.rallano.business.base.SetBlockMessageBusiness;
import com.rallano.httputils.UrlManager;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.ThreadUtils;
import com.rallano.xmpp.XmppCallback;
import com.rallano.xmpp.XmppSend;

public class SetBlockMessageInterface {

    /**
     * Holds the bare jid once the network check passes; on the offline path it keeps the form the
     * caller passed.
     */
    private String jid;
    private boolean isUser;
    private boolean block;

    /**
     * Normalisation works as in the block-list request. A bare user name gets "@" and the service
     * IP, a bare group name gets the group suffix, and any "/resource" is removed, so
     * "bob@host/phone" becomes "bob@host".
     */
    public void setBlockMessageExXI(String jid, boolean isUser ,boolean block) {
        this.jid = jid;
        this.isUser = isUser;
        this.block = block;


        if (CommonUtils.isNetWorkConnected(EbnewApplication.getInstance())) {
                if (isUser) {
                    if (!jid.contains("@")) {
                        jid += "@" + UrlManager.INSTANCE.getServiceIP();
                    }
                    boolean xmppUserJidInvalid = jid.contains("/");
                    if (xmppUserJidInvalid) {
                        jid = CommonUtils.jidRemoveResource(jid);
                    }
                } else {
                    if (!jid.contains("@")) {
                        jid += UrlManager.INSTANCE.getGroupJidSuffix();
                    }
                    boolean xmppGroupJidInvalid = jid.contains("/");
                    if (xmppGroupJidInvalid) {
                        jid = CommonUtils.jidRemoveResource(jid);
                    }
                }
                // The fields hold this call's target from the start, so the offline error path
                // reports it; here they are updated with the normalised jid before the request
                // goes out.
                this.jid = jid;
                this.isUser = isUser;
                this.block = block;

                XmppSend.getInstance().setBlockMessageExXI(jid,this,isUser,block);
        } else {
           onError(EbnewApplication.LOCAL_NOT_NET, "设置免打扰失败，本地网络异常");

        }

    }

    void onSuccess(){
        sendNotice(true, 0, null);
    }

    void onError(int errorCode, String errorMsg){
        sendNotice(false, errorCode, errorMsg);
    }

    /**
     * errorCode is 0 on success, so only isSuccess tells the outcome apart.
     */
    void sendNotice(boolean isSuccess, int errorCode, String errorMsg){
        Message message = Message.obtain();
        message.what = XmppCallback.COMMON_BUSINESS;
        message.obj = new SetBlockMessageBusiness(isSuccess, jid, isUser, block, errorCode, errorMsg);
        ThreadUtils.checkThreadAndSendMsg(message,true);
    }

}
