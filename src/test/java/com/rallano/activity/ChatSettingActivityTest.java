package com.rallano.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.rallano.R;
import com.rallano.bean.DND;
import com.rallano.bean.User;
import com.rallano.host.Host;
import com.rallano.host.ImServer;
import com.rallano.otherutils.CommonDBUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The settings of a one-to-one chat, opened from the chat's title bar. */
@RunWith(RobolectricTestRunner.class)
public class ChatSettingActivityTest {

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

    /** Logs in, receives 你好 from 李四, opens the chat and its settings. */
    private Activity openSettings() throws Exception {
        Activity chat = ChatActivityTest.openChat(zhang, li);
        chat.findViewById(R.id.title_right_icon).performClick();
        return Host.follow();
    }

    private static Intent nextStarted(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void showsTheCardClearsTheHistoryAndStartsAGroup() throws Exception {
        Activity settings = openSettings();
        assertTrue(settings instanceof ChatSettingActivity);
        assertTrue(Host.texts(settings).containsAll(java.util.Arrays.asList("聊天设置", "李四", "添加", "消息免打扰", "清除聊天记录")));

        settings.findViewById(R.id.chat_setting_user).performClick();
        Intent card = nextStarted(settings);
        assertEquals(VcardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(li.jid, ((User) card.getParcelableExtra("user")).jid);

        settings.findViewById(R.id.chat_setting_add).performClick();
        Intent add = nextStarted(settings);
        assertEquals(InitiateConversationActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("chatsettingactivity", add.getStringExtra("source"));
        ArrayList<User> checked = add.getParcelableArrayListExtra("checkUserList");
        assertEquals(li.jid, checked.get(0).jid);

        settings.findViewById(R.id.chat_setting_del_msg).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您是否确认删除与李四之间的聊天记录？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals("聊天记录已清空！", ShadowToast.getTextOfLatestToast());
        assertTrue(CommonDBUtils.getDbUtils().findAll(com.rallano.bean.Message.class, CommonDBUtils.getMsgTableName(li.jid)).isEmpty());
        assertTrue(CommonDBUtils.getConversations().isEmpty());
        settings.finish();
        Host.idle();
        assertTrue(Host.top() instanceof ChatActivity);
        assertTrue(!Host.texts(Host.top()).contains("你好"));
    }

    @Test
    public void doNotDisturbSwitchesOnTheServerAndInTheDndTable() throws Exception {
        Activity settings = openSettings();
        settings.findViewById(R.id.conversation_setting_iv).performClick();
        Host.idle();
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("user", zhang.dnd.get(li.jid));
        DND dnd = CommonDBUtils.getDbUtils().findById(DND.class, li.jid, null);
        assertNotNull(dnd);

        // a message from 李四 no longer counts on the tab badge
        ImServer.sendChat(li, zhang, "打扰一下");
        Host.idle();
        assertEquals(0, CommonDBUtils.findAllConversationRedCount());

        settings.findViewById(R.id.conversation_setting_iv).performClick();
        Host.idle();
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertNull(zhang.dnd.get(li.jid));
        assertNull(CommonDBUtils.getDbUtils().findById(DND.class, li.jid, null));

        // errors: the server refuses, or the network is down
        ImServer.failNext.put("setBlockMessageExXI", 500);
        settings.findViewById(R.id.conversation_setting_iv).performClick();
        Host.idle();
        assertEquals("服务器错误", ShadowToast.getTextOfLatestToast());
        assertNull(zhang.dnd.get(li.jid));
        Host.setOnline(false);
        settings.findViewById(R.id.conversation_setting_iv).performClick();
        Host.idle();
        assertEquals("设置免打扰失败，本地网络异常", ShadowToast.getTextOfLatestToast());
        assertNull(CommonDBUtils.getDbUtils().findById(DND.class, li.jid, null));
    }
}
