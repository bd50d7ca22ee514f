/*
 * Sends the account-bind result on unchanged by posting a YuecaiAccountBindEvent on the default
 * EventBus. It does no database work and does not branch on isSuccess, so subscribers get failures
 * the same way and must check the flag themselves.
 */
package com.rallano.business.app;

import com.rallano.bean.App;
import com.rallano.business.BaseBusiness;
import com.rallano.event.YuecaiAccountBindEvent;

import de.greenrobot.event.EventBus;

public class YuecaiAccountBindBusiness implements BaseBusiness {

    private boolean isSuccess;
    private boolean isLogin;
    private String jumpurl;
    private int errorCode;
    private String errorMessage;
    private App app;

    /**
     * jumpurl and app are stored as given, null included, and go into the event unchecked.
     */
    public YuecaiAccountBindBusiness(boolean isSuccess, boolean isLogin, String jumpurl, int errorCode, String errorMessage, App app) {
        this.isSuccess = isSuccess;
        this.isLogin = isLogin;
        this.jumpurl = jumpurl;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.app = app;
    }

    @Override
    public void businessHandle() {
        sendNoticeForEnter();
    }

    private void sendNoticeForEnter() {
        EventBus.getDefault().post(new YuecaiAccountBindEvent(isSuccess, isLogin, jumpurl, errorCode, errorMessage, app));
    }
}
