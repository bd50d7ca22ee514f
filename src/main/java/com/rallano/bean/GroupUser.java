/*
 * Group member record, keyed by userName for xUtils and Parcelable for passing between components.
 * Every constructor first blanks the core fields, and equality and hashing use userName only.
 */
package com.rallano.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.db.annotation.Id;

/**
 * 群用户
 */
public class GroupUser implements Parcelable {
	@Id
	public String userName;
	public String nickName;
	public String affiliation;
	public String status;
	public String imgUrl;
	public String role;
	public String flag;
	public String spare1;
	public String spare2;
	public String spare3;
	public String spare4;
	public String spare5;

	public GroupUser(String userName, String affiliation) {
		// init runs before the arguments are assigned, so fields not given here start as empty
		// strings instead of null.
		init();
		this.userName = userName;
		this.affiliation = affiliation;
	}

	public GroupUser(String userName) {
		init();
		this.userName = userName;
	}

	public GroupUser() {
		super();
		init();
	}

	/**
	 * The spare fields are not touched and stay null.
	 */
	private void init() {
		userName = "";
		nickName = "";
		affiliation = "";
		status = "";
		imgUrl = "";
		role = "";
		flag = "";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Seven fields in a fixed order; createFromParcel reads them back in the same order onto
		// an instance that init has already blanked.
		dest.writeString(userName);
		dest.writeString(nickName);
		dest.writeString(affiliation);
		dest.writeString(status);
		dest.writeString(imgUrl);
		dest.writeString(role);
		dest.writeString(flag);
	}

	public static final Parcelable.Creator<GroupUser> CREATOR = new Parcelable.Creator<GroupUser>() {
		public GroupUser createFromParcel(Parcel source) {
			GroupUser user = new GroupUser();
			user.userName = source.readString();
			user.nickName = source.readString();
			user.affiliation = source.readString();
			user.status = source.readString();
			user.imgUrl = source.readString();
			user.role = source.readString();
			user.flag = source.readString();
			return user;
		}

		public GroupUser[] newArray(int size) {
			return new GroupUser[size];
		}
	};
	
	@Override
	public int hashCode() {
		// Two members built without a name both have userName "", so they compare equal and share
		// a hash.
		return userName.hashCode() * 17;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof GroupUser)) {
			return false;
		}
		return userName.equals(((GroupUser) o).userName);
	}
}
