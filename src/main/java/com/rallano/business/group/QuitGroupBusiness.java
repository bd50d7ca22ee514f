/*
 * Provides the hooks AbsBusinessForGroup needs to send the current user's own leave request. A
 * null or empty roomid fails checkParameter. sendRequestImp hands the room and this object to
 * XmppSend. businessHandleImp acts on the inherited isSuccess, errorCode, errorMessage and version
 * fields. Because isMyQuit is never reassigned here, a successful result always deletes the
 * group's local data.
 */
package com.rallano.business.group;

import android.text.TextUtils;

import com.rallano.bean.DBTableVersion;
import com.rallano.bean.GroupInfo;
import com.rallano.bean.GroupUser;
import com.rallano.event.QuitGroupEvent;
import com.rallano.otherutils.CommonDBUtils;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.L;
import com.rallano.xmpp.XmppSend;
import com.rallano.xmpp.message.SendMessageVersionInerface;
import com.lidroid.xutils.exception.DbException;

import de.greenrobot.event.EventBus;

/**
 * 离开群聊的业务
 */
public class QuitGroupBusiness extends AbsBusinessForGroup{
    public static final String TAG = "QuitGroupBusiness";
    private String roomid;
    /**
     * Never changed in this class, so every notice posted here reports the quit as the current
     * user's own.
     */
    private boolean isMyQuit = true;

    public QuitGroupBusiness(String roomid) {
        this.roomid = roomid;
    }

    @Override
    protected void sendRequestImp() {
        XmppSend.getInstance().quitGroupExXI(roomid, this);
    }

    @Override
    protected boolean needReceipt() {
        return true;
    }

    @Override
    protected void businessHandleImp() {
        // A failed quit leaves local data and the version untouched. The notice below is still
        // posted so the UI learns of the failure.
        if(isSuccess) {
            if(isMyQuit) {
                //自己离开群聊的DB操作
                DBAfterMyLeaveGroup(roomid);
            }

            //发送版本号
            new SendMessageVersionInerface().sendMessageVersionExXI(version);
        }

        //发送退出群聊的通知
        sendNoticeForEnter();
    }

    @Override
    protected boolean checkParameter() {
        // TextUtils.isEmpty treats both null and an empty string as missing, so either one stops
        // the request.
        if (TextUtils.isEmpty(roomid)) {
            L.d(TAG, "需要的参数不全，请求失败");
            return false;
        }
        return true;
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    private void sendNoticeForEnter() {
        EventBus.getDefault().post(new QuitGroupEvent(isSuccess, errorCode, errorMessage, isMyQuit));
    }

    /**
     * 自己离开后DB的操作
     */
    private void DBAfterMyLeaveGroup(String roomid) {
        try {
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
}
