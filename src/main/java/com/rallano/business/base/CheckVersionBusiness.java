/*
 * Passes a version-check result to subscribers of the default EventBus as a CheckVersionEvent with
 * the upgrade type, url, description, error details and the entrance that was given. It posts
 * whether or not the check succeeded, so subscribers must read isSuccess.
 */
package com.rallano.business.base;

import com.rallano.business.BaseBusiness;
import com.rallano.event.CheckVersionEvent;
import com.rallano.xmpp.baseinterface.CheckVersionInterface;

import de.greenrobot.event.EventBus;

public class CheckVersionBusiness implements BaseBusiness {

    private boolean isSuccess;
    private int upgradetype;
    private String url;
    private String desc;
    private int errorCode;
    private String errorMessage;
    /**
     * Taken from the constructor and returned unchanged in the event, so a subscriber can match
     * the result to the entrance value it was given.
     */
    private CheckVersionInterface.CheckVersionEntrance checkVersionEntrance;

    public CheckVersionBusiness(boolean isSuccess, int upgradetype, String url, String desc, int errorCode, String errorMessage, CheckVersionInterface.CheckVersionEntrance checkVersionEntrance) {
        this.isSuccess = isSuccess;
        this.upgradetype = upgradetype;
        this.url = url;
        this.desc = desc;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.checkVersionEntrance = checkVersionEntrance;
    }

    @Override
    public void businessHandle() {
        sendNoticeForEnter();
    }

    private void sendNoticeForEnter() {
        // The argument order must match the CheckVersionEvent constructor: isSuccess, upgradetype,
        // url, desc, errorCode, errorMessage, entrance.
        CheckVersionEvent checkVersionEvent = new CheckVersionEvent(isSuccess, upgradetype, url, desc, errorCode, errorMessage,checkVersionEntrance);
        EventBus.getDefault().post(checkVersionEvent);
    }
}
