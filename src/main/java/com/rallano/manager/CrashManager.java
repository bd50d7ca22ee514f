package com.rallano.manager;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;

import com.rallano.activity.ErrorActivity;
import com.rallano.util.PackageUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 调试时的崩溃处理：未捕获的异常打开 ErrorActivity 显示错误详情，然后结束进程
 */
public class CrashManager {

    private static final String EXTRA_STACK_TRACE = "crash_stack_trace";
    private static final String EXTRA_CRASH_TIME = "crash_time";

    public void install(final Application application) {
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                StringWriter sw = new StringWriter();
                throwable.printStackTrace(new PrintWriter(sw));

                Intent intent = new Intent(application, ErrorActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra(EXTRA_STACK_TRACE, sw.toString());
                intent.putExtra(EXTRA_CRASH_TIME, System.currentTimeMillis());
                application.startActivity(intent);

                // 与系统默认处理一样结束进程
                Process.killProcess(Process.myPid());
            }
        });
    }

    /**
     * 崩溃详情：应用版本、设备、系统、崩溃时间和异常堆栈
     */
    public static String getAllErrorDetailFromIntent(Context context, Intent intent) {
        long crashTime = intent.getLongExtra(EXTRA_CRASH_TIME, System.currentTimeMillis());
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(crashTime));
        StringBuilder builder = new StringBuilder();
        builder.append("版本：").append(PackageUtil.getVersionName(context))
                .append(" (").append(PackageUtil.getVersionCode(context)).append(")\n");
        builder.append("设备：").append(Build.MANUFACTURER).append(" ").append(Build.MODEL).append("\n");
        builder.append("系统：Android ").append(Build.VERSION.RELEASE)
                .append(" (API ").append(Build.VERSION.SDK_INT).append(")\n");
        builder.append("时间：").append(time).append("\n\n");
        String stackTrace = intent.getStringExtra(EXTRA_STACK_TRACE);
        if (stackTrace != null) {
            builder.append(stackTrace);
        }
        return builder.toString();
    }
}
