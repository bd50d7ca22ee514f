package com.rallano.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rallano.R;
import com.rallano.bean.Favorite;
import com.rallano.bean.Message;
import com.rallano.bean.User;
import com.rallano.host.DeviceApps;
import com.rallano.host.Host;
import com.rallano.host.ImServer;
import com.rallano.host.UpYunStorage;
import com.rallano.otherutils.CommonDBUtils;
import com.rallano.util.EbnewFilePathUtils;
import com.rallano.util.filetransfer.VoicePlayClickListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import github.ankushsachdeva.emojicon.emoji.Emojicon;

/** The one-to-one chat with a friend: text and emoji, images, voice, message actions. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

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

    /** Logs in as {@code me}, receives 你好 from {@code friend} and opens that chat from the conversations tab. */
    static Activity openChat(ImServer.Account me, ImServer.Account friend) throws Exception {
        Activity main = Host.login(me.loginName, me.password);
        ImServer.sendChat(friend, me, "你好");
        Host.idle();
        return Host.openConversation(main, friend.vcard.nickName);
    }

    private List<Message> stored() throws Exception {
        return CommonDBUtils.getDbUtils().findAll(Message.class, CommonDBUtils.getMsgTableName(li.jid));
    }

    private Message last(List<Message> messages) {
        return messages.get(messages.size() - 1);
    }

    static String decode(String base64) {
        return new String(Base64.decode(base64, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    static String b64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** The view with {@code id} in the chat row that shows the last message. */
    static View lastRow(Activity chat, int id) {
        ListView lv = (ListView) chat.findViewById(R.id.chat_lv);
        return lv.getChildAt(lv.getCount() - 1 - lv.getFirstVisiblePosition()).findViewById(id);
    }

    static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.chat_input)).setText(text);
        chat.findViewById(R.id.chat_send).performClick();
        Host.idle();
    }

    @Test
    public void sendsTextWithEmojiAndShowsTheFriendsMessages() throws Exception {
        Activity chat = openChat(zhang, li);
        assertEquals("李四", ((TextView) chat.findViewById(R.id.title_text)).getText().toString());
        assertTrue(Host.texts(chat).contains("你好"));

        EditText input = (EditText) chat.findViewById(R.id.chat_input);
        input.setText("在吗");
        input.setSelection(input.length());
        chat.findViewById(R.id.chat_expression).performClick();
        PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(panel.isShowing());
        GridView emojis = (GridView) Host.find(panel.getContentView(), v -> v instanceof GridView);
        String smile = ((Emojicon) emojis.getAdapter().getItem(0)).getEmoji();
        emojis.performItemClick(null, 0, 0);
        chat.findViewById(R.id.chat_send).performClick();
        Host.idle();

        Message received = last(li.offline);
        assertEquals(zhang.jid, received.fromUser);
        assertEquals("在吗" + smile, decode(received.body));
        // the server's receipt marks it sent
        Message sent = last(stored());
        assertEquals("在吗" + smile, sent.body);
        assertEquals(2, sent.status);
        assertEquals(View.GONE, lastRow(chat, R.id.chat_item_right_chat_progress).getVisibility());
        assertEquals("", input.getText().toString());

        ImServer.sendChat(li, zhang, "收到");
        Host.idle();
        assertEquals("收到", ((TextView) lastRow(chat, R.id.chat_item_left_chattext)).getText().toString());
    }

    @Test
    public void blankOfflineAndUnansweredMessagesAndResend() throws Exception {
        Activity chat = openChat(zhang, li);
        send(chat, "   ");
        assertEquals("不能输入空消息", ShadowToast.getTextOfLatestToast());
        assertEquals(1, stored().size());

        Host.setOnline(false);
        send(chat, "稍后再聊");
        assertEquals("网络中断，请连接网络", ShadowToast.getTextOfLatestToast());
        assertEquals(4, last(stored()).status);
        assertTrue(li.offline.isEmpty());
        View status = lastRow(chat, R.id.chat_item_right_chat_status);
        assertEquals(View.VISIBLE, status.getVisibility());

        // tap the failed message to send it again
        Host.setOnline(true);
        status.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否重新发送消息？", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals("稍后再聊", decode(last(li.offline).body));
        assertEquals(2, last(stored()).status);

        // no receipt within 30 s: the message is marked failed
        ImServer.failNext.put("sendChatMessage", 1);
        send(chat, "有人吗");
        assertEquals(1, last(stored()).status);
        assertEquals(View.VISIBLE, lastRow(chat, R.id.chat_item_right_chat_progress).getVisibility());
        Host.advance(30000);
        Host.waitFor("the failed mark", () -> lastRow(chat, R.id.chat_item_right_chat_status).getVisibility() == View.VISIBLE);
        assertEquals(4, last(stored()).status);
    }

    @Test
    public void sendsImagesFromGalleryAndCameraAndOpensTheFriendsImage() throws Exception {
        Activity chat = openChat(zhang, li);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        File photo = DeviceApps.photo("IMG_0001.jpg", 640, 480);
        chat.findViewById(R.id.chat_add).performClick();
        Host.idle();
        Host.tap(chat.getWindow().getDecorView(), "相册");
        DeviceApps.pick(chat, photo);
        Host.waitFor("the image message", () -> li.offline.size() == 1);
        Message image = li.offline.get(0);
        assertEquals("2", image.contenttype);
        String url = decode(image.body.split("\\$")[0]);
        String name = url.substring(url.lastIndexOf('/') + 1);
        assertEquals("http://image-bucket.example/" + name, url);
        assertNotNull(UpYunStorage.files.get("/shangmai-image/" + name));
        assertTrue(Base64.decode(image.body.split("\\$")[1], Base64.DEFAULT).length > 0);
        Host.waitFor("the receipt", () -> last(stored()).status == 2);

        chat.findViewById(R.id.chat_add).performClick();
        Host.idle();
        Host.tap(chat.getWindow().getDecorView(), "拍照");
        DeviceApps.takePhoto(chat, DeviceApps.photo("IMG_0002.jpg", 480, 640));
        Host.waitFor("the camera image", () -> li.offline.size() == 2);
        assertEquals("2", li.offline.get(1).contenttype);
        assertEquals(2, UpYunStorage.files.size());

        // 李四 sends a picture: its thumbnail shows, a tap downloads and shows the original
        byte[] picture = Files.readAllBytes(DeviceApps.photo("IMG_0003.jpg", 640, 480).toPath());
        UpYunStorage.files.put("/shangmai-image/friend.jpg", picture);
        ImServer.sendChat(li, zhang, "2", b64("http://image-bucket.example/friend.jpg".getBytes(StandardCharsets.UTF_8))
                + "$" + b64(picture), 0);
        Host.idle();
        lastRow(chat, R.id.chat_item_left_chat_image).performClick();
        Activity browser = Host.follow();
        assertTrue(browser instanceof ImageBrowserActivity);
        File original = new File(EbnewFilePathUtils.get().getImageCachePath() + "friend.jpg");
        Host.waitFor("the original image", () -> original.exists() && ((android.widget.ImageView) browser.findViewById(R.id.iv_photo)).getDrawable() != null);
        assertArrayEquals(picture, Files.readAllBytes(original.toPath()));

        // long press: save to the album
        View photoView = browser.findViewById(R.id.iv_photo);
        long t = SystemClock.uptimeMillis();
        photoView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        Host.advance(1000);
        photoView.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 50, 50, 0));
        Host.idle();
        Host.tap(browser.getWindow().getDecorView(), "保存到相册");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "friend.jpg").exists());
    }

    @Test
    public void holdToTalkSendsVoiceAndTappingTheFriendsVoicePlaysIt() throws Exception {
        Activity chat = openChat(zhang, li);
        chat.findViewById(R.id.chat_voice).performClick();
        View press = chat.findViewById(R.id.chat_press);
        View overlay = chat.findViewById(R.id.recording_container);
        TextView hint = (TextView) chat.findViewById(R.id.recording_hint);

        long t = SystemClock.uptimeMillis();
        press.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Host.idle();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals("手指上滑，取消发送", hint.getText().toString());
        Host.advance(3000);
        press.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        Host.idle();
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        Host.waitFor("the voice message", () -> li.offline.size() == 1);
        Message voice = li.offline.get(0);
        assertEquals("1", voice.contenttype);
        assertEquals("3", voice.duration);
        String url = decode(voice.body);
        assertTrue(url, url.startsWith("http://voice-bucket.example/") && url.endsWith(".amr"));
        assertNotNull(UpYunStorage.files.get("/shangmai-voice/" + url.substring(url.lastIndexOf('/') + 1)));

        // too short
        t = SystemClock.uptimeMillis();
        press.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Host.idle();
        Host.advance(500);
        press.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        Host.idle();
        assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());

        // slide up cancels
        t = SystemClock.uptimeMillis();
        press.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Host.idle();
        Host.advance(2000);
        press.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 10, -80, 0));
        assertEquals("松开手指，取消发送", hint.getText().toString());
        press.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, -80, 0));
        Host.idle();
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        assertEquals(1, li.offline.size());
        assertEquals(2, stored().size());

        // 李四 sends a 2 s voice: a tap downloads and plays it
        byte[] amr = new byte[6 + 100 * 32];
        System.arraycopy("#!AMR\n".getBytes(StandardCharsets.US_ASCII), 0, amr, 0, 6);
        UpYunStorage.files.put("/shangmai-voice/friend.amr", amr);
        ImServer.sendChat(li, zhang, "1", b64("http://voice-bucket.example/friend.amr".getBytes(StandardCharsets.UTF_8)), 2);
        Host.idle();
        assertEquals("2''", ((TextView) lastRow(chat, R.id.chat_item_left_chat_length)).getText().toString());
        lastRow(chat, R.id.chat_item_left_chat_image).performClick();
        Host.waitFor("the voice playing", () -> VoicePlayClickListener.isPlaying);
        assertArrayEquals(amr, Files.readAllBytes(new File(EbnewFilePathUtils.get().getVoiceCachePath() + "friend.amr").toPath()));
        assertEquals(1, last(stored()).status);
        Host.advance(2000);
        assertFalse(VoicePlayClickListener.isPlaying);
    }

    @Test
    public void slidingUpAndHoldingPastTheLimitSendsNothing() throws Exception {
        Activity chat = openChat(zhang, li);
        chat.findViewById(R.id.chat_voice).performClick();
        View press = chat.findViewById(R.id.chat_press);
        long t = SystemClock.uptimeMillis();
        press.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Host.idle();
        Host.advance(2000);
        press.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 10, -80, 0));
        Host.advance(60000);
        press.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, -80, 0));
        Host.idle();
        assertEquals(View.INVISIBLE, chat.findViewById(R.id.recording_container).getVisibility());
        assertTrue(li.offline.isEmpty());

        // the next hold records and sends
        t = SystemClock.uptimeMillis();
        press.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Host.idle();
        Host.advance(3000);
        press.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 10, 12, 0));
        press.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 12, 0));
        Host.idle();
        Host.waitFor("the voice message", () -> li.offline.size() == 1);
        assertEquals("1", li.offline.get(0).contenttype);
    }

    @Test
    public void openingAnotherFriendsChatShowsOnlyThatChat() throws Exception {
        Activity chat = openChat(zhang, li);
        ImServer.sendChat(wang, zhang, "晚上好");
        Host.idle();
        User friend = new User(wang.jid).getVcardUser();
        assertNotNull(friend);
        assertTrue(Host.start(new Intent(chat, ChatActivity.class).putExtra("user", friend)) == chat);
        assertEquals("王五", ((TextView) chat.findViewById(R.id.title_text)).getText().toString());
        assertTrue(Host.texts(chat).contains("晚上好"));
        assertFalse(Host.texts(chat).contains("你好"));
    }

    @Test
    public void longPressCopiesFavouritesForwardsAndDeletes() throws Exception {
        Activity chat = openChat(zhang, li);
        View bubble = lastRow(chat, R.id.chat_item_left_chattext);

        Host.menu(bubble, "复制");
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("你好", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        Host.menu(bubble, "收藏");
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals("你好", Favorite.getFavorites().get(0).content);

        Host.menu(bubble, "转发");
        Activity pick = Host.follow();
        assertTrue(pick instanceof InitiateConversationActivity);
        InitiateConversationActivityTest.pick(pick, "王五");
        pick.findViewById(R.id.contacts_bottom_btn).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发送给：", shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals("转发完成", ShadowToast.getTextOfLatestToast());
        assertEquals("你好", decode(last(wang.offline).body));
        assertTrue(Host.top() == chat);

        Host.menu(lastRow(chat, R.id.chat_item_left_chattext), "删除");
        assertTrue(stored().isEmpty());
        assertFalse(Host.texts(chat).contains("你好"));
    }

    @Test
    public void addingAStrangerFromTheChatKeepsTheChatShown() throws Exception {
        ImServer.Account zhao = ImServer.addAccount("zhaoliu", "13800000004", "222222", "赵六");
        Activity main = Host.login(zhang.loginName, zhang.password);
        ImServer.sendChat(zhao, zhang, "你好");
        Host.idle();
        Activity chat = Host.openConversation(main, "赵六");
        assertTrue(Host.texts(chat).contains("你好"));

        lastRow(chat, R.id.chat_item_left_header).performClick();
        Activity vcard = Host.follow();
        assertTrue(vcard instanceof VcardActivity);
        vcard.findViewById(R.id.bt_add).performClick();
        Host.idle();
        assertTrue(Host.texts(chat).contains("你好"));
    }
}
