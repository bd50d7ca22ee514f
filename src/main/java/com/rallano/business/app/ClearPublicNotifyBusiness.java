/*
 * Handles the reply to a request that clears app notifications: on success with isOnline false it
 * fetches the offline notification list again, and on failure it passes the error code and message
 * to L.writeFile and L.e.
 */
package com.rallano.business.app;

import com.rallano.business.BaseBusiness;
import com.rallano.otherutils.L;
import com.rallano.xmpp.appinterface.PublicNotifListInterface;

public class ClearPublicNotifyBusiness implements BaseBusiness {

    private boolean isSuccess;
    private boolean isOnline;
    private int errorCode;
    private String errorMessage;

    public ClearPublicNotifyBusiness(boolean isSuccess, boolean isOnline, int errorCode, String errorMessage) {
        this.isSuccess = isSuccess;
        this.isOnline = isOnline;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public void businessHandle() {
        if (isSuccess) {
            // Only the not-online case fetches again, and OfflinePublicNotifyListBusiness sends a
            // clear only for a non-empty list, so this fetch-and-clear loop ends once a fetched
            // list comes back empty.
            if (!isOnline) {
                new PublicNotifListInterface().getOfflinePublicNotifyList();
            }
        } else {
            L.writeFile("ClearPublicNotifyBusiness清除应用消息接口错误-errorCode:" + errorCode + ",errorMessage" + errorMessage);
            L.e("ClearPublicNotifyBusiness清除应用消息接口错误-errorCode:" + errorCode + ",errorMessage" + errorMessage);
        }
    }
}
