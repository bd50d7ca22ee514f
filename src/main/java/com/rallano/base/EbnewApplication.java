/*
 * Application singleton holding process-wide state: the static instance, the live activity list,
 * and a Handler to the core service obtained by binding to it. Messages sent before the binding
 * connects are queued and then pushed to the front of the handler's queue on connection. A wait
 * list of pending users drives a red-point broadcast carrying its size. onCreate also sets up
 * logging, debug tooling, sharing, the database and analytics.
 */
package com.rallano.base;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.rallano.bean.User;
import com.rallano.bean.Vcard;
import com.rallano.manager.CrashManager;
import com.rallano.manager.DbManager;
import com.rallano.otherutils.L;
import com.rallano.otherutils.PreferenceUtils;
import com.rallano.otherutils.T;
import com.rallano.receiver.ConnectionChangeReceiver;
import com.rallano.service.EbnewCoreService;
import com.rallano.util.EbNewUtils;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EbnewApplication extends Application {
    /**
     * Assigned at the start of onCreate, so getInstance returns null before the application is
     * created.
     */
    private static EbnewApplication instance;
    /**
     * 使用list存放所有的Activity对象
     */
    public static CopyOnWriteArrayList<Activity> activities = new CopyOnWriteArrayList<Activity>();
    /**
     * handler对象来和coreService交流
     */
    public Handler myHandler;

    public ConnectionChangeReceiver ccr;

    private ServiceConnection coreServiceConnection;
    /**
     * 保存待定对象的List
     */
    public CopyOnWriteArrayList<User> waitList;

    public Object dataObj = null;

    public Object killThread = null;//记录当前进程,当进程杀死后引用被释放，此时去判断killThread是否为空

    public ConcurrentHashMap<String, Object> getVcardMap;

    public volatile boolean mIsFromForwardMsg = false;

    public Vcard myUser;

    public int isLoginStatus;

    public int groupUserCount = 100;

    public static final int LOCAL_NOT_NET = 900;

    private RefWatcher refWatcher;

    /**
     * Plain ArrayList filled by coreServiceHandle while myHandler is null and drained by
     * handleHistroyMessage when the service connects.
     */
    private List<Message> needToHandleMsgQueue = new ArrayList<>();

    /**
     * Share platform keys are set in the constructor, before onCreate runs.
     */
    public EbnewApplication() {
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET");
    }

    /**
     * Returns null unless the build is debuggable and the process is not LeakCanary's analyzer
     * process.
     */
    public static RefWatcher getRefWatcher(Context context) {
        EbnewApplication application = (EbnewApplication) context.getApplicationContext();
        return application.refWatcher;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any other setup so later calls such as coreServiceHandle can reach the
        // instance through getInstance.
        instance = this;
        L.initLogPath(this);
        bindCoreService();
        //各种监控和调试工具
        initDebugPolicy();

        initShare();

        DbManager.getInstances().initialize(this);

        waitList = new CopyOnWriteArrayList<>();

        getVcardMap = new ConcurrentHashMap<>();

        // Initial login status value is 1.
        isLoginStatus = 1;
        TCAgent.LOG_ON = true;
        try {
            // The STATISTICS_CHANNEL manifest meta-data is read in every build but used only for
            // the release TalkingData init.
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            String channelValue = appInfo.metaData.getString("STATISTICS_CHANNEL");
            if (L.isDebug) {
                TCAgent.init(this, "YOUR_TALKINGDATA_TEST_APP_ID", "bizmate_android_test");
            } else {
                TCAgent.init(this, "YOUR_TALKINGDATA_APP_ID", channelValue);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TCAgent.setReportUncaughtExceptions(true);

        ZXingLibrary.initDisplayOpinion(this);
    }

    private void initDebugPolicy() {
        // Crash handler, WebView debugging and LeakCanary are enabled only when the app is
        // debuggable.
        if (syncIsDebug()) {
            new CrashManager().install(this);
            L.setWebContentsDebuggingEnabled(true);
            // Returning inside LeakCanary's analyzer process prevents a second install there and
            // leaves refWatcher null.
            if (LeakCanary.isInAnalyzerProcess(this)) {
                return;
            }
            refWatcher = LeakCanary.install(this);
        }
    }

    private void bindCoreService() {
        Intent intent = new Intent(this, EbnewCoreService.class);
        // Starting the service as well as binding keeps it running if the binding later ends;
        // BIND_ABOVE_CLIENT ranks the service as more important than this app.
        startService(intent);
        coreServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Any binder other than CoreBinder is ignored, so myHandler stays null and
                // messages keep queueing.
                if (service instanceof EbnewCoreService.CoreBinder) {
                    EbnewCoreService.CoreBinder coreBinder = (EbnewCoreService.CoreBinder) service;
                    myHandler = coreBinder.getHandler();
                    //看service是否已经连上了，如果有缓存的消息就把消息push出去
                    handleHistroyMessage();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        bindService(intent, coreServiceConnection, Context.BIND_ABOVE_CLIENT);
    }

    /**
     * 当绑定核心服务时看一下他有没有缓存列表，或者没有来得及发出去的消息列表
     */
    private void handleHistroyMessage() {
        if (!EbNewUtils.isEmpty(needToHandleMsgQueue)) {
            // Each message goes to the front in turn, so queued A, B, C end up ordered C, B, A
            // ahead of anything already pending.
            for (Message message : needToHandleMsgQueue) {
                handleMsg(message, true);
            }
            // Cleared after sending so the same messages are not pushed again on a later
            // connection.
            needToHandleMsgQueue.clear();
        }
    }

    //分享模块初始化
    private void initShare() {
        UMShareAPI.get(this);
        Config.REDIRECT_URL = "http://sns.whalecloud.com/sina2/callback";
    }

    public static EbnewApplication getInstance() {
        return instance;
    }

    public void coreServiceHandle(Message msg, boolean isAtFrontOfQueue) {
        //所有需要通过handler传递的地方，包括服务自己，都需要知道当前服务是否连接了
        if (getInstance().myHandler != null) {
            handleMsg(msg, isAtFrontOfQueue);
        } else {
            // Without a handler the message is held and a new bind is started; it is sent once
            // onServiceConnected runs.
            needToHandleMsgQueue.add(msg);
            bindCoreService();
        }
    }

    private void handleMsg(Message msg, boolean isAtFrontOfQueue) {
        if (isAtFrontOfQueue) {
            getInstance().myHandler.sendMessageAtFrontOfQueue(msg);
        } else {
            getInstance().myHandler.sendMessage(msg);
        }
    }

    public void increaseUnsettledUser(User user) {
        getInstance().waitList.add(user);
        sendTipsBroadCast();
    }

    /**
     * 将user从waitlist中移除
     *
     * @param user 移除的对象
     */
    public void decreaseUnsettledUser(User user) {
        getInstance().waitList.remove(user);
        sendTipsBroadCast();
    }

    /**
     * 清空waitlist中某些user
     *
     * @param users to be cleared
     */
    public void clearUnsettledUser(ArrayList<User> users) {
        getInstance().waitList.removeAll(users);
        sendTipsBroadCast();
    }

    /**
     * 发送更新红点广播
     */
    private void sendTipsBroadCast() {
        Intent intent = new Intent("action_red_point");
        // Sends the list size when non-empty and -1 when empty: three pending users give 3, none
        // gives -1.
        intent.putExtra("action_red_point_count", waitList.size() > 0 ? waitList.size() : -1);
        sendBroadcast(intent);
    }

    /**
     * 好友待定列表的刷新
     *
     * @param user 刷新的好友
     */
    public void refreshUnsettleUser(User user) {
        // Needs the user to be present by equals; indexOf returns -1 otherwise and remove(-1)
        // throws IndexOutOfBoundsException. The replacement keeps the old timestamp, moves to the
        // end, and sends no broadcast because the count is unchanged.
        User cacheUser = getInstance().waitList.remove(getInstance().waitList.indexOf(user));
        user.timeStamp = cacheUser.timeStamp;
        waitList.add(user);
    }


    /**
     * 同步获取当前的模式
     *
     * @return 应用是否可调试
     */
    public boolean syncIsDebug() {
        // True only when the installed application carries the FLAG_DEBUGGABLE bit.
        return (getApplicationInfo() != null && ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0));
    }

    public String getCurrUserJid() {
        String jid;
        // Without a loaded user, falls back to the stored current_user_id preference, or an empty
        // string, and shows a warning toast in debuggable builds.
        if (myUser == null) {
            jid = PreferenceUtils.getPrefString("current_user_id", "");
            if (syncIsDebug()) {
                T.showLong(this, "jid为空");
            }
        } else {
            jid = myUser.jid;
        }
        return jid;
    }
}
