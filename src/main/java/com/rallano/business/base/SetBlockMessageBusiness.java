/*
 * Applies the result of a do-not-disturb change for one jid. On success, blocking saves a DND row
 * typed "user" or "room" and unblocking deletes the rows for that jid. A SetDNDEvent is then
 * posted in every case, so subscribers also see failures.
 */
package com.rallano.business.base;

import com.rallano.bean.DND;
import com.rallano.business.BaseBusiness;
import com.rallano.event.SetDNDEvent;
import com.rallano.otherutils.CommonDBUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import de.greenrobot.event.EventBus;

public class SetBlockMessageBusiness implements BaseBusiness {

    public boolean isSuccess;
    public String jid;
    public boolean isUser;
    public boolean block;
    public int errorCode;
    public String errorMessage;

    public SetBlockMessageBusiness(boolean isSuccess, String jid, boolean isUser, boolean block, int errorCode, String errorMessage) {
        this.isSuccess = isSuccess;
        this.jid = jid;
        this.isUser = isUser;
        this.block = block;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public void businessHandle() {
        if (isSuccess) {
            handleDB();
        }
        // The event is posted even when the database step threw, because handleDB catches the
        // DbException.
        sendNoticeForEnter();
    }

    private void handleDB() {
        try {
            if (block) {
                // isUser chooses the type stored with the row: "user" when true, "room" otherwise.
                CommonDBUtils.getDbUtils().saveOrUpdate(new DND(jid, isUser ? "user" : "room"), null);
            } else {
                // Rows are matched by jid, and when none match, nothing is deleted.
                CommonDBUtils.getDbUtils().delete(DND.class, WhereBuilder.b("jid", "==", jid), null);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private void sendNoticeForEnter() {
        EventBus.getDefault().post(new SetDNDEvent(isSuccess, jid, isUser, block, errorCode, errorMessage));
    }
}
