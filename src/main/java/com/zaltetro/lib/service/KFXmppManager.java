package com.zaltetro.lib.service;

import android.content.Context;
import android.content.Intent;

import com.zaltetro.lib.db.KFConversationHelper;
import com.zaltetro.lib.db.KFMessageHelper;
import com.zaltetro.lib.utils.KFExpressionUtil;
import com.zaltetro.lib.utils.KFLog;
import com.zaltetro.lib.utils.KFSLog;
import com.zaltetro.lib.utils.KFTools;
import com.zaltetro.lib.xmpp.MUCChatPacketListener;
import com.zaltetro.lib.xmpp.XmppBlacklist;
import com.zaltetro.lib.xmpp.XmppBuddies;
import com.zaltetro.lib.xmpp.XmppConnectionChangeListener;
import com.zaltetro.lib.xmpp.XmppLocalS5BProxyManager;
import com.zaltetro.lib.xmpp.XmppMsg;
import com.zaltetro.lib.xmpp.XmppMuc;
import com.zaltetro.lib.xmpp.XmppPresenceStatus;
import com.zaltetro.lib.xmpp.XmppVCard;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Owns the XMPP connection. On each new login it hands the connection to every registered
 * XmppConnectionChangeListener (buddies, rooms, blacklist, presence, vCard, SOCKS5 proxy) and
 * listens for incoming chat and group chat messages.
 */
public class KFXmppManager {

	private static KFXmppManager instance = null;
	/**
	 * This is static, so getConnection() serves every caller, including any KFXmppManager made for
	 * another context.
	 */
	private static XMPPConnection connection = null;

	private Context context;
	private List<XmppConnectionChangeListener> connectionChangeListeners = new ArrayList<XmppConnectionChangeListener>();

	private KFXmppManager(Context context) {
		this.context = context;
		// Each helper registers itself here to get every later connection through newConnection().
		// A manager rebuilt for a new context collects them again.
		XmppBuddies.getInstance(context).registerListener(this);
		XmppMuc.getInstance(context).registerListener(this);
		XmppBlacklist.getInstance(context).registerListener(this);
		XmppPresenceStatus.getInstance(context).registerListener(this);
		XmppVCard.getInstance(context).registerListener(this);
		XmppLocalS5BProxyManager.getInstance(context).registerListener(this);
	}

	public static KFXmppManager getInstance(Context context) {
		Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.context != appContext) {
			instance = new KFXmppManager(appContext);
		}
		return instance;
	}

	/**
	 * The current connection, null before the first login.
	 */
	public static XMPPConnection getConnection() {
		return connection;
	}

	public void registerConnectionChangeListener(XmppConnectionChangeListener listener) {
		connectionChangeListeners.add(listener);
	}

	/**
	 * Connects to KFTools.APP_DOMAIN and logs in as user@APP_DOMAIN/APP_RESOURCE. Blocks; run it
	 * off the main thread.
	 * 
	 * @return true when logged in
	 */
	public boolean xmppConnect(String username, String password) {
		// Any previous connection is dropped first, so getConnection() is null during the login
		// and send() returns false.
		xmppDisconnect();
		// friend requests wait for the user (KFSubscribeNotificationActivity)
		Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.manual);
		ConnectionConfiguration config = new ConnectionConfiguration(KFTools.APP_DOMAIN, KFTools.APP_PORT,
				KFTools.APP_DOMAIN);
		XMPPConnection newConnection = new XMPPConnection(config);
		try {
			newConnection.connect();
			newConnection.login(username, password, KFTools.APP_RESOURCE);
		} catch (XMPPException e) {
			KFLog.e("login of " + username + " failed", e);
			// Disconnecting a half-done connection keeps it from holding its socket after a failed
			// login.
			newConnection.disconnect();
			return false;
		} catch (IllegalStateException e) {
			KFLog.e("login of " + username + " failed", e);
			newConnection.disconnect();
			return false;
		}
		// The packet listeners are added before the connection is published, so the helpers never
		// see a connection that drops incoming messages.
		newConnection.addPacketListener(new MUCChatPacketListener(context), new MessageTypeFilter(Message.Type.groupchat));
		newConnection.addPacketListener(new ChatPacketListener(), new MessageTypeFilter(Message.Type.chat));
		// The connection is published only after a successful login. A failed login leaves it
		// null.
		connection = newConnection;
		for (XmppConnectionChangeListener listener : connectionChangeListeners) {
			listener.newConnection(newConnection);
		}
		return true;
	}

	public void xmppDisconnect() {
		if (connection != null) {
			XMPPConnection oldConnection = connection;
			// The field is cleared before disconnecting, so send() sees null rather than a closing
			// connection.
			connection = null;
			if (oldConnection.isConnected()) {
				oldConnection.disconnect();
			}
		}
	}

	/**
	 * Sends a text. A one-to-one message is also stored in the conversation.
	 * 
	 * @param to JID of the user or room
	 * @param type "groupchat" for a room, anything else is a one-to-one chat
	 */
	public boolean send(XmppMsg xmppMsg, String to, String type) {
		// Nothing is stored when the message can't be sent.
		if (connection == null || !connection.isAuthenticated() || to == null) {
			return false;
		}
		boolean groupchat = "groupchat".equals(type);
		if (!groupchat) {
			// stored first, so that it comes before any answer in the history
			String contact = StringUtils.parseBareAddress(to);
			// faces are stored by their drawable names, as received ones are (ChatAdapter draws those)
			KFMessageHelper.getMessageHelper(context).addMessage(contact, KFExpressionUtil.CNtoFace(xmppMsg.getMessage()), 1);
			// The conversation list keeps the text as typed, while the history keeps face drawable
			// names.
			KFConversationHelper.getConversationHelper(context).addOrUpdate(contact, xmppMsg.getMessage(), "chat");
		}
		Message message = new Message(to, groupchat ? Message.Type.groupchat : Message.Type.chat);
		message.setBody(xmppMsg.getMessage());
		connection.sendPacket(message);
		return true;
	}

	/**
	 * One-to-one messages: stored by the sender's bare JID and announced with MESSAGE_RECEIVED.
	 */
	private class ChatPacketListener implements PacketListener {
		@Override
		public void processPacket(Packet packet) {
			Message message = (Message) packet;
			// A message without a body is dropped: nothing is stored, broadcast or passed on.
			if (message.getBody() == null) {
				return;
			}
			String from = StringUtils.parseBareAddress(message.getFrom());
			String body = KFExpressionUtil.CNtoFace(message.getBody());
			KFSLog.d("chat from:" + from + " body:" + message.getBody());
			KFMessageHelper.getMessageHelper(context).addMessage(from, body, 0);
			// The conversation gets the raw body and the history gets the converted one, as in
			// send().
			KFConversationHelper.getConversationHelper(context).addOrUpdate(from, message.getBody(), "chat");
			Intent intent = new Intent("com.zaltetro.lib.action.MESSAGE_RECEIVED");
			intent.putExtra("body", body);
			// "from" keeps the full JID with its resource. KFChatActivity compares its bare part.
			intent.putExtra("from", message.getFrom());
			intent.putExtra("type", "chat");
			context.sendBroadcast(intent);
			KFMainService.maybeAquireWakelock();
			KFTools.startSvcXMPPMsg(context, message.getBody(), message.getFrom(), "chat");
		}
	}
}
