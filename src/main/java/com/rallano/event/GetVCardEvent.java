/*
 * Result of fetching a vCard: success flag, the VcardInterface.VcardEntrance value the caller
 * passed, the Vcard itself, and error code and message.
 */
package com.rallano.event;

import com.rallano.bean.Vcard;
import com.rallano.xmpp.baseinterface.VcardInterface;

public class GetVCardEvent extends BaseEvent {

	public VcardInterface.VcardEntrance vcardEntrance;
	public Vcard vcard;
	public int errorCode;
	public String errorMsg;
	public boolean isSuccess;
	

	
	/**
	 * isSuccess comes first in the arguments but is assigned last; the order has no effect, since
	 * every step is a plain field store.
	 */
	public GetVCardEvent( boolean isSuccess,VcardInterface.VcardEntrance vcardEntrance,Vcard vcard,int errorCode,String errorMsg) {
		this.vcardEntrance = vcardEntrance;
		this.vcard = vcard;
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
		this.isSuccess = isSuccess;
		
	}

}
