package com.zaltetro.lib.xmpp;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * connect listener 
 *
 */
class XmppMuc$1 extends XmppConnectionChangeListener
{
  final XmppMuc muc;

  XmppMuc$1(XmppMuc muc)
  {
    this.muc = muc;
  }

  @Override
  public void newConnection(XMPPConnection connection)
  {
    XmppMuc.connection = connection;
    // Cached rooms belong to the old connection, so they are dropped before rejoining.
    XmppMuc.joinedRooms.clear();
    Thread thread = new Thread(new XmppMuc$RejoinRoomsRunnable(muc));
    // Daemon thread, so rejoining never keeps the process alive.
    thread.setDaemon(true);
    thread.start();
    MultiUserChat.addInvitationListener(connection, new XmppMuc$1$1(this));
  }
}
