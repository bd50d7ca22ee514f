/*
 * Lists the users in the application's waitList, sorted by User's natural ordering. The list is
 * rebuilt each time the screen resumes and whenever the roster content URI reports a change.
 * Tapping a row converts that user's jid with CommonUtils.userName2Jid and opens VcardActivity.
 * The right title icon opens AddContactActivity.
 */
package com.rallano.activity;

import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallano.R;
import com.rallano.adapter.NewFriendAdapter;
import com.rallano.base.AbsBaseActivity;
import com.rallano.base.EbnewApplication;
import com.rallano.bean.User;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.L;
import com.rallano.otherutils.ProgressDlgUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 新的商友
 */
@ContentView(R.layout.activity_newfriend)
public class NewFriendActivity extends AbsBaseActivity {
	@ViewInject(R.id.title_left_icon)
	private TextView title_left_icon;
	@ViewInject(R.id.title_text)
	private TextView title_text;
	@ViewInject(R.id.title_right_icon)
	private TextView title_right_icon;
	@ViewInject(R.id.newfriend_lv)
	private ListView newfriend_lv;
	private NewFriendAdapter newFriendAdapter;
	private List<User> newfriendUsers;
	private ContentObserver newFriendContentObserver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// A null handler means onChange can arrive off the main thread, so init is posted with
		// runOnUiThread.
		newFriendContentObserver = new ContentObserver(null) {

			@Override
			public void onChange(boolean selfChange) {
				L.e("NewFriendActivity-->" + "registerContentObserver回调了");
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						init();
					}
				});
			}
		};
		getContentResolver().registerContentObserver(
				Uri.parse("content://ebnew/rosterchange"), true,
				newFriendContentObserver);
	}

	@Override
	protected void onDestroy() {
		// The observer is unregistered here to match its registration in onCreate.
		getContentResolver().unregisterContentObserver(
				newFriendContentObserver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		init();
		super.onResume();
	}

	/**
	 * Each call copies waitList into newfriendUsers, sorts the copy and sets a new adapter.
	 * Changes to waitList therefore show only after the next init.
	 */
	public void init() {
		ProgressDlgUtil.stopProgressDlg();
		title_text.setText("新的商友");
		title_right_icon.setBackgroundResource(R.drawable.addressbook_icon_addperson);
		if (newfriendUsers == null) {
			newfriendUsers = new ArrayList<User>();
		}
		newfriendUsers.clear();
		newfriendUsers.addAll(EbnewApplication.getInstance().waitList);
		Collections.sort(newfriendUsers);
		newFriendAdapter = new NewFriendAdapter(newfriendUsers, this);
		newfriend_lv.setAdapter(newFriendAdapter);
	}

	@OnItemClick(R.id.newfriend_lv)
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		Intent intent = new Intent(this, VcardActivity.class);
		// The row id indexes newfriendUsers. addAll copies references, so rewriting jid also
		// changes the same User object held in waitList.
		User user = newfriendUsers.get((int) id);
		user.jid = CommonUtils.userName2Jid(user.jid);
		intent.putExtra("user", user);
		startActivity(intent);
	}

	@OnClick({ R.id.title_left_icon, R.id.title_right_icon })
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.title_left_icon:
			finish();
			break;
		case R.id.title_right_icon:
			AddContactActivity.launch(NewFriendActivity.this);
			break;
		default:
			break;
		}
	}
}
