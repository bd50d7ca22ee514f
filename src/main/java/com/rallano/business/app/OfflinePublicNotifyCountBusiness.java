/*
 * Handles the reply to the offline notification count request: on success a positive count starts
 * a fetch of the offline notification list, and a failure passes the error code and message to L.
 */
package com.rallano.business.app;

import com.rallano.business.BaseBusiness;
import com.rallano.otherutils.L;
import com.rallano.xmpp.appinterface.PublicNotifListInterface;

public class OfflinePublicNotifyCountBusiness implements BaseBusiness {

    private boolean isSuccess;
    private int count;
    private int errorCode;
    private String errorMessage;

    public OfflinePublicNotifyCountBusiness(boolean isSuccess, int count, int errorCode, String errorMessage) {
        this.isSuccess = isSuccess;
        this.count = count;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public void businessHandle() {
        if (isSuccess) {
            // A count of zero or below stops here, so no list fetch and no clear request follow.
            if (count > 0) {
                new PublicNotifListInterface().getOfflinePublicNotifyList();
            }
        } else {
            L.writeFile("OfflinePublicNotifyCountBusiness获取应用消息数量接口错误-errorCode:" + errorCode + ",errorMessage" + errorMessage);
            L.e("OfflinePublicNotifyCountBusiness获取应用消息数量接口错误-errorCode:" + errorCode + ",errorMessage" + errorMessage);
        }
    }


}
