package com.rallano.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.rallano.R;
import com.rallano.bean.GroupUser;
import com.rallano.bean.Message;
import com.rallano.host.Host;
import com.rallano.host.ImServer;
import com.rallano.otherutils.CommonDBUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J21: the group list, and text messages in a group chat. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatActivityTest {

    private ImServer.Account zhang;
    private ImServer.Account li;
    private ImServer.Account wang;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        zhang = ImServer.addAccount("zhangsan", "13800000001", "123456", "张三");
        li = ImServer.addAccount("lisi", "13800000002", "654321", "李四");
        wang = ImServer.addAccount("wangwu", "13800000003", "111111", "王五");
        ImServer.befriend(zhang, li);
    }

    /** Contacts tab, header "群聊", the group's row. */
    static Activity openGroup(Activity main, String name) {
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(2).performClick();
        Host.idle();
        main.findViewById(R.id.contacts_group).performClick();
        Activity list = Host.follow();
        assertTrue(list instanceof GroupListActivity);
        ListView lv = (ListView) list.findViewById(R.id.grouplist_lv);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            if (Host.texts(row).contains(name)) {
                lv.performItemClick(row, i, i);
                Activity chat = Host.follow();
                assertTrue(chat instanceof GroupChatActivity);
                return chat;
            }
        }
        throw new AssertionError("no group " + name);
    }

    /** The texts of every message row, in order. */
    static List<List<String>> rows(Activity chat) {
        ListView lv = (ListView) chat.findViewById(R.id.chat_lv);
        ListAdapter adapter = lv.getAdapter();
        List<List<String>> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            List<String> texts = Host.texts(adapter.getView(i, null, lv));
            texts.removeIf(t -> t.matches("\\d\\d:\\d\\d"));
            out.add(texts);
        }
        return out;
    }

    @Test
    public void anInvitedMemberChatsWithTheGroup() throws Exception {
        Activity main = Host.login("zhangsan", "123456");
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(2).performClick();
        Host.idle();
        assertEquals(View.GONE, main.findViewById(R.id.contacts_group).getVisibility());

        // 李四 makes a group with 王五 and adds me
        ImServer.Room room = ImServer.addRoom("项目群", li, wang);
        ImServer.invite(li, room, zhang);
        Host.idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.contacts_group).getVisibility());
        Activity chat = openGroup(main, "项目群");
        assertEquals(Arrays.asList(Arrays.asList("李四邀请你加入了群聊")), rows(chat));

        ((EditText) chat.findViewById(R.id.chat_input)).setText("大家好");
        chat.findViewById(R.id.chat_send).performClick();
        Host.idle();
        // both members have it, from the room and from me; the receipt marks it sent
        Message toLi = li.offline.get(0);
        assertEquals(room.jid, toLi.fromUser);
        assertEquals("100001", toLi.username);
        assertEquals("大家好", new String(Base64.decode(toLi.body, Base64.DEFAULT), "UTF-8"));
        assertEquals(1, wang.offline.size());
        Message mine = CommonDBUtils.MessageDB.findLastMessage(CommonDBUtils.getMsgTableName(room.jid));
        assertEquals(2, mine.status);

        ImServer.sendToRoom(li, room, "欢迎");
        ImServer.sendToRoom(wang, room, "你好");
        Host.idle();
        assertEquals(Arrays.asList(Arrays.asList("李四邀请你加入了群聊"), Arrays.asList("大家好"),
                Arrays.asList("李四", "欢迎"), Arrays.asList("王五", "你好")), rows(chat));
        assertTrue(zhang.offline.isEmpty());

        ((EditText) chat.findViewById(R.id.chat_input)).setText("  ");
        chat.findViewById(R.id.chat_send).performClick();
        Host.idle();
        assertEquals("不能输入空消息", ShadowToast.getTextOfLatestToast());
        assertEquals(4, rows(chat).size());
    }

    @Test
    public void aFormerMembersMessageIsNamedFromTheServer() throws Exception {
        ImServer.Room room = ImServer.addRoom("项目群", li, zhang, wang);
        ImServer.sendToRoom(wang, room, "我先走了");
        ImServer.leave(wang, room);
        Activity main = Host.login("zhangsan", "123456");
        assertEquals(null, CommonDBUtils.getGroupUserInfo(room.jid, wang.jid));

        Activity chat = openGroup(main, "项目群");
        assertEquals(Arrays.asList(Arrays.asList("王五", "我先走了")), rows(chat));
        GroupUser former = CommonDBUtils.getGroupUserInfo(room.jid, wang.jid);
        assertEquals("remove", former.flag);
    }
}
