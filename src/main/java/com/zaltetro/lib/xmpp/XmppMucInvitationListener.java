package com.zaltetro.lib.xmpp;

import android.content.Intent;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.InvitationListener;

class XmppMucInvitationListener
  implements InvitationListener
{
  final XmppMucConnectionListener listener;

  XmppMucInvitationListener(XmppMucConnectionListener listener)
  {
    this.listener = listener;
  }

  @Override
  public void invitationReceived(Connection conn, String room, String inviter, String reason, String password, Message message)
  {
    // broadcast the invitation with the room jid
    Intent intent = new Intent("com.zaltetro.lib.action.MUC_INVITATION");
    intent.putExtra("roomjid", room);
    XmppMuc.context.sendBroadcast(intent);
  }
}
