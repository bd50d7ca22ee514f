/*
 * Stores each fetched offline app message except those whose sender is "103001", then sends one
 * clear request that covers every fetched message id, the skipped ones included. On failure the
 * error goes to L.
 */
package com.rallano.business.app;

import com.rallano.bean.AppMessage;
import com.rallano.business.BaseBusiness;
import com.rallano.otherutils.CommonDBUtils;
import com.rallano.otherutils.L;
import com.rallano.xmpp.appinterface.ClearPublicNotifyInterface;

import java.util.ArrayList;

public class OfflinePublicNotifyListBusiness implements BaseBusiness {

    private boolean isSuccess;
    private ArrayList<AppMessage> appMessages;
    private int errorCode;
    private String errorMessage;

    public OfflinePublicNotifyListBusiness(boolean isSuccess, ArrayList<AppMessage> appMessages, int errorCode, String errorMessage) {
        this.isSuccess = isSuccess;
        this.appMessages = appMessages;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public void businessHandle() {
        if (isSuccess) {
            // appMessages must not be null on success, and an empty list sends no clear request,
            // which ends the fetch-and-clear loop.
            if (appMessages.size() > 0) {
                StringBuffer sb = new StringBuffer();
                for (AppMessage appMessage : appMessages) {
                    // Messages from "103001" are not saved, but their ids are still added below so
                    // the server clears them as well, and fromUser must not be null or equals
                    // throws.
                    if (appMessage.fromUser.equals("103001")) {
                        //什么也不做
                    } else {
                        CommonDBUtils.saveAppMsg(appMessage);
                    }
                    sb.append(appMessage.msgId).append("-");
                }
                // Drops the trailing hyphen, so ids 5 and 9 build "5-9-", which becomes "5-9".
                if (sb.length() > 0) {
                    sb.delete(sb.length() - 1, sb.length());
                }
                // The joined id list goes out in a single call, and false is passed as the second
                // argument.
                new ClearPublicNotifyInterface().clearPublicNotify(sb.toString(), false);
            }
        } else {
            L.writeFile("OfflinePublicNotifyListBusiness获取离线应用消息接口错误-errorCode:" + errorCode + ",errorMessage" + errorMessage);
            L.e("OfflinePublicNotifyListBusiness获取离线应用消息接口错误-errorCode:" + errorCode + ",errorMessage" + errorMessage);

        }
    }


}
