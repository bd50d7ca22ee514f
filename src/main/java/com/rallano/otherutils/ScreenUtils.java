package com.rallano.otherutils;

import android.content.Context;

/**
 * 屏幕尺寸相关工具
 */
public class ScreenUtils {

    private ScreenUtils() {
    }

    /**
     * dp 转成 px
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 屏幕高度，单位 px
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
