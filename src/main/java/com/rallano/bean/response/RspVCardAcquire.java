/*
 * Holder for a fetched contact card's profile fields. It has no methods, so callers fill the
 * public fields. regionlist starts as an empty map rather than null.
 */
package com.rallano.bean.response;

import java.util.ArrayList;
import java.util.HashMap;

public class RspVCardAcquire {

	/**
	 * 头像本地路径
	 */
	public String headerLocalUri;

	/**
	 * 头像云端地址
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
	 * 性别
	 */
	public String gender;

	/**
	 * 地区
	 */
	public String region;

	public HashMap<String, ArrayList<String>> regionlist = new HashMap<String, ArrayList<String>>();

	/**
	 * 邮件
	 */
	public String email;

	/**
	 * 好友jid
	 */
	public String name;

	/**
	 * 手机号码
	 */
	public String phoneNumber;
}
