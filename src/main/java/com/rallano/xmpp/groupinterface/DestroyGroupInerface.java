/*
 * Asks XmppSend to destroy a group room and posts the outcome as a DestroyGroupBusiness in message
 * COMMON_BUSINESS. Without network it reports LOCAL_NOT_NET locally. Otherwise the native side
 * calls onSuccess or onError.
 */
package com.rallano.xmpp.groupinterface;

import android.os.Message;

import com.rallano.base.EbnewApplication;
import com.rallano.business.group.DestroyGroupBusiness;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.ThreadUtils;
import com.rallano.xmpp.XmppCallback;
import com.rallano.xmpp.XmppSend;

public class DestroyGroupInerface {
    private String roomId;

    public void destroyGroupExXI(String roomId) {
        if (CommonUtils.isNetWorkConnected(EbnewApplication.getInstance(), 0)) {
            // The room id is stored only when the request is sent, so the callback can name the
            // room. On the no-network path roomId keeps its earlier value, which is null for a new
            // instance.
            this.roomId = roomId;

            XmppSend.getInstance().destroyGroupExXI(roomId, this);
        } else {
            onError(EbnewApplication.LOCAL_NOT_NET, "销毁群失败，本地网络异常");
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

    void sendNotice(boolean isSuccess, int errorCode, String errorMessage) {
        Message msg = Message.obtain();
        msg.what = XmppCallback.COMMON_BUSINESS;
        //更具结果进行数据处理
        msg.obj = new DestroyGroupBusiness(isSuccess, errorCode, errorMessage, roomId);
        ThreadUtils.checkThreadAndSendMsg(msg);
    }
}
