/*
 * Maps the Vcard database table, keyed by jid, which holds a user's profile fields. Most
 * constructors call init so the core string fields start as "". getUserNameShown picks the first
 * non-empty value of data0, nickName, mobile and the local part of the jid.
 */
package com.rallano.bean;

import android.text.TextUtils;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 用户信息表
 */
@Table(name = "Vcard")
public class Vcard implements Serializable {
    @Id
    public String jid;
    public String nickName;
    public String imgUrl;
    public String mobile;
    public String tel;
    public String address;
    public String address1;
    public String company;
    public String email;
    public String gender;

    public String profession;
    public String department; //部门
    public String position; //岗位
    public String realName; //真实姓名
    public String jobNumber; //工号
    public String birthday; //生日
    public String signature; //个人签名

    public String description;//个人描述
    public String spare1;
    public String spare2;

    public String spare3;
    public String spare4;
    public String spare5;

    public String version;

    public String spellAbbreviation;
    public String spellFull;
    public int onlineStatus;
    public long lastOnlineTime;
    public String data0; // Displayname
    public String data9; // remarkName

    public Vcard(String jid) {
        init();
        this.jid = jid;
    }

    public Vcard() {
        init();
    }

    public Vcard(String userName, String imgUrl, String mobile) {
        init();
        this.jid = userName;
        this.mobile = mobile;
        this.imgUrl = imgUrl == null ? "" : imgUrl;
    }

    /**
     * Does not call init, so fields the User lacks stay null and jid is whatever user.jid holds.
     * equals and hashCode then throw if that jid is null.
     */
    public Vcard(User user) {
        this.jid = user.jid;
        this.nickName = user.nickName;
        this.imgUrl = user.imgUrl;
        this.spellAbbreviation = user.spellAbbreviation;
        this.mobile = user.mobile;
        this.tel = user.tel;
        this.address = user.address;
        this.email = user.email;
        this.company = user.company;
        this.gender = user.gender;
    }

    public String getUserNameShown() {
        //需要显示的信息依次是:显示名(data0),昵称,手机号,jid的用户名部分
        String showname = !TextUtils.isEmpty(data0) ? data0
                : !TextUtils.isEmpty(nickName) ? nickName
                : !TextUtils.isEmpty(mobile) ? mobile
                : jid.split("@")[0];
        return showname;
    }

    @Override
    public int hashCode() {
        // Hash and equality use the raw jid, unlike User, which compares jidRemoveAt forms.
        return this.jid.hashCode() * 17;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof Vcard))
            return false;
        Vcard other = (Vcard) o;
        return this.jid.equals(other.jid);
    }

    @Override
    public String toString() {
        return "Vcard{" +
                "jid='" + jid + '\'' +
                ", nickName='" + nickName + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", mobile='" + mobile + '\'' +
                ", tel='" + tel + '\'' +
                ", address='" + address + '\'' +
                ", company='" + company + '\'' +
                ", email='" + email + '\'' +
                ", gender='" + gender + '\'' +
                '}';
    }

    /**
     * Resets only the ten core strings to ""; the profile extras, spare fields, version,
     * spellFull, data0 and data9 keep their values.
     */
    public void init() {
        jid = "";
        mobile = "";
        imgUrl = "";
        nickName = "";
        spellAbbreviation = "";
        tel = "";
        address = "";
        email = "";
        company = "";
        gender = "";
    }
}
