package com.rallano.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallano.base.EbnewApplication;
import com.rallano.service.EbnewCoreService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The host harness: what Android itself would do and Robolectric doesn't. It starts and resets
 * the stand-in servers, points the app's HTTP clients at them (JVM proxy), hands the app the real
 * EbnewCoreService binder when it binds, starts the activities the app starts, and waits for the
 * app's background work by idling the main looper.
 */
public final class Host {

    /** Activities the harness started, in order. */
    public static final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    private Host() {
    }

    /** Resets the servers and the app's process-wide state; call first in every run. */
    public static void reset() throws Exception {
        ImServer.reset();
        WebServer.reset();
        int port = WebServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        started.clear();
        EbnewApplication.activities.clear();
        setStatic("com.rallano.xmpp.message.SendMessageVersionInerface", "versionCounter", 0);
        com.rallano.otherutils.CommonDBUtils.closeDbUtils();
        com.rallano.xmpp.groupinterface.SearchMemberHistoryInterface.cache.clear();
        com.rallano.httputils.UrlManager.INSTANCE.service_ip = null;

        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = new ComponentName(app, EbnewCoreService.class);
        Intent intent = new Intent().setComponent(component);
        IBinder binder = Robolectric.buildService(EbnewCoreService.class, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindService(component, binder);
        idle();
    }

    static void setStatic(String cls, String field, Object value) throws Exception {
        Field f = Class.forName(cls).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets {@code millis} of app time pass (delayed posts, timeouts). */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Idles the main looper until {@code done} holds, giving the app's background threads (HTTP,
     * RxJava) real time to answer; fails after 10 s.
     */
    public static void waitFor(String what, Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.yield();
        }
    }

    /** Starts the launcher as Android would. */
    public static Activity launch(Class<? extends Activity> cls) {
        return start(new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    public static Activity start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
            started.add(c);
            idle();
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Starts every activity the app asked for since the last call; returns the last one, or null. */
    public static Activity follow() {
        Activity last = null;
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null) {
                last = start(next);
            }
        }
        return last;
    }

    /** The screen on top: the last started activity that is not finishing. */
    public static Activity top() {
        for (int i = started.size() - 1; i >= 0; i--) {
            Activity a = started.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) {
                return a;
            }
        }
        return null;
    }

    /** The texts a user sees on the screen, in layout order. */
    public static List<String> texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            } else if (((TextView) v).getHint() != null) {
                out.add("[" + ((TextView) v).getHint() + "]");
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
