/*
 * Search form for opportunity keywords. It counts the searches already saved in the local database
 * against a limit of 30. It pre-fills the keyword when an "os" search arrives. On the search
 * button it builds or reuses that search, stores it with saveOrUpdate, opens the result screen and
 * fires the list request. The intentOs field carries the search being edited from onNewIntent
 * through init() to the click handler, and it is cleared after each submitted search.
 */
package com.rallano.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rallano.BaseActivity;
import com.rallano.R;
import com.rallano.bean.App;
import com.rallano.bean.OpportunitiesSeach;
import com.rallano.otherutils.CommonDBUtils;
import com.rallano.otherutils.SendRequsetUtils;
import com.rallano.otherutils.T;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

@ContentView(R.layout.activity_opportunities_seach)
public class OpportunitiesSeachActivity extends BaseActivity {

	@ViewInject(R.id.title_left_icon)
	private TextView title_left_icon;
	@ViewInject(R.id.title_right_icon)
	private TextView title_right_icon;
	@ViewInject(R.id.title_text)
	private TextView title_text;

	@ViewInject(R.id.opportunities_seach_seach_et)
	private EditText opportunities_seach_seach_et;
	@ViewInject(R.id.opportunities_seach_count)
	private TextView opportunities_seach_count;
	@ViewInject(R.id.opportunities_seach_btn)
	private TextView opportunities_seach_btn;

	@ViewInject(value = R.id.opportunities_seach_item_key, parentId = R.id.opportunities_seach_address)
	private TextView opportunities_seach_item_address_key;
	@ViewInject(value = R.id.opportunities_seach_item_value, parentId = R.id.opportunities_seach_address)
	private TextView opportunities_seach_item_address_value;
	@ViewInject(value = R.id.opportunities_seach_item_key, parentId = R.id.opportunities_seach_starttime)
	private TextView opportunities_seach_item_starttime_key;
	@ViewInject(value = R.id.opportunities_seach_item_value, parentId = R.id.opportunities_seach_starttime)
	private TextView opportunities_seach_item_starttime_value;
	@ViewInject(value = R.id.opportunities_seach_item_key, parentId = R.id.opportunities_seach_endtime)
	private TextView opportunities_seach_item_endtime_key;
	@ViewInject(value = R.id.opportunities_seach_item_value, parentId = R.id.opportunities_seach_endtime)
	private TextView opportunities_seach_item_endtime_value;
	@ViewInject(value = R.id.opportunities_seach_item_key, parentId = R.id.opportunities_seach_info)
	private TextView opportunities_seach_item_info_key;
	@ViewInject(value = R.id.opportunities_seach_item_value, parentId = R.id.opportunities_seach_info)
	private TextView opportunities_seach_item_info_value;

	/**
	 * Every saved search, reloaded on each init(); only its size is used.
	 */
	private List<OpportunitiesSeach> aList;
	/**
	 * The search being edited. It is set from the launching or new intent, created in onclick when
	 * null, and reset to null after a search is sent.
	 */
	private OpportunitiesSeach intentOs;
	private App app;
	/**
	 * Free slots out of 30. It stays at 30 when the table read returns null or throws. Example: 27
	 * saved searches give 3. When 30 are saved, the count is 0, which blocks new searches but
	 * still lets a saved one (non-zero id) run again.
	 */
	private int count = 30;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);

		intentOs = (OpportunitiesSeach) getIntent().getParcelableExtra("os");
		// init() also runs from onResume, so on first launch it runs twice and the second pass
		// reloads the same values.
		init();
	}

	private void init() {
		title_text.setText("商机");

		app = getIntent().getParcelableExtra("app");
		if (intentOs != null) {
			// Only a passed-in search pre-fills the keyword; otherwise the field keeps the text it
			// already holds.
			opportunities_seach_seach_et.setText(intentOs.indexwords);
		}
		try {
			aList = CommonDBUtils.getDbUtils().findAll(OpportunitiesSeach.class,
					null);
			if (aList != null) {
				count = 30 - aList.size();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		opportunities_seach_item_starttime_key.setText("开始时间：");
		opportunities_seach_item_endtime_key.setText("结束时间：");
		opportunities_seach_item_info_key.setText("信息类型：");

		opportunities_seach_item_starttime_value.setText("所有时间");
		opportunities_seach_item_endtime_value.setText("所有时间");
		opportunities_seach_item_info_value.setText("全部信息类型");
		// fromHtml renders the count in blue inside the sentence.
		opportunities_seach_count
				.setText(Html
						.fromHtml("您还可以添加<font color='blue'>" + count
								+ "</font>个常用关键词搜索"));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Storing the new search here, before onResume, lets the init() call in onResume pre-fill
		// its keyword.
		intentOs = (OpportunitiesSeach) intent.getParcelableExtra("os");
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		init();
		super.onResume();
	}

	@OnClick({ R.id.title_left_icon, R.id.opportunities_seach_btn,
			R.id.opportunities_seach_starttime, R.id.opportunities_seach_endtime,
			R.id.opportunities_seach_address, R.id.opportunities_seach_info })
	public void onclick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.title_left_icon:
			finish();
			break;
		case R.id.opportunities_seach_btn:
			// The button is disabled at once so repeat taps cannot start a second search. Each
			// exit path below turns it back on.
			opportunities_seach_btn.setEnabled(false);
			Editable edit = opportunities_seach_seach_et.getText();
			if (TextUtils.isEmpty(edit)) {
				T.showShort(OpportunitiesSeachActivity.this, "关键词不能为空");
				opportunities_seach_btn.setEnabled(true);
				return;
			}
			try {
				// A fresh search gets default fields and is tied to the current user, with request
				// type "1" and page "1".
				if (intentOs == null) {
					intentOs = new OpportunitiesSeach();
					intentOs.init();
					intentOs.publicName = app.username;
					intentOs.requestType = "1";
					intentOs.currentPage = "1";
				}
				// a new (unsaved) search needs a free slot
				if (count < 1 && intentOs.id == 0) {
					opportunities_seach_btn.setEnabled(true);
					T.showShort(OpportunitiesSeachActivity.this,
							"您已添加了30个常用关键词搜索请删除不必要的再添加");
					return;
				}
				intentOs.indexwords = edit.toString();
				intent = new Intent(this, OpportunitiesSeachResultActivity.class);
				intent.putExtra("app", app);
				intent.putExtra("os", intentOs);
				opportunities_seach_btn.setEnabled(true);
				// saveOrUpdate updates the row when the search already exists and inserts it
				// otherwise.
				CommonDBUtils.getDbUtils().saveOrUpdate(intentOs, null);
				startActivity(intent);
				// The request is sent after the result screen has been started, using the same
				// search that was put in the intent.
				SendRequsetUtils.BusinessListRequest(intentOs);
				// Clearing it makes the next tap build a new search unless another "os" arrives
				// first.
				intentOs = null;
			} catch (DbException e) {
				opportunities_seach_btn.setEnabled(true);
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
}
