/*
 * Requests a nickname change in a group room; the base callbacks store the result, nothing further
 * is done with it, and no version receipt is sent.
 */
package com.rallano.business.group;

import android.text.TextUtils;

import com.rallano.httputils.UrlManager;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.L;
import com.rallano.xmpp.XmppSend;

public class ChangGroupMemberNickBusiness extends AbsBusinessForGroup {
	public static final String TAG = "ChangGroupMemberNickBusiness";
	private String mRoomId;
	private String mNickName;

	public ChangGroupMemberNickBusiness(String roomId, String nickName) {
		mRoomId = roomId;
		mNickName = nickName;
	}

	@Override
	protected boolean needReceipt() {
		return false;
	}


	@Override
	protected void businessHandleImp() {
	}

	@Override
	protected void sendRequestImp() {
		// The room id is normalized like the other group requests: the group suffix is appended
		// when there is no @, and a /resource part is stripped.
		if (!mRoomId.contains("@")) {
			mRoomId = mRoomId + UrlManager.INSTANCE.getGroupJidSuffix();
		}
		if (mRoomId.contains("/")){
			mRoomId = CommonUtils.jidRemoveResource(mRoomId);
		}

		XmppSend.getInstance().changGroupMemberNickExXI(mRoomId, mNickName, this);
	}

	@Override
	protected boolean checkParameter() {
		boolean ret = true;
		// Both values must be non-empty, which sendRequestImp relies on when it calls contains on
		// mRoomId.
		if (TextUtils.isEmpty(mRoomId) || TextUtils.isEmpty(mNickName)) {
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
