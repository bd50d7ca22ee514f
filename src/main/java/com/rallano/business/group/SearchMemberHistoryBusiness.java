/*
 * Writes a group's member list, returned by a server query, into the local per-group member table.
 * It then posts a SearchMemberHistoryEvent so views can reload. When isSuccess is false, nothing
 * is written and no event is posted.
 */
package com.rallano.business.group;

import com.rallano.bean.GroupUser;
import com.rallano.business.BaseBusiness;
import com.rallano.event.SearchMemberHistoryEvent;
import com.rallano.otherutils.CommonDBUtils;
import com.rallano.otherutils.CommonUtils;
import com.lidroid.xutils.exception.DbException;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 查询群成员返回之后的业务类
 */
public class SearchMemberHistoryBusiness implements BaseBusiness {
    private ArrayList<GroupUser> list;

    private boolean isSuccess;
    private String roomid;
    private int errorCode;
    private String errorMessage;

    public SearchMemberHistoryBusiness(boolean isSuccess, String roomid, ArrayList<GroupUser> list, int errorCode, String errorMessage) {
        this.isSuccess = isSuccess;
        this.roomid = roomid;
        this.list = list;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public void businessHandle() {
        if(isSuccess) {
            //1.处理数据：插入成员数据
            handleDB();

            //2.发送成员变化的通知
            sendNoticeForEnter();
        }
    }

    /**
     * 处理数据
     * 将得到的成员写入群成员表中
     */
    private void handleDB() {
        try {
            // The table name is "groupuser" plus the room JID passed through jidRemoveAt. This is
            // the same table the leave logic edits and drops.
            CommonDBUtils.getDbUtils().replaceAll(
                    list, "groupuser" + CommonUtils.jidRemoveAt(roomid));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 通知到view层数据库有变动
     */
    private void sendNoticeForEnter() {
        EventBus.getDefault().post(new SearchMemberHistoryEvent());
    }
}
