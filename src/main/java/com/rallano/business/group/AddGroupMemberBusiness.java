/*
 * Adds the given users to a group room, posts the outcome as an AddGroupMemberEvent once the
 * result arrives, and has the base class send a version receipt on success.
 */
package com.rallano.business.group;

import android.text.TextUtils;

import com.rallano.event.AddGroupMemberEvent;
import com.rallano.httputils.UrlManager;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.L;
import com.rallano.xmpp.XmppSend;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class AddGroupMemberBusiness extends AbsBusinessForGroup {
	public static final String TAG = "AddGroupMemberBusiness";
	private String roomId;
	private ArrayList<UserInfo> userInfoList;

	public AddGroupMemberBusiness(String roomId, ArrayList<UserInfo> userInfos) {
		this.roomId = roomId;
		this.userInfoList = userInfos;
	}

	@Override
	protected boolean needReceipt() {
		return true;
	}


	@Override
	protected void businessHandleImp() {
		EventBus.getDefault().post(new AddGroupMemberEvent(isSuccess, errorCode, errorMessage));
	}

	@Override
	protected void sendRequestImp() {
		// The room id becomes a bare group JID: a name without @ gets the group suffix appended,
		// and any resource part after a slash is removed. The field itself is reassigned, so later
		// reads and the posted event see the normalized id.
		if (!roomId.contains("@")) {
			roomId = roomId + UrlManager.INSTANCE.getGroupJidSuffix();
		}
		if (roomId.contains("/")){
			roomId = CommonUtils.jidRemoveResource(roomId);
		}

		XmppSend.getInstance().addGroupMemberExXI(userInfoList, roomId, this);
	}

	@Override
	protected boolean checkParameter() {
		boolean ret = true;
		// The list must be non-null; an empty list or an empty room id stops the request here.
		if (TextUtils.isEmpty(roomId) || userInfoList.isEmpty()) {
			ret = false;
			L.d(TAG, "需要的参数不全，请求失败");
		}

		return ret;
	}

	@Override
	protected String getTag() {
		return TAG;
	}

	public static class UserInfo{
		public String jid;
		public String nick;
	}
}
