/*
 * Pages through the vcards that changed since a stored version stamp. The constructor loads the
 * stamp once from the DBTableVersion row keyed by ROSTER_VCARD_VERSION. Each getVCardDiffExXI call
 * then requests the next page with that same stamp and advances pageno. Replies and local failures
 * are wrapped in a GetVcardsBusiness that also carries this instance, so the page position and
 * stamp travel with the result.
 */
package com.rallano.xmpp.baseinterface;

import android.os.Message;

import com.rallano.base.EbnewApplication;
import com.rallano.bean.DBTableVersion;
import com.rallano.bean.Vcard;
import com.rallano.business.base.GetVcardsBusiness;
import com.rallano.otherutils.CommonDBUtils;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.L;
import com.rallano.otherutils.ThreadUtils;
import com.rallano.xmpp.XmppCallback;
import com.rallano.xmpp.XmppSend;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;

public class GetVcardsInterface extends VcardInterface {

    public final static String ROSTER_VCARD_VERSION = "roster_vcard_version";

    /**
     * Zero means no stamp is known: either no row was found or the database read failed.
     */
    private long timeStamp;

    /**
     * Starts at 1 and advances each time a request is handed off, whether or not the reply
     * succeeds; nothing here resets it.
     */
    private int pageno = 1;
    private int count = 10;

    public GetVcardsInterface(VcardEntrance vcardsEntrance) {

        this.vcardEntrance = vcardsEntrance;
        timeStamp = getVcardVersion();
    }

        public int getCount() {
            return count;
        }

    public void getVCardDiffExXI() {

        if (CommonUtils.isNetWorkConnected(EbnewApplication.getInstance(), 0)) {

                XmppSend.getInstance().getVCardDiffExXI(timeStamp,pageno,getCount(),this);
                pageno++; // Request on next page
        } else {
                onError(EbnewApplication.LOCAL_NOT_NET, "差异化获取花名册相关vcard，本地网络异常");

        }
    }

    /**
     * The database is read only while timeStamp is still 0, so after a successful read the cached
     * stamp is returned. A DbException is printed and leaves the stamp at 0.
     */
    long getVcardVersion() {
        if (timeStamp == 0) {
            DBTableVersion dbTableVersion;
            try {
                dbTableVersion = CommonDBUtils.getDbUtils().findById(DBTableVersion.class, ROSTER_VCARD_VERSION, null);//首次运行程序没有可能为空
                if (dbTableVersion != null) {
                    timeStamp = dbTableVersion.timeStamp;
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

        return timeStamp;
    }

    void onSuccess(long lastVersion, ArrayList<Vcard> vcardList){
        L.e("GetVcardsInterface:" + vcardList.size());
        L.e("GetVcardsInterface:" + lastVersion);
        sendNotice(true, vcardList, lastVersion, 0, null);
    }

    void onError(int errorCode, String errorMessage){
        sendNotice(false, null, 0, errorCode, errorMessage);

    }

    /**
     * lastVersion is 0 on error. This posts without the true flag that the version-check,
     * block-list and block-setting interfaces pass.
     */
    void sendNotice(boolean isSuccess, ArrayList<Vcard> vcardList, long lastVersion, int errorCode, String errorMessage){
        Message message = Message.obtain();
        message.what = XmppCallback.COMMON_BUSINESS;
        message.obj = new GetVcardsBusiness(isSuccess, vcardEntrance, vcardList, errorCode, errorMessage, lastVersion, this);
        ThreadUtils.checkThreadAndSendMsg(message);
    }
}
