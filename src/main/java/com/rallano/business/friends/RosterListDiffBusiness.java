/*
 * Applies an incremental roster download after login. On success, changed entries are merged into
 * the local Roster table and the new timestamp is stored as that table's version. It then sends
 * four follow-up XMPP requests: online presence, vCard differences, the block list and the group
 * list. These follow-ups are sent even when the diff is empty. On failure the error is logged and
 * written to file, and none of the follow-ups are sent.
 */
package com.rallano.business.friends;

import android.text.TextUtils;

import com.rallano.bean.DBTableVersion;
import com.rallano.bean.Roster;
import com.rallano.business.BaseBusiness;
import com.rallano.otherutils.CommonDBUtils;
import com.rallano.otherutils.L;
import com.rallano.xmpp.baseinterface.GetBlockMessageListInterface;
import com.rallano.xmpp.baseinterface.GetVcardsInterface;
import com.rallano.xmpp.baseinterface.SendPresenceInterface;
import com.rallano.xmpp.baseinterface.VcardInterface;
import com.rallano.xmpp.friendsinterface.RosterListDiffInterface;
import com.rallano.xmpp.groupinterface.GroupListInterface;
import com.lidroid.xutils.db.table.TableUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 花名册差异化拉取列表业务处理
 */

public class RosterListDiffBusiness implements BaseBusiness {

	private boolean isSuccess;
	private RosterListDiffInterface.RosterListEntrance rosterListEntrance;
	private long timestamp;
	private ArrayList<Roster> rosterdiffLists;
	private int errorCode;
	private String errorMessage;


	public RosterListDiffBusiness(boolean isSuccess,
	                              RosterListDiffInterface.RosterListEntrance rosterListEntrance,
	                              long timestamp,
	                              ArrayList<Roster> rosterdiffLists,
	                              int errorCode,
	                              String errorMessage) {
		this.isSuccess = isSuccess;
		this.rosterListEntrance = rosterListEntrance;
		this.timestamp = timestamp;
		this.rosterdiffLists = rosterdiffLists;
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	@Override
	public void businessHandle() {
		L.e("自己线程差异化花名册回调接口ROSTERDIFFRESULTCALLBACK");
		// 成功 进行保存并请求后续接口 失败 记录日志
		if (isSuccess) {
			// 缓存timestamp 将结果更新到数据库
			if (rosterdiffLists != null && rosterdiffLists.size() > 0) {
				// 设置备注
				HashMap<String, String> rosterMap = CommonDBUtils.getAllUserInRoster();
				// An entry that arrives without a remark name keeps the remark already stored for
				// its jid. For example, if the map holds a to Bob and the diff row for a has an
				// empty remark, it becomes Bob. A non-empty remark from the server wins.
				if (rosterMap != null) {
					for (Roster roster : rosterdiffLists) {
						roster.remarkName = TextUtils.isEmpty(roster.remarkName)? rosterMap.get(roster.jid) : roster.remarkName;
					}
				}
				// handleDB runs only for a non-empty diff, so the stored timestamp is updated only
				// in that case.
				handleDB();// 更新数据库
			}
			sendRequest();// 请求后面的接口
		} else {
			L.e("拉取花名册失败-code:"+errorCode+",msg:"+errorMessage);
			L.writeFile("拉取花名册失败-code:" + errorCode + ",msg:" + errorMessage);
		}
	}


	// 发送xmpp请求
	private void sendRequest() {
		// 1.发送在线状态
		SendPresenceInterface sendPresenceInterface = new SendPresenceInterface(SendPresenceInterface.SendPresenceEntrance.AFTERLOGINSENDPRESENCE);
		sendPresenceInterface.sendPresence(SendPresenceInterface.Presence.PRESENCE_ONLINE);
		// 2.获取名片差异化
		GetVcardsInterface getVcardsInterface = new GetVcardsInterface(VcardInterface.VcardEntrance.DIFF_ROSTER_VCARD);
		getVcardsInterface.getVCardDiffExXI();
		// 3.拉取黑名单列表
		GetBlockMessageListInterface getBlockMessageListInterface = new GetBlockMessageListInterface();
		getBlockMessageListInterface.getBlockMessageXI("", true, true);
		// 4.请求群列表
		GroupListInterface groupListInterface = new GroupListInterface();
		groupListInterface.groupListRequestExXI();
	}


	// 对返回结果进行处理
	private void handleDB() {
		// 更新数据
		try {
			// replaceAll overwrites rows that share a primary key and inserts new ones, so changed
			// entries replace stale ones in place.
			CommonDBUtils.getDbUtils().replaceAll(rosterdiffLists, null);
			// 保存timestamp
			DBTableVersion rosterVersion = new DBTableVersion(TableUtils
					.getTableName(Roster.class, null), timestamp);
			// The version is written only after the roster rows. If replaceAll throws, the old
			// timestamp is kept and the next diff starts from the earlier point.
			CommonDBUtils.getDbUtils().replace(rosterVersion, null);
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

}
