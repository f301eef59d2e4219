/*
 * Copies each new connection reported through the change-listener callback into the static
 * connection field that XmppBlacklist reads.
 */
package com.zaltetro.lib.xmpp;

import org.jivesoftware.smack.XMPPConnection;

class BlacklistConnectionListener extends XmppConnectionChangeListener
{
	final XmppBlacklist blacklist;

	BlacklistConnectionListener(XmppBlacklist blacklist) 
	{
		this.blacklist = blacklist;
	}

	@Override
	public void newConnection(XMPPConnection newConnection) 
	{
		XmppBlacklist.connection = newConnection;
	}
}
