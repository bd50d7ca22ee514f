package com.rallano.function.forgetpwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;

import com.rallano.R;
import com.rallano.activity.MainActivity;
import com.rallano.function.login.LoginActivity;
import com.rallano.host.Host;
import com.rallano.host.ImServer;
import com.rallano.host.WebServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Reset a forgotten password from the login screen over the web service and its SMS code. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPwdTest {

    private ImServer.Account zhang;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        zhang = Host.users(1)[0];
    }

    /** From the login screen's "忘记密码" to the code step, once the code is sent. */
    private Activity codeStep(String account) throws Exception {
        Activity login = Host.loginScreen();
        login.findViewById(R.id.fragment_login_tv_forgetpwd).performClick();
        final Activity forget = Host.follow();
        assertTrue(forget instanceof ForgetPwdActivity);
        View verify = forget.findViewById(R.id.verify_identity_btn);
        assertFalse(verify.isEnabled());
        ((EditText) forget.findViewById(R.id.verify_identity_et)).setText(account);
        assertTrue(verify.isEnabled());
        ShadowToast.reset();
        ShadowAlertDialog.reset();
        verify.performClick();
        Host.waitFor("the identity check", () -> ShadowToast.getLatestToast() != null
                || ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return forget;
    }

    private void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private String toastAfter(View button) throws Exception {
        ShadowToast.reset();
        button.performClick();
        Host.waitFor("a toast", () -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void resetPasswordBySmsCodeThenLogInWithTheNewOne() throws Exception {
        Activity forget = codeStep("zhangsan");
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        List<String> texts = Host.texts(forget);
        assertTrue(texts.toString(), texts.contains("重置密码"));
        assertTrue(texts.toString(), texts.contains("1********01"));
        assertTrue(texts.toString(), texts.contains("60秒后可重新获取"));
        assertNotNull(WebServer.smsCodes.get("13800000001"));

        // after the countdown the code can be sent again
        Host.advance(61000);
        View retry = forget.findViewById(R.id.retry_get_tv);
        assertEquals(View.VISIBLE, retry.getVisibility());
        WebServer.smsCodes.clear();
        assertEquals("验证码已发送", toastAfter(retry));
        assertEquals(View.GONE, retry.getVisibility());
        String code = WebServer.smsCodes.get("13800000001");
        assertNotNull(code);

        View send = forget.findViewById(R.id.send_new_pwd_btn);
        type(forget, R.id.v_code_input, code);
        type(forget, R.id.pwd_input, "abcdef");
        assertFalse(send.isEnabled());
        type(forget, R.id.pwd_re_input, "abcdef");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.set_new_pwd_success), toastAfter(send));
        Activity login = Host.follow();
        assertTrue(login instanceof LoginActivity);
        assertTrue(forget.isDestroyed());
        assertEquals("abcdef", zhang.password);

        type(login, R.id.fragment_login_et_username, "zhangsan");
        type(login, R.id.fragment_login_et_password, "123456");
        assertEquals("账号或密码错误", toastAfter(login.findViewById(R.id.fragment_login_btn_loginbtn)));
        assertTrue(Host.login("zhangsan", "abcdef") instanceof MainActivity);
    }

    @Test
    public void wrongAccountCodeOrPasswordsAreRefused() throws Exception {
        codeStep("nobody");
        assertEquals("没有该帐号", ShadowToast.getTextOfLatestToast());

        ImServer.addAccount("lisi", null, "654321", "李四");
        Activity forget = codeStep("lisi");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("无法找回", shadowOf(dialog).getTitle().toString());
        assertEquals("该账号没有绑定手机号，请联系客服", shadowOf(dialog).getMessage().toString());
        assertNotNull(forget.findViewById(R.id.verify_identity_btn));

        ShadowToast.reset();
        forget = codeStep("13800000001");
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        String code = WebServer.smsCodes.get("13800000001");
        View send = forget.findViewById(R.id.send_new_pwd_btn);
        type(forget, R.id.v_code_input, code);
        type(forget, R.id.pwd_input, "abcdef");
        type(forget, R.id.pwd_re_input, "abcdeg");
        assertEquals("两次输入的密码不一致", toastAfter(send));
        type(forget, R.id.pwd_input, "abcde");
        type(forget, R.id.pwd_re_input, "abcde");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.pwd_edit_hint), toastAfter(send));
        type(forget, R.id.v_code_input, code.equals("000000") ? "000001" : "000000");
        type(forget, R.id.pwd_input, "abcdef");
        type(forget, R.id.pwd_re_input, "abcdef");
        assertEquals("验证码错误", toastAfter(send));
        assertEquals("123456", zhang.password);
        assertTrue(Host.top() == forget);
    }

    @Test
    public void theCodeStepStaysAfterARotation() throws Exception {
        Activity forget = codeStep("zhangsan");
        ShadowToast.reset();
        forget.recreate();
        // the step opens again and sends a new code
        Host.waitFor("the new code", () -> ShadowToast.getLatestToast() != null);
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        Activity rotated = Host.top();
        List<String> texts = Host.texts(rotated);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("重置密码", "1********01")));
        type(rotated, R.id.v_code_input, WebServer.smsCodes.get("13800000001"));
        type(rotated, R.id.pwd_input, "abcdef");
        type(rotated, R.id.pwd_re_input, "abcdef");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.set_new_pwd_success),
                toastAfter(rotated.findViewById(R.id.send_new_pwd_btn)));
        assertEquals("abcdef", zhang.password);
    }
}
