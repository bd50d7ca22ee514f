/*
 * Opens the URL from the intent in a WebView with JavaScript on, shows a progress dialog while
 * each page loads, and once a page loads injects the account name as window.bizmate.account. A
 * delayed REQUEST_TIMEOUT message posted on each page start acts as a watchdog: onPageFinished
 * removes it, and otherwise the handler stops loading and shows a timeout toast. Load errors and
 * timeouts both go through startLoginActivity. The back key walks the web history before leaving
 * the screen.
 */
package com.rallano.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.rallano.BaseActivity;
import com.rallano.R;
import com.rallano.otherutils.ProgressDlgUtil;
import com.rallano.otherutils.T;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 加载网页并向页面注入当前账号
 * 
 */
@ContentView(R.layout.activity_webview)
public class WebViewActivity extends BaseActivity{

	@ViewInject(R.id.title_left_icon)
	private TextView title_left_icon;// 标题左边按钮
	@ViewInject(R.id.title_text)
	private TextView title_text;// 标题文字
	@ViewInject(R.id.webview_webview)
	private WebView webview_webview;

	private boolean isRunning;
	private String username;
	private String url;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		isRunning = true;

		title_text.setText("悦采");

		username = getIntent().getStringExtra("username");
		url = getIntent().getStringExtra("url");

		// 账号放入 JS 字符串前转义反斜杠和单引号
		final String account = username.split("@")[0].replace("\\", "\\\\")
				.replace("'", "\\'");

		webview_webview.getSettings().setJavaScriptEnabled(true);
		webview_webview.setWebChromeClient(new WebChromeClient());
		webview_webview.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				ProgressDlgUtil.showProgressDlg("加载中……", WebViewActivity.this,
						false);

				super.onPageStarted(view, url, favicon);
				// Every page start posts another timeout message, delayed by timeout milliseconds.
				Message msg = new Message();
				msg.what = REQUEST_TIMEOUT;
				mHandler.sendMessageDelayed(msg, timeout);

			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				T.showShort(WebViewActivity.this, "onReceivedError返回出错");
				startLoginActivity();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				ProgressDlgUtil.stopProgressDlg();
				// removeMessages clears every pending timeout message at once, so several page
				// starts still leave none behind.
				if (mHandler.hasMessages(REQUEST_TIMEOUT)) {
					mHandler.removeMessages(REQUEST_TIMEOUT);
				}
				// Runs once the page has finished loading. Backslashes are escaped before quotes so the
				// added escapes are not doubled. Example: "a'b@x" gives a\'b. username must be non-null.
				view.loadUrl("javascript:window.bizmate={};"
						+ "window.bizmate.account='" + account + "';");
				super.onPageFinished(view, url);
			}

		});
		// Loading starts only after both clients are set, so the first page also triggers
		// onPageStarted and onPageFinished.
		webview_webview.loadUrl(url);
	}

	/**
	 * Only closes the progress dialog and sets isRunning to false.
	 */
	private void startLoginActivity() {
		ProgressDlgUtil.stopProgressDlg();
		isRunning = false;
	}

	@Override
	protected void onDestroy() {
		// Drops any pending timeout so that the handler does not touch the WebView after the
		// activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private static final int REQUEST_TIMEOUT = 1;
	private static final int REQUEST_ERROR = 2;
	/**
	 * In milliseconds, as sendMessageDelayed expects, so 10000 is ten seconds.
	 */
	private long timeout = 10000;

	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case REQUEST_TIMEOUT:
				// Runs only when no onPageFinished removed the message in time; it stops the load,
				// warns the user and closes the dialog.
				webview_webview.stopLoading();
				T.showShort(WebViewActivity.this, "连接超时！！！");
				startLoginActivity();
				break;
			default:
				break;
			}
		};

	};

	// 返回键优先在网页内后退
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is consumed only when the WebView has history; otherwise the default back handling
		// runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview_webview.canGoBack()) {
			webview_webview.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@OnClick({ R.id.title_left_icon })
	public void onclick(View view) {
		switch (view.getId()) {

		
		case R.id.title_left_icon:
			finish();
			break;
		default:
			break;
		}

	}

}
