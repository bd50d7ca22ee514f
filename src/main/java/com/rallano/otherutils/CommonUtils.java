/*
 * Static helpers shared across the app: JID trimming and completion, first-launch detection per
 * version name, and service, network and foreground checks. They also close activities tracked in
 * EbnewApplication.activities, pick contact-list index letters, group chat timestamps, and run a
 * send timeout that marks unconfirmed messages as failed. Most methods read system services or
 * application state directly and keep no state of their own. The activity helpers change the
 * shared activities list, and startSendMsgTimer runs on its own thread with a private Looper.
 */
package com.rallano.otherutils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.rallano.activity.MainActivity;
import com.rallano.base.EbnewApplication;
import com.rallano.bean.Message;
import com.rallano.bean.User;
import com.rallano.event.NewMessageEvent;
import com.rallano.httputils.UrlManager;
import com.rallano.util.PackageUtil;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import de.greenrobot.event.EventBus;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;

public class CommonUtils {

    /**
     * These match TelephonyManager's GSM, TD_SCDMA and IWLAN subtype values, so getNetWorkType can
     * use them as case labels.
     */
    public static final int NETWORK_TYPE_TD_SCDMA = 17;
    public static final int NETWORK_TYPE_IWLAN = 18;
    public static final int NETWORK_TYPE_GSM =16;

    /**
     * Return codes of getNetWorkType.
     */
    public static final int NETWORK_NO = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_2G = 2;
    public static final int NETWORK_3G = 3;
    public static final int NETWORK_4G = 4;
    public static final int NETWORK_UNKNOWN = 5;

    /**
     * The server address from UrlManager is added only when there is no '@': "alice" becomes
     * "alice@" plus that address, while "alice@host" is returned unchanged.
     */
    public static String userName2Jid(String userName) {
        final boolean hasDomain = userName.contains("@");
        if (!hasDomain) {
            return userName + "@" + UrlManager.INSTANCE.getServiceIP();
        } else {
            return userName;
        }
    }

    public static String jidRemoveResource(String userName) {
        // Keeps everything before the first '/', so "a@host/phone" becomes "a@host"; a string
        // without '/' comes back whole.
        String[] strs =userName.split("/");
        return strs[0];
    }

    public static String jidRemoveAt(String userName) {
        // Keeps everything before the first '@', e.g. "a@host/phone" gives "a".
        String[] strs =userName.split("@");
        return strs[0];
    }
    /**
     * 判断当前版本是否为第一次启动
     * */
    public static boolean isInitApp() {
        boolean init = false;
        // The stored value is the version name from the last call that returned true. The first
        // call after an install or a version change returns true and records the new name; later
        // calls return false. An empty version name always gives false and stores nothing.
        String initVersion = PreferenceUtils.getPrefString("is_init", "");
        String version = PackageUtil.getVersionName(EbnewApplication.getInstance());
        if (!TextUtils.isEmpty(version) && !initVersion.equals(version)) {
            PreferenceUtils.setPrefString("is_init", version);
            init = true;
        }
        return init;
    }

    /** 服务是否启动 */
    public static boolean isServiceRunning(Context mContext, String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service; a match needs the exact class name,
        // compared with equals.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className)) {
                isRunning = true;
                break;
            }
        }
        L.i("服务是否启动："+isRunning);
        return isRunning;
    }

    public static boolean isNetWorkConnected(Context ctx) {
        return isNetWorkConnected(ctx,1);
    }
    /**
     * 网络是否连接
     * @param isFlag 1,只检查网络是否连接；其他值,同时检查用户是否已经登录
     */
    public static boolean isNetWorkConnected(Context ctx, int isFlag) {
        boolean isConnected = false;
        NetworkInfo ni = getActiveNetworkInfo(ctx);
        // Flag 1 checks only the active network; any other value also requires isLoginStatus to
        // equal 3.
        if (isFlag==1){
            if (ni==null || !ni.isConnected()){
                isConnected = false;
            }else {
                isConnected = true;
            }
        }else{
            if (ni==null || !ni.isConnected() || EbnewApplication.getInstance().isLoginStatus!=3){
                isConnected = false;
            }else{
                isConnected = true;
            }
        }
        return isConnected;
    }
    /**
     * 获取NetworkInfo对象
     * @param AppContext application的Context
     * @return null if not available
     */
    private static NetworkInfo getActiveNetworkInfo(Context AppContext) {
        ConnectivityManager cm = (ConnectivityManager) AppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active, which every caller here treats as not connected.
        return cm.getActiveNetworkInfo();
    }
    /**
     * 获取当前网络类型
     * @param AppContext application的Context
     * @return 0无网络，1WIFI，2：2g，3：3g，4：4g，5：未知
     */
    public static int getNetWorkType(Context AppContext) {

        int iNetType = NETWORK_NO;// 当前网络类型：0无网络，1WIFI，2：2g,3:3g,4:4g,5:未知
        NetworkInfo info = getActiveNetworkInfo(AppContext);
        // An absent or disconnected network stays NETWORK_NO; a connected network that is neither
        // Wi-Fi nor mobile becomes NETWORK_UNKNOWN.
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {//WIFI
                iNetType = NETWORK_WIFI;
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                // Mobile subtypes are grouped by generation, e.g. NETWORK_TYPE_HSPA gives
                // NETWORK_3G and NETWORK_TYPE_LTE gives NETWORK_4G.
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case NETWORK_TYPE_GSM:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        iNetType = NETWORK_2G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case NETWORK_TYPE_TD_SCDMA:
                        iNetType = NETWORK_3G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                    case NETWORK_TYPE_IWLAN:
                        iNetType = NETWORK_4G;
                        break;
                    default:
                        // 中国移动 联通 电信 三种3G制式
                        String subtypeName = info.getSubtypeName();
                        // Subtype codes not listed above fall back to the subtype name, matched
                        // case-insensitively against the three 3G standard names; anything else
                        // becomes NETWORK_UNKNOWN.
                        if (subtypeName.equalsIgnoreCase("TD-SCDMA") || subtypeName.equalsIgnoreCase("WCDMA") || subtypeName.equalsIgnoreCase("CDMA2000")) {
                            iNetType = NETWORK_3G;
                        } else {
                            iNetType = NETWORK_UNKNOWN;
                        }
                        break;
                }
            } else {
                iNetType = NETWORK_UNKNOWN;//其他网络类型
            }
        }

        return iNetType;
    }

    /** 是否有SD卡 */
    public static boolean isExitsSdcard() {
        // True only for MEDIA_MOUNTED, so storage mounted read-only counts as absent.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * This is an instance method. It hides the soft keyboard only when a focused view with a
     * window token exists; HIDE_NOT_ALWAYS leaves a keyboard that the user opened explicitly.
     */
    public void hiddenKeyBoard(Activity activity) {
        if (activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static void closeAllActivity() {
        // The loop never removes entries itself; it ends only once finishing the first entry has
        // made it leave EbnewApplication.activities.
        while (EbnewApplication.activities.size() > 0) {
            EbnewApplication.activities.get(0).finish();
        }
    }

    public static void closeAllActivityExceptMain() {
        Activity activity = null;
        while (EbnewApplication.activities.size() > 0) {
            // MainActivity entries are taken out of the list so the loop can move past them; every
            // other activity is finished in place and has to leave the list the same way as in
            // closeAllActivity.
            if (EbnewApplication.activities.get(0).getClass() == MainActivity.class) {
                activity = EbnewApplication.activities.remove(0);
            } else {
                EbnewApplication.activities.get(0).finish();
            }

        }
        // Only the last MainActivity removed is put back, so when several are listed the earlier
        // ones leave the list without being finished.
        if (activity != null) {
            EbnewApplication.activities.add(activity);
        }
    }

    public static void closeDesignationActivity(Class clasz) {
        List<Activity> activities = null;
        if (EbnewApplication.activities.size() > 0) {
            // The index moves on only when nothing was removed, because remove(i) shifts the next
            // entry into slot i; matching uses exact class equality, so subclasses are not closed.
            for (int i = 0; i < EbnewApplication.activities.size();) {
                if (EbnewApplication.activities.get(i).getClass() == clasz) {
                    if (activities == null) {
                        activities = new ArrayList<Activity>();
                    }
                    activities.add(EbnewApplication.activities.remove(i));
                } else {
                    i++;
                }
            }

        }
        // Finishing happens after the scan, on the collected list, so list changes caused by
        // finish() cannot disturb the index walk above.
        if (activities != null) {
            while (activities.size() > 0) {
                Activity activity = activities.remove(0);
                activity.finish();
            }
        }

    }


    /** user转化pinYinName */
    public static User userAddHeader(User user) {
        // The shown name must be non-empty, since its first character is read without a check.
        String name = user.getUserNameShown();
        // Digits give "#". CJK characters from U+4E00 to U+9FA5 take the first letter of their
        // first pinyin reading, so "张三" gives "zhang1" and the header "Z". Any other character is
        // upper-cased as it is.
        if (Character.isDigit(name.charAt(0))) {
            user.header = "#";
        } else {
            if (name.charAt(0) > 0x80) {// 中文
                if (name.charAt(0) >= '\u4E00' && name.charAt(0) <= '\u9FA5') {
                    // 得到拼音首字母
                    // 姓名
                    String pinyinName = PinyinHelper.toHanyuPinyinStringArray(name.charAt(0))[0];
                    user.header = pinyinName.substring(0, 1).toUpperCase();
                } else {
                    user.header = String.valueOf(name.charAt(0)).toUpperCase();
                }
            } else { // 非中文
                user.header = String.valueOf(name.charAt(0)).toUpperCase();
            }
            // Any header outside a to z after lower-casing becomes "#", e.g. "Émile" first gives
            // "É", which is then replaced.
            char header = user.header.toLowerCase().charAt(0);
            if (header < 'a' || header > 'z') {
                user.header = "#";
            }
        }
        return user;
    }

    /**
     * Does not reorder the list; it marks which messages show a timestamp and assumes they are
     * already in send order. The first always does; a later one does only when it is more than
     * five minutes (300000 ms) after the last one shown, so times 0, 200000 and 400000 give true,
     * false, true.
     */
    public static void sortSendTimeMsg(List<Message> msgList) {

        Long lastMsgTime = 0L;
        for (int i = 0; i < msgList.size(); i++) {
            if (i == 0) {
                // sendTime must parse as a long, or Long.valueOf throws NumberFormatException.
                lastMsgTime = Long.valueOf(msgList.get(i).sendTime);
                msgList.get(i).isShowTime = true;
            } else {
                if (Long.valueOf(msgList.get(i).sendTime) - lastMsgTime > 5 * 60 * 1000) {
                    msgList.get(i).isShowTime = true;
                    lastMsgTime = Long.valueOf(msgList.get(i).sendTime);
                } else {
                    msgList.get(i).isShowTime = false;
                }
            }

        }
    }

    public static void startSendMsgTimer(final String msgid, final String tableName, final Activity activity) {
        // 启动倒计时
        Thread thread = new Thread(){
            public void run() {
                // CountDownTimer delivers its callbacks through a Handler on the thread that
                // creates it, so this thread needs its own Looper.
                Looper.prepare();
                // Runs for 30 seconds with 1-second ticks; only onFinish does any work.
                CountDownTimer mTimer = new CountDownTimer(30 * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        try {
                            Message message = CommonDBUtils.getDbUtils().findFirst(Selector.from(Message.class, tableName).where("msgId", "==", msgid),tableName);
                            L.e("发消息定时器内tableName:" + tableName);
                            L.e("发消息定时器内msgId:" + msgid);
                            if (message != null) {
                                // Only a message still at status 1 after 30 seconds is set to 4,
                                // which the inline comment marks as failed; messages in any other
                                // state are left alone and no event is posted.
                                if (message.status == 1){
                                    L.e("发消息定时器内message != null");
                                    message.status = 4;//将发送状态改为失败
                                    // Only the status column is written.
                                    CommonDBUtils.getDbUtils().update(tableName, message,"status");
                                    EventBus.getDefault().post(new NewMessageEvent(message.fromUser));//刷新页面
                                }

                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        } finally {
                            // Quitting in finally ends Looper.loop() below, so the thread exits
                            // even when the database call throws.
                            Looper.myLooper().quit();
                        }
                    }
                };
                mTimer.start();
                Looper.loop();
            }
        };
        thread.start();
    }
    /**
     *  判断程序是否处于后台
     */
    public static boolean isBackgroundRunning(Context context) {
        ActivityManager activityManager =
                (ActivityManager)context.getSystemService(context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list =
                activityManager.getRunningTasks(1);
        if (!list.isEmpty()) {
            ComponentName component = list.get(0).topActivity;
            if (!component.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares the full class name of the top task's top activity; a null context or an empty
     * class name gives false.
     */
    private static boolean isForeground(Context context, String className) {
        if (context == null || TextUtils.isEmpty(className)) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ComponentName cpn = list.get(0).topActivity;
            if (className.equals(cpn.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Renders the whole stack trace, including its chain of causes, as one string.
     */
    public static String getStackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw, true);
        t.printStackTrace(pw);
        pw.flush();
        sw.flush();
        return sw.toString();
    }
}
