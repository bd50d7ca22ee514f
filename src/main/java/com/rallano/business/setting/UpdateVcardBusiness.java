/*
 * Applies a vCard update result. On success it saves the Vcard through the shared DbUtils
 * instance, then it posts an UpdateVCardEvent carrying the outcome and the Vcard to EventBus
 * subscribers.
 */
package com.rallano.business.setting;

import com.rallano.bean.Vcard;
import com.rallano.business.BaseBusiness;
import com.rallano.event.UpdateVCardEvent;
import com.rallano.otherutils.CommonDBUtils;
import com.lidroid.xutils.exception.DbException;

import de.greenrobot.event.EventBus;

public class UpdateVcardBusiness implements BaseBusiness {
	
	private boolean isSuccess;
	private int errorCode;
	private String errorMsg;
	private Vcard vcard;
	
	
	
	public UpdateVcardBusiness(boolean isSuccess, int errorCode,
			String errorMsg, Vcard vcard) {
		this.isSuccess = isSuccess;
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
		this.vcard = vcard;
	}



	@Override
	public void businessHandle() {
		if(isSuccess) {
			// A database error inside handleDB is only printed, so the event that follows still
			// reports success.
			handleDB();
		}
		sendNoticeForEnter();
	}
	private void sendNoticeForEnter(){
		EventBus.getDefault().post(new UpdateVCardEvent(isSuccess, errorCode, errorMsg, vcard));
	}
	
	
	private void handleDB() {
		try {
			// saveOrUpdate inserts the Vcard or updates its existing row, so repeated successful
			// updates for the same card keep one record.
			CommonDBUtils.getDbUtils().saveOrUpdate(vcard, null);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

}
