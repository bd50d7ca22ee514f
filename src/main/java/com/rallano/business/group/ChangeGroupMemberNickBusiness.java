/*
 * Requests a group nickname change and, after the result, posts a ChangeGroupMemberNickEvent with
 * the outcome, the room id and the requested nick; no version receipt is sent.
 */
package com.rallano.business.group;

import android.text.TextUtils;

import com.rallano.event.ChangeGroupMemberNickEvent;
import com.rallano.httputils.UrlManager;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.L;
import com.rallano.xmpp.XmppSend;

import de.greenrobot.event.EventBus;

public class ChangeGroupMemberNickBusiness extends AbsBusinessForGroup {
	public static final String TAG = "ChangGroupMemberNickBusiness";
	public String roomId;
	public String nickName;

	public ChangeGroupMemberNickBusiness(String roomId, String nickName) {
		this.roomId = roomId;
		this.nickName = nickName;
	}

	@Override
	protected boolean needReceipt() {
		return false;
	}

	@Override
	protected void businessHandleImp() {
		// roomId here holds the value sendRequestImp normalized, so listeners receive the bare
		// group JID rather than the id passed to the constructor.
		EventBus.getDefault().post(new ChangeGroupMemberNickEvent(isSuccess, errorCode, errorMessage, roomId, nickName));
	}

	@Override
	protected void sendRequestImp() {
		// A name without @ gets the group suffix, and a /resource part is stripped; the field is
		// overwritten in place.
		if (!roomId.contains("@")) {
			roomId = roomId + UrlManager.INSTANCE.getGroupJidSuffix();
		}
		if (roomId.contains("/")){
			roomId = CommonUtils.jidRemoveResource(roomId);
		}

		XmppSend.getInstance().changGroupMemberNickExXI(roomId, nickName, this);
	}

	@Override
	protected boolean checkParameter() {
		boolean ret = true;
		// Both strings are required; sendRequestImp calls contains on roomId and needs it
		// non-null.
		if (TextUtils.isEmpty(roomId) || TextUtils.isEmpty(nickName)) {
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
