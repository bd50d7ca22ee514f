/*
 * Carries profile fields between the UI and a Vcard. The Vcard constructor turns stored codes into
 * display values: gender "2"/"1" becomes 男/女, and the "province-city" address is split into two
 * fields. refreshUser turns these back into Vcard fields, and isChanged compares the editable
 * fields of two instances.
 */
package com.rallano.bean.input;

import android.text.TextUtils;

import com.rallano.bean.Vcard;
import com.longevitysoft.android.xml.plist.domain.Dict;

import java.util.ArrayList;

/**
 * UI层与个人资料模块间数据传递
 * 
 */
public class UiPrivateSettingModuleInput {

	/**
	 * 用户JID
	 */
	public String name;
	/**
	 * 电话号码
	 */
	public String phoneNumber;
	
	/**
	 * 头像本地路径 "" 表示未设置头像
	 */
	public String headerLocalUri;

	/**
	 * 头像云端地址 "" 表示云端不存在
	 */
	public String headerRemoteUri;

	/**
	 * 昵称
	 */
	public String nickName;

	/**
	 * 公司名
	 */
	public String companyName;

	/**
	 * 性别 "" 表示未设置性别
	 */
	public String gender;

	// 地区设置分为省份和地区,先由省份确定地区

	/**
	 * 省份 ="" 表示未设置省份
	 */
	public String province;

	public ArrayList<String> getProvince() {
		if (dictRegion == null) {
			parseRegionPList();
		}

		return null;
	}

	public ArrayList<String> getCity(String province) {
		if (dictRegion == null) {
			parseRegionPList();
		}

		return null;
	}

	/**
	 * 城市 = "" 表示未设置城市
	 */
	public String city;

	/**
	 * 座机电话 "" 表示未设置座机电话
	 */
	public String tel;

	/**
	 * 邮件 "" 表示未设置邮件
	 */
	public String email;

	public UiPrivateSettingModuleInput() {

	}

	/**
	 * A null or empty mobile, tel or email becomes "". headerLocalUri always starts as "".
	 */
	public UiPrivateSettingModuleInput(Vcard user) {
		this.name = user.jid;
		this.phoneNumber = TextUtils.isEmpty(user.mobile)?"":user.mobile;
		this.headerLocalUri = "";
		this.headerRemoteUri = user.imgUrl;
		this.nickName = user.nickName;
		this.companyName = user.company;

		// 用户性别 2-男 1-女
		if (user.gender != null && user.gender.equals("2")) {
			this.gender = "男";
		}else if (user.gender != null && user.gender.equals("1")) {
			this.gender = "女";
		}else {
			this.gender = "";
		}

		// 用户地址 格式省份-城市
		if (user.address != null) {
			// String.split drops trailing empty parts. "广东-深圳" gives province 广东 and city 深圳. "深圳"
			// gives province "" with the whole address as city. "-" yields zero parts, so both are
			// "". With "a-b-c" only the first two parts are kept.
			String[] region = user.address.split("-");
			switch (region.length) {
			case 0:
				this.province = "";
				this.city = "";
				break;
			case 1:
				this.province = "";
				this.city = user.address;
				break;

			default:
				this.province = region[0];
				this.city = region[1];
				break;
			}
		} else {
			this.province = "";
			this.city = "";
		}
		
		this.tel = TextUtils.isEmpty(user.tel)?"":user.tel;
		this.email = TextUtils.isEmpty(user.email)?"":user.email;
	}

	/**
	 * 判断当前输入框内的信息与传入的Input里的信息有没有变化
	 * 
	 * @return true=变化了 false=没变化
	 */
	public boolean isChanged(UiPrivateSettingModuleInput dst) {
		try {
			// name, phoneNumber and headerLocalUri are not compared. A null field here, or a null
			// dst, throws an exception that is caught and reported as a change.
			if (!headerRemoteUri.equals(dst.headerRemoteUri)
					|| !nickName.equals(dst.nickName)
					|| !companyName.equals(dst.companyName)
					|| !gender.equals(dst.gender)
					|| !province.equals(dst.province)
					|| !city.equals(dst.city)
					|| !tel.equals(dst.tel)
					|| !email.equals(dst.email))
				return true;
			return false;
		} catch (Exception e) {
			return true;
		}
	}

	/**
	 * 将资料信息刷新回Vcard
	 * 
	 * @param user
	 */
	public Vcard refreshUser(Vcard user) {
		user.jid = name;
		user.mobile = phoneNumber;
		user.imgUrl = headerRemoteUri;
		user.nickName = nickName;
		// Empty province and city would join to "-". That value is stored as "" so that building a
		// new instance from this Vcard gives empty fields again.
		user.address = province + "-" + city;
		if (user.address.equals("-")) {
			user.address = "";
		}
		user.email = email;
		user.company = companyName;
		user.tel = tel;
		user.email = email;

		// Any gender text other than 男 or 女, including "", is stored as "".
		if (gender.equals("男")) {
			user.gender = "2";
		}else if (gender.equals("女")) {
			user.gender = "1";
		}else {
			user.gender = "";
		}

		return user;
	}

	private void parseRegionPList() {

	}

	/**
	 * Stays null until parseRegionPList runs; getProvince and getCity call it first in that case.
	 */
	Dict dictRegion;
}
