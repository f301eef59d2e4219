package com.zaltetro.lib.xmpp;

import com.zaltetro.lib.service.KFMainService;

import org.jivesoftware.smackx.muc.InvitationRejectionListener;

/**
 * Shows a toast when an invitation is declined.
 * 
 */
class XmppMucInviteRejectionListener implements InvitationRejectionListener
{
  final XmppMuc muc;

  XmppMucInviteRejectionListener(XmppMuc muc)
  {
    this.muc = muc;
  }

  @Override
  public void invitationDeclined(String invitee, String reason)
  {
    // A null reason appears as the text "null".
    KFMainService.displayToast(invitee + " 拒绝了您的邀请，理由:" + reason, null, false);
  }
}
