/*
 * Normalises a user or group jid to a bare address and asks XmppSend for its do-not-disturb list,
 * with this object as the reply target. The result or a local network failure becomes a
 * GetBlockMessageListBusiness, which sendNotice posts.
 */
package com.rallano.xmpp.baseinterface;

import android.os.Message;
import android.text.TextUtils;

import com.rallano.base.EbnewApplication;
import com.rallano.bean.DND;
import com.rallano.business.base.GetBlockMessageListBusiness;
import com.rallano.httputils.UrlManager;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.ThreadUtils;
import com.rallano.xmpp.XmppCallback;
import com.rallano.xmpp.XmppSend;

import java.util.ArrayList;

public class GetBlockMessageListInterface  {

    /**
     * For a user, a bare name gets "@" plus the service IP; for a group, a bare name gets the
     * group suffix from UrlManager. Any "/resource" part is then stripped, so "bob@host/phone"
     * becomes "bob@host". An empty or null jid skips both steps and is passed on unchanged.
     */
    public void getBlockMessageXI(String jid, boolean isUser, boolean all) {

        if (CommonUtils.isNetWorkConnected(EbnewApplication.getInstance())) {
        if (!TextUtils.isEmpty(jid)) {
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
        }

                XmppSend.getInstance().getBlockMessageExXI(jid,this, isUser, all);
        } else {
            onError(EbnewApplication.LOCAL_NOT_NET, "获取免打扰列表失败，本地网络异常");

        }
    }

    /**
     * dnds goes to the business object as given; on error it is null.
     */
    void onSuccess(ArrayList<DND> dnds){

        sendNotice(true, dnds, 0, null);
    }

    void onError(int errorCode, String errorMessage){

        sendNotice(false, null, errorCode, errorMessage);

    }

    void sendNotice(boolean isSuccess, ArrayList<DND> dnds, int errorCode, String errorMessage){
        Message message = Message.obtain();
        message.what = XmppCallback.COMMON_BUSINESS;
        message.obj = new GetBlockMessageListBusiness(isSuccess, dnds, errorCode, errorMessage);
        ThreadUtils.checkThreadAndSendMsg(message,true);
    }

}
