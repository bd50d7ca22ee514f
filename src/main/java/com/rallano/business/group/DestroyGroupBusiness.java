/*
 * Cleans up local data after a group destroy result, then notifies content observers on a fixed
 * exit URI. The database is touched only on success, but the notification is always sent.
 */
package com.rallano.business.group;

import android.net.Uri;

import com.rallano.base.EbnewApplication;
import com.rallano.bean.DBTableVersion;
import com.rallano.bean.GroupInfo;
import com.rallano.bean.GroupUser;
import com.rallano.business.BaseBusiness;
import com.rallano.otherutils.CommonDBUtils;
import com.rallano.otherutils.CommonUtils;
import com.lidroid.xutils.exception.DbException;

public class DestroyGroupBusiness implements BaseBusiness{

	private boolean isSuccess;
	private int errorCode;
	private String errorMessage;
	private String roomId;

	public DestroyGroupBusiness(boolean isSuccess, int errorCode, String errorMsg, String roomId) {
		this.isSuccess = isSuccess;
		this.errorCode = errorCode;
		this.errorMessage = errorMsg;
		this.roomId = roomId;
	}

	@Override
	public void businessHandle() {
		if (isSuccess) {
			handleDB();
		}
		sendNoticeForEnter();
	}

	private void handleDB() {
		// Removes, in order, the group's row, its member table, its chat messages, its
		// conversation and its version row; a DbException stops the remaining steps. The member
		// table and the version row both use the name groupuser + jidRemoveAt(roomId), so the two
		// must stay in step.
		try {
			CommonDBUtils.getDbUtils().deleteById(GroupInfo.class, roomId, "grouptable");
			CommonDBUtils.getDbUtils().dropTable(GroupUser.class, "groupuser" + CommonUtils.jidRemoveAt(roomId));
			CommonDBUtils.deleteOneUserChats(roomId);
			CommonDBUtils.deleteConversationById(roomId);
			CommonDBUtils.getDbUtils().deleteById(DBTableVersion.class, "groupuser" + CommonUtils.jidRemoveAt(roomId), null);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	private void sendNoticeForEnter(){
		EbnewApplication.getInstance().getContentResolver().notifyChange(Uri.parse("content://ebnew/groupUserInfoChange/myexit"), null);
	}
}
