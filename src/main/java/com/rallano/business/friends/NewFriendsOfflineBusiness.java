/*
 * Handles the new-friend requests cached while offline. On success it adds each user not already
 * in the application's waitList through increaseUnsettledUser. It then calls notifyChange on the
 * rosterchange content URI so observing screens refresh. On failure it only logs the error code
 * and message.
 */
package com.rallano.business.friends;

import android.net.Uri;

import com.rallano.base.EbnewApplication;
import com.rallano.bean.User;
import com.rallano.business.BaseBusiness;
import com.rallano.otherutils.L;

import java.util.ArrayList;

/**
 * 拉取离线缓存的新朋友
 */

public class NewFriendsOfflineBusiness implements BaseBusiness {

	private boolean isSuccess;
	private ArrayList<User> list;
	private int errorCode;
	private String errorMessage;

	public NewFriendsOfflineBusiness(boolean isSuccess, ArrayList<User> list, int errorCode, String errorMessage) {
		this.isSuccess = isSuccess;
		this.list = list;
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	@Override
	public void businessHandle() {
		if (isSuccess) {
			for (User user : list) {
				// The check relies on User equality, so a user who is already waiting is not
				// counted again.
				if (!EbnewApplication.getInstance().waitList.contains(user)) {
					EbnewApplication.getInstance().increaseUnsettledUser(user);
				}
			}
			sendNoticeForEnter();
		}else{
			L.e("拉取新商友列表失败-code:"+errorCode+",msg:"+errorMessage);
		}

	}

	// 通知fragment更新
	private void sendNoticeForEnter() {
		EbnewApplication.getInstance().getContentResolver().notifyChange(Uri.parse("content://ebnew/rosterchange"), null);
	}

}
