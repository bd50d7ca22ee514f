// Stand-in for the UMeng share SDK 6.x (not on Maven Central): one share to one platform.
// The share service (WeChat/QQ/SMS) is not rebuilt. share() records what would be sent in
// ShareAction.shared and reports the outcome to the listener on the main looper: success, unless a
// run has set nextError or nextCancel for the next share.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareAction {

    /** What one share() would have sent. */
    public static class Shared {
        public final SHARE_MEDIA platform;
        public final String title;
        public final String text;
        /** Drawable resource id of the image, 0 without one. */
        public final int imageResId;
        public final String targetUrl;

        Shared(SHARE_MEDIA platform, String title, String text, int imageResId, String targetUrl) {
            this.platform = platform;
            this.title = title;
            this.text = text;
            this.imageResId = imageResId;
            this.targetUrl = targetUrl;
        }

        @Override
        public String toString() {
            return platform + " title=" + title + " text=" + text + " image=" + imageResId + " url=" + targetUrl;
        }
    }

    /** Every share() so far, whatever its outcome, oldest first; a run reads and clears it. */
    public static final List<Shared> shared = Collections.synchronizedList(new ArrayList<Shared>());
    /** Set by a run: the next share fails with this error (then it is cleared). */
    public static volatile Throwable nextError;
    /** Set by a run: the next share is cancelled by the user (then it is cleared). */
    public static volatile boolean nextCancel;

    private SHARE_MEDIA platform;
    private String title;
    private String text;
    private UMImage media;
    private String targetUrl;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        final Throwable error;
        final boolean cancel;
        synchronized (ShareAction.class) {
            error = nextError;
            cancel = nextCancel;
            nextError = null;
            nextCancel = false;
        }
        shared.add(new Shared(platform, title, text, media == null ? 0 : media.getResId(), targetUrl));
        final UMShareListener listener = callback;
        final SHARE_MEDIA plat = platform;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onError(plat, error);
                } else if (cancel) {
                    listener.onCancel(plat);
                } else {
                    listener.onResult(plat);
                }
            }
        });
    }
}
