/*
 * Maps numeric result codes to Chinese user-facing messages through a static table filled once at
 * class load, and declares the XMPPError categories.
 */
package com.rallano.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.util.HashMap;

public class ErrorCodeTranslation {

	/**
	 * SuppressLint silences the Android lint suggestion to use SparseArray for int keys.
	 */
	@SuppressLint("UseSparseArrays")
	private static HashMap<Integer, String> errorList = new HashMap<Integer, String>();
	static {
		errorList.put(0, "操作成功");
		errorList.put(1, "发生未知的错误，操作失败");
		errorList.put(2, "网络中断，请连接网络");
		errorList.put(3, "JNI层异常");
		errorList.put(100, "获取验证码成功");
		errorList.put(101, "注册成功");
		errorList.put(102, "登录成功");
		errorList.put(103, "修改个人设置成功");
		errorList.put(104, "修改密码成功");
		errorList.put(881, "输入的手机号码不正确");
		errorList.put(882, "服务器不能建立连接");
		errorList.put(883, "账号或密码错误，请重新填写");
		errorList.put(884, "账号或密码错误，请重新填写");
		errorList.put(885, "服务器不能建立连接");
		errorList.put(886, "用户名重名");
		errorList.put(887, "需要断网重连");
		errorList.put(888, "服务器断开网络");
		errorList.put(889, "未知错误");
	}

	/**
	 * A code absent from the table, such as 5, gets the generic undefined-error message; some
	 * codes share text, for example 883 and 884.
	 */
	public static String getErrorMessage(int type) {
		String msg=errorList.get(type);
		if(TextUtils.isEmpty(msg)){
			msg = "未定义的错误。";
		}
		return msg;
	}

	public static enum XMPPError {
		XMPPERROR_NONE, //无错
		XMPPERROR_VERSION, //协议版本
		XMPPERROR_TLS, //加密
		XMPPERROR_AUTH, //连接成功后认证
		XMPPERROR_UNAUTHORIZED,
		XMPPERROR_BIND, //连接状态后用户绑定
		XMPPERROR_USERNAMEEXIST, //账号已存在
		XMPPERROR_UNKNOW //未知
	}

}
