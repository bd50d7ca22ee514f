/*
 * Asks the server, through XmppSend, to remove one member from a group. businessHandleImp only
 * posts a RemoveGroupMemberEvent built from the inherited result fields; no local table is changed
 * here. needReceipt returns true, and checkParameter requires both the room and the user.
 */
package com.rallano.business.group;

import android.text.TextUtils;

import com.rallano.event.RemoveGroupMemberEvent;
import com.rallano.httputils.UrlManager;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.L;
import com.rallano.xmpp.XmppSend;

import de.greenrobot.event.EventBus;

public class RemoveGroupMemberBusiness extends AbsBusinessForGroup {
    public static final String TAG = "RemoveGroupMemberBusiness";
    /**需要删除的人的id*/
    private String userName;
    /**房间号*/
    private String roomId;

    /**
     * 删除群聊中的成员
     */
    public RemoveGroupMemberBusiness(String roomId, String userName) {
        this.roomId = roomId;
        this.userName = userName;
    }

    @Override
    protected boolean needReceipt() {
        return true;
    }

    @Override
    protected void businessHandleImp() {
        EventBus.getDefault().post(new RemoveGroupMemberEvent(isSuccess, errorCode, errorMessage));
    }

    @Override
    protected void sendRequestImp() {
        // Normalises roomId into a group JID. An id without "@" gets the group domain suffix from
        // UrlManager, and an id containing "/" is passed through jidRemoveResource. The normalised
        // value is written back into the field, so a repeated send does not append the suffix
        // twice.
        if (!roomId.contains("@")) {
            roomId = roomId + UrlManager.INSTANCE.getGroupJidSuffix();
        }
        if (roomId.contains("/")) {
            roomId = CommonUtils.jidRemoveResource(roomId);
        }
        XmppSend.getInstance().removeGroupMemberExXI(roomId, userName, this);
    }

    @Override
    protected boolean checkParameter() {
        // A null or empty value in either field fails the check.
        if (TextUtils.isEmpty(roomId) || TextUtils.isEmpty(userName)) {
            L.d(TAG, "需要的参数不全，请求失败");
            return false;
        }
        return true;
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
