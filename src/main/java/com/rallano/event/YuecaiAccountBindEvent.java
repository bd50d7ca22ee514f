/*
 * Result of an account binding: success and login flags, a jump url, error code and message, and
 * the App it concerns, each stored as passed.
 */
package com.rallano.event;

import com.rallano.bean.App;

public class YuecaiAccountBindEvent extends BaseEvent {

	public boolean isSuccess;
	public boolean isLogin;
	public String jumpurl;
	public int errorCode;
	public String errorMessage;
	public App app;


	
	
	public YuecaiAccountBindEvent(boolean isSuccess, boolean isLogin,String jumpurl,
			int errorCode, String errorMessage, App app) {
		this.isSuccess = isSuccess;
		this.isLogin = isLogin;
		this.jumpurl = jumpurl;
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.app = app;
	}
	
}
