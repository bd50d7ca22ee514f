/*
 * Pairs a contact's Vcard profile and Roster entry with a locally stored phone number and name.
 * getContactStatus maps the roster's subscription and ask strings onto the three STATUS_
 * constants, and getUser builds a reduced User from the Vcard.
 */
package com.rallano.bean;

import android.text.TextUtils;

public class LocalContact {
    private Vcard vcard;
    private Roster roster;
    private String tel; // local tel
    private String localName;

    // 是否是好友的标志
    public static final int STATUS_STRANGER = 0;//陌生人
    public static final int STATUS_REQUESTED = 1; //请求成为好友
    public static final int STATUS_FRIEND = 2; //已经是好友
    /**
     * Holds the last value computed by getContactStatus; every call overwrites it, and nothing
     * else in this class reads it.
     */
    private int statusResult;

    public String getLocalName() {
        return localName;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public Vcard getVcard() {
        return vcard;
    }

    public void setVcard(Vcard vcard) {
        this.vcard = vcard;
    }

    public Roster getRoster() {
        return roster;
    }

    public void setRoster(Roster roster) {
        this.roster = roster;
    }

    // 根据roster的订阅状态计算与该联系人的关系
    public int getContactStatus() {
        // Starts at STATUS_STRANGER, so any case the branches below leave unset stays a stranger:
        // an unknown subscription string, or a none subscription with an ask other than subscribe
        // or unsubscribe.
        statusResult = STATUS_STRANGER;
        if (roster == null) {
            statusResult = STATUS_STRANGER;
        } else if ("from".equals(roster.subscription)) {
            statusResult = STATUS_STRANGER;
        } else if ("none".equals(roster.subscription) || "remove".equals(roster.subscription) || TextUtils.isEmpty(roster.subscription)) {
            // Example: subscription "none" with ask "subscribe" gives STATUS_REQUESTED, while the
            // same subscription with a null ask gives STATUS_STRANGER.
            if ("subscribe".equals(roster.ask)) {
                statusResult = STATUS_REQUESTED;
            } else if (TextUtils.isEmpty(roster.ask) || "unsubscribe".equals(roster.ask)) {
                statusResult = STATUS_STRANGER;
            }
        } else if ("to".equals(roster.subscription)) {
            statusResult = STATUS_FRIEND;
        } else if ("both".equals(roster.subscription)) {
            statusResult = STATUS_FRIEND;

        }

        return statusResult;
    }

    /**
     * Returns null when no Vcard is set; otherwise a new User with only jid, nickName, mobile and
     * company copied, and the other User fields left null.
     */
    public User getUser() {
        User user = null;
        if (vcard != null) {
            user = new User();
            user.jid = vcard.jid;
            user.nickName = vcard.nickName;
            user.mobile = vcard.mobile;
            user.company = vcard.company;
        }
        return user;
    }


}
