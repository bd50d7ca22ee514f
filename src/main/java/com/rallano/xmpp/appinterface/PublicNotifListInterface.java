/*
 * Fetches offline public-account notifications for the signed-in user and posts them as an
 * OfflinePublicNotifyListBusiness. The JID comes from EbnewApplication's current user, passed
 * through CommonUtils.jidRemoveAt. The range is fixed at start 0 and end 10, and the method takes
 * no parameters of its own. Without a network, it reports LOCAL_NOT_NET instead of calling
 * XmppSend.
 */
package com.rallano.xmpp.appinterface;

import android.os.Message;

import com.rallano.base.EbnewApplication;
import com.rallano.bean.AppMessage;
import com.rallano.business.app.OfflinePublicNotifyListBusiness;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.ThreadUtils;
import com.rallano.xmpp.XmppCallback;
import com.rallano.xmpp.XmppSend;

import java.util.ArrayList;

public class PublicNotifListInterface {
	
	public void getOfflinePublicNotifyList() {
		if (CommonUtils.isNetWorkConnected(EbnewApplication.getInstance())) {
			XmppSend.getInstance().getOfflinePublicNotifyListExXI(CommonUtils.jidRemoveAt(EbnewApplication.getInstance().getCurrUserJid()),0, 10, this);	
		} else {
			onError(EbnewApplication.LOCAL_NOT_NET, "获得离线应用消息失败，本地网络异常");
		}
	}
	
	void onSuccess(final ArrayList<AppMessage> appmsgItemArray) {
		sendNotice(true, appmsgItemArray, 0, null);
	}
	
	void onError(int errorCode, String errorMsg) {
		// Errors send a null list; successes send the given list with errorCode 0 and a null
		// message.
		sendNotice(false, null, errorCode, errorMsg);
	}
	
	void sendNotice(boolean isSuccess,ArrayList<AppMessage> appmsgItemArray,int errorCode,String errorMsg){
		Message msg = Message.obtain();
		msg.what = XmppCallback.COMMON_BUSINESS;
		msg.obj=new OfflinePublicNotifyListBusiness(isSuccess,appmsgItemArray,errorCode,errorMsg);
		ThreadUtils.checkThreadAndSendMsg(msg);
	}
}
