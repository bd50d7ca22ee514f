/*
 * Entry screen for the opportunities section: it injects its layout and views, sets the title and
 * routes taps. Either of the two option rows opens the saved-search history screen and forwards
 * the "app" parcelable from its own launching intent. The left title icon closes the screen.
 */
package com.rallano.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallano.BaseActivity;
import com.rallano.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_opportunities_checkresource)
public class OpportunitiesCheckResourceActivity extends BaseActivity {

	@ViewInject(R.id.title_left_icon)
	private TextView title_left_icon;
	@ViewInject(R.id.title_text)
	private TextView title_text;
	@ViewInject(R.id.opportunities_checkresource_bidding)
	private RelativeLayout opportunities_checkresource_bidding;
	@ViewInject(R.id.opportunities_checkresource_stock)
	private RelativeLayout opportunities_checkresource_stock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills the @ViewInject fields; this must run before init(), which writes to title_text.
		ViewUtils.inject(this);

		init();
	}

	private void init() {
		title_text.setText("商机");
	}

	@OnClick({ R.id.opportunities_checkresource_bidding,
			R.id.opportunities_checkresource_stock, R.id.title_left_icon })
	public void onclick(View v) {
		Intent intent = null;
		// Both option rows build an identical intent, so the history screen receives nothing that
		// tells it which row was tapped.
		switch (v.getId()) {
		case R.id.title_left_icon:
			finish();
			break;
		case R.id.opportunities_checkresource_bidding:
			intent = new Intent(OpportunitiesCheckResourceActivity.this,
					OpportunitiesSeachHistoryActivity.class);
			// The cast selects the Parcelable overload of putExtra; the value is forwarded as
			// received.
			intent.putExtra("app", (Parcelable) getIntent().getParcelableExtra("app"));
			startActivity(intent);
			break;
		case R.id.opportunities_checkresource_stock:
			intent = new Intent(OpportunitiesCheckResourceActivity.this,
					OpportunitiesSeachHistoryActivity.class);
			intent.putExtra("app", (Parcelable) getIntent().getParcelableExtra("app"));
			startActivity(intent);
			break;
		}

	}

}
