/*
 * Base activity that keeps every live instance in the shared EbnewApplication.activities list,
 * newest first. It also restarts from SplashActivity when the application's killThread is null. On
 * start it clears all notifications if CommonUtils reports the app is not running in the
 * background. Any touch down that reaches the activity hides the soft keyboard.
 */
package com.rallano;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.rallano.activity.SplashActivity;
import com.rallano.base.EbnewApplication;
import com.rallano.otherutils.CommonUtils;

/**
 * 功能：所有Activity的基类，监控activity的生命周期
 * 最主要用于在onCreate里将activity
 * 添加到EbnewApplication中的activities池中
 * <br>
 * */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Inserting at index 0 keeps the list newest-first, so get(0) is the activity created most
		// recently.
		EbnewApplication.activities.add(0,this);
		
		/**通过判断killThread是否为空，来判断APP是否被杀，需要重新初始化*/
		if (EbnewApplication.getInstance().killThread==null) {
			// 为null说明进程被干掉了,关闭所有Activity并从启动页重新启动
			CommonUtils.closeAllActivity();
			startActivity(new Intent(BaseActivity.this, SplashActivity.class));
			finish();
		} 
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public void finish() {
		// Removal happens in both finish and onDestroy, so an activity destroyed without finish
		// being called still leaves the list.
		EbnewApplication.activities.remove(this);
		super.finish();
	}

	@Override
	protected void onStart() {
		if (!CommonUtils.isBackgroundRunning(this)) {// 程序不在后台运行时,清除掉通知栏
			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			nm.cancelAll();
		}
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		EbnewApplication.activities.remove(this);
		super.onDestroy();
	}

	/**屏幕触摸事件
	 * 
	 * 适用范围：存在输入框的页面(输入框,密码框)
	 * 有输入框的页面,在点击页面其他区域的时候，都会隐藏键盘
	 * */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			new CommonUtils().hiddenKeyBoard(this);
			break;
		}
		return super.onTouchEvent(event);
	}


}
