// Stand-in for the UMeng share SDK 6.x (not on Maven Central): its log helper, on android.util.Log.
package com.umeng.socialize.utils;

public class Log {
    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
