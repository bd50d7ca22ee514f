package com.rallano.business.base;

import android.net.Uri;

import com.rallano.base.EbnewApplication;
import com.rallano.bean.User;
import com.rallano.bean.Vcard;
import com.rallano.event.GetVCardEvent;
import com.rallano.otherutils.CommonDBUtils;
import com.rallano.otherutils.L;
import com.rallano.otherutils.PreferenceUtils;
import com.rallano.xmpp.baseinterface.VcardInterface;
import com.lidroid.xutils.exception.DbException;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Handles a single vcard reply. On success, the base class first updates any matching
 * conversation, then the vcard row is written. After that it either adopts the vcard as the
 * application's own user, for the MYVCARD entrance, or it removes the jid from the shared
 * "addGetVcard" pending list in getVcardMap and notifies the roster change URI. That pending path
 * returns without posting an event, and every other path, failures included, ends by posting a
 * GetVCardEvent.
 */
public class GetVcardBusiness extends VcardBusiness {

    private boolean isSuccess;
    private Vcard vcard;
    private int errorCode;
    private String errorMsg;

    public GetVcardBusiness(boolean isSuccess, VcardInterface.VcardEntrance vcardEntrance, Vcard vcard, int errorCode, String errorMsg) {
        this.vcardEntrance = vcardEntrance;
        this.isSuccess = isSuccess;
        this.vcard = vcard;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    @Override
    public void businessHandle() {
        L.e("自己线程获取vcard-GET_VCARD_STATUS");
        if (isSuccess) {
            // This must run before handleDB(), because it compares against the stored row; with
            // the order reversed it would read the new values and find NOCHANGE.
            handleDB(vcard);
            handleDB();
            if (VcardInterface.VcardEntrance.MYVCARD.equals(vcardEntrance)) {
                //处理我的vcard
                setMyUser();
            } else {        //处理其他人的vcard
                if (EbnewApplication.getInstance().getVcardMap.size() > 0) {
                    // The cast expects "addGetVcard" to hold a List<String> of jids; a missing key
                    // gives null, which the next check handles.
                    List<String> addIdList = (List<String>) EbnewApplication.getInstance().getVcardMap.get("addGetVcard");
                    if (addIdList != null && addIdList.contains(vcard.jid)) {
                        addIdList.remove(vcard.jid);
                        User user = new User(vcard);
                        // refreshUnsettleUser runs only when waitList contains a User built from
                        // this vcard.
                        if (EbnewApplication.getInstance().waitList.contains(user)) {
                            EbnewApplication.getInstance().refreshUnsettleUser(user);
                        }
                        // The key is removed once its last pending jid arrives, so later replies
                        // fail the size check above and fall through to the event.
                        if (addIdList.size() == 0) {
                            EbnewApplication.getInstance().getVcardMap.remove("addGetVcard");
                        } else {
                            EbnewApplication.getInstance().getVcardMap.put("addGetVcard", addIdList);
                        }
                        EbnewApplication.getInstance().getContentResolver().notifyChange(Uri.parse("content://ebnew/rosterchange"), null);
                        // Vcards that came from the pending list return here and post no
                        // GetVCardEvent.
                        return;
                    }
                }
            }
        } else {
            L.writeFile("拉取vcard失败-code:" + errorCode + ",msg:" + errorMsg);
            L.e("拉取vcard失败-code:" + errorCode + ",msg:" + errorMsg);
        }
        sendNoticeForEnter();
    }

    /**
     * 处理我的user
     */
    private void setMyUser() {
        // Only a vcard whose jid equals the current user's jid replaces myUser and is saved under
        // "current_user_id", while any other jid under MYVCARD is only stored in the database.
        if (vcard.jid.equals(EbnewApplication.getInstance().getCurrUserJid())) {
            EbnewApplication.getInstance().myUser = vcard;
            PreferenceUtils.setPrefString("current_user_id", vcard.jid);
        }
    }

    @Override
    protected void sendNoticeForEnter() {
        // The event carries the vcard field even on failure, whatever the caller passed in.
        GetVCardEvent getVCardEvent = new GetVCardEvent(isSuccess, vcardEntrance, vcard, errorCode, errorMsg);
        EventBus.getDefault().post(getVCardEvent);
    }

    @Override
    protected void handleDB() {
        try {
            // replace overwrites any existing row with the same id, so a repeated fetch of one jid
            // keeps a single row.
            CommonDBUtils.getDbUtils().replace(vcard, null);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
