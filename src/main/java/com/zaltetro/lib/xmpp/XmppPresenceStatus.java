/*
 * Builds and sends the user's available presence, whose status text carries the app name plus an
 * optional title and detail set through setPowerInfo. The singleton's connection field is filled
 * by the connection-change listener that registerListener attaches. sendPresence sends nothing
 * until that connection is authenticated, and unless forced it also waits until XmppBuddies
 * reports a notification address.
 */
package com.zaltetro.lib.xmpp;

import android.content.Context;

import com.zaltetro.lib.service.KFXmppManager;
import com.zaltetro.lib.utils.KFTools;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;

public class XmppPresenceStatus
{
  private static XmppPresenceStatus instance;
  /**
   * Set by the connection-change listener in XmppPresenceStatusConnectionListener.
   */
  XMPPConnection connection;
  private XmppBuddies buddies;
  private String statusDetail;
  private String statusTitle;

  private XmppPresenceStatus(Context context)
  {
    this.buddies = XmppBuddies.getInstance(context);
  }

  /**
   * Joins the non-null parts with " - ", e.g. title Charging and detail 80% give APP_NAME -
   * Charging - 80%; a null part is skipped.
   */
  private String buildStatusText()
  {
    String str = KFTools.APP_NAME;
    if (this.statusTitle != null)
      str = str + " - " + this.statusTitle;
    if (this.statusDetail != null)
      str = str + " - " + this.statusDetail;
    return str;
  }

  private void resendPresence()
  {
    sendPresence(false);
  }

  public static XmppPresenceStatus getInstance(Context context)
  {
    if (instance == null)
      instance = new XmppPresenceStatus(context);
    return instance;
  }

  /**
   * Returns true only when a packet was handed to the connection; every presence is sent with
   * priority 24.
   */
  final boolean sendPresence(boolean force)
  {
    boolean sent=false;
    if ((this.buddies.isNotificationAddressAvailable()) || (force))
      if ((this.connection != null) && (this.connection.isAuthenticated()))
      {
        Presence presence = new Presence(Presence.Type.available);
        presence.setStatus(buildStatusText());
        presence.setPriority(24);
        this.connection.sendPacket(presence);
        sent = true;
      }
    return sent;
  }

  public void registerListener(KFXmppManager xmppManager)
  {
    xmppManager.registerConnectionChangeListener(new XmppPresenceStatusConnectionListener(this));
  }

  /**
   * The values are stored before the unforced resend, so if nothing goes out now they still appear
   * in the next presence.
   */
  public void setPowerInfo(String title, String detail)
  {
    this.statusTitle = title;
    this.statusDetail = detail;
    resendPresence();
  }
}
