package com.rallano.host;

import android.content.pm.ApplicationInfo;

import com.rallano.base.EbnewApplication;

/**
 * The app as a debuggable build (the package's FLAG_DEBUGGABLE set), so its debug policy runs at
 * start: runs that need it use {@code @Config(application = DebugBuild.class)}.
 */
public class DebugBuild extends EbnewApplication {

    @Override
    public void onCreate() {
        getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        super.onCreate();
    }
}
