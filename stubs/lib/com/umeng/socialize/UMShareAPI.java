// Stand-in for the UMeng share SDK 6.x (not on Maven Central): the share entry point.
// Shares run through ShareAction; no platform app is called, so there is no result to forward.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /** No platform activity is started by this stand-in, so nothing comes back here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
