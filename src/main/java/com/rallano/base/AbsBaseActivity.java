/*
 * Base activity that records each instance in the application's shared activities list from
 * onCreate until finish or onDestroy. If the application's killThread marker is null, it closes
 * every activity and restarts at the splash screen. On start it cancels all notifications when
 * CommonUtils.isBackgroundRunning reports false, and a touch-down hides the keyboard. Runtime
 * permission requests pass through one stored PermissionHandler, which receives granted, denied or
 * never-ask callbacks.
 */
package com.rallano.base;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.rallano.activity.SplashActivity;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.L;
import com.rallano.util.permission.PermissionHandler;
import com.rallano.util.permission.PermissionUtils;

/**
 * 所有的Activity都要集成这个类，建立可控的activity库
 */
public abstract class AbsBaseActivity extends AppCompatActivity {
    /**
     * Callback for the latest permission request that needed the system dialog; a newer request
     * overwrites it, and it is not cleared after the result arrives.
     */
    private PermissionHandler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //将当前Activity添加到栈中
        EbnewApplication.activities.add(this);
        // The activity has already been added to the list above, so closeAllActivity and finish
        // also cover it; super.onCreate still runs afterwards because Android throws if an
        // activity skips it.
        if (EbnewApplication.getInstance().killThread == null) {
            L.e("不知为何killThread == null了");
            CommonUtils.closeAllActivity();
            startActivity(new Intent(AbsBaseActivity.this, SplashActivity.class));
            finish();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        if (!CommonUtils.isBackgroundRunning(this)) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancelAll();
        }
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        //从栈中移除当前Activity
        EbnewApplication.activities.remove(this);
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Removes the activity as soon as it starts finishing, not only at destroy time; the
        // second remove in onDestroy then simply returns false.
        EbnewApplication.activities.remove(this);
        super.finish();
    }

    /**
     * 触摸时隐藏键盘
     *
     * @param event 事件
     * @return 父类的处理结果
     */
    public boolean onTouchEvent(MotionEvent event) {
        // Reacts only to ACTION_DOWN, so one press-drag-release gesture hides the keyboard once.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            new CommonUtils().hiddenKeyBoard(this);
        }
        return super.onTouchEvent(event);
    }


    public void closeBoard() {
        InputMethodManager imm =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // isActive guards the call so nothing is sent when no input method is currently active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    public void hideSystemKeyBoard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    protected void requestPermission(String[] permissions, PermissionHandler handler) {
        // Already granted: onGranted runs immediately and mHandler is left unchanged.
        if (PermissionUtils.hasSelfPermissions(this, permissions)) {
            handler.onGranted();
        } else {
            mHandler = handler;
            // Always uses request code 1, and the result callback does not check the code, so any
            // permission result reaches the stored handler.
            ActivityCompat.requestPermissions(this, permissions, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // With no stored handler, as when every permission was already granted, results are
        // ignored.
        if (mHandler != null)
            if (PermissionUtils.verifyPermissions(grantResults)) {
                mHandler.onGranted();
            } else {
                // After a denial, false from the rationale check means "don't ask again" was
                // chosen; the toast appears only when onNeverAsk returns false.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, permissions)) {//用户选择了不在询问，这时候引导用户去应用信息界面勾选权限
                    if (!mHandler.onNeverAsk())
                        Toast.makeText(this, "权限已被拒绝,请在设置-应用-权限中打开", Toast.LENGTH_SHORT).show();
                } else {//普通拒绝
                    mHandler.onDenied();
                }
            }
    }
}
