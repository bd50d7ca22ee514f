/*
 * Shows a hongbao's full detail: a header with the sender, date and amount, a sender panel for
 * type 0, and a list of per-receiver records. The hongbao is looked up by the "hongbao-id"
 * argument; if it is missing, the activity finishes with a toast and no view is filled. Otherwise
 * a map of group members to nicknames is loaded for the hongbao's receiver jid. getNickNameFromJid
 * uses that map both for the sender panel and for every row built by DetailAdapter. titleHandler
 * stores title_text during onCreateView, and contentHandler retitles it by type.
 */
package com.rallano.fragment.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallano.base.AbsCommonAdapter;
import com.rallano.base.EbnewApplication;
import com.rallano.R;
import com.rallano.activity.VcardActivity;
import com.rallano.bean.Hongbao;
import com.rallano.bean.HongbaoDetail;
import com.rallano.bean.User;
import com.rallano.otherutils.CommonDBUtils;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.PhotoUtils;
import com.rallano.util.ImmUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 红包详情界面，按类型显示：
 * 0: 收粮
 * 1: 种麦子
 */
public class FgHongbaoDetail extends Fragment {
	private String mHongbaoId;
	private Hongbao mHongbao;
	private HongbaoDetail mMyDetail;
	private ArrayList<HongbaoDetail> mDetailList;
	private View mParent;
	private FragmentActivity mActivity;
	/**
	 * Package-private; assigned in titleHandler and given a type-specific title in contentHandler.
	 */
	TextView title_text;
	private ListView lvDetail;
	private DetailAdapter mAdapter;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.layout_hongbao_detail, container, false);

		titleHandler(view);
		return view;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mParent = getView();
		mActivity = getActivity();
		Bundle bundle = getArguments();
		if (bundle != null) {
			mHongbaoId = bundle.getString("hongbao-id");
		}

		mHongbao = Hongbao.getHongbao(mHongbaoId);
		// contentHandler is skipped in this branch, so no view code touches the null hongbao. The
		// toast is made with the application instance rather than the activity that is finishing.
		if (mHongbao == null) {
			mActivity.finish();
			Toast toast = Toast.makeText(EbnewApplication.getInstance(),
					"找不到对应的红包。",
					Toast.LENGTH_SHORT);
			toast.show();
		} else {
			// 群用户数据
			mGroupUserMap = CommonDBUtils.getAllUserInSomeGroup(mHongbao.mReceiverJid);
			
			mDetailList = mHongbao.mDetailList;
			// With no details, mMyDetail stays null; type 0 then shows the hongbao's created time
			// in the sender panel and "0" as the received amount.
			if (mDetailList != null && mDetailList.size() > 0) {
				// 找出自己
				mMyDetail = mHongbao.getMyDetail();
			}
	
			contentHandler(mParent);
			mParent.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					ImmUtil.hideImm(mActivity, v);
				}
			});
		}
	}	

	private void contentHandler(View parent) {
		// All lookups go through mParent; the only caller passes mParent as parent, so both refer
		// to the same root.
		TextView tv_nick = (TextView) mParent.findViewById(R.id.tv_nick);
		TextView tv_date = (TextView) mParent.findViewById(R.id.tv_date);
		TextView tv_send_amount_title = (TextView) mParent
				.findViewById(R.id.tv_send_amount_title);
		TextView tv_send_amount = (TextView) mParent
				.findViewById(R.id.tv_send_amount);

		tv_nick.setText(mHongbao.getSenderNickname());
		// Type 0 fills the sender panel and type 1 hides it. Any other type leaves the panel as
		// the layout has it, but the detail list below is still filled.
		switch (mHongbao.mType) {

		case 0:
			// 收粮
			title_text.setText("收粮详情");

			// 静态资源头像
			ImageView iv_boy = (ImageView) mParent.findViewById(R.id.iv_boy);
			iv_boy.setImageResource(R.drawable.hongbao_detail_receiver_boy);

			tv_date.setText("收粮时间：" + mHongbao.getCreatedTime(2));

			RelativeLayout ic_mine_info = (RelativeLayout) mParent
					.findViewById(R.id.ic_mine_info);
			
			// Tapping the sender panel opens VcardActivity with a User built from mSenderJid, its
			// jid passed through CommonUtils.userName2Jid.
			ic_mine_info.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity, VcardActivity.class);

					String jidTemp = mHongbao.mSenderJid;
					User user = new User(jidTemp);
					user.jid = CommonUtils.userName2Jid(user.jid);
					intent.putExtra("user", user);
					startActivity(intent);
				}
			});
			
			
			TextView my_tv_nick = (TextView) ic_mine_info
					.findViewById(R.id.tv_nick);
			TextView my_tv_date = (TextView) ic_mine_info
					.findViewById(R.id.tv_date);
			TextView my_tv_type = (TextView) ic_mine_info
					.findViewById(R.id.tv_type);
			TextView my_tv_amount = (TextView) ic_mine_info
					.findViewById(R.id.tv_amount);
			ImageView my_iv_avatar = (ImageView) ic_mine_info
					.findViewById(R.id.iv_avatar);

			// jid 形如 userid-xxx@域名，取出 @ 之前的部分
			String sender = mHongbao.mSenderJid.split("@")[0];
			// For example, "abc@host" gives sender "abc". When the group map has entries, the
			// nickname is the map value for "abc", which is null if "abc" is not in the map.
			my_tv_nick.setText(getNickNameFromJid(sender));
			
			my_tv_amount.setText(mHongbao.mAmount);
			// An empty sender, as from a jid like "@host", keeps the layout's default avatar.
			if (!TextUtils.isEmpty(sender)) {
				String pathTemp = PhotoUtils.getHeaderFileFullName("",
						sender);
				my_iv_avatar.setBackgroundDrawable(PhotoUtils.getRoundPhoto(
						pathTemp, R.drawable.def_head_me, 8));
			}

			// The sender panel's date prefers the current user's receive time and falls back to
			// the hongbao's creation time.
			if (mMyDetail != null) {
				my_tv_date.setText(mMyDetail.getCreateTime(2));
			} else {
				my_tv_date.setText(mHongbao.getCreatedTime(2));
			}

			my_tv_amount.setText(mHongbao.mAmount);
			my_tv_type.setText("播种人");
			
			tv_send_amount_title.setText("收获麦子");
			// The header amount is what the current user received, or "0" if they have no detail
			// record.
			if (mMyDetail != null) {
				tv_send_amount.setText(mMyDetail.mAmount);
			} else {
				tv_send_amount.setText("0");
			}

			break;
		case 1:
			// 种粮详情
			title_text.setText("种粮详情");
			tv_date.setText("种粮时间：" + mHongbao.getCreatedTime(2));

			RelativeLayout ic_mine_info1 = (RelativeLayout) mParent
					.findViewById(R.id.ic_mine_info);
			ic_mine_info1.setVisibility(View.GONE);
			
			tv_send_amount_title.setText("种植麦子");
			tv_send_amount.setText(mHongbao.mAmount);
			break;
		}

		// 明细
		ListView lvDetail = (ListView) mParent.findViewById(R.id.lv_detail);
		// The list appears only when the hongbao has details; an empty or null list hides it.
		if (mDetailList != null && mDetailList.size() > 0) {
			mAdapter = new DetailAdapter(mActivity, mDetailList);
			lvDetail.setAdapter(mAdapter);
		} else {
			lvDetail.setVisibility(View.GONE);
		}

	}

	private void titleHandler(View mainView) {
		TextView title_left_icon = (TextView) mainView
				.findViewById(R.id.title_left_icon);
		title_text = (TextView) mainView.findViewById(R.id.title_text);
		title_left_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		title_text.setText("红包详细");
	}

	/**
	 * Single-type adapter over the hongbao's details; each row shows the receiver's nickname and
	 * avatar, receive time, the fixed label "收麦" and the amount.
	 */
	class DetailAdapter extends AbsCommonAdapter<HongbaoDetail> {

		private Context mContext;

		public DetailAdapter(Context context, List<HongbaoDetail> detailList) {
			super(detailList);
			this.mContext = context;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public int getItemViewType(int position) {
			return super.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			View view = getViewByType(position, convertView, parent);
			return view;
		}

		private View getViewByType(final int position, View convertView,
				ViewGroup parent) {

			HongbaoDetail hongbaoDetail = list.get(position);
			DetailViewHolder viewHolder;

			// Inflated and injected only once per row view, with the holder kept in the tag; the
			// fields below are still fetched with findViewById on every bind.
			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.item_hongbao_detail_item2, null);

				viewHolder = new DetailViewHolder();
				ViewUtils.inject(viewHolder, convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (DetailViewHolder) convertView.getTag();
			}

			TextView my_tv_nick = (TextView) convertView
					.findViewById(R.id.tv_nick);
			TextView my_tv_date = (TextView) convertView
					.findViewById(R.id.tv_date);
			TextView my_tv_type = (TextView) convertView
					.findViewById(R.id.tv_type);
			TextView my_tv_amount = (TextView) convertView
					.findViewById(R.id.tv_amount);
			ImageView my_iv_avatar = (ImageView) convertView
					.findViewById(R.id.iv_avatar);

			// jid 形如 userid-xxx@域名，取出 @ 之前的部分
			String receiverTemp = hongbaoDetail.mReceiverJid.split("@")[0];
			// Receiver key rules: "u1@host" gives "u1", while a jid without "@", such as "g9-u1",
			// gives the part before the first "-", here "g9".
			if (!hongbaoDetail.mReceiverJid.contains("@")) {
				// 不含@,则是群包发给群-用户之后的  群-用户
				receiverTemp = hongbaoDetail.mReceiverJid.split("-")[0];
			}
			my_tv_nick.setText(getNickNameFromJid(receiverTemp));
			
			// An empty key keeps the row's default avatar.
			if (!TextUtils.isEmpty(receiverTemp)) {
				my_iv_avatar
						.setBackgroundDrawable(PhotoUtils.getRoundPhoto(PhotoUtils
								.getHeaderFileFullName("",
										receiverTemp),
										R.drawable.def_head_me, 8));
			}

			my_tv_date.setText(hongbaoDetail.getCreateTime(2));
			my_tv_type.setText("收麦");
			
			my_tv_amount.setText(hongbaoDetail.mAmount);

			return convertView;

		}

		class DetailViewHolder {
			@ViewInject(R.id.ll_parent)
			public RelativeLayout ll_parent;

			@ViewInject(R.id.iv_avatar)
			public ImageView iv_avatar;

			@ViewInject(R.id.tv_nick)
			public TextView tv_nick;

			@ViewInject(R.id.tv_date)
			public TextView tv_date;

			@ViewInject(R.id.tv_type)
			public TextView tv_type;

			@ViewInject(R.id.tv_amount)
			public TextView tv_amount;

		}
	}

	/**
	 * Strips anything from "@" on, then, whenever the group map has any entry, swaps the key for
	 * its mapped nickname. A key absent from the map yields null rather than the key itself. If
	 * the map is null or empty, the stripped key is returned.
	 */
	private String getNickNameFromJid(String jid) {
		String name = jid.split("@")[0];
		if (mGroupUserMap != null && !mGroupUserMap.isEmpty() && mGroupUserMap.size() > 0) {
			name = mGroupUserMap.get(name);
		}
		
		return name;
	}
	/**
	 * Filled in onActivityCreated from CommonDBUtils.getAllUserInSomeGroup for the hongbao's
	 * receiver jid; it is null before then.
	 */
	HashMap<String, String> mGroupUserMap ;

}
