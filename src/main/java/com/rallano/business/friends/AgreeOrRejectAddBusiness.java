/*
 * Sends an accept or decline answer to a friend invitation over XMPP and passes itself to XmppSend
 * as the reply target. businessHandleImp does nothing with the reply. checkParameter accepts any
 * user name, null or empty included, so the send step receives whatever name the caller passed in.
 */
package com.rallano.business.friends;

import com.rallano.business.group.AbsBusinessForGroup;
import com.rallano.xmpp.XmppSend;

/**
 * 接受或拒绝好友邀请业务处理
 */
public class AgreeOrRejectAddBusiness extends AbsBusinessForGroup {

	public static final String TAG = "AgreeOrRejectAddBusiness";

	private String mUserName;
	// true接受好友邀请
	// false拒绝
	private boolean mIsAgree;

	public AgreeOrRejectAddBusiness(String username, boolean isAgree) {
		mUserName = username;
		mIsAgree = isAgree;
	}

	@Override
	protected boolean needReceipt() {
		return true;
	}

	@Override
	protected void businessHandleImp() {

	}

	@Override
	protected void sendRequestImp() {

		// 发送接受或拒绝好友邀请XMPP协议
		XmppSend.getInstance().agreeOrRejectFirendExXI(mUserName, mIsAgree, this);
	}

	@Override
	protected boolean checkParameter() {

		return true;
	}

	@Override
	protected String getTag() {
		return TAG;
	}

	public static class UserInfo {
		//对方的用户名
		public String jid;
		//对方的花名
		public String nick;
	}
}
