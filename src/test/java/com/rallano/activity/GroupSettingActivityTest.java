package com.rallano.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.rallano.R;
import com.rallano.bean.DND;
import com.rallano.host.Host;
import com.rallano.host.ImServer;
import com.rallano.otherutils.CommonDBUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Group settings. */
@RunWith(RobolectricTestRunner.class)
public class GroupSettingActivityTest {

    private ImServer.Account zhang;
    private ImServer.Account li;
    private ImServer.Account wang;
    private ImServer.Account zhao;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        ImServer.Account[] users = Host.users(3);
        zhang = users[0];
        li = users[1];
        wang = users[2];
        zhao = ImServer.addAccount("zhaoliu", "13800000004", "111111", "赵六");
        ImServer.befriend(zhang, li);
        ImServer.befriend(zhang, zhao);
    }

    private static Activity openSettings(Activity chat) {
        chat.findViewById(R.id.title_right_icon).performClick();
        Activity settings = Host.follow();
        assertTrue(settings instanceof GroupSettingActivity);
        return settings;
    }

    /** The member grid's labels. */
    private static List<String> grid(Activity settings) {
        GridView gv = (GridView) settings.findViewById(R.id.groupsetting_gv);
        ListAdapter a = ((android.widget.WrapperListAdapter) gv.getAdapter()).getWrappedAdapter();
        List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            out.addAll(Host.texts(a.getView(i, null, gv)));
        }
        return out;
    }

    /** Taps the grid cell with {@code label}, also one the screen doesn't show (a big room). */
    private static void tapGrid(Activity settings, String label) {
        GridView gv = (GridView) settings.findViewById(R.id.groupsetting_gv);
        ListAdapter a = gv.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            View v = a.getView(i, null, gv);
            if (Host.texts(v).equals(Arrays.asList(label))) {
                gv.performItemClick(v, i, a.getItemId(i));
                Host.idle();
                return;
            }
        }
        throw new AssertionError("no " + label);
    }

    /** The names the group list shows. */
    private static List<String> groups(Activity list) {
        android.widget.ListView lv = (android.widget.ListView) list.findViewById(R.id.grouplist_lv);
        List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            out.addAll(Host.texts(lv.getAdapter().getView(i, null, lv)));
        }
        return out;
    }

    /** Opens the name (or my nickname) dialog and types the text. */
    private static AlertDialog edit(Activity settings, int row, String text) {
        settings.findViewById(row).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.dialog_groupnick_et)).setText(text);
        return d;
    }

    private static String hint(AlertDialog d) {
        return Host.texts(d.findViewById(R.id.dialog_groupnick_msg)).toString();
    }

    private static void ok(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
    }

    @Test
    public void ownerRenamesSetsNicknameMutesAddsAndRemoves() throws Exception {
        ImServer.Room room = ImServer.addRoom("项目群", zhang, li, wang);
        Activity chat = GroupChatActivityTest.openGroup(Host.login("zhangsan", "123456"), "项目群");
        Activity settings = openSettings(chat);
        assertEquals(Arrays.asList("张三", "李四", "王五", "添加", "删除"), grid(settings));
        assertTrue(Host.texts(settings).containsAll(Arrays.asList("群聊名称", "项目群", "我在本群的昵称", "张三", "消息免打扰")));

        ok(edit(settings, R.id.group_setting_groupnick_rl, "新项目群"));
        assertEquals("新项目群", room.subject);
        ok(edit(settings, R.id.group_setting_groupusernick_rl, "老张"));
        assertEquals("老张", room.members.get(zhang.jid).nickName);
        assertTrue(Host.texts(settings).containsAll(Arrays.asList("新项目群", "老张")));

        settings.findViewById(R.id.conversation_setting_iv).performClick();
        Host.idle();
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("room", zhang.dnd.get(room.jid));
        assertEquals("room", CommonDBUtils.getDbUtils().findById(DND.class, room.jid, null).DNDType);
        settings.findViewById(R.id.conversation_setting_iv).performClick();
        Host.idle();
        assertTrue(zhang.dnd.isEmpty());

        // 添加: the picker shows the members checked; the new member's chat comes back on top
        tapGrid(settings, "添加");
        Activity picker = Host.follow();
        assertTrue(Host.texts(picker).contains("添加联系人"));
        InitiateConversationActivityTest.pick(picker, "赵六");
        picker.findViewById(R.id.contacts_bottom_btn).performClick();
        Host.idle();
        assertSame(chat, Host.follow());
        assertTrue(settings.isDestroyed());
        assertTrue(room.members.containsKey(zhao.jid));

        // 删除, then the member
        settings = openSettings(chat);
        tapGrid(settings, "删除");
        tapGrid(settings, "李四");
        assertFalse(room.members.containsKey(li.jid));
        assertEquals(Arrays.asList("老张", "王五", "赵六", "添加", "删除"), grid(settings));
        settings.findViewById(R.id.title_left_icon).performClick();
        Host.idle();
        assertEquals("新项目群", ((android.widget.TextView) chat.findViewById(R.id.title_text)).getText().toString());
        assertEquals(Arrays.asList(Arrays.asList("您将群名称变更为新项目群"), Arrays.asList("您邀请赵六加入了群聊"),
                Arrays.asList("您将李四移出了群")), GroupChatActivityTest.rows(chat));
    }

    @Test
    public void nameAndNicknameDialogsCheckTheText() throws Exception {
        ImServer.addRoom("项目群", zhang, li);
        Activity settings = openSettings(GroupChatActivityTest.openGroup(Host.login("zhangsan", "123456"), "项目群"));
        int calls = ImServer.calls.size();

        AlertDialog d = edit(settings, R.id.group_setting_groupnick_rl, "新");
        assertEquals("[输入内容少于2字符]", hint(d));
        ok(d);
        assertTrue(d.isShowing());
        ((EditText) d.findViewById(R.id.dialog_groupnick_et)).setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三");
        assertEquals("[输入内容大于32字符]", hint(d));
        ((EditText) d.findViewById(R.id.dialog_groupnick_et)).setText("新群!");
        assertEquals("[只能输入字母，中文，数字，减号，英文逗号及下划线]", hint(d));
        ok(d);
        assertTrue(d.isShowing());
        // unchanged text just closes
        ((EditText) d.findViewById(R.id.dialog_groupnick_et)).setText("项目群");
        assertEquals("[]", hint(d));
        ok(d);
        assertFalse(d.isShowing());

        d = edit(settings, R.id.group_setting_groupusernick_rl, "一二三四五六七八九十一二三四五六七");
        assertEquals("[输入内容大于16字符]", hint(d));
        ((EditText) d.findViewById(R.id.dialog_groupnick_et)).setText("张,三");
        assertEquals("[只能输入字母，中文，数字，减号及下划线]", hint(d));
        ok(d);
        assertTrue(d.isShowing());
        assertEquals(calls, ImServer.calls.size());
    }

    @Test
    public void leavingTheGroupClosesItsChat() throws Exception {
        ImServer.Room owned = ImServer.addRoom("我的群", zhang, li, wang);
        ImServer.Room joined = ImServer.addRoom("李四的群", li, zhang, wang);
        ImServer.Room other = ImServer.addRoom("王五的群", wang, li, zhang);
        Activity main = Host.login("zhangsan", "123456");

        // a member leaves
        Activity chat = GroupChatActivityTest.openGroup(main, "李四的群");
        openSettings(chat).findViewById(R.id.group_setting_btn).performClick();
        Host.idle();
        assertTrue(chat.isDestroyed());
        assertEquals(Arrays.asList(li.jid, wang.jid), Arrays.asList(joined.members.keySet().toArray()));
        assertNull(CommonDBUtils.getGroupInfo(joined.jid));
        assertEquals(Arrays.asList("我的群", "王五的群"), groups(Host.top()));

        // the owner leaves: the room goes to the next member
        Host.top().finish();
        Host.idle();
        chat = GroupChatActivityTest.openGroup(main, "我的群");
        openSettings(chat).findViewById(R.id.group_setting_btn).performClick();
        Host.idle();
        assertTrue(chat.isDestroyed());
        assertEquals("owner", owned.members.get(li.jid).affiliation);
        assertFalse(owned.members.containsKey(zhang.jid));
        assertNull(CommonDBUtils.getGroupInfo(owned.jid));
        assertEquals(Arrays.asList("王五的群"), groups(Host.top()));

        // the owner removes me
        Host.top().finish();
        Host.idle();
        chat = GroupChatActivityTest.openGroup(main, "王五的群");
        ImServer.kick(wang, other, zhang.jid);
        Host.idle();
        assertTrue(chat.isDestroyed());
        assertNull(CommonDBUtils.getGroupInfo(other.jid));
        assertEquals("您被王五移出了群！", CommonDBUtils.MessageDB.findLastMessage(CommonDBUtils.getMsgTableName(other.jid)).body);
    }

    private static void nextMillisecond() throws Exception {
        final long now = System.currentTimeMillis();
        Host.waitFor("the next millisecond", () -> System.currentTimeMillis() > now);
    }

    @Test
    public void othersLeavingShowAsSystemMessages() throws Exception {
        ImServer.Room room = ImServer.addRoom("项目群", li, zhang, wang, zhao);
        Activity chat = GroupChatActivityTest.openGroup(Host.login("zhangsan", "123456"), "项目群");
        // the app stamps each notice with its arrival millisecond, so they come a millisecond apart
        ImServer.leave(wang, room);
        nextMillisecond();
        ImServer.kick(li, room, zhao.jid);
        nextMillisecond();
        ImServer.leave(li, room);
        Host.idle();
        assertEquals(Arrays.asList(Arrays.asList("王五退出了群聊"), Arrays.asList("李四将赵六移出了群"),
                Arrays.asList("李四退出了群聊,张三成为了群主")), GroupChatActivityTest.rows(chat));
        assertEquals("owner", CommonDBUtils.getGroupInfo(room.jid).affiliation);
        assertEquals(Arrays.asList("张三", "添加", "删除"), grid(openSettings(chat)));
    }

    @Test
    public void aMemberRemovedWhileOfflineGoesAloneAtTheNextLogin() throws Exception {
        ImServer.Room room = ImServer.addRoom("项目群", li, zhang, wang, zhao);
        Activity main = Host.login("zhangsan", "123456");
        ImServer.socketError(887);
        ImServer.kick(li, room, wang.jid);
        Host.waitFor("the new session", () -> ImServer.session == zhang);
        Host.idle();
        assertEquals(Arrays.asList("张三", "李四", "赵六", "添加"), grid(openSettings(GroupChatActivityTest.openGroup(main, "项目群"))));
    }

    @Test
    public void theServerRefusesMembersOverTheCap() throws Exception {
        ImServer.Account[] others = new ImServer.Account[97];
        for (int i = 0; i < others.length; i++) {
            others[i] = ImServer.addAccount("u" + i, "139" + (10000000 + i), "1", "商友" + i);
        }
        ImServer.Room room = ImServer.addRoom("大群", zhang, others);
        ImServer.invite(zhang, room, li);
        Activity chat = GroupChatActivityTest.openGroup(Host.login("zhangsan", "123456"), "大群");
        tapGrid(openSettings(chat), "添加");
        Activity picker = Host.follow();
        InitiateConversationActivityTest.pick(picker, "赵六");
        // meanwhile the room fills up
        ImServer.invite(li, room, wang);
        picker.findViewById(R.id.contacts_bottom_btn).performClick();
        Host.idle();
        assertSame(chat, Host.follow());
        assertEquals(100, room.members.size());
        assertFalse(room.members.containsKey(zhao.jid));
        List<List<String>> rows = GroupChatActivityTest.rows(chat);
        assertEquals(Arrays.asList("；群成员已达到上限，您邀请的赵六未能加入群聊"), rows.get(rows.size() - 1));
    }
}
