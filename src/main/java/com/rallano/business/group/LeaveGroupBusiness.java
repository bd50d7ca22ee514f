/*
 * Shared database cleanup for leaving a group chat, inherited by the group quit handlers. Both
 * methods build the group's member table name as "groupuser" plus the room JID passed through
 * CommonUtils.jidRemoveAt, so a group and its member table are always handled as a pair. Each
 * method catches DbException and only prints the stack trace. A failing step therefore skips the
 * remaining steps without telling the caller.
 */
package com.rallano.business.group;

import com.rallano.base.EbnewApplication;
import com.rallano.bean.DBTableVersion;
import com.rallano.bean.GroupInfo;
import com.rallano.bean.GroupUser;
import com.rallano.bean.Message;
import com.rallano.business.BaseBusiness;
import com.rallano.otherutils.CommonDBUtils;
import com.rallano.otherutils.CommonUtils;
import com.lidroid.xutils.exception.DbException;

/**
 * 离开群聊的共同逻辑
 */
public abstract class LeaveGroupBusiness implements BaseBusiness {
    /**
     * 我自己离开后DB的操作
     */
    public void DBAfterMyLeaveGroup(String roomid) {
        try {
            // The group row is deleted, then the whole member table is dropped rather than
            // emptied, because the current user no longer belongs to the group.
            CommonDBUtils.getDbUtils().deleteById(GroupInfo.class, roomid, "grouptable");
            CommonDBUtils.getDbUtils().dropTable(GroupUser.class, "groupuser" + CommonUtils.jidRemoveAt(roomid));
            //删除消息记录和群会话记录
            CommonDBUtils.deleteOneUserChats(roomid);
            CommonDBUtils.deleteConversationById(roomid);
            //删除该成员表的版本记录
            CommonDBUtils.getDbUtils().deleteById(DBTableVersion.class, "groupuser" + CommonUtils.jidRemoveAt(roomid), null);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 别人离开后DB的操作
     */
    public void DBAfterOtherLeaveGroup(String roomid, String oldJid, String newJid, Message sysMessage) {
        try {
            //保存系统消息
            CommonDBUtils.saveSysMsg(sysMessage);

            //操作表
            CommonDBUtils.getDbUtils().deleteById(GroupUser.class, oldJid, "groupuser" + CommonUtils.jidRemoveAt(roomid));

            //如果是我，提升为群主，修改grouptable和groupuser的affiliation
            if(EbnewApplication.getInstance().getCurrUserJid().equals(newJid)) {
                GroupUser newOwner = CommonDBUtils.getDbUtils().findById(GroupUser.class, CommonUtils.jidRemoveResource(newJid),
                        "groupuser" + CommonUtils.jidRemoveAt(roomid));
                if(newOwner != null) {
                    newOwner.affiliation = "owner";
                    CommonDBUtils.getDbUtils().update("groupuser" + CommonUtils.jidRemoveAt(roomid), newOwner, "affiliation");
                }

                GroupInfo currentGroupInfo = CommonDBUtils.getDbUtils().findById(GroupInfo.class, CommonUtils.jidRemoveResource(roomid), "grouptable");
                if(currentGroupInfo != null) {
                    currentGroupInfo.affiliation = "owner";//修改grouptable中群信息的房间类型为owner
                    CommonDBUtils.getDbUtils().update("grouptable", currentGroupInfo, "affiliation");
                }

            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

}
