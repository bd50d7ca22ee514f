/*
 * Receives results and notifications from the lower XMPP layer and turns most of them into an
 * android.os.Message. Each message gets a unique what code, carries its payload in obj (one
 * object, or an array read by position), carries flags or counts in arg1/arg2, and is handed to
 * ThreadUtils.checkThreadAndSendMsg. A few callbacks act at once instead, such as replying to a
 * push by its msgid. The static handler runs on the main looper and reacts to a handful of codes,
 * treating the last entry of the shared EbnewApplication.activities list as the foreground screen.
 * Several group callbacks drop the event when the message version is empty, and judgeError maps
 * connection error codes to toasts.
 */
package com.rallano.xmpp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.rallano.activity.GroupChatActivity;
import com.rallano.activity.GroupSettingActivity;
import com.rallano.activity.MainActivity;
import com.rallano.activity.VcardActivity;
import com.rallano.base.EbnewApplication;
import com.rallano.bean.App;
import com.rallano.bean.AppMessage;
import com.rallano.bean.FuzzySearchResult;
import com.rallano.bean.GroupUser;
import com.rallano.bean.Roster;
import com.rallano.bean.Vcard;
import com.rallano.business.group.OtherReceriveOwnerQuitGroupBusiness;
import com.rallano.function.login.LoginActivity;
import com.rallano.otherutils.L;
import com.rallano.otherutils.ProgressDlgUtil;
import com.rallano.otherutils.SendRequsetUtils;
import com.rallano.otherutils.T;
import com.rallano.otherutils.ThreadUtils;

import java.util.ArrayList;

/**
 * 接收xmpp底层回调数据，并处理
 */

public class XmppCallback
{
	/**
	 * These two codes sit far above the callback range so they cannot clash with it;
	 * COMMON_BUSINESS is used when obj holds a business object, as in otherReceriveOwnerLeave.
	 */
	public static final int CHILD_THREAD = 1000;
	public static final int COMMON_BUSINESS = 1001;
	// 回调消息的标识，保持唯一
	public static final int NEW_FRIENDS_OFFLINE_CALLBACK = 5;
	/**
	 * Values are neither in order nor contiguous (DISCONNECT_CALLBACK is 33, CLIENT_TIMER_CALLBACK
	 * is 49), so check the whole list for an unused value before adding a new code.
	 */
	public static final int OTHER_RESOURCE_RETURN = 2;
	public static final int SOCKET_ERROR_RETURN = 4;
	public static final int GET_VCARD_STATUS = 6;
	public static final int ROSTER_CHANGE_CALLBACK = 8;
	public static final int ADD_OR_CANCEL_CALLBACK = 9;
	public static final int AGREE_OR_REJECT_CALLBACK = 10;
	public static final int CHAT_MESSAGE_CALLBACK = 11;
	public static final int UPLOAD_FILE_CALLBACK = 12;
	public static final int CHECK_GROUP_IS_EXIST_CALLBACK = 13;
	public static final int CREATE_GROUP_CALLBACK = 14;
	public static final int GROUP_USER_STATE_CALLBACK = 15;
	public static final int GROUP_MESSAGE_CALLBACK = 16;
	public static final int PUBLIC_LIST_CALLBACK = 19;
	public static final int PUBLIC_ITEM_CALLBACK = 20;
	public static final int FOLLOW_OR_UNFOLLOW_CALLBACK = 21;
	public static final int GET_REGISTER_STATE_CALLBACK = 23;
	public static final int MESSAGE_RECEIPT_CALLBACK = 25;
	public static final int OFFLINE_MSG_COUNT_CALLBACK = 26;
	public static final int OFFLINE_MSG_LIST_CALLBACK = 27;
	public static final int PUBLIC_NOTIFICATION_CALLBACK = 29;
	public static final int OTHER_TENANT_LEAVE_ROOM_CALLBACK = 35;
	public static final int ROOM_KICKED_NOTIFY_CALLBACK = 36;
	public static final int ROOM_KICKED_RESULT_CALLBACK = 37;
	public static final int NOTIFY_DESTROY_GROUP_CALLBACK = 39;
	public static final int CHANGE_SUBJECT_GROUP_CALLBACK = 40;
	//客户端定时器回调
	public static final int CLIENT_TIMER_CALLBACK=49;
	public static final int CHANGE_OWNER_CALLBACK = 41;
	public static final int GROUP_INVITE_CALLBACK = 42;
	public static final int GRANT_OWNER_AUTHORITY_RESULT_CALLBACK = 43;
	public static final int FUZZY_SEARCH_CALLBACK = 44;
	public static final int CHANGED_MEMBER_NICK_CALLBACK = 45;
	public static final int RESET_PASSWORD_CALLBACK = 46;
	public static final int DISCONNECT_CALLBACK = 33;
	public static final int PRESENCE_STATUS_FINISH = 48;

	// 主线程上处理数据的消息队列
	public static Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Only five codes get main-thread work here; any other code that reaches this handler
			// falls to default and does nothing.
			switch (msg.what) {
			case OTHER_RESOURCE_RETURN:
				// The toast is raised before the task is cleared and the login screen opened, so
				// the user still sees the reason after the current screens close.
				T.showLong(EbnewApplication.getInstance(),
						"账号已在其他设备登录，需要重新登录");

				LoginActivity
						.clearActivityTaskAndOpenLoginActivity();

				break;
			case GET_VCARD_STATUS:
				// Acts only when arg1 is 1. Every VcardActivity found in the list triggers its own
				// change notification on the roster header URI, so two open instances notify
				// twice.
				if (msg.arg1 == 1) {
					for (Activity activity : EbnewApplication.activities) {
						if (activity instanceof MainActivity) {

						}
						if (activity instanceof VcardActivity) {
							EbnewApplication
									.getInstance()
									.getContentResolver()
									.notifyChange(
											Uri.parse("content://ebnew/rosterchange/header"),
											null);
						}
					}
				}

				break;

			case GROUP_USER_STATE_CALLBACK:// 打开群聊界面并关闭当前界面
				try {
					// The dialog is stopped before switching screens. The last list entry is taken
					// as the current screen, the chat screen is started with msg.obj cast to
					// String as the group name, and the current screen is finished so back does
					// not return to it. Any exception, for example from an empty list, is caught
					// and printed.
					ProgressDlgUtil.stopProgressDlg();
					Activity activity = EbnewApplication.activities
							.get(EbnewApplication.activities.size() - 1);

					Intent intent = new Intent(activity,
							GroupChatActivity.class);
					intent.putExtra("groupName", (String) msg.obj);
					activity.startActivity(intent);
					activity.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			case CHANGE_SUBJECT_GROUP_CALLBACK:
				// The dialog is stopped outside the try, so it closes even if the list lookup
				// throws; init() reruns only when the top activity is a GroupSettingActivity.
				ProgressDlgUtil.stopProgressDlg();
				try {
					if(EbnewApplication.activities.get(EbnewApplication.activities.size()-1) instanceof GroupSettingActivity){
						((GroupSettingActivity)EbnewApplication.activities.get(EbnewApplication.activities.size()-1)).init();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;

			case CHANGED_MEMBER_NICK_CALLBACK:
				// Unlike the subject case, this checks the list size instead of catching, so an
				// empty activity list simply skips the refresh.
				ProgressDlgUtil.stopProgressDlg();
				//当前界面是群设置界面时刷新
				if(EbnewApplication.activities.size() > 0 && EbnewApplication.activities.get(EbnewApplication.activities.size()-1) instanceof GroupSettingActivity){
					((GroupSettingActivity)EbnewApplication.activities.get(EbnewApplication.activities.size()-1)).init();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 好友列表变更回调
	 */
	public void rosterChangeCallback(Roster roster) {
		L.e("java的rosterChangeCallback被调用了");
		Message msg = Message.obtain();
		msg.what = ROSTER_CHANGE_CALLBACK;
		msg.obj = roster;
		// Passes true as the second argument, as the own-vcard, agree/reject and public-item
		// callbacks also do; the other callbacks use the one-argument form.
		ThreadUtils.checkThreadAndSendMsg(msg, true);

	}

	/**
	 * 获得vcard信息回调，当前用户自己的vcard单独处理
	 */
	public void getVcardStatus(Vcard vcard) {
		L.e("java的getVcardStatus被调用了");
		Message msg = Message.obtain();
		msg.what = GET_VCARD_STATUS;
		msg.obj = vcard;
		// vcard and vcard.jid must be non-null, or equals throws before anything is sent. Only the
		// current user's own vcard takes the two-argument send; any other jid uses the
		// one-argument form.
		if (vcard.jid.equals(EbnewApplication.getInstance().getCurrUserJid())) {
			ThreadUtils.checkThreadAndSendMsg(msg, true);
		} else {
			ThreadUtils.checkThreadAndSendMsg(msg);
		}
	}

	/**
	 * 加好友或取消好友时回调
	 */
	public void addOrCancelCallback(String jid, boolean falg,
			long currentTimeMillis) {
		L.e("java的addOrCancelCallback被调用了:" + currentTimeMillis);
		Message msg = Message.obtain();
		msg.what = ADD_OR_CANCEL_CALLBACK;
		msg.arg1 = falg ? 1 : 0;
		// currentTimeMillis is boxed, so readers get {String jid, Long time} by position and must
		// cast obj[1] to Long. arg1 is 1 for a true flag and 0 otherwise.
		Object[] datas = new Object[] {jid,currentTimeMillis};
		msg.obj = datas;
		ThreadUtils.checkThreadAndSendMsg(msg);
	}

	/**
	 * 其它人同意或拒绝了好友请求时回调
	 */
	public void agreeOrRejectCallback(String jid, boolean isSure) {
		L.e("java的agreeOrRejectCallback(当其它人同意或拒绝了你的好友请求时被响应)被调用了");
		Message msg = Message.obtain();
		msg.what = AGREE_OR_REJECT_CALLBACK;
		// arg1 is 1 when isSure is true and 0 otherwise; obj is the bare jid string.
		msg.arg1 = isSure ? 1 : 0;
		msg.obj = jid;
		ThreadUtils.checkThreadAndSendMsg(msg, true);
	}

	/**
	 * 接受到push消息返回Msgid
	 */
	public void receiveSyncPushCallback(String msgid) {
		L.e("java的receiveSyncPushCallback被调用了,msgid=" + msgid);
		// Answers immediately on the calling thread with the same msgid; nothing is posted to the
		// handler.
		SendRequsetUtils.sendResultIQXI(msgid);
	}

	public void offlineMsgCountCallback(int msgcount) {
		L.e("java的offlineMsgCountCallback被调用了" + msgcount);
		Message msg = Message.obtain();
		msg.what = OFFLINE_MSG_COUNT_CALLBACK;
		// The count is posted as given, with no check, so zero goes through like any other value.
		msg.arg1 = msgcount;
		ThreadUtils.checkThreadAndSendMsg(msg);
	}

	public void offlineMsgListCallback(
			ArrayList<com.rallano.bean.Message> msg_array) {
		// size() in the log line means a null list throws here before any message is posted.
		L.e("java的offlineMsgListCallback被调用了:" + msg_array.size());
		Message msg = Message.obtain();
		msg.what = OFFLINE_MSG_LIST_CALLBACK;
		msg.obj = msg_array;
		ThreadUtils.checkThreadAndSendMsg(msg);
	}

	/**
	 * 单聊，接收到消息
	 */
	public void chatMessageCallback(com.rallano.bean.Message P_message) {
		// P_message must be non-null, since its version is read for the log before posting.
		L.e("java的chatMessageCallback被调用了版本号："+P_message.version);
		Message msg = Message.obtain();
		msg.what = CHAT_MESSAGE_CALLBACK;
		msg.obj = P_message;
		ThreadUtils.checkThreadAndSendMsg(msg);
	}

	/**
	 * 传入的参数(文件名，远程服务器返回的url， 是否成功)
	 */
	public void uploadFileCallback(String fileName, String url,
			boolean isScuessful) {
		L.e("java的uploadFileCallback被调用了" + "filename:" + fileName + "url:" + url
				+ "issucess:" + isScuessful);

	}

	/**
	 * 判断群是否已存在的结果回调
	 * @param roomid
	 * @param isExist
	 */
	public void checkGroupIsExistCallback(String roomid, boolean isExist) {
		L.e("java的checkGroupIsExistCallback被调用了" + "groupName:" + roomid
				+ "isExist:" + isExist);
		Message msg = Message.obtain();
		msg.what = CHECK_GROUP_IS_EXIST_CALLBACK;
		// arg1 is 1 when the group exists and 0 otherwise; obj carries the room id.
		msg.arg1 = isExist ? 1 : 0;
		msg.obj = roomid;
		ThreadUtils.checkThreadAndSendMsg(msg);
	}

	/**
	 * 创建群组回调
	 */
	public void createGroupCallback(String roomid) {
		L.e("java的createGroupCallback被调用了--创建群组回调:" + roomid);
		Message msg = Message.obtain();
		msg.what = CREATE_GROUP_CALLBACK;
		msg.obj = roomid;
		ThreadUtils.checkThreadAndSendMsg(msg);

	}

	/**
	 * 群内成员状态回调，版本号为空时不处理
	 * 
	 * @param trueInfo
	 * @param trueInfos
	 * @param falseInfo
	 * @param falseInfos
	 */
	public void groupUserStateCallback(ArrayList<GroupUser> trueInfo,
			int trueInfos, ArrayList<GroupUser> falseInfo, int falseInfos,
			String roomId, String owner, String msgVersion) {
	
		// A null or empty version stops here after a log line, and no message is sent. The same
		// guard appears in the owner-leave, leave-room, kick-notify and subject-change callbacks.
		if(TextUtils.isEmpty(msgVersion)){
			L.e("版本号为空~~~~~~~~~~~~~~~~~~~~~~~~~~");
		}
		else{
			L.e("java的groupUserStateCallback被调用了--收到群内成员状态版本号：" + msgVersion);
			Message msg = Message.obtain();
			msg.what = GROUP_USER_STATE_CALLBACK;
			// arg1和arg2分别是trueInfo和falseInfo的数量
			msg.obj = new Object[] { trueInfo, falseInfo, roomId, owner,msgVersion };
			msg.arg1 = trueInfos;
			msg.arg2 = falseInfos;
			ThreadUtils.checkThreadAndSendMsg(msg);
		}
	}

	public void groupInviteCallback(
		String	roomId,
		String	subject,
		String	jid,
		String	nickName,
		String	msgVersion) 
	{
		L.e("java的groupInviteCallback被调用了--收到群邀请版本号：" + msgVersion);
		Message msg = Message.obtain();
		msg.what = GROUP_INVITE_CALLBACK;
		// Unlike most group callbacks, an empty msgVersion is not filtered here; obj is {roomId,
		// subject, jid, nickName, msgVersion} by position.
		msg.obj = new String[] { roomId, subject, jid, nickName ,msgVersion};
		ThreadUtils.checkThreadAndSendMsg(msg);
	}

	/**
	 * 接收群消息
	 */
	public void groupMessageCallback(com.rallano.bean.Message P_message) {
		// P_message must be non-null, because its version is read for the log first.
		L.e("java的groupMessageCallback被调用了--收到群消息回调版本号："+ P_message.version);
		Message msg = Message.obtain();
		msg.what = GROUP_MESSAGE_CALLBACK;
		msg.obj = P_message;
		ThreadUtils.checkThreadAndSendMsg(msg);
	}

	/**
	 * 群组信息页获得的群成员
	 * @param info
	 * @param roomId
	 */
	public void getGroupUsersCallback(ArrayList<GroupUser> info, String roomId) {
		L.e("java的getGroupUsersCallback被调用了");
	}

	/**
	 * 获得公众号列表结果
	 * @param appList
	 */
	public void getPublicListCallback(ArrayList<App> appList) {
		// A null appList throws at size() before anything is posted.
		L.e("java的getPublicListCallback被调用了" + ":" + appList.size());
		Message msg = Message.obtain();
		msg.what = PUBLIC_LIST_CALLBACK;
		msg.obj = appList;
		ThreadUtils.checkThreadAndSendMsg(msg);
	}

	/**
	 * 公众号详情回调结果 
	 */
	public void getPublicItemCallback(App info) {
		L.e("java的getPublicItemCallback被调用了");
		Message msg = Message.obtain();
		msg.what = PUBLIC_ITEM_CALLBACK;
		msg.obj = info;
		ThreadUtils.checkThreadAndSendMsg(msg, true);
	}

	/**
	 * 关注/取消关注公众号状态回调
	 */
	public void follwOrUnFollowCallback(String appname, String isdel,
			boolean falg) {
		L.e("java的follwOrUnFollowCallback被调用了");
		Message msg = Message.obtain();
		msg.what = FOLLOW_OR_UNFOLLOW_CALLBACK;
		msg.obj = appname;

		// arg1 is 1 only when isdel is exactly "follow"; any other text, or null, gives 0, and
		// calling equals on the literal keeps null from throwing. arg2 mirrors falg.
		msg.arg1 = "follow".equals(isdel) ? 1 : 0;
		msg.arg2 = falg ? 1 : 0;
		ThreadUtils.checkThreadAndSendMsg(msg);
	}

	/**
	 * 注册状态回调
	 */
	public void getRegisterStateCallback(String errorString, int errorCode) {
		L.e("java的getRegisterStateCallback被调用了");
	}

	/**
	 * 用户密码重置是否成功的回调，成功时arg1为0
	 */
	public void ResetPasswordCallback(boolean isSuccess) {
		L.e("java的ResetPasswordCallback用户密码重置是否成功被调用了");
		Message msg = Message.obtain();
		msg.what = RESET_PASSWORD_CALLBACK;
		// Readers must treat arg1 == 0 as success, which is the opposite of the other boolean
		// callbacks here, where true maps to 1.
		msg.arg1 = isSuccess ? 0 : 1;
		ThreadUtils.checkThreadAndSendMsg(msg);
	}

	/**
	 * 消息回执
	 * @param threadId
	 */
	public void messageReceiptCallback(String threadId, String time) {
		L.e("java的messageReceiptCallback被调用了");
		Message msg = Message.obtain();
		msg.what = MESSAGE_RECEIPT_CALLBACK;
		// obj is {threadId, time} by position, with both kept as strings.
		msg.obj = new String[] { threadId, time };
		ThreadUtils.checkThreadAndSendMsg(msg);
	}

	/**
	 * 公众号消息
	 * @param appMessage
	 */
	public void publicNotificationCallback(AppMessage appMessage) {
		L.e("java的publicNotificationCallback被调用appMessage--->id:"
				+ appMessage.msgId);
		Message msg = Message.obtain();
		msg.what = PUBLIC_NOTIFICATION_CALLBACK;
		msg.obj = appMessage;
		ThreadUtils.checkThreadAndSendMsg(msg);
	}

	/**
	 * socket连接状态，错误码见judgeError
	 * @param errorNum
	 */
	public void socketErrorStatus(int errorNum) {
		L.e("java的socketErrorStatus被调用了");
		Message msg = Message.obtain();
		msg.what = SOCKET_ERROR_RETURN;
		// The raw error number travels unchanged in arg1.
		msg.arg1 = errorNum;
		ThreadUtils.checkThreadAndSendMsg(msg);
	}

	/**
	 * 检测是否有离线消息
	 */
	void existOfflineMessageCallback() {
		// 请求离线消息数量
		SendRequsetUtils.offlineMessageCountXI();
	}

	/**
	 * 模糊查找结果回调
	 */
	void searchListCallback(ArrayList<FuzzySearchResult> meMemberList,
			int resultcount, String pageindex, String pagesize) {
		L.e("java的SearchListCallback模糊查找响应被调用了");
	}

	/**
	 * 账号在其他设备登陆时回调，提示后退回到登陆界面
	 */
	public void otherResourceDidLogin() {
		L.e("java的otherResourceDidLogin其他设备上登陆被调用了！！！！！！！！！！！！！！！！！！！！");
		Message msg = Message.obtain();
		// No payload is set, because the handler's OTHER_RESOURCE_RETURN case needs none.
		msg.what = OTHER_RESOURCE_RETURN;
		ThreadUtils.checkThreadAndSendMsg(msg);
	}

	/**
	 * 销毁群组成功响应
	 * @param roomid
	 */
	public void notifyDestroyGroupCallback(String roomid) {
		L.e("java的notifyDestroyGroupCallback销毁群组成功响应被调用了");
		Message msg = Message.obtain();
		msg.what = NOTIFY_DESTROY_GROUP_CALLBACK;
		msg.obj = roomid;
		ThreadUtils.checkThreadAndSendMsg(msg);
	}

	/**
	 * 群主退出群的通知
	 * @param oldJid
	 * @param errorMsg
	 * @param roomid
	 * @param version
	 * @param oldNick
	 * @param newJid
	 * @param newNick
	 */
	public void otherReceriveOwnerLeave(
		String	oldJid,	
		String	errorMsg,	
		String	roomid,	
		String	version,	
		String	oldNick,	
		String	newJid,	
		String	newNick) 
	{
		if(TextUtils.isEmpty(version)){
			L.e("版本号为空~~~~~~~~~~~~~~~~~~~~~~~~~~");
		}
		else{
			Message msg = Message.obtain();
			msg.what = COMMON_BUSINESS;
			// The business object is built here from the old and new owner details, the room and
			// the version, and is carried in obj under COMMON_BUSINESS rather than as raw fields.
			msg.obj = new OtherReceriveOwnerQuitGroupBusiness(oldJid, roomid,
					 version, oldNick, newJid, newNick);
			ThreadUtils.checkThreadAndSendMsg(msg);
		}
	}

	/**
	 * 有房客退出房间回调(房客)
	 */
	public void otherReceriveLeaveRoomCallback(String jid,
			String errorMsg, String roomid, String msgVersion,String nick) {
		L.e("java的otherReceriveLeaveRoomCallback有房客退出房间的结果被调用了版本号："+msgVersion);
		if(TextUtils.isEmpty(msgVersion)){
			L.e("版本号为空~~~~~~~~~~~~~~~~~~~~~~~~~~");
		}
		else{
			Message msg = Message.obtain();
			msg.what = OTHER_TENANT_LEAVE_ROOM_CALLBACK;
			// obj is {jid, errorMsg, roomid, msgVersion, nick} by position; the per-field log
			// lines below run only when the version is present.
			msg.obj = new String[] { jid, errorMsg, roomid, msgVersion ,nick};
			L.e("otherReceriveLeaveRoomCallback-jid："+jid);
			L.e("otherReceriveLeaveRoomCallback-errorMsg："+errorMsg);
			L.e("otherReceriveLeaveRoomCallback-roomid："+roomid);
			L.e("otherReceriveLeaveRoomCallback-msgVersion："+msgVersion);
			L.e("otherReceriveLeaveRoomCallback-nick："+nick);
			ThreadUtils.checkThreadAndSendMsg(msg);
		}
	}

	/**
	 * 被踢人的房间收到通知接口回调(房客)
	 * @param kick_jid
	 * @param roomJid
	 * @param msgVersion
	 * @param isKillMe
	 * @param owner_jid
	 */
	public void roomKickedNotifyCallback(String kick_jid, String roomJid,
			String msgVersion, boolean isKillMe,String kickNick,String owner_jid,String owner_nick) {
		if(TextUtils.isEmpty(msgVersion)){
			L.e("版本号为空~~~~~~~~~~~~~~~~~~~~~~~~~~");
		}
		else{
			L.e("java的roomKickedNotifyCallback被踢的房客收到通知被调用了版本号："+msgVersion);
			Message msg = Message.obtain();
			msg.what = ROOM_KICKED_NOTIFY_CALLBACK;
			// Read by position as {kick_jid, roomJid, msgVersion, kickNick, owner_jid,
			// owner_nick}. arg1 is 1 when isKillMe is true.
			msg.obj = new String[] {kick_jid, roomJid, msgVersion ,kickNick,owner_jid, owner_nick };
			msg.arg1 = isKillMe?1:0;
			ThreadUtils.checkThreadAndSendMsg(msg);
		}
	}

	/**
	 * 管理员踢人的结果被调用
	 */
	public void roomKickedResultCallback(String kick_jid, String roomJid) {
		L.e("java的roomKickedResultCallback管理员踢人的结果被调用了");
		Message msg = Message.obtain();
		msg.what = ROOM_KICKED_RESULT_CALLBACK;
		// obj is {kick_jid, roomJid} by position, and there is no version guard for this result.
		msg.obj = new String[] { kick_jid, roomJid };
		ThreadUtils.checkThreadAndSendMsg(msg);
	}

	/**
	 * 其它人得到主题变更通知（房客）
	 * @param msgVersion
	 */
	public void changeSubjectGroupCallback(String subject,
			String roomJid, String msgVersion,String operator_jid) {
		L.e("java的changeSubjectGroupCallback其它人得到主题变更通知被调用了版本号："+msgVersion);
		if(TextUtils.isEmpty(msgVersion)){
			L.e("版本号为空~~~~~~~~~~~~~~~~~~~~~~~~~~");
		}
		else{
			Message msg = Message.obtain();
			msg.what = CHANGE_SUBJECT_GROUP_CALLBACK;
			// obj is {subject, roomJid, msgVersion, operator_jid} by position.
			msg.obj = new String[] { subject , roomJid, msgVersion,operator_jid };
			ThreadUtils.checkThreadAndSendMsg(msg);
		}
	}

	/**
	 * 修改群成员昵称响应
	 */
	public void changedMemberNickCallback(String room_jid,
			String user_jid, String user_nick) {
		L.e("java的changedMemberNickCallback销毁群组成功响应被调用了");
		Message msg = Message.obtain();
		msg.what = CHANGED_MEMBER_NICK_CALLBACK;
		// obj is {room_jid, user_jid, user_nick} by position; no version is passed or checked.
		msg.obj = new String[] { room_jid, user_jid, user_nick };
		ThreadUtils.checkThreadAndSendMsg(msg);
	}

	/**
	 * 过户结果回调
	 */
	public void grantOwnerAuthorityResultCallback(boolean isSuccess,
			String roomJid) {
		L.e("java的GrantOwnerAuthorityResultCallback成功响应被调用了");
		Message msg = Message.obtain();
		msg.what = GRANT_OWNER_AUTHORITY_RESULT_CALLBACK;
		msg.obj = roomJid;
		// Here arg1 is 1 on success and 0 on failure, unlike the reset-password callback; obj is
		// the room jid.
		msg.arg1 = isSuccess ? 1 : 0;
		ThreadUtils.checkThreadAndSendMsg(msg);
	}

	/**
	 * 其他人得到通知，owner已经改变被调用了（房客）
	 * @param owner_jid
	 * @param room_jid
	 */
	public void changeOwnerCallback(String owner_jid, String room_jid) {
		L.e("java的changeOwnerCallback其它人得到通知，owner已经改变被调用了");
		Message msg = Message.obtain();
		msg.what = CHANGE_OWNER_CALLBACK;
		// obj is {owner_jid, room_jid} by position.
		msg.obj = new String[] {owner_jid, room_jid };
		ThreadUtils.checkThreadAndSendMsg(msg);
	}

	/**
	 * 出席协议回调
	 */
	public void presenceStatusFinish() {
		L.e("java的presenceStatusFinish出席协议回调被调用了");
		Message msg = Message.obtain();
		// No payload is set; the what code alone carries the event.
		msg.what = PRESENCE_STATUS_FINISH;
		ThreadUtils.checkThreadAndSendMsg(msg);
	}

	/**
	 * 定时器回调
	 * @param timetsamp
	 */
	public void clientTimerCallback(String timetsamp) {
		L.e("java的clientTimerCallback定时器回调被调用了");
		Message msg = Message.obtain();
		msg.what = CLIENT_TIMER_CALLBACK;
		// The timestamp is passed on as the string received, without parsing.
		msg.obj = timetsamp;
		ThreadUtils.checkThreadAndSendMsg(msg);
	}

	/**
	 * 根据错误码提示用户
	 * @param error
	 */
	public static void judgeError(int error) {
		// The progress dialog is stopped first for every code, including unknown ones, so a
		// pending wait is always ended before the message shows.
		ProgressDlgUtil.stopProgressDlg();
		switch (error) {
		case 881:
			T.showShort(EbnewApplication.getInstance(), "XMPP与libjingle的版本不对称");
			L.e("XmppCallback->XMPP与libjingle的版本不对称");
			break;
		case 882:
			T.showShort(EbnewApplication.getInstance(), "服务器不能建立连接");
			L.e("XmppCallback->服务器不能建立连接");
			break;
		// 883 and 884 show the same user text but log different detail, and so do 882 and 885.
		case 883:
			T.showShort(EbnewApplication.getInstance(), "账号或密码错误，请重新填写");
			L.e("XmppCallback->权限验证不通过");
			break;
		case 884:
			T.showShort(EbnewApplication.getInstance(), "账号或密码错误，请重新填写");
			L.e("XmppCallback->权限验证不通过,用户名或密码错误");
			break;
		case 885:
			T.showShort(EbnewApplication.getInstance(), "服务器不能建立连接");
			L.e("XmppCallback->服务器不能建立连接");
			break;
		case 886:
			T.showShort(EbnewApplication.getInstance(), "用户名重名");
			L.e("XmppCallback->用户名重名");
			break;
		case 887:
			T.showShort(EbnewApplication.getInstance(), "需要断网重连");
			L.e("XmppCallback->需要断网重连");
			break;
		case 888:
			T.showShort(EbnewApplication.getInstance(), "服务器断开网络");
			L.e("XmppCallback->服务器断开网络");
			break;
		case 889:
			T.showShort(EbnewApplication.getInstance(), "未知错误");
			L.e("XmppCallback->未知错误");
			break;
		// Any code outside 881 to 889, including zero or negative values, falls here and shows the
		// network-disconnected prompt.
		default:
			T.showShort(EbnewApplication.getInstance(), "网络断开,请联网后重试");
			L.e("XmppCallback->网络断开");
			break;
		}
	}

}
