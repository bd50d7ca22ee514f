/*
 * Static helpers that turn app actions into calls on the XmppSend singleton: profile cards,
 * offline messages, one-to-one and group chat, group administration, public accounts, registration
 * codes and keep-alive timers. Most methods follow one pattern. If CommonUtils reports a
 * connection, they normalise the arguments and delegate. Otherwise, if EbnewApplication.activities
 * holds at least one activity, they post a runnable to the last one that stops the shared progress
 * dialog, shows a short toast and logs the same text. Chat senders Base64-encode message bodies,
 * and image messages also carry the cached small thumbnail. Every method is static and returns
 * void.
 */
package com.rallano.otherutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.rallano.base.EbnewApplication;
import com.rallano.bean.OpportunitiesSeach;
import com.rallano.bean.Vcard;
import com.rallano.httputils.UrlManager;
import com.rallano.util.Base64Utils;
import com.rallano.util.EbnewFilePathUtils;
import com.rallano.util.FileUtils;
import com.rallano.xmpp.XmppSend;
import com.google.gson.Gson;

import java.io.IOException;

/**
 *
 * 客户端向服务器发送请求
 */
public class SendRequsetUtils {

	/**
	 * 修改当前用户名片信息(个人信息修改)
	 * 
	 * @param user
	 */
	public static void updateVcard(Vcard user) {
		// The connectivity check runs on every call, so a missing connection is reported to the
		// user and the request never reaches XmppSend.
		if (CommonUtils.isNetWorkConnected(EbnewApplication.getInstance())) {
			// The Vcard object is handed over as is; nothing here reads or alters its fields.
			XmppSend.getInstance().updateVcard(user);
		} else if (EbnewApplication.activities.size() > 0) {
			// Offline handling happens only when EbnewApplication.activities is non-empty, and the
			// runnable goes to the last entry of that list. It is posted with runOnUiThread
			// because Android dialogs and toasts must be touched from the main thread. With an
			// empty list the call is dropped silently, with no toast and no log.
			EbnewApplication.activities.get(EbnewApplication.activities.size() - 1).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The progress dialog is stopped first so that any spinner the caller opened
					// before sending does not stay up for a request that was never sent.
					ProgressDlgUtil.stopProgressDlg();
					T.showShort(EbnewApplication.getInstance(), "网络中断，请连接网络");
					L.e("网络中断，请连接网络");
				}
			});
		}
	}

	/**
	 * 拉取联系人的附属信息
	 * 
	 * @param jid
	 */
	@Deprecated
	public static void getVcard(String jid) {
		// Requires a non-null jid, because contains is called on it before anything else.
		if (CommonUtils.isNetWorkConnected(EbnewApplication.getInstance())) {
			if (!jid.contains("@")) {
				// Example: "alice" becomes "alice@" followed by
				// UrlManager.INSTANCE.getServiceIP(). An id that already holds "@" is left
				// unchanged.
				jid = jid + "@" + UrlManager.INSTANCE.getServiceIP();
			}

			// The "/" check runs after the domain step, so an id such as "alice@host/phone" is
			// passed through CommonUtils.jidRemoveResource before XmppSend sees it.
			if (jid.contains("/")) {
				jid = CommonUtils.jidRemoveResource(jid);
			}
			XmppSend.getInstance().getVcard(jid);
		} else if (EbnewApplication.activities.size() > 0) {
			EbnewApplication.activities.get(EbnewApplication.activities.size() - 1).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ProgressDlgUtil.stopProgressDlg();
					T.showShort(EbnewApplication.getInstance(), "网络中断，请连接网络");
					L.e("网络中断，请连接网络");
				}
			});
		}
	}

	/**
	 * 请求离线消息数目
	 */
	public static void offlineMessageCountXI() {

		if (CommonUtils.isNetWorkConnected(EbnewApplication.getInstance())) {
			XmppSend.getInstance().offlineMessageCountXI();
		} else if (EbnewApplication.activities.size() > 0) {
			EbnewApplication.activities.get(EbnewApplication.activities.size() - 1).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ProgressDlgUtil.stopProgressDlg();
					T.showShort(EbnewApplication.getInstance(), "网络中断，请连接网络");
					L.e("网络中断，请连接网络");
				}
			});
		}
	}

	/**
	 * 请求离线消息
	 * 
	 * @param maxCount
	 * @param lastTime
	 */
	public static void getOfflineMessageXI(String maxCount, String lastTime) {
		if (CommonUtils.isNetWorkConnected(EbnewApplication.getInstance())) {
			// maxCount and lastTime are forwarded as strings without any parsing or check here.
			XmppSend.getInstance().getOfflineMessageXI(maxCount, lastTime);
		} else if (EbnewApplication.activities.size() > 0) {
			EbnewApplication.activities.get(EbnewApplication.activities.size() - 1).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ProgressDlgUtil.stopProgressDlg();
					T.showShort(EbnewApplication.getInstance(), "网络中断，请连接网络");
					L.e("网络中断，请连接网络");
				}
			});
		}
	}

	/**
	 * 向服务器发送结果IQ
	 * 
	 * @param iqId
	 */
	public static void sendResultIQXI(String iqId) {
		if (CommonUtils.isNetWorkConnected(EbnewApplication.getInstance())) {
			// The iqId is forwarded as given. When offline, the result IQ is not queued or
			// retried; only the toast is shown.
			XmppSend.getInstance().sendResultIQXI(iqId);
		} else if (EbnewApplication.activities.size() > 0) {
			EbnewApplication.activities.get(EbnewApplication.activities.size() - 1).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ProgressDlgUtil.stopProgressDlg();
					T.showShort(EbnewApplication.getInstance(), "网络中断，请连接网络");
					L.e("网络中断，请连接网络");
				}
			});
		}
	}

	/**
	 * 发送消息版本号
	 * 
	 * @param messageVersion
	 */
	public static void sendMessageVersionXI(String messageVersion) {
		// An empty or null messageVersion sends nothing.
		if (CommonUtils.isNetWorkConnected(EbnewApplication.getInstance())) {
			if (!TextUtils.isEmpty(messageVersion)) {
				XmppSend.getInstance().sendMessageVersionXI(messageVersion);
			}
		} else if (EbnewApplication.activities.size() > 0) {
			EbnewApplication.activities.get(EbnewApplication.activities.size() - 1).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ProgressDlgUtil.stopProgressDlg();
					T.showShort(EbnewApplication.getInstance(), "网络中断，请连接网络");
					L.e("网络中断，请连接网络");
				}
			});
		}
	}

	/**
	 * 聊天消息
	 * 
	 * @param sendTo 发送给谁
	 * @param sendMessage 发送什么
	 */
	public static void sendChatMessage(String sendTo, String sendMessage, String sendId) {

		// Encoding happens before the connectivity check, so the body is converted even when the
		// call ends in the offline toast. XmppSend always receives the encoded body, never the raw
		// text.
		sendMessage = Base64Utils.getBASE64(sendMessage);
		if (CommonUtils.isNetWorkConnected(EbnewApplication.getInstance())) {
			XmppSend.getInstance().sendChatMessage(sendTo, sendMessage, sendId);
		} else if (EbnewApplication.activities.size() > 0) {
			EbnewApplication.activities.get(EbnewApplication.activities.size() - 1).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ProgressDlgUtil.stopProgressDlg();
					T.showShort(EbnewApplication.getInstance(), "网络中断，请连接网络");
					L.e("网络中断，请连接网络");
				}
			});
		}
	}

	/**
	 * 带类型的聊天消息(文本，语音，图片等)
	 * 
	 * @param sendTo 发送给谁
	 * @param sendMessage 发送什么消息
	 * @param sendId 发送什么节id
	 * @param strType 发送何种类型消息
	 * @param nDuration 语音消息的时长
	 */
	public static void sendChatMessageWithType(String sendTo, String sendMessage, String sendId, String strType, String nDuration) {
		// "$" separates the two Base64 parts of an image message; every other type carries a
		// single encoded body.
		String flag = "$";
		// Only the exact string "2" selects the image path. strType must be non-null, and any
		// other value takes the plain Base64 branch below.
		if (strType.equals("2")) {
			// 图片消息：Base64(原图地址) + "$" + Base64(本地小缩略图)
			String[] split = sendMessage.split("/");
			// The last "/"-separated segment is used as the file name for finding the cached
			// thumbnail. Example: "dir/img/abc.jpg" gives "abc.jpg", so the bytes are read from
			// the small-thumbnail cache path plus "abc.jpg". A message without "/" uses the whole
			// string as the name.
			String bigUrlName = split[split.length - 1];
			String smallImageThumbnailPath = EbnewFilePathUtils.get().getThumbnailCachePath_Small() + bigUrlName;
			String sendbigMessage = sendMessage;
			try {
				// If the thumbnail cannot be read, the IOException is only printed. sendMessage
				// then keeps the raw, unencoded original, and that value is still sent below.
				byte[] imageByte = FileUtils.readFile(smallImageThumbnailPath);
				String imageByteString = Base64Utils.getBASE64(imageByte);
				// The image address and the thumbnail bytes are encoded separately and then joined
				// as Base64(address) + "$" + Base64(thumbnail).
				sendbigMessage = Base64Utils.getBASE64(sendbigMessage);
				StringBuilder builder = new StringBuilder();
				builder.append(sendbigMessage).append(flag).append(imageByteString);
				sendMessage = builder.toString();
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else {
			sendMessage = Base64Utils.getBASE64(sendMessage);
		}

		if (CommonUtils.isNetWorkConnected(EbnewApplication.getInstance())) {
			// nDuration must be a decimal integer string such as "0" or "15". A null or
			// non-numeric value makes Integer.parseInt throw NumberFormatException, which is not
			// caught here. Parsing happens only in this online branch.
			XmppSend.getInstance().sendChatMessageWithType(sendTo, sendMessage, sendId, strType, Integer.parseInt(nDuration));
		} else if (EbnewApplication.activities.size() > 0) {
			EbnewApplication.activities.get(EbnewApplication.activities.size() - 1).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ProgressDlgUtil.stopProgressDlg();
					T.showShort(EbnewApplication.getInstance(), "网络中断，请连接网络");
					L.e("网络中断，请连接网络");
				}
			});
		}
	}

	/**
	 * 上传文件
	 * 
	 * @param fileName 文件名称 完整名称，包括路径
	 * @param fileType 文件类型
	 */
	public static void uploadingFile(String fileName, String fileType) {
		if (CommonUtils.isNetWorkConnected(EbnewApplication.getInstance())) {
			// Only when online, the file at fileName is decoded into a Bitmap and passed to
			// PhotoUtils.compressImageAndSave2Disk with that same path before the upload. The
			// upload therefore uses whatever that call leaves at fileName. fileName must be the
			// full path, as the javadoc says.
			Bitmap bitmap = BitmapFactory.decodeFile(fileName);
			PhotoUtils.compressImageAndSave2Disk(bitmap, 8, fileName);
			XmppSend.getInstance().uploadingFile(fileName, fileType);
		} else if (EbnewApplication.activities.size() > 0) {
			EbnewApplication.activities.get(EbnewApplication.activities.size() - 1).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ProgressDlgUtil.stopProgressDlg();
					T.showShort(EbnewApplication.getInstance(), "网络中断，请连接网络");
					L.e("网络中断，请连接网络");
				}
			});
		}
	}

	/************************** 群聊 ********************************/

	/**
	 * 改变聊天室主题信息
	 */
	public static void changGroupSubjectXI(String strGroupID, String strSubject, String strNick) {
		// Group ids get the group suffix instead of the server address used for single contacts.
		// Example: "1001" becomes "1001" followed by UrlManager.INSTANCE.getGroupJidSuffix().
		// strGroupID must be non-null.
		if (CommonUtils.isNetWorkConnected(EbnewApplication.getInstance())) {
			if (!strGroupID.contains("@")) {
				strGroupID = strGroupID + UrlManager.INSTANCE.getGroupJidSuffix();
			}

			if (strGroupID.contains("/")) {
				strGroupID = CommonUtils.jidRemoveResource(strGroupID);
			}
			XmppSend.getInstance().changGroupSubjectXI(strGroupID, strSubject, strNick);
		} else if (EbnewApplication.activities.size() > 0) {
			EbnewApplication.activities.get(EbnewApplication.activities.size() - 1).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ProgressDlgUtil.stopProgressDlg();
					T.showShort(EbnewApplication.getInstance(), "网络中断，请连接网络");
					L.e("网络中断，请连接网络");
				}
			});
		}
	}

	/**
	 * 注销群
	 */
	public static void quitGroupExXI(String roomid) {
		if (CommonUtils.isNetWorkConnected(EbnewApplication.getInstance())) {
			if (!roomid.contains("@")) {
				roomid = roomid + UrlManager.INSTANCE.getGroupJidSuffix();
			}

			if (roomid.contains("/")) {
				roomid = CommonUtils.jidRemoveResource(roomid);
			}
			// Uses the same normalisation and the same XmppSend.quitGroupRequestXI call as
			// quitGroupRequestXI below, so the two methods send identical requests.
			XmppSend.getInstance().quitGroupRequestXI(roomid);
		} else if (EbnewApplication.activities.size() > 0) {
			EbnewApplication.activities.get(EbnewApplication.activities.size() - 1).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ProgressDlgUtil.stopProgressDlg();
					T.showShort(EbnewApplication.getInstance(), "网络中断，请连接网络");
					L.e("网络中断，请连接网络");
				}
			});
		}
	}

	/**
	 * 注销群（离开群）
	 */
	public static void quitGroupRequestXI(String roomid) {
		if (CommonUtils.isNetWorkConnected(EbnewApplication.getInstance())) {
			if (!roomid.contains("@")) {
				roomid = roomid + UrlManager.INSTANCE.getGroupJidSuffix();
			}

			if (roomid.contains("/")) {
				roomid = CommonUtils.jidRemoveResource(roomid);
			}
			// The room id is normalised exactly as in quitGroupExXI before being sent.
			XmppSend.getInstance().quitGroupRequestXI(roomid);
		} else if (EbnewApplication.activities.size() > 0) {
			EbnewApplication.activities.get(EbnewApplication.activities.size() - 1).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ProgressDlgUtil.stopProgressDlg();
					T.showShort(EbnewApplication.getInstance(), "网络中断，请连接网络");
					L.e("网络中断，请连接网络");
				}
			});
		}
	}

	/**
	 * 删除群成员
	 */
	public static void removeGroupMemberXI(String strGroupID, String strMemberJIDs) {
		if (CommonUtils.isNetWorkConnected(EbnewApplication.getInstance())) {
			if (!strGroupID.contains("@")) {
				strGroupID = strGroupID + UrlManager.INSTANCE.getGroupJidSuffix();
			}

			if (strGroupID.contains("/")) {
				strGroupID = CommonUtils.jidRemoveResource(strGroupID);
			}
			// Only the group id is normalised. strMemberJIDs is forwarded untouched, with no
			// suffix or resource handling applied to it.
			XmppSend.getInstance().removeGroupMemberXI(strGroupID, strMemberJIDs);
		} else if (EbnewApplication.activities.size() > 0) {
			EbnewApplication.activities.get(EbnewApplication.activities.size() - 1).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ProgressDlgUtil.stopProgressDlg();
					T.showShort(EbnewApplication.getInstance(), "网络中断，请连接网络");
					L.e("网络中断，请连接网络");
				}
			});
		}
	}

	/**
	 * 授予管理员权限
	 */
	public static void grantOwnerAuthorityXI(String strGroupID, String strMemberJID) {
		if (CommonUtils.isNetWorkConnected(EbnewApplication.getInstance())) {
			if (!strGroupID.contains("@")) {
				strGroupID = strGroupID + UrlManager.INSTANCE.getGroupJidSuffix();
			}

			if (strGroupID.contains("/")) {
				strGroupID = CommonUtils.jidRemoveResource(strGroupID);
			}
			// As with member removal, only the group id is normalised; strMemberJID is passed
			// exactly as given.
			XmppSend.getInstance().grantOwnerAuthorityXI(strGroupID, strMemberJID);
		} else if (EbnewApplication.activities.size() > 0) {
			EbnewApplication.activities.get(EbnewApplication.activities.size() - 1).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ProgressDlgUtil.stopProgressDlg();
					T.showShort(EbnewApplication.getInstance(), "网络中断，请连接网络");
					L.e("网络中断，请连接网络");
				}
			});
		}
	}

	/**
	 * 群列表请求
	 */
	public static void groupListRequestXI() {
		if (CommonUtils.isNetWorkConnected(EbnewApplication.getInstance())) {
			// This method takes no arguments, so the connectivity check is the only step before
			// delegation.
			XmppSend.getInstance().groupListRequestXI();
		} else if (EbnewApplication.activities.size() > 0) {
			EbnewApplication.activities.get(EbnewApplication.activities.size() - 1).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ProgressDlgUtil.stopProgressDlg();
					T.showShort(EbnewApplication.getInstance(), "网络中断，请连接网络");
					L.e("网络中断，请连接网络");
				}
			});
		}
	}

	/**
	 * 创建或加入一个群
	 * 
	 * @param roomid
	 * @param ownerNickname
	 */
	public static void joinGroupXI(String roomid, String ownerNickname) {
		if (CommonUtils.isNetWorkConnected(EbnewApplication.getInstance())) {
			if (!roomid.contains("@")) {
				roomid = roomid + UrlManager.INSTANCE.getGroupJidSuffix();
			}

			if (roomid.contains("/")) {
				roomid = CommonUtils.jidRemoveResource(roomid);
			}

			// The log line comes after normalisation, so it shows the final room id that is sent,
			// together with the nickname.
			L.e("创建或加入一个群:" + roomid + "::ownerNickname::" + ownerNickname);
			XmppSend.getInstance().joinGroupXI(roomid, ownerNickname);

		} else if (EbnewApplication.activities.size() > 0) {
			EbnewApplication.activities.get(EbnewApplication.activities.size() - 1).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ProgressDlgUtil.stopProgressDlg();
					T.showShort(EbnewApplication.getInstance(), "网络中断，请连接网络");
					L.e("网络中断，请连接网络");
				}
			});
		}
	}

	/**
	 * 群成员列表请求
	 */
	public static void memberListRequestXI(String strGroupID) {
		if (CommonUtils.isNetWorkConnected(EbnewApplication.getInstance())) {
			if (!strGroupID.contains("@")) {
				strGroupID = strGroupID + UrlManager.INSTANCE.getGroupJidSuffix();
			}

			if (strGroupID.contains("/")) {
				strGroupID = CommonUtils.jidRemoveResource(strGroupID);
			}
			// The group id goes through the same suffix and resource steps as the other group
			// requests before the member list is requested.
			XmppSend.getInstance().memberListRequestXI(strGroupID);
		} else if (EbnewApplication.activities.size() > 0) {
			EbnewApplication.activities.get(EbnewApplication.activities.size() - 1).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ProgressDlgUtil.stopProgressDlg();
					T.showShort(EbnewApplication.getInstance(), "网络中断，请连接网络");
					L.e("网络中断，请连接网络");
				}
			});
		}
	}

	/**
	 * 添加群成员
	 */
	public static void addGroupMemberXI(String strData, String strGroupID) {
		if (CommonUtils.isNetWorkConnected(EbnewApplication.getInstance())) {
			if (!strGroupID.contains("@")) {
				strGroupID = strGroupID + UrlManager.INSTANCE.getGroupJidSuffix();
			}

			if (strGroupID.contains("/")) {
				strGroupID = CommonUtils.jidRemoveResource(strGroupID);
			}
			// The arguments go data first and group id second, matching the XmppSend call. Most
			// other group methods here take the group id first.
			XmppSend.getInstance().addGroupMemberXI(strData, strGroupID);
		} else if (EbnewApplication.activities.size() > 0) {
			EbnewApplication.activities.get(EbnewApplication.activities.size() - 1).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ProgressDlgUtil.stopProgressDlg();
					T.showShort(EbnewApplication.getInstance(), "网络中断，请连接网络");
					L.e("网络中断，请连接网络");
				}
			});
		}
	}

	/**
	 * @param sendTo 发送给谁
	 * @param sendMessage 发送什么
	 * @param sendId 发送什么节id
	 */
	public static void sendGroupChatMessageXI(String sendTo, String sendMessage, String sendId) {
		// This is the plain-text shortcut. Type "0" takes the non-image branch, so the text is
		// Base64-encoded, and duration "0" parses to 0.
		sendGroupChatMessageWithTypeXI(sendTo, sendMessage, sendId, "0", "0");
	}

	/**
	 * 发送群聊天消息
	 * 
	 * @param sendTo 发送
	 * @param sendMessage
	 * @param sendId
	 * @param strType 发送消息类型
	 * @param nDuration 语音消息的时长
	 */
	public static void sendGroupChatMessageWithTypeXI(String sendTo, String sendMessage, String sendId, String strType, String nDuration) {
		// Unlike sendChatMessageWithType, encoding and the thumbnail read happen inside the
		// connectivity check, so nothing is encoded when offline.
		if (CommonUtils.isNetWorkConnected(EbnewApplication.getInstance())) {
			L.e("发送群消息~~~~~~~~~~");
			String flag = "$";
			// The image format is the same as in one-to-one chat: Base64(address) + "$" +
			// Base64(small thumbnail). A failed thumbnail read leaves the raw message in place,
			// and that message is still sent.
			if (strType.equals("2")) {
				// 图片消息：Base64(原图地址) + "$" + Base64(本地小缩略图)
				String[] split = sendMessage.split("/");
				String bigUrlName = split[split.length - 1];
				String smallImageThumbnailPath = EbnewFilePathUtils.get().getThumbnailCachePath_Small() + bigUrlName;
				String sendbigMessage = sendMessage;
				try {
					byte[] imageByte = FileUtils.readFile(smallImageThumbnailPath);
					String imageByteString = Base64Utils.getBASE64(imageByte);
					sendbigMessage = Base64Utils.getBASE64(sendbigMessage);
					StringBuilder builder = new StringBuilder();
					builder.append(sendbigMessage).append(flag).append(imageByteString);
					sendMessage = builder.toString();
				} catch (IOException e) {
					e.printStackTrace();
				}

			} else {
				sendMessage = Base64Utils.getBASE64(sendMessage);
			}
			// sendTo is not normalised here; the target goes to XmppSend as given. nDuration must
			// parse as an int, or NumberFormatException escapes to the caller.
			XmppSend.getInstance().sendGroupChatMessageWithTypeXI(sendTo, sendMessage, sendId, strType, Integer.parseInt(nDuration));
		} else if (EbnewApplication.activities.size() > 0) {
			EbnewApplication.activities.get(EbnewApplication.activities.size() - 1).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ProgressDlgUtil.stopProgressDlg();
					T.showShort(EbnewApplication.getInstance(), "网络中断，请连接网络");
					L.e("网络中断，请连接网络");
				}
			});
		}
	}

	/**
	 * 改变群成员昵称
	 */
	public static void changGroupMemberNickXI(String strGroupID, String strNick) {
		if (CommonUtils.isNetWorkConnected(EbnewApplication.getInstance())) {
			if (!strGroupID.contains("@")) {
				strGroupID = strGroupID + UrlManager.INSTANCE.getGroupJidSuffix();
			}

			if (strGroupID.contains("/")) {
				strGroupID = CommonUtils.jidRemoveResource(strGroupID);
			}
			// Only the group id is normalised; strNick is forwarded unchanged.
			XmppSend.getInstance().changGroupMemberNickXI(strGroupID, strNick);
		} else if (EbnewApplication.activities.size() > 0) {
			EbnewApplication.activities.get(EbnewApplication.activities.size() - 1).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ProgressDlgUtil.stopProgressDlg();
					T.showShort(EbnewApplication.getInstance(), "网络中断，请连接网络");
					L.e("网络中断，请连接网络");
				}
			});
		}
	}

	/********************************** 公众号 ******************************************/
	/**
	 * 公众号列表请求
	 */
	public static void publicItemRequestXI(String publicName) {
		if (CommonUtils.isNetWorkConnected(EbnewApplication.getInstance())) {
			// publicName is passed unchanged, with none of the suffix handling applied to chat and
			// group ids.
			XmppSend.getInstance().publicItemRequestXI(publicName);
		} else if (EbnewApplication.activities.size() > 0) {
			EbnewApplication.activities.get(EbnewApplication.activities.size() - 1).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ProgressDlgUtil.stopProgressDlg();
					T.showShort(EbnewApplication.getInstance(), "网络中断，请连接网络");
					L.e("网络中断，请连接网络");
				}
			});
		}
	}

	/**
	 * 公众号预订/添加公众号
	 */
	public static void publicFollwOrUnFollowXI(String publicCategory, boolean isPublicFollow) {

		if (CommonUtils.isNetWorkConnected(EbnewApplication.getInstance())) {
			// Both arguments are logged before being forwarded.
			L.e("publicFollwOrUnFollowXI-->publicName=" + publicCategory);
			L.e("publicFollwOrUnFollowXI-->add=" + isPublicFollow);
			XmppSend.getInstance().publicFollwOrUnFollowXI(publicCategory, isPublicFollow);
		} else if (EbnewApplication.activities.size() > 0) {
			EbnewApplication.activities.get(EbnewApplication.activities.size() - 1).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ProgressDlgUtil.stopProgressDlg();
					T.showShort(EbnewApplication.getInstance(), "网络中断，请连接网络");
					L.e("网络中断，请连接网络");
				}
			});
		}
	}

	/**
	 * 公众号发送
	 */
	public static void sendPublicMessageXI(String publicName, String publicmessage) {
		if (CommonUtils.isNetWorkConnected(EbnewApplication.getInstance())) {
			// Both the name and the message text are sent as given, without the Base64 encoding
			// applied to chat bodies.
			XmppSend.getInstance().sendPublicMessageXI(publicName, publicmessage);
		} else if (EbnewApplication.activities.size() > 0) {
			EbnewApplication.activities.get(EbnewApplication.activities.size() - 1).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ProgressDlgUtil.stopProgressDlg();
					T.showShort(EbnewApplication.getInstance(), "网络中断，请连接网络");
					L.e("网络中断，请连接网络");
				}
			});
		}
	}

	/**
	 * 商机列表请求：整个搜索条件以json发送
	 * 
	 * @param os
	 */
	public static void BusinessListRequest(OpportunitiesSeach os) {
		// The whole OpportunitiesSeach object is serialised with Gson and sent in the third slot,
		// the one named userID in businessParticularRequest. os.publicName becomes serviceType and
		// os.requestType becomes action. os must be non-null.
		businessParticularRequest(os.publicName, os.requestType, new Gson().toJson(os));
	}

	/**
	 * 公众号、企业服务号获取详情
	 * 
	 * @param serviceType
	 * @param action
	 * @param userID
	 */
	public static void businessParticularRequest(String serviceType, String action, String userID) {
		if (CommonUtils.isNetWorkConnected(EbnewApplication.getInstance())) {

			// The third argument holds either a plain id or a JSON search object, depending on the
			// caller; it is forwarded without inspection.
			XmppSend.getInstance().businessParticularRequest(serviceType, action, userID);
		} else if (EbnewApplication.activities.size() > 0) {
			EbnewApplication.activities.get(EbnewApplication.activities.size() - 1).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ProgressDlgUtil.stopProgressDlg();
					T.showShort(EbnewApplication.getInstance(), "网络中断，请连接网络");
					L.e("网络中断，请连接网络");
				}
			});
		}
	}

	/**
	 * 注册获取验证码
	 */
	public static void getRegisterNumberXI(String registerNumber) {
	}

	/**
	 * 验证注册码
	 */
	public static void verifyRegisterNumberXI(String verifyNumber, String cheackCode) {
		if (CommonUtils.isNetWorkConnected(EbnewApplication.getInstance())) {
			// Both codes are forwarded unchanged; this method does no format or length check.
			XmppSend.getInstance().verifyRegisterNumberXI(verifyNumber, cheackCode);
		} else if (EbnewApplication.activities.size() > 0) {
			EbnewApplication.activities.get(EbnewApplication.activities.size() - 1).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ProgressDlgUtil.stopProgressDlg();
					T.showShort(EbnewApplication.getInstance(), "网络中断，请连接网络");
					L.e("网络中断，请连接网络");
				}
			});
		}
	}

	/**
	 * 客户端定时器（由客户端间隔一定时长的主动向服务器发送信息）
	 * 
	 * @param keepAliveName 心跳名称
	 * @param duration 间隔时长
	 */
	public static void setClientTimerXI(String keepAliveName, int duration) {
		if (CommonUtils.isNetWorkConnected(EbnewApplication.getInstance())) {
			// duration is forwarded as an int with no range check, so zero or negative values
			// reach XmppSend unchanged.
			XmppSend.getInstance().setClientTimerXI(keepAliveName, duration);
		} else if (EbnewApplication.activities.size() > 0) {
			EbnewApplication.activities.get(EbnewApplication.activities.size() - 1).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ProgressDlgUtil.stopProgressDlg();
					T.showShort(EbnewApplication.getInstance(), "网络中断，请连接网络");
					L.e("网络中断，请连接网络");
				}
			});
		}
	}

	/**
	 * 设置客户端网络状态
	 */
	public static void setNetworkStatusXI() {
		// This check uses the two-argument overload of isNetWorkConnected with 1 and reports the
		// outcome as status 1 or 0. Unlike the other methods here, it calls XmppSend in both
		// branches and never shows the offline toast.
		if (CommonUtils.isNetWorkConnected(EbnewApplication.getInstance(), 1)) {
			XmppSend.getInstance().setNetworkStatusXI(1);
		} else {
			XmppSend.getInstance().setNetworkStatusXI(0);
		}
	}
}
