package com.rallano.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.rallano.R;
import com.rallano.bean.Favorite;
import com.rallano.bean.Message;
import com.rallano.fragment.main.MeTab;
import com.rallano.host.Host;
import com.rallano.host.ImServer;
import com.rallano.otherutils.CommonDBUtils;
import com.rallano.util.EbnewFilePathUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/** Favourites collected from chat, listed by type, forwarded, deleted and opened. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FavoriteTest {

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

    private static byte[] jpeg(int w, int h) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static String b64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    private static void write(String path, byte[] data) throws Exception {
        new File(path).getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(path);
        out.write(data);
        out.close();
    }

    private static ListView list(Activity favorites, int type) {
        return (ListView) ((FragmentActivity) favorites).getSupportFragmentManager()
                .findFragmentByTag("favorite_" + type).getView().findViewById(R.id.lv_info);
    }

    private static View row(ListView list, int position) {
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void favouritesFromChatAreListedByTypeForwardedDeletedAndOpened() throws Exception {
        ImServer.queueOffline(li, zhang, "合同已发，请查收");
        Message image = ImServer.queueOffline(li, zhang, "");
        image.contenttype = "2";
        image.body = b64("http://image-bucket.example/p1.jpg".getBytes(StandardCharsets.UTF_8)) + "$" + b64(jpeg(40, 30));
        Message voice = ImServer.queueOffline(li, zhang, "http://voice-bucket.example/v1.amr");
        voice.contenttype = "1";
        voice.duration = "5";
        Activity main = Host.login("zhangsan", "123456");

        // in the chat the image and the voice were downloaded, then each message was collected
        write(EbnewFilePathUtils.get().getImageCachePath() + "p1.jpg", jpeg(400, 300));
        write(EbnewFilePathUtils.get().getVoiceCachePath() + "v1.amr", new byte[]{1, 2, 3});
        List<Message> messages = CommonDBUtils.getDbUtils().findAll(Message.class, CommonDBUtils.getMsgTableName(li.jid));
        for (Message m : messages) {
            new Favorite(m, "李四").save(m);
        }

        Activity favorites = MeTab.open(main, 2);
        assertTrue(favorites instanceof FgFavoriteActivity);
        assertEquals(3, list(favorites, Favorite.TYPE_ALL).getAdapter().getCount());
        assertTrue(Host.texts(favorites).containsAll(Arrays.asList("李四", "合同已发，请查收", "5秒")));
        favorites.findViewById(R.id.favorite_tab_text).performClick();
        Host.idle();
        assertEquals(1, list(favorites, Favorite.TYPE_TEXT).getAdapter().getCount());

        // 转发 opens the forward screen with the collected message; 删除 drops the favourite
        Host.menu(row(list(favorites, Favorite.TYPE_TEXT), 0), "转发");
        Activity forward = Host.follow();
        assertTrue(forward instanceof InitiateConversationActivity);
        assertEquals(messages.get(0).id, forward.getIntent().getIntExtra("MsgKey", -1));
        forward.finish();
        Host.idle();
        Host.menu(row(list(favorites, Favorite.TYPE_TEXT), 0), "删除");
        assertEquals(2, Favorite.getFavorites().size());
        assertEquals(0, list(favorites, Favorite.TYPE_TEXT).getAdapter().getCount());

        // a voice favourite can only be deleted
        favorites.findViewById(R.id.favorite_tab_voice).performClick();
        Host.idle();
        row(list(favorites, Favorite.TYPE_VOICE), 0).performLongClick();
        Host.idle();
        assertEquals(1, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());
        ShadowDialog.getLatestDialog().dismiss();

        // the image opens in its detail page, then in the image browser
        favorites.findViewById(R.id.favorite_tab_image).performClick();
        Host.idle();
        row(list(favorites, Favorite.TYPE_IMAGE), 0).performClick();
        Activity detail = Host.follow();
        assertTrue(detail instanceof FavoriteDetailActivity);
        View imagePage = detail.findViewById(R.id.fragment_image);
        assertEquals(View.VISIBLE, imagePage.getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.fragment_text).getVisibility());
        assertNotNull(((ImageView) imagePage.findViewById(R.id.iv_content)).getDrawable());
        imagePage.findViewById(R.id.iv_content).performClick();
        Activity browser = Host.follow();
        assertTrue(browser instanceof ImageBrowserActivity);
        assertTrue(new File(browser.getIntent().getStringExtra("filePath")).isFile());
    }
}
