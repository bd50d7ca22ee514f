/*
 * Applies a fetched group member list to that group's local member table and records the timestamp
 * that came with it. When isTransferZero is set, the list is the whole membership and replaces the
 * table; otherwise it is a set of changes, each flagged add, update or remove. The member table
 * and its version row share the name groupuser + jidRemoveAt(groupName).
 */
package com.rallano.business.group;

import com.rallano.bean.DBTableVersion;
import com.rallano.bean.GroupUser;
import com.rallano.business.BaseBusiness;
import com.rallano.otherutils.CommonDBUtils;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.L;
import com.rallano.xmpp.groupinterface.GroupUserListDiffInterface;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;

/**
 * 获取群成员列表接口
 */
public class GroupUserListDiffBusiness implements BaseBusiness{

	private GroupUserListDiffInterface.GroupUserListDiffEntrance groupUserListDiffEntrance;
	private long timestamp;
	private ArrayList<GroupUser> groupUserDiffLists;
	private String errorMessage;
	private int errorCode;
	private String groupName;
	private boolean isSuccess;
	private boolean isTransferZero;

	public GroupUserListDiffBusiness(boolean isSuccess, boolean isTransferZero,GroupUserListDiffInterface.GroupUserListDiffEntrance groupUserListDiffEntrance, long timestamp, String groupName, ArrayList<GroupUser> groupUserDiffLists,
			int errorCode, String errorMsg) {
		this.isSuccess = isSuccess;
		this.isTransferZero = isTransferZero;
		this.groupUserListDiffEntrance = groupUserListDiffEntrance;
		this.timestamp = timestamp;
		this.groupName = groupName;
		this.groupUserDiffLists = groupUserDiffLists;
		this.errorCode = errorCode;
		this.errorMessage = errorMsg;
	}

	@Override
	public void businessHandle() {
		if (isSuccess) {
			handleDB();
		}else{
			L.writeFile("差异化拉取群成员失败：errorcode："+errorCode+",errorMessage:"+errorMessage);
			L.e("差异化拉取群成员失败：errorcode："+errorCode+",errorMessage:"+errorMessage);
		}
	}

	private void handleDB() {
		try {
			//获取数据为差异化数据，判断时间戳是否为传0
			if(isTransferZero){
				//清空已有群成员表，直接写入
				CommonDBUtils.getDbUtils().deleteAll(GroupUser.class, "groupuser" + CommonUtils.jidRemoveAt(groupName));
				CommonDBUtils.getDbUtils().saveAll(groupUserDiffLists, "groupuser" + CommonUtils.jidRemoveAt(groupName));
				
			}else{
				//时间戳不为0
				if(groupUserDiffLists.size() > 0){
					//先判断本地表是否存在，如果存在进行replace，首先扔进一个集合
					if(CommonDBUtils.getDbUtils().tableIsExist(GroupUser.class, "groupuser" + CommonUtils.jidRemoveAt(groupName))){
						ArrayList<GroupUser> groupUsers = null;
						// Example: [A add, B remove, C update] deletes B during the loop, then
						// writes A and C in one replaceAll call; an entry with any other flag is
						// skipped.
						for(GroupUser gu:groupUserDiffLists){
							//Add or Update
							if("add".equals(gu.flag)||"update".equals(gu.flag)){
								if (null == groupUsers) {
									groupUsers = new ArrayList<GroupUser>();
								}
								groupUsers.add(gu);
							}else if("remove".equals(gu.flag)){
								CommonDBUtils.getDbUtils().delete(GroupUser.class, WhereBuilder.b("userName", "=", gu.userName),"groupuser"+CommonUtils.jidRemoveAt(groupName));
							}
						}
						if (null != groupUsers) {
							CommonDBUtils.getDbUtils().replaceAll(groupUsers, "groupuser"+CommonUtils.jidRemoveAt(groupName));
						}
					}else{
					//本地表不存在，直接写入
						CommonDBUtils.getDbUtils().saveAll(groupUserDiffLists, "groupuser" + CommonUtils.jidRemoveAt(groupName));
					}
				}
			}

			// The version row is replaced even when the diff was empty, so an empty diff still
			// records the new timestamp; a DbException above skips this write.
			DBTableVersion groupUserVersion = new DBTableVersion("groupuser" + CommonUtils.jidRemoveAt(groupName), timestamp);
			CommonDBUtils.getDbUtils().replace(groupUserVersion, null);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
