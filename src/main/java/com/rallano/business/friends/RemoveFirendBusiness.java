/*
 * Deletes a friend over XMPP, passing itself to XmppSend as the reply target. When the reply
 * reports success, it removes local traces of that contact. It drops the contact's message table,
 * deletes the conversation entry, and posts a ContactChangeEvent with ACTION_DELETE. needReceipt
 * returns false here, while the add/delete friend business returns true.
 */
package com.rallano.business.friends;

import android.text.TextUtils;

import com.rallano.bean.Message;
import com.rallano.business.group.AbsBusinessForGroup;
import com.rallano.event.ContactChangeEvent;
import com.rallano.otherutils.CommonDBUtils;
import com.rallano.otherutils.L;
import com.rallano.xmpp.XmppSend;
import com.lidroid.xutils.exception.DbException;

import de.greenrobot.event.EventBus;

public class RemoveFirendBusiness extends AbsBusinessForGroup {

	public static final String TAG = "RemoveFirendBusiness";

	private String mUserName;

	public RemoveFirendBusiness(String userName) {
		mUserName = userName;
	}

	@Override
	protected boolean needReceipt() {
		return false;
	}

	@Override
	protected void businessHandleImp() {
		if (isSuccess) {
			// 与此联系人相关的聊天记录都清了
			try {
				// The message table name is derived from the user name, so each contact has its
				// own table and dropping it removes that whole history.
				CommonDBUtils.getDbUtils().dropTable(Message.class, CommonDBUtils.getMsgTableName(mUserName));
				CommonDBUtils.deleteConversationById(mUserName);
				// Unlike the change that AddOrDeleteFirendBusiness posts, this carries no roster.
				EventBus.getDefault().post(new ContactChangeEvent(mUserName, ContactChangeEvent.ACTION_DELETE));
			} catch (DbException e) {
				// If dropping the table fails, the conversation stays and no delete event is
				// posted.
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void sendRequestImp() {
		// 发送删除好友XMPP协议
		XmppSend.getInstance().removeFirendExXI(mUserName, this);
	}

	@Override
	protected boolean checkParameter() {
		if (TextUtils.isEmpty(mUserName)) {
			L.d(TAG, "需要的参数不全，请求失败");
			return false;
		}
		return true;
	}

	@Override
	protected String getTag() {
		return TAG;
	}
}
