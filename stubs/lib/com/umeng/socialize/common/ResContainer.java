// Stand-in for the UMeng share SDK 6.x (not on Maven Central): resource lookup by name.
package com.umeng.socialize.common;

import android.content.Context;

public class ResContainer {
    /** 0 when the app has no such resource. */
    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
