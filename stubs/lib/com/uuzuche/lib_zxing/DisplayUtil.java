// Stand-in for lib_zxing (not on Maven Central): display helpers.
package com.uuzuche.lib_zxing;

import android.view.View;

public class DisplayUtil {
    public static boolean isVisiable(View v) {
        return v.getVisibility() == View.VISIBLE;
    }
}
