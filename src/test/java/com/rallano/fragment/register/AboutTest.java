package com.rallano.fragment.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.rallano.R;
import com.rallano.fragment.main.MeTab;
import com.rallano.host.Host;
import com.rallano.host.ImServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The About screen's version check. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Before
    public void setUp() throws Exception {
        Host.reset();
        Host.users(1);
    }

    @Test
    public void checkForUpdateAnswersLatestOrOffersTheUpdate() throws Exception {
        Activity about = MeTab.open(Host.login("zhangsan", "123456"), 6);
        assertTrue(Host.texts(about).containsAll(java.util.Arrays.asList("关于采招宝", "3.3.1", "去评分", "检查版本更新")));
        ListView rows = (ListView) about.findViewById(R.id.lv_info);
        Host.tapRow(rows, 1);
        assertEquals("当前已经是最新版本！", ShadowToast.getTextOfLatestToast());

        ImServer.latestVersionCode = 999;
        ImServer.upgradeType = 2;
        ImServer.upgradeUrl = "http://www.portal-one.example/app/rallano.apk";
        ImServer.upgradeDesc = "修复了若干问题";
        Host.tapRow(rows, 1);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("修复了若干问题", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.portal-one.example/app/rallano.apk", browser.getDataString());

        ShadowToast.reset();
        ImServer.failNext.put("checkVersionExXI", 500);
        Host.tapRow(rows, 1);
        assertEquals("版本更新失败，请重试！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateWithoutAnAppStoreTellsTheUser() throws Exception {
        Activity about = MeTab.open(Host.login("zhangsan", "123456"), 6);
        // no installed app handles the market link
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Host.tapRow((ListView) about.findViewById(R.id.lv_info), 0);
        assertEquals("未找到应用市场！", ShadowToast.getTextOfLatestToast());
    }
}
