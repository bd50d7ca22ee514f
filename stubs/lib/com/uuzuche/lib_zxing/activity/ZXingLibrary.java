// Stand-in for lib_zxing (not on Maven Central): library setup.
package com.uuzuche.lib_zxing.activity;

import android.content.Context;

public class ZXingLibrary {
    /** The stand-in's capture view is not sized from the display, so there is nothing to record. */
    public static void initDisplayOpinion(Context context) {
    }
}
