/*
 * Shuts down the XMPP layer by calling XmppSend's uninitExXI with no arguments.
 */
package com.rallano.xmpp.beforelogininterface;

import com.rallano.xmpp.XmppSend;

public class UnInitInterface {

    public void uninit() {
        XmppSend.getInstance().uninitExXI();
    }
}
