package com.rallano.event;

public class RemoveGroupMemberEvent extends BaseEvent {

	public boolean isSuccess;
	public int errorCode;
	public String errorMessage;

	public RemoveGroupMemberEvent(boolean isSuccess, int errorCode,
			String errorMessage) {
		this.isSuccess = isSuccess;
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

}
