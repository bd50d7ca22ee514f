package com.rallano.function.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.rallano.R;
import com.rallano.activity.MainActivity;
import com.rallano.activity.SplashActivity;
import com.rallano.base.EbnewApplication;
import com.rallano.bean.App;
import com.rallano.bean.AppMessage;
import com.rallano.bean.DND;
import com.rallano.bean.GroupInfo;
import com.rallano.bean.GroupUser;
import com.rallano.bean.Roster;
import com.rallano.bean.Vcard;
import com.rallano.function.guide.GuideActivity;
import com.rallano.host.Host;
import com.rallano.host.ImServer;
import com.rallano.otherutils.CommonDBUtils;
import com.rallano.otherutils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Logging in, and staying online and in sync, through the login screen and the core service. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private ImServer.Account zhang;
    private ImServer.Account li;
    private ImServer.Account wang;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        ImServer.Account[] users = Host.users(3);
        zhang = users[0];
        li = users[1];
        wang = users[2];
    }

    private Activity typeAndLogin(String name, String password) throws Exception {
        Activity login = Host.loginScreen();
        ((EditText) login.findViewById(R.id.fragment_login_et_username)).setText(name);
        ((EditText) login.findViewById(R.id.fragment_login_et_password)).setText(password);
        login.findViewById(R.id.fragment_login_btn_loginbtn).performClick();
        Host.waitFor("the login answer", () -> ShadowToast.getLatestToast() != null || Host.follow() != null);
        return login;
    }

    @Test
    public void loginOpensMainScreenWithFourTabs() throws Exception {
        Activity main = Host.login("zhangsan", "123456");
        assertTrue(main instanceof MainActivity);
        List<String> texts = Host.texts(main);
        assertTrue(texts.containsAll(java.util.Arrays.asList("首页", "消息", "通讯录", "我的")));
        assertEquals(zhang, ImServer.session);
        assertEquals(3, EbnewApplication.getInstance().isLoginStatus);
        assertEquals("123456", PreferenceUtils.getPrefString("password", ""));
    }

    @Test
    public void loginErrorsAreShown() throws Exception {
        typeAndLogin("zhangsan", "000000");
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        typeAndLogin("nobody", "123456");
        assertEquals("账号不存在", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        ImServer.failNext.put("loginEx", 883);
        typeAndLogin("zhangsan", "123456");
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        Host.setOnline(false);
        typeAndLogin("zhangsan", "123456");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_net), ShadowToast.getTextOfLatestToast());
        assertNull(ImServer.session);
    }

    @Test
    public void savedCredentialsLogInFromTheSplash() throws Exception {
        Host.login("zhangsan", "123456");
        ImServer.session = null;
        Host.launch(SplashActivity.class);
        Host.waitFor("the main screen", () -> Host.follow() instanceof MainActivity);
        assertEquals(zhang, ImServer.session);

        // a first run of a new version shows the guide first, then goes on to the main screen
        PreferenceUtils.setPrefString("is_init", "3.3.0");
        Host.launch(SplashActivity.class);
        final Activity[] guide = new Activity[1];
        Host.waitFor("the guide", () -> (guide[0] = Host.follow()) instanceof GuideActivity);
        ((android.support.v4.view.ViewPager) guide[0].findViewById(R.id.guide_viewPager)).setCurrentItem(2);
        guide[0].findViewById(R.id.guide_page_three_btn).performClick();
        assertTrue(Host.follow() instanceof MainActivity);
    }

    @Test
    public void loginSyncsTheServerDataIntoTheLocalDb() throws Exception {
        ImServer.befriend(zhang, li);
        ImServer.addPendingRequest(wang, zhang);
        zhang.dnd.put(li.jid, "user");
        ImServer.Room room = ImServer.addRoom("项目群", li, zhang);
        App app = new App("103002", "招标助手");
        ImServer.apps.add(app);
        ImServer.queueAppMessage(app, zhang, "新的招标公告", "http://www.portal-one.example/n/1.html");
        for (int i = 0; i < 23; i++) {
            ImServer.queueOffline(li, zhang, "离线消息" + i);
        }
        final int[] redPoint = new int[1];
        RuntimeEnvironment.getApplication().registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, android.content.Intent intent) {
                redPoint[0] = intent.getIntExtra("action_red_point_count", 0);
            }
        }, new android.content.IntentFilter("action_red_point"));

        Host.login("zhangsan", "123456");

        Roster roster = CommonDBUtils.getDbUtils().findById(Roster.class, li.jid, null);
        assertEquals("both", roster.subscription);
        assertEquals("李四", CommonDBUtils.getDbUtils().findById(Vcard.class, li.jid, null).nickName);
        assertEquals("张三", EbnewApplication.getInstance().myUser.nickName);
        assertEquals("user", CommonDBUtils.getDbUtils().findById(DND.class, li.jid, null).DNDType);
        assertEquals("项目群", CommonDBUtils.getDbUtils().findById(GroupInfo.class, room.jid, "grouptable").nickName);
        assertNotNull(CommonDBUtils.getDbUtils().findById(GroupUser.class, li.jid, "groupuser" + room.jid.split("@")[0]));
        assertNotNull(CommonDBUtils.getDbUtils().findById(App.class, "103002", null));
        assertEquals(1, EbnewApplication.getInstance().waitList.size());
        assertEquals(1, redPoint[0]);
        assertTrue(ImServer.appMessages.get(zhang.jid).isEmpty());
        // the offline queue is paged 20 at a time until an empty page
        List<com.rallano.bean.Message> messages = CommonDBUtils.getDbUtils().findAll(com.rallano.bean.Message.class, CommonDBUtils.getMsgTableName(li.jid));
        assertEquals(23, messages.size());
        assertTrue(li.offline.isEmpty() && zhang.offline.isEmpty());
        int pulls = 0;
        for (Object[] call : ImServer.calls) {
            if ("getOfflineMessageXI".equals(call[0])) {
                pulls++;
            }
        }
        assertEquals(3, pulls);
    }

    @Test
    public void loginElsewhereClearsPasswordAndReturnsToLogin() throws Exception {
        Host.login("zhangsan", "123456");
        ImServer.loginElsewhere();
        Host.idle();
        assertEquals("账号已在其他设备登录，需要重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("", PreferenceUtils.getPrefString("password", "x"));
        Activity login = Host.follow();
        assertTrue(login instanceof LoginActivity);
        assertEquals("zhangsan", ((EditText) login.findViewById(R.id.fragment_login_et_username)).getText().toString());
    }

    @Test
    public void socketErrorLogsInAgainSilently() throws Exception {
        Host.login("zhangsan", "123456");
        ImServer.socketError(887);
        Host.idle();
        Host.waitFor("the new session", () -> ImServer.session == zhang);
        assertEquals(View.VISIBLE, Host.top().getWindow().getDecorView().getVisibility());
        assertTrue(Host.top() instanceof MainActivity);
    }
}
