/*
 * Sends an online or offline presence through XmppSend with this object as the reply target.
 * Unlike the sibling interfaces, no message is posted: onSuccess and onError both end in
 * sendNotice, which only logs the error code and message.
 */
package com.rallano.xmpp.baseinterface;

import com.rallano.base.EbnewApplication;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.L;
import com.rallano.xmpp.XmppSend;

public class SendPresenceInterface {

    private SendPresenceEntrance sendPresenceEntrance;

    public  SendPresenceInterface(SendPresenceEntrance sendPresenceEntrance){
        this.sendPresenceEntrance=sendPresenceEntrance;
    }

    public void sendPresence(Presence presence) {
        // Offline, nothing is sent and error LOCAL_NOT_NET only reaches the log.
        if (CommonUtils.isNetWorkConnected(EbnewApplication.getInstance(), 0)) {
            XmppSend.getInstance().sendPresenceExXI("1",presence.getValue(),this);
        } else {
            onError(EbnewApplication.LOCAL_NOT_NET, "发送出席状态，本地网络异常");

        }


    }
    void onSuccess(){
        sendNotice(true, 0, null);
    }

    void onError(
            int errorCode, String errorMessage){
        sendNotice(false, errorCode, errorMessage);
    }

    /**
     * On success this logs error code 0 and a null message.
     */
    void sendNotice(boolean isSuccess, int errorCode, String errorMessage){

        L.e("登出结果：errorCode"+errorCode+";errorMessage"+errorMessage);

    }

    public enum SendPresenceEntrance {
        AFTERLOGINSENDPRESENCE(1);
        private int value;
        SendPresenceEntrance(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    }

    public enum Presence {
        /**
         * getValue gives the number that is sent: 1 for online, 2 for offline.
         */
        PRESENCE_ONLINE(1), PRESENCE_OFFLINE(2);
        private int value = 0;

        Presence(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

}
