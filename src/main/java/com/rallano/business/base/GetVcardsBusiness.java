/*
 * Handles a batch vcard reply, where only the DIFF_ROSTER_VCARD entrance does any work. Each vcard
 * first updates its matching conversation and avatar file through the base class, then the whole
 * batch and the "roster_vcard_version" timestamp are written, and a full-sized batch asks the
 * interface for more. Every success, including an empty batch or another entrance, posts a
 * GetVCardEvent with a null vcard, while a failure only reaches L.
 */
package com.rallano.business.base;

import com.rallano.bean.DBTableVersion;
import com.rallano.bean.Vcard;
import com.rallano.event.GetVCardEvent;
import com.rallano.otherutils.CommonDBUtils;
import com.rallano.otherutils.L;
import com.rallano.xmpp.baseinterface.GetVcardsInterface;
import com.rallano.xmpp.baseinterface.VcardInterface;
import com.lidroid.xutils.exception.DbException;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class GetVcardsBusiness extends VcardBusiness {

    private boolean isSuccess;
    private ArrayList<Vcard> vcards;
    private int errorCode;
    private String errorMsg;

    private long lastTimeStamp;
    private GetVcardsInterface vcardsInterface;

    public GetVcardsBusiness(boolean isSuccess, VcardInterface.VcardEntrance vcardEntrance, ArrayList<Vcard> vcards, int errorCode, String errorMsg, long lastTimeStamp, GetVcardsInterface vcardsInterface) {
        this.isSuccess = isSuccess;
        this.vcardEntrance = vcardEntrance;
        this.vcards = vcards;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.lastTimeStamp = lastTimeStamp;
        this.vcardsInterface = vcardsInterface;
    }

    @Override
    public void businessHandle() {
        if (isSuccess) {
            // Other entrances skip straight to the event, and a null vcardEntrance makes the enum
            // switch throw a NullPointerException.
            switch (vcardEntrance) {
                case DIFF_ROSTER_VCARD:
                    if (vcards.size() > 0) {
                        // These per-vcard comparisons run before handleDB() writes the batch, so
                        // they still see the values stored before.
                        for (Vcard vcard : vcards) {
                            handleDB(vcard);
                        }
                        handleDB();
                        sendRequest();
                    } else {
                        L.e("批量差异化vcard没有数据~~~");
                    }
                    break;
            }
            sendNoticeForEnter();
        } else {
            L.writeFile("批量获取花名册相关vcard接口：errorCode:" + errorCode + ",errorMsg:" + errorMsg);
            L.e("批量获取花名册相关vcard接口：errorCode:" + errorCode + ",errorMsg:" + errorMsg);
        }
    }

    @Override
    protected void sendNoticeForEnter() {
        // The vcard is null because this reply is a batch, not a single card.
        GetVCardEvent getVCardEvent = new GetVCardEvent(isSuccess, vcardEntrance, null, errorCode, errorMsg);
        EventBus.getDefault().post(getVCardEvent);
    }

    @Override
    protected void handleDB() {
        try {
            CommonDBUtils.getDbUtils().replaceAll(vcards, null);
            // This sits in the same try after replaceAll, so when replaceAll throws, the version
            // timestamp is not moved forward.
            CommonDBUtils.getDbUtils().replace(new DBTableVersion("roster_vcard_version", lastTimeStamp), null);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private void sendRequest() {
        // A batch exactly as large as getCount() asks for the next batch: with a count of 50, a
        // reply of 50 vcards calls getVCardDiffExXI, while a reply of 49 stops the chain.
        if (vcards.size() == vcardsInterface.getCount()) {
            vcardsInterface.getVCardDiffExXI();
        }
    }
}
