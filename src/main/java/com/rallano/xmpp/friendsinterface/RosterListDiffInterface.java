/*
 * Synchronises the roster incrementally. It reads the last saved roster timestamp from the local
 * DBTableVersion table and asks XmppSend only for changes since then. The native side answers
 * through onSuccess or onError. Both feed sendNotice, which wraps the outcome, the timestamp and
 * the entrance in a RosterListDiffBusiness and posts it as message COMMON_BUSINESS.
 */
package com.rallano.xmpp.friendsinterface;

import android.os.Message;

import com.rallano.base.EbnewApplication;
import com.rallano.bean.DBTableVersion;
import com.rallano.bean.Roster;
import com.rallano.business.friends.RosterListDiffBusiness;
import com.rallano.otherutils.CommonDBUtils;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.ThreadUtils;
import com.rallano.xmpp.XmppCallback;
import com.rallano.xmpp.XmppSend;
import com.lidroid.xutils.db.table.TableUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;

/**
 * 同步花名册接口
 */
public class RosterListDiffInterface {
    /**
     * Passed into every RosterListDiffBusiness; AFTERLOGIN, value 1, is the only entrance defined.
     */
    private RosterListEntrance rosterListEntrance;

    public enum RosterListEntrance {
        AFTERLOGIN(1);
        private int value;

        RosterListEntrance(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public RosterListDiffInterface(RosterListEntrance rosterListEntrance) {
        this.rosterListEntrance = rosterListEntrance;
    }

    public void queryRosterDiffExXI() {
        if (CommonUtils.isNetWorkConnected(EbnewApplication.getInstance(), 0)) {
            DBTableVersion rosterTimeStamp = null;
            try {
                // The DBTableVersion row is keyed by the Roster table's name. A DbException is
                // only printed and leaves the timestamp null.
                rosterTimeStamp = CommonDBUtils.getDbUtils().findById(DBTableVersion.class, TableUtils.getTableName(Roster.class, null), null);
            } catch (DbException e) {
                e.printStackTrace();
            }
            if (rosterTimeStamp != null) {
                XmppSend.getInstance().queryRosterDiffExXI(rosterTimeStamp.timeStamp, this);

            } else {
                // With no saved row, for example on a first sync or after a failed read, 0 is sent
                // as the timestamp.
                XmppSend.getInstance().queryRosterDiffExXI(0, this);
            }
        } else {
            onError(EbnewApplication.LOCAL_NOT_NET, "拉取花名册失败，本地网络异常");
        }
    }


    /**
     * userId is received but not passed on; only the new timestamp and the diff list reach the
     * business object.
     */
    void onSuccess(String userId, long timeStamp, ArrayList<Roster> rosterdifflists) {
        sendNotice(true, timeStamp, rosterdifflists, 0, null);
    }

    void onError(int errorCode, String errorMessage) {
        sendNotice(false, 0, null, errorCode, errorMessage);
    }

    void sendNotice(boolean isSuccess, long timeStamp, ArrayList<Roster> rosterdifflists, int errorCode, String errorMessage) {
        Message msg = Message.obtain();
        msg.what = XmppCallback.COMMON_BUSINESS;
        //更具结果进行数据处理
        msg.obj = new RosterListDiffBusiness(isSuccess, rosterListEntrance, timeStamp, rosterdifflists, errorCode, errorMessage);
        ThreadUtils.checkThreadAndSendMsg(msg);
    }
}
