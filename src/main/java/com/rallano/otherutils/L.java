package com.rallano.otherutils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.webkit.WebView;

import com.rallano.BuildConfig;
import com.rallano.util.FileUtils;
import com.rallano.xmpp.XmppSend;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志工具类。d/e/i 只在 isDebug 时输出到 logcat，writeFile 总是追加到日志文件。
 */
public class L {

    public static boolean isDebug = BuildConfig.DEBUG;

    private static final String TAG = "bizmate";

    private static final String LOG_FILE_NAME = "log.txt";

    /**
     * 日志目录，以 "/" 结尾，由 initLogPath 设置
     */
    private static String sLogPath;

    private L() {
    }

    public static void d(String msg) {
        if (isDebug) {
            Log.d(TAG, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, msg);
        }
    }

    public static void e(String msg) {
        if (isDebug) {
            Log.e(TAG, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, msg);
        }
    }

    public static void i(String msg) {
        if (isDebug) {
            Log.i(TAG, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, msg);
        }
    }

    /**
     * 设置日志目录：与 EbnewFilePathUtils 一样放在 Android/data/包名 下，但不分用户，
     * 因为登录之前（native 初始化时）就要用到
     */
    public static void initLogPath(Context context) {
        sLogPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/Android/data/" + context.getPackageName() + "/log/";
        File logDir = new File(sLogPath);
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
    }

    /**
     * 日志文件的完整路径，交给 native 的 initExXI
     */
    public static String getLogFile() {
        return sLogPath + LOG_FILE_NAME;
    }

    /**
     * 打开 C 层（native 库）的日志：把日志目录告诉 native
     */
    public static void openCLog(Context context) {
        if (sLogPath == null) {
            initLogPath(context);
        }
        XmppSend.getInstance().setLogDirectoryXI(sLogPath);
    }

    /**
     * 追加一行带时间的日志到日志文件
     */
    public static synchronized void writeFile(String msg) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date());
        FileUtils.writeFile(getLogFile(), time + " " + msg + "\n", true);
    }

    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        WebView.setWebContentsDebuggingEnabled(enabled);
    }
}
