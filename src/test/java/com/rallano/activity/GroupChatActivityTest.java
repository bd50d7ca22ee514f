package com.rallano.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.rallano.R;
import com.rallano.bean.GroupUser;
import com.rallano.bean.Message;
import com.rallano.host.DeviceApps;
import com.rallano.host.Host;
import com.rallano.host.ImServer;
import com.rallano.host.PermissionPrompt;
import com.rallano.host.UpYunStorage;
import com.rallano.otherutils.CommonDBUtils;
import com.rallano.util.EbnewFilePathUtils;
import com.rallano.util.filetransfer.VoicePlayClickListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The group list, and text, image and voice messages in a group chat. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatActivityTest {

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
    }

    /** Contacts tab, header "群聊", the group's row. */
    static Activity openGroup(Activity main, String name) {
        Host.tap(main.findViewById(R.id.main_tab_bar), "通讯录");
        main.findViewById(R.id.contacts_group).performClick();
        Activity list = Host.follow();
        assertTrue(list instanceof GroupListActivity);
        Host.tap(list.findViewById(R.id.grouplist_lv), name);
        Activity chat = Host.follow();
        assertTrue(chat instanceof GroupChatActivity);
        return chat;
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

    /** The room's last message in the local DB. */
    private static Message lastStored(ImServer.Room room) {
        return CommonDBUtils.MessageDB.findLastMessage(CommonDBUtils.getMsgTableName(room.jid));
    }

    @Test
    public void anInvitedMemberChatsWithTheGroup() throws Exception {
        Activity main = Host.login("zhangsan", "123456");
        Host.tap(main.findViewById(R.id.main_tab_bar), "通讯录");
        assertEquals(View.GONE, main.findViewById(R.id.contacts_group).getVisibility());

        // 李四 makes a group with 王五 and adds me
        ImServer.Room room = ImServer.addRoom("项目群", li, wang);
        ImServer.invite(li, room, zhang);
        Host.idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.contacts_group).getVisibility());
        Activity chat = openGroup(main, "项目群");
        assertEquals(Arrays.asList(Arrays.asList("李四邀请你加入了群聊")), rows(chat));

        ChatActivityTest.send(chat, "大家好");
        // both members have it, from the room and from me; the receipt marks it sent
        Message toLi = li.offline.get(0);
        assertEquals(room.jid, toLi.fromUser);
        assertEquals("100001", toLi.username);
        assertEquals("大家好", ChatActivityTest.decode(toLi.body));
        assertEquals(1, wang.offline.size());
        assertEquals(2, lastStored(room).status);

        ImServer.sendToRoom(li, room, "欢迎");
        ImServer.sendToRoom(wang, room, "你好");
        Host.idle();
        assertEquals(Arrays.asList(Arrays.asList("李四邀请你加入了群聊"), Arrays.asList("大家好"),
                Arrays.asList("李四", "欢迎"), Arrays.asList("王五", "你好")), rows(chat));
        assertTrue(zhang.offline.isEmpty());

        ChatActivityTest.send(chat, "  ");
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

    @Test
    public void mediaInAGroup() throws Exception {
        ImServer.Room room = ImServer.addRoom("项目群", li, zhang, wang);
        Activity chat = openGroup(Host.login("zhangsan", "123456"), "项目群");

        // an image from the gallery goes to the group bucket and to both members
        chat.findViewById(R.id.chat_add).performClick();
        Host.idle();
        Host.tap(chat.getWindow().getDecorView(), "相册");
        DeviceApps.pick(chat, DeviceApps.photo("IMG_0001.jpg", 640, 480));
        Host.waitFor("the image message", () -> li.offline.size() == 1);
        Message image = li.offline.get(0);
        assertEquals(room.jid, image.fromUser);
        assertEquals("2", image.contenttype);
        String url = ChatActivityTest.decode(image.body.split("\\$")[0]);
        String name = url.substring(url.lastIndexOf('/') + 1);
        assertNotNull(UpYunStorage.files.get("/shangmai-image-group/" + name));
        assertTrue(Base64.decode(image.body.split("\\$")[1], Base64.DEFAULT).length > 0);
        assertEquals("2", wang.offline.get(0).contenttype);
        Host.waitFor("the image's receipt", () -> lastStored(room).status == 2);
        // and one from the camera, once the camera is allowed
        chat.findViewById(R.id.chat_add).performClick();
        Host.idle();
        Host.tap(chat.getWindow().getDecorView(), "拍照");
        PermissionPrompt.answer(chat, true);
        DeviceApps.takePhoto(chat, DeviceApps.photo("IMG_0002.jpg", 480, 640));
        Host.waitFor("the camera image", () -> wang.offline.size() == 2);
        assertEquals("2", li.offline.get(1).contenttype);
        assertEquals(2, UpYunStorage.files.size());

        // hold to talk: a 3 s voice
        chat.findViewById(R.id.chat_voice).performClick();
        View press = chat.findViewById(R.id.chat_press);
        long t = SystemClock.uptimeMillis();
        press.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Host.idle();
        Host.advance(3000);
        press.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        Host.idle();
        Host.waitFor("the voice message", () -> li.offline.size() == 3);
        Message voice = li.offline.get(2);
        assertEquals("1", voice.contenttype);
        assertEquals("3", voice.duration);
        url = ChatActivityTest.decode(voice.body);
        assertNotNull(UpYunStorage.files.get("/shangmai-voice-group/" + url.substring(url.lastIndexOf('/') + 1)));
        assertEquals(3, wang.offline.size());
        Host.waitFor("the voice's receipt", () -> lastStored(room).status == 2);

        // 王五 sends a picture: it shows under his name, a tap opens the original
        byte[] picture = Files.readAllBytes(DeviceApps.photo("IMG_0003.jpg", 640, 480).toPath());
        UpYunStorage.files.put("/shangmai-image-group/member.jpg", picture);
        ImServer.sendToRoom(wang, room, "2", ChatActivityTest.b64("http://image-group-bucket.example/member.jpg".getBytes(StandardCharsets.UTF_8))
                + "$" + ChatActivityTest.b64(picture), 0);
        Host.idle();
        assertEquals("王五", rows(chat).get(rows(chat).size() - 1).get(0));
        ChatActivityTest.lastRow(chat, R.id.chat_item_left_chat_image).performClick();
        Activity browser = Host.follow();
        assertTrue(browser instanceof ImageBrowserActivity);
        File original = new File(EbnewFilePathUtils.get().getImageCachePath() + "member.jpg");
        Host.waitFor("the original image", () -> original.exists() && ((ImageView) browser.findViewById(R.id.iv_photo)).getDrawable() != null);
        assertArrayEquals(picture, Files.readAllBytes(original.toPath()));
        browser.finish();
        Host.idle();

        // 李四 sends a 2 s voice: it shows under his name, a tap downloads and plays it
        byte[] amr = new byte[6 + 100 * 32];
        System.arraycopy("#!AMR\n".getBytes(StandardCharsets.US_ASCII), 0, amr, 0, 6);
        UpYunStorage.files.put("/shangmai-voice-group/member.amr", amr);
        ImServer.sendToRoom(li, room, "1", ChatActivityTest.b64("http://voice-group-bucket.example/member.amr".getBytes(StandardCharsets.UTF_8)), 2);
        Host.idle();
        assertEquals(Arrays.asList("李四", "2''"), rows(chat).get(rows(chat).size() - 1));
        ChatActivityTest.lastRow(chat, R.id.chat_item_left_chat_image).performClick();
        Host.waitFor("the voice playing", () -> VoicePlayClickListener.isPlaying);
        assertArrayEquals(amr, Files.readAllBytes(new File(EbnewFilePathUtils.get().getVoiceCachePath() + "member.amr").toPath()));
        Host.advance(2000);
        assertFalse(VoicePlayClickListener.isPlaying);
    }

    @Test
    public void aVoiceCancelledBySlidingUpIsNotSentAtTheTimeLimit() throws Exception {
        ImServer.addRoom("项目群", li, zhang, wang);
        Activity chat = openGroup(Host.login("zhangsan", "123456"), "项目群");
        chat.findViewById(R.id.chat_voice).performClick();
        View press = chat.findViewById(R.id.chat_press);
        long t = SystemClock.uptimeMillis();
        press.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Host.idle();
        press.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 10, -80, 0));
        Host.advance(61000);
        press.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, -80, 0));
        Host.idle();
        assertTrue(li.offline.isEmpty());

        // the next hold to talk is sent
        t = SystemClock.uptimeMillis();
        press.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Host.idle();
        press.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 10, 12, 0));
        Host.advance(3000);
        press.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        Host.idle();
        Host.waitFor("the voice message", () -> li.offline.size() == 1);
        assertEquals("3", li.offline.get(0).duration);
    }

    @Test
    public void aHoldToTalkCancelledBySystemLetsTheNextOneBeSent() throws Exception {
        ImServer.addRoom("项目群", li, zhang, wang);
        Activity chat = openGroup(Host.login("zhangsan", "123456"), "项目群");
        chat.findViewById(R.id.chat_voice).performClick();
        View press = chat.findViewById(R.id.chat_press);
        long t = SystemClock.uptimeMillis();
        press.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Host.idle();
        Host.advance(2000);
        press.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 10, 10, 0));
        Host.idle();
        assertEquals(View.INVISIBLE, chat.findViewById(R.id.recording_container).getVisibility());

        t = SystemClock.uptimeMillis();
        press.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Host.idle();
        Host.advance(3000);
        press.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        Host.idle();
        Host.waitFor("the voice message", () -> li.offline.size() == 1);
        assertEquals("3", li.offline.get(0).duration);
    }
}
