package com.rallano.function.forgetpwd.data.bean.request;

import java.util.HashMap;
import java.util.Map;

public class ForgetpwdCheckIdentityRequestBean {
	String checkName;

	/**
	 * 身份验证的请求参数
	 */
	public ForgetpwdCheckIdentityRequestBean(String checkName) {
		super();
		this.checkName = checkName;
	}

	public Map<String, String> getDataMap() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("checkName", checkName);
		return map;

	}

}
