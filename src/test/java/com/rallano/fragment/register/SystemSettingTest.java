package com.rallano.fragment.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.rallano.R;
import com.rallano.activity.SplashActivity;
import com.rallano.base.EbnewApplication;
import com.rallano.bean.Conversation;
import com.rallano.bean.Message;
import com.rallano.fragment.main.MeTab;
import com.rallano.function.login.LoginActivity;
import com.rallano.host.Host;
import com.rallano.host.ImServer;
import com.rallano.otherutils.CommonDBUtils;
import com.rallano.otherutils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings: clear all chats, log out. */
@RunWith(RobolectricTestRunner.class)
public class SystemSettingTest {

    private ImServer.Account zhang;
    private ImServer.Account li;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        ImServer.Account[] users = Host.users(2);
        zhang = users[0];
        li = users[1];
        ImServer.befriend(zhang, li);
    }

    @Test
    public void clearChatsAfterConfirmRemovesMessagesAndConversations() throws Exception {
        ImServer.queueOffline(li, zhang, "明天开标");
        Activity settings = MeTab.open(Host.login("zhangsan", "123456"), 9);
        String table = CommonDBUtils.getMsgTableName(li.jid);
        assertEquals(1, CommonDBUtils.getDbUtils().findAll(Message.class, table).size());
        assertEquals(1, CommonDBUtils.getDbUtils().findAll(Conversation.class, null).size());

        Host.tapRow((ListView) settings.findViewById(R.id.lv_info), 0);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("您确信要清空聊天记录吗？", org.robolectric.Shadows.shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertTrue(CommonDBUtils.getDbUtils().findAll(Message.class, table).isEmpty());
        assertTrue(CommonDBUtils.getDbUtils().findAll(Conversation.class, null).isEmpty());
    }

    @Test
    public void logoutReturnsToLoginKeepingTheAccountName() throws Exception {
        Activity settings = MeTab.open(Host.login("zhangsan", "123456"), 9);
        settings.findViewById(R.id.bt_logout).performClick();
        Host.idle();
        Activity login = Host.follow();
        assertTrue(login instanceof LoginActivity);
        assertEquals(1, Host.started.size() - countDestroyed());
        assertEquals("zhangsan", ((EditText) login.findViewById(R.id.fragment_login_et_username)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.fragment_login_et_password)).getText().toString());
        assertEquals("", PreferenceUtils.getPrefString("password", "x"));
        assertNull(ImServer.session);
        assertEquals(1, EbnewApplication.getInstance().isLoginStatus);
        assertEquals("logoutExXI", ImServer.calls.get(ImServer.calls.size() - 1)[0]);

        // the next start of the app stays on the login screen
        Host.launch(SplashActivity.class);
        Host.advance(2000);
        assertTrue(Host.follow() instanceof LoginActivity);
        assertNull(ImServer.session);
        assertFalse(ImServer.calls.get(ImServer.calls.size() - 1)[0].equals("loginEx"));
    }

    private static int countDestroyed() {
        int n = 0;
        for (org.robolectric.android.controller.ActivityController<? extends Activity> c : Host.started) {
            if (c.get().isDestroyed()) {
                n++;
            }
        }
        return n;
    }
}
