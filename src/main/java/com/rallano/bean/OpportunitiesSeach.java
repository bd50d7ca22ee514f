/*
 * Holds the search criteria for the home-page opportunity search and passes them between Android
 * components as a Parcelable. writeToParcel and CREATOR.createFromParcel must handle the fields in
 * the same order. Two instances are treated as the same entry whenever their ids match.
 */
package com.rallano.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 首页搜索实体类
 */
public class OpportunitiesSeach implements Parcelable {

	public int id;
	public String publicName; // 需求名称
	public String requestType; // 需求类型
	public String indexwords; // 需求关键词
	public String infoClassCodes;//需求行业分类
	public String zones;//需求地域分类
	public String currentPage;//目前为第几条数据
	public String date;
	
	/**
	 * Sets every String field to "" so callers can concatenate or compare without null checks. It
	 * leaves id unchanged.
	 */
	public void init(){
		publicName = "";
		requestType = "";
		indexwords = "";
		infoClassCodes="";
		zones="";
		currentPage="";
		date="";
	}
	
	public static final Parcelable.Creator<OpportunitiesSeach> CREATOR = new Parcelable.Creator<OpportunitiesSeach>() {
		public OpportunitiesSeach createFromParcel(Parcel source) {
			
			OpportunitiesSeach os = new OpportunitiesSeach();
			// The read order must mirror writeToParcel exactly: id first, then the seven strings
			// from publicName to date. A mismatch would shift values into the wrong fields.
			os.id = source.readInt();
			os.publicName = source.readString();
			os.requestType = source.readString();
			os.indexwords = source.readString();
			os.infoClassCodes = source.readString();
			os.zones = source.readString();
			os.currentPage = source.readString();
			os.date = source.readString();
			
			return os;
		}

		public OpportunitiesSeach[] newArray(int size) {
			return new OpportunitiesSeach[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(publicName);
		dest.writeString(requestType);
		dest.writeString(indexwords);
		dest.writeString(infoClassCodes);
		dest.writeString(zones);
		dest.writeString(currentPage);
		dest.writeString(date);
	}
	@Override 
	public boolean equals(Object o) { 
		if (o == null) { 
			return false;
		} else if (!(o instanceof OpportunitiesSeach)) {
			return false;
		} else if (id != ((OpportunitiesSeach) o).id) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public int hashCode() {
		return id;
	}

}
