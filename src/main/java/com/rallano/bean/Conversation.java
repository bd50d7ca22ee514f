/*
 * Builds one conversation list entry from a Message: it picks the other party's id, copies the
 * last body and time, and looks up a display name from the user's vcard or from the group table,
 * depending on msgType. Entries sort newest first by numeric sendTime.
 */
package com.rallano.bean;

import com.rallano.otherutils.CommonDBUtils;
import com.rallano.otherutils.CommonUtils;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.exception.DbException;

/**
 * 一次会话
 *
 */
public class Conversation implements Comparable<Conversation> {
	public String id; // id
	public int unReadNum; // 未读消息数量
	public String lastMessage; // 最后一条消息内容
	public String sendTime; // 最后一条消息时间
	public String nickname; // 昵称
	public String imgUrl; // 用户头像地址
	// 应用消息相关字段
	public int msgType;
	public String type;
	public String title;
	public String msgId;
	public int isShow;
	public String contenttype = "0"; // 消息内容格式
	public String contenturl;// 链接地址
	public String buttonName1;// 按钮1名称
	public String buttonUrl1;// 按钮1链接地址
	public String buttonName2;// 按钮2名称
	public String buttonUrl2;// 按钮2链接地址
	public String buttonNum;//应用消息按钮的数量
	public String spare1;
	public String spare2;
	public String spare3;
	public String spare4;
	public String spare5;
	public String module;
	
	@Transient
	public boolean isDND;//是否为消息免打扰

	public Conversation() {
	}

	public Conversation(Message msg) {
		// The id is the peer: toUser when this side sent, fromUser when it received, otherwise
		// username, each with its resource part stripped.
		if (msg.isSender()) {
			id = CommonUtils.jidRemoveResource(msg.toUser);
		} else if (msg.isReceiver()) {
			id = CommonUtils.jidRemoveResource(msg.fromUser);
		} else {
			id = CommonUtils.jidRemoveResource(msg.username);
		}
		unReadNum = 0;

		lastMessage = msg.body;
		sendTime = msg.sendTime;

		nickname = "";
		// For msgType 1 the name and avatar come from the vcard user; for msgType 2 the row in
		// grouptable supplies the name; any other type keeps the empty nickname.
		if (msg.msgType == 1) {
			User me = new User(CommonUtils.jidRemoveResource(id));
			me = me.getVcardUser();
			if (me != null) {
				nickname = me.getUserNameShown();
				imgUrl = me.imgUrl;
			}
		} else if (msg.msgType == 2) {
			try {
				String idTemp = "";
				if (msg.isSender()) {
					idTemp = msg.toUser;
				} else if (msg.isReceiver()) {
					idTemp = CommonUtils.jidRemoveResource(msg.fromUser);
				} else {
					idTemp = msg.username;
				}
				GroupInfo groupInfo = CommonDBUtils
						.getDbUtils()
						.findById(
								GroupInfo.class,
								CommonUtils.jidRemoveResource(idTemp),
								"grouptable");
				if (groupInfo != null) {
					nickname = groupInfo.getShowNick();
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		
		title = "";
		msgType = msg.msgType;
		type =  msg.type;
		msgId = msg.msgId;
		contenttype = msg.contenttype;
		isShow = 1; //默认全部都显示
		buttonNum ="0";//默认不显示
	}

	/**
	 * 按发送时间倒序排列
	 */
	@Override
	public int compareTo(Conversation another) {
		// Same descending rule as AppMessage: a larger numeric sendTime returns -1 and sorts
		// first, and non-numeric values throw.
		Long temp = Long.valueOf(sendTime) - Long.valueOf(another.sendTime);
		if (temp > 0)
			return -1;
		if (temp < 0)
			return 1;
		return 0;
	}
}
