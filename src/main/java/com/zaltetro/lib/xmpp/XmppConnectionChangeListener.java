package com.zaltetro.lib.xmpp;

import org.jivesoftware.smack.XMPPConnection;

/**
 * Registered with KFXmppManager; told about every new (logged-in) connection.
 */
public abstract class XmppConnectionChangeListener {

	public abstract void newConnection(XMPPConnection connection);
}
