package com.rallano.util;

import android.app.Activity;
import android.content.Context;

/**
 * 屏幕宽度和状态栏高度
 */
public class DisplayUtils {

    private DisplayUtils() {
    }

    /**
     * 屏幕宽度，单位 px
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 状态栏高度，单位 px；取不到时为 0
     */
    public static int getStatusBarHeight(Activity activity) {
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            return activity.getResources().getDimensionPixelSize(resId);
        }
        return 0;
    }
}
