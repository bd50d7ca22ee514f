/*
 * Carries vcard details plus login data. Both constructors initialise every string field, and
 * servierurl comes from UrlManager.INSTANCE.getTCPServiceIP().
 */
package com.rallano.bean;

import com.rallano.httputils.UrlManager;

/**
 * vcard信息
 */
public class XmppVcardInfo {
    public String nickname;
    public String organization;
    public String photo;
    public String gender;
    public String adr;
    public String tel;
    public String email;
    public String jabberid;
    public String role;
    public String password;
    public String servierurl;

    public XmppVcardInfo() {
        this.nickname = "";
        this.organization = "";
        this.photo = "";
        this.gender = "";
        this.adr = "";
        this.tel = "";
        this.email = "";
        this.jabberid = "";
        this.role = "";
        this.password = "";
        this.servierurl = UrlManager.INSTANCE.getTCPServiceIP();
    }

    /**
     * Only data is guarded against null and turned into "". phoneNo, jid and password are stored
     * as given and may be null, while the remaining fields default to "".
     */
    public XmppVcardInfo(String data, String phoneNo, String jid, String password) {
        this.photo = data == null ? "" : data;
        this.tel = phoneNo;
        this.jabberid = jid;
        this.password = password;

        this.nickname = "";
        this.organization = "";
        this.gender = "";
        this.adr = "";
        this.email = "";
        this.role = "";
        this.servierurl = UrlManager.INSTANCE.getTCPServiceIP();
    }
}
