/*
 * Asks for the count of offline public-account notifications for a user and posts the result as an
 * OfflinePublicNotifyCountBusiness. With no network, it skips XmppSend and reports LOCAL_NOT_NET
 * directly; onSuccess and onError both funnel into sendNotice.
 */
package com.rallano.xmpp.appinterface;

import android.os.Message;

import com.rallano.base.EbnewApplication;
import com.rallano.business.app.OfflinePublicNotifyCountBusiness;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.ThreadUtils;
import com.rallano.xmpp.XmppCallback;
import com.rallano.xmpp.XmppSend;

public class OfflinePublicNotifyCountInterface {
	
	public void getOfflinePublicNotifyCount(String username) {
		if (CommonUtils.isNetWorkConnected(EbnewApplication.getInstance())) {
			XmppSend.getInstance().getOfflinePublicNotifyCountExXI(username,this);
		} else {
			onError(EbnewApplication.LOCAL_NOT_NET, "获得离线应用消息数量失败，本地网络异常");
		}
	}
	
	void onSuccess(int totalnumber) {
		sendNotice(true, totalnumber, 0, null);
	}
	
	void onError(int errorCode, String errorMsg) {
		// Errors carry totalnumber -1, while successes carry errorCode 0 and a null message, so
		// receivers tell them apart by isSuccess.
		sendNotice(false, -1, errorCode, errorMsg);
	}
	
	void sendNotice(boolean isSuccess,int totalnumber,int errorCode,String errorMsg){
		Message msg = Message.obtain();
		msg.what = XmppCallback.COMMON_BUSINESS;
		msg.obj=new OfflinePublicNotifyCountBusiness(isSuccess,totalnumber,errorCode,errorMsg);
		ThreadUtils.checkThreadAndSendMsg(msg);
	}
}
