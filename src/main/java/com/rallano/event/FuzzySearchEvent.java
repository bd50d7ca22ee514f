/*
 * Search result event whose list is converted when the event is built.
 */
package com.rallano.event;

import com.rallano.bean.FuzzySearchResult;
import com.rallano.bean.response.RspFuzzySearch;

import java.util.ArrayList;

public class FuzzySearchEvent extends BaseEvent {
	public boolean isSuccess;
	public ArrayList<RspFuzzySearch> mSearchResultList;
	public int errorCode;
	public String errorMsg;

	public FuzzySearchEvent(boolean isSuccess,
			ArrayList<FuzzySearchResult> mSearchResultList, int errorCode,
			String errorMsg) {
		this.isSuccess = isSuccess;
		// The raw FuzzySearchResult list goes through RspFuzzySearch.getResult, and only the
		// returned RspFuzzySearch list is kept.
		this.mSearchResultList =  RspFuzzySearch.getResult(mSearchResultList);
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
	}

}
