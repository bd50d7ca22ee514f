package com.rallano.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable so that it can be passed in Intent extras between screens.
 */
public class OpportunitiesDetail implements Parcelable {
	public String title;
	public String infoClassName;//商机种类
	public String normIndustryName;
	public String bidCode;
	public String bidModelName;
	public String orgName;
	public String indexwords;//标签
	public String zonename;//地址
	public String pubid;
	public String showType;
	public String content;
	
	public OpportunitiesDetail() {
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so there are no special contents to flag.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in createFromParcel exactly. A new field has
		// to be added at the same position in both, or every later field is read into the wrong
		// member.
		dest.writeString(title);
		dest.writeString(infoClassName);
		dest.writeString(normIndustryName);
		dest.writeString(bidCode);
		dest.writeString(bidModelName);
		dest.writeString(orgName);
		dest.writeString(indexwords);
		dest.writeString(zonename);
		dest.writeString(pubid);
		dest.writeString(showType);
		dest.writeString(content);
	}
	public static final Parcelable.Creator<OpportunitiesDetail> CREATOR = new Parcelable.Creator<OpportunitiesDetail>() {

		@Override
		public OpportunitiesDetail createFromParcel(Parcel source) {
			OpportunitiesDetail detail = new OpportunitiesDetail();
			detail.title = source.readString();
			detail.infoClassName = source.readString();
			detail.normIndustryName = source.readString();
			detail.bidCode = source.readString();
			detail.bidModelName = source.readString();
			detail.orgName = source.readString();
			detail.indexwords = source.readString();
			detail.zonename = source.readString();
			detail.pubid = source.readString();
			detail.showType = source.readString();
			detail.content = source.readString();

			return detail;
		}

		@Override
		public OpportunitiesDetail[] newArray(int size) {
			return new OpportunitiesDetail[size];
		}
	};
}
