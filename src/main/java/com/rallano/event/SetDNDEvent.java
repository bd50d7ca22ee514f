/*
 * Result of a block setting: success flag, target jid, whether the target is a user, the block
 * flag, and error code and message.
 */
package com.rallano.event;

public class SetDNDEvent extends BaseEvent {

	public boolean isSuccess;
	public String jid;
	public boolean isUser;
	public boolean block;
	public int errorCode;
	public String errorMessage;

	public SetDNDEvent(boolean isSuccess, String jid,
			boolean isUser, boolean block, int errorCode, String errorMessage) {
		this.isSuccess = isSuccess;
		this.jid = jid;
		this.isUser = isUser;
		this.block = block;
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

}
