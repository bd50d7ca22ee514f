/*
 * Shows paged search results for a saved opportunity query in a list, and loads neighbouring pages
 * as the user scrolls. init reads the account and the query from the intent and installs a scroll
 * listener. The listener writes the wanted page into the query's currentPage and sends a list
 * request. refresh rebuilds the list from oDatasOne followed by oDatasTwo and jumps to flag.
 * currentPage, total, flag and upOrDown are shared between the listener and refresh. Tapping a row
 * opens the detail screen and requests that row's details, and the title buttons close the screen
 * or reopen the search form.
 */
package com.rallano.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallano.BaseActivity;
import com.rallano.R;
import com.rallano.adapter.OpportunitiesSeachResultAdapter;
import com.rallano.bean.App;
import com.rallano.bean.OpportunitiesData;
import com.rallano.bean.OpportunitiesSeach;
import com.rallano.otherutils.CommonDBUtils;
import com.rallano.otherutils.ProgressDlgUtil;
import com.rallano.otherutils.SendRequsetUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_opportunities_seachresult)
public class OpportunitiesSeachResultActivity extends BaseActivity {

	@ViewInject(R.id.title_left_icon)
	private TextView title_left_icon;// 标题左边按钮
	@ViewInject(R.id.title_text)
	private TextView title_text;// 标题文字
	@ViewInject(R.id.title_right_icon)
	private TextView title_right_icon;// 标题右边按钮

	@ViewInject(R.id.opportunities_seachresult_count)
	private TextView opportunities_seachresult_count;
	@ViewInject(R.id.opportunities_seachresult_lv)
	private ListView opportunities_seachresult_lv;
	private OpportunitiesSeachResultAdapter osraAdapter;
	// 以前的搜索记录
	private List<OpportunitiesSeach> aList;
	// 本次搜索结果
	public ArrayList<OpportunitiesData> oDatasOne;
	/**
	 * Together these two lists form the displayed list; refresh puts oDatasOne first and needs
	 * both to be non-null.
	 */
	public ArrayList<OpportunitiesData> oDatasTwo;

	private ArrayList<OpportunitiesData> oDatas;//数据源
	public int currentPage = 1;// 当前查询页数
	public int total = 0;// 搜索到的招标信息数量
	private int count;// 30 减去本地搜索记录的数量
	private App app;
	private OpportunitiesSeach intentOs;

	public int flag = 0;// 数据源更新后列表跳转到的位置
	/**
	 * While true, reaching the bottom of the list sends no request; this class only reads it.
	 */
	public boolean isEnd = false;

	private int upOrDown = 2;// 1为向上滑是第二页数据，2为向下滑是第二页数据

	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);

		init(getIntent());

		ProgressDlgUtil.showProgressDlg("请稍候……", this, true);

	}

	/**
	 * Runs from both onCreate and onNewIntent, so each new intent replaces the account and query
	 * and installs a fresh scroll listener.
	 */
	private void init(Intent getIntent) {

		title_text.setText("商机");
		title_right_icon.setText("修改搜索");
		title_right_icon.setTextColor(Color.WHITE);

		app = (App) getIntent
				.getParcelableExtra("app");
		intentOs = (OpportunitiesSeach) getIntent
				.getParcelableExtra("os");
		try {
			// Loads every stored search; on a DbException, aList and count keep their earlier
			// values.
			aList = CommonDBUtils.getDbUtils().findAll(
					OpportunitiesSeach.class, null);
			if (aList != null) {
				count = 30 - aList.size();
			}

		} catch (DbException e) {
			e.printStackTrace();
		}

		opportunities_seachresult_lv
				.setOnScrollListener(new OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {

						switch (scrollState) {

						case OnScrollListener.SCROLL_STATE_IDLE:

							// 滑到最底部时请求下一页数据
							if (view.getCount() == view.getLastVisiblePosition()+1
									&& !isEnd) {

								// Reached only when the idle list shows its last row, that is,
								// when getCount() equals the last visible position plus 1. flag
								// keeps the first visible row, less 20 when it is above 20: first
								// visible 35 gives 15, while 12 stays 12.
								flag = view.getFirstVisiblePosition();
								if (flag > 20) {
									flag -= 20;
								}
								// The next page is currentPage + 1 when the last move was
								// downward. After an upward move it asks one page further, so
								// currentPage 3 asks for page 5, and the direction is set back to
								// down.
								if (upOrDown == 2) {
									intentOs.currentPage = String
											.valueOf(currentPage + 1);
								} else {
									intentOs.currentPage = String
											.valueOf(currentPage + 2);
									upOrDown = 2;
								}
								
								SendRequsetUtils.BusinessListRequest(intentOs);

								// 滑到顶部时请求上一页数据
							} else if (view.getFirstVisiblePosition() == 0
									&& currentPage > 1) {
								// At the top, with currentPage above 1, the list is placed at row
								// 20 after it is rebuilt.
								flag = 20;
								// Mirrors the downward case: with currentPage 5 it asks for page 4
								// if the last move was up, or page 3 after a downward move, and
								// the direction becomes up.
								if (upOrDown == 1) {
									intentOs.currentPage = String
											.valueOf(currentPage - 1);
								} else {
									intentOs.currentPage = String
											.valueOf(currentPage - 2);
									upOrDown = 1;
								}

								// The page is parsed back from its String form. At 0 or less no
								// request is sent and currentPage drops by one instead; for
								// example, currentPage 2 after a downward move gives page 0, and
								// currentPage becomes 1.
								if (Integer.valueOf(intentOs.currentPage) > 0) { // 页码大于0时才请求
									SendRequsetUtils.BusinessListRequest(intentOs);
								} else {
									currentPage--;
								}
							}
							break;

						case OnScrollListener.SCROLL_STATE_FLING:
							break;

						case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
							break;

						default:
							break;

						}

					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {

					}
				});

	}

	protected void onNewIntent(Intent intent) {

		// The new intent is passed in directly because getIntent() keeps returning the original
		// intent unless setIntent is called.
		init(intent);

		super.onNewIntent(intent);
	}

	public void refresh() {

		// Builds HTML so that only the total and its unit show in red.
		opportunities_seachresult_count.setText(Html.fromHtml("共搜到"
				+ "\"" + intentOs.indexwords + "\""
				+ "招标信息" + "<font color='red'>" + total + "条</font>"));

		if (oDatas == null) {
			oDatas = new ArrayList<OpportunitiesData>();
		}
		// oDatas is reused across calls, so clearing it first stops earlier pages from piling up.
		// Both inserts go at index 0, so oDatasOne ends up before oDatasTwo.
		oDatas.clear();
		oDatas.addAll(0, oDatasTwo);
		oDatas.addAll(0, oDatasOne);
		// A new adapter is made on every refresh, and setSelection(flag) then restores the
		// position chosen by the scroll listener.
		osraAdapter = new OpportunitiesSeachResultAdapter(oDatas, this);
		opportunities_seachresult_lv.setAdapter(osraAdapter);

		opportunities_seachresult_lv.setSelection(flag);

	}

	@OnItemClick(R.id.opportunities_seachresult_lv)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Intent opportunitiesDetailIntent = new Intent(this,
				OpportunitiesDetailActivity.class);

		// The detail request is sent after startActivity, and the item is looked up in oDatas by
		// the row id cast to int.
		startActivity(opportunitiesDetailIntent);

		// 获取某一信息的详细内容
		SendRequsetUtils.businessParticularRequest(app.username, "2",
				oDatas.get((int) id).id);

	}

	@OnClick({ R.id.title_left_icon, R.id.title_right_icon })
	public void onclick(View view) {
		Intent intent = null;
		switch (view.getId()) {

		case R.id.title_left_icon:
			finish();
			break;
		case R.id.title_right_icon:// 修改搜索条件
			intent = new Intent(this, OpportunitiesSeachActivity.class);
			try {
				// Reloads the stored searches with the same indexwords and takes the last one, so
				// the search form gets the stored copy. At least one match must exist, or get(size
				// - 1) fails. On a DbException the current intentOs is passed on unchanged.
				List<OpportunitiesSeach> oList = CommonDBUtils
						.getDbUtils()
						.findAll(
								Selector.from(OpportunitiesSeach.class, null).where(
										"indexwords", "==",
										intentOs.indexwords), null);
				intentOs = oList.get(oList.size() - 1);
			} catch (DbException e) {
				e.printStackTrace();
			}
			intent.putExtra("app", app);
			intent.putExtra("os", intentOs);
			startActivity(intent);

			break;
		default:
			break;
		}

	}

}
