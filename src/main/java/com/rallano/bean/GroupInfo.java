/*
 * Group record that xUtils stores with userName as key and that is passed between components as a
 * Parcelable; equality and hashing use userName only.
 */
package com.rallano.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.rallano.otherutils.CommonUtils;
import com.lidroid.xutils.db.annotation.Id;

/**
 * 群信息
 */
public class GroupInfo implements Parcelable {
	@Id
	public String userName;
	public String nickName;
	public String affiliation;
	public String imgUrl;
	public String flag;
	public String spare1;
	public String spare2;
	public String spare3;
	public String spare4;
	public String spare5;

	/**
	 * Falls back to CommonUtils.jidRemoveAt(userName) when nickName is null or empty.
	 */
	public String getShowNick() {
		return TextUtils.isEmpty(nickName) ? CommonUtils.jidRemoveAt(userName)
				: nickName;
	}

	public GroupInfo(String userName, String affiliation) {
		this.userName = userName;
		this.affiliation = affiliation;
	}

	public GroupInfo(String userName) {
		this.userName = userName;
	}

	public GroupInfo() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only these five fields are written, in this order, and createFromParcel must read them
		// in the same order; the spare fields do not cross the parcel.
		dest.writeString(userName);
		dest.writeString(nickName);
		dest.writeString(affiliation);
		dest.writeString(imgUrl);
		dest.writeString(flag);
	}

	public static final Parcelable.Creator<GroupInfo> CREATOR = new Parcelable.Creator<GroupInfo>() {
		public GroupInfo createFromParcel(Parcel source) {
			GroupInfo user = new GroupInfo();
			user.userName = source.readString();
			user.nickName = source.readString();
			user.affiliation = source.readString();
			user.imgUrl = source.readString();
			user.flag = source.readString();
			return user;
		}

		public GroupInfo[] newArray(int size) {
			return new GroupInfo[size];
		}
	};
	
	@Override
	public int hashCode() {
		// Depends on userName alone, consistent with equals; userName must be non-null before
		// instances are used in hash-based collections.
		return userName.hashCode() * 17;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof GroupInfo)) {
			return false;
		}
		return userName.equals(((GroupInfo) o).userName);
	}
}
