package com.rallano.fragment.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rallano.R;
import com.rallano.fragment.main.MeTab;
import com.rallano.host.Host;
import com.rallano.host.ImServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Feedback from the Me tab. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    private Activity advice;
    private EditText text;
    private TextView submit;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        Host.users(1);
        advice = MeTab.open(Host.login("zhangsan", "123456"), 4);
        text = (EditText) advice.findViewById(R.id.et_advice);
        submit = (TextView) advice.findViewById(R.id.title_right_icon);
    }

    private static String chars(int n) {
        char[] c = new char[n];
        Arrays.fill(c, '好');
        return new String(c);
    }

    private void send() {
        submit.performClick();
        Host.idle();
    }

    @Test
    public void feedbackIsSentAndThanked() {
        assertFalse(submit.isEnabled());
        text.setText("希望增加按地区筛选商机");
        assertTrue(submit.isEnabled());
        send();
        assertEquals("提交成功", ((TextView) advice.findViewById(R.id.title_text)).getText().toString());
        assertEquals(View.VISIBLE, advice.findViewById(R.id.advice_success).getVisibility());
        assertEquals(View.GONE, submit.getVisibility());
        JsonObject json = new JsonParser().parse(ImServer.feedback.get(0)).getAsJsonObject();
        assertEquals("希望增加按地区筛选商机", json.get("text").getAsString());
        assertEquals("13800000001", json.get("mobile").getAsString());
        assertEquals("张三", json.get("userName").getAsString());
        assertEquals("3.3.1", json.get("version").getAsString());
        assertTrue(json.get("os").getAsString().startsWith("android_"));
    }

    @Test
    public void lengthBlankAndFailureAreChecked() {
        TextView counter = (TextView) advice.findViewById(R.id.tv_sum);
        text.setText(chars(189));
        assertEquals(View.GONE, counter.getVisibility());
        text.setText(chars(200));
        assertEquals("0", counter.getText().toString());
        assertEquals(Color.parseColor("#999999"), counter.getCurrentTextColor());
        text.setText(chars(201));
        assertEquals("-1", counter.getText().toString());
        assertEquals(Color.parseColor("#FF3E3E"), counter.getCurrentTextColor());
        send();
        assertEquals("不能超过200个字", ShadowToast.getTextOfLatestToast());

        text.setText("   ");
        send();
        assertEquals("请输入有意义的内容", ShadowToast.getTextOfLatestToast());
        text.setText("");
        assertFalse(submit.isEnabled());
        assertTrue(ImServer.feedback.isEmpty());

        ImServer.failNext.put("sendFeedbackRequestExXI", 500);
        text.setText("希望增加按地区筛选商机");
        send();
        assertEquals("服务器错误", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, advice.findViewById(R.id.advice_success).getVisibility());
    }
}
