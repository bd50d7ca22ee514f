package com.rallano.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rallano.R;
import com.rallano.bean.GroupInfo;
import com.rallano.host.Host;
import com.rallano.host.ImServer;
import com.rallano.otherutils.CommonDBUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Start a conversation or a group from the conversations tab. */
@RunWith(RobolectricTestRunner.class)
public class InitiateConversationActivityTest {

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
        ImServer.befriend(zhang, li);
        ImServer.befriend(zhang, wang);
    }

    /** Logs in, then conversations tab, "+", "发起会话". */
    private Activity openPicker() throws Exception {
        Activity main = Host.login("zhangsan", "123456");
        Host.tap(main.findViewById(R.id.main_tab_bar), "消息");
        main.findViewById(R.id.iv_actionbar_list).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.popupwindow_initiateConversation).performClick();
        Activity picker = Host.follow();
        assertTrue(picker instanceof InitiateConversationActivity);
        return picker;
    }

    /** Taps the friend's row in the picker. */
    static void pick(Activity picker, String name) {
        Host.tap(picker.findViewById(R.id.contacts_lv), name);
    }

    @Test
    public void twoPicksCreateTheGroupAndOpenItsChat() throws Exception {
        Activity picker = openPicker();
        assertTrue(Host.texts(picker).contains("发起会话"));
        pick(picker, "李四");
        pick(picker, "王五");
        TextView ok = (TextView) picker.findViewById(R.id.contacts_bottom_btn);
        assertEquals("确定(2)", ok.getText().toString());
        ok.performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        assertEquals("请稍候……", shadowOf((ProgressDialog) progress).getMessage().toString());

        Host.idle();
        Activity chat = Host.follow();
        assertTrue(chat instanceof GroupChatActivity);
        assertTrue(picker.isDestroyed());
        assertFalse(progress.isShowing());
        ImServer.Room room = ImServer.rooms.values().iterator().next();
        assertEquals(room.jid, ((GroupChatActivity) chat).groupName);
        assertTrue(room.jid.endsWith("_100001@conference.im.chat-one.example"));
        assertEquals("张三,李四,王五", room.subject);
        assertEquals(Arrays.asList(zhang.jid, li.jid, wang.jid), Arrays.asList(room.members.keySet().toArray()));
        assertEquals("owner", room.members.get(zhang.jid).affiliation);
        assertEquals("owner", CommonDBUtils.getGroupInfo(room.jid).affiliation);
        assertTrue(Host.texts(chat).containsAll(Arrays.asList("张三,李四,王五", "您邀请李四,王五加入了群聊")));
    }

    @Test
    public void onePickOpensTheChatWithThatFriend() throws Exception {
        Activity picker = openPicker();
        pick(picker, "李四");
        picker.findViewById(R.id.contacts_bottom_btn).performClick();
        Activity chat = Host.follow();
        assertTrue(chat instanceof ChatActivity);
        assertEquals(li.jid, ((ChatActivity) chat).user.jid);
        assertTrue(ImServer.rooms.isEmpty());
    }

    @Test
    public void groupNameIsTheMemberNamesCutAt32Characters() throws Exception {
        li.vcard.nickName = "北京市朝阳区建设工程招标代理有限公司李四";
        wang.vcard.nickName = "上海浦东新区政府采购中心王五";
        Activity picker = openPicker();
        pick(picker, li.vcard.nickName);
        pick(picker, wang.vcard.nickName);
        picker.findViewById(R.id.contacts_bottom_btn).performClick();
        Host.idle();
        Host.follow();
        String subject = ImServer.rooms.values().iterator().next().subject;
        assertEquals(("张三," + li.vcard.nickName + "," + wang.vcard.nickName).substring(0, 32), subject);
    }

    @Test
    public void aGroupTakesAtMost100AndNeedsTheNetwork() throws Exception {
        for (int i = 0; i < 98; i++) {
            ImServer.befriend(zhang, ImServer.addAccount("u" + i, "139" + (10000000 + i), "1", "商友" + i));
        }
        Activity picker = openPicker();
        ListView list = (ListView) picker.findViewById(R.id.contacts_lv);
        ListAdapter adapter = list.getAdapter();
        assertEquals(100, adapter.getCount());
        // me and 99 picked make 100; the 100th pick is refused
        for (int i = 0; i < 100; i++) {
            list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
        }
        Host.idle();
        assertEquals("群内成员最多100人！", ShadowToast.getTextOfLatestToast());
        assertEquals("确定(99)", ((TextView) picker.findViewById(R.id.contacts_bottom_btn)).getText().toString());

        Host.setOnline(false);
        picker.findViewById(R.id.contacts_bottom_btn).performClick();
        Host.idle();
        assertEquals("网络中断，请连接网络", ShadowToast.getTextOfLatestToast());
        assertTrue(ImServer.rooms.isEmpty());
        assertNull(Host.follow());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.contacts_bottom).getVisibility());
    }
}
