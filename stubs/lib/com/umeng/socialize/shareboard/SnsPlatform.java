// Stand-in for the UMeng share SDK 6.x (not on Maven Central): how a platform shows on the share board.
package com.umeng.socialize.shareboard;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SnsPlatform {
    public String mKeyword;
    /** Name of a string resource. */
    public String mShowWord;
    /** Name of a drawable resource. */
    public String mIcon;
    public SHARE_MEDIA mPlatform;
}
