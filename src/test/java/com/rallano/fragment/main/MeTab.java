package com.rallano.fragment.main;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rallano.R;
import com.rallano.host.Host;

/** Runs' steps on the Me tab (tab 4 of the main screen) and the screens it opens. */
public final class MeTab {

    private MeTab() {
    }

    /** Shows the Me tab and returns its list. */
    public static ListView show(Activity main) {
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(3).performClick();
        Host.idle();
        View me = ((android.support.v4.app.FragmentActivity) main).getSupportFragmentManager()
                .findFragmentByTag("main_tab_4").getView();
        return (ListView) me.findViewById(R.id.lv_info);
    }

    /** Taps row {@code position} of the Me tab and returns the screen it opens. */
    public static Activity open(Activity main, int position) {
        ListView list = show(main);
        tapRow(list, position);
        return Host.follow();
    }

    /** Taps a list row as a user would. */
    public static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        Host.idle();
    }

    /** Taps the visible view showing {@code text} under {@code root}. */
    public static void tap(View root, String text) {
        View v = find(root, text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" in " + Host.texts(root));
        }
        v.performClick();
        Host.idle();
    }

    static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
