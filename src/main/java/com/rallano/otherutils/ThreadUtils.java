package com.rallano.otherutils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.rallano.base.EbnewApplication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程工具类：把消息交给核心服务，或在后台线程执行任务
 */
public class ThreadUtils {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    private ThreadUtils() {
    }

    public static void checkThreadAndSendMsg(Message msg) {
        checkThreadAndSendMsg(msg, false);
    }

    /**
     * coreServiceHandle 不是线程安全的，所以只在主线程调用它；其他线程先切到主线程
     *
     * @param isAtFrontOfQueue 是否放到核心服务消息队列的最前面
     */
    public static void checkThreadAndSendMsg(final Message msg, final boolean isAtFrontOfQueue) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            EbnewApplication.getInstance().coreServiceHandle(msg, isAtFrontOfQueue);
        } else {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    EbnewApplication.getInstance().coreServiceHandle(msg, isAtFrontOfQueue);
                }
            });
        }
    }

    /**
     * 在后台线程执行
     */
    public static void exec(Runnable runnable) {
        sExecutor.execute(runnable);
    }
}
