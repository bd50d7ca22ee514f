// Stand-in for the UMeng share SDK 6.x (not on Maven Central): the share platforms.
// toSnsPlatform names a string and a drawable (same name) that the app's res/ provides.
package com.umeng.socialize.bean;

import com.umeng.socialize.shareboard.SnsPlatform;

public enum SHARE_MEDIA {
    WEIXIN("wechat", "share_wechat"),
    WEIXIN_CIRCLE("wxcircle", "share_wxcircle"),
    QQ("qq", "share_qq"),
    SMS("sms", "share_sms");

    private final String keyword;
    private final String resName;

    SHARE_MEDIA(String keyword, String resName) {
        this.keyword = keyword;
        this.resName = resName;
    }

    public SnsPlatform toSnsPlatform() {
        SnsPlatform platform = new SnsPlatform();
        platform.mKeyword = keyword;
        platform.mShowWord = resName;
        platform.mIcon = resName;
        platform.mPlatform = this;
        return platform;
    }
}
