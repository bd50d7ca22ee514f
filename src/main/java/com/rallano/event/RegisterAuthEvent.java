/*
 * Result of requesting a registration verification code, holding the jid, the code and the error
 * details.
 */
package com.rallano.event;

import com.rallano.otherutils.L;

public class RegisterAuthEvent extends BaseEvent {

	public boolean isSuccess;
	public String jid;
	public String code;
	public int errorCode;
	public String errorMsg;

	public RegisterAuthEvent(boolean isSuccess,String jid,String code, int errorCode, String errorMsg) {
		this.isSuccess = isSuccess;
		this.jid = jid;
		this.code = code;
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
		// On success the errorMsg passed in is replaced by a fixed success text, which includes
		// the code only when L.isDebug is true.
		if(isSuccess){
			if(L.isDebug){
				this.errorMsg = "获取验证码成功！  验证码为："+code;
			}else{
				this.errorMsg ="获取验证码成功！";
			}
		}
	}

}
