/*
 * On each new connection, refreshes the local SOCKS5 proxy's advertised addresses from the current
 * Wi-Fi address and turns off proxy prioritization in that connection's bytestream manager.
 */
package com.zaltetro.lib.xmpp;

import org.jivesoftware.smack.XMPPConnection;

/**
 * listen for connection changed event and retrieve the new connection
 */
class XmppLocalS5BProxyConnectionListener extends XmppConnectionChangeListener {
    final XmppLocalS5BProxyManager manager;

    XmppLocalS5BProxyConnectionListener(XmppLocalS5BProxyManager m) {
        this.manager = m;
    }

    @Override
    public void newConnection(XMPPConnection newConnection) {
        // Addresses are re-read on every connection, so a changed Wi-Fi address is picked up when
        // the client reconnects.
        manager.updateLocalAddresses();
        XmppLocalS5BProxyManager.disableProxyPrioritization(newConnection);
    }
}
