/*
 * Result of leaving a group: success flag, error code and message, and isMyQuit as passed by the
 * caller.
 */
package com.rallano.event;

public class QuitGroupEvent extends BaseEvent {

	public boolean isSuccess;
	public int errorCode;
	public String errorMessage;
	public boolean isMyQuit;
	


	
	
	public QuitGroupEvent(boolean isSuccess, int errorCode,
			String errorMessage,boolean isMyQuit) {
		this.isSuccess = isSuccess;
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.isMyQuit = isMyQuit;
	}

}
