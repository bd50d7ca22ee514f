/*
 * Starts a paged fuzzy search for users through XmppSend, passing this object as the callback. The
 * result list or the failure is wrapped in a SearchUserBusiness and handed to ThreadUtils as a
 * COMMON_BUSINESS message. When the local network check fails, no request is sent and the failure
 * is posted straight away.
 */
package com.rallano.xmpp.search;

import android.os.Message;

import com.rallano.base.EbnewApplication;
import com.rallano.bean.FuzzySearchResult;
import com.rallano.business.search.SearchUserBusiness;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.ThreadUtils;
import com.rallano.xmpp.XmppCallback;
import com.rallano.xmpp.XmppSend;

import java.util.ArrayList;

/**
 * 模糊搜索用户接口(搜索联系人)
 *
 */
public class SearchUserExInterface {
    /**
     * Results and failures both arrive as a what=COMMON_BUSINESS message carrying
     * SearchUserBusiness.
     */
    public void searchUserExXI(String searchtext, int ntype, int npage, int ncountperpage) {
        if (CommonUtils.isNetWorkConnected(EbnewApplication.getInstance(), 1)) {
            // The instance itself is the callback, so XmppSend later calls its onSuccess or
            // onError.
            XmppSend.getInstance().searchUserExXI(searchtext, ntype, npage, ncountperpage, SearchUserExInterface.this);
        } else {
            // LOCAL_NOT_NET means no request was sent because the local network check failed.
            onError(EbnewApplication.LOCAL_NOT_NET, "模糊搜索用户失败，本地网络异常");
        }
    }

    /**
     * xmpp请求整个流程结束调用
     *
     * @param results 返回的模糊搜索结果数组
     */
    void onSuccess(ArrayList<FuzzySearchResult> results) {
        // On success the error code is 0 and the message is null.
        sendNotice(true, results, 0, null);
    }

    /**
     * xmpp发送请求异常,或者其他失败的流程调用
     */
    void onError(int errcode, String errmsg) {
        // On failure the result list is null, so receivers must check the success flag before
        // reading it.
        sendNotice(false, null, errcode, errmsg);
    }

    void sendNotice(boolean isSuccess, ArrayList<FuzzySearchResult> results, int errcode, String errmsg) {
        Message msg = Message.obtain();
        msg.what = XmppCallback.COMMON_BUSINESS;
        msg.obj = new SearchUserBusiness(isSuccess, results, errcode, errmsg);
        ThreadUtils.checkThreadAndSendMsg(msg, true);
    }
}
