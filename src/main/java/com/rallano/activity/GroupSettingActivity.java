/*
 * Shows the settings screen of one group chat: a grid of members with footer rows for the group
 * name, my nickname in the group and the do-not-disturb switch. init() reloads the group record
 * and every member not flagged "remove" from the local database. It then appends sentinel "add"
 * and, for the owner, "delete" tiles and hands the list to GroupSettingAdapter. Results of
 * requests sent from here come back as EventBus events, and membership changes arrive as
 * content-URI notifications; both mostly either call init() again or finish the screen. onCreate
 * must bind the footer ViewHolder before the first init(), because init() writes into those footer
 * views.
 */
package com.rallano.activity;

import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallano.R;
import com.rallano.adapter.GroupSettingAdapter;
import com.rallano.base.AbsBaseActivity;
import com.rallano.base.EbnewApplication;
import com.rallano.bean.DND;
import com.rallano.bean.GroupInfo;
import com.rallano.bean.GroupUser;
import com.rallano.bean.User;
import com.rallano.customcontrols.EbnewGridView;
import com.rallano.event.AddGroupMemberEvent;
import com.rallano.event.BaseEvent;
import com.rallano.event.ChangeGroupMemberNickEvent;
import com.rallano.event.ChangeGroupSubjectEvent;
import com.rallano.event.QuitGroupEvent;
import com.rallano.event.SetDNDEvent;
import com.rallano.otherutils.CommonDBUtils;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.DialogUtils;
import com.rallano.otherutils.L;
import com.rallano.otherutils.ProgressDlgUtil;
import com.rallano.otherutils.SendRequsetUtils;
import com.rallano.otherutils.T;
import com.rallano.xmpp.baseinterface.SetBlockMessageInterface;
import com.rallano.xmpp.groupinterface.OwnerQuitGroupInterface;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@ContentView(R.layout.activity_group_setting)
public class GroupSettingActivity extends AbsBaseActivity {
	// 启动该Actvity 必须穿过来groupname
	private String groupName;

	@ViewInject(R.id.title_left_icon)
	private TextView title_left_icon;

	@ViewInject(R.id.title_text)
	private TextView title_text;

	@ViewInject(R.id.title_right_icon)
	private TextView title_right_icon;

	@ViewInject(R.id.groupsetting_gv)
	private EbnewGridView groupsetting_gv;

	private GroupInfo groupInfo;

	/**
	 * Backs the grid: real members followed by the sentinel tiles. onItemClick uses the item id as
	 * an index into this list, so it must be the same list the adapter shows.
	 */
	private List<GroupUser> groupUsers;

	// 群昵称、我本群的昵称信息存储
	private GroupUser myGroupInfo;

	/**
	 * Sentinel tiles are recognised by their userName ("add-groupuser", "delete-groupuser") in
	 * onItemClick and groupUsers2Users, but are removed from the list by object identity.
	 */
	private GroupUser addGroupUser;
	private GroupUser deleteGroupUser = new GroupUser("delete-groupuser");

	private View footView;

	private ViewHolder viewHolder;

	private GroupSettingAdapter groupSettingAdapter;

	private ContentObserver groupsettingContentObserver;

	/**
	 * Reloaded on every init(), just before the adapter is told through refreshGroupUserMap.
	 */
	public HashMap<String, String> mGroupUserMap;
	
	/**
	 * True when a DND row exists for the group (messages blocked). changeIsDND takes the opposite
	 * flag, so for example changeIsDND(true) leaves this false and shows the "close" image.
	 */
	private boolean isDND;

	/**
	 * The EventBus main-thread handler, so the UI can be touched directly. Each branch dismisses
	 * the progress dialog started by the matching request.
	 */
	public void onEventMainThread(BaseEvent event) {
		if (event instanceof SetDNDEvent) {
			// 自己设置免打扰
			SetDNDEvent setev = (SetDNDEvent) event;
			if (setev.isSuccess) {
				if (setev.isUser) {
					// 别人、客户端引起的变化暂时可以不处理
				} else {
					// 自己操作成功，进行界面的变化
					changeIsDND(!setev.block);
					T.showShort(this, "设置成功");
				}
			} else {
				T.showShort(this, setev.errorMessage);
			}
			ProgressDlgUtil.stopProgressDlg();
		} else if (event instanceof QuitGroupEvent) {
			// 退出群
			ProgressDlgUtil.stopProgressDlg();
			QuitGroupEvent quiteev = (QuitGroupEvent) event;
			if (quiteev.isSuccess) {
				// Only our own quit closes the chat screen and this one; a quit by another member
				// just reloads the member list.
				if (quiteev.isMyQuit) {
					// 结束聊天界面
					CommonUtils.closeDesignationActivity(GroupChatActivity.class);
					// 结束上一级群成员设置界面
					finish();
				} else {
					// 别人引起的变更，直接更新界面
					init();
				}
			} else {
				// 处理失败提示
				T.showShort(this, quiteev.errorMessage);
			}
		} else if (event instanceof ChangeGroupMemberNickEvent) {
			// 修改我在本群的昵称
			ProgressDlgUtil.stopProgressDlg();
			ChangeGroupMemberNickEvent gmeev = (ChangeGroupMemberNickEvent) event;
			if (gmeev.isSuccess) {
				// 成功则更新群成员昵称显示、否则提示服务器报错信息
				viewHolder.group_setting_groupusernick_value.setText(gmeev.nickName);
			} else {
				T.showShort(this, gmeev.errorMessage);
			}
		} else if (event instanceof ChangeGroupSubjectEvent) {
			// 修改群昵称
			ProgressDlgUtil.stopProgressDlg();
			ChangeGroupSubjectEvent gmeev = (ChangeGroupSubjectEvent) event;
			if (gmeev.isSuccess) {
				// 成功则更新群昵称显示、否则提示服务器报错信息
				viewHolder.group_setting_groupnick_value.setText(gmeev.nickName);
			} else {
				T.showShort(this, gmeev.errorMessage);
			}
		} else if (event instanceof AddGroupMemberEvent) {
			// 邀请人加入群
			ProgressDlgUtil.stopProgressDlg();
			AddGroupMemberEvent addev = (AddGroupMemberEvent) event;
			if (addev.isSuccess) {
				// Rather than inserting the new members here, success reloads the whole list from
				// the database.
				init();
			} else {
				T.showShort(this, addev.errorMessage);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			ViewUtils.inject(this);
		} catch (Exception e) {
		}
		groupName = getIntent().getStringExtra("groupName");
		title_text.setText("群设置");
		viewHolder = new ViewHolder();
		// The footer is inflated on its own and injected into ViewHolder, so the footer's fields
		// and its onclick bind to this view and not to the activity layout.
		footView = View.inflate(this, R.layout.item_groupsetting, null);
		ViewUtils.inject(viewHolder, footView);
		viewHolder.group_setting_groupnick_key.setText("群聊名称");
		viewHolder.group_setting_groupusernick_key.setText("我在本群的昵称");
		viewHolder.group_setting_groupdnd_key.setText("消息免打扰");
		groupsetting_gv.addFooterView(footView);
		try {
			init();
			if (groupInfo != null) {
				// The DND table is keyed by the group's userName. A missing row means not blocked,
				// which passes true and leaves isDND false.
				changeIsDND(CommonDBUtils.getDbUtils().findById(DND.class, groupInfo.userName, null) == null);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		// The Handler on the main looper runs onChange on the UI thread, where init() and finish()
		// are allowed. The last path segment chooses the action, and any unknown segment falls
		// through to init().
		groupsettingContentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
			@Override
			public void onChange(boolean selfChange, Uri uri) {
				String UrlPath = uri.getLastPathSegment();
				L.e("路径路径~~~~" + UrlPath);
				if ("myexit".equals(UrlPath)) {
					// 自己退出群,根据ContentObserver通知 结束聊天界面
					CommonUtils.closeDesignationActivity(GroupChatActivity.class);
					// 结束上一级群成员设置界面
					finish();
				} else if ("otherexit".equals(UrlPath)) {
					// 其他人退出群
					init();
				} else if ("otheradd".equals(UrlPath)) {
					// 其他人加入群,其实什么子类型都行
					init();
				} else if ("killme".equals(UrlPath)) {
					// 自己被拉出群组
					finish();
				} else if ("killother".equals(UrlPath)) {
					// 别人被拉出群组
					init();
				} else if ("ownerchange".equals(UrlPath)) {
					// 管理员变化,其实什么子类型都行
					init();
				} else {
					// change
					init();
				}
			}
		};
		// notifyForDescendants is true, so sub-paths such as .../groupUserInfoChange/myexit also
		// reach this observer.
		getContentResolver().registerContentObserver(Uri.parse("content://ebnew/groupUserInfoChange"), true, groupsettingContentObserver);

		EventBus.getDefault().register(this);
	}
	
	/**
	 * The argument is true when messages are not blocked; isDND is set to its opposite.
	 */
	private void changeIsDND(boolean dnd) {
		if (dnd) {
			isDND = false;
			viewHolder.group_setting_groupdnd_iv.setImageResource(R.drawable.chatsetting_image_close);
		} else {
			isDND = true;
			viewHolder.group_setting_groupdnd_iv.setImageResource(R.drawable.chatsetting_image_open);
		}
	}

	@Override
	protected void onDestroy() {
		// Undoes both registrations made in onCreate, so the activity gets no events or
		// notifications after it is destroyed.
		EventBus.getDefault().unregister(this);
		getContentResolver().unregisterContentObserver(groupsettingContentObserver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Redraws the current list without reloading it from the database; the adapter is null
		// only if init() never reached its creation.
		if (groupSettingAdapter != null) {
			groupSettingAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	/**
	 * Can run many times. The adapter is created once; later calls swap its list and leave delete
	 * mode.
	 */
	public void init() {
		// 从传递过来的群名称到数据库获取群信息
		if (TextUtils.isEmpty(groupName)) {
			T.showShort(this, "参数传入错误，请检查");
			finish();
		} else {
			groupInfo = CommonDBUtils.getGroupInfo(groupName);
		}
		try {
			if (groupUsers != null) {
				// Empties the list the adapter still holds before a fresh list is loaded in its
				// place.
				groupUsers.clear();
			}
			// 群成员表存放退群以外的所有人员信息
			myGroupInfo = CommonDBUtils.getGroupUserInfo(groupName, EbnewApplication.getInstance().getCurrUserJid());
			// Each group has its own table, named "groupuser" plus
			// CommonUtils.jidRemoveAt(groupName). Members flagged "remove" are left out.
			groupUsers = CommonDBUtils.getDbUtils().findAll(
					Selector.from(GroupUser.class, "groupuser" + CommonUtils.jidRemoveAt(groupName)).where("flag", "!=", "remove"),
					"groupuser" + CommonUtils.jidRemoveAt(groupName));
			mGroupUserMap = CommonDBUtils.getAllUserInSomeGroup(groupName);
			if (groupSettingAdapter != null)  {
				groupSettingAdapter.refreshGroupUserMap();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Covers a null result or a DbException, so the tile logic below always has a list to work
		// on.
		if (groupUsers == null) {
			groupUsers = new ArrayList<GroupUser>();
		}
		// 添加加号项到群成员列表
		if (addGroupUser == null) {
			addGroupUser = new GroupUser("add-groupuser");
		}
		// isGroupAdmin scans only the freshly loaded members, since the tiles are not added yet.
		// With a groupUserCount of 50, 49 members get an add tile and 50 members do not. The
		// owner's delete tile is always appended last.
		if (isGroupAdmin()) {
			// 管理员额外添加删除项
			if (deleteGroupUser == null) {
				deleteGroupUser = new GroupUser("delete-groupuser");
			}
			if (groupUsers.size() < EbnewApplication.getInstance().groupUserCount) {
				groupUsers.add(addGroupUser);
			}
			groupUsers.add(deleteGroupUser);
		} else {
			if (groupUsers.size() < EbnewApplication.getInstance().groupUserCount) {
				groupUsers.add(addGroupUser);
			}
		}
		if (groupSettingAdapter == null) {
			groupSettingAdapter = new GroupSettingAdapter(groupUsers, this);
			groupsetting_gv.setAdapter(groupSettingAdapter);
		} else {
			// A reload always leaves delete mode and shows the sentinel tiles again.
			groupSettingAdapter.setIsEditStatus(false);
			groupSettingAdapter.setList(groupUsers);
			groupSettingAdapter.notifyDataSetChanged();
		}
		if (groupInfo != null && groupInfo.nickName != null) {
			viewHolder.group_setting_groupnick_value.setText(groupInfo.nickName);
		}
		if (myGroupInfo != null) {
			viewHolder.group_setting_groupusernick_value.setText(myGroupInfo.nickName);
		}
	}

	/**
	 * True only when some member has affiliation "owner" and a userName equal to the current
	 * user's jid.
	 */
	public boolean isGroupAdmin() {
		if (groupUsers != null) {
			for (GroupUser gu : groupUsers) {
				if ("owner".equals(gu.affiliation) && EbnewApplication.getInstance().getCurrUserJid().equals(gu.userName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Strips the sentinel tiles, so InitiateConversationActivity gets only real members as
	 * checkUserList.
	 */
	private ArrayList<User> groupUsers2Users(List<GroupUser> gUsers) {
		ArrayList<User> uList = new ArrayList<User>();
		for (GroupUser gUser : gUsers) {
			// 去除掉两个XI
			if (!("add-groupuser".equals(gUser.userName) || "delete-groupuser".equals(gUser.userName))) {
				uList.add(new User(gUser.userName));
			}
		}
		return uList;
	}

	@OnItemClick(R.id.groupsetting_gv)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (id >= 0) {
			GroupUser gu = groupUsers.get((int) id);
			// 判断哪一个是 加号那个XI
			if ("add-groupuser".equals(gu.userName)) {
				Intent addIntent = new Intent(this, InitiateConversationActivity.class);
				addIntent.putExtra("checkUserList", groupUsers2Users(groupUsers));
				addIntent.putExtra("source", "groupsettingactivity");
				addIntent.putExtra("groupname", groupName);
				startActivity(addIntent);
			} else if ("delete-groupuser".equals(gu.userName)) {
				// Enters delete mode: both tiles are removed by reference and the adapter is put
				// in edit status. Tapping the grid background or group_rl runs init() to leave it.
				groupUsers.remove(addGroupUser);
				if (deleteGroupUser != null) {
					groupUsers.remove(deleteGroupUser);
				}
				groupSettingAdapter.setIsEditStatus(true);
				groupSettingAdapter.setList(groupUsers);
				groupSettingAdapter.notifyDataSetChanged();
			} else {
				// In delete mode, tapping another member sends a removal request. Tapping your own
				// tile, or any tile outside delete mode, opens that member's card.
				if (groupSettingAdapter.isEditStatus() && !gu.userName.equals(EbnewApplication.getInstance().getCurrUserJid())) {
					L.e("人员删除操作:" + gu.nickName);
					ProgressDlgUtil.showProgressDlg("请稍候……", this, true);
					SendRequsetUtils.removeGroupMemberXI(groupName, gu.userName);
				} else {
					Intent intent = new Intent(this, VcardActivity.class);
					intent.putExtra("user", new User(gu.userName));
					startActivity(intent);
				}
			}
		}

	}

	/**
	 * Binds the footer rows. All rows reuse the same inner ids, so each field is told apart by its
	 * parentId.
	 */
	class ViewHolder {
		@ViewInject(R.id.group_setting_groupnick_rl)
		View group_setting_groupnick_rl;

		@ViewInject(parentId = R.id.group_setting_groupnick_rl, value = R.id.conversation_setting_name_key)
		TextView group_setting_groupnick_key;

		@ViewInject(parentId = R.id.group_setting_groupnick_rl, value = R.id.conversation_setting_name_value)
		TextView group_setting_groupnick_value;

		@ViewInject(R.id.group_setting_groupusernick_rl)
		View group_setting_groupusernick_rl;

		@ViewInject(parentId = R.id.group_setting_groupusernick_rl, value = R.id.conversation_setting_name_key)
		TextView group_setting_groupusernick_key;

		@ViewInject(parentId = R.id.group_setting_groupusernick_rl, value = R.id.conversation_setting_name_value)
		TextView group_setting_groupusernick_value;

		@ViewInject(parentId = R.id.group_setting_groupdnd_rl, value = R.id.conversation_setting_name_key)
		TextView group_setting_groupdnd_key;

		@ViewInject(parentId = R.id.group_setting_groupdnd_rl, value = R.id.conversation_setting_iv)
		ImageView group_setting_groupdnd_iv;

		@OnClick(parentId = R.id.group_rl, value = { R.id.group_setting_groupnick_rl, R.id.conversation_setting_iv,
				R.id.group_setting_groupusernick_rl })
		public void onclick(View view) {
			switch (view.getId()) {
			case R.id.group_setting_groupnick_rl:
				// 群昵称编辑框设置，管理员=1，普通用户= 2
				DialogUtils.getInstance().updateGroupNickOrGroupUserNickDialog(1, groupInfo.nickName, groupName, GroupSettingActivity.this,
						myGroupInfo.nickName);
				break;
			case R.id.conversation_setting_iv:
				// 切换消息免打扰
				ProgressDlgUtil.showProgressDlg("请稍候……", GroupSettingActivity.this, false);
				// Requests the opposite of the current state: isDND false sends block=true. The UI
				// changes only when SetDNDEvent reports success.
				new SetBlockMessageInterface().setBlockMessageExXI(groupInfo.userName, false, isDND?false : true);
				break;
			case R.id.group_setting_groupusernick_rl:
				DialogUtils.getInstance().updateGroupNickOrGroupUserNickDialog(2, myGroupInfo.nickName, groupName, GroupSettingActivity.this,
						myGroupInfo.nickName);
				break;
			}
		}

	}

	@OnClick({R.id.group_rl, R.id.group_setting_btn, R.id.groupsetting_gv, R.id.title_left_icon })
	public void onclick(View view) {
		switch (view.getId()) {
		case R.id.title_left_icon:
			finish();
			break;
		case R.id.groupsetting_gv:
			// A tap on the grid background or group_rl while in delete mode reloads the list,
			// which ends edit status and restores the tiles.
			if (groupSettingAdapter.isEditStatus()) {
				init();
			}
			break;
		case R.id.group_rl:
			if (groupSettingAdapter.isEditStatus()) {
				init();
			}
			break;
		case R.id.group_setting_btn:
			// 管理员点击退出当前群聊时，提交Ex接口解散群，普通用户点击时退出群。
			try {
				ProgressDlgUtil.showProgressDlg("请稍候……", this, true);
				GroupInfo gi = CommonDBUtils.getDbUtils().findById(GroupInfo.class, CommonUtils.jidRemoveResource(groupName), "grouptable");
				
				// The owner leaves through OwnerQuitGroupInterface, while other members send a
				// quit request. The progress dialog shown above is dismissed in the QuitGroupEvent
				// branch.
				if (isGroupAdmin()) {
					// 管理员，调用ex接口
					new OwnerQuitGroupInterface().ownerQuitGroupExXI(groupName, "", "");
				} else {
					// 普通人员退出群
					SendRequsetUtils.quitGroupRequestXI(groupName);
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
			break;
		}

	}


}
