/*
 * Loads the URL passed in the intent into a JavaScript-enabled WebView and exposes an EbnewBean to
 * page scripts under the name "android". The title bar shows the page title once it is received,
 * and offers refresh, close, and a back button that walks WebView history before finishing. Each
 * page start shows a progress dialog and posts a delayed REQUEST_TIMEOUT message to mHandler.
 * onPageFinished cancels that message; if the message fires first, loading stops and a timeout
 * toast appears. Load errors and timeouts both call startLoginActivity, which dismisses the
 * progress dialog.
 */
package com.rallano.activity;

import android.annotation.SuppressLint;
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
import com.rallano.htmltransfer.EbnewBean;
import com.rallano.otherutils.L;
import com.rallano.otherutils.ProgressDlgUtil;
import com.rallano.otherutils.T;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 加载网页，并通过js接口实现互调
 * 
 */
@ContentView(R.layout.activity_webview)
public class BiLianWangWebViewActivity extends BaseActivity {
	
	@ViewInject(R.id.webview_webview)
	private WebView webview_webview;
	@ViewInject(R.id.title_left_icon)
	private TextView title_left_icon;
	@ViewInject(R.id.title_text)
	private TextView title_text;
	@ViewInject(R.id.title_right_icon)
	private TextView title_right_icon;
	@ViewInject(R.id.title_close_icon)
	private TextView title_close_icon;

	/**
	 * Filled from the intent extras "username", "url" and "appFullName" in onCreate; url is the
	 * address handed to loadUrl.
	 */
	private String username;
	private EbnewBean ebnewBean;
	private String url;
	private String appFullName;
	
	//超时时长
	private long timeout = 30000L;
	
	/**
	 * Values for Message.what on mHandler; handleMessage acts on REQUEST_TIMEOUT.
	 */
	private static final int REQUEST_TIMEOUT = 1;
	private static final int REQUEST_ERROR = 2;
	
	
	@SuppressLint("SetJavaScriptEnabled") 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//注解的使用
		ViewUtils.inject(this);
		
		title_text.setText("正在跳转……");
		title_close_icon.setText("关闭");
		title_close_icon.setTextColor(0xffffffff);
		title_close_icon.setVisibility(View.VISIBLE);

		
		title_right_icon.setBackgroundResource(R.drawable.appli_html_icon_refresh);
		title_right_icon.setVisibility(View.VISIBLE);
		
		username = getIntent().getStringExtra("username");
		url = getIntent().getStringExtra("url");
		appFullName = getIntent().getStringExtra("appFullName");
		
		webview_webview.getSettings().setJavaScriptEnabled(true);// 支持js
		//设置标题
		webview_webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// 更新视图中的标题文本
				title_text.setText(title);
				super.onReceivedTitle(view, title);
			}
		});
		webview_webview.setWebViewClient(new WebViewClient(){
			/**
			 * 在页面开始加载时候回调 
			 */
			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				// The dialog gets the same 30000 ms as the delayed message below, so both run out
				// together if the page never finishes.
				ProgressDlgUtil.showProgressDlg("加载中……", BiLianWangWebViewActivity.this, true, timeout);
				L.e("url~~~~:"+url);
				super.onPageStarted(view, url, favicon);
				
				// Every page start, including redirects, queues another timeout message;
				// removeMessages in onPageFinished and onDestroy drops every queued one with that
				// what.
				Message msg = new Message();
				msg.what = REQUEST_TIMEOUT;
				mHandler.sendMessageDelayed(msg, timeout);
			}
			
			/**
			 * 页面加载出错时回调
			 */
			@Override 
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				T.showShort(BiLianWangWebViewActivity.this, "onReceivedError返回出错");
				
				// Dismisses the progress dialog; any queued timeout message stays pending until
				// onPageFinished or onDestroy removes it.
				startLoginActivity();
				
				title_text.setText("页面错误");
				super.onReceivedError(view, errorCode, description, failingUrl);	
			}
			
			/**
			 * 在页面加载完毕的时候回调
			 */
			@Override
			public void onPageFinished(WebView view, String url) {
				ProgressDlgUtil.stopProgressDlg();
				if(mHandler.hasMessages(REQUEST_TIMEOUT))
					mHandler.removeMessages(REQUEST_TIMEOUT);
				
				super.onPageFinished(view, url);
			}
		});
		
		ebnewBean = new EbnewBean();
		webview_webview.addJavascriptInterface(ebnewBean, "android");
		webview_webview.loadUrl(url);
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, the main
	 * thread, so handleMessage can call WebView methods directly.
	 */
	private Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what){
			case REQUEST_TIMEOUT: 
					// Stopping the load here ends the page that ran past the 30 s limit before the
					// toast and dialog dismissal.
					webview_webview.stopLoading();
					T.showShort(BiLianWangWebViewActivity.this, "连接超时！！！");
					startLoginActivity();
				break;
			}
		}

	};
	
	private void startLoginActivity(){
		ProgressDlgUtil.stopProgressDlg();
	}
	
	/**
	 * 重写此方法才能够处理在浏览器中的按键事件。
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键退回
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& webview_webview.canGoBack()) {
			webview_webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@OnClick({R.id.title_left_icon,R.id.title_right_icon, R.id.title_close_icon})
	public void onclick(View view){
		switch (view.getId()) {
			case R.id.title_left_icon:
				// 返回键退回
				if ( webview_webview.canGoBack()) {
					webview_webview.goBack();
				}else{
					finish();
				}
				break;
			case R.id.title_right_icon:
				// reload fires onPageStarted again, which starts a fresh progress dialog and
				// timeout message.
				webview_webview.reload();
				break;
			case R.id.title_close_icon:
				finish();
				break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Removing the pending timeout keeps it from calling stopLoading and showing a toast after
		// the activity is gone.
		mHandler.removeMessages(REQUEST_TIMEOUT);
		super.onDestroy();
	}
}
