/*
 * Builds the "me" tab as a ListView of ten rows: the current user's card, spacer rows and menu
 * entries. It also sends taps on those rows to other screens. getMeDataList builds the rows from
 * the application's cached user card, or from a database lookup when that cache is null. MeAdapter
 * picks one of four layouts per row from the row's type, and the click listener maps fixed list
 * positions to activities. The fragment listens on EventBus for its whole lifetime and rebuilds
 * the rows after a successful card update or a successful fetch of the user's own card.
 */
package com.rallano.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rallano.R;
import com.rallano.activity.FgActivitySingle;
import com.rallano.activity.FgFavoriteActivity;
import com.rallano.activity.PrivateInfoSettingFgActivity;
import com.rallano.activity.SystemSettingFgActivity;
import com.rallano.base.AbsBaseFragment;
import com.rallano.base.AbsCommonAdapter;
import com.rallano.base.EbnewApplication;
import com.rallano.bean.Vcard;
import com.rallano.bean.input.UiPrivateSettingModuleInput;
import com.rallano.event.BaseEvent;
import com.rallano.event.GetVCardEvent;
import com.rallano.event.PasswordModifyEvent;
import com.rallano.event.UpdateVCardEvent;
import com.rallano.otherutils.CommonDBUtils;
import com.rallano.otherutils.T;
import com.rallano.xmpp.baseinterface.VcardInterface;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class MeFragment extends AbsBaseFragment {

	private View mParent;
	private ListView lvInfo;
	private MeAdapter mAdapter;
	private FragmentActivity mActivity;
	private UiPrivateSettingModuleInput mInput;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering here and unregistering in onDestroy keeps the subscription to the fragment's
		// lifetime, so the bus drops its reference to this fragment when it is destroyed.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus calls this on the main thread for every BaseEvent post. The card-update test is a
	 * separate if, while the password and card-fetch tests form one else-if chain. Each failure
	 * shows the event's errorMsg as a short toast.
	 */
	public void onEventMainThread(BaseEvent event) {
		if (event instanceof UpdateVCardEvent) {
			UpdateVCardEvent updateVCardEvent = (UpdateVCardEvent) event;
			boolean isSuccess = updateVCardEvent.isSuccess;
			if (isSuccess) {
				T.showShort(getActivity(), "个人信息更新成功");
				// Rebuilds the whole list rather than just the header row, so the new name, avatar
				// and mobile are read again from the current user card.
				ArrayList<MeData> dataList = getMeDataList();
				mAdapter.setList(dataList);
				mAdapter.notifyDataSetChanged();
			} else {
				T.showShort(getActivity(), updateVCardEvent.errorMsg);
			}
		}
		if (event instanceof PasswordModifyEvent) {
			PasswordModifyEvent feedbackEvent = (PasswordModifyEvent) event;
			boolean isSuccess = feedbackEvent.isSuccess;
			if (isSuccess) {
				T.showShort(mActivity, "密码修改发送成功");
			} else {
				T.showShort(mActivity, feedbackEvent.errorMsg);
			}
		} else if (event instanceof GetVCardEvent) {
			GetVCardEvent getVCardEvent = (GetVCardEvent) event;
			boolean success = getVCardEvent.isSuccess;
			// Only fetches made for the user's own card (MYVCARD entrance) refresh the list;
			// fetches from other entrances also arrive here and are ignored.
			if (success && VcardInterface.VcardEntrance.MYVCARD.equals(getVCardEvent.vcardEntrance)) {
				ArrayList<MeData> dataList = getMeDataList();
				mAdapter.setList(dataList);
				mAdapter.notifyDataSetChanged();
			}
		}

	}

	@Override
	protected int getContentViewID() {
		return R.layout.layout_main_me;
	}

	@Override
	protected void initView(View view, Bundle savedInstanceState) {
		this.mParent = view;
		mActivity = getActivity();
		lvInfo = (ListView) mParent.findViewById(R.id.lv_info);
		ArrayList<MeData> dataList = getMeDataList();
		mAdapter = new MeAdapter(dataList);
		lvInfo.setAdapter(mAdapter);
		lvInfo.setOnItemClickListener(new MyOnItemClickListener());
	}

	private ArrayList<MeData> getMeDataList() {
		// 获取个人vcard信息即可
		String userName = EbnewApplication.getInstance().getCurrUserJid();
		Vcard user = EbnewApplication.getInstance().myUser;
		// Falls back to the stored record for the current JID when the application holds no cached
		// card; the fields below are read with no further null check.
		if (user == null)
			user = CommonDBUtils.getUsersByName(userName);
		String userAvaterUrl = user.imgUrl;
		String userNameShown = user.getUserNameShown();
		ArrayList<MeData> meDataList = new ArrayList<MeFragment.MeData>();
		// Row order: index 0 is the user header (type 0, mobile as extra); 1 and 8 are dividers;
		// 2, 4, 6 and 9 are menu entries; 3, 5 and 7 are gaps. MyOnItemClickListener depends on
		// these exact indices.
		meDataList.add(new MeData(userAvaterUrl, userNameShown, true, 0,user.mobile));
		meDataList.add(new MeData("", "", false, 1));
		meDataList.add(new MeData("", "收藏", true, 2));
		meDataList.add(new MeData("", "0", false, 3));
		meDataList.add(new MeData("", "意见反馈", true, 2));
		meDataList.add(new MeData("", "0", false, 3));
		meDataList.add(new MeData("", "关于采招宝", true, 2));
		meDataList.add(new MeData("", "0", false, 3));
		meDataList.add(new MeData("", "", false, 1));
		meDataList.add(new MeData("", "设置", true, 2));
		return meDataList;
	}

	class MeAdapter extends AbsCommonAdapter<MeData> {

		public MeAdapter(ArrayList<MeData> list) {
			super(list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MeData data = list.get(position);
			ImageView ivHeader, ivAvater;
			TextView tvTitle, tvPhone, tvName;
			// Every call inflates a fresh view for the row's type and does not reuse convertView.
			switch (data.type) {
			case 0:
				convertView = View.inflate(mActivity,
						R.layout.item_main_me_item1, null);
				ivAvater = (ImageView) convertView.findViewById(R.id.iv_avater);
				setHeaderPic(ivAvater, data.imageUrl);
				tvName = (TextView) convertView.findViewById(R.id.tv_name);
				tvPhone = (TextView) convertView.findViewById(R.id.tv_phone);
				tvName.setText(data.title);
				tvPhone.setText(data.extra);
				break;
			case 1:
				convertView = View.inflate(mActivity,
						R.layout.item_main_me_item3, null);
				break;
			case 2:
				convertView = View.inflate(mActivity,
						R.layout.item_main_me_item2, null);
				tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
				tvTitle.setText(data.title);
				ivHeader = (ImageView) convertView
						.findViewById(R.id.iv_header);
				// The icon is chosen by the title text, so renaming an entry in getMeDataList
				// changes its icon. Any title not listed here, such as "关于采招宝", gets the launcher
				// icon.
				if (data.title.equals("意见反馈")) {
					ivHeader.setImageResource(R.drawable.me_feedback);
				} else if (data.title.equals("设置")) {
					ivHeader.setImageResource(R.drawable.me_set);
				} else if (data.title.equals("收藏")) {
					ivHeader.setImageResource(R.drawable.me_favorite);
				} else {
					ivHeader.setImageResource(R.mipmap.ic_launcher);
				}
				break;
			case 3:
				convertView = View.inflate(mActivity,
						R.layout.item_main_me_item4, null);
				break;
			}
			return convertView;
		}

		@Override
		public int getViewTypeCount() {
			// Must cover the four type values 0 to 3, since getItemViewType returns the type
			// directly and ListView needs each type to be below this count.
			return 4;
		}

		@Override
		public int getItemViewType(int position) {
			return list.get(position).type;
		}

		@Override
		public boolean isEnabled(int position) {
			// Dividers and gaps are built with canClicked false, so ListView treats them as
			// disabled and delivers no clicks for them.
			return list.get(position).canClicked;
		}

		private void setHeaderPic(ImageView ivHeader, String uri) {
			// A null URL leaves the image view at its layout default. A URL that fails to load
			// shows def_head_me through Glide's error drawable.
			if (uri != null)
				Glide.with(MeFragment.this.getContext()).load(uri).error(R.drawable.def_head_me).into(ivHeader);
		}
	}

	class MeData {
		String imageUrl;
		String title;
		/**
		 * The empty default gives rows built with the four-argument constructor a non-null extra.
		 */
		String extra = "";
		boolean canClicked;
		int type;// 0 个人信息, 1 分割线, 2 一般条目, 3 间隔项

		MeData(String url, String title, boolean canClicked, int type) {
			this.imageUrl = url;
			this.title = title;
			this.canClicked = canClicked;
			this.type = type;
		}

		MeData(String url, String title, boolean canClicked, int type,String extra) {
			this.imageUrl = url;
			this.title = title;
			this.canClicked = canClicked;
			this.type = type;
			this.extra = extra;
		}
	}

	private class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			int fragmentId = -1;
			// Cases use the indices from getMeDataList. Positions 0, 2 and 9 open their own
			// activities and return at once. Position 4, for example, sets ID_Feedback, which the
			// block below passes to FgActivitySingle.
			switch (position) {
			case 0:
				Intent intent = new Intent(mActivity, PrivateInfoSettingFgActivity.class);
				startActivity(intent);
				return;
			case 2:
				intent = new Intent(mActivity, FgFavoriteActivity.class);
				startActivity(intent);
				return;
			case 4:
				fragmentId = FgActivitySingle.ID_Feedback;
				break;
			case 6:// 介绍
				fragmentId = FgActivitySingle.ID_About;
				break;
			case 9:// 设置
				intent = new Intent(mActivity, SystemSettingFgActivity.class);
				startActivity(intent);
				return;
			}
			// -1 means no case matched, so no activity is started.
			if (fragmentId != -1) {
				Intent intent = new Intent(mActivity, FgActivitySingle.class);
				intent.putExtra(FgActivitySingle.ParamName, fragmentId);
				startActivity(intent);
			}
		}
	}

}
