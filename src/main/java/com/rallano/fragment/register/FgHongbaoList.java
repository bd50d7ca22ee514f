/*
 * Lists the current user's hongbaos in "小粮仓", one row per item, with long-press deletion and
 * tap-to-open detail. onActivityCreated loads the list with new
 * Hongbao().getHongbaoListWithMyself() and binds a HongbaoAdapter to it. A long press records the
 * row's hongbao in mSelectedHongbao. The context menu that follows reads that field to offer and
 * carry out deletion. A tap starts FgActivitySingle with page code 7 and the hongbao's id under
 * "hongbao-id".
 */
package com.rallano.fragment.register;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallano.base.AbsCommonAdapter;
import com.rallano.R;
import com.rallano.activity.FgActivitySingle;
import com.rallano.bean.Hongbao;
import com.rallano.bean.HongbaoDetail;
import com.rallano.util.ImmUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 小粮仓
 */
public class FgHongbaoList extends Fragment {

	private FragmentActivity mActivity;
	private View mParent;
	private ArrayList<Hongbao> mHongbaoList;
	private HongbaoAdapter mAdapter;
	/**
	 * Set by the row long-click listener, which returns false so the long press goes on to open
	 * the context menu. Both context-menu callbacks do nothing while it is null.
	 */
	private Hongbao mSelectedHongbao;

	private ListView lvHongbao;
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.layout_hongbao_list, container, false);

		titleHandler(view);
		return view;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mParent = getView();
		mActivity = getActivity();
		getArguments();

		mHongbaoList = new Hongbao().getHongbaoListWithMyself();

		// Must be assigned before contentHandler, which binds the adapter to this list view.
		lvHongbao = (ListView) mParent.findViewById(R.id.lv_list);
		
		contentHandler(mParent);
		mParent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ImmUtil.hideImm(mActivity, v);
			}
		});
	}
	private void contentHandler(View parent) {
		mAdapter = new HongbaoAdapter(mActivity, mHongbaoList);
		lvHongbao.setAdapter(mAdapter);
	}

	private void titleHandler(View mainView) {
		TextView title_left_icon = (TextView) mainView.findViewById(R.id.title_left_icon);
		TextView title_text = (TextView) mainView.findViewById(R.id.title_text);
		title_left_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		title_text.setText("小粮仓");
	}
	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// With no row long-pressed yet, the menu gets no item.
		if (mSelectedHongbao == null) {
			return;
		}
		// Item id 2 is the only one added; id 1 shares the same delete branch in
		// onContextItemSelected.
		menu.add(0, 2, 0, "删除");
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (mSelectedHongbao == null) {

			return false;
		}

		int itemId = item.getItemId();
		switch (itemId) {
		case 1:
		case 2:
			// 删除
			mSelectedHongbao.deleteHongbao();
			mHongbaoList.remove(mSelectedHongbao);
			mAdapter.notifyDataSetChanged();
			break;

		}

		// The superclass result is returned even after a delete has been handled here.
		return super.onContextItemSelected(item);
	}

	class HongbaoAdapter extends AbsCommonAdapter<Hongbao> {

		private Context mContext;


		public HongbaoAdapter(Context context, List<Hongbao> hongbaoList) {
			super(hongbaoList);
			this.mContext = context;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		/**
		 * ListView needs view types from 0 to getViewTypeCount() - 1, so mType must be 0 or 1
		 * here.
		 */
		@Override
		public int getItemViewType(int position) {
			Hongbao hongbao = list
					.get(position);
			return hongbao.mType;
		}

		@Override
		public int getViewTypeCount() {
			// 0: 收粮
			// 1: 种麦子
			return 2;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			View view = getViewByType(position, convertView, parent);
			// Registered and given new listeners on every bind, so a recycled view always captures
			// its current position rather than an old one.
			registerForContextMenu(view);
			view.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// Reads the adapter's list, while the click listener below reads mHongbaoList.
					mSelectedHongbao = list.get(position);
					return false;
				}
			});
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 进入小粮仓详情。单条
					Hongbao hongbao = mHongbaoList.get(position);
					// Page code 7 selects the screen FgActivitySingle opens; the id goes under the
					// same "hongbao-id" key the detail fragments read.
					Intent intent = new Intent(mActivity,
							FgActivitySingle.class);
					// 打开红包详情界面
					intent.putExtra(FgActivitySingle.ParamName, 7);
					intent.putExtra("hongbao-id",
							hongbao.mHongbaoId);
					startActivity(intent);
				}
			});
			return view;
		}

		private View getViewByType(final int position, View convertView,
				ViewGroup parent) {

			Hongbao hongbao = list.get(position);
			HongbaoViewHolder viewHolder;

			// The holder is created and injected once per inflated row, then fetched back from the
			// tag when the row is recycled.
			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.item_hongbao_list_item2, null);

				viewHolder = new HongbaoViewHolder();
				ViewUtils.inject(viewHolder, convertView);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (HongbaoViewHolder) convertView.getTag();
			}

			// Type 0 shows "+" and the user's own received amount, or blank if they have no
			// detail; type 1 shows "-" and the hongbao's amount. Because the view type equals
			// mType, a recycled view always comes from a row of the same type.
			switch (hongbao.mType) {

			case 0:
				// 收粮
				viewHolder.tv_nick.setText(hongbao.getSenderNickname());
				viewHolder.tv_date.setText(hongbao.getCreatedTime(1));
				viewHolder.tv_type.setText(hongbao.getTypeString());
				
				// 个人详情
				HongbaoDetail detail = hongbao.getMyDetail();
				if (detail != null) {
					viewHolder.tv_amount.setText("+" + detail.mAmount);
				} else {
					viewHolder.tv_amount.setText("");
				}
				break;
			case 1:
				// 发包
				viewHolder.tv_nick.setText(hongbao.getSenderNickname());
				viewHolder.tv_date.setText(hongbao.getCreatedTime(1));
				viewHolder.tv_type.setText(hongbao.getTypeString());
				// This red colour is never reset, but since recycled views keep their type, it
				// cannot carry over onto a type 0 row.
				viewHolder.tv_type.setTextColor(Color.rgb(251, 94, 94));
				viewHolder.tv_amount.setText("-" + hongbao.mAmount);
				break;
			}

			return convertView;

		}

		class HongbaoViewHolder {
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
}
