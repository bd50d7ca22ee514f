/*
 * Shows the saved opportunity searches, read from the local database into an adapter. onResume
 * leaves delete mode and calls refresh(), which re-reads the table, recomputes how many of the 30
 * slots remain and redraws the list. Tapping a row reopens the result screen for that search and
 * sends its request. The right title icon toggles the adapter's delete mode, and the bottom button
 * opens the search form unless no slots remain.
 */
package com.rallano.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallano.BaseActivity;
import com.rallano.R;
import com.rallano.adapter.OpportunitiesSeachHistoryAdapter;
import com.rallano.bean.OpportunitiesSeach;
import com.rallano.otherutils.CommonDBUtils;
import com.rallano.otherutils.SendRequsetUtils;
import com.rallano.otherutils.T;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_opportunities_seachhistory)
public class OpportunitiesSeachHistoryActivity extends BaseActivity {

	@ViewInject(R.id.title_left_icon)
	private TextView title_left_icon;
	@ViewInject(R.id.title_right_icon)
	private TextView title_right_icon;
	@ViewInject(R.id.title_text)
	private TextView title_text;
	@ViewInject(R.id.opportunities_seachhistory_lv)
	private ListView opportunities_seachhistory_lv;
	@ViewInject(R.id.opportunities_seachhistory_count)
	private TextView opportunities_seachhistory_count;
	@ViewInject(R.id.opportunities_seachhistory_btn)
	private TextView opportunities_seachhistory_btn;

	private List<OpportunitiesSeach> list;
	private OpportunitiesSeachHistoryAdapter oshAdapter;
	/**
	 * Remaining slots out of 30. It is -1 until refresh() completes a read, and it keeps its last
	 * value when a read throws.
	 */
	private int count = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);

		init();
	}

	private void init() {
		title_text.setText("商机");
		title_right_icon
				.setBackgroundResource(R.drawable.opportunities_seachhistory_del);

		try {
			list = CommonDBUtils.getDbUtils().findAll(OpportunitiesSeach.class,
					null);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (list == null) {
			list = new ArrayList<OpportunitiesSeach>();
		}
		oshAdapter = new OpportunitiesSeachHistoryAdapter(list, this, false);
		opportunities_seachhistory_lv.setAdapter(oshAdapter);
	}

	@Override
	protected void onResume() {
		// Delete mode is turned off on each return, so the screen does not reopen with it active.
		oshAdapter.isDel = false;
		refresh();
		super.onResume();
	}

	public void refresh() {
		try {
			if (list != null) {
				if (list.size() > 0) {
					// Because the list is cleared first, a null query result leaves an empty list,
					// while a non-null result replaces the reference entirely.
					list.clear();
				}
				List<OpportunitiesSeach> aList = CommonDBUtils.getDbUtils().findAll(
						OpportunitiesSeach.class, null);
				if (aList != null) {
					list = aList;
				}
				// Example: 25 saved searches leave 5 free slots, and 30 leave 0.
				count = 30 - list.size();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		opportunities_seachhistory_count
				.setText(Html
						.fromHtml("您还可以添加<font color='blue'>" + count
								+ "</font>个常用关键词搜索"));
		// The adapter is given the current reference, because list may now be a different object
		// from the one it was built with.
		oshAdapter.setList(list);
		oshAdapter.notifyDataSetChanged();
	}

	@OnItemClick(R.id.opportunities_seachhistory_lv)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, OpportunitiesSeachResultActivity.class);
		intent.putExtra("app", (Parcelable) getIntent().getParcelableExtra("app"));
		// The row id is used as the index into list.
		intent.putExtra("os", list.get((int) id));
		startActivity(intent);
		SendRequsetUtils.BusinessListRequest(list.get((int) id));
	}

	@OnClick({ R.id.title_right_icon, R.id.title_left_icon,
			R.id.opportunities_seachhistory_btn })
	public void onclick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.opportunities_seachhistory_btn:
			// Only an exact 0 blocks here. A -1 left by a failed first read still opens the form,
			// which checks the limit again.
			if (count == 0) {
				T.showShort(OpportunitiesSeachHistoryActivity.this,
						"您已添加了30个常用关键词搜索请删除不必要的再添加");
				return;
			}
			intent = new Intent(OpportunitiesSeachHistoryActivity.this,
					OpportunitiesSeachActivity.class);
			intent.putExtra("app", (Parcelable) getIntent().getParcelableExtra("app"));
			startActivity(intent);
			break;
		case R.id.title_right_icon:
			// Flipping the flag and notifying the adapter redraws every row for the new mode.
			oshAdapter.isDel = !oshAdapter.isDel;
			oshAdapter.notifyDataSetChanged();
			break;
		case R.id.title_left_icon:
			finish();
			break;
		default:
			break;
		}
	}
}
