/*
 * Result of a version check: success flag, upgrade type, url, description, error code and message,
 * plus the CheckVersionInterface.CheckVersionEntrance value passed by the caller. Every field is
 * public and is assigned once, in the constructor.
 */
package com.rallano.event;

import com.rallano.xmpp.baseinterface.CheckVersionInterface;

public class CheckVersionEvent extends BaseEvent {

	public boolean isSuccess;
	public int upgradetype;
	public String url;
	public String desc;
	public int errorCode;
	public String errorMessage;
	public CheckVersionInterface.CheckVersionEntrance checkVersionEntrance;

	
	
	public CheckVersionEvent(boolean isSuccess, int upgradetype, String url,
			String desc, int errorCode, String errorMessage, CheckVersionInterface.CheckVersionEntrance checkVersionEntrance) {
		this.isSuccess = isSuccess;
		this.upgradetype = upgradetype;
		this.url = url;
		this.desc = desc;
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.checkVersionEntrance = checkVersionEntrance;
	}

}
