/*
 * Holds one app message row, and orders messages by sendTime so that sorting a list puts the
 * newest first.
 */
package com.rallano.bean;

import com.lidroid.xutils.db.annotation.Transient;

/**
 * 应用消息实体类
 */
public class AppMessage implements Comparable<AppMessage>{

	public int id;
	public String msgId;
	public String title;
	public String body;
	public String sendTime;
	public int status;
	public String toUser;
	public String fromUser;
	public int isRead = 1;
	public String nickname;
	public String type;
	public String module;
	public String contenttype = "0";
	public String contenturl;
	public String buttonName1;
	public String buttonUrl1;
	public String buttonName2;
	public String buttonUrl2;
	public String buttonNum;
	public String rootID;
	public String username;
	public String version;
	public String msgUrl;
	public String spare1;
	public String spare2;
	public String spare3;
	public String spare4;
	public String spare5;
	public String spare6;
	public String spare7;
	public String spare8;
	public String spare9;
	public String spare10;
	public String spare11;
	public String spare12;
	public String spare13;
	public String spare14;
	public String spare15;
	public String spare16;
	public String spare17;
	public String spare18;
	public String spare19;
	public String spare20;
	
	/**
	 * Transient, so this display flag stays in memory only and is not stored.
	 */
	@Transient
	public boolean isShow = false;

	/**
	 * 按发送时间倒序排列
	 */
	@Override
	public int compareTo(AppMessage another) {
		// sendTime must be a numeric string or Long.valueOf throws; for 2000 versus 1000 the
		// difference is positive and -1 is returned, placing the later message first.
		Long temp = Long.valueOf(sendTime) - Long.valueOf(another.sendTime);
		if (temp > 0)
			return -1;
		if (temp < 0)
			return 1;
		return 0;
	}
}
