/*
 * Requests the list of public-account apps and posts the result as a PublicListBusiness via
 * ThreadUtils.checkThreadAndSendMsg. The network check uses the two-argument isNetWorkConnected
 * with 0; when it fails, onError fires at once with LOCAL_NOT_NET and no native request is made.
 */
package com.rallano.xmpp.appinterface;

import android.os.Message;

import com.rallano.base.EbnewApplication;
import com.rallano.bean.App;
import com.rallano.business.app.PublicListBusiness;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.ThreadUtils;
import com.rallano.xmpp.XmppCallback;
import com.rallano.xmpp.XmppSend;

import java.util.ArrayList;

public class PublicListInterface {
	
	public void publicListRequestExXI() {
		if (CommonUtils.isNetWorkConnected(EbnewApplication.getInstance(),0)) {
			XmppSend.getInstance().publicListRequestExXI(this);
		} else {
			onError(EbnewApplication.LOCAL_NOT_NET, "获取应用列表失败，本地网络异常");
		}
	}
	
	void onSuccess(ArrayList<App> appItemArray) {
		sendNotice(true, appItemArray, 0, null);
	}
	
	void onError(int errorCode, String errorMsg) {
		// Failure passes a null list, so readers of PublicListBusiness need to check isSuccess
		// before using it.
		sendNotice(false, null, errorCode, errorMsg);
	}
	
	void sendNotice(boolean isSuccess,ArrayList<App> appItemArray,int errorCode,String errorMsg){
		Message msg = Message.obtain();
		msg.what = XmppCallback.COMMON_BUSINESS;
		msg.obj=new PublicListBusiness(isSuccess,appItemArray,errorCode,errorMsg);
		ThreadUtils.checkThreadAndSendMsg(msg);
	}
}
