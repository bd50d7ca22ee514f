package com.rallano.otherutils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 全局唯一的进度框。新的 show 会替换旧的，stopProgressDlg 关闭当前的。
 */
public class ProgressDlgUtil {

    private static ProgressDialog sProgressDlg;

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private ProgressDlgUtil() {
    }

    public static void showProgressDlg(String msg, Context context, boolean cancelable) {
        showProgressDlg(msg, context, cancelable, 0, null);
    }

    /**
     * @param timeoutMillis 超时后自动关闭，0 表示不超时
     */
    public static void showProgressDlg(String msg, Context context, boolean cancelable, long timeoutMillis) {
        showProgressDlg(msg, context, cancelable, timeoutMillis, null);
    }

    /**
     * @param timeoutMillis 超时后自动关闭并回调 onTimeout，0 表示不超时
     * @param onTimeout     超时回调，可为 null
     */
    public static void showProgressDlg(String msg, Context context, boolean cancelable, long timeoutMillis,
                                       final CommonCallBack onTimeout) {
        stopProgressDlg();
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        sProgressDlg = dialog;
        dialog.show();
        if (timeoutMillis > 0) {
            sHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 只关闭本次显示的进度框
                    if (sProgressDlg == dialog) {
                        stopProgressDlg();
                        if (onTimeout != null) {
                            onTimeout.callBack();
                        }
                    }
                }
            }, timeoutMillis);
        }
    }

    public static void stopProgressDlg() {
        sHandler.removeCallbacksAndMessages(null);
        if (sProgressDlg != null) {
            if (sProgressDlg.isShowing()) {
                sProgressDlg.dismiss();
            }
            sProgressDlg = null;
        }
    }

    /**
     * 下载用的水平进度框，未显示，由调用者 show/setMax/setProgress/dismiss
     */
    public static ProgressDialog getDownProgressDlg(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMessage("下载中……");
        dialog.setCancelable(false);
        return dialog;
    }
}
