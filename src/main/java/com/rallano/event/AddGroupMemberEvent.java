package com.rallano.event;

public class AddGroupMemberEvent extends BaseEvent {

	public boolean isSuccess;
	public int errorCode;
	public String errorMessage;

	public AddGroupMemberEvent(boolean isSuccess, int errorCode,
			String errorMessage) {
		this.isSuccess = isSuccess;
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

}
