/*
 * Changes a group room's subject, sending the new subject with a nick name. It then posts a
 * ChangeGroupSubjectEvent carrying the outcome and all three inputs, and the base class sends a
 * version receipt on success.
 */
package com.rallano.business.group;

import android.text.TextUtils;

import com.rallano.event.ChangeGroupSubjectEvent;
import com.rallano.httputils.UrlManager;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.L;
import com.rallano.xmpp.XmppSend;

import de.greenrobot.event.EventBus;

public class ChangeGroupSubjectBusiness extends AbsBusinessForGroup {
	public static final String TAG = "ChangGroupSubjectBusiness";
	private String roomId;
	private String roomSubject;
	private String nickName;

	public ChangeGroupSubjectBusiness(String roomId, String roomSubject, String nickName) {
		this.roomId = roomId;
		this.roomSubject = roomSubject;
		this.nickName = nickName;
	}

	@Override
	protected boolean needReceipt() {
		return true;
	}


	@Override
	protected void businessHandleImp() {
		EventBus.getDefault().post(new ChangeGroupSubjectEvent(isSuccess, errorCode, errorMessage, roomId, roomSubject, nickName));
	}

	@Override
	protected void sendRequestImp() {
		// Same normalization as the other group requests; because the field is reassigned, the
		// event posted later carries the bare group JID.
		if (!roomId.contains("@")) {
			roomId = roomId + UrlManager.INSTANCE.getGroupJidSuffix();
		}
		if (roomId.contains("/")){
			roomId = CommonUtils.jidRemoveResource(roomId);
		}

		XmppSend.getInstance().changGroupSubjectExXI(roomId, roomSubject, nickName, this);
	}

	@Override
	protected boolean checkParameter() {
		boolean ret = true;
		// All three strings are required, so an empty nick name blocks the request before any
		// network check.
		if (TextUtils.isEmpty(roomId) || TextUtils.isEmpty(roomSubject) || TextUtils.isEmpty(nickName)) {
			ret = false;
			L.d(TAG, "需要的参数不全，请求失败");
		}

		return ret;
	}

	@Override
	protected String getTag() {
		return TAG;
	}
}
