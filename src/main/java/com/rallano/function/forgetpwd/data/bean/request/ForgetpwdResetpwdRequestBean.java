/*
 * Holds the four fields of a password-reset request and turns them into the form map that
 * ForgetNetInterface.resetPassword posts.
 */
package com.rallano.function.forgetpwd.data.bean.request;

import java.util.HashMap;
import java.util.Map;

public class ForgetpwdResetpwdRequestBean {
	String jid;
	String vCode;
	String mobile;
	String pwd;

	/**
	 * 重置密码的请求参数
	 */
	public ForgetpwdResetpwdRequestBean(String jid, String mobile,
			String vCode, String pwd) {
		super();
		this.jid = jid;
		this.mobile = mobile;
		this.vCode = vCode;
		this.pwd = pwd;
	}

	public Map<String, String> getDataMap() {
		Map<String, String> map = new HashMap<String, String>();
		// The jid field is sent under the key userId, and null fields are still put, since HashMap
		// accepts null values.
		map.put("userId", jid);
		map.put("vCode", vCode);
		map.put("mobile", mobile);
		map.put("pwd", pwd);
		return map;

	}

}
