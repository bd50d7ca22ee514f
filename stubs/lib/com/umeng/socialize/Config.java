// Stand-in for the UMeng share SDK 6.x (not on Maven Central): share settings.
// The share service is not rebuilt; the value is only kept.
package com.umeng.socialize;

public class Config {
    /** Sina Weibo callback URL, set once at start. */
    public static String REDIRECT_URL;
}
