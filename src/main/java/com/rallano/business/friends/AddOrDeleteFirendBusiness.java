/*
 * Sends a request over XMPP to add or remove a friend, then records the subscription state that
 * follows from the reply. sendRequestImp passes this object to XmppSend as the reply target.
 * businessHandleImp reads the inherited isSuccess flag. On success it loads the stored Roster row
 * for the jid, or builds a new one, and sets its subscription and ask fields from the add/remove
 * flag. It then hands the row to the listener if one was given, otherwise posts it in a
 * ContactChangeEvent.
 */
package com.rallano.business.friends;

import android.text.TextUtils;

import com.rallano.bean.LocalContact;
import com.rallano.bean.Roster;
import com.rallano.business.group.AbsBusinessForGroup;
import com.rallano.event.ContactChangeEvent;
import com.rallano.otherutils.CommonDBUtils;
import com.rallano.otherutils.L;
import com.rallano.xmpp.XmppSend;
import com.lidroid.xutils.exception.DbException;

import de.greenrobot.event.EventBus;

/**
 * 添加删除好友业务处理
 */
public class AddOrDeleteFirendBusiness extends AbsBusinessForGroup {

	private IRemoteListener listener;

	public static final String TAG = "AddGroupMemberBusiness";

	private String jid;

	// true打招呼
	// false 删除
	private boolean mIsAgree;

	public AddOrDeleteFirendBusiness(String username, boolean isAgree) {
		jid = username;
		mIsAgree = isAgree;
	}
	/**
	 * The jid comes from the contact's user, so localContact and its user must both be non-null.
	 */
	public AddOrDeleteFirendBusiness(LocalContact localContact, boolean isAgree, IRemoteListener listener) {
		jid = localContact.getUser().jid;
		mIsAgree = isAgree;
		this.listener = listener;
	}

	@Override
	protected boolean needReceipt() {
		return true;
	}

	@Override
	protected void businessHandleImp() {
		if (isSuccess) {
			try {
				Roster roster = CommonDBUtils.getDbUtils().findById(Roster.class, jid, null);
				if (roster == null) {
					roster = new Roster();
					roster.jid = jid;
				}
				// The roster row is not saved here and only shows the requested state. For
				// example, an add gives subscription none with ask subscribe.
				if (mIsAgree) {
					roster.subscription = "none";
					roster.ask = "subscribe";
				} else {
					roster.subscription = "remove";
					roster.ask = "unsubscribe";
				}
				if (listener != null) {
					listener.onSuccess(roster);
				} else {
					ContactChangeEvent evt = new ContactChangeEvent(jid, ContactChangeEvent.ACTION_CHANGE);
					evt.setRoster(roster);
					EventBus.getDefault().post(evt);
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		} else {
			// Without a listener, a failed reply produces no notice at all.
			if (listener != null) {
				listener.onFailed();
			}
		}
	}

	@Override
	protected void sendRequestImp() {
		// 发送添加或删除好友XMPP协议
		XmppSend.getInstance().addOrRemoveFirendExXI(jid, mIsAgree, this);
	}

	@Override
	protected boolean checkParameter() {
		if (TextUtils.isEmpty(jid)) {
			L.d(TAG, "需要的参数不全，请求失败");
			return false;
		}
		return true;
	}

	@Override
	protected String getTag() {
		return TAG;
	}

	public interface IRemoteListener {
		void onSuccess(Roster roster);
		void onFailed();
	}
}
