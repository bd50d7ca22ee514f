/*
 * Receives XMPP callback messages through a Handler that bound clients get from CoreBinder, and
 * turns each one into local database writes, content-resolver change notifications, EventBus
 * posts, follow-up XMPP requests or forwards to XmppCallback.handler. Once started, the service
 * runs in the foreground with a notification. Many cases end by acknowledging a server message
 * version through SendMessageVersionInerface. Two pieces of state link separate cases. timerFlag
 * gates the presence timer. pendingInviteGroup, together with the application's dataObj, carries a
 * new group's invitees from CREATE_GROUP_CALLBACK to CHANGE_SUBJECT_GROUP_CALLBACK. Incoming chat
 * bodies pass through handleSpecialMsg, which Base64-decodes them and, for content type "2",
 * writes thumbnails into cache folders guarded by checkInsideFolder.
 */
package com.rallano.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;

import com.rallano.R;
import com.rallano.activity.MainActivity;
import com.rallano.base.EbnewApplication;
import com.rallano.bean.App;
import com.rallano.bean.AppMessage;
import com.rallano.bean.Conversation;
import com.rallano.bean.DBTableVersion;
import com.rallano.bean.GroupInfo;
import com.rallano.bean.GroupUser;
import com.rallano.bean.Roster;
import com.rallano.bean.User;
import com.rallano.bean.Vcard;
import com.rallano.business.BaseBusiness;
import com.rallano.business.app.PublicListBusiness;
import com.rallano.business.base.VcardBusiness;
import com.rallano.business.friends.AgreeOrRejectAddBusiness;
import com.rallano.business.friends.NewFriendsOfflineBusiness;
import com.rallano.event.AgreeOrRejectCallbackEvent;
import com.rallano.event.FuzzySearchEvent;
import com.rallano.event.GroupListChangeEvent;
import com.rallano.event.GroupUserStateCallbackEvent;
import com.rallano.event.NewMessageEvent;
import com.rallano.event.RosterChangeEvent;
import com.rallano.function.login.LoginBusiness;
import com.rallano.function.login.data.LoginSPInterface;
import com.rallano.otherutils.CommonCallBack;
import com.rallano.otherutils.CommonDBUtils;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.L;
import com.rallano.otherutils.PreferenceUtils;
import com.rallano.otherutils.ProgressDlgUtil;
import com.rallano.otherutils.SendRequsetUtils;
import com.rallano.otherutils.T;
import com.rallano.otherutils.TimeUtil;
import com.rallano.util.Base64Utils;
import com.rallano.util.EbnewFilePathUtils;
import com.rallano.util.FileUtils;
import com.rallano.util.MyFileMessageUtils;
import com.rallano.xmpp.XmppCallback;
import com.rallano.xmpp.appinterface.ClearPublicNotifyInterface;
import com.rallano.xmpp.baseinterface.GetVcardInterface;
import com.rallano.xmpp.baseinterface.VcardInterface;
import com.rallano.xmpp.groupinterface.GroupUserListDiffInterface;
import com.rallano.xmpp.message.SendMessageVersionInerface;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The real work is done in the handler field, not in onHandleIntent. Callers reach that handler by
 * binding to the service and calling CoreBinder.getHandler(), then sending it XmppCallback message
 * codes.
 */
public class EbnewCoreService extends IntentService {

	private static final String TAG = EbnewCoreService.class.getSimpleName();

	/**
	 * A single binder instance is returned from every onBind call, so all bound clients share the
	 * same handler and the state behind it.
	 */
	private CoreBinder mBinder = new CoreBinder();

	/**
	 * -1 until PRESENCE_STATUS_FINISH arrives, then 1.
	 */
	private int timerFlag = -1;

	/** Room whose invitees CREATE_GROUP_CALLBACK leaves in dataObj. */
	private String pendingInviteGroup = null;

	/**
	 * IntentService requires a name for its worker thread; the class's simple name is passed
	 * through as TAG.
	 */
	public EbnewCoreService() {
		super(TAG);
	}

	/**
	 * The binder exposes nothing but the handler, so a bound client can only interact with the
	 * service by posting messages whose what value matches a case in handleMessage.
	 */
	public class CoreBinder extends Binder {
		public Handler getHandler() {
			return handler;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e(TAG, "onStartCommand");
		// Tapping the notification opens MainActivity through a PendingIntent with request code 0
		// and no flags.
		Intent notificationIntent = new Intent(this, MainActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		@SuppressWarnings("deprecation")
		Notification notification = new Notification.Builder(this)
				.setContentIntent(pendingIntent)
				.setContentTitle("采招宝")
				.setContentText("为您关注商机信息")
				.setSmallIcon(R.drawable.system_setting_logo)
				.getNotification();

		// Notification id 1 is reused on every start command, so repeated starts replace the same
		// foreground notification rather than adding new ones.
		startForeground(1, notification);

		// START_REDELIVER_INTENT asks the system to recreate the service after it is killed and to
		// deliver the last intent again.
		return Service.START_REDELIVER_INTENT;
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
	}

	//处理xmpp回调转发过来的消息，通过CoreBinder对外提供
	private Handler handler = new Handler(){
		// Runs on the looper of the thread that constructed the service. A blocking step in any
		// case, such as the sleep on reconnect, delays every message queued behind it.
		public void handleMessage(android.os.Message msg) {
			// handlemsg is obtained fresh for each incoming message. Only the cases that forward
			// to XmppCallback.handler fill it in and send it; in the other cases it is simply left
			// unused.
			Message handlemsg = Message.obtain();
			switch (msg.what) {
			case XmppCallback.OTHER_RESOURCE_RETURN: //其他人登录
				L.e("自己线程其他人登录OTHERRESOURCERETURN");
				// Clearing the stored password when another resource logs in means a later start
				// cannot silently log in again with it. The UI side is told through the forwarded
				// message.
				PreferenceUtils.setPrefString("password", "");
				handlemsg.what = XmppCallback.OTHER_RESOURCE_RETURN;
				XmppCallback.handler.sendMessage(handlemsg);
				break;
			case XmppCallback.SOCKET_ERROR_RETURN: //socket错误
				L.e("自己线程XmppCallback.socketErrorStatus(int error)->被调用~~~~~~~~~~~~~~"
						+ "错误码：" + msg.arg1);
				L.writeFile("自己线程XmppCallback.socketErrorStatus(int error)->被调用~~~~~~~~~~~~~~"
						+ "错误码：" + msg.arg1);

				// Only error codes 887 and 888 lead to a reconnect attempt. Any other socket error
				// code is just logged.
				if (msg.arg1 == 887 || msg.arg1 == 888) {
					L.e("XmppCallback.socketErrorStatus(int error)->被调用~~~~~~~~~~~~~~" + "登录状态："
							+ EbnewApplication.getInstance().isLoginStatus);
					// Re-login is attempted only when isLoginStatus is 3. The 500 ms sleep happens
					// on the handler's own thread before the login call.
					if (EbnewApplication.getInstance().isLoginStatus == 3) {
						SystemClock.sleep(500);
						Pair<String, String> loginNameAndPwd = LoginSPInterface.INSTANCE.getLoginNameAndPwd();
						// With saved credentials, a new LoginBusiness logs in again and only logs
						// errors. Without them, isLoginStatus is set to 1, so this branch is not
						// entered again until something else sets it back to 3.
						if (loginNameAndPwd != null) {
							LoginBusiness loginBusiness = new LoginBusiness(new LoginBusiness.LoginBusinessCallback() {
								@Override
								public void onSuccess() {
								}

								@Override
								public void onError(long code, String msg) {
									L.e("socketerror:" + code + ",msg:" + msg);
								}
							});
							loginBusiness.login(loginNameAndPwd.first, loginNameAndPwd.second);
						} else {
							EbnewApplication.getInstance().isLoginStatus = 1;
						}
					}
				}
				break;
			// For this case and the other business cases, msg.obj carries a business object whose
			// businessHandle() then runs on this handler's thread.
			case XmppCallback.NEW_FRIENDS_OFFLINE_CALLBACK: //新好友离线消息
				((NewFriendsOfflineBusiness)msg.obj).businessHandle();
				break;
			case XmppCallback.GET_VCARD_STATUS: //获取vcard
				L.e("自己线程获取vcard-GET_VCARD_STATUS");
				((VcardBusiness)msg.obj).businessHandle();
				break;
			case XmppCallback.ROSTER_CHANGE_CALLBACK:
				L.e("自己线程花名册改变回调接口ROSTERCHANGECALLBACK");
				Roster rosterChangeUser = (Roster)msg.obj;
				try {
					// replace writes the roster row whether or not it already exists. The content
					// URI change and the RosterChangeEvent are still sent when the write throws,
					// because the catch only logs.
					CommonDBUtils.getDbUtils().replace(rosterChangeUser, null);
				} catch (DbException e) {
					e.printStackTrace();
				}
				EbnewApplication.getInstance().getContentResolver().notifyChange(Uri.parse("content://ebnew/rosterchange"), null);
				RosterChangeEvent event1 = new RosterChangeEvent(rosterChangeUser);
				EventBus.getDefault().post(event1);
				break;
			case XmppCallback.ADD_OR_CANCEL_CALLBACK:
				// addorcancel[0] is a user name that is turned into a jid, and addorcancel[1] is a
				// Long that is passed to the User constructor. Only arg1 == 1 is acted on; any
				// other value just logs.
				Object[] addorcancel = (Object[]) msg.obj;
				L.e("自己线程当其它人添加你为好友，或删除你原有好友关系时被响应ADDORCANCELCALLBACK:" + (addorcancel[1]));
				if (msg.arg1 == 1) {
					String vcardJid = CommonUtils.userName2Jid((String)addorcancel[0]);
					// A jid already in waitList is skipped. The check relies on User equality for
					// a User built from the jid alone.
					if (!EbnewApplication.getInstance().waitList.contains(new User(vcardJid))) {
						try {
							//手动去添加的好友
							Roster addRoster = CommonDBUtils.getDbUtils().findById(Roster.class, vcardJid, null);
							// If the local roster already has this jid with subscription "to" and
							// no pending ask, the request is accepted automatically and the vcard
							// is fetched. The break inside the try leaves the whole switch, so the
							// unsettled-user path below is skipped.
							if (addRoster != null
									&& "to".equals(addRoster.subscription)
									&& TextUtils.isEmpty(addRoster.ask)) {
								L.e("自动同意~~~~~~~~~~~~~~~~~~~");
								AgreeOrRejectAddBusiness bb = new AgreeOrRejectAddBusiness(vcardJid, true);
								bb.sendRequest();
								//vcard
								GetVcardInterface gv = new GetVcardInterface(
										VcardInterface.VcardEntrance.OTHER_VCARD);
								gv.getVcardEx(vcardJid);
								break;
							}
							//被别人加
							Vcard addUser = CommonDBUtils.getDbUtils().findById(
									Vcard.class, vcardJid, null);
							// With no cached vcard, the user is added as unsettled and the jid is
							// appended to the "addGetVcard" list in getVcardMap before the vcard
							// is requested. That list is created on first use.
							if (addUser == null) {
								EbnewApplication.getInstance().increaseUnsettledUser(new User(vcardJid, (Long)addorcancel[1]));
								List<String> addIdList = (List<String>) EbnewApplication.getInstance().getVcardMap
										.get("addGetVcard");
								if (addIdList == null) {
									addIdList = new ArrayList<String>();
								}
								addIdList.add(vcardJid);
								EbnewApplication.getInstance().getVcardMap
										.put("addGetVcard", addIdList);
								GetVcardInterface gv = new GetVcardInterface(
										VcardInterface.VcardEntrance.OTHER_VCARD);
								gv.getVcardEx(vcardJid);
							} else {
								// With a cached vcard, a missing mobile number still triggers the
								// same list-and-fetch path. Otherwise only the roster content URI
								// is notified.
								EbnewApplication.getInstance().increaseUnsettledUser(new User(addUser, (Long)addorcancel[1]));
								if (TextUtils.isEmpty(addUser.mobile)) {
									//没有手机号码
									List<String> addIdList = (List<String>) EbnewApplication
											.getInstance().getVcardMap
											.get("addGetVcard");
									if (addIdList == null) {
										addIdList = new ArrayList<String>();
									}
									addIdList.add(vcardJid);
									EbnewApplication.getInstance().getVcardMap
											.put("addGetVcard", addIdList);
									GetVcardInterface gv = new GetVcardInterface(
											VcardInterface.VcardEntrance.OTHER_VCARD);
									gv.getVcardEx(vcardJid);
								} else {
									EbnewApplication.getInstance().getContentResolver().notifyChange(Uri.parse("content://ebnew/rosterchange"), null);
								}
							}
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			case XmppCallback.AGREE_OR_REJECT_CALLBACK:
				L.e("自己线程 别人同意我添加AGREEORREJECTCALLBACK");
				if (msg.arg1 == 1) {
					// Matching waitList entries are first collected into a separate list and
					// removed afterwards through clearUnsettledUser. This keeps waitList from
					// being modified while the loop iterates over it.
					ArrayList<User> agreeuUsers = new ArrayList<User>();
					for (User agreeUser : EbnewApplication.getInstance().waitList) {
						if (msg.obj.equals(agreeUser.jid)) {
							agreeuUsers.add(agreeUser);
						}
					}
					EbnewApplication.getInstance().clearUnsettledUser(agreeuUsers);
					EbnewApplication.getInstance().getContentResolver().notifyChange(Uri.parse("content://ebnew/rosterchange"), null);
					ProgressDlgUtil.stopProgressDlg();
				}
				try {
					// The event is posted for every arg1 value. Its roster may be null when no row
					// exists for the jid.
					Roster roster = CommonDBUtils.getDbUtils().findById(Roster.class, msg.obj, null);
					AgreeOrRejectCallbackEvent event = new AgreeOrRejectCallbackEvent(roster);
					EventBus.getDefault().post(event);
				} catch (DbException e1) {
					e1.printStackTrace();
				}
				break;
			case XmppCallback.CHAT_MESSAGE_CALLBACK:
				L.e("自己线程个人消息回调CHATMESSAGECALLBACK");
				// Duplicates are detected by thread in the sender's own message table. Only a
				// message with no stored thread is decoded, timestamped, marked as single chat and
				// saved.
				final com.rallano.bean.Message message = (com.rallano.bean.Message)msg.obj;
				try {
					final com.rallano.bean.Message findFirst = (com.rallano.bean.Message) CommonDBUtils.getDbUtils().findFirst(
							Selector.from(com.rallano.bean.Message.class, CommonDBUtils.getMsgTableName(message.fromUser))
									.where("thread", "==", message.thread),
							CommonDBUtils.getMsgTableName(message.fromUser));
					if (findFirst == null) {
						handleSpecialMsg(message);
						if (TextUtils.isEmpty(message.sendTime)) {
							//没有发送时间
							message.sendTime = String.valueOf(System.currentTimeMillis());
						} else {
							// A server send time is converted by TimeUtil.serverTime2long and
							// stored as a string. A message without one gets the local clock in
							// milliseconds instead.
							message.sendTime = String.valueOf(TimeUtil.serverTime2long(message.sendTime));
						}
						//message改成单聊
						message.msgType = 1;
						message.toUser = EbnewApplication.getInstance().getCurrUserJid();
						CommonDBUtils.saveMsg(message);
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
				// The version is acknowledged even for duplicates or after a database error.
				// GROUP_MESSAGE_CALLBACK acknowledges only newly saved messages.
				new SendMessageVersionInerface().sendMessageVersionExXI(message.version);
				break;
			case XmppCallback.UPLOAD_FILE_CALLBACK: //更新头像结果
				// arg1 == 1 means the upload succeeded, and the returned URL is stored on the
				// pending User. Any other value stops the progress dialog and shows a failure
				// toast.
				if (msg.arg1 == 1) {
					try {
						// dataObj is also used for other types elsewhere in this switch. The catch
						// absorbs a failed cast.
						if (EbnewApplication.getInstance().dataObj != null) {
							((User) EbnewApplication.getInstance().dataObj).imgUrl = (String) msg.obj;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					ProgressDlgUtil.stopProgressDlg();
					T.showShort(EbnewApplication.getInstance(), "更新头像失败，请重新设置头像");
				}
				break;
			case XmppCallback.CHECK_GROUP_IS_EXIST_CALLBACK: //判断群是否已存在的结果，申请加入
				String groupName = (String)msg.obj;
				// The join request carries the user's nickName, or their mobile number when
				// nickName is empty.
				SendRequsetUtils.joinGroupXI(
						groupName,
						TextUtils.isEmpty(EbnewApplication.getInstance().myUser.nickName) ?
								EbnewApplication.getInstance().myUser.mobile :
								EbnewApplication.getInstance().myUser.nickName);
				break;
			case XmppCallback.CREATE_GROUP_CALLBACK: //建群完成
				String groupname = (String) msg.obj;
				List<User> checkUsers = (List<User>) EbnewApplication
						.getInstance().dataObj;
				// A null or empty dataObj list makes this case do nothing at all: no group row is
				// saved and no subject is set.
				if (checkUsers != null && checkUsers.size() != 0) {
					// Example: with my nick "Me" and members a@x "Ann" and b@x "Bob", userNameSb
					// becomes "a@x/Ann,b@x/Bob," and nickNameSb becomes "Me,Ann,Bob,". After
					// trimming they give "a@x/Ann,b@x/Bob" and "Me,Ann,Bob".
					StringBuffer userNameSb = new StringBuffer();
					StringBuffer nickNameSb = new StringBuffer();
					nickNameSb
							.append(TextUtils
									.isEmpty(EbnewApplication.getInstance().myUser.nickName) ? EbnewApplication
											.getInstance().myUser.mobile
											: EbnewApplication.getInstance().myUser.nickName)
											.append(",");
					for (User user : checkUsers) {
						userNameSb.append(user.jid).append("/")
								.append(user.getUserNameShown()).append(",");
						nickNameSb.append(user.getUserNameShown()).append(",");
					}
					String nicknames;
					String usernames = userNameSb.substring(0,
							userNameSb.length() - 1);
					// A nickname string longer than 32 characters is cut at exactly 32. Because of
					// that, the result may end in a comma or in part of a name, and the final
					// comma is only removed in the shorter case.
					if (nickNameSb.length() > 32) {
						nicknames = nickNameSb.substring(0, 32).toString();
					} else {
						nicknames = nickNameSb.substring(0,
								nickNameSb.length() - 1);
					}
					// dataObj changes from the checked List<User> to a "jid/name,jid/name" string.
					// CHANGE_SUBJECT_GROUP_CALLBACK treats a non-null dataObj as this pending
					// member list when the subject change is for this room. It sends the list once
					// the group subject is set, then clears it.
					EbnewApplication.getInstance().dataObj = usernames;  //这里将要添加成员信息先保存下，在群名称变更回调中进行发送
					// The bare room jid is stored so that the later subject change for this same
					// room can be recognised as the one that should send the pending invites.
					pendingInviteGroup = CommonUtils.jidRemoveResource(groupname);
					try {
						// The group is saved in grouptable with the current user as owner, and the
						// owner row goes into the room's own table, named "groupuser" plus
						// jidRemoveAt(groupname). If either save throws, the subject request is
						// not sent, but dataObj and pendingInviteGroup stay set.
						GroupInfo gu = new GroupInfo(CommonUtils.jidRemoveResource(groupname));
						gu.nickName = nicknames;
						gu.affiliation = "owner";
						CommonDBUtils.getDbUtils().save(gu, "grouptable");

						GroupUser groupadmin = new GroupUser(EbnewApplication.getInstance().getCurrUserJid(), "owner");
						groupadmin.nickName = EbnewApplication.getInstance().myUser.getUserNameShown();
						groupadmin.imgUrl = EbnewApplication.getInstance().myUser.imgUrl;
						CommonDBUtils.getDbUtils().save(groupadmin, "groupuser" + CommonUtils.jidRemoveAt(groupname));
						SendRequsetUtils.changGroupSubjectXI(groupname, nicknames, groupadmin.nickName);
					} catch (DbException e1) {
						e1.printStackTrace();
					}
				}
				break;
			case XmppCallback.GROUP_USER_STATE_CALLBACK: //加人结果
				// objects holds, in order: [0] the users who were added, [1] the users who were
				// refused, [2] the room jid, [3] the inviter's jid and [4] the version to
				// acknowledge.
				Object[] objects = (Object[]) msg.obj;
				L.e("加人~~~~~~~~~~~~");
				ArrayList<GroupUser> trueUsers = (ArrayList<GroupUser>) objects[0];
				ArrayList<GroupUser> falseUsers = (ArrayList<GroupUser>) objects[1];
				if (trueUsers != null) {
					L.e("trueUserstrueUserstrueUsers:" + trueUsers.size());
				}
				if (falseUsers != null) {
					L.e("falseUsersfalseUsersfalseUsers:" + falseUsers.size());
				}
				String roomid = (String) objects[2];
				com.rallano.bean.Message groupMsg = new com.rallano.bean.Message();
				groupMsg.username = (String) objects[3];
				groupMsg.type = "msg_invite";
				groupMsg.fromUser = roomid;
				groupMsg.toUser = EbnewApplication.getInstance().getCurrUserJid();
				String trueUserNames = null;
				String falseUserNames = null;
				if (trueUsers != null && trueUsers.size() > 0) {
					StringBuffer trueSb = new StringBuffer();
					// Each added user gets an empty flag when it has none and takes its imgUrl
					// from a cached vcard when one exists, before the whole list is written to the
					// room's member table.
					for (GroupUser trueUser : trueUsers) {
						if (TextUtils.isEmpty(trueUser.flag)) {
							trueUser.flag = "";
						}
						trueSb.append(trueUser.nickName + ",");
						try {
							Vcard groupVcard = CommonDBUtils.getDbUtils().findById(Vcard.class, trueUser.userName, null);
							if (groupVcard != null) {
								trueUser.imgUrl = groupVcard.imgUrl;
							}
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
					// Example: added users with nicknames "Ann" and "Bob" build "Ann,Bob," and the
					// last comma is dropped to give "Ann,Bob".
					trueUserNames = trueSb.substring(0, trueSb.length() - 1);
				}
				if (falseUsers != null && falseUsers.size() > 0) {
					StringBuffer falseSb = new StringBuffer();
					for (GroupUser falseUser : falseUsers) {
						falseSb.append(falseUser.nickName + ",");
					}
					falseUserNames = falseSb.substring(0, falseSb.length() - 1);
				}
				try {
					CommonDBUtils.getDbUtils().replaceAll(trueUsers, "groupuser" + CommonUtils.jidRemoveAt(roomid));
				} catch (DbException e) {
					e.printStackTrace();
				}
				StringBuffer bodysb = new StringBuffer();
				// When the inviter is the current user, the body is built from the parts that
				// exist. If both name lists are empty, an empty body is still saved as a system
				// message.
				if (EbnewApplication.getInstance().getCurrUserJid().equals(objects[3])) {
					L.e("加人~~是自己:" + objects[3]);
					if (!TextUtils.isEmpty(trueUserNames)) {
						bodysb.append("您邀请").append(trueUserNames).append("加入了群聊");
					}
					if (!TextUtils.isEmpty(falseUserNames)) {
						bodysb.append("；群成员已达到上限，您邀请的").append(falseUserNames).append("未能加入群聊");
					}
					groupMsg.body = bodysb.toString();
					CommonDBUtils.saveSysMsg(groupMsg);
					EbnewApplication.getInstance().getContentResolver()
							.notifyChange(Uri.parse("content://ebnew/groupUserInfoChange/otheradd"), null);
					// mIsFromForwardMsg works as a one-shot switch. It is reset here, and the
					// result goes out as an EventBus event instead of being forwarded to
					// XmppCallback.handler.
					if (EbnewApplication.getInstance().mIsFromForwardMsg) {
						EbnewApplication.getInstance().mIsFromForwardMsg = false;
						GroupUserStateCallbackEvent stateEvent = new GroupUserStateCallbackEvent(roomid);
						EventBus.getDefault().post(stateEvent);
					} else {
						handlemsg.what = XmppCallback.GROUP_USER_STATE_CALLBACK;
						handlemsg.obj = roomid;
						XmppCallback.handler.sendMessage(handlemsg);
					}
				} else {
					L.e("加人~~不是自己:" + objects[3]);
					GroupUser groupUserInfo = CommonDBUtils.getGroupUserInfo(roomid, (String) objects[3]);
					if (falseUserNames != null) {
						// If no one was added, joinedText falls back to "：", so the body reads
						// inviter name, then the colon, then the member-limit notice.
						String joinedText = trueUserNames != null ? "邀请" + trueUserNames + "加入了群聊；" : "：";
						if (groupUserInfo != null) {
							groupMsg.body = groupUserInfo.nickName + joinedText
									+ "群成员已达到上限，您邀请的" + falseUserNames + "未能加入群聊";
						} else {
							groupMsg.body = objects[3] + joinedText
									+ "群成员已达到上限，您邀请的" + falseUserNames + "未能加入群聊";
						}
					} else if (groupUserInfo != null) {
						// When the inviter's member row has an empty nickname, a fixed error text
						// is stored instead of the invite sentence.
						groupMsg.body = TextUtils.isEmpty(groupUserInfo.nickName) ? "数据异常"
								: groupUserInfo.nickName + "邀请" + trueUserNames + "加入了群聊";
					} else {
						groupMsg.body = objects[3] + "邀请" + trueUserNames + "加入了群聊";
					}
					CommonDBUtils.saveSysMsg(groupMsg);
					EbnewApplication.getInstance().getContentResolver()
							.notifyChange(Uri.parse("content://ebnew/groupUserInfoChange/otheradd"), null);
				}
				// The version in objects[4] is acknowledged on both branches, once the system
				// message has been saved.
				new SendMessageVersionInerface().sendMessageVersionExXI((String) objects[4]);
				break;
			case XmppCallback.GROUP_MESSAGE_CALLBACK: //群消息回调
				com.rallano.bean.Message groupMessage = (com.rallano.bean.Message)msg.obj;
				try {
					// A group message with an empty body is neither saved nor acknowledged. A new
					// message is acknowledged only after saveMsg returns.
					if (!TextUtils.isEmpty(groupMessage.body)) {
						final com.rallano.bean.Message findFirst = (com.rallano.bean.Message) CommonDBUtils.getDbUtils().findFirst(
								Selector.from(com.rallano.bean.Message.class, CommonDBUtils.getMsgTableName(groupMessage.fromUser))
										.where("thread", "==", groupMessage.thread),
								CommonDBUtils.getMsgTableName(groupMessage.fromUser));

						if (findFirst == null) {
							handleSpecialMsg(groupMessage);
							if (TextUtils.isEmpty(groupMessage.sendTime)) {
								//没有发送时间
								groupMessage.sendTime = String.valueOf(System.currentTimeMillis());
							} else {
								groupMessage.sendTime = String.valueOf(TimeUtil.serverTime2long(groupMessage.sendTime));
							}
							//message改成群聊
							groupMessage.msgType = 2;
							groupMessage.toUser = EbnewApplication.getInstance().getCurrUserJid();
							CommonDBUtils.saveMsg(groupMessage);
							new SendMessageVersionInerface().sendMessageVersionExXI(groupMessage.version);
						}
					}
				} catch (DbException e2) {
					e2.printStackTrace();
				}
				break;
			case XmppCallback.PUBLIC_LIST_CALLBACK: //公众号列表
				((PublicListBusiness)msg.obj).businessHandle();
				break;
			case XmppCallback.PUBLIC_ITEM_CALLBACK: //更新公众号信息
				handlemsg.what = XmppCallback.PUBLIC_ITEM_CALLBACK;
				try {
					// Only the nickname, introduce and avatar columns are updated. The full row is
					// then read back, so the forwarded App carries all of its stored fields.
					CommonDBUtils.getDbUtils().update(null, (App)msg.obj, "nickname", "introduce", "avatar");
					App updatePublicApp = CommonDBUtils.getDbUtils().findById(App.class, ((App)msg.obj).username, null);
					handlemsg.obj = updatePublicApp;
					XmppCallback.handler.sendMessage(handlemsg);
				} catch (DbException e) {
					e.printStackTrace();
				}
				break;
			case XmppCallback.FOLLOW_OR_UNFOLLOW_CALLBACK: //关注或取消关注公众号
				ProgressDlgUtil.stopProgressDlg();
				handlemsg.what = XmppCallback.FOLLOW_OR_UNFOLLOW_CALLBACK;
				handlemsg.arg2 = msg.arg2;
				// arg2 == 1 marks success. arg1 == 1 then means followed, which is stored as the
				// string "true". If the App row is missing, nothing is forwarded on success.
				if (msg.arg2 == 1) {
					try {
						App addOrDelApp = CommonDBUtils.getDbUtils().findById(App.class, msg.obj, null);
						if (addOrDelApp != null) {
							addOrDelApp.isFollowed = (msg.arg1 == 1) ? "true" : "false";   //1为订阅
							CommonDBUtils.getDbUtils().update(null, addOrDelApp, "isFollowed");
							handlemsg.obj = addOrDelApp;
							XmppCallback.handler.sendMessage(handlemsg);
						}
					} catch (DbException e) {
						e.printStackTrace();
					}
				} else {
					// On failure only arg2 is forwarded, with no App object attached.
					XmppCallback.handler.sendMessage(handlemsg);
				}
				break;
			case XmppCallback.MESSAGE_RECEIPT_CALLBACK:
				// msg.obj[0] is a msgId whose part before the last underscore names the message
				// table. Example: "peer_123" selects getMsgTableName("peer"). msg.obj[1] is the
				// server receipt time.
				String tablename = CommonDBUtils.getMsgTableName(((String[]) msg.obj)[0].substring(0,
						((String[]) msg.obj)[0].lastIndexOf("_")));
				com.rallano.bean.Message message2 = null;

				try {
					message2 = (com.rallano.bean.Message) CommonDBUtils.getDbUtils().findFirst(
							Selector.from(com.rallano.bean.Message.class, tablename)
							.where("msgId", "==", ((String[]) msg.obj)[0]),
							tablename);
					if (message2 == null) {
						L.e("MESSAGE_RECEIPT_CALLBACK:空");
						// This break inside the try leaves the switch, so no update and no event
						// happen for a receipt whose msgId is unknown.
						break;
					} else {
						L.e("MESSAGE_RECEIPT_CALLBACK:非空");
					}
					message2.sendTime = String.valueOf(TimeUtil
							.serverTime2long(((String[]) msg.obj)[1]));
					message2.status = 2;
					// Messages of content type "4" keep their stored sendTime and only have their
					// status updated. All other types also take the server receipt time.
					if (message2.contenttype.equals("4")) {
						CommonDBUtils.getDbUtils().update(tablename, message2, "status");
					} else {
						CommonDBUtils.getDbUtils().update(tablename, message2, "sendTime", "status");
					}

					NewMessageEvent newMessageEvent = new NewMessageEvent(message2.fromUser);
					newMessageEvent.msg = message2;
					EventBus.getDefault().post(newMessageEvent);
					L.e("MESSAGE_RECEIPT_CALLBACK:广播结束");
				} catch (DbException e3) {
					e3.printStackTrace();
				}
				break;
			case XmppCallback.OFFLINE_MSG_COUNT_CALLBACK: //离线消息拉取完成，从头再取
				// An empty version restarts offline paging from the beginning.
				// OFFLINE_MSG_LIST_CALLBACK sends the same "20" argument.
				SendRequsetUtils.getOfflineMessageXI("20", "");
				break;
			case XmppCallback.OFFLINE_MSG_LIST_CALLBACK:
				@SuppressWarnings("unchecked")
				ArrayList<com.rallano.bean.Message> msgList = (ArrayList<com.rallano.bean.Message>) msg.obj;
				// A null or empty page stops the offline paging loop, because no further request
				// is made.
				if (msgList == null || msgList.size() < 1) {
					break;
				}
				handleSpecialMsgList(msgList);
				// The version of the last message in the page becomes the cursor for the next
				// request.
				String endTime = msgList.get(msgList.size() - 1).version;
				L.e("OFFLINE_MSG_LIST_CALLBACK:" + msgList.size() + ",version:" + endTime);
				for (final com.rallano.bean.Message offlineMsg : msgList) {
					offlineMsg.sendTime = String.valueOf(TimeUtil
							.serverTime2long(offlineMsg.sendTime));
					try {
						if (offlineMsg.contenttype.equals("4")) {
							// For content type "4", thread and msgId are both built from the
							// sender's name before "@" and the body's first "^"-separated field.
							// Example: "bob@h" with body "171^x" gives "bob_171".
							String thread = offlineMsg.fromUser.split("@")[0] + "_" + offlineMsg.body.split("\\^")[0];
							offlineMsg.thread = thread; // thread = name_time;
							offlineMsg.msgId = thread;
						}
						// 查找该消息是否已在数据库中存在
						com.rallano.bean.Message dataMsg = (com.rallano.bean.Message) CommonDBUtils.getDbUtils().findFirst(
								Selector.from(com.rallano.bean.Message.class, CommonDBUtils.getMsgTableName(offlineMsg.fromUser))
										.where("thread", "==", offlineMsg.thread),
								CommonDBUtils.getMsgTableName(offlineMsg.fromUser));
						offlineMsg.toUser = EbnewApplication.getInstance().getCurrUserJid();

						// Chat and groupchat entries are saved only when their thread is not
						// already stored. The system types below are saved without any duplicate
						// check.
						if ("chat".equals(offlineMsg.type)) {
							if (dataMsg == null) {
								offlineMsg.msgType = 1;
								CommonDBUtils.saveMsg(offlineMsg);
							}
						} else if ("groupchat".equals(offlineMsg.type)) {
							if (dataMsg == null) {
								offlineMsg.msgType = 2;
								CommonDBUtils.saveMsg(offlineMsg);
							}
						} else {
							// groupchat_kick entries are neither rewritten nor saved.
							if ("groupchat_kick".equals(offlineMsg.type)) {
							} else if ("groupchat_bekicked".equals(offlineMsg.type)) {
								if (EbnewApplication.getInstance().getCurrUserJid().equals(offlineMsg.getJidForBody())) {
									offlineMsg.body = "您被" + offlineMsg.getNickForUserName()
											+ "移出了群！";
								} else {
									offlineMsg.body = offlineMsg.getNickForBody() + "被"
											+ offlineMsg.getNickForUserName()
											+ "移出了群！";
								}
								CommonDBUtils.saveSysMsg(offlineMsg);
							} else if ("groupchat_quitroom".equals(offlineMsg.type)) {
								offlineMsg.body = offlineMsg.getNickForUserName()
										+ "退出了群聊";
								CommonDBUtils.saveSysMsg(offlineMsg);
							} else if ("msg_invite".equals(offlineMsg.type)) {
								offlineMsg.body = offlineMsg.getNickForUserName()
										+ "邀请你加入了群聊";
								CommonDBUtils.saveSysMsg(offlineMsg);
							} else if ("msg_subject".equals(offlineMsg.type)) {
								offlineMsg.body = offlineMsg.getNickForUserName()
										+ "将群名称变更为" + offlineMsg.body;
								CommonDBUtils.saveSysMsg(offlineMsg);
							} else if ("msg_addmembers".equals(offlineMsg.type)) {
								StringBuffer addsb = new StringBuffer();
								L.e("看看body内容:" + offlineMsg.body);
								if (EbnewApplication.getInstance().getCurrUserJid().equals(offlineMsg.getJidForUserName())) {
									if (!TextUtils.isEmpty(offlineMsg.body)) {
										addsb.append("您邀请").append(offlineMsg.getNickForBody()).append("加入了群聊");
									}
									if (!TextUtils.isEmpty(offlineMsg.xmlLang)) {
										addsb.append("；群成员已达到上限，您邀请的").append(offlineMsg.getNickForXmllang()).append("未能加入群聊");
									}
								} else {
									if (!TextUtils.isEmpty(offlineMsg.body)) {
										addsb.append(offlineMsg.getNickForUserName()).append("邀请")
										.append(offlineMsg.getNickForBody()).append("加入了群聊");
									}
								}
								offlineMsg.body = addsb.toString();
								CommonDBUtils.saveSysMsg(offlineMsg);
							} else if ("groupchat_ownerquitroom".equals(offlineMsg.type)) {
								offlineMsg.body = offlineMsg.getNickForUserName()
										+ "退出了群聊，"
										+ offlineMsg.getNickForBody()
										+ "成为了群主";
								CommonDBUtils.saveSysMsg(offlineMsg);
							}
						}
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
				// Lists that reach this point are non-empty, so a further page of 20 is requested
				// from endTime. This repeats until a page comes back empty.
				if (msgList.size() > 0) {
					SendRequsetUtils.getOfflineMessageXI("20", endTime);
				}
				break;
			case XmppCallback.PUBLIC_NOTIFICATION_CALLBACK: //公众号离线消息
				AppMessage appMessage = (AppMessage) msg.obj;
				// The app message is saved before its notification is cleared by msgId.
				CommonDBUtils.saveAppMsg(appMessage);
				final ClearPublicNotifyInterface clearPublicInter = new ClearPublicNotifyInterface();
				clearPublicInter.clearPublicNotify(appMessage.msgId, true);
				break;
			case XmppCallback.OTHER_TENANT_LEAVE_ROOM_CALLBACK:
				String[] otherReceriveLeaveRoomStr = (String[]) msg.obj;
				// The array holds: [0] the leaving user, [1] a value that is only logged when
				// non-empty, [2] the room jid and [3] the version to acknowledge.
				if (TextUtils.isEmpty(otherReceriveLeaveRoomStr[1])) {

					try {
						if (EbnewApplication.getInstance().getCurrUserJid()
								.equals(otherReceriveLeaveRoomStr[0])) {
							//自己退群：删除群信息、群成员表、聊天记录、会话及版本记录
							CommonDBUtils.getDbUtils().deleteById(GroupInfo.class, otherReceriveLeaveRoomStr[2], "grouptable");
							CommonDBUtils.getDbUtils().dropTable(GroupUser.class, "groupuser" + CommonUtils.jidRemoveAt(otherReceriveLeaveRoomStr[2]));
							CommonDBUtils.deleteOneUserChats(otherReceriveLeaveRoomStr[2]);
							CommonDBUtils.deleteConversationById(otherReceriveLeaveRoomStr[2]);
							CommonDBUtils.getDbUtils().deleteById(DBTableVersion.class, "groupuser" + CommonUtils.jidRemoveAt(otherReceriveLeaveRoomStr[2]), null);
							EbnewApplication.getInstance().getContentResolver()
							.notifyChange(
									Uri.parse("content://ebnew/groupUserInfoChange/myexit"),
											null);
							EventBus.getDefault().post(new GroupListChangeEvent());
						} else {
							// When someone else leaves, a system message names them by member
							// nickname, or by their jid without the domain, and their row is
							// removed from the room's member table.
							com.rallano.bean.Message m = new com.rallano.bean.Message();
							m.username = otherReceriveLeaveRoomStr[0];
							m.fromUser = otherReceriveLeaveRoomStr[2];
							m.toUser = EbnewApplication.getInstance().getCurrUserJid();
							GroupUser exitUser = CommonDBUtils.getGroupUserInfo(m.fromUser, m.username);
							if (exitUser == null) {
								m.body = CommonUtils.jidRemoveAt(otherReceriveLeaveRoomStr[0]);
							} else {
								m.body = exitUser.nickName;
							}
							m.body += "退出了群聊";
							//写入数据库
							CommonDBUtils.saveSysMsg(m);
							CommonDBUtils.getDbUtils().deleteById(GroupUser.class,
									otherReceriveLeaveRoomStr[0], "groupuser" + CommonUtils.jidRemoveAt(otherReceriveLeaveRoomStr[2]));
							EbnewApplication
							.getInstance()
							.getContentResolver()
							.notifyChange(
									Uri.parse("content://ebnew/groupUserInfoChange/otherexit"),
											null);
						}
					} catch (DbException e) {
						e.printStackTrace();
					}

				} else {
					L.e("群主没有移交权限就退群了，请检查OTHERRECERIVELEAVEROOMCALLBACK" + otherReceriveLeaveRoomStr[1]);
				}
				// The progress dialog is stopped and the version is acknowledged on every path,
				// including the logged-only path and after a database error.
				ProgressDlgUtil.stopProgressDlg();
				new SendMessageVersionInerface().sendMessageVersionExXI(otherReceriveLeaveRoomStr[3]);
				break;
			case XmppCallback.ROOM_KICKED_NOTIFY_CALLBACK: //群成员被移除
				// roomKickedNotify holds: [0] the removed member's jid, [1] the room, [2] the
				// version, [3] the removed member's nick, [4] the kicker's jid and [5] the
				// kicker's nick.
				String[] roomKickedNotify = (String[]) msg.obj;
				String kickednick = roomKickedNotify[3];
				String kickjid = roomKickedNotify[4];
				String kicknick = roomKickedNotify[5];
				try {
					com.rallano.bean.Message roomKickedNotifyMsg = new com.rallano.bean.Message();
					roomKickedNotifyMsg.fromUser = roomKickedNotify[1];
					roomKickedNotifyMsg.toUser = EbnewApplication.getInstance().getCurrUserJid();
					roomKickedNotifyMsg.username = kickjid;
					// When arg1 == 1 the current user was removed, and only the grouptable row is
					// deleted here.
					if (msg.arg1 == 1) {
						CommonDBUtils.getDbUtils().deleteById(GroupInfo.class,
								CommonUtils.jidRemoveResource(roomKickedNotify[1]), "grouptable");
						roomKickedNotifyMsg.body = "您被" + kicknick + "移出了群！";
						EbnewApplication
						.getInstance()
						.getContentResolver()
						.notifyChange(
								Uri.parse("content://ebnew/groupUserInfoChange/killme"),
										null);
					} else {
						// When the kicker is the current user, the message reads "您" in place of
						// the kicker's nickname.
						String callName = kickjid.equals(EbnewApplication.getInstance().getCurrUserJid())
								? "您" : kicknick;
						roomKickedNotifyMsg.body = callName + "将" + kickednick
								+ "移出了群";
						CommonDBUtils.getDbUtils().deleteById(GroupUser.class,
								roomKickedNotify[0], "groupuser" + CommonUtils.jidRemoveAt(roomKickedNotify[1]));
						EbnewApplication
						.getInstance()
						.getContentResolver()
						.notifyChange(
								Uri.parse("content://ebnew/groupUserInfoChange/killother"),
										null);
					}
					CommonDBUtils.saveSysMsg(roomKickedNotifyMsg);
					ProgressDlgUtil.stopProgressDlg();
				} catch (DbException e) {
					e.printStackTrace();
				}
				new SendMessageVersionInerface().sendMessageVersionExXI(roomKickedNotify[2]);
				break;
			case XmppCallback.CHANGE_SUBJECT_GROUP_CALLBACK: //群名称变更
				// changeSubjectGroup holds: [0] the new subject, [1] the room jid, [2] the version
				// and [3] the nickname of whoever changed it.
				String[] changeSubjectGroup = (String[]) msg.obj;
				// A null dataObj, or one kept for another room, means the subject change did not
				// come from our own group creation in CREATE_GROUP_CALLBACK, so it is recorded and
				// shown as a normal rename.
				if (EbnewApplication.getInstance().dataObj == null
						|| !CommonUtils.jidRemoveResource(changeSubjectGroup[1]).equals(pendingInviteGroup)) {
					GroupUser mygu = CommonDBUtils.getGroupUserInfo(changeSubjectGroup[1],
							EbnewApplication.getInstance().getCurrUserJid());
					com.rallano.bean.Message m = new com.rallano.bean.Message();
					m.username = EbnewApplication.getInstance().getCurrUserJid();
					m.toUser = EbnewApplication.getInstance().getCurrUserJid();
					m.fromUser = CommonUtils.jidRemoveResource(changeSubjectGroup[1]);
					String nickString = changeSubjectGroup[3];
					// If the changer's nickname equals the current user's member nickname in this
					// room, the message uses the first-person wording.
					if (mygu != null && nickString.equals(mygu.nickName)) {
						m.body = "您将群名称变更为" + changeSubjectGroup[0];
					} else {
						m.body = nickString + "将群名称变更为"
								+ changeSubjectGroup[0];
					}
					m.version = changeSubjectGroup[2];

					try {
						GroupInfo changeSubjectGroupInfo = CommonDBUtils.getDbUtils().findById(GroupInfo.class,
								CommonUtils.jidRemoveResource(changeSubjectGroup[1]), "grouptable");
						if (changeSubjectGroupInfo != null) {
							changeSubjectGroupInfo.nickName = changeSubjectGroup[0];
							CommonDBUtils.getDbUtils().update("grouptable", changeSubjectGroupInfo, "nickName");
						} else {
							L.e("其它人得到群主题变更通知接口异常，本地没有该群组数据库");
						}
						Conversation changeSubjectGroupConversation = CommonDBUtils.findConversationById(CommonUtils
								.jidRemoveResource(changeSubjectGroup[1]));
						if (changeSubjectGroupConversation != null) {
							changeSubjectGroupConversation.nickname = changeSubjectGroup[0];
							CommonDBUtils.updateObject(changeSubjectGroupConversation, "nickname");
							L.e("其它人得到群主题变更通知接口,更新数据");
						} else {
							L.e("其它人得到群主题变更通知接口,该群组目前没有会话！");
						}
						//写入数据库
						CommonDBUtils.saveSysMsg(m);
						EventBus.getDefault().post(new GroupListChangeEvent());
						handlemsg.what = XmppCallback.CHANGE_SUBJECT_GROUP_CALLBACK;
						XmppCallback.handler.sendMessage(handlemsg);
					} catch (DbException e) {
						e.printStackTrace();
					}
				} else {
					//建群时保存的待添加成员，群名称设置后再发送
					String changeSubjectGroupUserNames = (String) EbnewApplication.getInstance().dataObj;
					EbnewApplication.getInstance().dataObj = null;
					pendingInviteGroup = null;
					SendRequsetUtils.addGroupMemberXI(changeSubjectGroupUserNames, changeSubjectGroup[1]);
				}
				new SendMessageVersionInerface().sendMessageVersionExXI(changeSubjectGroup[2]);
				break;
			case XmppCallback.CHANGE_OWNER_CALLBACK: //群主变更
				// changeOwnerObjs[0] is the new owner's jid and changeOwnerObjs[1] is the room jid
				// that names the member table.
				String[] changeOwnerObjs = (String[]) msg.obj;
				try {
					//先把以前的群主信息更新
					//根据房间的jid和affiliation（owner）来找到群主信息
					GroupUser oldOwner = (GroupUser) CommonDBUtils
							.getDbUtils()
							.findFirst(
									Selector.from(GroupUser.class,
											"groupuser" + CommonUtils.jidRemoveAt(changeOwnerObjs[1]))
											.where("affiliation", "==",
													"owner"),
													"groupuser" + CommonUtils.jidRemoveAt(changeOwnerObjs[1]));
					if (oldOwner != null) {
						oldOwner.affiliation = "member";
						CommonDBUtils.getDbUtils().update("groupuser" + CommonUtils.jidRemoveAt(changeOwnerObjs[1]),
								oldOwner, "affiliation");
					} else {
						L.e("群权限变更其他成员收到的回调接口异常，原群主信息没有获取到");
					}

					//根据房间的jid和user找到群成员
					GroupUser newOwner = CommonDBUtils.getDbUtils().findById(GroupUser.class,
							CommonUtils.jidRemoveResource(changeOwnerObjs[0]), "groupuser" + CommonUtils.jidRemoveAt(changeOwnerObjs[1]));

					if (newOwner != null) {
						newOwner.affiliation = "owner";
						CommonDBUtils.getDbUtils().update("groupuser" + CommonUtils.jidRemoveAt(changeOwnerObjs[1]),
								newOwner, "affiliation");

						// grouptable's affiliation is raised to owner only when the current user
						// is the new owner. The old owner's grouptable row is not changed here.
						if (newOwner.userName.equals(EbnewApplication.getInstance().getCurrUserJid())) {
							GroupInfo currentGroupInfo = CommonDBUtils.getDbUtils().findById(GroupInfo.class,
									CommonUtils.jidRemoveResource(changeOwnerObjs[1]), "grouptable");
							if (currentGroupInfo != null) {
								currentGroupInfo.affiliation = "owner";
								CommonDBUtils.getDbUtils().update("grouptable", currentGroupInfo, "affiliation");
							}
						}
					} else {
						L.e("群权限变更其他成员收到的回调接口异常，新群主信息没有获取到");
					}
					// The owner-change notification is skipped only when the current user was the
					// previous owner.
					if (oldOwner == null || !EbnewApplication.getInstance().getCurrUserJid().equals(oldOwner.userName)) {

						EbnewApplication
						.getInstance()
						.getContentResolver()
						.notifyChange(
								Uri.parse("content://ebnew/groupUserInfoChange/ownerchange"),
										null);
					}

					com.rallano.bean.Message m = new com.rallano.bean.Message();
					m.username = changeOwnerObjs[0];
					m.fromUser = changeOwnerObjs[1];
					m.toUser = EbnewApplication.getInstance().getCurrUserJid();
					m.body = CommonUtils.jidRemoveAt(changeOwnerObjs[0]) + "成为了群主";
					//写入数据库
					CommonDBUtils.saveSysMsg(m);
				} catch (DbException e) {
					e.printStackTrace();
				}
				break;
			case XmppCallback.GROUP_INVITE_CALLBACK: //收到群邀请
				// inviteObjs holds: [0] the room jid, [1] the group name, [2] the inviter's jid,
				// [3] the inviter's nick and [4] the version.
				String[] inviteObjs = (String[]) msg.obj;
				L.e("java的groupInviteCallback自己线程被调用了--收到群邀请版本号：" + inviteObjs[4]);
				GroupInfo inviteGroupUser = new GroupInfo(CommonUtils.jidRemoveResource(inviteObjs[0]));
				inviteGroupUser.nickName = inviteObjs[1];
				try {
					CommonDBUtils.getDbUtils()
					.save(inviteGroupUser, "grouptable");
					com.rallano.bean.Message m = new com.rallano.bean.Message();
					m.username = inviteObjs[2];  //邀请人
					m.fromUser = CommonUtils.jidRemoveResource(inviteObjs[0]);
					m.toUser = EbnewApplication.getInstance().getCurrUserJid();
					//写入数据库
					m.body = inviteObjs[3] + "邀请你加入了群聊";
					CommonDBUtils.saveSysMsg(m);
					Conversation groupCon = CommonDBUtils.getDbUtils()
							.findById(Conversation.class, inviteObjs[0], null);
					if (groupCon != null) {
						groupCon.nickname = inviteGroupUser.nickName;
						CommonDBUtils.getDbUtils().update(null, groupCon,
								"nickname");
					}
					//同步成员列表
					GroupUserListDiffInterface groupUserDiffInter = new GroupUserListDiffInterface(GroupUserListDiffInterface.GroupUserListDiffEntrance.JOINGROUP);
					groupUserDiffInter.queryGroupDiffExXI(inviteObjs[0]);
					EventBus.getDefault().post(new GroupListChangeEvent());
				} catch (DbException e) {
					e.printStackTrace();
				}
				new SendMessageVersionInerface().sendMessageVersionExXI(inviteObjs[4]);
				break;
			case XmppCallback.GRANT_OWNER_AUTHORITY_RESULT_CALLBACK: //群主转移权限结果
				// A successful ownership transfer is followed directly by a quit request for the
				// room in msg.obj. A failed one is only logged.
				if (msg.arg1 == 1) {
					SendRequsetUtils.quitGroupRequestXI((String)msg.obj);
				} else {
					L.e("群主转移权限失败");
				}
				break;
			case XmppCallback.FUZZY_SEARCH_CALLBACK: //模糊搜索结果
				FuzzySearchEvent event = (FuzzySearchEvent) msg.obj;
				EventBus.getDefault().post(event);
				break;
			case XmppCallback.CHANGED_MEMBER_NICK_CALLBACK: //群成员修改昵称
				String[] changedMembernick = (String[])msg.obj;
				GroupUser changedMembernickInfo;

				try {
					changedMembernickInfo = CommonDBUtils
							.getDbUtils()
							.findById(
									GroupUser.class,
									CommonUtils
									.jidRemoveResource(changedMembernick[1]),
									"groupuser"
									+ CommonUtils
									.jidRemoveAt(changedMembernick[0]));
					if (changedMembernickInfo != null) {
						changedMembernickInfo.nickName = changedMembernick[2];
						CommonDBUtils.getDbUtils()
						.update("groupuser" + CommonUtils.jidRemoveAt(changedMembernick[0]),
								changedMembernickInfo, "nickName");

						handlemsg.what = XmppCallback.CHANGED_MEMBER_NICK_CALLBACK;
						XmppCallback.handler.sendMessage(handlemsg);
						EbnewApplication
						.getInstance()
						.getContentResolver()
						.notifyChange(
								Uri.parse("content://ebnew/groupUserInfoChange/nickChanged"),
										null);
					} else {
						L.e("群内成员的呢称修改回调异常，群内没有该成员！");
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
				break;
			case XmppCallback.PRESENCE_STATUS_FINISH: //出席协议完成
				timerFlag = 1;
				break;
			case XmppCallback.CLIENT_TIMER_CALLBACK: //定时器提醒
				// Until PRESENCE_STATUS_FINISH sets timerFlag, each "InitializePresence" reminder
				// re-arms the timer for 30 s (30 * 1000 ms).
				if (timerFlag != 1) {
					if ("InitializePresence".equals(msg.obj)) {
						SendRequsetUtils.setClientTimerXI("InitializePresence", 30 * 1000);
					}
				}
				L.e("定时器标识：" + msg.obj);
				break;
			case XmppCallback.CHILD_THREAD: //通用回调
				// Objects that are not CommonCallBack are ignored without any error.
				if (msg.obj instanceof CommonCallBack) {
					((CommonCallBack) msg.obj).callBack();
				}
				break;
			case XmppCallback.COMMON_BUSINESS: //通用业务处理
				BaseBusiness needBusiness = (BaseBusiness) msg.obj;
				needBusiness.businessHandle();
				L.e("自己线程回调:" + String.valueOf(needBusiness.getClass()));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 对离线消息列表中的单聊、群聊消息体逐条做解码处理
	 */
	private void handleSpecialMsgList(ArrayList<com.rallano.bean.Message> msgList) {
		// This runs over the whole page before the duplicate lookup in OFFLINE_MSG_LIST_CALLBACK.
		// As a result, already stored messages are decoded again too, and their thumbnails are
		// rewritten.
		for (com.rallano.bean.Message msg :
				msgList) {
			handleSpecialMsg(msg);
		}
	}

	/**
	 * Changes the message body in place. Empty bodies and types other than chat or groupchat are
	 * returned unchanged.
	 */
	private void handleSpecialMsg(com.rallano.bean.Message message) {
		String body = message.body;
		if (TextUtils.isEmpty(body) || (!message.type.equalsIgnoreCase("chat") && !message.type.equalsIgnoreCase("groupchat"))) {
			return;
		}

		try {
			// Content type "2" bodies have the form Base64 URL, then "$", then Base64 thumbnail
			// bytes. A body without "$" makes substring throw, and the outer catch leaves the body
			// unchanged.
			if (message.contenttype.equals("2")) {
				//过滤掉图片消息的thumbnail，存储到指定路径
				String regular = "$";    //这里是区分接收到的图片或者语音oid和真实的缩略图分割，正好oid的base64编码不会含有这些字符
				int index = body.indexOf(regular);
				String remoteUrlBase64 = body.substring(0, index);
				String fileBodyBase64 = body.substring(index +1, body.length());

				String remoteUrl = Base64Utils.getFromBASE64(remoteUrlBase64);
				String name = MyFileMessageUtils.getShortFileName(remoteUrl);
				final String thumbnailDir_medium = EbnewFilePathUtils.get().getThumbnailCachePath_Medium();
				final String thumbnailDir_small = EbnewFilePathUtils.get().getThumbnailCachePath_Small();
				final String localPathOfThumbnail_medium = thumbnailDir_medium + name;
				final String localPathOfThumbnail_small = thumbnailDir_small + name;
				byte[] thumbnailBytes = Base64Utils.getFromBase64(fileBodyBase64);
				try {
					// Both target paths are checked before anything is written. A file name that
					// resolves outside either cache folder throws IOException, which the inner
					// catch logs, so no thumbnail is written but the body still becomes the
					// decoded URL.
					checkInsideFolder(thumbnailDir_small, localPathOfThumbnail_small);
					checkInsideFolder(thumbnailDir_medium, localPathOfThumbnail_medium);
					//写入本地的小缩略图
					FileUtils.writeFile(localPathOfThumbnail_small, thumbnailBytes);
					//将小缩略图(本地)读成对象，保存之前放大
					Bitmap bitmap = MyFileMessageUtils.scaleThumbnail_Medium_Magnify(localPathOfThumbnail_small);
					//中缩略图放大后保存
					MyFileMessageUtils.saveImage(bitmap, localPathOfThumbnail_medium);
					//写入本地文件后回收释放
					bitmap.recycle();
				} catch (IOException e) {
					e.printStackTrace();
				}
				//将解析后的源文件地址作为消息体
				message.body = remoteUrl;
			} else {
				// Every other content type is treated as one Base64 string. If decoding throws,
				// the original body is kept.
				String fromBase64 = Base64Utils.getFromBASE64(body);
				message.body = fromBase64;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares canonical paths, so ".." segments and links are resolved before the prefix test.
	 * The trailing separator stops "/c/small" from accepting "/c/smallX/a.png", while
	 * "/c/small/a.png" passes.
	 */
	private static void checkInsideFolder(String folder, String path) throws IOException {
		String folderPath = new File(folder).getCanonicalPath();
		if (!folderPath.endsWith(File.separator)) {
			folderPath = folderPath + File.separator;
		}
		String targetPath = new File(path).getCanonicalPath();
		if (!targetPath.startsWith(folderPath)) {
			throw new IOException("thumbnail path outside cache folder: " + path);
		}
	}

}
