package com.rallano.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rallano.BaseActivity;
import com.rallano.R;
import com.rallano.bean.App;
import com.rallano.bean.Vcard;
import com.rallano.host.Host;
import com.rallano.host.ImServer;
import com.rallano.otherutils.PreferenceUtils;
import com.rallano.otherutils.ProgressDlgUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The screens of older versions: register and reset by SMS code, fuzzy search, and
 * every other such screen opening. Nothing in the app routes to them; a run starts the app from
 * the launcher, then starts each screen as its old caller would.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionScreensTest {

    private ImServer.Account zhang;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        zhang = Host.users(1)[0];
    }

    private static View step(int index) {
        return RegisterFgActivity_new.mFragments[index].getView();
    }

    private static void type(View step, int id, String text) {
        ((EditText) step.findViewById(id)).setText(text);
    }

    private static String info(View step) {
        return ((TextView) step.findViewById(R.id.tv_info)).getText().toString();
    }

    private static List<String> dialogTexts() {
        return Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    @Test
    public void registerByPhoneCreatesTheAccountTheLoginAccepts() throws Exception {
        Host.loginScreen();
        Host.launch(RegisterFgActivity_new.class);
        View phone = step(0);
        View next = phone.findViewById(R.id.bt_next);
        type(phone, R.id.et_phone, "23900000009");
        assertEquals("请输入1开头的手机号码！", info(phone));
        type(phone, R.id.et_phone, "1390000000x");
        assertEquals("不能包含非数字字符！", info(phone));
        type(phone, R.id.et_phone, "139000000091");
        assertEquals("长度超过11位！", info(phone));
        type(phone, R.id.et_phone, "1390000");
        assertEquals("长度不足11位", info(phone));
        assertFalse(next.isEnabled());
        // a phone the server knows already gets no code
        type(phone, R.id.et_phone, "13800000001");
        next.performClick();
        Host.idle();
        View auth = step(1);
        assertTrue(RegisterFgActivity_new.mFragments[1].isVisible());
        auth.findViewById(R.id.bt_auth).performClick();
        Host.idle();
        assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
        assertTrue(auth.findViewById(R.id.bt_auth).isEnabled());

        auth.findViewById(R.id.left_btn).performClick();
        Host.idle();
        type(phone, R.id.et_phone, "13900000009");
        next.performClick();
        Host.idle();
        assertEquals("13900000009", ((TextView) auth.findViewById(R.id.tv_phone)).getText().toString());
        auth.findViewById(R.id.bt_auth).performClick();
        Host.advance(1000);
        assertEquals("重新获取验证码    (59s)", ((TextView) auth.findViewById(R.id.bt_auth)).getText().toString());
        String code = ImServer.smsCodes.get("13900000009");
        type(auth, R.id.et_auth, "0000");
        auth.findViewById(R.id.bt_next).performClick();
        Host.idle();
        assertEquals("您输入的验证码不正确，请重新输入", ShadowToast.getTextOfLatestToast());
        type(auth, R.id.et_auth, code);
        auth.findViewById(R.id.bt_next).performClick();
        Host.idle();

        View password = step(2);
        assertTrue(RegisterFgActivity_new.mFragments[2].isVisible());
        type(password, R.id.et_password, "abc12");
        assertEquals("长度不足6位", info(password));
        assertFalse(password.findViewById(R.id.bt_next).isEnabled());
        type(password, R.id.et_password, "abc12345");
        password.findViewById(R.id.bt_next).performClick();
        Host.idle();
        assertTrue(dialogTexts().contains("正在注册，请稍等..."));
        ImServer.Account created = ImServer.byLogin("13900000009");
        assertEquals("abc12345", created.password);

        ProgressDlgUtil.stopProgressDlg();
        assertTrue(Host.login("13900000009", "abc12345") instanceof MainActivity);
        assertSame(created, ImServer.session);
    }

    @Test
    public void resetPasswordBySmsSetsTheNewPasswordOnTheServer() throws Exception {
        Host.loginScreen();
        // the old login screen hands its account field over
        Host.start(new Intent(RuntimeEnvironment.getApplication(), ResetPwFgActivity_new.class)
                .putExtra("phoneNumber", "13800000001"));
        View phone = ResetPwFgActivity_new.mFragments[0].getView();
        assertEquals("13800000001", ((EditText) phone.findViewById(R.id.et_phone)).getText().toString());
        phone.findViewById(R.id.bt_next).performClick();
        Host.idle();
        View auth = ResetPwFgActivity_new.mFragments[1].getView();
        auth.findViewById(R.id.bt_auth).performClick();
        Host.idle();
        String code = ImServer.smsCodes.get("13800000001");
        assertEquals(4, code.length());
        type(auth, R.id.et_auth, code);
        auth.findViewById(R.id.bt_next).performClick();
        Host.idle();

        View password = ResetPwFgActivity_new.mFragments[2].getView();
        type(password, R.id.et_password, "yb246");
        assertFalse(password.findViewById(R.id.bt_next).isEnabled());
        type(password, R.id.et_password, "654321");
        password.findViewById(R.id.bt_next).performClick();
        Host.idle();
        assertEquals("654321", zhang.password);
        assertTrue(dialogTexts().contains("正在登录，请稍等..."));
        assertEquals("13800000001", PreferenceUtils.getPrefString("loginname", ""));
        assertEquals("654321", PreferenceUtils.getPrefString("password", ""));

        // a phone with no account gets no code
        ResetPwFgActivity_new.mFragments[0].getActivity().finish();
        ProgressDlgUtil.stopProgressDlg();
        Host.start(new Intent(RuntimeEnvironment.getApplication(), ResetPwFgActivity_new.class)
                .putExtra("phoneNumber", "13900000009"));
        ResetPwFgActivity_new.mFragments[0].getView().findViewById(R.id.bt_next).performClick();
        Host.idle();
        ResetPwFgActivity_new.mFragments[1].getView().findViewById(R.id.bt_auth).performClick();
        Host.idle();
        assertEquals("该手机号尚未注册", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fuzzySearchNeedsAPhoneNumberAndListsItsUser() throws Exception {
        Host.login("zhangsan", "123456");
        Activity search = Host.launch(FuzzySearchFgActivity.class);
        search.findViewById(R.id.bt_search).performClick();
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.add_contacts_et)).setText("1380000");
        search.findViewById(R.id.bt_search).performClick();
        assertEquals("无法找到该用户，请检查手机号填写是否正确!", ShadowToast.getTextOfLatestToast());
        assertTrue(FuzzySearchFgActivity.mFragments[0].isVisible());

        // a registered phone: the result list shows that user
        ImServer.Account li = ImServer.addAccount("lisi", "13800000002", "654321", "李四");
        ((EditText) search.findViewById(R.id.add_contacts_et)).setText(li.phone);
        search.findViewById(R.id.bt_search).performClick();
        Host.idle();
        assertTrue(FuzzySearchFgActivity.mFragments[1].isVisible());
        ListView results = (ListView) FuzzySearchFgActivity.mFragments[1].getView().findViewById(R.id.lv_info);
        assertEquals(1, results.getCount());
        assertTrue(Host.texts(results).toString(), Host.texts(results).containsAll(Arrays.asList("姓名:李四", "手机:13800000002")));
    }

    /** Opens the screen and checks that it is on top and shows the text. */
    @Test
    public void aPhoneMatchAfterADroppedEntryShowsAndOpensItsOwnCard() throws Exception {
        ImServer.Account li = ImServer.addAccount("lisi", "13800000002", "1", "李四");
        ImServer.Account wang = ImServer.addAccount("wangwu", "13800000003", "1", "王五");
        Vcard none = new Vcard(ImServer.addAccount("nobody", "13800000004", "1", "无没").jid);
        none.nickName = "无没";
        Host.login("zhangsan", "123456");
        ArrayList<Vcard> found = new ArrayList<>(Arrays.asList(none, li.vcard, wang.vcard));
        ArrayList<String> names = new ArrayList<>(Arrays.asList("路人", "老李", "小王"));
        Activity phone = opens(Host.start(intent(PhoneAddressActivity.class).putExtra("phoneNumberList", found)
                .putExtra("nameList", names)), "采招宝:王五");
        ListView rows = (ListView) phone.findViewById(R.id.lv_invite_friends);
        assertEquals(Arrays.asList("添加", "小王", "采招宝:王五"), Host.texts(rows.getChildAt(1)));
        Host.tap(rows, "采招宝:王五");
        Activity card = Host.follow();
        assertTrue(card instanceof VcardActivity);
        assertEquals(wang.jid, ((com.rallano.bean.User) card.getIntent().getParcelableExtra("user")).jid);
    }

    private static Activity opens(Activity a, String text) {
        assertSame(a, Host.top());
        assertTrue(a.getClass().getSimpleName() + " " + Host.texts(a), Host.texts(a).contains(text));
        return a;
    }

    private static Intent intent(Class<? extends Activity> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    private static void back() {
        Host.top().onBackPressed();
        Host.idle();
    }

    @Test
    public void everyOtherVersionScreenOpens() throws Exception {
        Host.loginScreen();
        assertSame(Host.start(intent(BaseActivity.class)), Host.top());

        // the old login screen links to the old register and reset screens, and logs in
        final Activity login = opens(Host.start(intent(LoginActivity.class)), "注册新用户");
        login.findViewById(R.id.login_tv_registered).performClick();
        opens(Host.follow(), "输入手机号码");
        step(2).findViewById(R.id.rl_agreement).performClick();
        Activity agreement = Host.follow();
        assertTrue(agreement instanceof ExemptionActivity);
        WebView web = (WebView) agreement.findViewById(R.id.exemption_webview);
        assertEquals("http://register.dev.example/mobileRegister/agreement.view", shadowOf(web).getLastLoadedUrl());
        back();
        back();
        assertSame(login, Host.top());
        login.findViewById(R.id.login_tv_forget_password).performClick();
        assertTrue(opens(Host.follow(), "输入手机号码") instanceof ResetPwFgActivity_new);
        back();
        ((EditText) login.findViewById(R.id.login_et_username)).setText("13800000001");
        ((EditText) login.findViewById(R.id.login_et_password)).setText("123456");
        login.findViewById(R.id.login_btn_login).performClick();
        Host.waitFor("the main screen", () -> Host.follow() instanceof MainActivity);
        assertTrue(login.isFinishing());
        assertSame(zhang, ImServer.session);

        ArrayList<Vcard> found = new ArrayList<>();
        found.add(zhang.vcard);
        ArrayList<String> names = new ArrayList<>();
        names.add("张三");
        opens(Host.start(intent(PhoneAddressActivity.class).putExtra("phoneNumberList", found)
                .putExtra("nameList", names)), "张三");
        Activity invite = opens(Host.start(intent(InviteFriendActivity.class)), "邀请好友");
        invite.findViewById(R.id.linear_top).performClick();
        opens(Host.follow(), "查找商友");

        opens(Host.start(intent(FgActivityHongbao.class)), "小粮仓");

        App app = new App("101001", "比联网");
        Activity check = opens(Host.start(intent(OpportunitiesCheckResourceActivity.class).putExtra("app", app)),
                "招标信息");
        check.findViewById(R.id.opportunities_checkresource_bidding).performClick();
        Activity history = opens(Host.follow(), "添加常用关键词搜索");
        history.findViewById(R.id.opportunities_seachhistory_btn).performClick();
        Activity search = opens(Host.follow(), "全部信息类型");
        ((EditText) search.findViewById(R.id.opportunities_seach_seach_et)).setText("钢材");
        search.findViewById(R.id.opportunities_seach_btn).performClick();
        opens(Host.follow(), "修改搜索");
        ProgressDlgUtil.stopProgressDlg();
        opens(Host.start(intent(OpportunitiesDetailActivity.class)), "商机详情");
        ProgressDlgUtil.stopProgressDlg();

        opens(Host.start(intent(WebViewActivity.class).putExtra("url", "http://www.portal-one.example/")
                .putExtra("username", zhang.jid)), "悦采");
        opens(Host.start(intent(BiLianWangWebViewActivity.class).putExtra("url", "http://www.portal-one.example/")
                .putExtra("username", zhang.jid).putExtra("appFullName", "101001")), "正在跳转……");
    }
}
