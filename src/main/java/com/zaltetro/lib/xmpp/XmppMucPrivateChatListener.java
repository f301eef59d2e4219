package com.zaltetro.lib.xmpp;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.Message;

class XmppMucPrivateChatListener
  implements MessageListener
{
  final XmppMuc muc;

  XmppMucPrivateChatListener(XmppMuc muc)
  {
    this.muc = muc;
  }

  /**
   * Private replies arrive here and are dropped.
   */
  @Override
  public void processMessage(Chat chat, Message message)
  {
    // incoming private messages are ignored
  }
}
