package com.zaltetro.lib.xmpp;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * connect listener 
 *
 */
class XmppMucConnectionListener extends XmppConnectionChangeListener
{
  final XmppMuc muc;

  XmppMucConnectionListener(XmppMuc muc)
  {
    this.muc = muc;
  }

  @Override
  public void newConnection(XMPPConnection connection)
  {
    XmppMuc.connection = connection;
    // Cached rooms belong to the old connection, so they are dropped before rejoining.
    XmppMuc.joinedRooms.clear();
    Thread thread = new Thread(new XmppMucRejoinRoomsRunnable(muc));
    // Daemon thread, so rejoining never keeps the process alive.
    thread.setDaemon(true);
    thread.start();
    MultiUserChat.addInvitationListener(connection, new XmppMucInvitationListener(this));
  }
}
