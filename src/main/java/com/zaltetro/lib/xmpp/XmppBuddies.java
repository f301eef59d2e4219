/*
 * Wraps the Smack roster and presence calls of one app-wide XMPP connection: it sends subscribe,
 * subscribed and unsubscribed presences, sorts roster entries by subscription relation, turns
 * presence into numeric state codes, and broadcasts presence changes and the friend list as
 * intents. All state lives in static fields. getInstance must run first to set context and
 * settings, and registerListener must hook the connection manager so XmppBuddiesConnectionListener
 * can fill connection and roster. Until that listener fires, connection is null, so the checks
 * return false or empty lists. Callers pass bare user names, and the methods append
 * KFTools.APP_AT_DOMAIN to form the address.
 */
package com.zaltetro.lib.xmpp;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zaltetro.lib.service.KFMainService;
import com.zaltetro.lib.service.KFSettingsManager;
import com.zaltetro.lib.service.KFXmppManager;
import com.zaltetro.lib.ui.entity.KFRosterEntity;
import com.zaltetro.lib.utils.KFLog;
import com.zaltetro.lib.utils.KFResUtil;
import com.zaltetro.lib.utils.KFSLog;
import com.zaltetro.lib.utils.KFTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket.ItemType;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.ReportedData;
import org.jivesoftware.smackx.search.UserSearchManager;

/**
 * Roster and presence functionality are implemented in this class
 * The class is used to add and remove friends (XMPP buddies), retrieve their presence
 * status, and send/respond to authorization requests
 */
public class XmppBuddies implements RosterListener {

    /**
     * Shared by static and instance methods alike and set only by the private constructor, so
     * presenceChanged, sendFriendList and the toasts in addFriend need getInstance to have run
     * first.
     */
    static Context context = null;
    static KFSettingsManager settingsManager = null;

    /**
     * Written only by XmppBuddiesConnectionListener.newConnection. The cached roster backs isFan,
     * isFollowed, isFriend, addFriend and isFollowdOrFriend, whereas the list builders fetch
     * connection.getRoster() afresh.
     */
    static XMPPConnection connection = null;
    static Roster roster = null;

    private static XmppBuddies instance = null;

    private XmppBuddies(Context ctx) {
        context = ctx;
        settingsManager = KFSettingsManager.getSettingsManager(context);
    }

    // sends the given presence packet to the given address
    private static void sendPresence(String jid, Presence presence) {
        // The address must already be complete, since callers append the domain. The static
        // connection is used with no null check, so it must have been set by the listener first.
        presence.setTo(jid);
        connection.sendPacket(presence);
    }

    /**
     * Refuses or revokes the user's subscription with an unsubscribed presence, so that user stops
     * receiving our presence; for example "alice" is sent to "alice" + APP_AT_DOMAIN.
     */
    public static void denySubscription(String jid) {
        sendPresence(jid + KFTools.APP_AT_DOMAIN,
                new Presence(Presence.Type.unsubscribed));
    }

    // roster entries whose relation is "both" or "from"
    public static ArrayList getFans(){
        ArrayList fans = new ArrayList();
        // Without an authenticated connection the list stays empty; an exception while walking the
        // roster is logged and the entries gathered so far are returned.
        if(connection!=null && connection.isAuthenticated()){
            try {
                Roster roster = connection.getRoster();
                Collection<RosterEntry> entries = roster.getEntries();
                for (RosterEntry r : entries) {
                    ItemType relation = r.getType();
                    // In XMPP terms, from means the contact is subscribed to our presence and both
                    // means the subscription runs both ways.
                    if(relation.equals(ItemType.both) || relation.equals(ItemType.from)){
                        KFRosterEntity fan = new KFRosterEntity();
                        String fan_jabber_id = r.getUser();
                        fan.setJid(fan_jabber_id);
                        fans.add(fan);
                        KFSLog.d("fans:" + fan_jabber_id + " relation:" + relation.toString());
                    }
                }
            } catch (Exception e) {
                KFLog.w("Failed to retrieve Xmpp Friend list", e);
            }
        }
        else{
            KFLog.d("connection is null in retrieveFriendList");
        }

        return fans;
    }

    // roster entries whose relation is "both", "to" or "none"
    public static ArrayList getFollowed(){
        ArrayList followed = new ArrayList();

        if(connection!=null && connection.isAuthenticated()){
            try {
                Roster roster = connection.getRoster();
                Collection<RosterEntry> entries = roster.getEntries();
                for (RosterEntry r : entries) {
                    ItemType relation = r.getType();
                    // none entries also count, so a contact whose subscribe request is still
                    // pending shows up as followed.
                    if(relation.equals(ItemType.both) || relation.equals(ItemType.to) || relation.equals(ItemType.none)){
                        KFRosterEntity followed_guy = new KFRosterEntity();
                        String followedJid = r.getUser();
                        followed_guy.setJid(followedJid);
                        followed.add(followed_guy);
                        KFSLog.d("followed:" + followedJid + " relation:" + relation.toString());
                    }
                }
            } catch (Exception e) {
                KFLog.w("Failed to retrieve Xmpp Friend list", e);
            }
        }
        else{
            KFLog.d("connection is null in retrieveFriendList");
        }

        return followed;
    }

    // roster entries whose relation is "both"
    public static ArrayList getFriends(){
        ArrayList friends = new ArrayList();

        if(connection!=null && connection.isAuthenticated()){
            try {
                Roster roster = connection.getRoster();
                Collection<RosterEntry> entries = roster.getEntries();
                for (RosterEntry r : entries) {
                    ItemType relation = r.getType();
                    // Only mutual subscriptions qualify.
                    if(relation.equals(ItemType.both)){
                        KFRosterEntity friend = new KFRosterEntity();
                        String friendJid = r.getUser();
                        friend.setJid(friendJid);
                        friends.add(friend);
                        KFSLog.d("friend:" + friendJid + " relation:" + relation.toString());
                    }
                }
            } catch (Exception e) {
                KFLog.w("Failed to retrieve Xmpp Friend list", e);
            }
        }
        else{
            KFLog.d("connection is null in retrieveFriendList");
        }

        return friends;
    }

    /**
     * Lazy singleton: the first ctx is kept and any later ctx argument is ignored.
     */
    public static XmppBuddies getInstance(Context ctx) {
        if (null == instance) {
            instance = new XmppBuddies(ctx);
        }
        return instance;
    }

    public static void grantSubscription(String jid) {
        // Accepts the user's subscription request, letting them receive our presence.
        sendPresence(jid + KFTools.APP_AT_DOMAIN, new Presence(
                Presence.Type.subscribed));
    }

    public static boolean isConnected() {
        // Authentication is required as well, because a socket can be connected before login.
        return connection != null && connection.isConnected()
                && connection.isAuthenticated();
    }

    public static boolean isFan(String jid) {
        boolean isFan = false;
        if (!isConnected()) {
            Log.d("XmppBuddies", "\u8bf7\u5148\u767b\u5f55\u518d\u8fdb\u884c\u76f8\u5173\u64cd\u4f5c");
        } else {
            String contactJid = jid + KFTools.APP_AT_DOMAIN;
            // Reads the cached static roster, not connection.getRoster(). Only an exact from
            // relation returns true, so a mutual both contact gives false here although getFans
            // includes it. A missing entry or a null roster also gives false.
            if (roster != null && roster.contains(contactJid)) {
                RosterEntry rosterEntry = roster.getEntry(contactJid);
                ItemType relation = rosterEntry.getType();
                KFLog.d(contactJid + ":" + relation.toString());
                if(relation.equals(ItemType.from)){
                    isFan = true;
                }
            }
        }
        return isFan;
    }

    public static boolean isFollowed(String jid) {
        boolean isFollowed = false;
        if (!isConnected()) {
            Log.d("XmppBuddies", "\u8bf7\u5148\u767b\u5f55\u518d\u8fdb\u884c\u76f8\u5173\u64cd\u4f5c");
        } else {
            String contactJid = jid + KFTools.APP_AT_DOMAIN;
            // True only for an exact to relation; both and none give false, unlike in getFollowed
            // and isFollowdOrFriend.
            if (roster != null && roster.contains(contactJid)) {
                RosterEntry rosterEntry = roster.getEntry(contactJid);
                ItemType relation = rosterEntry.getType();
                KFLog.d(jid + " relation:" + relation.toString());
                if (relation.equals(ItemType.to)) {
                    isFollowed = true;
                }
            }
        }
        return isFollowed;
    }

    public static boolean isFriend(String jid) {
        boolean isFriend = false;
        if (!isConnected()) {
            Log.d("XmppBuddies", "\u8bf7\u5148\u767b\u5f55\u518d\u8fdb\u884c\u76f8\u5173\u64cd\u4f5c");
        } else {
            String contactJid = jid + KFTools.APP_AT_DOMAIN;
            // True only when the cached roster holds the user with relation both.
            if (roster != null && roster.contains(contactJid)) {
                RosterEntry rosterEntry = roster.getEntry(contactJid);
                ItemType relation = rosterEntry.getType();
                KFLog.d(jid + " relation:" + relation.toString());
                if(relation.equals(ItemType.both)){
                    isFriend = true;
                }
            }
        }
        return isFriend;
    }

    /**
     * Searches the user directory for the given user.
     * @param jid the user name without domain
     * @return true if the search returned at least one row
     */
    public static boolean isUserExist(String jid) {

        boolean isUserExist = false;
        if (!isConnected()) {
            Log.d("XmppBuddies", "\u8bf7\u5148\u767b\u5f55\u518d\u8fdb\u884c\u76f8\u5173\u64cd\u4f5c");
        } else {
            UserSearchManager usm = new UserSearchManager(connection);
            try {
                // The search service is addressed at APP_VCARD_DOMAIN; its form (first, last, nick,
                // email) looks a user up by address in the email field. Any exception during the
                // form exchange or the search yields false.
                Form searchForm = usm.getSearchForm(KFTools.APP_VCARD_DOMAIN);
                Form answerForm = searchForm.createAnswerForm();
                answerForm.setAnswer("email", jid + KFTools.APP_AT_DOMAIN);
                ReportedData data = usm.getSearchResults(answerForm, KFTools.APP_VCARD_DOMAIN);

                Iterator<ReportedData.Row> it = data.getRows();
                ReportedData.Row row = null;

                // A single returned row is enough to mark the user as existing; the loop goes on
                // only to log each row's nick.
                while (it.hasNext()) {

                    row = it.next();
                    isUserExist = true;

                    if(row.getValues("nick")!=null){
                        // getValues yields an iterator, and only its first nick value is logged.
                        KFLog.d(row.getValues("nick").next().toString());
                    }
                    else{
                        KFLog.d("nick is null");
                    }                    
                }
            } catch (Exception e) {
                isUserExist = false;
                e.printStackTrace();
            }
        }

        return isUserExist;
    }

    /**
     * Unlike the other methods, contact is used as given and must already be a full address.
     * setName pushes the new alias to the server roster. The method returns false on every path.
     */
    public static boolean renameFriend(String contact, String alias) {
        if (connection != null && connection.isConnected()) {
            Roster roster = connection.getRoster();
            if (roster.contains(contact)) {
                RosterEntry e = roster.getEntry(contact);
                e.setName(alias);
            }
        }
        return false;
    }

    public static void requestSubscription(String jid) {
        // Sends a subscribe request; the user's client must answer with subscribed before their
        // presence reaches us.
        sendPresence(jid + KFTools.APP_AT_DOMAIN, new Presence(
                Presence.Type.subscribe));
    }

    /**
     * Returns the presence state of the given user.
     * @param jid the full address of the user
     * @return the state code, 5 if the connection or user is invalid
     */
    public static int retrieveState(String jid) {
        // 5 is the same fallback the two-argument overload uses. A null connection throws
        // NullPointerException, which is caught so that 5 is returned.
        int state = 5;
        try {
            Roster roster = connection.getRoster();
            Presence p = roster.getPresence(jid);

            state = retrieveState(p.getMode(), p.isAvailable());
        } catch (NullPointerException e) {
            KFLog.e("retrieveState(): Invalid connection or user - NPE",
                    e);
        }

        return state;
    }

    // maps a presence mode to a state code: 3 dnd, 1 away/xa, 0 available, 5 otherwise
    public static int retrieveState(Presence.Mode presenceMode,
            boolean presenceAvailable) {
        int state = 5;
        // dnd is checked first, so a dnd presence gives 3 even when available. For example, away
        // with available true gives 1, no mode with available true gives 0, and no mode with
        // available false gives 5.
        if (presenceMode == Presence.Mode.dnd)
            state = 3;
        else if (presenceMode == Presence.Mode.away
                || presenceMode == Presence.Mode.xa)
            state = 1;
        else if (presenceAvailable)
            state = 0;
        return state;
    }

    /**
     * Returns the status message of the given user.
     * @param jid the full address of the user
     * @return the status message, never null
     */
    public static String retrieveStatusMessage(String jid) {
        String status = "";
        try {
            Roster roster = connection.getRoster();
            Presence p = roster.getPresence(jid);
            status = p.getStatus();
        } catch (NullPointerException e) {
            KFLog.e("Invalid connection or user in retrieveStatus() - NPE", e);
        }

        // getStatus is null when the presence carries no status text, and the NPE path also leaves
        // status unset from the presence; both end as "".
        if (status == null)
            status = "";
        return status;
    }

    /**
     * Adds a roster entry for the user, or completes the subscription if one exists.
     * 
     * @param friend the user name without domain
     * @param name the name of the new roster entry
     */
    public void addFriend(String friend, String name) {
        // Requires an authenticated connection and a cached roster; otherwise nothing is sent and
        // no toast is shown.
        if (!isConnected()) {
            Log.d("XmppBuddies", "\u8bf7\u5148\u767b\u5f55\u518d\u8fdb\u884c\u76f8\u5173\u64cd\u4f5c");
        } else {
            String jid = friend + KFTools.APP_AT_DOMAIN;
            if (roster != null) {
                if (!roster.contains(jid)) {
                    try {
                        // For a new contact, createEntry adds the item, using name as its alias
                        // with no groups, and sends the subscribe request in one step.
                        roster.createEntry(jid, name, null);
                    } catch (Exception e) {
                        System.err.println("Error in adding friend "
                                + e.getMessage());
                    }

                    KFMainService.displayToast(KFResUtil.getResofR(context).getString("add_friend_request_send"), null,
                            false);

                } else {
                    RosterEntry e = roster.getEntry(jid);
                    ItemType relation = e.getType();

                    // For an existing entry, only the missing directions are requested. A both
                    // entry matches no case, so nothing is sent, but the toast below still
                    // appears.
                    switch (relation) {
                    case none: // no subscription in either direction
                        grantSubscription(friend);
                        requestSubscription(friend);
                        break;
                    case to: // already subscribed to the contact
                        grantSubscription(friend);
                        break;
                    case from: // the contact is subscribed to us
                        requestSubscription(friend);
                        break;
                    }
                    KFMainService.displayToast(KFResUtil.getResofR(context).getString("add_friend_request_send"), null,
                            false);
                }
            }
        }
    }

    /**
     * Roster add, delete and update events are ignored; among the roster callbacks only
     * presenceChanged acts.
     */
    @Override
    public void entriesAdded(Collection collection) {
    }

    @Override
    public void entriesDeleted(Collection collection) {
    }

    @Override
    public void entriesUpdated(Collection collection) {
    }

    /**
     * @param jid the user name without domain
     * @return true if the relation is "to", "both" or "none"
     */
    public boolean isFollowdOrFriend(String jid) {
        boolean isFollowedOrFriend = false;
        if (!isConnected()) {
            Log.d("XmppBuddies", "\u8bf7\u5148\u767b\u5f55\u518d\u8fdb\u884c\u76f8\u5173\u64cd\u4f5c");
        } else {
            String contactJid = jid + KFTools.APP_AT_DOMAIN;
            // Uses the cached static roster; an absent entry gives false.
            if (roster != null && roster.contains(contactJid)) {
                RosterEntry rosterEntry = roster.getEntry(contactJid);
                ItemType relation = rosterEntry.getType();
                KFSLog.d(jid + " relation:" + relation.toString());
                if (relation.equals(ItemType.to) || relation.equals(ItemType.both) || relation.equals(ItemType.none)) {
                    isFollowedOrFriend = true;
                }
            }
        }
        return isFollowedOrFriend;
    }

    /**
     * @return boolean: True if the roster has not been initialized yet
     */
    public boolean isNotificationAddressAvailable() {
        return roster == null ? true : false;
    }

    @Override
    public void presenceChanged(Presence p) {
        // Strips the resource, so "bob@host/phone" becomes "bob@host". Receivers can key by user
        // while fullid keeps the sending resource.
        String jabberID = StringUtils.parseBareAddress(p.getFrom());

        Intent i = new Intent("com.zaltetro.lib.action.PRESENCE_CHANGED");
        i.putExtra("userid", jabberID);
        i.putExtra("fullid", p.getFrom());
        // Uses the same state codes as retrieveState. The status extra can be null here, unlike
        // the value from retrieveStatusMessage.
        i.putExtra("state",
                retrieveState(p.getMode(), p.isAvailable()));
        i.putExtra("status", p.getStatus());
        context.sendBroadcast(i);
    }

    /**
     * Registers a listener that picks up each new connection.
     * 
     * @param connectionManager
     *            the connection manager of the app
     */
    public void registerListener(KFXmppManager connectionManager) {
        // This listener is what sets connection and roster, so without this call the static
        // lookups stay in their not-connected branch.
        XmppConnectionChangeListener connectionListener = new XmppBuddiesConnectionListener(
                this);
        connectionManager.registerConnectionChangeListener(connectionListener);
    }

    public boolean removeFriend(String jid) {
        boolean success = false;

        if (!isConnected()) {
            Log.d("XmppBuddies", "\u8bf7\u5148\u767b\u5f55\u518d\u8fdb\u884c\u76f8\u5173\u64cd\u4f5c");
        } else {
            String contactJid = jid + KFTools.APP_AT_DOMAIN;

            // Repeats the connection check and takes a fresh roster from the connection rather
            // than the cached one.
            if (connection != null && connection.isConnected()) {
                Roster roster = connection.getRoster();
                if (roster.contains(contactJid)) {
                    try {
                        RosterEntry e = roster.getEntry(contactJid);
                        // Removes the item from the server roster; any failure is printed and
                        // leaves success false.
                        roster.removeEntry(e);
                        success = true;
                    } catch (Exception e) {
                        System.err.println("Error in removing friend "
                                + e.getMessage());
                    }
                }
            }
        }
        return success;
    }

    // builds the friend list from the roster and broadcasts it
    public ArrayList retrieveFriendList() {
        ArrayList<XmppFriend> contacts = new ArrayList<XmppFriend>();

        if (connection != null && connection.isAuthenticated()) {
            try {
                Roster roster = connection.getRoster();
                Collection<RosterEntry> entries = roster.getEntries();
                for (RosterEntry r : entries) {
                    String userName = r.getUser();
                    // Each entry costs two presence lookups, through retrieveStatusMessage and
                    // retrieveState, which fall back to "" and 5.
                    String statusMessage = retrieveStatusMessage(userName);

                    XmppFriend contact = new XmppFriend(userName, r.getName(),
                            statusMessage, retrieveState(userName));
                    contacts.add(contact);
                }

                // The broadcast happens only after the whole roster is read; an exception mid-loop
                // skips it and returns the partial list.
                sendFriendList(contacts);
            } catch (Exception e) {
                KFLog.w("Failed to retrieve Xmpp Friend list", e);
            }
        }
        else{
            KFLog.d("connection is null in retrieveFriendList");
        }

        return contacts;
    }

    /**
     * Sends one PRESENCE_CHANGED intent per contact. It uses the same action as presenceChanged
     * but adds a name extra and omits fullid. Every item must be an XmppFriend or the cast throws
     * ClassCastException.
     */
    public void sendFriendList(ArrayList friendList){
        for (Object item : friendList) {
            Intent i = new Intent("com.zaltetro.lib.action.PRESENCE_CHANGED");
            XmppFriend contact = (XmppFriend) item;
            i.putExtra("userid", contact.jid);
            // A null alias falls back to the address, so receivers always get a display name.
            i.putExtra("name", contact.name == null ? contact.jid: contact.name);
            i.putExtra("status", contact.status);
            i.putExtra("state", contact.state);
            context.sendBroadcast(i);
        }
    }
}
