/*
 * Clears public-account notifications by id and reports the outcome as a ClearPublicNotifyBusiness
 * posted through ThreadUtils. clearPublicNotify checks the network first. If connected, it hands
 * itself to XmppSend.clearNotifyExXI; otherwise it fails at once with LOCAL_NOT_NET. onSuccess and
 * onError both end in sendNotice.
 */
package com.rallano.xmpp.appinterface;

import android.os.Message;

import com.rallano.base.EbnewApplication;
import com.rallano.business.app.ClearPublicNotifyBusiness;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.ThreadUtils;
import com.rallano.xmpp.XmppCallback;
import com.rallano.xmpp.XmppSend;

public class ClearPublicNotifyInterface {
	
	private boolean isOnline;
	
	public void clearPublicNotify(String msgid, boolean online) {
		if (CommonUtils.isNetWorkConnected(EbnewApplication.getInstance())) {
			// Stored before the native call because sendNotice reads it; when offline, it keeps
			// its prior value, which is false on a new object.
			isOnline = online;
			XmppSend.getInstance().clearNotifyExXI(msgid,online,this);	
		} else {
			onError(EbnewApplication.LOCAL_NOT_NET, "清除应用消息失败，本地网络异常");
		}
	}
	
	void onSuccess() {
		sendNotice(true, 0, null);
	}
	
	void onError(int errorCode, String errorMsg) {
		sendNotice(false, errorCode, errorMsg);
	}
	
	void sendNotice(boolean isSuccess,int errorCode,String errorMsg){
		Message msg = Message.obtain();
		// Every interface class here sends what COMMON_BUSINESS, so only the type of obj tells one
		// result from another.
		msg.what = XmppCallback.COMMON_BUSINESS;
		msg.obj=new ClearPublicNotifyBusiness(isSuccess,isOnline,errorCode,errorMsg);
		ThreadUtils.checkThreadAndSendMsg(msg);
	}
}
