/*
 * Asks the server whether a group room exists. It posts the answer, with the room id actually
 * queried, as a CheckGroupBusiness in message COMMON_BUSINESS. The id is turned into a bare jid
 * before sending and kept in a field, so the later callback can report it.
 */
package com.rallano.xmpp.groupinterface;

import android.os.Message;

import com.rallano.base.EbnewApplication;
import com.rallano.business.group.CheckGroupBusiness;
import com.rallano.httputils.UrlManager;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.ThreadUtils;
import com.rallano.xmpp.XmppCallback;
import com.rallano.xmpp.XmppSend;

public class CheckGroupInerface {
    private String roomId;

    public void checkGroupExXI(String roomid) {
        if (CommonUtils.isNetWorkConnected(EbnewApplication.getInstance(), 0)) {
            roomId = roomid;
            // roomid must not be null. A plain name such as "abc" becomes "abc" plus the group jid
            // suffix from UrlManager; an id that already has "@" is kept.
            if (!roomId.contains("@")) {
                roomId = roomId + UrlManager.INSTANCE.getGroupJidSuffix();
            }
            // A trailing resource after "/" is stripped so that only the bare room jid is queried.
            if (roomId.contains("/")) {
                roomId = CommonUtils.jidRemoveResource(roomId);
            }
            XmppSend.getInstance().checkGroupExXI(roomId, this);
        } else {
            onError(EbnewApplication.LOCAL_NOT_NET, "检查群组是否存在失败，本地网络异常");
        }
    }

    //这个方法是给C/C++来回调的
    //失败 0-成功，非零为失败
    void onSuccess(boolean isExist) {
        sendNotice(true, isExist, 0, null);
    }

    void onError(int errorCode, String errorMessage) {
        // An error reports isExist as true, so consumers must check isSuccess before reading it.
        sendNotice(false, true, errorCode, errorMessage);
    }

    void sendNotice(boolean isSuccess, boolean isExist, int errorCode, String errorMessage) {
        Message msg = Message.obtain();
        msg.what = XmppCallback.COMMON_BUSINESS;
        //更具结果进行数据处理
        msg.obj = new CheckGroupBusiness(isSuccess, isExist, errorCode, errorMessage, roomId);
        ThreadUtils.checkThreadAndSendMsg(msg);
    }
}
