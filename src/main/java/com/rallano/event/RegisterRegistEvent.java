/*
 * Registration result that uses the names status and error where the other events use isSuccess
 * and errorCode.
 */
package com.rallano.event;

public class RegisterRegistEvent extends BaseEvent {

	public boolean status;
	public int error;
	public String errorMsg;

	public RegisterRegistEvent(boolean status, int error, String errorMsg) {
		this.status = status;
		this.error = error;
		this.errorMsg = errorMsg;
	}

}
