/*
 * Shows a disclaimer page in a JavaScript-enabled WebView and guards the load with a delayed
 * timeout message. onPageStarted shows a progress dialog and queues REQUEST_TIMEOUT. If that
 * message fires first, the handler stops loading and shows a toast. Back presses step through
 * WebView history before leaving the screen, and onDestroy clears pending timeouts.
 */
package com.rallano.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rallano.R;
import com.rallano.otherutils.L;
import com.rallano.otherutils.ProgressDlgUtil;
import com.rallano.otherutils.T;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 免责申明界面
 *
 */
@ContentView(R.layout.activity_exemption)
public class ExemptionActivity extends Activity {

	@ViewInject(R.id.exemption_webview)
	private WebView exemption_webview;
	
	/** 请求超时 */
	private static final int REQUEST_TIMEOUT = 1;
	/** 请求错误 */
	private static final int REQUEST_ERROR = 2;
	
	/**
	 * 61000 ms, one second more than the 60000 passed to the progress dialog when a page starts.
	 */
	private long timeout = 1000*60+1000;
	private Handler mHandler;
	private boolean isRunning;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		isRunning = true;
		
		// Created in onCreate, so it runs on the main thread and handleMessage can touch the
		// WebView directly.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case REQUEST_TIMEOUT:{
						exemption_webview.stopLoading();
						T.showShort(ExemptionActivity.this, "连接超时！！！");
						startLoginActivity();
					}
					break;

				default:
					break;
				}
			}
		};
		
		exemption_webview.getSettings().setJavaScriptEnabled(true);
		exemption_webview.setWebViewClient(new WebViewClient(){
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				ProgressDlgUtil.showProgressDlg("加载中……", ExemptionActivity.this,true,60000);
				L.e("onPageStarted:"+url);
				super.onPageStarted(view, url, favicon);
				//开始超时计时
				Message msg = new Message();
				// onReceivedError and onPageFinished cancel it.
				msg.what = REQUEST_TIMEOUT;
				// Every page start, redirects included, queues another message; removeMessages
				// clears all of them at once.
				mHandler.sendMessageDelayed(msg, timeout);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// A load error ends the same way as a timeout: toast, pending timeouts removed,
				// then startLoginActivity, which stops the progress dialog.
				T.showLong(ExemptionActivity.this, "网络连接中断！");
				//取消超时计时
				if(mHandler.hasMessages(REQUEST_TIMEOUT)){
					mHandler.removeMessages(REQUEST_TIMEOUT);
				}
				startLoginActivity();
				L.e("onReceivedError返回出错-errorCode:"+errorCode+",description"+description+",failingUrl"+failingUrl);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				ProgressDlgUtil.stopProgressDlg();
				L.e("onPageFinished:"+url);
				//取消超时计时
				if(mHandler.hasMessages(REQUEST_TIMEOUT)){
					mHandler.removeMessages(REQUEST_TIMEOUT);
				}
				super.onPageFinished(view, url);
			}
		});
		exemption_webview.loadUrl("http://register.dev.example/mobileRegister/agreement.view");
	}
	
	private void startLoginActivity() {
		ProgressDlgUtil.stopProgressDlg();
		isRunning = false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;
		// While the WebView has history, back goes to the previous page and returning true keeps
		// the activity open. Otherwise the default key handling applies.
		if(keyCode == KeyEvent.KEYCODE_BACK && exemption_webview.canGoBack()){
			bRet = true;
			exemption_webview.goBack();
		}else {
			bRet = super.onKeyDown(keyCode, event);
		}
		return bRet;
	}
	
	@Override
	protected void onDestroy() {
		// Clearing queued timeouts here keeps a pending message from calling stopLoading after the
		// activity is destroyed.
		mHandler.removeMessages(REQUEST_TIMEOUT);
		super.onDestroy();
	}
	
}
