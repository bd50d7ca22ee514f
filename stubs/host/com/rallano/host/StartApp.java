package com.rallano.host;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;

import com.rallano.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The start command (see README): opens the launcher SplashActivity under Robolectric with the
 * host harness, follows the activities the app starts and prints each screen's class and visible
 * texts, and each dialog and toast that shows, until the login screen shows. With
 * -Dlogin=name:password it then logs in as a user would, up to the main screen. The server holds
 * the users a run sets with -Dusers (name:phone:password:nick,…; default
 * zhangsan:13800000001:123456:张三), and -Dupgrade=1|2 makes the server offer a forced or optional
 * update.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.reset();
        for (String u : System.getProperty("users", "zhangsan:13800000001:123456:张三").split(",")) {
            String[] f = u.split(":");
            ImServer.addAccount(f[0], f[1], f[2], f[3]);
        }
        ImServer.latestVersionCode = 81;
        String upgrade = System.getProperty("upgrade", "0");
        if (!"0".equals(upgrade)) {
            ImServer.latestVersionCode = 82;
            ImServer.upgradeType = Integer.parseInt(upgrade);
            ImServer.upgradeUrl = "http://download.example/app.apk";
            ImServer.upgradeDesc = "新版本 3.3.2";
        }
        String login = System.getProperty("login");
        boolean typed = false;

        Activity shown = null;
        Dialog dialog = null;
        int toasts = 0;
        Host.launch(SplashActivity.class);
        for (int step = 0; step < 50; step++) {
            Host.idle();
            Host.follow();
            Activity top = Host.top();
            Dialog d = ShadowDialog.getLatestDialog();
            if (top != shown) {
                shown = top;
                print(top == null ? "(no screen)" : top.getClass().getName(), top == null ? null : Host.texts(top));
            }
            if (d != null && d != dialog && d.isShowing()) {
                dialog = d;
                print("  dialog", Host.texts(d.getWindow().getDecorView()));
            }
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                print("  toast " + ShadowToast.getTextOfLatestToast(), null);
            }
            if (top == null) {
                break;
            }
            String name = top.getClass().getSimpleName();
            if (name.equals("MainActivity")) {
                break;
            }
            if (name.equals("GuideActivity")) {
                ((android.support.v4.view.ViewPager) top.findViewById(com.rallano.R.id.guide_viewPager)).setCurrentItem(2);
                print("  swiped to the last page, tapped its button", null);
                top.findViewById(com.rallano.R.id.guide_page_three_btn).performClick();
                continue;
            }
            if (top.getClass().getName().equals("com.rallano.function.login.LoginActivity")) {
                if (login == null) {
                    if (!typed) {
                        break;
                    }
                    Host.advance(1000);
                    continue;
                }
                String[] f = login.split(":");
                ((EditText) top.findViewById(com.rallano.R.id.fragment_login_et_username)).setText(f[0]);
                ((EditText) top.findViewById(com.rallano.R.id.fragment_login_et_password)).setText(f[1]);
                print("  typed " + f[0] + " / " + f[1].replaceAll(".", "*") + ", tapped 登录", null);
                ((Button) top.findViewById(com.rallano.R.id.fragment_login_btn_loginbtn)).performClick();
                login = null;
                typed = true;
                final Dialog progress = ShadowDialog.getLatestDialog();
                Host.waitFor("the login answer", () -> !progress.isShowing());
                continue;
            }
            Host.advance(1000);
        }
    }

    static void print(String title, List<String> texts) {
        System.out.println("== " + title);
        if (texts != null) {
            for (String t : texts) {
                System.out.println("   " + t);
            }
        }
    }
}
