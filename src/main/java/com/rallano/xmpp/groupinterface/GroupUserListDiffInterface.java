/*
 * Synchronises a group's member list incrementally. It reads the group's last saved timestamp from
 * DBTableVersion and asks XmppSend for member changes since then. The native side answers through
 * onSuccess or onError, and both go through sendNotice to post a GroupUserListDiffBusiness as
 * message COMMON_BUSINESS. The request and the callback share isTransferZero, so
 * queryGroupDiffExXI must run before the answer arrives for the flag to describe that request.
 */
package com.rallano.xmpp.groupinterface;

import android.os.Message;

import com.rallano.base.EbnewApplication;
import com.rallano.bean.DBTableVersion;
import com.rallano.bean.GroupUser;
import com.rallano.business.group.GroupUserListDiffBusiness;
import com.rallano.otherutils.CommonDBUtils;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.L;
import com.rallano.otherutils.ThreadUtils;
import com.rallano.xmpp.XmppCallback;
import com.rallano.xmpp.XmppSend;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;

/**
 * 群用户差异化列表同步
 */
public class GroupUserListDiffInterface {

    /**
     * Either AFTERLOGIN (1) or JOINGROUP (2); it is passed into every result.
     */
    private GroupUserListDiffEntrance groupUserListDiffEntrance;
    /**
     * True when the last request sent timestamp 0 because no saved version existed. On the
     * no-network path it keeps its previous value, which is false for a new instance.
     */
    public boolean isTransferZero;

    public enum GroupUserListDiffEntrance {
        AFTERLOGIN(1),
        JOINGROUP(2);
        private int value;

        GroupUserListDiffEntrance(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public GroupUserListDiffInterface(GroupUserListDiffEntrance groupUserListDiffEntrance) {
        this.groupUserListDiffEntrance = groupUserListDiffEntrance;
    }

    public void queryGroupDiffExXI(String groupName) {
        if (CommonUtils.isNetWorkConnected(EbnewApplication.getInstance(), 0)) {
            DBTableVersion groupDiffTimeStamp = null;
            try {
                // The key is "groupuser" plus the group name after jidRemoveAt. A DbException is
                // printed and treated like a missing row.
                groupDiffTimeStamp = CommonDBUtils.getDbUtils().findById(DBTableVersion.class, "groupuser" + CommonUtils.jidRemoveAt(groupName), null);
            } catch (DbException e) {
                e.printStackTrace();
            }
            if (groupDiffTimeStamp != null) {
                isTransferZero = false;
                XmppSend.getInstance().queryGroupDiffExXI(groupDiffTimeStamp.timeStamp, groupName, this);
            } else {
                isTransferZero = true;
                XmppSend.getInstance().queryGroupDiffExXI(0, groupName, this);
            }

        } else {
            onError(EbnewApplication.LOCAL_NOT_NET, "差异化获得群成员失败，本地网络异常");
        }
    }

    /**
     * userId is dropped; the timestamp, group name and diff list reach the business object.
     */
    void onSuccess(String userId, long timeStamp, String groupName, ArrayList<GroupUser> groupUserDiffLists) {
        sendNotice(true, timeStamp, groupName, groupUserDiffLists, 0, null);
        L.e(getClass() + ":成功-" + timeStamp + ",groupName:" + groupName);

    }

    void onError(int errorCode, String errorMessage) {
        sendNotice(false, 0, null, null, errorCode, errorMessage);
        L.e(getClass() + ":失败-" + errorCode + ",errorMessage:" + errorMessage);
    }


    void sendNotice(boolean isSuccess, long timeStamp, String groupName, ArrayList<GroupUser> groupUserDiffLists, int errorCode, String errorMessage) {
        Message msg = Message.obtain();
        msg.what = XmppCallback.COMMON_BUSINESS;
        msg.obj = new GroupUserListDiffBusiness(isSuccess, isTransferZero, groupUserListDiffEntrance, timeStamp, groupName, groupUserDiffLists, errorCode, errorMessage);
        ThreadUtils.checkThreadAndSendMsg(msg);
    }

}
