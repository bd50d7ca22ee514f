/*
 * Lists saved opportunity searches, numbering rows from 1 and showing each search's keywords
 * followed by fixed filter labels. Each row's ViewHolder holds the search currently shown in that
 * row. Its delete button removes that record from the database and asks the hosting history screen
 * to reload. isDel decides whether the delete buttons are visible.
 */
package com.rallano.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallano.base.AbsCommonAdapter;
import com.rallano.R;
import com.rallano.activity.OpportunitiesSeachHistoryActivity;
import com.rallano.bean.OpportunitiesSeach;
import com.rallano.otherutils.CommonDBUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

public class OpportunitiesSeachHistoryAdapter extends
		AbsCommonAdapter<OpportunitiesSeach> {

	private Context context;
	/**
	 * Public so that the owner can switch delete mode; rows change only when getView runs again.
	 */
	public boolean isDel = false;

	public OpportunitiesSeachHistoryAdapter(List<OpportunitiesSeach> list,
			Context context, boolean isDel) {
		super(list);

		this.context = context;
		this.isDel = isDel;

	}

	public View getView(int position, View convertView, ViewGroup parent) {

		OpportunitiesSeach opportunitiesSeach = list.get(position);

		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.item_opportunities_seachhistory, null);
			// The holder is injected once per new row view, and this also binds its onclick to the
			// delete button.
			ViewHolder viewHolder = new ViewHolder(opportunitiesSeach);
			ViewUtils.inject(viewHolder, convertView);
			convertView.setTag(viewHolder);
		}

		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		// Set on every call because recycled rows keep their holder; without it, delete would
		// remove the search the row showed before.
		viewHolder.os = opportunitiesSeach;
		viewHolder.opportunities_seachhistory_number.setText(String
				.valueOf(position + 1));
		viewHolder.opportunities_seachhistory_content
				.setText(opportunitiesSeach.indexwords
						+ " | 全部地区 | 所有时间 | 所有时间 | 全部信息类型");
		if (isDel) {
			viewHolder.opportunities_seachhistory_del
					.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the button's space, unlike GONE, so the row layout does not shift
			// between modes.
			viewHolder.opportunities_seachhistory_del
					.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	class ViewHolder {

		@ViewInject(R.id.opportunities_seachhistory_number)
		TextView opportunities_seachhistory_number;
		@ViewInject(R.id.opportunities_seachhistory_content)
		TextView opportunities_seachhistory_content;
		@ViewInject(R.id.opportunities_seachhistory_del)
		TextView opportunities_seachhistory_del;

		public OpportunitiesSeach os;

		// 将某个数据源传递进来
		public ViewHolder(OpportunitiesSeach os) {
			this.os = os;

		}

		@OnClick({ R.id.opportunities_seachhistory_del })
		public void onclick(View view) {

			try {
				// Deletes this row's stored record; on a DbException the error is printed and the
				// list still reloads. context must be an OpportunitiesSeachHistoryActivity, or the
				// cast that follows fails.
				CommonDBUtils.getDbUtils().delete(os, null);
			} catch (DbException e) {
				e.printStackTrace();
			}

			((OpportunitiesSeachHistoryActivity) context).refresh();

		}
	}

}
