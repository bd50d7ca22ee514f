/*
 * Relays the outcome of a feedback submission to subscribers as a FeedbackResultCallbackEvent on
 * the default EventBus, and does no other work.
 */
package com.rallano.business.setting;

import com.rallano.business.BaseBusiness;
import com.rallano.event.FeedbackResultCallbackEvent;

import de.greenrobot.event.EventBus;

public class SendFeedbackBusiness implements BaseBusiness {

	private boolean isSuccess;
	private int errorCode;
	private String errorMsg;
	
	
	public SendFeedbackBusiness(boolean isSuccess, int errorCode,
			String errorMsg) {
		this.isSuccess = isSuccess;
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
	}


	@Override
	public void businessHandle() {
		// Runs the same way for success and failure, so subscribers tell them apart by the
		// isSuccess flag in the event.
		sendNoticeForEnter();
	}
	
	
	private void sendNoticeForEnter(){
		EventBus.getDefault().post(new FeedbackResultCallbackEvent(isSuccess, errorCode, errorMsg));
	}

}
