// Stand-in for the TalkingData analytics SDK (not on Maven Central): the analytics service is not
// rebuilt, so the settings are kept and nothing is sent.
package com.tendcloud.tenddata;

import android.content.Context;

public class TCAgent {
    public static boolean LOG_ON;

    private static Context context;
    private static String appId;
    private static String channel;
    private static boolean reportUncaughtExceptions;

    public static synchronized void init(Context ctx, String id, String channelId) {
        context = ctx.getApplicationContext();
        appId = id;
        channel = channelId;
    }

    public static synchronized void setReportUncaughtExceptions(boolean report) {
        reportUncaughtExceptions = report;
    }
}
