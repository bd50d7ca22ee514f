/*
 * Acts on the result of an owner leaving a group. On success, it clears the group's local data
 * only when isMyQuit is set, then sends the version. On failure it skips both steps. In every case
 * a QuitGroupEvent with the success flag, error code, message and isMyQuit is posted, so the UI
 * hears about failures too.
 */
package com.rallano.business.group;

import com.rallano.event.QuitGroupEvent;
import com.rallano.xmpp.message.SendMessageVersionInerface;

import de.greenrobot.event.EventBus;

/**
 * 群主离开群聊的操作
 */
public class OwnerQuitGroupBusiness extends LeaveGroupBusiness {

    private boolean isSuccess;
    private boolean isMyQuit;
    private String version;
    private String roomid;
    private int errorCode;
    private String errorMessage;

    public OwnerQuitGroupBusiness(boolean isSuccess, String roomid, String version, int errorCode,
                                  String errorMessage, boolean isMyQuit) {
        this.isSuccess = isSuccess;
        this.roomid = roomid;
        this.version = version;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.isMyQuit = isMyQuit;
    }

    @Override
    public void businessHandle() {
        if(isSuccess) {
            // A successful quit by someone else keeps local data, and only the version is
            // reported.
            if(isMyQuit) {
                //自己离开群聊的DB操作
                DBAfterMyLeaveGroup(roomid);
            }

            //发送版本号
            sendRequest();
        }

        //发送退出群聊的通知
        sendNoticeForEnter();
    }

    private void sendNoticeForEnter() {
        EventBus.getDefault().post(new QuitGroupEvent(isSuccess, errorCode, errorMessage, isMyQuit));
    }

    /**
     * 发送成员列表版本号给服务器
     */
    private void sendRequest() {
        new SendMessageVersionInerface().sendMessageVersionExXI(version);
    }
}
