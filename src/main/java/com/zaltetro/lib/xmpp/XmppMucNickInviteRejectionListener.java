package com.zaltetro.lib.xmpp;

import com.zaltetro.lib.service.KFMainService;

import org.jivesoftware.smackx.muc.InvitationRejectionListener;

/**
 * Same toast as XmppMucInviteRejectionListener. Used by the four-argument inviteUser.
 */
class XmppMucNickInviteRejectionListener implements InvitationRejectionListener
{
  final XmppMuc muc;

  XmppMucNickInviteRejectionListener(XmppMuc muc)
  {
    this.muc = muc;
  }

  @Override
  public void invitationDeclined(String invitee, String reason)
  {
    KFMainService.displayToast(invitee + " 拒绝了您的邀请，理由:" + reason, null, false);
  }
}
