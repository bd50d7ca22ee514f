/*
 * Lists incoming friend requests, showing each requester's avatar, nickname (or mobile when the
 * nickname is empty), a fixed request message, and accept and reject buttons. Accept checks the
 * network, shows a progress dialog, and, if the requester is in the application's waitList, sends
 * an agree reply and lowers the unsettled count; it then sends an add-friend request. Reject sends
 * a refusal only when the requester is in waitList. Both buttons finish the host when waitList
 * becomes empty, so the Context must be an Activity.
 */
package com.rallano.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rallano.R;
import com.rallano.base.AbsCommonAdapter;
import com.rallano.base.EbnewApplication;
import com.rallano.bean.User;
import com.rallano.business.friends.AddOrDeleteFirendBusiness;
import com.rallano.business.friends.AgreeOrRejectAddBusiness;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.PhotoUtils;
import com.rallano.otherutils.ProgressDlgUtil;
import com.rallano.otherutils.T;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class NewFriendAdapter extends AbsCommonAdapter<User> {

	private Context context;

	public NewFriendAdapter(List<User> list, Context context) {
		super(list);
		this.context = context;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_newfriend, null);
			ViewHolder viewHolder = new ViewHolder();
			ViewUtils.inject(viewHolder, convertView);
			convertView.setTag(viewHolder);
		}

		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		final User user = list.get(position);
		PhotoUtils.fillPic(viewHolder.newfriend_item_avatar, user.imgUrl,
				user.jid, R.drawable.def_head_me);
		viewHolder.newfriend_item_name
				.setText(TextUtils.isEmpty(user.nickName) ? user.mobile
						: user.nickName);
		viewHolder.newfriend_item_message.setText("对方请求添加你为商友");
		// Listeners are set again on every getView call because convertView is reused, so each
		// listener captures the user now shown in the row.
		viewHolder.newfriend_btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!CommonUtils.isNetWorkConnected(EbnewApplication
						.getInstance())) {
					T.showShort(context, "网络中断，请连接网络");
				} else {
					ProgressDlgUtil.showProgressDlg("请稍后……", context, true);
					// 查看陌生人列表里是否有这个人如果有就把他移除
					if (EbnewApplication.getInstance().waitList.contains(user)) {// 某人加你好友的时候
						AgreeOrRejectAddBusiness agreeOrRejectAddBusiness = new AgreeOrRejectAddBusiness(
								user.jid, true);// 好友是否同意
						agreeOrRejectAddBusiness.sendRequest();
						EbnewApplication.getInstance()
								.decreaseUnsettledUser(user);
					}
					// The add-friend request is sent even when the user was not in waitList.
					AddOrDeleteFirendBusiness addOrDeleteFirendBusiness = new AddOrDeleteFirendBusiness(
							user.jid, true);
					addOrDeleteFirendBusiness.sendRequest();
					// The dialog is closed and the screen finished only once waitList is empty;
					// otherwise the dialog stays shown.
					if (EbnewApplication.getInstance().waitList.size() == 0) {
						ProgressDlgUtil.stopProgressDlg();
						((Activity) context).finish();
					}
				}
			}
		});
		viewHolder.newfriend_btn_esc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is opened before the network check and closed again in the offline
				// branch.
				ProgressDlgUtil.showProgressDlg("请稍后……", context, true);
				if (CommonUtils.isNetWorkConnected(context)) {
					// 查看陌生人列表里是否有这个人如果有就把他移除
					if (EbnewApplication.getInstance().waitList.contains(user)) {// 某人加你好友的时候
						AgreeOrRejectAddBusiness agreeOrRejectAddBusiness = new AgreeOrRejectAddBusiness(
								user.jid, false);// 好友是否同意
						agreeOrRejectAddBusiness.sendRequest();
						EbnewApplication.getInstance()
								.decreaseUnsettledUser(user);
						// A rejection finishes the screen only when this user was in waitList and
						// removing them left the list empty.
						if (EbnewApplication.getInstance().waitList.size() == 0) {
							ProgressDlgUtil.stopProgressDlg();
							((Activity) context).finish();
						}
					}
				} else {
					ProgressDlgUtil.stopProgressDlg();
					T.show(context, "网络中断，请连接网络", Toast.LENGTH_SHORT);
				}
			}

		});
		return convertView;
	}

	class ViewHolder {
		@ViewInject(R.id.newfriend_item_avatar)
		ImageView newfriend_item_avatar;
		@ViewInject(R.id.newfriend_item_name)
		TextView newfriend_item_name;
		@ViewInject(R.id.newfriend_item_message)
		TextView newfriend_item_message;
		@ViewInject(R.id.newfriend_btn_ok)
		TextView newfriend_btn_ok;
		@ViewInject(R.id.newfriend_btn_esc)
		TextView newfriend_btn_esc;
	}

}
