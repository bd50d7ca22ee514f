/*
 * Describes an app account that xUtils can store with username as its key, and that can be passed
 * between Android components as a Parcelable. writeToParcel and CREATOR move the same fixed
 * sequence of fourteen strings followed by two ints; the spare fields are not carried. Equality
 * and hashing depend only on username, and toString prefers nickname for display.
 */
package com.rallano.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Transient;

/**
 * 应用号
 */
public class App  implements Parcelable {
	public String rootID;
	@Id
	public String username;
	public String nickname;
	public String type;
	public String isRecomm;
	public String summary;
	public String isHonesty;
	public String introduce;
	public String isPush;
	public String createTime;
	public String isFollowed;
	public String appUrl;
	public String avatar;
	public String updateTime;
	/**
	 * Marked transient, so the unread count is kept only in memory and is not stored in the table,
	 * although it still travels through the parcel.
	 */
	@Transient
	public int unReadCount = 0;
	public int number;
	public String spare1;
	public String spare2;
	public String spare3;
	public String spare4;
	public String spare5;
	
	public App(){
	}
	public App(String username){
		this.username = username;
	}
	public App(String username, String nickname){
		this.username = username;
		this.nickname = nickname;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(rootID);
		dest.writeString(username);
		dest.writeString(nickname);
		dest.writeString(type);
		dest.writeString(isRecomm);
		dest.writeString(summary);
		dest.writeString(isHonesty);
		dest.writeString(introduce);
		dest.writeString(isPush);
		dest.writeString(createTime);
		dest.writeString(isFollowed);
		// avatar is written before updateTime and appUrl, which differs from the declaration
		// order; createFromParcel reads in this same order, so any change here must be mirrored
		// there or values shift into the wrong fields.
		dest.writeString(avatar);
		dest.writeString(updateTime);
		dest.writeString(appUrl);
		dest.writeInt(unReadCount);
		dest.writeInt(number);
	}
	
	public static final Parcelable.Creator<App> CREATOR = new Parcelable.Creator<App>() {
		public App createFromParcel(Parcel source) {
			App user = new App();
			user.rootID = source.readString();
			user.username = source.readString();
			user.nickname = source.readString();
			user.type = source.readString();
			user.isRecomm = source.readString();
			user.summary = source.readString();
			user.isHonesty = source.readString();
			user.introduce = source.readString();
			user.isPush = source.readString();
			user.createTime = source.readString();
			user.isFollowed = source.readString();
			user.avatar = source.readString();
			user.updateTime = source.readString();
			user.appUrl = source.readString();
			user.unReadCount = source.readInt();
			user.number = source.readInt();
			return user;
		}
		
		public App[] newArray(int size) {
			return new App[size];
		}
	};

	@Override
	public int hashCode() {
		// Uses username alone, matching equals, so instances with the same username share a hash;
		// username must be set before instances go into hash-based collections.
		return username.hashCode() * 17;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof App)) {
			return false;
		}
		return username.equals(((App) o).username);
	}
	
	@Override
	public String toString() {
		if (nickname == null) {
			return username;
		}
		return nickname;
	}
}
