/*
 * Stores the group list fetched from the server, replacing the contents of grouptable. For each
 * group it refreshes the matching conversation's nickname and asks for that group's member-list
 * diff with the AFTERLOGIN entrance. A GroupListChangeEvent is posted only when the fetch
 * succeeded; a failure is only logged.
 */
package com.rallano.business.group;

import com.rallano.bean.Conversation;
import com.rallano.bean.GroupInfo;
import com.rallano.business.BaseBusiness;
import com.rallano.event.GroupListChangeEvent;
import com.rallano.otherutils.CommonDBUtils;
import com.rallano.otherutils.L;
import com.rallano.xmpp.groupinterface.GroupUserListDiffInterface;
import com.lidroid.xutils.exception.DbException;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 获取群信息列表
 */
public class GroupInfoListBusiness implements BaseBusiness {

	private ArrayList<GroupInfo> groupInfoLists;
	private String errorMessage;
	private int errorCode;
	private boolean isSuccess;

	public GroupInfoListBusiness(boolean isSuccess, ArrayList<GroupInfo> groupInfoLists, int errorCode, String errorMsg) {
		this.isSuccess = isSuccess;
		this.groupInfoLists = groupInfoLists;
		this.errorCode = errorCode;
		this.errorMessage = errorMsg;
	}

	@Override
	public void businessHandle() {
		if (isSuccess) {
			handleDB();
			sendNoticeForEnter();
		}else{
			L.writeFile("获得群列表接口：errorCode:" + errorCode + ",errorMsg:" + errorMessage);
			L.e("获得群列表接口：errorCode:" + errorCode + ",errorMsg:" + errorMessage);
		}
	}

	private void handleDB() {
		try {
			/**
			 * 删除grouptable表信息（以重新建表方式写入）
			 */
			CommonDBUtils.getDbUtils().dropTable(GroupInfo.class, "grouptable");
			// A null or empty list leaves grouptable dropped with nothing written, so the local
			// group list ends up empty.
			if (groupInfoLists != null && groupInfoLists.size() > 0) {
				CommonDBUtils.getDbUtils().saveAll(groupInfoLists, "grouptable");

				// Groups are handled one at a time; a DbException partway through ends the loop,
				// so later groups get neither the nickname update nor the member request, though
				// the event is still posted.
				for (GroupInfo groupInfo : groupInfoLists) {
					Conversation dbConversation = CommonDBUtils.getDbUtils().findById(Conversation.class, groupInfo.userName, (String)null);

					if (dbConversation != null) {
						dbConversation.nickname = groupInfo.nickName;
						// Only the nickname column is written, so the other conversation fields
						// keep their stored values.
						CommonDBUtils.getDbUtils().update((String) null, dbConversation, "nickname");
					}

					sendRequest(groupInfo.userName);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	private void sendNoticeForEnter(){
		EventBus.getDefault().post(new GroupListChangeEvent());
	}

	private void sendRequest(String roomId) {
		new GroupUserListDiffInterface(GroupUserListDiffInterface.GroupUserListDiffEntrance.AFTERLOGIN).queryGroupDiffExXI(roomId);
	}
}
