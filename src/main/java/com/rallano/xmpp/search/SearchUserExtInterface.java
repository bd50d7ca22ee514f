/*
 * Runs a paged keyword search for users through XmppSend. The found contacts, or the error, come
 * back in a SearchUserBusiness posted as a COMMON_BUSINESS message. It builds the same business
 * object as the fuzzy user search, so receivers cannot tell the two apart by message type.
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
 * 模糊搜索friend
 *
 */
public class SearchUserExtInterface {
    public void searchUserExtXI(String keyWord, int pageNO, int count) {
        if (CommonUtils.isNetWorkConnected(EbnewApplication.getInstance(), 1)) {
            // Passes this instance so the reply comes back through onSuccess or onError below.
            XmppSend.getInstance().searchUserExtXI(keyWord, pageNO, count, SearchUserExtInterface.this);
        } else {
            onError(EbnewApplication.LOCAL_NOT_NET, "搜索用户失败，本地网络异常");
        }
    }

    /**
     * xmpp请求整个流程结束调用
     *
     * @param contacts 返回的详细资料列表
     */
    void onSuccess(ArrayList<FuzzySearchResult> contacts) {
        sendNotice(true, contacts, 0, null);
    }

    /**
     * xmpp发送请求异常,或者其他失败的流程调用
     */
    void onError(int errcode, String errmsg) {
        // Contacts is null on every failure path, including the offline one.
        sendNotice(false, null, errcode, errmsg);
    }

    void sendNotice(boolean isSuccess, ArrayList<FuzzySearchResult> contacts, int errcode, String errmsg) {
        Message msg = Message.obtain();
        msg.what = XmppCallback.COMMON_BUSINESS;
        msg.obj = new SearchUserBusiness(isSuccess, contacts, errcode, errmsg);
        ThreadUtils.checkThreadAndSendMsg(msg, true);
    }
}
