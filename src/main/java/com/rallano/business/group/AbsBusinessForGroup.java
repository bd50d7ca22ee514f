/*
 * Base for group requests that travel over XMPP and report back through this same object. A caller
 * invokes sendRequest, which checks parameters and connectivity before the subclass sends with
 * this object as the callback. onSuccess or onError then stores the outcome in the fields and
 * posts a message carrying this object. businessHandle runs the subclass handling and, for a
 * successful request that wants a receipt, reports the stored version.
 */
package com.rallano.business.group;

import android.os.Message;

import com.rallano.base.EbnewApplication;
import com.rallano.business.BaseBusiness;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.L;
import com.rallano.otherutils.ProgressDlgUtil;
import com.rallano.otherutils.T;
import com.rallano.otherutils.ThreadUtils;
import com.rallano.xmpp.ICallbackForPipeline;
import com.rallano.xmpp.ISendRequestToPipeline;
import com.rallano.xmpp.XmppCallback;
import com.rallano.xmpp.message.SendMessageVersionInerface;

public abstract class AbsBusinessForGroup implements ISendRequestToPipeline, ICallbackForPipeline, 
																	BaseBusiness{

	/**
	 * Outcome fields are written only by onSuccess and onError; until one of them runs they keep
	 * Java defaults, so isSuccess is false.
	 */
	protected boolean isSuccess;

	protected int errorCode;
	protected String errorMessage;
	protected String version;
	
	@Override
	public final void businessHandle() {
		businessHandleImp();
		/*成功且需要回执时发送最新版本号*/
		if(isSuccess && needReceipt()) {
			SendMessageVersionInerface sendMessageVersionInerface = new SendMessageVersionInerface();
			sendMessageVersionInerface.sendMessageVersionExXI(version);
		}
	}
	

	@Override
	public void onSuccess(String version) {
		L.e("java的AbsBusinessForGroup结果被调用了版本号："+version);
		this.isSuccess = true;
		this.version = version;
		this.errorCode = 0;
		// Clearing the error fields keeps the getters from reporting an earlier failure next to
		// this success.
		this.errorMessage = "";
		L.e(getTag(), getTag()+"的结果被调用了版本号："+version);
		sendNotice(getCommonMessage(true, version, 0, null));
	}

	@Override
	public void onError(int errorCode, String errorMessage) {
		this.isSuccess = false;
		// After a failure getMessageVersion returns an empty string, and no receipt is sent
		// because isSuccess is false.
		this.version = "";
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		sendNotice(getCommonMessage(false, null, errorCode, errorMessage));
	}

	

	@Override
	public final void sendRequest() {
		// The parameter check comes first, so bad input causes no network check and no offline
		// toast; when either check fails, no callback runs and the fields keep their previous
		// values.
		if (!checkParameter()) {
			L.d(getTag(), "需要的参数不全，请求失败");
			return;
		}

		if (checkNetConnection()) {
			sendRequestImp();
		}
	}
	

	private Message getCommonMessage(boolean isSuccess, String version,
			int errorCode, String errorMsg) {
		Message msg = Message.obtain();
		msg.what = XmppCallback.COMMON_BUSINESS;
		// what is COMMON_BUSINESS and obj is this object. The outcome travels in the object's
		// fields, not in the message.
		msg.obj = this;
		return msg;
	}
	
	private boolean checkNetConnection() {
		// When offline, feedback goes to the UI thread of the last activity in the list, because
		// toasts and dialogs must run there; with an empty list nothing is shown and false is
		// still returned.
		boolean ret = false;
		if (CommonUtils.isNetWorkConnected(EbnewApplication.getInstance())) {
			ret = true;
		} else {
			if(EbnewApplication.activities.size() > 0){
				EbnewApplication.activities.get(EbnewApplication.activities.size() - 1).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						ProgressDlgUtil.stopProgressDlg();
						T.showShort(EbnewApplication.getInstance(), "网络中断，请连接网络");
						L.e("网络中断，请连接网络");
					}
				});
			}
		}
		return ret;
	}
	
	void sendNotice(Message msg) {
		ThreadUtils.checkThreadAndSendMsg(msg);
	}

	public boolean getCommunicationStatus() {
		return isSuccess;
	}

	public String getMessageVersion() {
		return version;
	}

	// 获取错误原因
	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/************************************ abstract methods *********************************/
	
	protected abstract boolean needReceipt();
	
	protected abstract void businessHandleImp() ;
	
	protected abstract void sendRequestImp();
	
	protected abstract boolean checkParameter();
	
	protected abstract String getTag();

}
