package com.rallano.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.rallano.R;
import com.rallano.bean.App;
import com.rallano.bean.Conversation;
import com.rallano.host.Host;
import com.rallano.host.ImServer;
import com.rallano.otherutils.CommonDBUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Public-account messages, offline at login and pushed live, and their list screen. */
@RunWith(RobolectricTestRunner.class)
public class AppDetailActivityTest {

    private ImServer.Account zhang;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        zhang = Host.users(1)[0];
    }

    private static Conversation conversation(String id) throws Exception {
        return CommonDBUtils.getDbUtils().findById(Conversation.class, id, null);
    }

    @Test
    public void publicAccountMessagesShowAsConversationAndOpen() throws Exception {
        App bids = new App("103002", "招标助手");
        ImServer.apps.add(bids);
        ImServer.queueAppMessage(bids, zhang, "新的招标公告", "http://www.portal-one.example/n/1.html");
        Activity main = Host.login("zhangsan", "123456");
        ImServer.sendAppMessage(bids, zhang, "中标结果公示", "http://www.portal-one.example/n/2.html");
        Host.idle();
        assertTrue(ImServer.appMessages.get(zhang.jid).isEmpty());

        Conversation c = conversation("103002");
        assertEquals(3, c.msgType);
        assertEquals(2, c.unReadNum);
        assertEquals("中标结果公示", c.lastMessage);
        Activity detail = Host.openConversation(main, "招标助手");
        assertTrue(detail instanceof AppDetailActivity);
        List<String> texts = Host.texts(detail);
        assertTrue(texts.containsAll(java.util.Arrays.asList("招标助手", "新的招标公告", "中标结果公示")));
        Host.waitFor("the unread count cleared", () -> conversation("103002").unReadNum == 0);

        ListView messages = (ListView) detail.findViewById(R.id.app_detail_lv);
        messages.getChildAt(1).findViewById(R.id.app_msg_item).performClick();
        Activity web = Host.follow();
        assertTrue(web instanceof BizmateWebViewActivity);
        assertEquals("http://www.portal-one.example/n/2.html", web.getIntent().getStringExtra("url"));
        web.finish();
        detail.finish();
        Host.idle();

        // the helper account's messages are kept but its conversation is not listed, so its
        // screen (with the helper rows) is started here as a conversation row would start it
        ImServer.sendAppMessage(new App("103001", "采招宝助手"), zhang, "如何发布采购需求", "http://www.portal-one.example/help/1.html");
        Host.idle();
        assertEquals(1, conversation("103001").unReadNum);
        detail = Host.start(new Intent(main, AppDetailActivity.class).putExtra("appID", "103001").putExtra("title", "采招宝助手"));
        messages = (ListView) detail.findViewById(R.id.app_detail_lv);
        assertTrue(Host.texts(detail).contains("如何发布采购需求"));
        assertNotNull(messages.getChildAt(0).findViewById(R.id.content_iv));
        messages.getChildAt(0).findViewById(R.id.app_msg_item).performClick();
        assertEquals("http://www.portal-one.example/help/1.html", Host.follow().getIntent().getStringExtra("url"));
    }
}
