package com.rallano.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.os.Environment;

import com.rallano.R;
import com.rallano.host.DebugBuild;
import com.rallano.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** In a debuggable build an uncaught exception opens the crash screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DebugBuild.class)
public class ErrorActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    @After
    public void tearDown() {
        // the crash handler belongs to this run's process
        Thread.setDefaultUncaughtExceptionHandler(null);
        RuntimeEnvironment.getApplication().getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
    }

    @Test
    public void uncaughtExceptionOpensTheCrashScreenToCopySaveAndRestart() throws Exception {
        Activity login = Host.loginScreen();
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("上传线程出错");
            }
        });
        worker.start();
        worker.join();
        Activity error = Host.follow();
        assertTrue(error instanceof ErrorActivity);
        assertTrue(login.isDestroyed());

        error.findViewById(R.id.button_log).performClick();
        AlertDialog log = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        String detail = shadowOf(log).getMessage().toString();
        assertTrue(detail.startsWith("版本：3.3.1"));
        assertTrue(detail.contains("java.lang.IllegalStateException: 上传线程出错"));
        log.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Host.idle();
        assertEquals("已复制到剪切板", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) error.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(detail, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        error.findViewById(R.id.button_save).performClick();
        assertEquals("保存在根目录timelog", ShadowToast.getTextOfLatestToast());
        File saved = new File(Environment.getExternalStorageDirectory(), "timelog.txt");
        assertEquals(detail, new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        error.findViewById(R.id.button_send).performClick();
        assertEquals("这个功能还没做", ShadowToast.getTextOfLatestToast());

        error.findViewById(R.id.button_restart).performClick();
        Host.idle();
        assertTrue(Host.follow() instanceof SplashActivity);
        assertTrue(error.isDestroyed());
    }
}
