/*
 * Logs in again with the stored credentials when a broadcast arrives while the network is
 * connected and the application's login status equals 1. The saved name and password pair comes
 * from the login preferences singleton, and each broadcast creates a new LoginBusiness whose
 * callbacks are empty, so the login result is not acted on here.
 */
package com.rallano.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.util.Pair;

import com.rallano.base.EbnewApplication;
import com.rallano.function.login.LoginBusiness;
import com.rallano.function.login.data.LoginSPInterface;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.L;

/**
 * 网络连接变化时，如处于登录状态则使用保存的账号密码重新登录
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        L.e("来自onReceive被调用~~~");
        // Both checks use the application singleton, not the passed context; a disconnected
        // network or any status other than 1 makes the broadcast a no-op.
        if (CommonUtils.isNetWorkConnected(EbnewApplication.getInstance()) && EbnewApplication.getInstance().isLoginStatus == 1) {
            L.e("来自onReceive进入方法内~~~");
            Pair<String, String> loginNameAndPwd = LoginSPInterface.INSTANCE.getLoginNameAndPwd();
            // A null pair means no credentials were saved, so no login is attempted.
            if (loginNameAndPwd != null) {
                LoginBusiness business = new LoginBusiness(new LoginBusiness.LoginBusinessCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(long code, String msg) {

                    }
                });
                business.login(loginNameAndPwd.first, loginNameAndPwd.second);
            }
        }
    }
}
