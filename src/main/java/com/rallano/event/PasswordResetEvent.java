/*
 * Result of a password reset, with the same three fields: success flag, error code and message.
 */
package com.rallano.event;

public class PasswordResetEvent extends BaseEvent {

	public boolean isSuccess;
	public int errorCode;
	public String errorMsg;

	public PasswordResetEvent(boolean isSuccess, int errorCode, String errorMsg) {
		this.isSuccess = isSuccess;
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
	}

}
