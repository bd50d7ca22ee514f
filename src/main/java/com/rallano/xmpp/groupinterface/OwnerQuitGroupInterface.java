/*
 * Sends a request to quit a room as its owner, naming a new owner by id and nickname. The outcome
 * is posted as an OwnerQuitGroupBusiness in message COMMON_BUSINESS. It carries the room id, and
 * on success a version string.
 */
package com.rallano.xmpp.groupinterface;

import android.os.Message;

import com.rallano.base.EbnewApplication;
import com.rallano.business.group.OwnerQuitGroupBusiness;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.L;
import com.rallano.otherutils.ThreadUtils;
import com.rallano.xmpp.XmppCallback;
import com.rallano.xmpp.XmppSend;

public class OwnerQuitGroupInterface {

    private String roomid;

    public void ownerQuitGroupExXI(String roomID, String newownerid, String newownernick) {
        // Stored before the network check, so even the LOCAL_NOT_NET error carries the room id.
        this.roomid = roomID;
        if (CommonUtils.isNetWorkConnected(EbnewApplication.getInstance(), 0)) {
            XmppSend.getInstance().ownerQuitGroupExXI(roomID, newownerid, newownernick, this);

        } else {
            onError(EbnewApplication.LOCAL_NOT_NET, "群主退群失败，本地网络异常");
        }
    }

    //版本号
    void onSuccess(String version) {
        L.e("java的OwnerQuitGroupInterface群主退出房间的结果被调用了" + "版本号：" + version);
        sendNotice(true, version, 0, null);
    }

    void onError(int errorCode, String errorMessage) {
        sendNotice(false, null, errorCode, errorMessage);
    }

    void sendNotice(boolean isSuccess, String version, int errorCode, String errorMessage) {
        Message msg = Message.obtain();
        msg.what = XmppCallback.COMMON_BUSINESS;
        //更具结果进行数据处理
        msg.obj = new OwnerQuitGroupBusiness(isSuccess, roomid, version, errorCode, errorMessage, true);
        ThreadUtils.checkThreadAndSendMsg(msg);
    }
}
