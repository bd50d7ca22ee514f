package com.rallano.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.rallano.R;
import com.rallano.activity.BizmateWebViewActivity;
import com.rallano.host.Host;
import com.rallano.htmltransfer.EbnewBean;
import com.uuzuche.lib_zxing.camera.CameraManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** Scanning a QR code from the conversations tab, or for a web page through the bridge. */
@RunWith(RobolectricTestRunner.class)
public class QRcodeActivityTest {

    private Activity main;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        Host.users(1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main = Host.login("zhangsan", "123456");
    }

    /** A camera frame showing a QR code that holds text. */
    private static Bitmap qrFrame(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        Bitmap frame = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                frame.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return frame;
    }

    /** The camera sees the frame; the scanner's result goes back to the screen that asked, as Android does. */
    private static void scan(Activity caller, Bitmap frame) {
        Activity scanner = Host.follow();
        assertTrue(scanner instanceof QRcodeActivity);
        CameraManager.setNextFrame(frame);
        Host.idle();
        assertTrue(scanner.isFinishing());
        shadowOf(caller).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        Host.idle();
    }

    /** Conversations tab, "+", "扫一扫". */
    private void openScanner() {
        Host.tap(main.findViewById(R.id.main_tab_bar), "消息");
        main.findViewById(R.id.iv_actionbar_list).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.popupwindow_qrcode).performClick();
        assertTrue(!popup.isShowing());
    }

    @Test
    public void scannedLinkOpensTheWebScreen() throws Exception {
        openScanner();
        scan(main, qrFrame("https://www.portal-one.example/n/2.html?id=7"));
        Activity web = Host.follow();
        assertTrue(web instanceof BizmateWebViewActivity);
        assertEquals("https://www.portal-one.example/n/2.html?id=7",
                shadowOf((WebView) web.findViewById(R.id.webview_webview)).getLastLoadedUrl());
    }

    @Test
    public void scannedTextOrUnreadableFrameShowsTheFailedScreen() throws Exception {
        openScanner();
        scan(main, qrFrame("www.portal-one.example 不是链接"));
        Activity failed = Host.follow();
        assertTrue(failed instanceof QRcodeFailedActivity);
        failed.finish();
        Host.idle();

        openScanner();
        scan(main, Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888));
        assertTrue(Host.follow() instanceof QRcodeFailedActivity);
    }

    @Test
    public void scanForThePageGoesBackToIt() throws Exception {
        BizmateWebViewActivity.launch(main, "http://www.portal-one.example/scan.html");
        Activity web = Host.follow();
        WebView webView = (WebView) web.findViewById(R.id.webview_webview);
        ((EbnewBean) shadowOf(webView).getJavascriptInterface("android")).getQRCodeRusult();
        scan(web, qrFrame("订单 'A-1'"));
        assertEquals("javascript:qrCodeCallback('true','订单 \\'A-1\\'')", shadowOf(webView).getLastLoadedUrl());
    }
}
