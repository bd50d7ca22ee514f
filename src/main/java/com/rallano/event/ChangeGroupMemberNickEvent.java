/*
 * Result of changing a member's nickname in a group: success flag, error code and message, plus
 * the room id and nickname, each stored as passed.
 */
package com.rallano.event;

public class ChangeGroupMemberNickEvent extends BaseEvent {

	public boolean isSuccess;
	public int errorCode;
	public String errorMessage;
	public String roomId;
	public String nickName;
	


	
	
	public ChangeGroupMemberNickEvent(boolean isSuccess, int errorCode,
			String errorMessage,String roomId,String nickName) {
		this.isSuccess = isSuccess;
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.roomId = roomId;
		this.nickName = nickName;
	}

}
