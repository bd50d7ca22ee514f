/*
 * Keeps process-wide state for the chat client and runs one background Looper thread. That
 * thread's Handler receives Message objects tagged with the integer codes declared below, with the
 * payload in obj and flags in arg1 or arg2. Most cases write to the local database through
 * CommonDBUtils. They then announce the change by a content-URI notifyChange, an EventBus post, or
 * a new Message forwarded to XmppCallback.handler, and many end by acknowledging a server version
 * through SendMessageVersionInerface. Shared fields such as dataObj, waitList, getVcardMap and
 * myUser carry data between callbacks, so a case that reads one depends on an earlier case having
 * filled it. Helpers at the end decode message bodies, write image thumbnails and store Hongbao
 * records.
 */
package com.rallano;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.rallano.activity.OpportunitiesSeachResultActivity;
import com.rallano.bean.App;
import com.rallano.bean.AppMessage;
import com.rallano.bean.Conversation;
import com.rallano.bean.DBTableVersion;
import com.rallano.bean.GroupInfo;
import com.rallano.bean.GroupUser;
import com.rallano.bean.Hongbao;
import com.rallano.bean.HongbaoDetail;
import com.rallano.bean.OpportunitiesData;
import com.rallano.bean.Roster;
import com.rallano.bean.User;
import com.rallano.bean.Vcard;
import com.rallano.business.BaseBusiness;
import com.rallano.business.app.PublicListBusiness;
import com.rallano.business.base.VcardBusiness;
import com.rallano.business.friends.AgreeOrRejectAddBusiness;
import com.rallano.business.friends.NewFriendsOfflineBusiness;
import com.rallano.event.FeedbackResultCallbackEvent;
import com.rallano.event.FuzzySearchEvent;
import com.rallano.event.GetHongbaoReceiptEvent;
import com.rallano.event.GroupListChangeEvent;
import com.rallano.event.GroupUserStateCallbackEvent;
import com.rallano.event.NewMessageEvent;
import com.rallano.event.RosterChangeEvent;
import com.rallano.function.login.LoginBusiness;
import com.rallano.otherutils.CommonCallBack;
import com.rallano.otherutils.CommonDBUtils;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.DialogUtils;
import com.rallano.otherutils.L;
import com.rallano.otherutils.PreferenceUtils;
import com.rallano.otherutils.ProgressDlgUtil;
import com.rallano.otherutils.SendRequsetUtils;
import com.rallano.otherutils.T;
import com.rallano.otherutils.ThreadUtils;
import com.rallano.otherutils.TimeUtil;
import com.rallano.receiver.ConnectionChangeReceiver;
import com.rallano.util.Base64Utils;
import com.rallano.util.EbnewFilePathUtils;
import com.rallano.util.FileUtils;
import com.rallano.util.MyFileMessageUtils;
import com.rallano.xmpp.XmppCallback;
import com.rallano.xmpp.appinterface.ClearPublicNotifyInterface;
import com.rallano.xmpp.baseinterface.GetVcardInterface;
import com.rallano.xmpp.baseinterface.VcardInterface;
import com.rallano.xmpp.groupinterface.GroupUserListDiffInterface;
import com.rallano.xmpp.message.SendMessageVersionInerface;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Application subclass reachable through getInstance once onCreate has run. onCreate prepares the
 * shared collections and starts the handler thread. The constants below are the Message.what
 * values that thread's switch dispatches on, so a new code must not reuse a value already handled
 * there.
 */
public class EbnewApplication extends Application {

    /** 线程标记 **/
    public static final int CHILDTHREAD = 1000;
    /** 通用业务处理 **/
    public static final int COMMON_BUSINESS = 1001;
    /** 网络异常 **/
    public static final int ISSOCKETERROR = 100;
    /** 本地网络异常 **/
    public static final int LOCALNOTNET = 900;
    /** 其他地方登录了 **/
    public static final int OTHERRESOURCERETURN = 2;
    /** socket异常 **/
    public static final int SOCKETERRORRETURN = 4;
    /**
     * Looper of the handler thread. It is assigned inside that thread, so it stays null until the
     * thread has started running; onTerminate quits it.
     */
    Looper looper;

    /** 新朋友个人信息回调 **/
    public static final int NEWFRIENDSOFFLINECALLBACK = 5;
    /** 获取个人信息回调 **/
    public static final int GETVCARDSTATUS = 6;
    /** 花名册改变回调 **/
    public static final int ROSTERCHANGECALLBACK = 8;
    /** 当其它人添加你为好友，或删除你原有好友关系时 **/
    public static final int ADDORCANCELCALLBACK = 9;
    /** 成为好友是否成功回调 **/
    public static final int AGREEORREJECTCALLBACK = 10;
    /** 个人消息回调 **/
    public static final int CHATMESSAGECALLBACK = 11;
    /** 上传文件回调 **/
    public static final int UPLOADFILECALLBACK = 12;
    /** 用户进群前检验群是否存在回调 **/
    public static final int CHECKGROUPISEXISTCALLBACK = 13;
    /** 创建群是否成功 **/
    public static final int CREATEGROUPCALLBACK = 14;
    /** 群加人回调 **/
    public static final int GROUPUSERSTATECALLBACK = 15;
    /** 接收到群消息 **/
    public static final int GROUPMESSAGECALLBACK = 16;
    /** 群 列表 **/
    public static final int GROUPLISTCALLBACK = 17;
    /** 公众号列表回调 **/
    public static final int PUBLICLISTCALLBACK = 19;
    /** 公众号信息回调 **/
    public static final int PUBLICITEMCALLBACK = 20;
    /** 关注应用是否成功回调 **/
    public static final int FOLLWORUNFOLLOWCALLBACK = 21;
    /** 职业机会列表回调 **/
    public static final int BUSINESSLISTRESULTCALLBACK = 22;
    /** 获取注册状态回调 **/
    public static final int GETREGISTERSTATECALLBACK = 23;
    public static final int SENDMESSAGEVERSION = 24;
    /** 消息回执回调 **/
    public static final int MESSAGERECEIPTCALLBACK = 25;
    /** 离线消息数回调 **/
    public static final int OFFLINEMSGCOUNTCALLBACK = 26;
    /** 接收离线消息回调 **/
    public static final int OFFLINEMSGLISTCALLBACK = 27;
    /** 职业机会详情回调 **/
    public static final int BUSINESSPARTICULARRESULTCALLBACK = 28;
    /** 接收消息的回调 **/
    public static final int PUBLICNOTIFICATIONCALLBACK = 29;
    public static final int VERIFYREGISTERSTATECALLBACK = 32;
    /** 服务器断开回调 **/
    public static final int DISCONNECTCALLBACK = 33;
    /**
     * Code for leave-room notices. The handler reads obj as a String[] of leaver jid, a field that
     * is only logged when non-empty, room jid and version.
     */
    public static final int OTHERRECERIVELEAVEROOMCALLBACK = 35;
    /**
     * Code for kick notices. obj is a String[] read as kicked jid, room jid, version, kicked nick,
     * kicker jid and kicker nick, and arg1 == 1 marks that the current user was the one removed.
     */
    public static final int ROOMKICKEDNOTIFYCALLBACK = 36;
    /** 群组踢人的回调 **/
    public static final int ROOMKICKEDRESULTCALLBACK = 37;
    /** 群解散通知 **/
    public static final int NOTIFYDESTROYGROUPCALLBACK = 39;
    /** 群主题变更通知 **/
    public static final int CHANGESUBJECTGROUPCALLBACK = 40;
    /** 群权限变更通知 **/
    public static final int CHANGEOWNERCALLBACK = 41;
    /** 群邀请成员的回调 **/
    public static final int GROUPINVITECALLBACK = 42;
    /** 群主转移权限的结果回调 **/
    public static final int GRANTOWNERAUTHORITYRESULTCALLBACK = 43;
    /** 模糊搜索回调 **/
    public static final int FUZZYSEARCHCALLBACK = 44;
    /** 群内成员的呢称修改通知 **/
    public static final int CHANGEDMEMBERNICKCALLBACK = 45;
    /** 设置，重置密码回调 **/
    public static final int RESETPASSWORDCALLBACK = 46;
    /** 反馈结果回调 **/
    public static final int FEEDBACKRESULTCALLBACK = 47;
    /** 出席状态回调结束 **/
    public static final int PRESENCESTATUSFINISH = 48;
    /** 客户端定时线程 **/
    public static final int CLIENTTIMERCALLBACK = 49;
    /** 发送出席状态 **/
    public static final int SENDPRESENCE = 53;
    /** 网络链接类 **/
    public ConnectionChangeReceiver ccr;

    /**
     * Set in onCreate, so getInstance returns null before that. The handler thread reads most
     * shared fields through it rather than through the enclosing instance.
     */
    private static EbnewApplication instance;

    public EbnewApplication() {
    }

    /**
     * Static list of open activities. The handler thread scans it for
     * OpportunitiesSeachResultActivity instances, and the crash path takes its first element as
     * the host for the error dialog. CopyOnWriteArrayList iteration works on a snapshot, so
     * activities may be added or removed while the handler loops over it.
     */
    public static CopyOnWriteArrayList<Activity> activities = new CopyOnWriteArrayList<Activity>();

    /**
     * Untyped slot passed between callbacks. UPLOADFILECALLBACK treats it as a User, and
     * CREATEGROUPCALLBACK reads it as a List<User> of chosen members, then replaces it with a
     * String of invitees that CHANGESUBJECTGROUPCALLBACK consumes and nulls. Whoever sets it must
     * store the type that the next reading case casts to.
     */
    public Object dataObj = null;
    /** Room whose invitees are held in dataObj after CREATEGROUPCALLBACK. */
    private String pendingInviteGroup = null;
    public Object killThread = null;
    /** 需要加好友的集合 **/
    public CopyOnWriteArrayList<User> waitList;
    /**
     * Map whose key "addGetVcard" holds the list of jids for which ADDORCANCELCALLBACK requested a
     * vcard. A missing key is treated as a new empty list, and the list is put back under the same
     * key after each append.
     */
    public ConcurrentHashMap<String, Object> getVcardMap;

    /**
     * Handler bound to the background Looper. It is created inside the thread started by
     * restartThread, so it is usable only once that thread has run, and each restart replaces it
     * with a new one.
     */
    public Handler myHandler;
    /**
     * The thread running the Looper; restartThread checks isAlive on it so that a second loop is
     * not started beside a running one.
     */
    public Thread myThread;

    /** 当前用户的vcard对象 **/
    public Vcard myUser;

    public static String mCloudToken = "";

    /**
     * Stays -1 until PRESENCESTATUSFINISH sets it to 1. While it is not 1, each InitializePresence
     * timer callback re-arms the same timer.
     */
    private int timerFlag = -1;
    /**
     * 当前登录状态 1 未登录 2 登录中 3 已登录
     */
    public int isLoginStatus;

    /**
     * 在转发消息的过程中，如果选择的是新的群组或是新的单聊，此时需要设置此flag
     */
    public volatile boolean mIsFromForwardMsg = false;

    public int groupUserCount = 100;

    /**
     * Order matters here: instance and the collections are set before restartThread so that the
     * handler thread finds them filled. mFaceMap is new and empty when calculatePages runs, so
     * FACE_PAGE_SIZE comes out 0 at this point.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        waitList = new CopyOnWriteArrayList<User>();
        getVcardMap = new ConcurrentHashMap<String, Object>();

        mFaceMap = new LinkedHashMap<String, Integer>();

        this.isLoginStatus = 1;

        calculatePages();

        // 启动线程
        restartThread();
    }

    /**
     * Starts the background Looper thread unless the previous one is still alive, so a repeated
     * call while it runs starts nothing. If an exception escapes the loop, the thread ends and
     * isAlive turns false. A later call then builds a new thread, looper and myHandler.
     */
    public void restartThread() {
        // In debug builds a toast appears on every call, including calls that return early below
        // because the thread is still alive.
        if (L.isDebug) {
            T.showShort(this, "线程启动！！！");
        }
        // 判断前一个线程是否死亡
        if (myThread != null && myThread.isAlive()) {
            return;
        }

        myThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {

                    // The thread is raised to THREAD_PRIORITY_URGENT_AUDIO before the loop starts,
                    // so the scheduler favours its callbacks over those of ordinary threads.
                    android.os.Process
                            .setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
                    Looper.prepare(); // 让当前线程成为消息循环的管理者
                    looper = Looper.myLooper(); // 获取当前线程的消息循环
                    myHandler = new Handler(looper) {// 将此线程对象关联到指定线程Looper
                        public void handleMessage(Message msg) {

                            // A new Message is obtained for every incoming one; only the cases
                            // that forward to XmppCallback.handler fill and send it.
                            Message handlemsg = Message.obtain();

                            switch (msg.what) {

                                case SOCKETERRORRETURN:
                                    L.e("自己线程XmppCallback.socketErrorStatus(int error)->被调用~~~~~~~~~~~~~~错误码：" + msg.arg1);
                                    L.writeFile("自己线程XmppCallback.socketErrorStatus(int error)->被调用~~~~~~~~~~~~~~错误码："
                                            + msg.arg1);

                                    // Only error codes 887 and 888 reach the handling below; any
                                    // other code is logged and dropped.
                                    if (msg.arg1 == 887 || msg.arg1 == 888) {
                                        // 再自行登录一次
                                        String username = PreferenceUtils
                                                .getPrefString("loginname",
                                                        "");
                                        String password = PreferenceUtils
                                                .getPrefString("password", "");
                                        L.e("XmppCallback.socketErrorStatus(int error)->被调用~~~~~~~~~~~~~~登录状态："+EbnewApplication.getInstance().isLoginStatus);

                                        // Re-login needs a saved login name, a saved password and
                                        // isLoginStatus 3 (logged in). OTHERRESOURCERETURN blanks
                                        // the saved password, so after a login from elsewhere this
                                        // branch is skipped and the status drops to 1 instead.
                                        if (!TextUtils.isEmpty(username)
                                                && !TextUtils.isEmpty(password) && EbnewApplication.getInstance().isLoginStatus == 3) {
                                            // 延时后再登录
                                            SystemClock.sleep(500);
                                            // Success is ignored here and failure is only logged,
                                            // so this branch does not change isLoginStatus itself.
                                            new LoginBusiness(new LoginBusiness.LoginBusinessCallback() {
                                                @Override
                                                public void onSuccess() {
                                                }

                                                @Override
                                                public void onError(long code, String errorMsg) {
                                                    L.e("自动登录失败：" + code + "," + errorMsg);
                                                }
                                            }).login(username, password);

                                        } else {
                                            L.e("登录过程中出错，断开了~~~~~~~~~~~~~~"+EbnewApplication.getInstance().isLoginStatus);
                                            // Setting the status to 1 (not logged in) and closing
                                            // the progress dialog ends a login that broke off
                                            // while it was in progress.
                                            EbnewApplication.getInstance().isLoginStatus = 1;
                                            ProgressDlgUtil.stopProgressDlg();
                                        }
                                    }
                                    break;
                                // 其它资源登录请求
                                case OTHERRESOURCERETURN:
                                    L.e("自己线程其他人登录OTHERRESOURCERETURN");
                                    // 清除本地保存的密码
                                    PreferenceUtils.setPrefString("password", "");
                                    // The same code is forwarded to XmppCallback.handler. The
                                    // password was cleared first, so a socket error that arrives
                                    // later cannot log back in with it.
                                    handlemsg.what = OTHERRESOURCERETURN;
                                    XmppCallback.handler.sendMessage(handlemsg);
                                    break;
                                // 新朋友个人信息回调
                                case NEWFRIENDSOFFLINECALLBACK:
                                    // The business object arrives in obj and its businessHandle
                                    // runs on this thread. GETVCARDSTATUS, PUBLICLISTCALLBACK and
                                    // COMMON_BUSINESS follow the same pattern.
                                    NewFriendsOfflineBusiness newFriendsOfflineBusiness = (NewFriendsOfflineBusiness) msg.obj;
                                    newFriendsOfflineBusiness.businessHandle();
                                    break;
                                // 获取个人信息回调
                                case GETVCARDSTATUS:
                                    L.e("自己线程获取vcard-GETVCARDSTATUS");
                                    VcardBusiness vcardBusiness = (VcardBusiness) msg.obj;
                                    vcardBusiness.businessHandle();
                                    break;
                                // 花名册改变回调
                                case ROSTERCHANGECALLBACK: {
                                    L.e("自己线程花名册改变回调接口ROSTERCHANGECALLBACK");
                                    Roster rosterChangeUser = (Roster) msg.obj;

                                    try {
                                        // replace overwrites any row with the same key, so a
                                        // repeated roster push leaves one row per contact. A
                                        // DbException is printed and the notifications below still
                                        // go out.
                                        CommonDBUtils.getDbUtils().replace(
                                                rosterChangeUser, null);
                                    } catch (DbException e1) {
                                        e1.printStackTrace();
                                    }
                                    EbnewApplication.getInstance()
                                            .getContentResolver()
                                            .notifyChange(
                                                    Uri.parse("content://ebnew/rosterchange"),
                                                    null);
                                    RosterChangeEvent event = new RosterChangeEvent(rosterChangeUser);
                                    EventBus.getDefault().post(event);
                                }
                                break;
                                // 当其它人添加你为好友，或删除你原有好友关系时
                                case ADDORCANCELCALLBACK:
                                    // obj is Object[] {user name, time}. Index 1 must be a Long,
                                    // because it is cast and unboxed whenever a User is added to
                                    // waitList.
                                    Object[] addorcancel = (Object[]) msg.obj;
                                    L.e("自己线程当其它人添加你为好友，或删除你原有好友关系时被响应ADDORCANCELCALLBACK:"
                                            + addorcancel[1]);
                                    // arg1 == 1 means the other side added this user; any other
                                    // value, such as a removal, is only logged.
                                    if (msg.arg1 == 1) {
                                        // 说明对方加我为好友
                                        String vcardJid = CommonUtils
                                                .userName2Jid((String) addorcancel[0]);
                                        // 已在等待列表中则不再处理
                                        if (EbnewApplication.getInstance().waitList
                                                .contains(new User(vcardJid))) {
                                            // Duplicates are found by comparing against a User
                                            // built from the jid alone. This return leaves
                                            // handleMessage for the current message only; the loop
                                            // keeps running.
                                            return;
                                        }

                                        Roster addRoster = null;
                                        try {
                                            addRoster = CommonDBUtils
                                                    .getDbUtils()
                                                    .findById(Roster.class,
                                                            vcardJid,
                                                            null);
                                            // Auto-accept applies when the local roster row has
                                            // subscription "to" and no pending ask; in XMPP terms,
                                            // this user is already subscribed to the requester's
                                            // presence. The request is accepted and the
                                            // requester's vcard fetched, without touching waitList
                                            // or sending the roster notification.
                                            if (addRoster != null
                                                    && "to".equals(addRoster.subscription)
                                                    && TextUtils.isEmpty(addRoster.ask)) {
                                                // 自动同意
                                                L.e("自动同意~~~~~~~~~~~~~~~~~~~");
                                                AgreeOrRejectAddBusiness agreeOrRejectAddBusiness = new AgreeOrRejectAddBusiness(
                                                        vcardJid, true);
                                                agreeOrRejectAddBusiness.sendRequest();

                                                // 获取vcard
                                                GetVcardInterface getVcardInterface = new GetVcardInterface(VcardInterface.VcardEntrance.OTHER_VCARD);
                                                getVcardInterface.getVcardEx(vcardJid);
                                                return;
                                            }

                                            Vcard addUser = CommonDBUtils
                                                    .getDbUtils()
                                                    .findById(Vcard.class,
                                                            vcardJid,
                                                            null);
                                            // With no cached vcard, the request is queued in
                                            // waitList with its time, the jid is appended to the
                                            // "addGetVcard" list, and a vcard fetch starts. The
                                            // roster notification at the end of this case is then
                                            // skipped.
                                            if (addUser == null) {
                                                // 插进集合，请求获取vcard
                                                EbnewApplication.getInstance().waitList
                                                        .add(new User(
                                                                vcardJid,
                                                                ((Long) addorcancel[1])
                                                                        .longValue()));
                                                List<String> addIdList = (List<String>) EbnewApplication
                                                        .getInstance().getVcardMap
                                                        .get("addGetVcard");
                                                if (addIdList == null) {
                                                    addIdList = new ArrayList<String>();
                                                }
                                                addIdList.add(vcardJid);
                                                EbnewApplication
                                                        .getInstance().getVcardMap
                                                        .put("addGetVcard",
                                                                addIdList);
                                                // 向服务器请求获取vcard
                                                GetVcardInterface getVcardInterface = new GetVcardInterface(VcardInterface.VcardEntrance.OTHER_VCARD);
                                                getVcardInterface.getVcardEx(vcardJid);
                                                return;
                                            }

                                            // With a cached vcard, the waitList entry is built
                                            // from it. An empty mobile still triggers the same
                                            // refetch as a missing vcard, and only a vcard that
                                            // has a mobile reaches the roster notification.
                                            EbnewApplication.getInstance().waitList
                                                    .add(new User(
                                                            addUser,
                                                            ((Long) addorcancel[1])
                                                                    .longValue()));

                                            if (TextUtils
                                                    .isEmpty(addUser.mobile)) {
                                                List<String> addIdList = (List<String>) EbnewApplication
                                                        .getInstance().getVcardMap
                                                        .get("addGetVcard");
                                                if (addIdList == null) {
                                                    addIdList = new ArrayList<String>();
                                                }
                                                addIdList.add(vcardJid);
                                                EbnewApplication
                                                        .getInstance().getVcardMap
                                                        .put("addGetVcard",
                                                                addIdList);
                                                // 向服务器请求获取vcard
                                                GetVcardInterface getVcardInterface = new GetVcardInterface(VcardInterface.VcardEntrance.OTHER_VCARD);
                                                getVcardInterface.getVcardEx(vcardJid);
                                                return;
                                            }

                                            EbnewApplication
                                                    .getInstance()
                                                    .getContentResolver()
                                                    .notifyChange(
                                                            Uri.parse("content://ebnew/rosterchange"),
                                                            null);
                                        } catch (DbException e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                    break;
                                // 成为好友是否成功回调
                                case AGREEORREJECTCALLBACK:
                                    L.e("自己线程 别人同意我添加AGREEORREJECTCALLBACK");

                                    // arg1 == 1 is acceptance, with obj holding the accepting jid,
                                    // compared by equals to each waiting User's jid. Matches are
                                    // collected first and removed in one removeAll call. Any other
                                    // arg1 leaves waitList and the progress dialog untouched.
                                    if (msg.arg1 == 1) {
                                        ArrayList<User> agreeuUsers = new ArrayList<User>();
                                        for (User agreeUser : EbnewApplication
                                                .getInstance().waitList) {
                                            if (msg.obj
                                                    .equals(agreeUser.jid)) {
                                                agreeuUsers.add(agreeUser);
                                            }

                                        }
                                        EbnewApplication.getInstance().waitList
                                                .removeAll(agreeuUsers);
                                        EbnewApplication.getInstance()
                                                .getContentResolver()
                                                .notifyChange(
                                                        Uri.parse("content://ebnew/rosterchange"),
                                                        null);

                                        ProgressDlgUtil.stopProgressDlg();
                                    }
                                    break;
                                //个人消息回调
                                case CHATMESSAGECALLBACK: {
                                    L.e("自己线程个人消息回调CHATMESSAGECALLBACK");
                                    // obj is the incoming chat Message. Its table is "msg" plus
                                    // the sender text before '@', so a sender "alice@host/res" is
                                    // looked up and stored in the table msgalice.
                                    com.rallano.bean.Message message = (com.rallano.bean.Message) msg.obj;

                                    //如果已经有这个消息了，则不再进行处理
                                    try {
                                        // A row with the same thread value marks a duplicate; only
                                        // a new message is decoded, given a time and saved.
                                        if (CommonDBUtils.getDbUtils()
                                                .findFirst(Selector.from(com.rallano.bean.Message.class,
                                                                "msg" + message.fromUser.split("@")[0])
                                                                .where("thread", "==", message.thread),
                                                        "msg" + message.fromUser.split("@")[0]) == null) {
                                            handleSpecialMsg(message);
                                            // An empty sendTime is replaced by the local clock in
                                            // milliseconds. Otherwise the server time string is
                                            // converted with TimeUtil.serverTime2long, so the
                                            // stored sendTime is the text of a long in both cases.
                                            if (TextUtils.isEmpty(message.sendTime)) {
                                                message.sendTime = String.valueOf(System.currentTimeMillis());
                                            } else {
                                                message.sendTime = String.valueOf(
                                                        TimeUtil.serverTime2long(message.sendTime));
                                            }
                                            // msgType 1 marks one-to-one chat, where
                                            // GROUPMESSAGECALLBACK uses 2. toUser is taken from
                                            // myUser, so myUser must be loaded before chat
                                            // messages arrive.
                                            message.msgType = 1;
                                            message.toUser = EbnewApplication.getInstance().myUser.jid;
                                            CommonDBUtils.saveMsg(message);
                                        }
                                    } catch (DbException e1) {
                                        e1.printStackTrace();
                                    }

                                    // This acknowledgment sits outside the try, so the version is
                                    // sent for duplicates and after a DbException as well as for
                                    // newly saved messages.
                                    new SendMessageVersionInerface()
                                            .sendMessageVersionExXI(message.version);
                                }
                                break;
                                //上传文件回调
                                case UPLOADFILECALLBACK:
                                    // arg1 == 1 is a successful upload, with the new URL in obj.
                                    // The URL is copied only when dataObj holds a User whose
                                    // imgUrl is already non-null. A dataObj of another type throws
                                    // ClassCastException, which the empty catch swallows.
                                    if (msg.arg1 == 1) {
                                        try {
                                            if (EbnewApplication.getInstance().dataObj != null) {
                                                if (((User) EbnewApplication
                                                        .getInstance().dataObj).imgUrl != null)
                                                    ((User) EbnewApplication
                                                            .getInstance().dataObj).imgUrl = (String) msg.obj;
                                            }
                                        } catch (Exception e) {
                                        }
                                    } else {
                                        ProgressDlgUtil.stopProgressDlg();
                                        T.showShort(
                                                EbnewApplication.getInstance(),
                                                "更新头像失败，请重新设置头像");
                                    }
                                    break;
                                // 用户进群前检验群是否存在回调
                                case CHECKGROUPISEXISTCALLBACK:

                                    String groupName = (String) msg.obj;
                                    // obj is the group name. The join request passes the user's
                                    // nickname, falling back to the mobile number when the
                                    // nickname is empty.
                                    SendRequsetUtils.joinGroupXI(groupName,
                                            TextUtils.isEmpty(EbnewApplication.getInstance().myUser.nickName) ? EbnewApplication
                                                    .getInstance().myUser.mobile : EbnewApplication.getInstance().myUser.nickName);
                                    break;
                                //创建群是否成功回调
                                case CREATEGROUPCALLBACK:
                                    // obj is the new room's jid, and dataObj must hold the
                                    // List<User> chosen for it. With a null or empty list nothing
                                    // is saved and no subject is set, so the member invite that
                                    // follows the subject notice never happens.
                                    String groupname = (String) msg.obj;
                                    List<User> checkUsers = (List<User>) EbnewApplication
                                            .getInstance().dataObj;

                                    if (checkUsers != null && checkUsers.size() != 0) {
                                        // userNameSb collects "jid/name" pairs. nickNameSb starts
                                        // with the creator's own name, then adds each member's
                                        // shown name. Both end with a trailing comma that is cut
                                        // below.
                                        StringBuffer userNameSb = new StringBuffer();
                                        StringBuffer nickNameSb = new StringBuffer();
                                        nickNameSb.append(TextUtils.isEmpty(EbnewApplication.getInstance().myUser.nickName) ?
                                                EbnewApplication.getInstance().myUser.mobile : EbnewApplication.getInstance().myUser.nickName).append(",");
                                        for (User checkUser : checkUsers) {
                                            userNameSb
                                                    .append(checkUser.jid)
                                                    .append("/")
                                                    .append(TextUtils
                                                            .isEmpty(checkUser.nickName) ? checkUser.mobile
                                                            : checkUser.nickName)
                                                    .append(",");
                                            nickNameSb.append(checkUser.getUserNameShown()).append(",");
                                        }

                                        String usernames = userNameSb.substring(0,
                                                userNameSb.length() - 1);

                                        String nicknames = "";

                                        // The group name is capped at 32 characters. "Me,Ann,Bob,"
                                        // (11 characters) becomes "Me,Ann,Bob". A longer list is
                                        // cut at exactly 32 characters, so it can end inside a
                                        // name or on a comma.
                                        if (nickNameSb.length() > 32) {
                                            nicknames = nickNameSb.substring(0, 32).toString();
                                        } else {
                                            nicknames = nickNameSb.substring(0, nickNameSb.length() - 1);
                                        }
                                        // Replaces the selected-user list with the invitee string.
                                        // CHANGESUBJECTGROUPCALLBACK reads it on this group's
                                        // subject notification, then clears it.
                                        EbnewApplication
                                                .getInstance().dataObj = usernames;
                                        // The room is recorded without its resource, so that
                                        // CHANGESUBJECTGROUPCALLBACK can compare it with the
                                        // resource-stripped room of the incoming notice.
                                        pendingInviteGroup = CommonUtils.jidRemoveResource(groupname);
                                        try {
                                            // The group row and an owner row for this user are
                                            // written before the subject request. If a save throws
                                            // DbException, changGroupSubjectXI is skipped while
                                            // dataObj and pendingInviteGroup stay set.
                                            GroupInfo gu = new GroupInfo(
                                                    CommonUtils.jidRemoveResource(groupname));
                                            gu.nickName = nicknames;
                                            gu.affiliation = "owner";
                                            CommonDBUtils.getDbUtils().save(gu, "grouptable");

                                            GroupUser groupadmin = new GroupUser(EbnewApplication
                                                    .getInstance().myUser.jid, "owner");
                                            groupadmin.nickName = EbnewApplication
                                                    .getInstance().myUser.getUserNameShown();
                                            groupadmin.imgUrl = EbnewApplication
                                                    .getInstance().myUser.imgUrl;
                                            // Member rows live in a per-room table named
                                            // "groupuser" plus CommonUtils.jidRemoveAt of the room
                                            // jid; the other group cases build the same name to
                                            // reach it.
                                            CommonDBUtils.getDbUtils().save(groupadmin,
                                                    "groupuser"
                                                            + CommonUtils.jidRemoveAt(groupname));
                                            // The subject becomes the joined member names, and
                                            // groupadmin.nickName, the creator's shown name, is
                                            // passed as the one making the change.
                                            SendRequsetUtils.changGroupSubjectXI(groupname,
                                                    nicknames, groupadmin.nickName);
                                        } catch (DbException e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                    break;
                                //群加人回调
                                case GROUPUSERSTATECALLBACK:

                                    // obj is Object[] {added GroupUser list, rejected GroupUser
                                    // list, room jid, inviter jid, version}; either list may be
                                    // null.
                                    Object[] objects = (Object[]) msg.obj;
                                    L.e("加人~~~~~~~~~~~~");

                                    ArrayList<GroupUser> trueUsers = (ArrayList<GroupUser>) objects[0];
                                    ArrayList<GroupUser> falseUsers = (ArrayList<GroupUser>) objects[1];
                                    if (trueUsers != null) {
                                        L.e("trueUserstrueUserstrueUsers:"
                                                + trueUsers.size());
                                    }
                                    if (falseUsers != null) {
                                        L.e("falseUsersfalseUsersfalseUsers:"
                                                + falseUsers.size());
                                    }
                                    String roomid = (String) objects[2];

                                    com.rallano.bean.Message groupMsg = new com.rallano.bean.Message();
                                    groupMsg.username = (String) objects[3];
                                    groupMsg.type = "msg_invite";
                                    groupMsg.fromUser = roomid;
                                    groupMsg.toUser = EbnewApplication.getInstance().myUser.jid;

                                    String trueUserNames = null;
                                    String falseUserNames = null;

                                    if (trueUsers != null && trueUsers.size() > 0) {
                                        StringBuffer trueSb = new StringBuffer();
                                        // Names are joined with commas and the last comma is cut,
                                        // so added Ann and Bob give "Ann,Bob". Each added member
                                        // also takes its imgUrl from a cached vcard, so the rows
                                        // saved below carry avatars when one is known.
                                        for (GroupUser trueUser : trueUsers) {
                                            trueSb.append(trueUser.nickName + ",");
                                            try {
                                                Vcard groupVcard = CommonDBUtils
                                                        .getDbUtils()
                                                        .findById(Vcard.class, trueUser.userName, null);
                                                if (groupVcard != null) {
                                                    trueUser.imgUrl = groupVcard.imgUrl;
                                                }
                                            } catch (DbException e1) {
                                                e1.printStackTrace();
                                            }
                                        }

                                        trueUserNames = trueSb.substring(
                                                0, trueSb.length() - 1);
                                    }

                                    if (falseUsers != null && falseUsers.size() > 0) {

                                        StringBuffer falseSb = new StringBuffer();
                                        for (GroupUser falseUser : falseUsers) {
                                            falseSb.append(falseUser.nickName + ",");
                                        }

                                        falseUserNames = falseSb.substring(
                                                0, falseSb.length() - 1);
                                    }

                                    try {
                                        // saveOrUpdateAll writes the added members into the room's
                                        // member table; rejected members are not stored.
                                        CommonDBUtils.getDbUtils().saveOrUpdateAll(
                                                trueUsers, "groupuser"
                                                        + CommonUtils.jidRemoveAt(roomid));
                                    } catch (DbException e1) {
                                        e1.printStackTrace();
                                    }

                                    StringBuffer bodysb = new StringBuffer();
                                    // objects[3] is compared with myUser.jid to choose the
                                    // wording. The inviter sees text starting "您邀请"; other members
                                    // see the inviter's group nickname or, if no member row is
                                    // found, the raw jid.
                                    if (EbnewApplication.getInstance().myUser.jid.equals(objects[3])) {
                                        L.e("加人~~是自己:" + objects[3]);
                                        if (!TextUtils.isEmpty(trueUserNames)) {
                                            bodysb.append("您邀请").append(trueUserNames)
                                                    .append("加入了群聊");
                                        }

                                        if (!TextUtils.isEmpty(falseUserNames)) {
                                            // When both lists are non-empty the parts are joined
                                            // by "；", as in "您邀请Ann加入了群聊；群成员已达到上限，您邀请的Bob未能加入群聊".
                                            // With no added members the text starts at "；".
                                            bodysb.append("；群成员已达到上限，您邀请的")
                                                    .append(falseUserNames).append("未能加入群聊");
                                        }

                                        groupMsg.body = bodysb.toString();
                                        CommonDBUtils.saveSysMsg(groupMsg);
                                        EbnewApplication
                                                .getInstance()
                                                .getContentResolver()
                                                .notifyChange(Uri
                                                        .parse("content://ebnew/groupUserInfoChange/otheradd"), null);

                                        // When the forward flag is set it is consumed here, and
                                        // the room goes out as a GroupUserStateCallbackEvent
                                        // instead of a message to XmppCallback.handler.
                                        if (EbnewApplication.getInstance().mIsFromForwardMsg) {
                                            EbnewApplication.getInstance().mIsFromForwardMsg = false;
                                            GroupUserStateCallbackEvent event = new GroupUserStateCallbackEvent(roomid);
                                            EventBus.getDefault().post(event);
                                        } else {
                                            handlemsg.what = GROUPUSERSTATECALLBACK;
                                            handlemsg.obj = roomid;
                                            XmppCallback.handler.sendMessage(handlemsg);
                                        }
                                    } else {
                                        L.e("加人~~不是自己:" + objects[3]);

                                        GroupUser groupUserInfo = CommonDBUtils.getGroupUserInfo(roomid, (String) objects[3]);

                                        if (falseUserNames != null) {
                                            // With rejected invitees, the inviter part reads
                                            // "邀请X加入了群聊；", or just "：" when nobody was added,
                                            // before the member-limit notice.
                                            String joinedText = trueUserNames != null ? "邀请" + trueUserNames + "加入了群聊；" : "：";
                                            if (groupUserInfo != null) {
                                                groupMsg.body = groupUserInfo.nickName + joinedText
                                                        + "群成员已达到上限，您邀请的" + falseUserNames + "未能加入群聊";
                                            } else {
                                                groupMsg.body = objects[3] + joinedText
                                                        + "群成员已达到上限，您邀请的" + falseUserNames + "未能加入群聊";
                                            }
                                        } else {
                                            if (groupUserInfo != null) {
                                                // A known member with an empty nickname produces the
                                                // fixed text "数据异常" instead of a sentence.
                                                groupMsg.body = TextUtils.isEmpty(groupUserInfo.nickName) ? "数据异常" : groupUserInfo.nickName + "邀请" + trueUserNames
                                                        + "加入了群聊";
                                            } else {
                                                groupMsg.body = objects[3] + "邀请" + trueUserNames
                                                        + "加入了群聊";
                                            }
                                        }

                                        CommonDBUtils.saveSysMsg(groupMsg);
                                        EbnewApplication
                                                .getInstance()
                                                .getContentResolver()
                                                .notifyChange(Uri
                                                        .parse("content://ebnew/groupUserInfoChange/otheradd"), null);
                                    }
                                    // The version in objects[4] is acknowledged whichever branch
                                    // ran.
                                    new SendMessageVersionInerface()
                                            .sendMessageVersionExXI((String) objects[4]);
                                    break;
                                // 群消息的回调
                                case GROUPMESSAGECALLBACK: {
                                    // Unlike the chat case, a message with an empty body is
                                    // dropped here. The version is acknowledged only when the
                                    // message is new and passed on to saveMsg.
                                    com.rallano.bean.Message groupMessage = (com.rallano.bean.Message) msg.obj;

                                    //如果消息body为空或消息已存在， 则不再进行处理
                                    try {
                                        if (!TextUtils.isEmpty(groupMessage.body) &&
                                                (CommonDBUtils.getDbUtils()
                                                        .findFirst(Selector.from(com.rallano.bean.Message.class,
                                                                        "msg" + groupMessage.fromUser.split("@")[0])
                                                                        .where("thread", "==", groupMessage.thread),
                                                                "msg" + groupMessage.fromUser.split("@")[0]) == null)) {

                                            handleSpecialMsg(groupMessage);
                                            if (TextUtils.isEmpty(groupMessage.sendTime)) {
                                                groupMessage.sendTime = String.valueOf(System.currentTimeMillis());
                                            } else {
                                                groupMessage.sendTime = String.valueOf(
                                                        TimeUtil.serverTime2long(groupMessage.sendTime));
                                            }
                                            // msgType 2 marks group messages. Group messages go to
                                            // "msg" tables named from the room, the same way chat
                                            // messages do from the sender.
                                            groupMessage.msgType = 2;
                                            groupMessage.toUser = EbnewApplication.getInstance().myUser.jid;
                                            CommonDBUtils.saveMsg(groupMessage);
                                            new SendMessageVersionInerface()
                                                    .sendMessageVersionExXI(groupMessage.version);
                                        }
                                    } catch (DbException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                                break;
                                // 公众号列表回调
                                case PUBLICLISTCALLBACK:
                                    PublicListBusiness publicListBusiness = (PublicListBusiness) msg.obj;
                                    publicListBusiness.businessHandle();
                                    break;
                                // 公众号信息回调
                                case PUBLICITEMCALLBACK:
                                    try {
                                        // Only the nickname, introduce and avatar columns of the
                                        // stored App are updated from obj. The full row is then
                                        // read again, so the forwarded App also carries local
                                        // fields such as isFollowed.
                                        CommonDBUtils.getDbUtils().update(null,
                                                (App) msg.obj, "nickname",
                                                "introduce", "avatar");

                                        handlemsg.what = PUBLICITEMCALLBACK;
                                        handlemsg.obj = CommonDBUtils.getDbUtils()
                                                .findById(App.class,
                                                        ((App) msg.obj).username,
                                                        null);
                                        XmppCallback.handler
                                                .sendMessage(handlemsg);
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                // 关注应用是否成功
                                case FOLLWORUNFOLLOWCALLBACK:
                                    // arg2 == 1 means the request succeeded, and arg1 tells follow
                                    // (1) from unfollow; the flag is stored as the text "true" or
                                    // "false". On failure the message is forwarded with only arg2
                                    // set and obj left null.
                                    ProgressDlgUtil.stopProgressDlg();
                                    handlemsg.what = FOLLWORUNFOLLOWCALLBACK;
                                    handlemsg.arg2 = msg.arg2;
                                    if (msg.arg2 == 1) {
                                        try {
                                            App addOrDelApp = CommonDBUtils
                                                    .getDbUtils()
                                                    .findById(App.class,
                                                            msg.obj, null);
                                            addOrDelApp.isFollowed = msg.arg1 == 1 ? "true"
                                                    : "false";
                                            CommonDBUtils.getDbUtils().update(null,
                                                    addOrDelApp, "isFollowed");

                                            handlemsg.obj = addOrDelApp;
                                            XmppCallback.handler
                                                    .sendMessage(handlemsg);
                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }

                                    } else {
                                        XmppCallback.handler
                                                .sendMessage(handlemsg);
                                    }
                                    break;
                                // 职业机会列表回调
                                case BUSINESSLISTRESULTCALLBACK:
                                    // obj is the result page, arg1 the total and arg2 the page
                                    // number. Each open OpportunitiesSeachResultActivity keeps two
                                    // pages, oDatasOne and oDatasTwo, and the branches below slide
                                    // that two-page window.
                                    ArrayList<OpportunitiesData> oList = (ArrayList<OpportunitiesData>) msg.obj;

                                    int total = msg.arg1;
                                    int currentPage = msg.arg2;
                                    for (Activity fristActivity : activities) {
                                        if (fristActivity instanceof OpportunitiesSeachResultActivity) {
                                            OpportunitiesSeachResultActivity opportunitiesSeachResultActivity = (OpportunitiesSeachResultActivity) fristActivity;
                                            if (oList != null
                                                    && oList.size() != 0
                                                    && currentPage != 0) {
                                                // A first result fills oDatasOne and empties
                                                // oDatasTwo. A later page moves oDatasTwo into
                                                // oDatasOne if it had data, then puts the new page
                                                // in oDatasTwo. An earlier or equal page moves
                                                // oDatasOne into oDatasTwo and puts the new page
                                                // first. Pages 1, 2, 3 give (1,[]), (1,2), (2,3),
                                                // then page 1 gives (1,2).
                                                opportunitiesSeachResultActivity.isEnd = false;
                                                if (opportunitiesSeachResultActivity.oDatasOne == null) {
                                                    opportunitiesSeachResultActivity.oDatasOne = oList;
                                                    opportunitiesSeachResultActivity.oDatasTwo = new ArrayList<OpportunitiesData>();

                                                } else if (opportunitiesSeachResultActivity.currentPage < currentPage) {
                                                    if (opportunitiesSeachResultActivity.oDatasTwo
                                                            .size() != 0) {
                                                        opportunitiesSeachResultActivity.oDatasOne = opportunitiesSeachResultActivity.oDatasTwo;
                                                    }
                                                    opportunitiesSeachResultActivity.oDatasTwo = oList;
                                                } else {
                                                    opportunitiesSeachResultActivity.oDatasTwo = opportunitiesSeachResultActivity.oDatasOne;
                                                    opportunitiesSeachResultActivity.oDatasOne = oList;
                                                }
                                                opportunitiesSeachResultActivity.currentPage = currentPage;
                                                opportunitiesSeachResultActivity.total = total;
                                                handlemsg.what = BUSINESSLISTRESULTCALLBACK;
                                                handlemsg.obj = opportunitiesSeachResultActivity;
                                                XmppCallback.handler
                                                        .sendMessage(handlemsg);
                                            } else {
                                                // An empty page, or page number 0, only sets isEnd
                                                // and sends nothing to XmppCallback.handler.
                                                opportunitiesSeachResultActivity.isEnd = true;
                                            }
                                        }
                                    }
                                    break;
                                // 消息回执回调
                                case MESSAGERECEIPTCALLBACK:

                                    // obj is String[] {msgId, server time}. The table name is
                                    // "msg" plus the msgId up to its last '_', so a msgId
                                    // "alice_1699" is looked up in msgalice.
                                    String tablename = "msg"
                                            + (((String[]) msg.obj)[0]).substring(
                                            0,
                                            ((String[]) msg.obj)[0]
                                                    .lastIndexOf("_"));

                                    L.e("MESSAGERECEIPTCALLBACKeeeee:"
                                            + ((String[]) msg.obj)[0] + "::::"
                                            + tablename);
                                    try {
                                        com.rallano.bean.Message message = (com.rallano.bean.Message) CommonDBUtils
                                                .getDbUtils()
                                                .findFirst(Selector.from(com.rallano.bean.Message.class,
                                                                tablename)
                                                                .where("msgId",
                                                                        "==",
                                                                        ((String[]) msg.obj)[0]),
                                                        tablename);
                                        L.e("eeeee:" + ((String[]) msg.obj)[1]);
                                        if (message == null) {
                                            L.e("MESSAGERECEIPTCALLBACK:空");
                                            // This break leaves the whole switch, so a receipt for
                                            // an unknown msgId updates nothing and posts no event.
                                            break;
                                        } else {
                                            L.e("MESSAGERECEIPTCALLBACK:非空");
                                        }
                                        message.sendTime = String
                                                .valueOf(TimeUtil
                                                        .serverTime2long(((String[]) msg.obj)[1]));
                                        // A receipt sets status 2. For contenttype "4" only status
                                        // is written and the local sendTime is kept; other types
                                        // also take the server time. A "4" message then also goes
                                        // through saveHongbao.
                                        message.status = 2;
                                        if (message.contenttype.equals("4")) {
                                            CommonDBUtils.getDbUtils().update(
                                                    tablename, message,
                                                    "status");
                                        } else {
                                            CommonDBUtils
                                                    .getDbUtils()
                                                    .update(tablename,
                                                            message,
                                                            "sendTime",
                                                            "status");
                                        }
                                        if (message.contenttype.equals("4")) {
                                            saveHongbao(message);
                                        }
                                        // The event is keyed by fromUser and carries the updated
                                        // row.
                                        NewMessageEvent newMessageEvent = new NewMessageEvent(message.fromUser);
                                        newMessageEvent.msg = message;
                                        EventBus.getDefault().post(newMessageEvent);
                                        L.e("MESSAGERECEIPTCALLBACK:广播结束");
                                    } catch (DbException e1) {
                                        e1.printStackTrace();
                                    }
                                    break;
                                // 离线消息数回调
                                case OFFLINEMSGCOUNTCALLBACK:

                                    // Offline paging starts here with page size "20" and an empty
                                    // version cursor; each OFFLINEMSGLISTCALLBACK then asks for
                                    // the next page.
                                    SendRequsetUtils.getOfflineMessageXI("20", "");

                                    break;
                                // 接收离线消息回调
                                case OFFLINEMSGLISTCALLBACK:

                                    // Offline pages are decoded first by handleSpecialMsgList and
                                    // then stored one by one. The version of the last message
                                    // becomes the cursor for the next request, and paging stops
                                    // when a page arrives null or empty.
                                    ArrayList<com.rallano.bean.Message> msgList = (ArrayList<com.rallano.bean.Message>) msg.obj;

                                    if (msgList != null && msgList.size() >= 1) {
                                        handleSpecialMsgList(msgList);
                                        String endTime = msgList.get(
                                                msgList.size() - 1).version;
                                        L.e("OFFLINEMSGLISTCALLBACK:"
                                                + msgList.size() + ",version:"
                                                + endTime);
                                        for (com.rallano.bean.Message offlineMsg : msgList) {
                                            // sendTime is converted here without the empty-value
                                            // check that the live chat and group cases apply.
                                            offlineMsg.sendTime = String
                                                    .valueOf(TimeUtil
                                                            .serverTime2long(offlineMsg.sendTime));
                                            try {

                                                // For contenttype "4", thread and msgId are rebuilt
                                                // as the sender text before '@', "_", and the body
                                                // up to the first '^'. Sender "room1" and body
                                                // "88^x" give "room1_88", so a repeat of the same
                                                // item matches the existing row.
                                                if (offlineMsg.contenttype.equals("4")) {
                                                    String thread = offlineMsg.fromUser.split("@")[0] + "_" + offlineMsg.body.split("\\^")[0];
                                                    offlineMsg.thread = thread;
                                                    offlineMsg.msgId = thread;
                                                }

                                                // The duplicate lookup runs for every message, but
                                                // only chat and groupchat use its result; the system
                                                // notices below are saved without that check.
                                                com.rallano.bean.Message dataMsg =
                                                        (com.rallano.bean.Message) CommonDBUtils.getDbUtils()
                                                                .findFirst(Selector.from(com.rallano.bean.Message.class,
                                                                                "msg" + offlineMsg.fromUser.split("@")[0])
                                                                                .where("thread", "==", offlineMsg.thread),
                                                                        "msg" + offlineMsg.fromUser.split("@")[0]);
                                                offlineMsg.toUser = EbnewApplication
                                                        .getInstance().myUser.jid;
                                                // chat and groupchat get msgType 1 and 2, the same
                                                // values as the live cases, and are saved only when
                                                // no row with the same thread exists.
                                                if ("chat".equals(offlineMsg.type)) {
                                                    if (dataMsg == null) {
                                                        offlineMsg.msgType = 1;
                                                        CommonDBUtils
                                                                .saveMsg(offlineMsg);
                                                    }

                                                } else if ("groupchat".equals(offlineMsg.type)) {
                                                    if (dataMsg == null) {
                                                        offlineMsg.msgType = 2;
                                                        CommonDBUtils
                                                                .saveMsg(offlineMsg);
                                                    }
                                                } else if ("groupchat_kick"
                                                        .equals(offlineMsg.type)) {
                                                    // 踢自己下线，不做处理
                                                } else if ("groupchat_bekicked"
                                                        .equals(offlineMsg.type)) {
                                                    // 个人被踢出来群通知
                                                    if (EbnewApplication
                                                            .getInstance().myUser.jid.equals(offlineMsg
                                                            .getJidForBody())) {
                                                        // The wording depends on whether the jid taken from
                                                        // the body is this user's: "您被X移出了群！" for this user,
                                                        // otherwise the removed member's name followed by
                                                        // the kicker's.
                                                        offlineMsg.body = "您被"
                                                                + offlineMsg
                                                                .getNickForUserName()
                                                                + "移出了群！";
                                                    } else {
                                                        offlineMsg.body = offlineMsg
                                                                .getNickForBody()
                                                                + "被"
                                                                + offlineMsg
                                                                .getNickForUserName()
                                                                + "移出了群！";
                                                    }
                                                    CommonDBUtils
                                                            .saveSysMsg(offlineMsg);

                                                } else if ("groupchat_quitroom"
                                                        .equals(offlineMsg.type)) {
                                                    // 个人退出群
                                                    offlineMsg.body = offlineMsg
                                                            .getNickForUserName()
                                                            + "退出了群聊";
                                                    CommonDBUtils
                                                            .saveSysMsg(offlineMsg);

                                                } else if ("msg_invite".equals(offlineMsg.type)) {

                                                    offlineMsg.body = offlineMsg
                                                            .getNickForUserName()
                                                            + "邀请你加入了群聊";

                                                    CommonDBUtils
                                                            .saveSysMsg(offlineMsg);

                                                } else if ("msg_subject".equals(offlineMsg.type)) {

                                                    // For msg_subject the incoming body is the new group
                                                    // name, and it is wrapped into the notice text after
                                                    // the changer's name.
                                                    offlineMsg.body = offlineMsg
                                                            .getNickForUserName()
                                                            + "将群名称变更为"
                                                            + offlineMsg.body;

                                                    CommonDBUtils
                                                            .saveSysMsg(offlineMsg);

                                                } else if ("msg_addmembers".equals(offlineMsg.type)) {

                                                    StringBuffer addsb = new StringBuffer();
                                                    L.e("看看body内容:" + offlineMsg.body);
                                                    // The jid from the username field decides the
                                                    // wording. For this user's own invites, a non-empty
                                                    // xmlLang adds the names that could not join. For
                                                    // others' invites xmlLang is not read, and an empty
                                                    // body leaves the notice text empty.
                                                    if (EbnewApplication.getInstance().myUser.jid
                                                            .equals(offlineMsg.getJidForUserName())) {
                                                        // 我邀请的人

                                                        if (!TextUtils.isEmpty(offlineMsg.body)) {
                                                            addsb.append("您邀请")
                                                                    .append(offlineMsg.getNickForBody())
                                                                    .append("加入了群聊");
                                                        }

                                                        if (!TextUtils.isEmpty(offlineMsg.xmlLang)) {
                                                            addsb.append("；群成员已达到上限，您邀请的")
                                                                    .append(offlineMsg.getNickForXmllang())
                                                                    .append("未能加入群聊");
                                                        }
                                                    } else {
                                                        // 别人邀请的人

                                                        if (!TextUtils.isEmpty(offlineMsg.body)) {
                                                            addsb.append(offlineMsg.getNickForUserName()).append("邀请")
                                                                    .append(offlineMsg.getNickForBody()).append("加入了群聊");
                                                        }
                                                    }

                                                    offlineMsg.body = addsb.toString();
                                                    CommonDBUtils
                                                            .saveSysMsg(offlineMsg);

                                                } else if ("groupchat_ownerquitroom"
                                                        .equals(offlineMsg.type)) {

                                                    // 群主退出群聊变更群主
                                                    offlineMsg.body = offlineMsg
                                                            .getNickForUserName()
                                                            + "退出了群聊，"
                                                            + offlineMsg
                                                            .getNickForBody()
                                                            + "成为了群主";
                                                    CommonDBUtils
                                                            .saveSysMsg(offlineMsg);

                                                }
                                            } catch (DbException e) {
                                                e.printStackTrace();
                                            }
                                        }// for结束
                                        // Inside this branch the list has at least one item, so
                                        // the next page is requested from endTime; only a null or
                                        // empty page ends the loop, and it never reaches this
                                        // line.
                                        if (msgList.size() > 0) {
                                            SendRequsetUtils.getOfflineMessageXI(
                                                    "20", endTime);
                                        }
                                    }
                                    break;
                                case BUSINESSPARTICULARRESULTCALLBACK:
                                    // 转发回调
                                    handlemsg.what = BUSINESSPARTICULARRESULTCALLBACK;
                                    // obj is passed on unchanged to XmppCallback.handler.
                                    handlemsg.obj = msg.obj;
                                    XmppCallback.handler.sendMessage(handlemsg);
                                    break;
                                case PUBLICNOTIFICATIONCALLBACK:
                                    // The app notification is stored first, then cleared on the
                                    // server by its msgId with the flag true.
                                    AppMessage appMessage = (AppMessage) msg.obj;
                                    CommonDBUtils.saveAppMsg(appMessage);
                                    ClearPublicNotifyInterface clearPublicNotify = new ClearPublicNotifyInterface();
                                    clearPublicNotify.clearPublicNotify(appMessage.msgId, true);
                                    break;
                                case FUZZYSEARCHCALLBACK:
                                    // obj already is a FuzzySearchEvent, and it is posted to
                                    // EventBus unchanged.
                                    FuzzySearchEvent fuzzySearchEvent = (FuzzySearchEvent) msg.obj;
                                    EventBus.getDefault().post(fuzzySearchEvent);
                                    break;
                                case OTHERRECERIVELEAVEROOMCALLBACK:
                                    String[] otherReceriveLeaveRoomStr = (String[]) msg.obj;
                                    // A non-empty index 1 is only logged. Otherwise index 0 is the
                                    // leaver and index 2 the room.
                                    if (TextUtils.isEmpty(otherReceriveLeaveRoomStr[1])) {
                                        // 处理退群：自己退群则清理本地数据，他人退群则记录系统消息
                                        try {
                                            // When this user left, the room's local data is
                                            // removed in order: group row, member table,
                                            // conversation, message table, and the DBTableVersion
                                            // entry kept for the member table. If one step throws
                                            // DbException, the later steps and the notifications
                                            // are skipped.
                                            if (EbnewApplication.getInstance().myUser.jid
                                                    .equals(otherReceriveLeaveRoomStr[0])) {
                                                CommonDBUtils
                                                        .getDbUtils()
                                                        .deleteById(
                                                                GroupInfo.class,
                                                                otherReceriveLeaveRoomStr[2],
                                                                "grouptable");
                                                CommonDBUtils
                                                        .getDbUtils()
                                                        .dropTable(
                                                                GroupUser.class,
                                                                "groupuser"
                                                                        + CommonUtils
                                                                        .jidRemoveAt(otherReceriveLeaveRoomStr[2]));
                                                CommonDBUtils
                                                        .getDbUtils()
                                                        .deleteById(
                                                                Conversation.class,
                                                                CommonUtils
                                                                        .jidRemoveResource(otherReceriveLeaveRoomStr[2]),
                                                                null);
                                                CommonDBUtils
                                                        .getDbUtils()
                                                        .dropTable(
                                                                com.rallano.bean.Message.class,
                                                                "msg"
                                                                        + CommonUtils
                                                                        .jidRemoveAt(otherReceriveLeaveRoomStr[2]));
                                                CommonDBUtils
                                                        .getDbUtils()
                                                        .deleteById(
                                                                DBTableVersion.class,
                                                                "groupuser"
                                                                        + CommonUtils
                                                                        .jidRemoveAt(otherReceriveLeaveRoomStr[2]),
                                                                null);

                                                EbnewApplication
                                                        .getInstance()
                                                        .getContentResolver()
                                                        .notifyChange(
                                                                Uri.parse("content://ebnew/groupUserInfoChange/myexit"),
                                                                null);
                                                EventBus.getDefault().post(new GroupListChangeEvent());
                                            } else {
                                                // For another member leaving, the notice uses that
                                                // member's group nickname, or
                                                // CommonUtils.jidRemoveAt of the jid when no member
                                                // row exists. The member row is deleted only after
                                                // the notice is saved, because the nickname lookup
                                                // needs it.
                                                com.rallano.bean.Message groupExitMsg = new com.rallano.bean.Message();
                                                groupExitMsg.username = otherReceriveLeaveRoomStr[0];
                                                groupExitMsg.fromUser = otherReceriveLeaveRoomStr[2];
                                                groupExitMsg.toUser = EbnewApplication
                                                        .getInstance().myUser.jid;

                                                GroupUser exitUser = CommonDBUtils.getGroupUserInfo(
                                                        groupExitMsg.fromUser, groupExitMsg.username);

                                                if (exitUser == null) {
                                                    groupExitMsg.body = CommonUtils
                                                            .jidRemoveAt(otherReceriveLeaveRoomStr[0]);
                                                } else {
                                                    groupExitMsg.body = exitUser.nickName;
                                                }

                                                groupExitMsg.body = groupExitMsg.body + "退出了群聊";
                                                CommonDBUtils.saveSysMsg(groupExitMsg);
                                                CommonDBUtils
                                                        .getDbUtils()
                                                        .deleteById(
                                                                GroupUser.class,
                                                                otherReceriveLeaveRoomStr[0],
                                                                "groupuser"
                                                                        + CommonUtils
                                                                        .jidRemoveAt(otherReceriveLeaveRoomStr[2]));

                                                EbnewApplication
                                                        .getInstance()
                                                        .getContentResolver()
                                                        .notifyChange(
                                                                Uri.parse("content://ebnew/groupUserInfoChange/otherexit"),
                                                                null);
                                            }
                                        } catch (DbException e1) {
                                            e1.printStackTrace();
                                        }

                                    } else {
                                        L.e("群主没有移交权限就退群了，请检查OTHERRECERIVELEAVEROOMCALLBACK"
                                                + otherReceriveLeaveRoomStr[1]);
                                    }
                                    // The progress dialog is closed and the version in index 3
                                    // acknowledged on every path of this case, including the
                                    // logged one and after a DbException.
                                    ProgressDlgUtil.stopProgressDlg();
                                    new SendMessageVersionInerface()
                                            .sendMessageVersionExXI(otherReceriveLeaveRoomStr[3]);
                                    break;
                                case ROOMKICKEDNOTIFYCALLBACK:
                                    String[] roomKickedNotify = (String[]) msg.obj;
                                    String kickednick = roomKickedNotify[3];
                                    String kickjid = roomKickedNotify[4];
                                    String kicknick = roomKickedNotify[5];

                                    try {
                                        com.rallano.bean.Message roomKickedNotifyMsg = new com.rallano.bean.Message();
                                        roomKickedNotifyMsg.fromUser = roomKickedNotify[1];
                                        roomKickedNotifyMsg.toUser = EbnewApplication
                                                .getInstance().myUser.jid;
                                        roomKickedNotifyMsg.username = kickjid;
                                        // arg1 == 1 means this user was removed. Only the group
                                        // row is deleted; unlike the self-leave path, the member
                                        // and message tables remain.
                                        if (msg.arg1 == 1) {
                                            // 接受移出群回调
                                            CommonDBUtils.getDbUtils().deleteById(
                                                    GroupInfo.class,
                                                    CommonUtils.jidRemoveResource(roomKickedNotify[1]),
                                                    "grouptable");
                                            roomKickedNotifyMsg.body = "您被"
                                                    + kicknick + "移出了群！";

                                            EbnewApplication
                                                    .getInstance()
                                                    .getContentResolver()
                                                    .notifyChange(
                                                            Uri.parse("content://ebnew/groupUserInfoChange/killme"),
                                                            null);
                                        } else {
                                            // 接收踢人回调
                                            if (kickjid.equals(EbnewApplication
                                                    .getInstance().myUser.jid)) {
                                                // For another member's removal, a kick made by this
                                                // user is worded with "您". The kicked member's row
                                                // is then deleted from the room's member table.
                                                kicknick = "您";
                                            }
                                            roomKickedNotifyMsg.body = kicknick
                                                    + "将" + kickednick + "移出了群";
                                            // 把被踢用户从groupuser表中去除
                                            CommonDBUtils
                                                    .getDbUtils()
                                                    .deleteById(
                                                            GroupUser.class,
                                                            roomKickedNotify[0],
                                                            "groupuser"
                                                                    + CommonUtils
                                                                    .jidRemoveAt(roomKickedNotify[1]));

                                            EbnewApplication
                                                    .getInstance()
                                                    .getContentResolver()
                                                    .notifyChange(
                                                            Uri.parse("content://ebnew/groupUserInfoChange/killother"),
                                                            null);
                                        }
                                        // The notice is saved after the table changes. A
                                        // DbException skips both the notice and the dialog close,
                                        // but not the version acknowledgment below.
                                        CommonDBUtils
                                                .saveSysMsg(roomKickedNotifyMsg);
                                        ProgressDlgUtil.stopProgressDlg();
                                    } catch (DbException e1) {
                                        e1.printStackTrace();
                                    }

                                    new SendMessageVersionInerface()
                                            .sendMessageVersionExXI(roomKickedNotify[2]);

                                    break;
                                // 群主题变更通知
                                case CHANGESUBJECTGROUPCALLBACK: {
                                    String[] changeSubjectGroup = (String[]) msg.obj;

                                    // dataObj also passes data between callbacks.
                                    // CREATEGROUPCALLBACK leaves the comma-joined "jid/name"
                                    // string of invitees here. A non-null value for the room
                                    // recorded with it therefore means the group was just created
                                    // by this client, so the members are added instead of
                                    // recording a subject notice. The value must be that String,
                                    // or the cast below fails.
                                    if (EbnewApplication.getInstance().dataObj == null
                                            || !CommonUtils.jidRemoveResource(changeSubjectGroup[1]).equals(pendingInviteGroup)) {
                                        // Index 0 is the new subject, index 1 the room, index 2
                                        // the version and index 3 the changer's nickname. The
                                        // changer is shown as "您" when that nickname equals this
                                        // user's nickname in the room's member table.
                                        GroupUser mygu = CommonDBUtils.getGroupUserInfo(
                                                changeSubjectGroup[1], EbnewApplication.getInstance().myUser.jid);

                                        com.rallano.bean.Message changeSubjectGroupMsg = new com.rallano.bean.Message();
                                        changeSubjectGroupMsg.username = EbnewApplication
                                                .getInstance().myUser.jid;
                                        changeSubjectGroupMsg.toUser = EbnewApplication
                                                .getInstance().myUser.jid;
                                        changeSubjectGroupMsg.fromUser = CommonUtils
                                                .jidRemoveResource(changeSubjectGroup[1]);

                                        String nickString = changeSubjectGroup[3];

                                        if (mygu != null && nickString.equals(mygu.nickName)) {
                                            changeSubjectGroupMsg.body = "您将群名称变更为"
                                                    + changeSubjectGroup[0];
                                        } else {
                                            changeSubjectGroupMsg.body = nickString
                                                    + "将群名称变更为" + changeSubjectGroup[0];
                                        }
                                        changeSubjectGroupMsg.version = changeSubjectGroup[2];

                                        try {
                                            // The new subject is copied into the group row and
                                            // into the conversation's nickname when those rows
                                            // exist; a missing row is only logged.
                                            GroupInfo changeSubjectGroupInfo = CommonDBUtils
                                                    .getDbUtils()
                                                    .findById(GroupInfo.class,
                                                            CommonUtils
                                                                    .jidRemoveResource(changeSubjectGroup[1]),
                                                            "grouptable");

                                            if (changeSubjectGroupInfo != null) {
                                                changeSubjectGroupInfo.nickName = changeSubjectGroup[0];
                                                CommonDBUtils.getDbUtils().update(
                                                        "grouptable", changeSubjectGroupInfo, "nickName");
                                            } else {
                                                L.e("其它人得到群主题变更通知接口异常，本地没有该群组数据库");
                                            }

                                            Conversation changeSubjectGroupConversation = CommonDBUtils
                                                    .getDbUtils()
                                                    .findById(Conversation.class,
                                                            CommonUtils
                                                                    .jidRemoveResource(changeSubjectGroup[1]),
                                                            null);

                                            if (changeSubjectGroupConversation != null) {
                                                changeSubjectGroupConversation.nickname = changeSubjectGroup[0];
                                                CommonDBUtils.getDbUtils().update(null,
                                                        changeSubjectGroupConversation, "nickname");
                                                L.e("其它人得到群主题变更通知接口,更新数据");
                                            } else {
                                                L.e("其它人得到群主题变更通知接口,该群组目前没有会话！");
                                            }

                                            CommonDBUtils
                                                    .saveSysMsg(changeSubjectGroupMsg);

                                            EventBus.getDefault().post(new GroupListChangeEvent());

                                            // obj is left null, so the new name can be read only
                                            // from the database rows updated above.
                                            handlemsg.what = CHANGESUBJECTGROUPCALLBACK;
                                            XmppCallback.handler
                                                    .sendMessage(handlemsg);
                                        } catch (DbException e1) {
                                            e1.printStackTrace();
                                        }

                                    } else {
                                        // Clearing both fields before addGroupMemberXI means the
                                        // next subject notice, even for the same room, takes the
                                        // notice branch.
                                        String changeSubjectGroupUserNames = (String) EbnewApplication
                                                .getInstance().dataObj;

                                        EbnewApplication
                                                .getInstance().dataObj = null;
                                        pendingInviteGroup = null;

                                        SendRequsetUtils.addGroupMemberXI(changeSubjectGroupUserNames, changeSubjectGroup[1]);
                                    }

                                    // The version in index 2 is acknowledged for both branches.
                                    new SendMessageVersionInerface()
                                            .sendMessageVersionExXI(changeSubjectGroup[2]);
                                    break;
                                }
                                case CHANGEOWNERCALLBACK: {
                                    // obj is String[] {new owner jid, room jid}. The current owner
                                    // row is found by affiliation "owner" and demoted before the
                                    // new owner row is promoted, so the member table ends with one
                                    // owner when both rows exist.
                                    String[] changeOwnerObjs = (String[]) msg.obj;
                                    try {
                                        GroupUser oldOwner = (GroupUser) CommonDBUtils
                                                .getDbUtils().findFirst(
                                                        Selector.from(
                                                                GroupUser.class,
                                                                "groupuser"
                                                                        + CommonUtils
                                                                        .jidRemoveAt(changeOwnerObjs[1]))
                                                                .where("affiliation", "==", "owner"),
                                                        "groupuser"
                                                                + CommonUtils
                                                                .jidRemoveAt(changeOwnerObjs[1]));
                                        if (oldOwner != null) {
                                            oldOwner.affiliation = "member";
                                            CommonDBUtils
                                                    .getDbUtils()
                                                    .update("groupuser"
                                                                    + CommonUtils
                                                                    .jidRemoveAt(changeOwnerObjs[1]),
                                                            oldOwner, "affiliation");
                                        } else {
                                            L.e("群权限变更其他成员收到的回调接口异常，原群主信息没有获取到");
                                        }

                                        GroupUser newOwner = CommonDBUtils
                                                .getDbUtils()
                                                .findById(GroupUser.class,
                                                        CommonUtils.jidRemoveResource(changeOwnerObjs[0]),
                                                        "groupuser"
                                                                + CommonUtils
                                                                .jidRemoveAt(changeOwnerObjs[1]));
                                        if (newOwner != null) {

                                            newOwner.affiliation = "owner";
                                            CommonDBUtils
                                                    .getDbUtils()
                                                    .update("groupuser"
                                                                    + CommonUtils
                                                                    .jidRemoveAt(changeOwnerObjs[1]),
                                                            newOwner, "affiliation");

                                            // If the new owner is this user, the affiliation in
                                            // the group row is set to "owner" as well as in the
                                            // member row.
                                            if (newOwner.userName
                                                    .equals(EbnewApplication
                                                            .getInstance().myUser.jid)) {
                                                GroupInfo currentGroupInfo = CommonDBUtils
                                                        .getDbUtils()
                                                        .findById(GroupInfo.class,
                                                                CommonUtils.jidRemoveResource(changeOwnerObjs[1]),
                                                                "grouptable");
                                                if (currentGroupInfo != null) {
                                                    currentGroupInfo.affiliation = "owner";
                                                    CommonDBUtils
                                                            .getDbUtils()
                                                            .update("grouptable",
                                                                    currentGroupInfo,
                                                                    "affiliation");
                                                }
                                            }
                                        } else {
                                            L.e("群权限变更其他成员收到的回调接口异常，新群主信息没有获取到");
                                        }

                                        // The ownerchange notification is skipped when this user
                                        // was the old owner; with no old owner row it is still
                                        // sent.
                                        if (oldOwner == null || !EbnewApplication.getInstance().myUser.jid
                                                .equals(oldOwner.userName)) {
                                            EbnewApplication
                                                    .getInstance()
                                                    .getContentResolver()
                                                    .notifyChange(
                                                            Uri.parse("content://ebnew/groupUserInfoChange/ownerchange"),
                                                            null);

                                        }

                                        com.rallano.bean.Message changeOwnerMsg = new com.rallano.bean.Message();
                                        changeOwnerMsg.username = changeOwnerObjs[0];
                                        changeOwnerMsg.fromUser = changeOwnerObjs[1];
                                        changeOwnerMsg.toUser = EbnewApplication
                                                .getInstance().myUser.jid;
                                        // The notice names the new owner by
                                        // CommonUtils.jidRemoveAt of the jid, not by nickname.
                                        changeOwnerMsg.body = CommonUtils
                                                .jidRemoveAt(changeOwnerObjs[0]) + "成为了群主";

                                        CommonDBUtils.saveSysMsg(changeOwnerMsg);
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                }
                                case GROUPINVITECALLBACK:
                                    // obj is String[] {room jid, group name, inviter jid, inviter
                                    // nick, version}. save inserts the group row first. If it
                                    // throws DbException, the notice, conversation update, member
                                    // sync and list event are skipped, while the version is still
                                    // acknowledged.
                                    String[] inviteObjs = (String[]) msg.obj;
                                    L.e("java的groupInviteCallback自己线程被调用了--收到群邀请版本号：" + inviteObjs[4]);
                                    GroupInfo inviteGroupUser = new GroupInfo(
                                            CommonUtils
                                                    .jidRemoveResource(inviteObjs[0]));
                                    inviteGroupUser.nickName = inviteObjs[1];
                                    try {
                                        CommonDBUtils.getDbUtils().save(
                                                inviteGroupUser, "grouptable");

                                        com.rallano.bean.Message groupInviteMsg = new com.rallano.bean.Message();
                                        groupInviteMsg.username = inviteObjs[2];
                                        groupInviteMsg.fromUser = CommonUtils.jidRemoveResource(inviteObjs[0]);
                                        groupInviteMsg.toUser = EbnewApplication
                                                .getInstance().myUser.jid;
                                        groupInviteMsg.body = inviteObjs[3]
                                                + "邀请你加入了群聊";
                                        CommonDBUtils
                                                .saveSysMsg(groupInviteMsg);

                                        Conversation groupCon = CommonDBUtils.getDbUtils().findById(
                                                Conversation.class, inviteObjs[0], null);

                                        if (groupCon != null) {
                                            groupCon.nickname = inviteGroupUser.nickName;
                                            CommonDBUtils.getDbUtils().update(null, groupCon, "nickname");
                                        }

                                        // The room's member list is fetched through
                                        // GroupUserListDiffInterface with the JOINGROUP entrance.
                                        new GroupUserListDiffInterface(GroupUserListDiffInterface.GroupUserListDiffEntrance.JOINGROUP).queryGroupDiffExXI(inviteObjs[0]);

                                        EventBus.getDefault().post(new GroupListChangeEvent());

                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }

                                    new SendMessageVersionInerface()
                                            .sendMessageVersionExXI(inviteObjs[4]);
                                    break;
                                case GRANTOWNERAUTHORITYRESULTCALLBACK:
                                    // arg1 == 1 means ownership was handed over. Only then is the
                                    // quit request sent for the room in obj; a failed transfer is
                                    // logged and no quit request goes out.
                                    if (msg.arg1 == 1) {
                                        SendRequsetUtils
                                                .quitGroupRequestXI((String) msg.obj);
                                    } else {
                                        L.e("群主转移权限失败");
                                    }
                                    break;
                                // 群内成员的呢称修改通知
                                case CHANGEDMEMBERNICKCALLBACK: {
                                    // obj is String[] {room jid, member jid, new nick}. An unknown
                                    // member is only logged, and nothing is forwarded or notified.
                                    String[] changedMembernick = (String[]) msg.obj;
                                    try {
                                        GroupUser changedMembernickInfo = CommonDBUtils
                                                .getDbUtils()
                                                .findById(GroupUser.class,
                                                        CommonUtils.jidRemoveResource(changedMembernick[1]),
                                                        "groupuser"
                                                                + CommonUtils
                                                                .jidRemoveAt(changedMembernick[0]));
                                        if (changedMembernickInfo != null) {
                                            changedMembernickInfo.nickName = changedMembernick[2];
                                            CommonDBUtils
                                                    .getDbUtils()
                                                    .update("groupuser"
                                                                    + CommonUtils
                                                                    .jidRemoveAt(changedMembernick[0]),
                                                            changedMembernickInfo, "nickName");

                                            handlemsg.what = CHANGEDMEMBERNICKCALLBACK;
                                            XmppCallback.handler
                                                    .sendMessage(handlemsg);
                                            EbnewApplication
                                                    .getInstance()
                                                    .getContentResolver()
                                                    .notifyChange(
                                                            Uri.parse("content://ebnew/groupUserInfoChange/nickChanged"),
                                                            null);
                                        } else {
                                            L.e("群内成员的呢称修改回调异常，群内没有该成员！");
                                        }
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                }
                                case FEEDBACKRESULTCALLBACK: {
                                    // arg1 == 0 is read as success, and any other value as
                                    // failure.
                                    boolean blLastStatus = msg.arg1 == 0;
                                    FeedbackResultCallbackEvent event = new FeedbackResultCallbackEvent(blLastStatus);
                                    EventBus.getDefault().post(event);
                                }
                                break;
                                case PRESENCESTATUSFINISH:
                                    // This is the only place that sets timerFlag to 1, and no code
                                    // here resets it, so InitializePresence ticks stop re-arming
                                    // for the rest of the process.
                                    timerFlag = 1;
                                    break;
                                case CLIENTTIMERCALLBACK:

                                    // While presence setup has not finished, each
                                    // InitializePresence tick schedules the same timer again with
                                    // 30000, so the ticks repeat until PRESENCESTATUSFINISH. Timer
                                    // names other than InitializePresence are only logged.
                                    if (timerFlag != 1) {
                                        if ("InitializePresence".equals(msg.obj)) {
                                            SendRequsetUtils.setClientTimerXI("InitializePresence", 30000);
                                        }
                                    }
                                    L.e("定时器标识：" + msg.obj);
                                    break;
                                case CHILDTHREAD: {
                                    // 回调接口类型为CallBack
                                    if (msg.obj instanceof CommonCallBack
                                            && msg.obj != null) {
                                        // Runs a CommonCallBack on this thread. saveHongbao and
                                        // handleGetHongbaoMsg wrap their database saves in
                                        // messages with this code.
                                        CommonCallBack callBack = (CommonCallBack) msg.obj;
                                        callBack.callBack();
                                    }
                                }
                                break;
                                case COMMON_BUSINESS:
                                    // obj must be a BaseBusiness. Its businessHandle runs here,
                                    // and its class is then logged.
                                    BaseBusiness needBusiness = (BaseBusiness) msg.obj;
                                    needBusiness.businessHandle();
                                    L.e("自己线程回调:" + needBusiness.getClass());
                                    break;
                            }
                        }
                    };

                    // 开启线程消息机制
                    Looper.loop();

                } catch (final Exception e) {
                    // An exception reaching here has ended Looper.loop, so the thread stops. If an
                    // activity is open, the error is shown as a dialog on that activity's UI
                    // thread. restartThread can then start a new loop.
                    e.printStackTrace();
                    if (!activities.isEmpty()) {
                        final Activity errorActivity = activities.get(0);
                        errorActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                DialogUtils.getInstance().ErrorDialog(errorActivity, e);
                            }
                        });
                    }
                }
            }
        });
        myThread.start();
    }

    /**
     * Quits the background Looper so its thread can end. looper is still null if the thread never
     * reached Looper.myLooper.
     */
    @Override
    public void onTerminate() {
        // 程序终止的时候执行
        looper.quit();// 结束消息循环
    }

    /**
     * Insertion-ordered map, created empty in onCreate; its size drives FACE_PAGE_SIZE.
     */
    private Map<String, Integer> mFaceMap;

    /**
     * Number of 20-entry pages needed for mFaceMap, set by calculatePages.
     */
    public static int FACE_PAGE_SIZE;

    /**
     * 计算页数
     */
    private void calculatePages() {
        // Ceiling division by 20: 40 entries give 2 pages, 45 give 45 / 20 + 1 = 3, and an empty
        // map gives 0.
        if (mFaceMap.size() % 20 == 0) {
            FACE_PAGE_SIZE = mFaceMap.size() / 20;
        } else {
            FACE_PAGE_SIZE = mFaceMap.size() / 20 + 1;
        }
    }

    /**
     * Returns the instance stored in onCreate, or null before onCreate has run.
     */
    public static EbnewApplication getInstance() {
        return instance;
    }

    /**
     * Decodes each message in place with handleSpecialMsg, in list order, before the offline loop
     * stores them.
     */
    private void handleSpecialMsgList(ArrayList<com.rallano.bean.Message> msgList) {
        for (com.rallano.bean.Message msg : msgList) {
            handleSpecialMsg(msg);
        }
    }


    /**
     * Rewrites message.body in place for chat and groupchat messages with a non-empty body.
     * contenttype "2" is an image: a Base64 URL, '$', then a Base64 thumbnail. "4" and "5" stay as
     * they are, and other types are Base64-decoded. An exception is printed and the body left
     * unchanged, as when an image body without '$' makes substring throw before body is assigned.
     */
    private void handleSpecialMsg(com.rallano.bean.Message message) {

        String body = message.body;

        if (!TextUtils.isEmpty(body) && (message.type.equalsIgnoreCase("chat")
                || message.type.equalsIgnoreCase("groupchat"))) {
            try {
                if (message.contenttype.equals("2")) {

                    //图片消息处理
                    String regular = "$";// 图片地址与缩略图数据之间的分隔符

                    // Standard Base64 has no '$', so the first '$' found separates the encoded URL
                    // from the encoded thumbnail bytes.
                    int index = body.indexOf(regular);

                    String remoteUrlBase64 = body.substring(0, index);
                    String fileBodyBase64 = body.substring(index + 1, body.length());
                    String remoteUrl = Base64Utils.getFromBASE64(remoteUrlBase64);
                    // The file name comes from the decoded remote URL, so the same name is used in
                    // both thumbnail caches.
                    String name = MyFileMessageUtils.getShortFileName(remoteUrl);
                    String localPathOfThumbnail_medium = EbnewFilePathUtils.get().getThumbnailCachePath_Medium() + name;
                    String localPathOfThumbnail_small = EbnewFilePathUtils.get().getThumbnailCachePath_Small() + name;
                    byte[] thumbnailBytes = Base64Utils.getFromBase64(fileBodyBase64);

                    //转换成明文，存储文件
                    try {
                        // Both target paths are checked against their cache folders before
                        // anything is written. A name that resolves outside them, for instance
                        // through ".." segments, raises IOException, and no file is written.
                        if (!isInsideFolder(EbnewFilePathUtils.get().getThumbnailCachePath_Small(), localPathOfThumbnail_small)
                                || !isInsideFolder(EbnewFilePathUtils.get().getThumbnailCachePath_Medium(), localPathOfThumbnail_medium)) {
                            throw new IOException("invalid file name: " + name);
                        }
                        // The small thumbnail is written from the received bytes first, because
                        // the medium one is scaled from that file.
                        FileUtils.writeFile(localPathOfThumbnail_small, thumbnailBytes);
                        //压缩并写入文件
                        Bitmap bitmap = MyFileMessageUtils.scaleThumbnail_Medium(localPathOfThumbnail_small);
                        MyFileMessageUtils.saveImage(bitmap, localPathOfThumbnail_medium);
                        // The bitmap is recycled once saved, which frees its pixel memory.
                        bitmap.recycle();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // body becomes the decoded URL even when the thumbnail files could not be
                    // written, because the IOException is caught inside this branch.
                    message.body = remoteUrl;
                } else if (!message.contenttype.equals("4") && !message.contenttype.equals("5")) {
                    String fromBase64 = Base64Utils.getFromBASE64(body);
                    message.body = fromBase64;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links, and requires the target to
     * start with the folder plus a separator. With folder /cache/small, /cache/small/a.jpg passes,
     * while /cache/small2/a.jpg and /cache/small/../a.jpg do not.
     */
    private static boolean isInsideFolder(String folder, String path) throws IOException {
        String base = new File(folder).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    /**
     * 处理红包消息
     */
    private boolean handleHongbao(com.rallano.bean.Message groupMessage, com.rallano.bean.Message groupDataMsg) {
        // For contenttype "4", the third '|' field of the body is the item id. thread and msgId
        // become the room text before '@', "_", and that id, so "room1@conf" with body "a|b|77"
        // gives "room1_77".
        if (groupMessage.contenttype.equals("4")) {
            EbnewFilePathUtils.get().writeLog("app callback: mayby repeated " + groupMessage.body);
            String[] tempList = groupMessage.body.split("\\|");
            String groupJid = groupMessage.fromUser.split("@")[0];
            String hongbaoId = tempList[2];
            String thread = groupJid + "_" + hongbaoId;
            groupMessage.thread = thread;
            groupMessage.msgId = thread; // "fromUserJid_hongbaoId"
        }

        // For contenttype "5", the body must start with the field "OK"; otherwise a toast is shown
        // and false is returned. Field 1 is the sender jid, field 3 the getter jid and field 5 the
        // id.
        if (groupMessage.contenttype.equals("5")) {
            String[] tempList = groupMessage.body.split("\\|");
            if (!tempList[0].equals("OK")) {
                Toast toast = Toast.makeText(getInstance(), "抢不到红包了，下次赶快!", Toast.LENGTH_SHORT);
                toast.show(); // 抢晚了
                return false;
            }

            String groupJid = groupMessage.fromUser.split("@")[0];
            String hongbaoId = tempList[5];
            String jidForGetter = tempList[3].split("@")[0];
            String thread = groupJid + "_" + hongbaoId + "_" + jidForGetter;

            String jidForSender = tempList[1].split("@")[0];
            String myself = EbnewApplication.getInstance().myUser.jid.split("@")[0];
            // Only when this user is the sender and someone else is the getter does the method go
            // on to set thread "room_id_getter", msgId and username. If this user is the getter,
            // or is on neither side, the body is decoded and false is returned.
            if (jidForSender.equals(myself) || jidForGetter.equals(myself)) {

                if (jidForGetter.equals(myself)) {
                    handleSpecialMsg(groupMessage);
                    return false;
                }
            } else {
                // 此红包并非自己的
                handleSpecialMsg(groupMessage);
                return false;
            }

            groupMessage.thread = thread;
            groupMessage.msgId = thread;
            groupMessage.username = tempList[3].split("@")[0];
        }

        // When a stored copy was passed in groupDataMsg and contenttype is "5", the body is also
        // decoded before true is returned.
        if (groupDataMsg != null && groupMessage.contenttype.equals("5")) {
            handleSpecialMsg(groupMessage); // 解析消息内容
        }

        return true;
    }

    /**
     * 处理获取红包消息
     */
    private void handleGetHongbaoMsg(com.rallano.bean.Message msg) {

        // The body is split on '|': field 3 is the receiver jid, field 5 the id and field 6 the
        // amount. A body with fewer than seven fields throws ArrayIndexOutOfBoundsException here,
        // before any lookup.
        String[] tempList = msg.body.split("\\|");
        String s = tempList[0];// 标记

        String receiverTemp = tempList[3];

        String hongbaoIdTemp = tempList[5];
        String amountTemp = tempList[6];

        final HongbaoDetail hongbaoDetail = new HongbaoDetail();

        CommonDBUtils.getDbUtils();

        HongbaoDetail detailTemp = null;
        try {
            // An existing detail with the same id and receiver stops processing. A failed lookup
            // is swallowed and treated as not found, so processing goes on.
            detailTemp = CommonDBUtils
                    .getDbUtils()
                    .findFirst(
                            Selector.from(HongbaoDetail.class,
                                    HongbaoDetail.getTableName())
                                    .where("mHongbaoId", "==", hongbaoIdTemp)
                                    .and("mReceiverJid", "==", receiverTemp),
                            Hongbao.getTableName());
        } catch (Exception e) {
        }

        if (null != detailTemp) {
            return;
        } else {
            try {

                hongbaoDetail.mHongbaoId = hongbaoIdTemp;
                hongbaoDetail.mReceiverJid = receiverTemp;
                hongbaoDetail.mAmount = amountTemp;
                hongbaoDetail.mReceivedTime = System.currentTimeMillis();

                // The save is wrapped in a CHILDTHREAD message carrying a CommonCallBack, the form
                // that the handler's CHILDTHREAD case runs, and handed to
                // ThreadUtils.checkThreadAndSendMsg. Save errors inside the callback are printed.
                Message obtain = Message.obtain();
                obtain.what = CHILDTHREAD;
                obtain.obj = new CommonCallBack() {
                    @Override
                    public void callBack() {
                        try {
                            DbUtils db = CommonDBUtils.getDbUtils();
                            try {
                                db.save(hongbaoDetail, HongbaoDetail.getTableName());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                        }
                    }

                };
                ThreadUtils.checkThreadAndSendMsg(obtain);

                // The receipt event is posted only when the receiver's text before '@' matches
                // this user's, so resource and domain are ignored in the comparison.
                String myself = CommonUtils.jidRemoveResource(EbnewApplication
                        .getInstance().myUser.jid);
                String receiverLocal = receiverTemp.split("@")[0];
                if (myself.split("@")[0].equals(receiverLocal)) {
                    EventBus.getDefault().post(new GetHongbaoReceiptEvent(hongbaoDetail.mHongbaoId, hongbaoDetail.mAmount));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Builds a Hongbao record from a receipt-confirmed message and stores it at most once per id.
     * A body with more than two '|' fields gives the id from field 2, the amount from field 3, the
     * receiver from fromUser and type 0. A shorter body gives id, amount, receiver from toUser and
     * type 1. "a|b|id9|5" gives id9 and amount 5.
     */
    private void saveHongbao(final com.rallano.bean.Message msg) {


        final Hongbao hongbao = new Hongbao();

        String[] bodyDetails = msg.body.split("\\|");
        String hongbaoIdTemp;
        String amountTemp;
        int typeTemp;
        if (bodyDetails.length > 2) {
            hongbaoIdTemp = bodyDetails[2];
            amountTemp = bodyDetails[3];
            // Receivers are stored without resource: the text up to the first '/'.
            hongbao.mReceiverJid = msg.fromUser.split("/")[0];
            typeTemp = 0;
        } else {
            hongbaoIdTemp = bodyDetails[0];
            amountTemp = bodyDetails[1];
            hongbao.mReceiverJid = msg.toUser.split("/")[0];
            typeTemp = 1;
        }
        hongbao.mHongbaoId = hongbaoIdTemp;

        hongbao.mSenderJid = msg.username;
        hongbao.mAmount = amountTemp;
        hongbao.mCreatedTime = System.currentTimeMillis();
        hongbao.mType = typeTemp;

        Hongbao hongbaoTemp = null;
        // An existing row with the same id blocks the save. A failed lookup is swallowed and
        // counts as no row.
        try {
            hongbaoTemp = CommonDBUtils.getDbUtils().findFirst(Selector.from(Hongbao.class, Hongbao.getTableName())
                    .where("mHongbaoId", "==", hongbao.mHongbaoId), Hongbao.getTableName());
        } catch (Exception e) {
        }

        if (hongbaoTemp == null) {
            try {

                // The insert is wrapped in a CHILDTHREAD callback, as in handleGetHongbaoMsg, and
                // errors inside it are printed rather than passed back to this method.
                Message obtain = Message.obtain();
                obtain.what = CHILDTHREAD;
                obtain.obj = new CommonCallBack() {
                    @Override
                    public void callBack() {
                        DbUtils db = null;
                        try {
                            db = CommonDBUtils.getDbUtils();
                            try {
                                db.save(hongbao, Hongbao.getTableName());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                };
                ThreadUtils.checkThreadAndSendMsg(obtain);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
