/*
 * Result of a vCard update, carrying the Vcard with optional error details.
 */
package com.rallano.event;

import com.rallano.bean.Vcard;

public class UpdateVCardEvent extends BaseEvent {

	public boolean isSuccess;
	public int errorCode;
	public String errorMsg;
	public Vcard user;
	
	public UpdateVCardEvent(boolean isSuccess, int errorCode,String errorMsg, Vcard user) {
		this.isSuccess = isSuccess;
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
		this.user = user;
	}

	/**
	 * Leaves errorCode at 0 and errorMsg null, so receivers get no error details.
	 */
	public UpdateVCardEvent(boolean isSuccess,  Vcard user) {
		this.isSuccess = isSuccess;
		this.user = user;
	}
}
