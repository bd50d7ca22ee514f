/*
 * Result of changing a group's subject: success flag, error code and message, plus the room id,
 * new subject and nickname, stored in argument order.
 */
package com.rallano.event;

public class ChangeGroupSubjectEvent extends BaseEvent {

	public boolean isSuccess;
	public int errorCode;
	public String errorMessage;
	public String roomId;
	public String roomSubject;
	public String nickName;
	


	
	
	public ChangeGroupSubjectEvent(boolean isSuccess, int errorCode,
			String errorMessage,String roomId,String roomSubject,String nickName) {
		this.isSuccess = isSuccess;
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.roomId = roomId;
		this.roomSubject = roomSubject;
		this.nickName = nickName;
	}

}
