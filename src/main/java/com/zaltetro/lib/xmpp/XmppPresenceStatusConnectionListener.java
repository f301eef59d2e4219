package com.zaltetro.lib.xmpp;

import org.jivesoftware.smack.XMPPConnection;

class XmppPresenceStatusConnectionListener extends XmppConnectionChangeListener
{
  final XmppPresenceStatus status;

  XmppPresenceStatusConnectionListener(XmppPresenceStatus status)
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
