package com.rallano.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rallano.R;
import com.rallano.base.AbsSidebarAdapter;
import com.rallano.bean.Conversation;
import com.rallano.bean.Roster;
import com.rallano.host.Host;
import com.rallano.host.ImServer;
import com.rallano.host.PermissionPrompt;
import com.rallano.host.PhoneContacts;
import com.rallano.otherutils.CommonDBUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The contacts tab, a contact's card, adding by phone, friend requests, phone contacts. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    private ImServer.Account zhang;
    private ImServer.Account li;
    private ImServer.Account wang;
    private ImServer.Account ming;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        ImServer.Account[] users = Host.users(3);
        zhang = users[0];
        li = users[1];
        wang = users[2];
        ming = ImServer.addAccount("aming", "13800000004", "222222", "阿明");
    }

    private Activity contactsTab() throws Exception {
        Activity main = Host.login("zhangsan", "123456");
        Host.tap(main.findViewById(R.id.main_tab_bar), "通讯录");
        return main;
    }

    @Test
    public void contactsTabListsFriendsByIndexWithRequestsBadgeAndCount() throws Exception {
        ImServer.befriend(zhang, li);
        ImServer.befriend(zhang, wang);
        ImServer.befriend(zhang, ming);
        ImServer.addPendingRequest(ImServer.addAccount("zhaoliu", "13800000005", "1", "赵六"), zhang);
        ImServer.addRoom("项目群", li, zhang);
        Activity main = contactsTab();

        ListView list = (ListView) main.findViewById(R.id.contacts_lv);
        AbsSidebarAdapter<?> adapter = (AbsSidebarAdapter<?>) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(Arrays.asList("A", "L", "W"), Arrays.asList(adapter.getSections()));
        assertEquals(Arrays.asList("群聊", "1", "新的商友", "A", "阿明", "L", "李四", "W", "王五"), Host.texts(list));
        list.setSelection(list.getCount() - 1);
        Host.idle();
        assertTrue(Host.texts(list).contains("共3个好友"));

        Host.tap(list, "群聊");
        Activity groups = Host.follow();
        assertTrue(groups instanceof GroupListActivity);
        assertTrue(Host.texts(groups).contains("项目群"));
    }

    @Test
    public void friendCardShowsVcardChatsSetsRemarkAndDeletesFriend() throws Exception {
        ImServer.befriend(zhang, li);
        li.vcard.company = "招标公司";
        li.vcard.tel = "010-88886666";
        li.vcard.email = "lisi@corp.example";
        li.vcard.address = "北京";
        li.vcard.gender = "1";
        ImServer.queueOffline(li, zhang, "你好");
        Activity main = contactsTab();
        Host.tap(main.findViewById(R.id.contacts_lv), "李四");
        Activity card = Host.follow();
        assertTrue(card instanceof VcardActivity);
        assertTrue(Host.texts(card).containsAll(Arrays.asList("名片", "李四", "13800000002", "招标公司", "010-88886666",
                "lisi@corp.example", "北京", "发消息")));
        assertEquals(View.VISIBLE, card.findViewById(R.id.iv_gender).getVisibility());

        Host.tap(card.getWindow().getDecorView(), "发消息");
        Activity chat = Host.follow();
        assertTrue(chat instanceof ChatActivity);
        chat.finish();
        Host.idle();

        // 设置备注名: saved locally only, shown on the card and in the list
        card.findViewById(R.id.title_right_icon).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Host.tap(menu.getContentView(), "设置备注名");
        Activity remark = Host.follow();
        EditText name = (EditText) remark.findViewById(R.id.et_nick);
        assertEquals("李四", name.getText().toString());
        name.setText("老李");
        remark.findViewById(R.id.right_btn).performClick();
        Host.idle();
        assertEquals(card, Host.top());
        assertTrue(Host.texts(card).contains("老李"));
        assertEquals("老李", CommonDBUtils.getDbUtils().findById(Roster.class, li.jid, null).remarkName);
        assertEquals("", zhang.roster.get(li.jid).remarkName);
        card.finish();
        Host.idle();
        assertTrue(Host.texts(main.findViewById(R.id.contacts_lv)).contains("老李"));
        Host.tap(main.findViewById(R.id.contacts_lv), "老李");
        card = Host.follow();

        // 删除此好友 after the confirm dialog
        card.findViewById(R.id.title_right_icon).performClick();
        menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Host.tap(menu.getContentView(), "删除此好友");
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.custom_dialog_rr_positive).performClick();
        Host.idle();
        assertEquals("remove", zhang.roster.get(li.jid).subscription);
        assertEquals("remove", li.roster.get(zhang.jid).subscription);
        assertEquals("添加商友", ((TextView) card.findViewById(R.id.bt_add)).getText().toString());
        assertTrue(CommonDBUtils.getMyFriends().isEmpty());
        assertNull(CommonDBUtils.getDbUtils().findById(Conversation.class, li.jid, null));
        assertFalse(CommonDBUtils.getDbUtils().tableIsExist(com.rallano.bean.Message.class, CommonDBUtils.getMsgTableName(li.jid)));
        card.finish();
        Host.idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.contacts_null_rl).getVisibility());
        assertTrue(Host.texts(main).contains("暂无商友"));
    }

    @Test
    public void remarkKeepsASpaceTypedBetweenWords() throws Exception {
        ImServer.befriend(zhang, li);
        Activity main = contactsTab();
        Host.tap(main.findViewById(R.id.contacts_lv), "李四");
        Activity card = Host.follow();
        card.findViewById(R.id.title_right_icon).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Host.tap(menu.getContentView(), "设置备注名");
        EditText name = (EditText) Host.follow().findViewById(R.id.et_nick);
        name.setText("Li");
        name.append(" ");
        name.append("Si");
        assertEquals("Li Si", name.getText().toString());
    }

    private Activity lookup() throws Exception {
        Activity main = contactsTab();
        main.findViewById(R.id.title_right_icon).performClick();
        Activity add = Host.follow();
        Host.tap(add.getWindow().getDecorView(), "查找手机好友");
        return Host.follow();
    }

    private void search(Activity lookup, String text) {
        ((EditText) lookup.findViewById(R.id.input)).setText(text);
        lookup.findViewById(R.id.search_action_tv).performClick();
        Host.idle();
    }

    @Test
    public void addFriendByPhoneSendsInvitation() throws Exception {
        Activity lookup = lookup();
        assertTrue(lookup instanceof ExactLookupContactActivity);
        search(lookup, "13800000003");
        Activity card = Host.follow();
        assertTrue(card instanceof VcardActivity);
        assertTrue(Host.texts(card).containsAll(Arrays.asList("王五", "13800000003", "添加商友")));
        Host.tap(card.getWindow().getDecorView(), "添加商友");
        TextView add = (TextView) card.findViewById(R.id.bt_add);
        assertEquals("邀请已发送", add.getText().toString());
        assertFalse(add.isEnabled());
        assertEquals(Arrays.asList(zhang.jid), wang.pendingRequests);
        assertEquals("subscribe", CommonDBUtils.getDbUtils().findById(Roster.class, wang.jid, null).ask);

        // 王五 accepts on his side
        ImServer.answerRequest(wang, zhang, true);
        Host.idle();
        assertEquals("both", CommonDBUtils.getDbUtils().findById(Roster.class, wang.jid, null).subscription);
        assertEquals(View.INVISIBLE, add.getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.title_right_icon).getVisibility());
    }

    @Test
    public void lookupChecksTheNumberAndShowsNoDataOrErrors() throws Exception {
        Activity lookup = lookup();
        View noData = lookup.findViewById(R.id.no_data_view);
        for (String bad : new String[]{"1380000", "23800000003"}) {
            search(lookup, bad);
            assertEquals(View.VISIBLE, noData.getVisibility());
        }
        assertEquals(0, count("searchUserExtXI"));

        search(lookup, "13800000001");
        assertEquals("不可以搜索自己", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("searchUserExtXI"));

        search(lookup, "13900000000");
        assertEquals(View.VISIBLE, noData.getVisibility());
        assertEquals(1, count("searchUserExtXI"));

        ImServer.failNext.put("searchUserExtXI", 500);
        search(lookup, "13800000002");
        assertEquals("服务器错误", ShadowToast.getTextOfLatestToast());

        Host.setOnline(false);
        search(lookup, "13800000003");
        assertEquals("搜索用户失败，本地网络异常", ShadowToast.getTextOfLatestToast());
        assertEquals(2, count("searchUserExtXI"));
        assertEquals(lookup, Host.top());
        assertNull(Host.follow());
    }

    private static int count(String nativeName) {
        int n = 0;
        for (Object[] call : ImServer.calls) {
            if (nativeName.equals(call[0])) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void friendRequestsAreAcceptedOrRejectedInNewFriends() throws Exception {
        ImServer.Account zhao = ImServer.addAccount("zhaoliu", "13800000005", "1", "赵六");
        ImServer.addPendingRequest(wang, zhang);
        Activity main = contactsTab();
        ImServer.requestFriend(zhao, zhang);
        Host.idle();
        ListView contacts = (ListView) main.findViewById(R.id.contacts_lv);
        assertEquals(Arrays.asList("2", "新的商友", "共0个好友"), Host.texts(contacts));

        Host.tap(contacts, "新的商友");
        Activity requests = Host.follow();
        assertTrue(requests instanceof NewFriendActivity);
        ListView list = (ListView) requests.findViewById(R.id.newfriend_lv);
        assertEquals(Arrays.asList("拒绝", "接受", "赵六", "对方请求添加你为商友", "拒绝", "接受", "王五", "对方请求添加你为商友"),
                Host.texts(list));

        Host.tap(list.getChildAt(1), "拒绝");
        assertEquals(Arrays.asList("拒绝", "接受", "赵六", "对方请求添加你为商友"), Host.texts(list));
        assertTrue(zhang.pendingRequests.equals(Arrays.asList(zhao.jid)));
        assertEquals("none", wang.roster.get(zhang.jid).subscription);

        // the last request handled closes the screen
        Host.tap(list.getChildAt(0), "接受");
        assertTrue(requests.isFinishing());
        assertEquals("both", zhao.roster.get(zhang.jid).subscription);
        assertEquals("both", CommonDBUtils.getDbUtils().findById(Roster.class, zhao.jid, null).subscription);
        assertEquals(main, Host.top());
        assertEquals(Arrays.asList("Z", "赵六", "共1个好友"), Host.texts(contacts));
        Host.tap(contacts, "赵六");
        Activity card = Host.follow();
        assertEquals(View.VISIBLE, card.findViewById(R.id.bt_chat).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.title_right_icon).getVisibility());
    }

    private Activity addContact() throws Exception {
        Activity main = contactsTab();
        main.findViewById(R.id.title_right_icon).performClick();
        return Host.follow();
    }

    @Test
    public void registeredPhoneContactsAreListedAndCanBeAdded() throws Exception {
        ImServer.befriend(zhang, wang);
        PhoneContacts.add("老李", "+86 138 0000 0002", 2);
        PhoneContacts.add("小王", "13800000003", 2);
        PhoneContacts.add("我", "13800000001", 2);
        PhoneContacts.add("阿明座机", "13800000004", 1);
        PhoneContacts.add("公司", "010-12345678", 2);
        for (int i = 1; i <= 5; i++) {
            PhoneContacts.add("路人" + i, "1390000000" + i, 2);
        }
        Activity add = addContact();
        Host.tap(add.getWindow().getDecorView(), "通讯录好友");
        PermissionPrompt.answer(add, true);
        final Activity found = Host.follow();
        assertTrue(found instanceof EbNewContactsActivity);
        final RecyclerView rows = (RecyclerView) found.findViewById(R.id.contacts_rv);
        Host.waitFor("the registered contacts", () -> rows.getAdapter() != null);
        Host.idle();

        // 7 usable numbers: two batches of at most 5
        assertEquals(2, count("importContactsExtXI"));
        assertEquals(2, rows.getAdapter().getItemCount());
        View liRow = row(rows, "采招宝:李四");
        View wangRow = row(rows, "采招宝:王五");
        assertTrue(Host.texts(liRow).containsAll(Arrays.asList("添加", "老李")));
        assertEquals(Arrays.asList("已添加", "小王", "采招宝:王五"), Host.texts(wangRow));

        Host.tap(liRow, "添加");
        assertEquals(Arrays.asList(zhang.jid), li.pendingRequests);
        assertEquals(Arrays.asList("等待验证", "老李", "采招宝:李四"), Host.texts(row(rows, "采招宝:李四")));
        Host.tap(row(rows, "采招宝:王五"), "小王");
        assertTrue(Host.follow() instanceof VcardActivity);
    }

    /** The row of a RecyclerView showing {@code text}. */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Host.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row \"" + text + "\" in " + Host.texts(list));
    }

    @Test
    public void phoneContactsDeniedOrWithoutRegisteredUsers() throws Exception {
        PhoneContacts.add("路人", "13900000001", 2);
        Activity add = addContact();
        Host.tap(add.getWindow().getDecorView(), "通讯录好友");
        PermissionPrompt.answer(add, false);
        Activity denied = Host.follow();
        assertTrue(denied instanceof PermissionDeniedActivity);
        assertTrue(Host.texts(denied).containsAll(Arrays.asList("手机通讯录", "无法读取手机通讯录")));
        assertEquals(0, count("importContactsExtXI"));
        denied.finish();
        Host.idle();

        // allowed, but none of the numbers is registered
        Host.tap(add.getWindow().getDecorView(), "通讯录好友");
        PermissionPrompt.answer(add, true);
        final Activity found = Host.follow();
        Host.waitFor("the answer", () -> found.findViewById(R.id.no_data_view).getVisibility() == View.VISIBLE);
        assertEquals(1, count("importContactsExtXI"));
        Host.tap(found.getWindow().getDecorView(), "返回添加商友");
        assertEquals(add, Host.top());

        // the upload fails: the screen keeps waiting
        ImServer.failNext.put("importContactsExtXI", 500);
        Host.tap(add.getWindow().getDecorView(), "通讯录好友");
        final Activity waiting = Host.follow();
        Host.waitFor("the failed upload", () -> count("importContactsExtXI") == 2);
        Host.idle();
        assertEquals(View.GONE, waiting.findViewById(R.id.no_data_view).getVisibility());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
