/*
 * Rebinds XmppBuddies to each new XMPP connection. It stores the connection and its roster in
 * XmppBuddies' static fields, attaches a PresencePacketListener for presence packets, registers
 * the buddies object for roster events and pulls the friend list once. The statics are written
 * first because retrieveFriendList reads XmppBuddies.connection.
 */
package com.zaltetro.lib.xmpp;

import com.zaltetro.lib.utils.KFLog;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Presence;

/**
 * Listen for connect changed event and retrieve the new connection.
 */
class XmppBuddiesConnectionListener extends XmppConnectionChangeListener {
    final XmppBuddies buddies;

    XmppBuddiesConnectionListener(XmppBuddies b) {
        this.buddies = b;
    }

    // stores the new connection and roster, then sets up presence and roster listeners
    @Override
    public void newConnection(XMPPConnection newConnection) {
        XmppBuddies.connection = newConnection;
        XmppBuddies.roster = newConnection.getRoster();

        PacketListener presencePacketListener = new PresencePacketListener(
                newConnection, XmppBuddies.context,
                XmppBuddies.settingsManager);
        PacketFilter presenceFilter = new PacketTypeFilter(Presence.class);
        
        // PacketTypeFilter passes every Presence packet, subscription requests included, to that
        // listener.
        newConnection.addPacketListener(presencePacketListener, presenceFilter);

        // A failure here is only logged; connection and roster are already stored, so the static
        // lookups still work.
        try {
            Roster roster = newConnection.getRoster();
            roster.addRosterListener(buddies);
            buddies.retrieveFriendList();
        } catch (Exception e) {
            KFLog.e("Failed to setup XMPP friend list roster.", e);
        }

    }
}
