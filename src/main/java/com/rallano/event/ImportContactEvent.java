/*
 * Result of a contact import: success flag, error code and message, and the list of Vcard entries,
 * stored by reference without copying.
 */
package com.rallano.event;

import com.rallano.bean.Vcard;

import java.util.ArrayList;

public class ImportContactEvent extends BaseEvent {

	public boolean isSuccess;
	public int errorCode;
	public String errorMessage;
	public ArrayList<Vcard> mVCardList;

	
	
	public ImportContactEvent(boolean isSuccess, int errorCode,
			String errorMessage,ArrayList<Vcard> vCardList) {
		this.isSuccess = isSuccess;
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		mVCardList = vCardList;
	}

}
