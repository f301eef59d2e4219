package com.zaltetro.lib.xmpp;

import com.zaltetro.lib.service.KFMainService;

import org.jivesoftware.smackx.muc.InvitationRejectionListener;

/**
 * Same toast as XmppMuc$2. Used by the four-argument inviteUser.
 */
class XmppMuc$3 implements InvitationRejectionListener
{
  final XmppMuc muc;

  XmppMuc$3(XmppMuc muc)
  {
    this.muc = muc;
  }

  @Override
  public void invitationDeclined(String invitee, String reason)
  {
    KFMainService.displayToast(invitee + " 拒绝了您的邀请，理由:" + reason, null, false);
  }
}
