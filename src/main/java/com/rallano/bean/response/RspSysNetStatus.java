/*
 * Wraps a status code with its translated message; the constructor leaves mStatus false.
 */
package com.rallano.bean.response;

import com.rallano.util.ErrorCodeTranslation;

public class RspSysNetStatus {
	
	public boolean mStatus;
	
	public int mStatusCode;
	
	public String mMessage;
	
	public RspSysNetStatus(int statusCode){
		
		this.mStatusCode = statusCode;
		
		this.mMessage = ErrorCodeTranslation.getErrorMessage(statusCode);
	}

}
