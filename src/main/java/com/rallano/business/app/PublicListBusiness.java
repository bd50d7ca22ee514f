/*
 * Replaces the stored app table with the fetched list, leaving out entries whose username is
 * "103001". Only when that save finishes does it post an AppListEvent and, if the application has
 * a myUser, ask for the offline notification count, passing the current jid through
 * CommonUtils.jidRemoveAt. A failed reply only passes the error code and message to L.
 */
package com.rallano.business.app;

import com.rallano.base.EbnewApplication;
import com.rallano.bean.App;
import com.rallano.business.BaseBusiness;
import com.rallano.event.AppListEvent;
import com.rallano.otherutils.CommonDBUtils;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.L;
import com.rallano.xmpp.appinterface.OfflinePublicNotifyCountInterface;
import com.lidroid.xutils.exception.DbException;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;

public class PublicListBusiness implements BaseBusiness {

    private boolean isSuccess;
    private ArrayList<App> appList;
    private int errorCode;
    private String errorMessage;
    /**
     * Set by handleDB and read right after it in businessHandle; it stays false when a DbException
     * cuts the rewrite short.
     */
    private boolean dbSaved;


    public PublicListBusiness(boolean isSuccess, ArrayList<App> appList, int errorCode, String errorMessage) {
        this.isSuccess = isSuccess;
        this.appList = appList;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public void businessHandle() {
        L.e("自己线程处理应用列表~~~~~");
        if (isSuccess) {
            //处理DB
            handleDB();
            // The event and the count request both depend on a complete rewrite, so subscribers
            // never hear about a table that lacks the new rows.
            if (dbSaved) {
                //发送通知
                sendNoticeForEnter();
                //发送请求
                sendRequest();
            }
        } else {
            L.writeFile("拉取应用列表失败：" + "errorcode：" + errorCode
                    + ",errorMessage:" + errorMessage);
            L.e("拉取应用列表失败：" + "errorcode：" + errorCode
                    + ",errorMessage:" + errorMessage);
        }
    }

    private void handleDB() {
        try {
            // Dropping the whole table removes apps that are absent from the new list. A
            // DbException after the drop leaves the table without the new rows, and the event and
            // request are not sent.
            dbSaved = false;
            CommonDBUtils.getDbUtils().dropTable(App.class, null);
            // Entries are removed through the iterator so the list can change during the walk
            // without a ConcurrentModificationException, and the caller's list is changed in
            // place. username must not be null.
            Iterator<App> iterator = appList.iterator();
            while (iterator.hasNext()) {
                App next = iterator.next();
                if (next.username.equals("103001")) {
                    iterator.remove();
                }
            }
            CommonDBUtils.getDbUtils().saveAll(appList, null);
            dbSaved = true;
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private void sendRequest() {
        // While myUser is null, no count request is sent, but the event has already been posted.
        if (EbnewApplication.getInstance().myUser != null) {
            OfflinePublicNotifyCountInterface offlinePublicNotifyCountInterface = new OfflinePublicNotifyCountInterface();
            offlinePublicNotifyCountInterface.getOfflinePublicNotifyCount(CommonUtils.jidRemoveAt(EbnewApplication.getInstance().getCurrUserJid()));
        }
    }

    private void sendNoticeForEnter() {
        EventBus.getDefault().post(new AppListEvent());
    }

}
