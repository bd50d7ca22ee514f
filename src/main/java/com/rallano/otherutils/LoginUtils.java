/*
 * Tries a login with the name and password saved in preferences, then calls back once a fixed
 * one-minute wait ends.
 */
package com.rallano.otherutils;

import android.os.CountDownTimer;

import com.rallano.xmpp.beforelogininterface.LoginInterface;

public class LoginUtils {
	//自动重连
	public static CountDownTimer aotuLogin(final CommonCallBack commonCallBack){
		String loginName = PreferenceUtils.getPrefString("loginname", "");
		String password = PreferenceUtils.getPrefString("password", "");
		// Both saved values must be non-empty. Otherwise no login is tried and null is returned,
		// so callers must null-check the timer.
		if (!"".equals(loginName) && !"".equals(password)) {
			LoginInterface inter = new LoginInterface(LoginInterface.LoginEntrance.MANUALLYLOGIN);
			inter.loginEx(loginName, password);
			// Runs 60 000 ms with 1 000 ms ticks. onTick does nothing, and onFinish fires the
			// callback once whatever the login outcome. The returned timer lets the caller cancel
			// it before then.
			CountDownTimer countDownTimer = new CountDownTimer(60*1000, 1000){
				@Override
				public void onTick(long millisUntilFinished) {
				}
				@Override
				public void onFinish() {
					commonCallBack.callBack();
				}
			}.start();
			return countDownTimer;
		}
		return null;
	}
}
