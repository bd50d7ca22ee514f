/*
 * Checks the network and reads the installed version code, then hands that code to XmppSend with
 * this object as the reply target. onSuccess and onError both end in sendNotice, which builds one
 * CheckVersionBusiness and posts it through ThreadUtils. Local failures, such as no network or an
 * unreadable version, take the same path, so the receiver sees one message shape for every
 * outcome.
 */
package com.rallano.xmpp.baseinterface;

import android.os.Message;

import com.rallano.base.EbnewApplication;
import com.rallano.business.base.CheckVersionBusiness;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.L;
import com.rallano.otherutils.ThreadUtils;
import com.rallano.util.PackageUtil;
import com.rallano.xmpp.XmppCallback;
import com.rallano.xmpp.XmppSend;

/**
 * Asks the server whether a newer build exists and posts the reply or a local failure as message
 * COMMON_BUSINESS. The message carries the entrance, so the receiver can tell a check made before
 * login from one made after.
 */
public class CheckVersionInterface {

    /**
     * Set once in the constructor and copied into every posted business object.
     */
    private CheckVersionEntrance checkVersionEntrance;

    public CheckVersionInterface(CheckVersionEntrance checkVersionEntrance) {
        this.checkVersionEntrance = checkVersionEntrance;
    }

    /**
     * The version code is sent as its decimal string, so 57 becomes "57". PackageUtil returning -1
     * counts as a failed lookup: error 900 is posted and the server is never contacted.
     */
    public void checkVersionEx() {
        if (CommonUtils.isNetWorkConnected(EbnewApplication.getInstance(), 1)) {
            int versionCode = PackageUtil.getVersionCode(EbnewApplication.getInstance());
                if (versionCode != -1) {
                    L.e("xmpp 开始检查新版本");
                    XmppSend.getInstance().checkVersionExXI(versionCode + "",this);
                } else {
                    onError(900, "获取包的版本号错误");
                }

        } else {
            onError(EbnewApplication.LOCAL_NOT_NET, "检查版本更新，本地网络异常");

        }

    }

    /**
     * Success carries errorCode 0 and a null error message, so receivers must read isSuccess
     * rather than the code.
     */
    void onSuccess(int upgradetype, String url, String desc) {
        sendNotice(true, upgradetype, url, desc, 0, null);
    }

    /**
     * Failures carry upgradetype 0 and a null url and desc.
     */
    void onError(
            int errorCode, String errorMessage) {
        sendNotice(false, 0, null, null, errorCode, errorMessage);
    }

     void sendNotice(boolean isSuccess, int upgradetype, String url, String desc, int errorCode, String errorMessage) {
            L.e("java的checkVersionCallback查询app版本被调用了isSuccess：" + isSuccess);
            L.e("java的checkVersionCallback查询app版本被调用了upgradetype：" + upgradetype);
           L.e("java的checkVersionCallback查询app版本被调用了url：" + url);
           L.e("java的checkVersionCallback查询app版本被调用了desc：" + desc);
           L.e("java的checkVersionCallback查询app版本被调用了errorCode：" + errorCode);
           L.e("java的checkVersionCallback查询app版本被调用了errorMessage：" + errorMessage);

            // Message.obtain takes a Message from Android's pool instead of allocating a new one.
            Message message = Message.obtain();
            message.what = XmppCallback.COMMON_BUSINESS;
            message.obj = new CheckVersionBusiness(isSuccess, upgradetype, url, desc, errorCode, errorMessage, checkVersionEntrance);
            ThreadUtils.checkThreadAndSendMsg(message,true);
        }

    public enum CheckVersionEntrance {
        /**
         * getValue gives 1 before login and 2 after; the field's initial 0 never survives
         * construction.
         */
        BEFORELOGIN(1), AFTERLOGIN(2);
        private int value = 0;

        CheckVersionEntrance(int value) {
            this.value = value;
        }


        public int getValue() {
            return value;
        }
    }


}
