/*
 * Holds the App being bound and reports bind results as a YuecaiAccountBindBusiness, posted
 * through ThreadUtils.checkThreadAndSendMsg with true as its second argument.
 * yuecaiAccountBindExXI stores the App only when the two-argument network check passes; otherwise
 * it reports LOCAL_NOT_NET. Each notice carries the stored App.
 */
package com.rallano.xmpp.appinterface;

import android.os.Message;

import com.rallano.base.EbnewApplication;
import com.rallano.bean.App;
import com.rallano.business.app.YuecaiAccountBindBusiness;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.ThreadUtils;
import com.rallano.xmpp.XmppCallback;

public class YuecaiAccountBindInerface {
	
	private App app;
	
	public void yuecaiAccountBindExXI(App app) {
		if (CommonUtils.isNetWorkConnected(EbnewApplication.getInstance(),0)) {
			this.app  = app;
		} else {
			onError(EbnewApplication.LOCAL_NOT_NET, "网络异常");
		}
	}
	
	void onSuccess(boolean isNeedLogin,String redirecturl) {
		sendNotice(true,isNeedLogin,redirecturl,0, null);
	}
	
	void onError(int errorCode, String errorMsg) {
		sendNotice(false, false,null, errorCode, errorMsg);
	}
	
	void sendNotice(boolean isSuccess,boolean isNeedLogin,String redirecturl,int errorCode,String errorMsg){
		Message msg = Message.obtain();
		msg.what = XmppCallback.COMMON_BUSINESS;
		// this.app is whatever yuecaiAccountBindExXI last stored, or null if no call has passed
		// the network check.
		msg.obj=new YuecaiAccountBindBusiness(isSuccess,isNeedLogin,redirecturl,errorCode,errorMsg,this.app);
		ThreadUtils.checkThreadAndSendMsg(msg,true);
	}
}
