package com.rallano.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.rallano.base.EbnewApplication;
import com.rallano.service.EbnewCoreService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

/**
 * The host harness: what Android itself would do and Robolectric doesn't. It starts and resets
 * the stand-in servers, points the app's HTTP clients at them (JVM proxy), hands the app the real
 * EbnewCoreService binder when it binds, starts the activities the app starts, and waits for the
 * app's background work by idling the main looper.
 */
public final class Host {

    /** Activities the harness started, in order. */
    public static final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    static final java.util.Set<Activity> stopped = new java.util.HashSet<>();

    private Host() {
    }

    /** Resets the servers and the app's process-wide state; call first in every run. */
    public static void reset() throws Exception {
        ImServer.reset();
        WebServer.reset();
        PhoneContacts.install();
        int port = WebServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        started.clear();
        stopped.clear();
        // a new process: no subscriber of an earlier run stays registered
        setStatic("de.greenrobot.event.EventBus", "defaultInstance", null);
        // nor a FileProvider path strategy with an earlier run's folders
        setStatic("android.support.v4.content.FileProvider", "sCache", new java.util.HashMap<>());
        EbnewApplication.activities.clear();
        setStatic("com.rallano.xmpp.message.SendMessageVersionInerface", "versionCounter", 0);
        com.rallano.otherutils.CommonDBUtils.closeDbUtils();
        com.rallano.xmpp.groupinterface.SearchMemberHistoryInterface.cache.clear();
        com.rallano.httputils.UrlManager.INSTANCE.service_ip = null;
        // device and share stand-ins: no fix, no frame, nothing shared
        com.baidu.location.LocationClient.setDeviceLocation(com.baidu.location.BDLocation.TypeCriteriaException, 0, 0);
        com.uuzuche.lib_zxing.camera.CameraManager.setNextFrame(null);
        com.umeng.socialize.ShareAction.shared.clear();
        com.umeng.socialize.ShareAction.nextError = null;
        com.umeng.socialize.ShareAction.nextCancel = false;
        // business opportunities: the REST server and the cached search options
        EbNewServer.reset();
        setStatic("com.rallano.function.search.SearchMediator", "instance", null);
        // a device's shared storage is mounted
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);

        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = new ComponentName(app, EbnewCoreService.class);
        Intent intent = new Intent().setComponent(component);
        IBinder binder = Robolectric.buildService(EbnewCoreService.class, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindService(component, binder);
        // the device's media store and camera app
        DeviceApps.install();
        idle();
    }

    static void setStatic(String cls, String field, Object value) throws Exception {
        Field f = Class.forName(cls).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs what is due on the main looper, then destroys the activities that finished. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        reap();
    }

    /** Lets {@code millis} of app time pass (delayed posts, timeouts). */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        reap();
    }

    /** As Android: a finished activity is destroyed, and the one it uncovers resumes. */
    static void reap() {
        boolean changed = false;
        for (ActivityController<? extends Activity> c : new ArrayList<>(started)) {
            Activity a = c.get();
            if (a.isFinishing() && !a.isDestroyed()) {
                if (!stopped.remove(a)) {
                    c.pause().stop();
                }
                c.destroy();
                changed = true;
            }
        }
        Activity top = top();
        if (changed && top != null && stopped.remove(top)) {
            controller(top).restart().resume();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static ActivityController<? extends Activity> controller(Activity a) {
        for (ActivityController<? extends Activity> c : started) {
            if (c.get() == a) {
                return c;
            }
        }
        return null;
    }

    /**
     * Idles the main looper until {@code done} holds, giving the app's background threads (HTTP,
     * RxJava) real time to answer; fails after 10 s.
     */
    public static void waitFor(String what, Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.yield();
        }
    }

    /**
     * Starts the app as a user would (not a first run, so no guide) up to the login screen, or
     * returns the login screen already on top.
     */
    public static Activity loginScreen() {
        Activity top = top();
        if (top instanceof com.rallano.function.login.LoginActivity) {
            return top;
        }
        com.rallano.otherutils.PreferenceUtils.setPrefString("is_init", "3.3.1");
        launch(com.rallano.activity.SplashActivity.class);
        advance(2000);
        return follow();
    }

    /** Logs in from the login screen and returns the main screen once the login chain has run. */
    public static Activity login(String name, String password) throws Exception {
        final Activity login = loginScreen();
        ((android.widget.EditText) login.findViewById(com.rallano.R.id.fragment_login_et_username)).setText(name);
        ((android.widget.EditText) login.findViewById(com.rallano.R.id.fragment_login_et_password)).setText(password);
        login.findViewById(com.rallano.R.id.fragment_login_btn_loginbtn).performClick();
        waitFor("the main screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                follow();
                return top() != login && top() != null;
            }
        });
        idle();
        return top();
    }

    /** Starts the launcher as Android would. */
    public static Activity launch(Class<? extends Activity> cls) {
        return start(new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    public static Activity start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity running = singleTask(cls, intent);
            if (running != null) {
                return running;
            }
            Activity below = top();
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                for (ActivityController<? extends Activity> old : started) {
                    old.get().finish();
                }
                reap();
            } else if (below != null && !stopped.contains(below)) {
                controller(below).pause().stop();
                stopped.add(below);
            }
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
            started.add(c);
            idle();
            return c.get();
        } catch (ClassNotFoundException | android.content.pm.PackageManager.NameNotFoundException e) {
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

    /**
     * Taps what shows {@code text} below {@code root} as a user would: the nearest view around it
     * that takes clicks, or the list row it is in.
     */
    public static void tap(View root, final String text) {
        View v = find(root, new Predicate<View>() {
            @Override
            public boolean test(View view) {
                return view instanceof TextView && text.equals(((TextView) view).getText().toString());
            }
        });
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" in " + texts(root));
        }
        while (!v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        if (v.hasOnClickListeners()) {
            v.performClick();
            idle();
        } else {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            tapRow(list, list.getPositionForView(v));
        }
    }

    /** Taps row {@code position} of a list as a user would. */
    public static void tapRow(AdapterView<?> list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
    }

    /** The first visible view under {@code v}, in layout order, that {@code match} accepts, or null. */
    public static View find(View v, Predicate<View> match) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (match.test(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * As Android for a singleTask activity that already runs: the activities above it close and it
     * gets the intent in onNewIntent. Returns it, or null when none runs.
     */
    static Activity singleTask(Class<? extends Activity> cls, Intent intent)
            throws android.content.pm.PackageManager.NameNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 || app.getPackageManager()
                .getActivityInfo(new ComponentName(app, cls), 0).launchMode != android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK) {
            return null;
        }
        ActivityController<? extends Activity> found = null;
        for (ActivityController<? extends Activity> c : started) {
            if (c.get().getClass() == cls && !c.get().isFinishing() && !c.get().isDestroyed()) {
                found = c;
            }
        }
        if (found == null) {
            return null;
        }
        for (int i = started.indexOf(found) + 1; i < started.size(); i++) {
            started.get(i).get().finish();
        }
        if (stopped.remove(found.get())) {
            reap();
            found.restart();
        } else {
            found.pause();
        }
        found.newIntent(intent).resume();
        idle();
        return found.get();
    }

    /** Long-presses {@code view} and picks {@code item} in the menu dialog it opens. */
    public static void menu(View view, String item) {
        view.performLongClick();
        idle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (item.equals(items.getItem(i).toString().trim())) {
                shadowOf(menu).clickOnItem(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no " + item + " in the menu");
    }

    /** The device's network: connected by Wi-Fi, or none. */
    public static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null;
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /** The first {@code n} of the users most runs have on the IM server: 张三, 李四, 王五. */
    public static ImServer.Account[] users(int n) {
        String[][] users = {{"zhangsan", "13800000001", "123456", "张三"}, {"lisi", "13800000002", "654321", "李四"},
                {"wangwu", "13800000003", "111111", "王五"}};
        ImServer.Account[] out = new ImServer.Account[n];
        for (int i = 0; i < n; i++) {
            out[i] = ImServer.addAccount(users[i][0], users[i][1], users[i][2], users[i][3]);
        }
        return out;
    }

    /** Opens the conversation named {@code name} from the main screen's 消息 tab; returns the screen it starts. */
    public static Activity openConversation(Activity main, String name) {
        tap(main.findViewById(com.rallano.R.id.main_tab_bar), "消息");
        tap(main.findViewById(com.rallano.R.id.conversation_lv), name);
        return follow();
    }
}
