package com.rallano.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.EditText;

import com.rallano.R;
import com.rallano.function.guide.GuideActivity;
import com.rallano.function.login.LoginActivity;
import com.rallano.host.Host;
import com.rallano.host.ImServer;
import com.rallano.otherutils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start (version check, then guide or login) and the guide, through SplashActivity. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.reset();
        ImServer.latestVersionCode = 81;
    }

    private void offerUpdate(int type) {
        ImServer.latestVersionCode = 82;
        ImServer.upgradeType = type;
        ImServer.upgradeUrl = "http://download.example/app.apk";
        ImServer.upgradeDesc = "新版本 3.3.2";
    }

    @Test
    public void firstRunOfVersionShowsGuideWhoseButtonOpensLogin() {
        Activity splash = Host.launch(SplashActivity.class);
        assertEquals("checkVersionExXI", ImServer.calls.get(ImServer.calls.size() - 1)[0]);
        assertEquals("81", ImServer.calls.get(ImServer.calls.size() - 1)[1]);
        assertNull(Host.follow());
        Host.advance(2000);
        Activity guide = Host.follow();
        assertTrue(guide instanceof GuideActivity);
        assertTrue(splash.isFinishing());

        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        guide.findViewById(R.id.guide_page_three_btn).performClick();
        Activity login = Host.follow();
        assertTrue(login instanceof LoginActivity);
        assertFalse(login.findViewById(R.id.fragment_login_btn_loginbtn).isEnabled());
    }

    @Test
    public void laterRunOpensLoginWithButtonEnabledOnlyWhenBothFieldsAreFilled() {
        PreferenceUtils.setPrefString("is_init", "3.3.1");
        Host.launch(SplashActivity.class);
        Host.advance(2000);
        Activity login = Host.follow();
        assertTrue(login instanceof LoginActivity);
        Button button = (Button) login.findViewById(R.id.fragment_login_btn_loginbtn);
        EditText name = (EditText) login.findViewById(R.id.fragment_login_et_username);
        EditText password = (EditText) login.findViewById(R.id.fragment_login_et_password);
        name.setText("zhangsan");
        assertFalse(button.isEnabled());
        password.setText("123456");
        assertTrue(button.isEnabled());
        name.setText("");
        assertFalse(button.isEnabled());
    }

    @Test
    public void forcedUpdateShowsUpgradeDialogAndNoLogin() {
        offerUpdate(1);
        Host.launch(SplashActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新版本 3.3.2", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://download.example/app.apk", browser.getDataString());
        Host.advance(3000);
        assertNull(Host.follow());
    }

    @Test
    public void optionalUpdateIsOfferedAtMostOnceADay() {
        offerUpdate(2);
        Host.launch(SplashActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("下次再说", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();
        Host.advance(2000);
        assertTrue(Host.follow() instanceof GuideActivity);

        ShadowAlertDialog.reset();
        Host.launch(SplashActivity.class);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        Host.advance(2000);
        assertTrue(Host.follow() instanceof LoginActivity);
    }

    @Test
    public void failedCheckShowsErrorDialogWhoseCloseFinishesTheScreen() {
        ImServer.failNext.put("checkVersionExXI", 500);
        Activity splash = Host.launch(SplashActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("警告：", shadowOf(dialog).getTitle().toString());
        assertEquals("版本更新失败，请重试！", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertTrue(splash.isFinishing());
    }
}
