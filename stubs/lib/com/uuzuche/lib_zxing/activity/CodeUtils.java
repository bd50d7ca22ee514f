// Stand-in for lib_zxing (not on Maven Central): the scan result contract of the capture screen.
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;

public class CodeUtils {

    /** Result extras: RESULT_TYPE is RESULT_SUCCESS or RESULT_FAILED, RESULT_STRING the decoded text. */
    public static final String RESULT_TYPE = "result_type";
    public static final String RESULT_STRING = "result_string";
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAILED = 2;

    /** What the capture screen found in a camera frame. */
    public interface AnalyzeCallback {
        void onAnalyzeSuccess(Bitmap mBitmap, String result);

        void onAnalyzeFailed();
    }
}
