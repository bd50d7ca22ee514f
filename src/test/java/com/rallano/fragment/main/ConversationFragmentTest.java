package com.rallano.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rallano.R;
import com.rallano.activity.AddContactActivity;
import com.rallano.activity.ChatActivity;
import com.rallano.activity.ConversationSearchFgActivity;
import com.rallano.activity.InitiateConversationActivity;
import com.rallano.activity.VcardActivity;
import com.rallano.bean.Conversation;
import com.rallano.bean.User;
import com.rallano.host.Host;
import com.rallano.host.ImServer;
import com.rallano.otherutils.CommonDBUtils;
import com.rallano.qrcode.QRcodeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** The conversations tab and local search from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ConversationFragmentTest {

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

    /** Logs in and opens the conversations tab. */
    private Activity conversations() throws Exception {
        Activity main = Host.login("zhangsan", "123456");
        Host.tap(main.findViewById(R.id.main_tab_bar), "消息");
        return main;
    }

    private static View tab(Activity main) {
        return ((LinearLayout) main.findViewById(R.id.main_tab_bar)).getChildAt(1);
    }

    /** The tab's number badge, or "" when it shows none. */
    private static String badge(Activity main) {
        TextView number = (TextView) tab(main).findViewById(R.id.main_tab_num_red);
        return number.getVisibility() == View.VISIBLE ? number.getText().toString() : "";
    }

    /** The conversation row whose name is {@code name}, null when there is none. */
    private static View row(Activity main, String name) {
        ListView lv = (ListView) main.findViewById(R.id.conversation_lv);
        for (int i = 0; i < lv.getChildCount(); i++) {
            if (name.equals(((TextView) lv.getChildAt(i).findViewById(R.id.name)).getText().toString())) {
                return lv.getChildAt(i);
            }
        }
        return null;
    }

    private static String unread(View row) {
        TextView number = (TextView) row.findViewById(R.id.unread_msg_number);
        return number.getVisibility() == View.VISIBLE ? number.getText().toString() : "";
    }

    @Test
    public void listsChatsWithUnreadCountsAndDeletesOnLongPress() throws Exception {
        ImServer.queueOffline(li, zhang, "在吗");
        ImServer.queueOffline(li, zhang, "明天开会");
        ImServer.queueOffline(wang, zhang, "报价单已发");
        Activity main = conversations();
        assertEquals("2", unread(row(main, "李四")));
        assertEquals("1", unread(row(main, "王五")));
        assertEquals("3", badge(main));

        // a new message refreshes the row and the badge
        ImServer.sendChat(li, zhang, "收到请回复");
        Host.idle();
        View liRow = row(main, "李四");
        assertEquals("3", unread(liRow));
        assertEquals("收到请回复", ((TextView) liRow.findViewById(R.id.message)).getText().toString());
        assertEquals("4", badge(main));

        // reading the chat clears its count
        Host.tap(liRow, "李四");
        Activity chat = Host.follow();
        assertTrue(chat instanceof ChatActivity);
        chat.onBackPressed();
        Host.idle();
        assertEquals("", unread(row(main, "李四")));
        assertEquals("1", badge(main));

        // long press 删除: the chat and its messages are gone
        row(main, "王五").performLongClick();
        Host.idle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("删除", menu.getListView().getAdapter().getItem(0).toString());
        shadowOf(menu).clickOnItem(0);
        Host.idle();
        assertEquals(null, row(main, "王五"));
        assertEquals("", badge(main));
        assertTrue(CommonDBUtils.getDbUtils().findAll(com.rallano.bean.Message.class, CommonDBUtils.getMsgTableName(wang.jid)).isEmpty());
        List<Conversation> left = CommonDBUtils.getConversations();
        assertEquals(1, left.size());
        assertEquals(li.jid, left.get(0).id);
    }

    @Test
    public void emptyListShowsPlaceholderAndPlusOpensItsThreeTargets() throws Exception {
        Activity main = conversations();
        assertEquals(View.VISIBLE, main.findViewById(R.id.conversation_null_rl).getVisibility());
        assertTrue(Host.texts(main).contains("暂无消息"));

        int[] items = {R.id.popupwindow_initiateConversation, R.id.popupwindow_add_person, R.id.popupwindow_qrcode};
        Class<?>[] targets = {InitiateConversationActivity.class, AddContactActivity.class, QRcodeActivity.class};
        for (int i = 0; i < items.length; i++) {
            main.findViewById(R.id.iv_actionbar_list).performClick();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            popup.getContentView().findViewById(items[i]).performClick();
            assertFalse(popup.isShowing());
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(targets[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void searchFindsContactsAndMessagesAndOpensTheChat() throws Exception {
        ImServer.queueOffline(li, zhang, "下午三点的会议取消");
        Activity main = conversations();
        main.findViewById(R.id.iv_actionbar_search).performClick();
        Activity search = Host.follow();
        assertTrue(search instanceof ConversationSearchFgActivity);
        EditText box = (EditText) search.findViewById(R.id.et_search);

        box.setText("李");
        Host.idle();
        List<String> texts = Host.texts(search.findViewById(R.id.lv_search_result));
        assertTrue(texts.toString(), texts.contains("联系人") && texts.contains("李四"));

        box.setText("会议");
        Host.idle();
        ListView results = (ListView) search.findViewById(R.id.lv_search_result);
        texts = Host.texts(results);
        assertTrue(texts.toString(), texts.contains("聊天记录") && texts.contains("会话：下午三点的会议取消"));
        assertFalse(texts.contains("联系人"));
        results.performItemClick(results.getChildAt(1), 1, 1);
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(li.jid, ((User) opened.getParcelableExtra("user")).jid);
        assertEquals(0, opened.getIntExtra("index", -1));

        box.setText("找不到的内容");
        Host.idle();
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_search_result).getVisibility());
    }

    @Test
    public void searchFindsAGroupWhoseNameHasCapitals() throws Exception {
        ImServer.addRoom("ABC项目群", li, zhang);
        Activity main = conversations();
        main.findViewById(R.id.iv_actionbar_search).performClick();
        Activity search = Host.follow();
        ((EditText) search.findViewById(R.id.et_search)).setText("abc");
        Host.idle();
        List<String> texts = Host.texts(search.findViewById(R.id.lv_search_result));
        assertTrue(texts.toString(), texts.contains("ABC项目群"));
    }

    @Test
    public void contactSearchOpensTheCard() throws Exception {
        Activity main = Host.login("zhangsan", "123456");
        Host.tap(main.findViewById(R.id.main_tab_bar), "通讯录");
        // focusing the search box opens the search screen
        main.findViewById(R.id.search_et).requestFocus();
        Host.idle();
        Activity search = Host.follow();
        ((EditText) search.findViewById(R.id.et_search)).setText("王");
        Host.idle();
        ListView results = (ListView) search.findViewById(R.id.lv_search_result);
        assertTrue(Host.texts(results).contains("王五"));
        results.performItemClick(results.getChildAt(1), 1, 1);
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(VcardActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(wang.jid, ((User) opened.getParcelableExtra("user")).jid);
    }
}
