package com.rallano.fragment.main;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.rallano.R;
import com.rallano.host.Host;

/** Runs' steps on the Me tab (tab 4 of the main screen) and the screens it opens. */
public final class MeTab {

    private MeTab() {
    }

    /** Shows the Me tab and returns its list. */
    public static ListView show(Activity main) {
        Host.tap(main.findViewById(R.id.main_tab_bar), "我的");
        View me = ((android.support.v4.app.FragmentActivity) main).getSupportFragmentManager()
                .findFragmentByTag("main_tab_4").getView();
        return (ListView) me.findViewById(R.id.lv_info);
    }

    /** Taps row {@code position} of the Me tab and returns the screen it opens. */
    public static Activity open(Activity main, int position) {
        ListView list = show(main);
        Host.tapRow(list, position);
        return Host.follow();
    }
}
