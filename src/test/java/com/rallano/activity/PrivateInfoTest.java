package com.rallano.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.rallano.R;
import com.rallano.fragment.main.MeTab;
import com.rallano.host.DeviceApps;
import com.rallano.host.Host;
import com.rallano.host.ImServer;
import com.rallano.host.PermissionPrompt;
import com.rallano.host.WebServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The own profile, and a new avatar from the gallery or the camera. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrivateInfoTest {

    private ImServer.Account zhang;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        zhang = Host.users(1)[0];
        zhang.vcard.email = "zs@mail.example";
    }

    /** Picks a new avatar in the profile, leaves it, and returns the URL the server now holds. */
    private String newAvatar(Activity main, boolean camera, java.io.File photo) throws Exception {
        Activity profile = MeTab.open(main, 0);
        Host.tapRow((ListView) profile.findViewById(R.id.lv_info), 0);
        if (camera) {
            // denied once, the next 拍照 asks again
            Host.tap(profile.getWindow().getDecorView(), "拍照");
            PermissionPrompt.answer(profile, false);
            Host.tapRow((ListView) profile.findViewById(R.id.lv_info), 0);
            Host.tap(profile.getWindow().getDecorView(), "拍照");
            assertNotEquals("权限已被拒绝,请在设置-应用-权限中打开", ShadowToast.getTextOfLatestToast());
            PermissionPrompt.answer(profile, true);
            DeviceApps.takePhoto(profile, photo);
        } else {
            Host.tap(profile.getWindow().getDecorView(), "相册");
            DeviceApps.pick(profile, photo);
        }
        Host.idle();
        DeviceApps.crop(profile);
        Host.idle();
        String url = zhang.vcard.imgUrl;
        profile.findViewById(R.id.left_btn).performClick();
        Host.idle();
        assertEquals("个人信息更新成功", ShadowToast.getTextOfLatestToast());
        assertNotEquals(url, zhang.vcard.imgUrl);
        return zhang.vcard.imgUrl;
    }

    @Test
    public void profileShowsTheVcardAndANewAvatarIsCroppedUploadedAndSaved() throws Exception {
        Activity main = Host.login("zhangsan", "123456");
        Activity profile = MeTab.open(main, 0);
        assertTrue(Host.texts(profile).containsAll(Arrays.asList("头像", "姓名", "张三", "手机", "13800000001", "邮箱", "zs@mail.example", "座机", "未设置")));
        profile.onBackPressed();
        Host.idle();
        assertTrue(ImServer.calls.stream().noneMatch(c -> c[0].equals("updateVCardExXI")));

        long version = zhang.vcardVersion;
        String url = newAvatar(main, false, DeviceApps.photo("IMG_1.jpg", 640, 480));
        assertTrue(zhang.vcardVersion > version);
        // the upload is the 100 x 100 crop, served at the URL the vCard now names
        byte[] upload = WebServer.files.get(url.replace("http://", "").replace(":8080", ""));
        Bitmap bitmap = BitmapFactory.decodeByteArray(upload, 0, upload.length);
        assertEquals(100, bitmap.getWidth());
        assertEquals(100, bitmap.getHeight());
        ListView me = MeTab.show(main);
        Host.waitFor("the new avatar", () -> ((ImageView) me.getChildAt(0).findViewById(R.id.iv_avater)).getDrawable() instanceof GlideDrawable);

        newAvatar(main, true, DeviceApps.photo("IMG_2.jpg", 480, 640));
    }
}
