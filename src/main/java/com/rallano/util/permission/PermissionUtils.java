package com.rallano.util.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.rallano.activity.PermissionDeniedActivity;

/**
 * 运行时权限的检查工具
 */
public class PermissionUtils {

    private PermissionUtils() {
    }

    /**
     * 是否已经拥有全部权限
     */
    public static boolean hasSelfPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 申请结果是否全部授权；结果为空（申请被中断）时算作未授权
     */
    public static boolean verifyPermissions(int... grantResults) {
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 是否有权限需要向用户解释；拒绝后返回 false 表示用户选了"不再询问"
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String... permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 用户选了"不再询问"：打开权限被拒绝的说明页
     */
    public static void neverAskDialog(Activity activity, String permission) {
        PermissionDeniedActivity.launch(activity, permission);
    }
}
