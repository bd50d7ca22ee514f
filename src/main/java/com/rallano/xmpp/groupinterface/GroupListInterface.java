package com.rallano.xmpp.groupinterface;

import android.os.Message;

import com.rallano.base.EbnewApplication;
import com.rallano.bean.GroupInfo;
import com.rallano.business.group.GroupInfoListBusiness;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.ThreadUtils;
import com.rallano.xmpp.XmppCallback;
import com.rallano.xmpp.XmppSend;

import java.util.ArrayList;

public class GroupListInterface {

    public void groupListRequestExXI() {
        if (CommonUtils.isNetWorkConnected(EbnewApplication.getInstance(), 0)) {
            // With no network, error LOCAL_NOT_NET is reported and XmppSend is not called.
            XmppSend.getInstance().groupListRequestExXI(this);
        } else {
            onError(EbnewApplication.LOCAL_NOT_NET, "获得群列表失败，本地网络异常");
        }
    }

    void onSuccess(ArrayList<GroupInfo> groupInfoLists) {
        sendNotice(true, groupInfoLists, 0, null);
    }

    void onError(int errorCode, String errorMessage) {
        sendNotice(false, null, errorCode, errorMessage);
    }

    /**
     * Posted as message COMMON_BUSINESS. On error the list is null, so the handler has to check
     * isSuccess first.
     */
    void sendNotice(boolean isSuccess, ArrayList<GroupInfo> groupInfoLists, int errorCode, String errorMessage) {
        Message msg = Message.obtain();
        msg.what = XmppCallback.COMMON_BUSINESS;

        msg.obj = new GroupInfoListBusiness(isSuccess, groupInfoLists, errorCode, errorMessage);

        ThreadUtils.checkThreadAndSendMsg(msg);
    }
}
