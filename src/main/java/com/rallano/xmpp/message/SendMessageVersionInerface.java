/*
 * Sends a reply carrying a message version string over XMPP, but only one call in every four is
 * forwarded. The offline path goes to onError.
 */
package com.rallano.xmpp.message;

import com.rallano.base.EbnewApplication;
import com.rallano.otherutils.CommonUtils;
import com.rallano.xmpp.XmppSend;

/**
 * 回复消息版本号
 */
public class SendMessageVersionInerface {
    /**
     * Static, so the one-in-four count is shared by all instances. It only advances when the
     * network check passes.
     */
    private static int versionCounter = 0;

    /**
     * 做了频率限制
     *
     * @param version
     */
    public void sendMessageVersionExXI(String version) {
        if (CommonUtils.isNetWorkConnected(EbnewApplication.getInstance(), 0)) {
            versionCounter++;
            // The count is incremented before the test, so calls 1, 5, 9 and so on are sent.
            if ((versionCounter % 4) == 1) {//每4条只发送1条
                XmppSend.getInstance().sendMessageVersionExXI(version, this);
            }
        } else {
            onError(EbnewApplication.LOCAL_NOT_NET, "回复消息版本号失败，本地网络异常");
        }
    }

    /**
     * xmpp请求整个流程结束调用
     */
    void onSuccess() {
        sendNotice(true, 0, null);

    }

    /**
     * xmpp发送请求异常,或者其他失败的流程调用
     */
    void onError(int errcode, String errmsg) {
        sendNotice(false, errcode, errmsg);
    }

    void sendNotice(boolean isSuccess, int errcode, String message) {
    }
}
