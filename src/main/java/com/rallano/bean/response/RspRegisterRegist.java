/*
 * Registration result; when status is false, the constructor translates error into message,
 * otherwise message stays null.
 */
package com.rallano.bean.response;

import com.rallano.util.ErrorCodeTranslation;

public class RspRegisterRegist {
	
	public boolean status;
	
	public int error;
	
	public String message;
	
	public RspRegisterRegist(boolean status, int error){
		this.status = status;
		this.error = error;
		if(!status){
			this.message = ErrorCodeTranslation.getErrorMessage(error);
		}
	}
}
