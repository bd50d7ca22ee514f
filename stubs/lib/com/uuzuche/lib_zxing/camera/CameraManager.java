// Stand-in for lib_zxing (not on Maven Central): the camera. There is no camera device here; a
// run hands it the image to show with setNextFrame, and it passes that image, once, to the open
// preview as its next frame.
package com.uuzuche.lib_zxing.camera;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

public final class CameraManager {

    /** Receives preview frames on the main thread. */
    public interface PreviewCallback {
        void onPreviewFrame(Bitmap frame);
    }

    private static Bitmap nextFrame;
    private static PreviewCallback previewCallback;

    private CameraManager() {
    }

    /** The image the camera sees next; null takes back a frame not yet delivered. */
    public static synchronized void setNextFrame(Bitmap frame) {
        nextFrame = frame;
        deliver();
    }

    public static synchronized void startPreview(PreviewCallback callback) {
        previewCallback = callback;
        deliver();
    }

    public static synchronized void stopPreview() {
        previewCallback = null;
    }

    private static void deliver() {
        if (nextFrame == null || previewCallback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Bitmap frame;
                PreviewCallback callback;
                synchronized (CameraManager.class) {
                    // The preview may have stopped, or the frame been taken, since the post.
                    if (nextFrame == null || previewCallback == null) {
                        return;
                    }
                    frame = nextFrame;
                    callback = previewCallback;
                    nextFrame = null;
                }
                callback.onPreviewFrame(frame);
            }
        });
    }
}
