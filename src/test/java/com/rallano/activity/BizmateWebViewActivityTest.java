package com.rallano.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.rallano.R;
import com.rallano.function.login.LoginActivity;
import com.rallano.host.Host;
import com.rallano.host.ImServer;
import com.rallano.host.WebServer;
import com.rallano.htmltransfer.EbnewBean;
import com.rallano.util.EbnewFilePathUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** Web pages with the JavaScript bridge, and sharing a page, through BizmateWebViewActivity. */
@RunWith(RobolectricTestRunner.class)
public class BizmateWebViewActivityTest {

    private static final String PAGE = "http://www.portal-one.example/biz/detail.html?id=12";

    private ImServer.Account zhang;
    private ImServer.Account li;
    private ImServer.Account wang;
    private Activity web;
    private WebView webView;
    /** The "android" object as the page's script sees it. */
    private EbnewBean page;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        ImServer.Account[] users = Host.users(3);
        zhang = users[0];
        li = users[1];
        wang = users[2];
        ImServer.befriend(zhang, li);
        Activity main = Host.login("zhangsan", "123456");
        // an opportunity's link, as the home list and the search results open it
        BizmateWebViewActivity.launch(main, PAGE);
        web = Host.follow();
        webView = (WebView) web.findViewById(R.id.webview_webview);
        page = (EbnewBean) shadowOf(webView).getJavascriptInterface("android");
    }

    /** What the WebView engine reports once a page has loaded. */
    private void pageLoaded(String url, String title) {
        ShadowWebView engine = shadowOf(webView);
        engine.pushEntryToHistory(url);
        engine.getWebViewClient().onPageStarted(webView, url, null);
        engine.getWebChromeClient().onReceivedTitle(webView, title);
        engine.getWebViewClient().onPageFinished(webView, url);
        Host.idle();
    }

    private static AlertDialog shownDialog() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void bridgeAnswersFromTheLoginAndBackWalksTheHistory() throws Exception {
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        pageLoaded(PAGE, "招标公告");
        assertTrue(Host.texts(web).contains("招标公告"));

        assertEquals(zhang.webToken, page.getToken());
        assertEquals(zhang.userType, page.getUserType());
        assertEquals(String.valueOf(zhang.id), page.getJid());

        assertFalse(page.callPhone("010-8888"));
        assertEquals("号码错误！", ShadowToast.getTextOfLatestToast());

        // a friend opens the chat, anyone else the card
        page.startPageForJid(String.valueOf(li.id));
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("web", chat.getStringExtra("souce"));
        page.startPageForJid(String.valueOf(wang.id));
        Activity card = Host.follow();
        assertTrue(card instanceof VcardActivity);
        assertTrue(Host.texts(card).contains("王五"));
        card.finish();
        Host.idle();

        pageLoaded("http://www.portal-one.example/biz/file.html?id=12", "附件");
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(PAGE, webView.getUrl());
        assertFalse(web.isFinishing());
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(web.isFinishing());
    }

    @Test
    public void bridgeAnswersNoPageOfAnotherSite() throws Exception {
        pageLoaded("http://portal-one.example.evil.example/a.html", "别的网站");
        assertNull(page.getToken());
        assertNull(page.getJid());
        page.startPageForJid(String.valueOf(li.id));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        pageLoaded(PAGE, "招标公告");
        assertEquals(zhang.webToken, page.getToken());

        // a scanned link to another site
        BizmateWebViewActivity.launch(web, "http://scan.example/qr.html");
        WebView other = (WebView) Host.follow().findViewById(R.id.webview_webview);
        assertNull(((EbnewBean) shadowOf(other).getJavascriptInterface("android")).getToken());
    }

    @Test
    public void downloadLandsInTheH5CacheAndShowsTheOutcome() throws Exception {
        pageLoaded(PAGE, "招标公告");
        byte[] pdf = "%PDF-1.4 招标文件".getBytes(StandardCharsets.UTF_8);
        WebServer.files.put("files.portal-one.example/biz/12/bid.pdf", pdf);
        page.downFile("http://files.portal-one.example/biz/12/bid.pdf", "bid-12.pdf");
        Host.waitFor("the download", () -> shownDialog() != null && !(shownDialog() instanceof ProgressDialog));
        assertEquals(Arrays.asList("下载成功", "文件已保存到手机。", "确定"), Host.texts(shownDialog().getWindow().getDecorView()));
        File saved = new File(EbnewFilePathUtils.get().getWebViewH5CachePath(), "bid-12.pdf");
        assertArrayEquals(pdf, Files.readAllBytes(saved.toPath()));
        shownDialog().dismiss();

        page.downFile("http://files.portal-one.example/biz/12/gone.pdf", "gone.pdf");
        Host.waitFor("the failure", () -> ShadowToast.getLatestToast() != null);
        assertEquals("文件下载失败", ShadowToast.getTextOfLatestToast());
        assertNull(shownDialog());
    }

    @Test
    public void downloadOutsideTheH5CacheIsRefused() throws Exception {
        WebServer.files.put("files.portal-one.example/biz/12/bid.pdf", new byte[]{1, 2, 3});
        int requests = WebServer.answered;
        File cache = new File(EbnewFilePathUtils.get().getWebViewH5CachePath());
        page.downFile("http://files.portal-one.example/biz/12/bid.pdf", "../../avatar/evil.pdf");
        assertEquals("文件下载失败", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        page.downFile("http://files.portal-one.example/biz/12/bid.pdf", "");
        assertEquals("文件下载失败", ShadowToast.getTextOfLatestToast());
        Host.idle();
        assertEquals(requests, WebServer.answered);
        assertFalse(new File(cache.getParentFile().getParentFile(), "avatar/evil.pdf").exists());
        assertNull(shownDialog());
    }

    @Test
    public void locationGoesBackToThePageOrShowsTheFailure() {
        LocationClient.setDeviceLocation(BDLocation.TypeGpsLocation, 39.915, 116.404);
        page.bizmateGetCoordinate();
        Host.idle();
        assertEquals("javascript:bizmateGetCoordinateCallback('39.915','116.404')", shadowOf(webView).getLastLoadedUrl());

        LocationClient.setDeviceLocation(BDLocation.TypeServerError, 0, 0);
        page.bizmateGetCoordinate();
        Host.idle();
        assertEquals(Arrays.asList("获取失败", "服务端网络定位失败", "确定"), Host.texts(shownDialog().getWindow().getDecorView()));
        assertEquals("javascript:bizmateGetCoordinateCallback('39.915','116.404')", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void tokenExpiryLogsOutToTheLoginScreen() throws Exception {
        page.tokenExpired();
        assertEquals("登录失效，请重新登录", ShadowToast.getTextOfLatestToast());
        Host.idle();
        assertEquals("logoutExXI", ImServer.calls.get(ImServer.calls.size() - 1)[0]);
        assertNull(ImServer.session);
        assertTrue(Host.follow() instanceof LoginActivity);
        assertTrue(web.isFinishing());
    }

    @Test
    public void sharedPageGoesToThePlatformChosenWithItsOutcome() throws Exception {
        View shareIcon = web.findViewById(R.id.right_iv);
        pageLoaded(PAGE, "招标公告");
        assertEquals(View.GONE, shareIcon.getVisibility());
        page.didShare(true, "某公司设备采购招标");
        Host.idle();
        assertEquals(View.VISIBLE, shareIcon.getVisibility());

        shareIcon.performClick();
        Host.idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(Arrays.asList("分享到", "微信", "朋友圈", "QQ", "短信"), Host.texts(popup.getContentView()));
        RecyclerView platforms = (RecyclerView) popup.getContentView().findViewById(R.id.rv_shares);

        platforms.getChildAt(0).performClick();
        Host.idle();
        ShareAction.Shared wx = ShareAction.shared.get(0);
        assertEquals(SHARE_MEDIA.WEIXIN, wx.platform);
        assertEquals("某公司设备采购招标", wx.title);
        assertEquals("采招宝——采购供应的移动协同平台", wx.text);
        assertEquals(R.drawable.system_setting_logo, wx.imageResId);
        assertEquals(PAGE, wx.targetUrl);
        assertEquals("WEIXIN 分享成功", ShadowToast.getTextOfLatestToast());

        ShareAction.nextError = new Throwable("network");
        platforms.getChildAt(1).performClick();
        Host.idle();
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, ShareAction.shared.get(1).platform);
        assertEquals("WEIXIN_CIRCLE 分享失败", ShadowToast.getTextOfLatestToast());

        ShareAction.nextCancel = true;
        platforms.getChildAt(2).performClick();
        Host.idle();
        assertEquals(SHARE_MEDIA.QQ, ShareAction.shared.get(2).platform);
        assertEquals("QQ 取消分享", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        platforms.getChildAt(3).performClick();
        Host.idle();
        ShareAction.Shared sms = ShareAction.shared.get(3);
        assertEquals(SHARE_MEDIA.SMS, sms.platform);
        assertEquals("某公司设备采购招标" + PAGE, sms.text);
        assertEquals(0, sms.imageResId);
        assertNull(ShadowToast.getLatestToast());
    }
}
