// Stand-in for lib_zxing (not on Maven Central): display helpers and the display metrics that
// ZXingLibrary.initDisplayOpinion records for the scanner.
package com.uuzuche.lib_zxing;

import android.view.View;

public class DisplayUtil {
    public static int screenWidthPx;
    public static int screenHeightPx;
    public static float density;

    public static boolean isVisiable(View v) {
        return v.getVisibility() == View.VISIBLE;
    }
}
