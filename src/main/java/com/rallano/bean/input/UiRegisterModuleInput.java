package com.rallano.bean.input;

import java.io.Serializable;

/**
 * UI层与注册模块间数据传递
 * 
 */
public class UiRegisterModuleInput implements Serializable {

	/**
	 * Fields start as empty strings or 0. Keep serialVersionUID fixed so that serialized instances
	 * still load.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 手机号码
	 */
	public String phoneNumber = "";

	/**
	 * 验证码
	 */
	public String validationNumber = "";

	/**
	 * 昵称
	 */
	public String nickName = "";

	/**
	 * 头像 URI
	 */
	public String photoLocalURI = "";

	/**
	 * 云端头像URI
	 */
	public String photoRemoteURI = "";

	/**
	 * 真实姓名
	 */
	public String name = "";

	/**
	 * 登录密码
	 */
	public String password = "";
	
	/**
	 * 输入验证码界面 sendMessage 返回的code值
	 */
	public int authCodeCode = 0;
	
	/**
	 * 输入验证码界面 sendMessage 返回的s值
	 */
	public String authCodeFromService = "";
}
