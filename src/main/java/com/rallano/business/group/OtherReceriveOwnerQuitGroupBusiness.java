/*
 * Handles the notice that a group's owner quit and ownership moved to another member. In order, it
 * builds a system message, updates local tables through the inherited DBAfterOtherLeaveGroup,
 * sends the member-list version to the server, and posts a QuitGroupEvent. All six values are set
 * only by the constructor.
 */
package com.rallano.business.group;

import com.rallano.base.EbnewApplication;
import com.rallano.bean.Message;
import com.rallano.event.QuitGroupEvent;
import com.rallano.xmpp.message.SendMessageVersionInerface;

import de.greenrobot.event.EventBus;

public class OtherReceriveOwnerQuitGroupBusiness extends LeaveGroupBusiness {
    //这两个字段是离开的人
    /**离开群聊的人的JID*/
    private String oldJid;
    /**离开的人的昵称*/
    private String oldNick;

    //这两个字段是新的群主
    /**新群主的JID*/
    private String newJid;
    /**新群主的昵称*/
    private String newNick;

    private String roomid;
    private String version;

    public OtherReceriveOwnerQuitGroupBusiness(String oldJid, String roomid, String version, String oldNick,
                                               String newJid, String newNick) {
        this.oldJid = oldJid;
        this.roomid = roomid;
        this.version = version;
        this.oldNick = oldNick;
        this.newJid = newJid;
        this.newNick = newNick;
    }

    @Override
    public void businessHandle() {
        //1.生成系统消息
        Message msg = new Message();
        // The message stores the leaver as username, the room as sender and the current user as
        // recipient. Its body names both the leaver and the new owner.
        msg.username = oldJid;
        msg.fromUser = roomid;
        msg.toUser = EbnewApplication.getInstance().getCurrUserJid();
        msg.body = oldNick + "退出了群聊," + newNick + "成为了群主";

        //2.处理数据：保存系统消息，删除离开的人的数据，如果新群主是自己，则将grouptable和成员表中的affiliation修改为owner
        DBAfterOtherLeaveGroup(roomid, oldJid, newJid, msg);

        //3.发送版本号给服务器
        sendRequest();

        //4.发送通知给自己的界面
        sendNoticeForEnter();
    }

    /**
     * 发送成员列表版本号给服务器
     */
    private void sendRequest() {
        new SendMessageVersionInerface().sendMessageVersionExXI(version);
    }

    /**
     * 发送对方离开的通知
     */
    private void sendNoticeForEnter() {
        //isMyQuit为false，表示不是自己退出
        EventBus.getDefault().post(new QuitGroupEvent(true, 0, null, false));
    }
}
