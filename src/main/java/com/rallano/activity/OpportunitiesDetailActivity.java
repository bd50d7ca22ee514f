/*
 * Detail screen for a single opportunity. onCreate injects the views, shows a progress dialog and
 * sets the title. The labels stay empty until something calls the public init(bean), which copies
 * the bean's text fields into the labels and renders its HTML content in a WebView. The left title
 * icon finishes the activity; the right icon is bound to the same handler but falls into the
 * default branch.
 */
package com.rallano.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.rallano.BaseActivity;
import com.rallano.R;
import com.rallano.bean.OpportunitiesDetail;
import com.rallano.otherutils.ProgressDlgUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_opportunities_detail)
public class OpportunitiesDetailActivity extends BaseActivity {

	@ViewInject(R.id.title_left_icon)
	private TextView title_left_icon;
	@ViewInject(R.id.title_right_icon)
	private TextView title_right_icon;
	@ViewInject(R.id.title_text)
	private TextView title_text;

	@ViewInject(R.id.opportunities_detail_subject)
	private TextView opportunities_detail_subject;
	@ViewInject(R.id.opportunities_detail_number_value)
	private TextView opportunities_detail_number_value;
	@ViewInject(R.id.opportunities_detail_agency_value)
	private TextView opportunities_detail_agency_value;
	@ViewInject(R.id.opportunities_detail_type_value)
	private TextView opportunities_detail_type_value;
	@ViewInject(R.id.opportunities_detail_keyword_value)
	private TextView opportunities_detail_keyword_value;
	@ViewInject(R.id.opportunities_detail_industry_value)
	private TextView opportunities_detail_industry_value;
	@ViewInject(R.id.opportunities_detail_address_value)
	private TextView opportunities_detail_address_value;
	@ViewInject(R.id.opportunities_detail_webview)
	private WebView opportunities_detail_webview;

	/**
	 * Holds the last bean passed to init(), or null if init() has not run or was given null.
	 */
	private OpportunitiesDetail od;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		ProgressDlgUtil.showProgressDlg("请稍候……", this, true);

		title_text.setText("商机详情");
	}

	/**
	 * Called from outside this class once the detail data exists. With a null bean it only prints
	 * a message to standard output and leaves the views unchanged.
	 */
	public void init(OpportunitiesDetail bean) {
		od = bean;
		if (od != null) {
			opportunities_detail_subject.setText(od.title);
			opportunities_detail_number_value.setText(od.bidCode);
			opportunities_detail_type_value.setText(od.bidModelName);
			opportunities_detail_agency_value.setText(od.orgName);
			opportunities_detail_keyword_value.setText(od.indexwords);
			opportunities_detail_industry_value.setText(od.normIndustryName);
			opportunities_detail_address_value.setText(od.zonename);
			// SINGLE_COLUMN reflows the HTML to the view's width, and the default encoding is set
			// to UTF-8 before loadData runs.
			opportunities_detail_webview.getSettings().setLayoutAlgorithm(
					WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			opportunities_detail_webview.getSettings().setDefaultTextEncodingName(
					"UTF-8");

			// loadData takes the markup itself rather than a URL. The charset in the MIME type
			// tells the WebView how to read it, and a null encoding means the data is not treated
			// as base64.
			opportunities_detail_webview
 .loadData(od.content,
 "text/html; charset=UTF-8", null);
		} else {
			System.out
					.println("OpportunitiesDetailActivity.init(),OpportunitiesDetail等于null");
		}
	}

	@OnClick({ R.id.title_left_icon, R.id.title_right_icon })
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.title_left_icon:
			finish();
			break;

		default:
			break;
		}
	}
}
