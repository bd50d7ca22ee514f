/*
 * Fetches, in one request, new friends that arrived while offline, and posts the result as a
 * NewFriendsOfflineBusiness in message COMMON_BUSINESS. The network check passes 0 as its second
 * argument, where the before-login calls pass 1.
 */
package com.rallano.xmpp.friendsinterface;

import android.os.Message;

import com.rallano.base.EbnewApplication;
import com.rallano.bean.User;
import com.rallano.business.friends.NewFriendsOfflineBusiness;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.ThreadUtils;
import com.rallano.xmpp.XmppCallback;
import com.rallano.xmpp.XmppSend;

import java.util.ArrayList;

public class NewFriendsOfflineInterface {
    public void newFriendsOfflineExXI() {
        if (CommonUtils.isNetWorkConnected(EbnewApplication.getInstance(), 0)) {
            XmppSend.getInstance().newFriendsOfflineExXI(this);
        } else {
            onError(EbnewApplication.LOCAL_NOT_NET, "离线批量获得新商友请求失败，本地网络异常");
        }
    }

    void onSuccess(ArrayList<User> userInfoLists) {
        sendNotice(true, userInfoLists, 0, null);
    }

    void onError(int errorCode, String errorMessage) {
        // The user list is null on every error, including the local no-network case, so consumers
        // must check isSuccess before reading it.
        sendNotice(false, null, errorCode, errorMessage);
    }

    void sendNotice(boolean isSuccess, ArrayList<User> userInfoLists, int errorCode, String errorMessage) {
        Message msg = Message.obtain();
        msg.what = XmppCallback.COMMON_BUSINESS;
        //更具结果进行数据处理
        msg.obj = new NewFriendsOfflineBusiness(isSuccess, userInfoLists, errorCode, errorMessage);
        ThreadUtils.checkThreadAndSendMsg(msg);
    }
}
