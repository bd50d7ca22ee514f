/*
 * Declares quit-group request and callback methods whose bodies are empty, so calling them has no
 * effect.
 */
package com.rallano.xmpp.groupinterface;

public class QuitGroupInterface {
    private String roomid;

    public void QuitGroupExXI(String roomid) {
    }

    //版本号
    void onSuccess(String version) {
    }

    void onError(int errorCode, String errorMessage) {
    }

    void sendNotice(boolean isSuccess, String version, int errorCode, String errorMessage) {
    }
}
