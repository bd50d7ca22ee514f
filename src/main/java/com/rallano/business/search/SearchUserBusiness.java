/*
 * Carries the result of a fuzzy user search and relays it, unchanged, to UI subscribers as a
 * FuzzySearchEvent on the default EventBus.
 */
package com.rallano.business.search;

import com.rallano.bean.FuzzySearchResult;
import com.rallano.business.BaseBusiness;
import com.rallano.event.FuzzySearchEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class SearchUserBusiness implements BaseBusiness {

	private boolean isSuccess;
	private ArrayList<FuzzySearchResult> list;
	private int errorCode;
	private String errorMsg;
	
	
	
	public SearchUserBusiness(boolean isSuccess, ArrayList<FuzzySearchResult> list, int errorCode, String errorMsg) {
		this.isSuccess = isSuccess;
		this.list = list;
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
	}

	@Override
	public void businessHandle() {
		// Nothing is stored locally. A failed search still posts an event carrying its error code
		// and message, so subscribers must check isSuccess.
		sendNoticeForEnter();
		
	}
	
	 /**
     * 发送事件通知给UI层
     */
	private void sendNoticeForEnter(){
		EventBus.getDefault().post(new FuzzySearchEvent(isSuccess, list, errorCode, errorMsg));
	}

}
