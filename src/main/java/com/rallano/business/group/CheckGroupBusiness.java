/*
 * Acts on the result of a group-existence check. After a successful check for a room that does not
 * exist, it calls joinGroupXI for that room with the user's shown name; an existing room or a
 * failed check is only logged to file and logcat.
 */
package com.rallano.business.group;

import com.rallano.base.EbnewApplication;
import com.rallano.business.BaseBusiness;
import com.rallano.otherutils.L;
import com.rallano.otherutils.SendRequsetUtils;

/**
 * 校验群是否存在
 */
public class CheckGroupBusiness implements BaseBusiness {

	private boolean isExist;
	private String errorMessage;
	private int errorCode;
	private String roomId;
	private boolean isSuccess;

	public CheckGroupBusiness(boolean isSuccess, boolean isExist, int errorCode, String errorMsg, String roomId) {
		this.isSuccess = isSuccess;
		this.isExist = isExist;
		this.errorCode = errorCode;
		this.errorMessage = errorMsg;
		this.roomId = roomId;
	}

	@Override
	public void businessHandle() {
		if (isSuccess) {
			if(!isExist){
				sendRequest();
			}else{
				L.writeFile(roomId+"群组已存在！");
				L.e(roomId+"群组已存在！");
			}
		}else{
			L.writeFile("群组是否存在接口：errorCode:" + errorCode + ",errorMsg:" + errorMessage);
			L.e("群组是否存在接口：errorCode:" + errorCode + ",errorMsg:" + errorMessage);
		}
	}

	private void sendRequest() {
		// The shown name comes from the application's current user object, so it must be set
		// before this runs.
		SendRequsetUtils.joinGroupXI(roomId, EbnewApplication.getInstance().myUser.getUserNameShown());
	}
}
