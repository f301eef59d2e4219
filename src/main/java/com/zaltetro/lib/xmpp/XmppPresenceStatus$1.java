package com.zaltetro.lib.xmpp;

import org.jivesoftware.smack.XMPPConnection;

class XmppPresenceStatus$1 extends XmppConnectionChangeListener
{
  final XmppPresenceStatus status;

  XmppPresenceStatus$1(XmppPresenceStatus status)
  {
    this.status = status;
  }

  @Override
  public void newConnection(XMPPConnection connection)
  {
    status.connection = connection;
    // Forced, so every new connection announces presence regardless of the notification address.
    status.sendPresence(true);
  }
}
