/*
 * Gathers the user's feedback text together with account and device details into a
 * FeedBackRequest. It sends that request to XmppSend as a JSON string and reports the outcome as a
 * SendFeedbackBusiness posted through ThreadUtils. When the local network check fails, a string
 * resource is used as the error message instead.
 */
package com.rallano.xmpp.setting;

import android.os.Build;
import android.os.Message;

import com.rallano.R;
import com.rallano.base.EbnewApplication;
import com.rallano.bean.input.FeedBackRequest;
import com.rallano.business.setting.SendFeedbackBusiness;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.ThreadUtils;
import com.rallano.util.PackageUtil;
import com.rallano.xmpp.XmppCallback;
import com.rallano.xmpp.XmppSend;
import com.google.gson.Gson;

public class SendFeedbackInterface {
    public void sendFeedbackRequestExXI(String text) {
        if (CommonUtils.isNetWorkConnected(EbnewApplication.getInstance(), 1)) {
            FeedBackRequest request = new FeedBackRequest();
            // Mobile number and display name are read from the application's current user, so that
            // user must be set before this is called.
            request.setMobile(EbnewApplication.getInstance().myUser.mobile);
            request.setText(text);
            request.setUserName(EbnewApplication.getInstance().myUser.getUserNameShown());
            // Appending "" turns the network type and version name into strings; a null version
            // name becomes the text "null".
            request.setNetwork(CommonUtils.getNetWorkType(EbnewApplication.getInstance()) + "");
            request.setVersion(PackageUtil.getVersionName(EbnewApplication.getInstance()) + "");
            // Builds "android_" + manufacturer + "_" + model + "_" + SDK level + "_" + release,
            // for example android_M_X_30_11 for SDK 30 and release 11.
            request.setOs("android_" + Build.MANUFACTURER + "_" + Build.MODEL + "_" + Build.VERSION.SDK_INT + "_" + Build.VERSION.RELEASE);

            // The whole request is sent as one JSON string made by Gson.
            XmppSend.getInstance().sendFeedbackRequestExXI(new Gson().toJson(request), SendFeedbackInterface.this);
        } else {
            // This path uses a localized resource string, unlike the fixed Chinese text in the
            // other interfaces.
            onError(EbnewApplication.LOCAL_NOT_NET, EbnewApplication.getInstance().getString(R.string.no_net));
        }
    }

    /**
     * xmpp请求整个流程结束调用
     */
    void onSuccess() {
        // Success carries code 0 and a null message.
        sendNotice(true, 0, null);

    }

    /**
     * xmpp发送请求异常,或者其他失败的流程调用
     */
    void onError(int errcode, String message) {
        // Every failure reports the message the caller passed in.
        sendNotice(false, errcode, message);
    }

    void sendNotice(boolean isSuccess, int errcode, String message) {
        Message msg = Message.obtain();
        msg.what = XmppCallback.COMMON_BUSINESS;
        msg.obj = new SendFeedbackBusiness(isSuccess, errcode, message);
        ThreadUtils.checkThreadAndSendMsg(msg, true);
    }
}
