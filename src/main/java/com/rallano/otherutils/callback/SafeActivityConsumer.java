package com.rallano.otherutils.callback;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * 只弱引用 Activity 的回调：结果在主线程交给 onAccept，Activity 已结束或被回收时丢弃
 */
public abstract class SafeActivityConsumer<T> implements Consumer<T> {

    private final WeakReference<Activity> activityRef;

    public SafeActivityConsumer(Activity activity) {
        this.activityRef = new WeakReference<Activity>(activity);
    }

    @Override
    public void accept(final T t) {
        Activity activity = activityRef.get();
        if (!isAlive(activity)) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity target = activityRef.get();
                if (isAlive(target)) {
                    onAccept(target, t);
                }
            }
        });
    }

    protected abstract void onAccept(Activity target, T value);

    private static boolean isAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
