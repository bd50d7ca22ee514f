// Stand-in for the UMeng share SDK 6.x (not on Maven Central): per-platform app keys.
// The share service is not rebuilt; the keys are only kept.
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {
    /** platform name -> {id, key} */
    private static final Map<String, String[]> configs = new HashMap<>();

    public static synchronized void setQQZone(String appId, String appKey) {
        configs.put("QQZone", new String[]{appId, appKey});
    }

    public static synchronized void setWeixin(String appId, String appSecret) {
        configs.put("Weixin", new String[]{appId, appSecret});
    }

    public static synchronized void setSinaWeibo(String appKey, String appSecret) {
        configs.put("SinaWeibo", new String[]{appKey, appSecret});
    }
}
