/*
 * Posts a sound-alerting notification for an incoming direct message, group message or app
 * message, opening the matching activity when tapped. The sources are applied in order, so a later
 * non-null argument overwrites title, text and target intent set by an earlier one. A static
 * counter supplies both the notification id and the PendingIntent request code, so successive
 * notifications stay separate instead of replacing one another.
 */
package com.rallano.otherutils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.rallano.R;
import com.rallano.activity.ChatActivity;
import com.rallano.activity.GroupChatActivity;
import com.rallano.activity.MainActivity;
import com.rallano.bean.AppMessage;
import com.rallano.bean.GroupInfo;
import com.rallano.bean.GroupUser;
import com.rallano.bean.Message;
import com.rallano.bean.User;

public class NotificationUtils {

	/**
	 * Advanced after each notification and reset to 0 after Integer.MAX_VALUE instead of
	 * overflowing to a negative value.
	 */
	private static int notifyRequestCode = 0;

	public static void sendMsgNotification(User fromuser, GroupInfo roomInfo, Message message, Context context) {
		sendMsgNotification(fromuser, roomInfo, message, null, context);
	}

	public static void sendMsgNotification(User fromuser, GroupInfo roomInfo, Message message, AppMessage appmsg, Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder ncBuilder = new NotificationCompat.Builder(context);
		Intent intent = null;
		if (fromuser != null) {
			// Title falls back from nickname to mobile number to jid, taking the first that is
			// non-empty.
			ncBuilder.setContentTitle(TextUtils.isEmpty(fromuser.nickName)
							? (TextUtils.isEmpty(fromuser.mobile)
							? fromuser.jid : fromuser.mobile)
							: fromuser.nickName);
			intent = new Intent(context, ChatActivity.class);
			intent.putExtra("user", fromuser);
			// Voice (type "1") and image (type "2") messages show a placeholder instead of the
			// body.
			if ("1".equals(message.contenttype)) ncBuilder.setContentText("[语音]");
			else if ("2".equals(message.contenttype)) ncBuilder.setContentText("[图片]");
			else ncBuilder.setContentText(message.body);
		}
		if (roomInfo != null) {

			ncBuilder.setContentTitle(roomInfo.getShowNick());
			intent = new Intent(context, GroupChatActivity.class);
			intent.putExtra("groupName", roomInfo.userName);
			// Looks up the sender's member record so group text is prefixed with their nickname,
			// e.g. "Tom:hello"; without a record the text carries no prefix.
			GroupUser groupUser = CommonDBUtils.getGroupUserInfo(roomInfo.userName, CommonUtils.userName2Jid(message.username));
			if (groupUser != null) {
				if ("1".equals(message.contenttype)) ncBuilder.setContentText(groupUser.nickName + ":[语音]");
				else if ("2".equals(message.contenttype)) ncBuilder.setContentText(groupUser.nickName + ":[图片]");
				else ncBuilder.setContentText(groupUser.nickName + ":" + message.body);
			} else {
				if ("1".equals(message.contenttype)) ncBuilder.setContentText("[语音]");
				else if ("2".equals(message.contenttype)) ncBuilder.setContentText("[图片]");
				else ncBuilder.setContentText(message.body);
			}
		}
		if (appmsg != null) {
			ncBuilder.setContentTitle(TextUtils.isEmpty(appmsg.nickname) ? appmsg.fromUser : appmsg.nickname);
			intent = new Intent(context, MainActivity.class);
			ncBuilder.setContentText(appmsg.title);
		}
		ncBuilder.setDefaults(Notification.DEFAULT_SOUND);
		ncBuilder.setSmallIcon(R.mipmap.ic_launcher);
		// The unique request code keeps FLAG_CANCEL_CURRENT from cancelling the intent of an
		// earlier, still visible notification.
		final PendingIntent pIntent = PendingIntent.getActivity(context,notifyRequestCode,intent,PendingIntent.FLAG_CANCEL_CURRENT);
		ncBuilder.setContentIntent(pIntent);
		ncBuilder.setAutoCancel(true);
		Notification n = ncBuilder.build();
		nm.notify(notifyRequestCode, n);
		if (notifyRequestCode == Integer.MAX_VALUE) notifyRequestCode = 0;
		else ++notifyRequestCode;
	}
}
