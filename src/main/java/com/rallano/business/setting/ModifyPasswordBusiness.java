/*
 * Applies the result of a password change. On success it stores the new password in preferences,
 * then it reports the outcome to subscribers through a PasswordModifyEvent on the default
 * EventBus.
 */
package com.rallano.business.setting;

import com.rallano.business.BaseBusiness;
import com.rallano.event.PasswordModifyEvent;
import com.rallano.otherutils.PreferenceUtils;

import de.greenrobot.event.EventBus;

public class ModifyPasswordBusiness implements BaseBusiness {
	
	private boolean isSuccess;
	private String newPass;
	private int errorCode;
	private String errorMsg;
	
	
	public ModifyPasswordBusiness(boolean isSuccess, String newPass,
			int errorCode, String errorMsg) {
		this.isSuccess = isSuccess;
		this.newPass = newPass;
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
	}






	@Override
	public void businessHandle() {
		// Only a successful change overwrites the stored "password" value, so a failure leaves the
		// earlier value in place.
		if(isSuccess) {
			PreferenceUtils.setPrefString("password", newPass);
		}
		// Posted in both branches, after any preference write. The event carries only the outcome
		// and error details, not the password.
		sendNoticeForEnter();
	}
	private void sendNoticeForEnter(){
		EventBus.getDefault().post(new PasswordModifyEvent(isSuccess, errorCode, errorMsg));
	}
	

}
