/*
 * Hosts a WebView that loads the URL passed to launch and registers a JavaScript bridge object
 * under the name android. The bridge's native callbacks (token, phone call, camera, gallery, QR
 * scan, download, share flag, location) are attached only while the page being loaded is a portal
 * page according to UrlManager. Native results go back to the page by loading javascript: URLs
 * that call page functions such as imagePathCallback, qrCodeCallback and
 * bizmateGetCoordinateCallback. A delayed handler message limits each page load to TIME_OUT, and
 * onPageFinished cancels it and records currUrl for the share popup. onActivityResult relies on
 * photoPath set earlier by the camera callback, finish empties the camera cache folder, and
 * onDestroy detaches the bridge callback.
 */
package com.rallano.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.rallano.R;
import com.rallano.base.AbsBaseActivity;
import com.rallano.base.EbnewApplication;
import com.rallano.bean.User;
import com.rallano.function.login.LoginActivity;
import com.rallano.function.login.data.LoginSPInterface;
import com.rallano.htmltransfer.EbnewBean;
import com.rallano.httputils.HttpTools;
import com.rallano.httputils.UrlManager;
import com.rallano.lbs.LbsManager;
import com.rallano.otherutils.CommonDBUtils;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.DialogUtils;
import com.rallano.otherutils.L;
import com.rallano.otherutils.PhotoUtils;
import com.rallano.otherutils.ProgressDlgUtil;
import com.rallano.otherutils.ScreenUtils;
import com.rallano.otherutils.T;
import com.rallano.qrcode.QRcodeActivity;
import com.rallano.share.ShareLinkPopup;
import com.rallano.util.EbNewUtils;
import com.rallano.util.EbnewFilePathUtils;
import com.rallano.util.FileUtils;
import com.rallano.util.permission.PermissionHandler;
import com.rallano.util.permission.PermissionUtils;
import com.rallano.xmpp.beforelogininterface.LoginOutInterface;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BizmateWebViewActivity extends AbsBaseActivity {

	@BindView(R.id.title_left_icon)
	public TextView title_left_icon;
	@BindView(R.id.title_left_close)
	public TextView title_left_close;
	@BindView(R.id.title_text)
	public TextView title_text;
	@BindView(R.id.title_right_icon)
	public TextView title_right_icon;
	@BindView(R.id.webview_webview)
	public WebView webview_webview;
	@BindView(R.id.right_iv)
	public ImageView right_iv;
	private WebSettings settings;
	private EbnewBean ebnewBean;
	private EbnewBean.HtmlCallBack htmlCallBack;
	private static final String URL = "url";
	public List<SnsPlatform> platforms = new ArrayList<>();
	private ShareLinkPopup shareLinkPopup;
	private String url;
	private String photoPath;
	private String thumPath;
	/**
	 * Last URL reported by onPageFinished; the share popup sends this rather than the launch URL,
	 * so it stays null until a page has finished loading.
	 */
	private String currUrl;
	/**
	 * Share title pushed by the page through the didShare callback; when empty, the popup falls
	 * back to the text in the title bar.
	 */
	public String title;
	/**
	 * Entry point for other screens: the target URL travels in the "url" extra and is read back in
	 * onCreate.
	 */
	public static void launch(Context activity, String url) {
		Intent intent = new Intent(activity, BizmateWebViewActivity.class);
		intent.putExtra(URL, url);
		activity.startActivity(intent);
	}
	/**
	 * Thirty seconds in milliseconds, used both as the progress dialog limit and as the delay of
	 * the REQUEST_TIMEOUT message.
	 */
	private long TIME_OUT = 30 * 1000;

	private static final int REQUEST_TIMEOUT = 1, REQUEST_ERROR = 2;
	/**
	 * The handler is created while the activity is constructed, so it runs on the main thread.
	 * This lets bridge callbacks post UI work to it and lets the page-load timeout touch the
	 * WebView.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Reached only if onPageFinished did not remove the message within TIME_OUT of
				// onPageStarted; the load is stopped and the progress dialog closed.
				case REQUEST_TIMEOUT:
					webview_webview.stopLoading();
					T.showShort(BizmateWebViewActivity.this,getString(R.string.no_net));
					ProgressDlgUtil.stopProgressDlg();
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.activity_webview);
		ButterKnife.bind(this);
		initTitle();
		initShareLink();
		ebnewBean = new EbnewBean();
		url = getIntent().getStringExtra(URL);
		webview_webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); //不使用webview的缓存
		webview_webview.getSettings().setJavaScriptEnabled(true);
		// Rendering is switched to a software layer only on handsets matched by
		// checkPhoneTradeMark.
		if(EbNewUtils.checkPhoneTradeMark("meizu")){
			webview_webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		webview_webview.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String title) {
				title_text.setText(title);
				super.onReceivedTitle(view, title);
			}
		});

		webview_webview.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// 网页桥只回答门户网站的页面
				ebnewBean.setHtmlCallBack(UrlManager.INSTANCE.isPortalPage(url) ? htmlCallBack : null);
				ProgressDlgUtil.showProgressDlg("加载中……", BizmateWebViewActivity.this, false, TIME_OUT);
				L.e("url~~~~:"+url);
				Message message = new Message();
				message.what=REQUEST_TIMEOUT;
				// Each page start queues its own timeout message. onPageFinished removes all
				// pending messages with this what code, so redirects that start several loads are
				// cleared together.
				mHandler.sendMessageDelayed(message, TIME_OUT);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				L.e("onReceivedError返回出错:"+errorCode+",description："+description+",failingUrl:"+failingUrl);
				ProgressDlgUtil.stopProgressDlg();
				T.showInCenter(BizmateWebViewActivity.this,getString(R.string.no_net), Toast.LENGTH_LONG);
				// Replaces the page body with nothing so the WebView's built-in error page is not
				// left on screen after the toast.
				view.loadUrl("javascript:document.body.innerHTML=\"\"");
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				L.e("onPageFinished返回页面加载完成:url:"+url);
				currUrl = url;
				// onDestroy sets ebnewBean to null, and a late page-finished event must not
				// dereference it.
				if (ebnewBean != null) {
					ebnewBean.didShare(false);
				}
				ProgressDlgUtil.stopProgressDlg();
				if (mHandler.hasMessages(REQUEST_TIMEOUT)) {
					mHandler.removeMessages(REQUEST_TIMEOUT);
				}
				super.onPageFinished(view, url);

			}
		});

		htmlCallBack = new EbnewBean.HtmlCallBack() {

			@Override
			public String getToken() {
				return LoginSPInterface.INSTANCE.getWebToken();
			}

			@Override
			public int getUserType() {
				return LoginSPInterface.INSTANCE.getUserType();
			}

			@Override
			public String getJid() {
				return LoginSPInterface.INSTANCE.getIMUserName();
			}

			@Override
			public void startPageForJid(String jid) {
				String s = CommonUtils.userName2Jid(jid);
				int relation=CommonDBUtils.getRelationByJid(s);

				// Relation 1 opens a chat with the contact's vcard user; any other value,
				// including unknown contacts, opens the vcard screen instead.
				switch (relation) {
				
					case 1:{
						Intent bothIntent = new Intent(BizmateWebViewActivity.this, ChatActivity.class);
						bothIntent.putExtra("souce", "web");
						bothIntent.putExtra("user", new User(s).getVcardUser());
						startActivity(bothIntent);
					}
						break;
						default:{
							Intent otherIntent = new Intent(BizmateWebViewActivity.this,VcardActivity.class);
							otherIntent.putExtra("souce", "web");
							otherIntent.putExtra("user",new User(s));
							startActivity(otherIntent);
						}
							break;
				}
			}

			@Override
			public boolean callPhone(String phoneNum) {
				// Accepts only an optional leading minus followed by digits: "13800000000" passes,
				// while "+8613800000000" or "010-1234" are rejected with a toast.
				if (TextUtils.isEmpty(phoneNum) || !phoneNum.matches("^-?\\d+$")) {
					T.showShort(BizmateWebViewActivity.this,"号码错误！");
					return false;
				}
				final Intent intent = new Intent();
				intent.setAction(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + phoneNum));
				requestPermission(new String[]{Manifest.permission.CALL_PHONE}, new PermissionHandler() {
					@Override public void onGranted() {
						startActivity(intent);
					}

					@Override public void onDenied() {
						super.onDenied();
					}

					@Override public boolean onNeverAsk() {
						PermissionUtils.neverAskDialog(BizmateWebViewActivity.this,Manifest.permission.CALL_PHONE);
						return true;
					}
				});

				// Returns true once the permission request has been issued; it does not report
				// whether the call was actually placed, since that happens later in onGranted.
				return true;
			}

			@Override
			public int getNetWorkType() {
				return CommonUtils.getNetWorkType(EbnewApplication.getInstance());
			}

			@Override
			public void openCamera() {
				requestPermission(new String[]{Manifest.permission.CAMERA}, new PermissionHandler() {
					@Override public void onGranted() {
						File photoFile = new PhotoUtils().intentCapture(BizmateWebViewActivity.this);
						if (photoFile != null){
							// Stored so onActivityResult can build the thumbnail and report both
							// paths when the camera returns with CAMERA_REQUEST_CODE.
							photoPath = photoFile.getAbsolutePath();
						}
					}

					@Override public void onDenied() {
						super.onDenied();
					}

					@Override public boolean onNeverAsk() {
						PermissionUtils.neverAskDialog(BizmateWebViewActivity.this,Manifest.permission.CAMERA);
						return true;
					}
				});
			}

			@Override
			public void openGallery() {
				PhotoUtils.getPickPhoto(BizmateWebViewActivity.this);
			}

			@Override
			public void tokenExpired() {
				T.showShort(BizmateWebViewActivity.this, "登录失效，请重新登录");
				new LoginOutInterface().loginOut();
				LoginActivity.clearActivityTaskAndOpenLoginActivity();
			}

			@Override
			public void getQRCodeRusult() {
				// Request code 3 is matched in onActivityResult, which turns the scanner result
				// into a qrCodeCallback call.
				startActivityForResult(new Intent(BizmateWebViewActivity.this,QRcodeActivity.class),3);
			}

			@Override
			public void downFile(String downUrl, String fileName) {
				if(TextUtils.isEmpty(downUrl)||TextUtils.isEmpty(fileName)){
					T.showShort(BizmateWebViewActivity.this.getApplication(), getString(R.string.h5_down_error));
					return;
				}
				String cachePath = EbnewFilePathUtils.get().getWebViewH5CachePath();
				String filePath = cachePath + fileName;
				// The file name comes from the page, so the canonical path is checked against the
				// cache folder; a name such as "../x.pdf" resolves outside it and the download is
				// refused.
				if (!isInsideFolder(cachePath, filePath)) {
					T.showShort(BizmateWebViewActivity.this.getApplication(), getString(R.string.h5_down_error));
					return;
				}
				final ProgressDialog downProgressDlg = ProgressDlgUtil.getDownProgressDlg(BizmateWebViewActivity.this);
				downProgressDlg.show();
				HttpTools.download(downUrl, filePath,
						new RequestCallBack<File>() {
					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						downProgressDlg.dismiss();
						DialogUtils.getInstance().commonDialog(BizmateWebViewActivity.this, getString(R.string.h5_down_success),
								getString(R.string.h5_down_success_desc), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					}
					
					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						// Sizes are in KiB so they fit in an int: a total of 5,242,880 bytes gives
						// a maximum of 5120.
						downProgressDlg.setMax((int)(total/1024));
						downProgressDlg.setProgress((int)(current/1024));
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						downProgressDlg.dismiss();
						T.showShort(BizmateWebViewActivity.this.getApplication(), getString(R.string.h5_down_error));
					}
				});
			}

			@Override
			public void didShare(final boolean didShare, String title) {
				BizmateWebViewActivity.this.title = title;
				// Bridge methods do not run on the main thread, so the icon visibility change is
				// posted to mHandler; the title field is written directly.
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						right_iv.setVisibility(didShare ? View.VISIBLE : View.GONE);
					}
				});
			}

			@Override
			public void bizmateGetCoordinate() {
				LbsManager.getInstance().getLocation(BizmateWebViewActivity.this, new BDLocationListener() {

					@Override
					public void onReceiveLocation(BDLocation location) {
						if (location != null) {
							StringBuffer sb = new StringBuffer();
							if(location.getLocType() == BDLocation.TypeServerError){
								sb.append("服务端网络定位失败");
							} else if(location.getLocType() == BDLocation.TypeNetWorkException){
								sb.append("网络不同导致定位失败，请检查网络是否通畅");
							} else if(location.getLocType() == BDLocation.TypeCriteriaException){
								sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
							}else {
								// Any location type other than the three failure codes above is
								// treated as a fix, and latitude and longitude are passed as
								// quoted strings to the page.
								webview_webview.loadUrl("javascript:bizmateGetCoordinateCallback('" + location.getLatitude() + "','" + location.getLongitude() + "')");
							}
							// The buffer stays empty on success, so the failure dialog appears
							// only when one of the three error branches appended a message.
							if(!TextUtils.isEmpty(sb.toString())){
								DialogUtils.getInstance().commonDialog(BizmateWebViewActivity.this, "获取失败", sb.toString(), null);
							}
						}
					}
				});
			}
		};
		ebnewBean.setHtmlCallBack(UrlManager.INSTANCE.isPortalPage(url) ? htmlCallBack : null);
		
		// The bridge object is registered before loadUrl so the first page can already call it;
		// what it answers depends on the callback set on it.
		webview_webview.addJavascriptInterface(ebnewBean, "android");
		webview_webview.loadUrl(url);
	}



	private void initShareLink() {
		initPlatforms();
		initPopup();
	}

	private void initPlatforms() {
		platforms.clear();
		platforms.add(SHARE_MEDIA.WEIXIN.toSnsPlatform());
		platforms.add(SHARE_MEDIA.WEIXIN_CIRCLE.toSnsPlatform());
		platforms.add(SHARE_MEDIA.QQ.toSnsPlatform());
		platforms.add(SHARE_MEDIA.SMS.toSnsPlatform());
	}

	private void initTitle() {
		title_text.setText("正在跳转……");
		title_text.setMaxWidth(ScreenUtils.dip2px(this, 150));
		title_left_close.setVisibility(View.VISIBLE);

		title_right_icon.setVisibility(View.GONE);
	}

	private void initPopup() {
		shareLinkPopup = new ShareLinkPopup(this, platforms);
		shareLinkPopup.setOnClickPlatformListener(new ShareLinkPopup.IOnClickPlatformListener() {
			@Override
			public void onClick(SHARE_MEDIA plat) {
				ShareAction shareAction = new ShareAction(BizmateWebViewActivity.this);
				String shareTitle ;
				// A title pushed by the page takes precedence; before the page sends one, the text
				// set by onReceivedTitle is used.
				if (TextUtils.isEmpty(title)){
					shareTitle = title_text.getText().toString();
				}else {
					shareTitle = title;
				}
				// SMS gets plain text with the URL appended directly to the title. Every other
				// platform gets the app logo, a fixed description and currUrl as the target link.
				if (plat.toSnsPlatform().mKeyword.equals("sms")){
					shareAction.withText(shareTitle+currUrl);
					shareAction.withTitle(shareTitle);
					shareAction.setPlatform(plat).setCallback(umShareListener).share();
				}else {
					UMImage umImage = new UMImage(BizmateWebViewActivity.this, R.drawable.system_setting_logo);
					shareAction.withMedia(umImage);
					shareAction.withTitle(shareTitle);
					shareAction.withText("采招宝——采购供应的移动协同平台");
					shareAction.withTargetUrl(currUrl);
					shareAction.setPlatform(plat).setCallback(umShareListener).share();

				}
			}
		});
	}

	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
				Log.d("plat", "platform" + platform);
			// No success toast is shown for SMS; every other platform gets one.
			if (!platform.name().equals("SMS")){
				Toast.makeText(BizmateWebViewActivity.this, platform + " 分享成功", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			// A QQ failure whose message is exactly "not install" is only logged. Any other error,
			// including one with a null throwable, shows the failure toast.
			if (t != null && "not install".equals(t.getMessage())&& "QQ".equals(platform.name())) {
				Log.d("throw", "throw:" + t.getMessage());
			} else {
				Toast.makeText(BizmateWebViewActivity.this, platform + " 分享失败", Toast.LENGTH_SHORT).show();
			}

			if (t != null) {
				Log.d("throw", "throw:" + t.getMessage());
			}
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(BizmateWebViewActivity.this, platform + " 取消分享", Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled here; cancelled or failed ones skip straight to the
		// share SDK forwarding below.
		if (resultCode == RESULT_OK) {
			Uri selectedImage = null;
			switch (requestCode) {
				case PhotoUtils.CAMERA_REQUEST_CODE:
					// Thumbnail names carry the current time in milliseconds, so repeated captures
					// produce distinct files in the camera cache folder.
					thumPath = getThumPath();
					PhotoUtils.makeThumbnail(photoPath,thumPath);
					webview_webview.loadUrl("javascript:imagePathCallback('" + photoPath + "','" + thumPath + "')");
					break;
				case PhotoUtils.PICK_REQUEST_CODE:
					if(data != null){
						selectedImage = data.getData();
						// The picker gives a content Uri, which is resolved to a file path before
						// the thumbnail is built; photoPath is overwritten with that path.
						photoPath = PhotoUtils.getPathFromUri(selectedImage);
						thumPath = getThumPath();
						PhotoUtils.makeThumbnail(photoPath,thumPath);
						webview_webview.loadUrl("javascript:imagePathCallback('" + photoPath + "','" + thumPath + "')");
					}
					break;

				case 3:
					if(data != null){
						Bundle bundle = data.getExtras();
						if(bundle == null){
							webview_webview.loadUrl("javascript:qrCodeCallback('false','')");
							break;
						}
						// result_type 1 sends the scanned text, escaped for a single-quoted
						// JavaScript literal, with 'true'; result_type 2 sends 'false'; any other
						// value sends nothing to the page.
						if(bundle.getInt("result_type")==1){
							String code = escapeJs(bundle.getString("result_string"));
							webview_webview.loadUrl("javascript:qrCodeCallback('true','" + code + "')");
						}else if(bundle.getInt("result_type")==2){
							webview_webview.loadUrl("javascript:qrCodeCallback('false','')");
						}
					}else{
						webview_webview.loadUrl("javascript:qrCodeCallback('false','')");
					}
					break;
			}
		}
		// Called for every result, whatever the code or status, so share platform callbacks that
		// return through this activity still reach the share SDK.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	/** 转义字符串，使其可安全放入 JavaScript 单引号字符串中 */
	private static String escapeJs(String value) {
		if (value == null) {
			return null;
		}
		// The backslash is replaced first; otherwise the backslashes added for quotes and newlines
		// would be doubled again. For example, it's becomes it\'s.
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}

	/**
	 * Compares canonical paths, which resolve ".." segments and symbolic links, and appends a
	 * separator to the base. With folder "/data/h5", the path "/data/h5x/f" fails because it lacks
	 * the prefix "/data/h5/", while "/data/h5/f" passes. A path equal to the folder itself also
	 * fails. An IOException while resolving either path yields false.
	 */
	private static boolean isInsideFolder(String folder, String path) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	private String getPhotoPath() {

		return EbnewFilePathUtils.get().getWebViewCameraCachePath()+
				"webview_photo_"+System.currentTimeMillis()+".jpg";
	}

	private String getThumPath() {
		return EbnewFilePathUtils.get().getWebViewCameraCachePath()+
				"webview_photo_thum_"+System.currentTimeMillis()+".jpg";
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView history first; only when there is no earlier page does the
		// default handling run.
		if((keyCode == KeyEvent.KEYCODE_BACK) && webview_webview.canGoBack()) {
			webview_webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override 
	public void finish() {
		// Runs on every finish call, so photos and thumbnails written to the camera cache during
		// the session are removed when the screen closes this way.
		FileUtils.deleteFolderFile(EbnewFilePathUtils.get().getWebViewCameraCachePath(), false);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Drops any pending timeout so it cannot fire against a destroyed WebView. Detaching the
		// callback stops later bridge calls from reaching this activity.
		mHandler.removeCallbacksAndMessages(null);
		ebnewBean.setHtmlCallBack(null);
		ebnewBean = null;
		super.onDestroy();
	}

	@OnClick({R.id.title_left_icon,R.id.title_left_close,R.id.right_iv})
	public void onclick(View view){
		switch (view.getId()) {
			case R.id.title_left_icon:
				if (webview_webview.canGoBack()){
					webview_webview.goBack();
				}else {
					finish();
				}
				break;
			case R.id.title_left_close:
				finish();
				break;
			case R.id.right_iv:
				// The popup was built in onCreate and shares currUrl, which is null until a page
				// has finished loading.
				shareLinkPopup.show();
				break;
		}
	}

}
