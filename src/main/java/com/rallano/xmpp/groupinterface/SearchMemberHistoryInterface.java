/*
 * Deduplicates group member-history lookups: each room/member pair is recorded in the shared
 * static cache when a request goes out, and is cleared again after the result is posted.
 * searchMemberHistoryExtXI on the singleton filters the caller's list against the cache. It then
 * sends only the pairs not yet pending, using a fresh instance that holds that batch's roomid and
 * jids. XmppSend reports back through that fresh instance's onSuccess or onError, and sendNotice
 * posts a COMMON_BUSINESS message before releasing the batch's keys.
 */
package com.rallano.xmpp.groupinterface;

import android.os.Message;
import android.os.SystemClock;

import com.rallano.base.EbnewApplication;
import com.rallano.bean.GroupUser;
import com.rallano.business.group.SearchMemberHistoryBusiness;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.ThreadUtils;
import com.rallano.xmpp.XmppCallback;
import com.rallano.xmpp.XmppSend;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 查询群历史成员记录,缓存同一群的同一用户不可重复查询
 * 单例模式
 *
 */
public class SearchMemberHistoryInterface {
    /**
     * Created lazily by getInstance and used only to filter and dispatch; it never carries a
     * request's reply.
     */
    private static SearchMemberHistoryInterface searchMemberHistoryInterface;

    /**
     * Static and shared by every instance, so a key added by the singleton is later removed by the
     * per-request instance. A pair stays here while its request is pending.
     */
    public static CopyOnWriteArraySet<String> cache = new CopyOnWriteArraySet<String>();

    private SearchMemberHistoryInterface() {

    }

    /**
     * The second null check inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static SearchMemberHistoryInterface getInstance() {
        if (searchMemberHistoryInterface == null) {
            synchronized (SearchMemberHistoryInterface.class) {
                if (searchMemberHistoryInterface == null) {
                    searchMemberHistoryInterface = new SearchMemberHistoryInterface();
                }
            }
        }
        return searchMemberHistoryInterface;
    }

    /**
     * Synchronized so two batches cannot check and add the same key at once. The caller's list is
     * modified in place.
     */
    public synchronized void searchMemberHistoryExtXI(String roomid, List<String> jids) {
        this.roomid = roomid;
        if (CommonUtils.isNetWorkConnected(EbnewApplication.getInstance(), 0)) {
            // When an element is removed, i is decremented so the element that shifted into slot i
            // is checked next. For [a, b, c] with b cached, b is removed at i=1, i drops to 0,
            // then the loop moves to i=1 and checks c. A jid repeated within one list is dropped
            // the second time, because its key was just added.
            for (int i = 0; i < jids.size(); i++) {
                String key = getKey(roomid, jids.get(i));
                if (!cache.contains(key))
                    cache.add(key);
                else
                    jids.remove(i--);
            }

            // If every pair was already pending, nothing is sent and no notice is posted.
            if (jids.size() > 0) {
                // A separate instance per batch keeps each batch's roomid and jids from being
                // overwritten by later calls on the singleton.
                SearchMemberHistoryInterface request = new SearchMemberHistoryInterface();
                request.roomid = roomid;
                request.jids = jids;
                XmppSend.getInstance().searchMemberHistoryExtXI(CommonUtils.jidRemoveAt(roomid), jids.toArray(),
                        request);
            }
        } else {
            onError(EbnewApplication.LOCAL_NOT_NET, "查询群历史成员记录失败，本地网络异常");
        }
    }

    /**
     * Both parts go through jidRemoveAt, so a jid given with or without that form maps to the same
     * key.
     */
    String getKey(String roomid, String jid) {
        return CommonUtils.jidRemoveAt(roomid) + CommonUtils.jidRemoveAt(jid);
    }

    void removeKey(List<String> jids) {
        for (String jid : jids) {
            cache.remove(getKey(roomid, jid));
        }
    }

    private String roomid;
    private List<String> jids;

    /**
     * xmpp请求整个流程结束调用
     *
     * @param list 返回的详细资料列表
     */
    void onSuccess(ArrayList<GroupUser> list) {
        sendNotice(true, list, 0, null);
    }

    /**
     * xmpp发送请求异常,或者其他失败的流程调用
     */
    void onError(int errcode, String errmsg) {
        sendNotice(false, null, errcode, errmsg);
    }

    void sendNotice(boolean isSuccess, ArrayList<GroupUser> list, int errcode, String errmsg) {
        // Posts the result first, waits 50 ms, and only then frees the keys so the pairs can be
        // queried again.
        Message msg = Message.obtain();
        msg.what = XmppCallback.COMMON_BUSINESS;
        msg.obj = new SearchMemberHistoryBusiness(isSuccess, roomid, list, errcode, errmsg);
        ThreadUtils.checkThreadAndSendMsg(msg);
        //移除jid限制
        SystemClock.sleep(50);
        // Code LOCAL_NOT_NET comes from the offline branch. No keys were added there, so none are released.
        if (errcode != EbnewApplication.LOCAL_NOT_NET)
            removeKey(jids);
    }

}
