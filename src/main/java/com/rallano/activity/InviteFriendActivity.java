/*
 * Invite-friends screen with a back icon and one row that opens FuzzySearchFgActivity. Views are
 * injected in onCreate, and each time the screen resumes it sets its title and closes any progress
 * dialog still shown through ProgressDlgUtil.
 */
package com.rallano.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallano.R;
import com.rallano.base.AbsBaseActivity;
import com.rallano.otherutils.ProgressDlgUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 邀请好友页面
 */
@ContentView(R.layout.activity_invite_friend)
public class InviteFriendActivity extends AbsBaseActivity {
	@ViewInject(R.id.linear_top)
	private LinearLayout linear_top_btn;
	@ViewInject(R.id.title_left_icon)
	private TextView title_left_icon;
	@ViewInject(R.id.title_text)
	private TextView title_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		init();
		super.onResume();
	}

	public void init() {
		ProgressDlgUtil.stopProgressDlg();
		title_text.setText("邀请好友");
	}

	/**
	 * The top row opens the fuzzy search screen and leaves this one in the back stack; the back
	 * icon finishes it.
	 */
	@OnClick({ R.id.linear_top, R.id.title_left_icon })
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.linear_top:
			startActivity(new Intent(this, FuzzySearchFgActivity.class));
			break;
		case R.id.title_left_icon:
			finish();
			break;
		default:
			break;
		}
	}
}
