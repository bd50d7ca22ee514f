/*
 * Relays a file upload result, including the file name and URL it was given, to EventBus
 * subscribers as an UploadFileEvent. Nothing is stored locally.
 */
package com.rallano.business.setting;

import com.rallano.business.BaseBusiness;
import com.rallano.event.UploadFileEvent;

import de.greenrobot.event.EventBus;

public class UploadingFileBusiness implements BaseBusiness {

	private boolean isSuccess;
	private String fileName;
	private String url;
	private int errorCode;
	private String errorMsg;
	
	
	public UploadingFileBusiness(boolean isSuccess, String fileName,
			String url, int errorCode, String errorMsg) {
		this.isSuccess = isSuccess;
		this.fileName = fileName;
		this.url = url;
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
	}



	@Override
	public void businessHandle() {
		// Every field reaches the event exactly as passed to the constructor, so on failure
		// fileName and url are whatever the caller supplied.
		sendNoticeForEnter();
	}

	

	private void sendNoticeForEnter(){
		EventBus.getDefault().post(new UploadFileEvent(isSuccess, fileName, url, errorCode, errorMsg));
	}
}
