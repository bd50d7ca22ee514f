/*
 * Picks the message-list adapter for a conversation jid. The jid equal to APP_HELPER gets a
 * HelperMsgAdapter and any other gets an AppMsgAdapter. Each is built over a new empty list with
 * the given context.
 */
package com.rallano.business;

import android.content.Context;

import com.rallano.adapter.AppMsgAdapter;
import com.rallano.adapter.HelperMsgAdapter;
import com.rallano.base.AbsCommonAdapter;
import com.rallano.bean.AppMessage;

import java.util.ArrayList;
import java.util.List;

public class AppMsgAdapterFactory {
    private static final String APP_HELPER = "103001";

    public AbsCommonAdapter<AppMessage> getAdapter(String jid, Context context) {
        AbsCommonAdapter<AppMessage> adapter;
        List<AppMessage> messages = new ArrayList<>();
        // A switch on a String throws NullPointerException when jid is null.
        switch (jid) {
            case APP_HELPER:
                adapter = new HelperMsgAdapter(messages, context);
                break;
            default:
                adapter = new AppMsgAdapter(messages, context);
                break;
        }
        return adapter;
    }
}
