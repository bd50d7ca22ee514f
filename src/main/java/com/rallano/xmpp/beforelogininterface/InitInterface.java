/*
 * Starts the XMPP layer by passing the log file, the TCP service address and port, and the version
 * service address with the HTTP port from UrlManager to XmppSend.
 */
package com.rallano.xmpp.beforelogininterface;

import com.rallano.httputils.UrlManager;
import com.rallano.otherutils.L;
import com.rallano.xmpp.XmppSend;

public class InitInterface {
    public void initEx() {
        UrlManager urlManager = UrlManager.INSTANCE;
        XmppSend.getInstance().initExXI(L.getLogFile(), urlManager.getTCPServiceIP(), urlManager.getTcpServicePort(), urlManager.getVersionServiceIP(), urlManager.getHttpServicePort());
    }
}
