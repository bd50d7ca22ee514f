package com.rallano.function.forgetpwd.data.bean.request;

import java.util.HashMap;
import java.util.Map;

public class ForgetpwdSendVerificationCodeRequestBean {
	String username;
	String mobile;

	/**
	 * 获取验证码的请求参数
	 */
	public ForgetpwdSendVerificationCodeRequestBean(String username,
			String mobile) {
		super();
		this.username = username;
		this.mobile = mobile;
	}

	public Map<String, String> getDataMap() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", username);
		map.put("mobile", mobile);
		return map;

	}

}
