package com.rallano.function.login.data;

import java.util.HashMap;
import java.util.Map;

public class LoginRequestBean {
	String userName;
	String pwd;

	/**
	 * 登录的请求参数
	 */
	public LoginRequestBean(String userName, String pwd) {
		super();
		this.userName = userName;
		this.pwd = pwd;
	}

	public Map<String, String> getDataMap() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userName", userName);
		map.put("pwd", pwd);
		return map;

	}

}
