/*
 * Result of a password change: success flag plus error code and message, stored as passed.
 */
package com.rallano.event;

public class PasswordModifyEvent extends BaseEvent {

	public boolean isSuccess;
	public int errorCode;
	public String errorMsg;

	public PasswordModifyEvent(boolean isSuccess, int errorCode, String errorMsg) {
		this.isSuccess = isSuccess;
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
	}

}
