/*
 * Maps a runtime permission name to a NoticeInfo built from localised strings that explain a
 * denial; only READ_CONTACTS is handled, and every other permission yields null.
 */
package com.rallano.manager;

import android.Manifest;
import android.content.Context;
import android.content.res.Resources;

import com.rallano.R;
import com.rallano.bean.NoticeInfo;

public class PermissionManager {
    private static PermissionManager instance = null;
    public synchronized static PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }
    private PermissionManager() {}

    public NoticeInfo getNoticeInfo(Context context, String permission){
        NoticeInfo noticeInfo = null;
        Resources resources = context.getResources();
        // permission must be non-null, because a switch on a String calls hashCode on it and null
        // throws NullPointerException.
        switch (permission){
            case Manifest.permission.READ_CONTACTS:
                noticeInfo = new NoticeInfo();
                noticeInfo.setTitle(resources.getString(R.string.contacts_contract));
                noticeInfo.setNoticeTitle(resources.getString(R.string.read_contacts_denied_title));
                noticeInfo.setNoticeDescription(resources.getString(R.string.read_contacts_denied_desc));
                noticeInfo.setNoticeDescription2(resources.getString(R.string.read_contacts_denied_desc2));
                break;
        }
        return noticeInfo;
    }
}
