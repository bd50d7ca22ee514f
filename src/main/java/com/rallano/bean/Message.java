/*
 * Holds one chat message row, with helpers that decide its direction against the current user's
 * jid from EbnewApplication, split "jid^nick" strings, and load, build and send messages.
 * getTableNameInDB uses isSender and isReceiver to pick the per-peer table name from
 * CommonDBUtils. The generateNew factories copy body, contenttype and duration from an older
 * message into a fresh outgoing one. The send methods wrap save, send and timer start into one
 * callback that is posted through ThreadUtils.
 */
package com.rallano.bean;

import android.app.Activity;
import android.text.TextUtils;

import com.rallano.base.EbnewApplication;
import com.rallano.otherutils.CommonCallBack;
import com.rallano.otherutils.CommonDBUtils;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.L;
import com.rallano.otherutils.SendRequsetUtils;
import com.rallano.otherutils.ThreadUtils;
import com.rallano.xmpp.XmppCallback;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

/**
 * 消息对象
 */
public class Message {
    public int id;
    public String username;// 消息列表对应表只有username
    public String fromUser;
    public String toUser;
    public int msgType;
    public String body;
    public String thread;
    public String sendTime; // 发送时间、接收时间
    public int status;
    public String type; // 消息类型，（chat,groupchat)
    public String contenttype = "0";//消息类型 0 文字 1 图片 2 路立通 3，语音 4 名片 5，附件
    public String msgUrl; // 富文本meta解析时用到的url或voice下载地址
    public String version;
    /**
     * The factories store their generated "jidRemoveAt(target)_millis" id here, and the send
     * methods pass it both to the send request and to the send timer.
     */
    public String msgId; // 如果获取到对方请求的msgId，就保存，需要在发送成功或失败时回执
    public String xmlLang; // host
    public String duration;
    public String spare1; // 显示下载语音按钮

    public String spare2;
    public String spare3;
    public String spare4; // 显示语音下载进度
    public String spare5; // month
    public String spare6;
    public String spare7;// 表情
    public String spare8; // miniUrl
    public String spare9; // playing 0/1
    public String spare10;
    public String spare11;
    public String spare12;
    public String spare13;
    public String spare14;
    public String spare15;
    public String spare16;
    public String spare17;
    public String spare18;
    public String spare19;
    public String spare20;// 发送附件时重涂大小
    public boolean isShowTime;// 是否要显示时间TextView

    public Message() {
    }

    @Override
    public String toString() {
        return "Message{" +
                "duration='" + duration + '\'' +
                ", id=" + id +
                ", username='" + username + '\'' +
                ", fromUser='" + fromUser + '\'' +
                ", toUser='" + toUser + '\'' +
                ", msgType=" + msgType +
                ", body='" + body + '\'' +
                ", thread='" + thread + '\'' +
                ", sendTime='" + sendTime + '\'' +
                ", status=" + status +
                ", type='" + type + '\'' +
                ", contenttype='" + contenttype + '\'' +
                ", msgUrl='" + msgUrl + '\'' +
                ", version='" + version + '\'' +
                ", msgId='" + msgId + '\'' +
                ", xmlLang='" + xmlLang + '\'' +
                ", isShowTime=" + isShowTime +
                '}';
    }

    public Message(String username,String fromUser, String toUser, int msgType, String body, String sendTime, int status, String type, String msgUrl, String version, String msgId, String duration) {
        this.username = username;
        this.fromUser = fromUser;
        this.toUser = toUser;
        this.msgType = msgType;
        this.body = body;
        this.sendTime = sendTime;
        this.status = status;
        this.type = type;
        this.msgUrl = msgUrl;
        this.version = version;
        this.msgId = msgId;
        this.duration = duration;
    }

    /**
     * A message counts as sent by us when fromUser is empty or equals the current user's jid, so a
     * message with no sender is treated as outgoing.
     */
    public boolean isSender() {
        String myName = EbnewApplication.getInstance().getCurrUserJid();
        if (TextUtils.isEmpty(fromUser) || fromUser.equals(myName))
            return true;
        else
            return false;
    }

    /**
     * Both conditions must hold: type must be "chat" or "groupchat", and toUser must be empty or
     * the current jid. Any other type gives false, even when the message is addressed to us.
     */
    public boolean isReceiver() {
        String myName = EbnewApplication.getInstance().getCurrUserJid();
        boolean isChat = false;
        boolean isRec = false;
        if ("chat".equals(type) || "groupchat".equals(type)) {
            isChat = true;
        }
        if (TextUtils.isEmpty(toUser) || toUser.equals(myName)) {
            isRec = true;
        }
        if (isChat && isRec) {
            return true;
        } else
            return false;
    }

    /**
     * isSender is checked first, so a message with an empty fromUser always takes its table from
     * toUser. When neither test holds, the empty string is returned. Example: fromUser is the
     * current jid and toUser is a peer, so the result is the peer's table.
     */
    public String getTableNameInDB() {
        String tableName = "";
        if (isSender())
            tableName = CommonDBUtils.getMsgTableName(toUser);
        else if (isReceiver())
            tableName = CommonDBUtils.getMsgTableName(fromUser);
        return tableName;
    }

    //获取userName的Nick信息
    public String getNickForUserName() {
        // Returns the text after the first '^'. When there is no '^', indexOf gives -1 and the
        // whole username comes back.
        return username.substring(username.indexOf("^") + 1);
    }

    //获取userName的Jid信息
    public String getJidForUserName() {
        // Requires a '^' in username: without one, substring(0, -1) throws
        // StringIndexOutOfBoundsException, and a null username throws NullPointerException.
        String jid = username.substring(0, username.indexOf("^"));
        L.e("getJidForUserName:" + jid);
        return jid;
    }

    //获取body的发送者的nick信息
    public String getNickForBody() {
        return body.substring(body.indexOf("^") + 1);
    }

    //获取body发送者的jid信息
    public String getJidForBody() {
        // As with getJidForUserName, a body without '^' makes substring throw, while
        // getNickForBody returns the whole body.
        String jid = body.substring(0, body.indexOf("^"));
        L.e("getJidForBody:" + jid);
        return jid;
    }

    //获取xmlLang中的nick信息
    public String getNickForXmllang() {
        return xmlLang.substring(xmlLang.indexOf("^") + 1);
    }

    //获取xmlLang中的jid信息
    public String getJidForXmllang() {
        // xmlLang must be non-null and contain a '^' here or substring throws; getNickForXmllang
        // instead returns the whole value when '^' is missing.
        String jid = xmlLang.substring(0, xmlLang.indexOf("^"));
        L.e("getJidForXmllang:" + jid);
        return jid;
    }

    /**
     * 获取数据库中旧消息
     *
     * @param tableName
     * @param msgKey    主键
     * @return 一条单独的消息
     */
    public static Message getOlderMsg(String tableName, int msgKey) {
        // Returns null when DbUtils throws DbException, after printing the trace. Otherwise it
        // returns whatever findById gives for msgKey in tableName.
        Message msg = null;
        try {
            DbUtils dbUtils = CommonDBUtils.getDbUtils();
            msg = dbUtils.findById(Message.class, msgKey, tableName);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * 创建要发送的Message对象
     *
     * @param olderMsg      正要被重发的Message
     * @param targetUserJid 目标用户来的jid
     * @return 一个新的Message对象
     */
    public static Message generateNewChatMsg(Message olderMsg, String targetUserJid) {
        String msgstr = olderMsg.body;
        String myselfJid = EbnewApplication.getInstance().getCurrUserJid();
        // The generated id goes into msgId, not thread. sendTime comes from a second
        // currentTimeMillis call, so the two timestamps may differ slightly.
        String threadId = CommonUtils.jidRemoveAt(targetUserJid) + "_" + System.currentTimeMillis();
        // msgType 1 and type "chat" mark a one-to-one message. status starts at 1, msgUrl and
        // version are null, and contenttype is set on the next line because the constructor has no
        // parameter for it.
        Message msg = new Message(myselfJid, myselfJid, targetUserJid, 1, msgstr, String.valueOf(System.currentTimeMillis()), 1, "chat", null, null, threadId, olderMsg.duration);
        msg.contenttype = olderMsg.contenttype;
        return msg;
    }

    /**
     * 创建要发送的群组Message对象
     *
     * @param olderMsg      正要被重发的Message
     * @param targetUserJid 目标用户来的jid
     * @return 一个新的Message对象
     */
    public static Message generateNewGroupChatMsg(Message olderMsg, String targetUserJid) {
        String msgstr = olderMsg.body;
        String myselfJid = EbnewApplication.getInstance().getCurrUserJid();
        String threadId = CommonUtils.jidRemoveAt(targetUserJid) + "_" + System.currentTimeMillis();
        // Differs from generateNewChatMsg only in msgType 2 and type "groupchat".
        Message msg = new Message(myselfJid, myselfJid, targetUserJid, 2, msgstr, String.valueOf(System.currentTimeMillis()), 1, "groupchat", null, null, threadId, olderMsg.duration);
        msg.contenttype = olderMsg.contenttype;
        return msg;
    }

    /**
     * 保存消息并向目标用户发送聊天消息
     *
     * @param activity
     * @param msg     要发送的消息
     * @param userJid 接收消息用户的jid
     */
    public static void sendChatMsg(final Activity activity,final Message msg,final String userJid) {//参数:要发送的消息,接收消息用户的jid
        // Nothing is sent on the calling thread: the work is wrapped in a CommonCallBack tagged
        // CHILD_THREAD and handed to ThreadUtils.checkThreadAndSendMsg with true.
        android.os.Message message = android.os.Message.obtain();//获取消息
        message.what = XmppCallback.CHILD_THREAD;//发送界面线程
        message.obj = new CommonCallBack() {
            @Override
            public void callBack() {
                // Runs in order: store the message, send body, msgId, contenttype and duration to
                // userJid, then start a timer keyed by msgId and the table derived from msg.toUser
                // rather than from userJid.
                CommonDBUtils.saveMsg(msg);//保存消息
                SendRequsetUtils.sendChatMessageWithType(userJid, msg.body, msg.msgId, msg.contenttype, msg.duration);//发送消息
                CommonUtils.startSendMsgTimer(msg.msgId, CommonDBUtils.getMsgTableName(msg.toUser), activity);
            }
        };
        ThreadUtils.checkThreadAndSendMsg(message, true);
    }

    /**
     * 保存消息并向目标群组发送聊天消息
     *
     * @param activity
     * @param msg     要发送的消息
     * @param userJid 接收消息群组的jid
     */
    public static void sendGroupChatMsg(final Activity activity,final Message msg,final String userJid) {//参数:要发送的消息,接收消息群组的jid
        android.os.Message message = android.os.Message.obtain();//获取消息
        message.what = XmppCallback.CHILD_THREAD;//发送界面线程
        message.obj = new CommonCallBack() {
            @Override
            public void callBack() {
                // Same order as sendChatMsg, but the send goes through
                // sendGroupChatMessageWithTypeXI to the group jid.
                CommonDBUtils.saveMsg(msg);//保存消息

                //发送消息
                SendRequsetUtils.sendGroupChatMessageWithTypeXI(userJid, msg.body, msg.msgId, msg.contenttype, msg.duration);

                CommonUtils.startSendMsgTimer(msg.msgId, CommonDBUtils.getMsgTableName(msg.toUser), activity);
            }
        };
        ThreadUtils.checkThreadAndSendMsg(message, true);
    }
}
