/*
 * Error-code constants, plus a connectivity check against the application context.
 */
package com.rallano.util;

import com.rallano.base.EbnewApplication;
import com.rallano.otherutils.CommonUtils;

public class BllUtil {

	/**
	 * Codes 0 to 3 stand for success, general failure, network and JNI errors.
	 */
	public static final int error_code_success = 0;
	public static final int error_code_fail = 1;
	public static final int error_code_net = 2;
	public static final int error_code_jni = 3;

	// 检查网络的连接状况，如果没有连接发送网络错误事件
	public static boolean checkNetConnection() {
		// When disconnected, sendNetErrorEvent is called before the result is returned, so callers
		// only need the boolean.
		boolean isConnected = CommonUtils.isNetWorkConnected(EbnewApplication.getInstance());
		if (!isConnected) {
			sendNetErrorEvent();
		}
		return isConnected;
	}

	public static final void sendEvent() {
	}

	public static void sendNetErrorEvent() {
	}

	public static void sendJniErrorEvent(int statusCode) {
	}

}
