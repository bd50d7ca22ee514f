/*
 * Represents a contact shown in the app, combining Vcard profile fields with roster state
 * (subscription, ask, remarkName) read from the xUtils database through CommonDBUtils. The Vcard
 * constructors and getVcardUser fill that roster state from the Roster table, and getRelationship
 * turns it into the STATUS_ constants. Identity rests on the jid after CommonUtils.jidRemoveAt,
 * which both equals and hashCode use, and compareTo orders users by timeStamp, newest first. The
 * object is passed as a Parcelable whose write order and read order must match.
 */
package com.rallano.bean;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.rallano.otherutils.CommonDBUtils;
import com.rallano.otherutils.CommonUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.IOUtils;

public class User implements Parcelable,Comparable<User>{
    public String jid;
    public String nickName;
    public String imgUrl;
    public String spellAbbreviation;
    public String mobile;
    public String tel;
    public String address;
    public String email;
    public String company;
    public String gender;

    public String remarkName;
    public String subscription;
    public String ask;

    public String header;
    public int isShow;
    @Transient
    public long timeStamp;

    @Override
    public String toString() {
        return "User{" +
                "jid='" + jid + '\'' +
                ", nickName='" + nickName + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", spellAbbreviation='" + spellAbbreviation + '\'' +
                ", mobile='" + mobile + '\'' +
                ", tel='" + tel + '\'' +
                ", address='" + address + '\'' +
                ", email='" + email + '\'' +
                ", company='" + company + '\'' +
                ", gender='" + gender + '\'' +
                ", remarkName='" + remarkName + '\'' +
                ", subscription='" + subscription + '\'' +
                ", ask='" + ask + '\'' +
                ", header='" + header + '\'' +
                ", isShow=" + isShow +
                ", timeStamp=" + timeStamp +
                '}';
    }

    public static final int STATUS_STRANGER = 0;//陌生人
    public static final int STATUS_REQUESTED = 1; //请求成为好友
    public static final int STATUS_FRIEND = 2; //已经是好友

    public User() {

    }

    /**
     * Sets the displayed text fields to "" so they are not null; spellAbbreviation, tel, address,
     * remarkName, subscription and ask stay null.
     */
    public User(String userName) {
        this.jid = userName;

        this.nickName = "";
        this.imgUrl = "";

        this.mobile = "";
        this.company = "";
        this.gender = "";
        this.email = "";
        this.header = "";

        this.timeStamp = 0;
    }

    public User(String userName, long timeStamp) {
        this.jid = userName;

        this.nickName = "";
        this.imgUrl = "";

        this.mobile = "";
        this.company = "";
        this.gender = "";
        this.email = "";
        this.header = "";

        this.timeStamp = timeStamp;
    }

    /**
     * Needs a non-null vcard. The roster fields are copied only when a Roster row keyed by
     * vcard.jid exists; on a DbException the trace is printed and those fields stay null. tel and
     * address are not taken from the Vcard, and timeStamp stays 0.
     */
    public User(Vcard vcard) {
        try {
            DbUtils db = CommonDBUtils.getDbUtils();
            Roster dbUser = db.findById(Roster.class, vcard.jid, null);
            if (dbUser != null) {
                this.ask = dbUser.ask;
                this.remarkName = dbUser.remarkName;
                this.subscription = dbUser.subscription;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        this.jid = vcard.jid;
        this.nickName = vcard.nickName;
        this.imgUrl = vcard.imgUrl;

        this.mobile = vcard.mobile;
        this.company = vcard.company;
        this.gender = vcard.gender;
        this.email = vcard.email;
    }

    /**
     * Same as User(Vcard), but also sets timeStamp for sorting.
     */
    public User(Vcard vcard, long timeStamp) {
        try {
            DbUtils db = CommonDBUtils.getDbUtils();
            Roster dbUser = db.findById(Roster.class, vcard.jid, null);
            if (dbUser != null) {
                this.ask = dbUser.ask;
                this.remarkName = dbUser.remarkName;
                this.subscription = dbUser.subscription;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        this.jid = vcard.jid;
        this.nickName = vcard.nickName;
        this.imgUrl = vcard.imgUrl;

        this.mobile = vcard.mobile;
        this.company = vcard.company;
        this.gender = vcard.gender;
        this.email = vcard.email;

        this.timeStamp = timeStamp;
    }

    public String getUserNameShown() {
        //需要显示的信息依次是:备注名(可能为空),昵称,手机号,jid的用户名部分
        String showname = TextUtils.isEmpty(remarkName) ? nickName : remarkName;
        showname = TextUtils.isEmpty(showname) ? mobile : showname;
        // Each step falls through only on an empty value. Example: remarkName null, nickName "",
        // mobile "" and jid "u100@host" give "u100". jid must be non-null once every earlier field
        // is empty.
        showname = TextUtils.isEmpty(showname) ? jid.split("@")[0] : showname;
        return showname;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int arg1) {
        // The field order here must match createFromParcel exactly, including subscription between
        // spellAbbreviation and mobile. A new field has to be written and read at the same
        // position in both.
        dest.writeString(jid);
        dest.writeString(nickName);
        dest.writeString(imgUrl);
        dest.writeString(spellAbbreviation);
        dest.writeString(subscription);

        dest.writeString(mobile);
        dest.writeString(tel);
        dest.writeString(address);
        dest.writeString(email);
        dest.writeString(company);
        dest.writeString(gender);

        dest.writeString(ask);
        dest.writeString(remarkName);
        dest.writeString(header);

        dest.writeInt(isShow);
        dest.writeLong(timeStamp);
    }
    @Override
    public int hashCode() {
        // Hashes the jid after jidRemoveAt so that it agrees with equals; two users whose jids
        // reduce to the same value hash alike.
        return CommonUtils.jidRemoveAt(jid).hashCode() * 17;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof User))
            return false;
        User other = (User) o;
        // Only the jidRemoveAt form of each jid is compared; nickName, timeStamp and every other
        // field are ignored.
        return CommonUtils.jidRemoveAt(this.jid).equals(CommonUtils.jidRemoveAt(other.jid));
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            // Reads in the same order that writeToParcel wrote, with isShow and timeStamp last as
            // an int and a long.
            User user = new User();
            user.jid = source.readString();
            user.nickName = source.readString();
            user.imgUrl = source.readString();
            user.spellAbbreviation = source.readString();
            user.subscription = source.readString();

            user.mobile = source.readString();
            user.tel = source.readString();
            user.address = source.readString();
            user.email = source.readString();
            user.company = source.readString();
            user.gender = source.readString();

            user.ask = source.readString();
            user.remarkName = source.readString();
            user.header = source.readString();

            user.isShow = source.readInt();
            user.timeStamp = source.readLong();

            return user;
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    public User getVcardUser() {
        DbUtils db;
        try {
            db = CommonDBUtils.getDbUtils();
            // Left-joins Vcard to Roster on jid, so a Vcard row with no roster entry still matches
            // and yields null subscription, ask and remarkName.
            Cursor cursor = db.execQuery(new SqlInfo("select Vcard.jid as vjid,* from Vcard LEFT JOIN Roster on Vcard.jid = Roster.jid where vjid = ?", this.jid));
            if (cursor != null && cursor.getCount() > 0) {
                try {
                    // When several rows match, each row overwrites the fields, so the last row's
                    // values remain.
                    while (cursor.moveToNext()) {
                        this.subscription = cursor.getString(cursor.getColumnIndex("subscription"));
                        this.ask = cursor.getString(cursor.getColumnIndex("ask"));
                        this.remarkName = cursor.getString(cursor.getColumnIndex("remarkName"));

                        this.nickName = cursor.getString(cursor.getColumnIndex("nickName"));
                        this.imgUrl = cursor.getString(cursor.getColumnIndex("imgUrl"));
                        this.mobile = cursor.getString(cursor.getColumnIndex("mobile"));
                        this.tel = cursor.getString(cursor.getColumnIndex("tel"));
                        this.address = cursor.getString(cursor.getColumnIndex("address"));
                        this.email = cursor.getString(cursor.getColumnIndex("email"));
                        this.company = cursor.getString(cursor.getColumnIndex("company"));
                        this.gender = cursor.getString(cursor.getColumnIndex("gender"));
                    }
                } catch (Throwable e) {
                    // Wrapping the error in DbException sends it to the outer catch, which prints
                    // it and returns null after finally has closed the cursor.
                    throw new DbException(e);
                } finally {
                    IOUtils.closeQuietly(cursor);
                }
                // Returns this, now filled in, only when at least one row matched. Zero rows, a
                // null cursor or a database error give null.
                return this;
            }
            IOUtils.closeQuietly(cursor);
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    /**
     * Reads the Roster row for this.jid on every call and maps it as LocalContact.getContactStatus
     * does. "to" or "both" means friend, and a none, remove or empty subscription with ask
     * "subscribe" means requested. Anything else, including a database error, gives stranger.
     */
    public int getRelationship() {
        int statusResult = STATUS_STRANGER;
        try {
            DbUtils db = CommonDBUtils.getDbUtils();
            Roster dbUser = db.findById(Roster.class, this.jid, null);
            if (dbUser == null) {
                statusResult = STATUS_STRANGER;
            } else if ("from".equals(dbUser.subscription)) {
                statusResult = STATUS_STRANGER;
            } else if ("none".equals(dbUser.subscription) || "remove".equals(dbUser.subscription) || TextUtils.isEmpty(dbUser.subscription)) {
                if ("subscribe".equals(dbUser.ask)) {
                    statusResult = STATUS_REQUESTED;
                } else if (TextUtils.isEmpty(dbUser.ask) || "unsubscribe".equals(dbUser.ask)) {
                    statusResult = STATUS_STRANGER;
                }
            } else if ("to".equals(dbUser.subscription)) {
                statusResult = STATUS_FRIEND;
            } else if ("both".equals(dbUser.subscription)) {
                statusResult = STATUS_FRIEND;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return statusResult;
    }
    @Override
    public int compareTo(User another) {

        // Sorts by timeStamp descending: with this at 5 and another at 3, the difference 2 is
        // positive and -1 puts this first, so newer users come first.
        return ((Long)(this.timeStamp - another.timeStamp)) > 0 ? -1:((Long)(this.timeStamp - another.timeStamp)) < 0 ? 1:0;
    }
}
