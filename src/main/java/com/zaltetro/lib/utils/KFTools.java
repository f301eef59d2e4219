package com.zaltetro.lib.utils;

import android.content.Context;
import android.content.Intent;

import com.zaltetro.lib.service.KFMainService;
import com.zaltetro.lib.xmpp.XmppMsg;

import org.jivesoftware.smack.packet.Presence;

/**
 * The XMPP names of the service and small helpers that hand work to KFMainService.
 */
public class KFTools {

	/** name shown in the presence status */
	public static final String APP_NAME = "zaltetro";

	/** XMPP server (host and service name) of the users */
	public static final String APP_DOMAIN = "im.example";
	/**
	 * This is appended to bare user names to form a JID, for example in
	 * KFNetworkUtils.sendAndRecord.
	 */
	public static final String APP_AT_DOMAIN = "@" + APP_DOMAIN;
	public static final int APP_PORT = 5222;
	/** resource of every login: user@im.example/android_im_sdk */
	public static final String APP_RESOURCE = "android_im_sdk";

	/** multi-user chat service of the support rooms (product_group, bug_group, other_group) */
	public static final String APP_MUC_DOMAIN = "conference.support.example";
	public static final String APP_AT_MUC_DOMAIN = "@" + APP_MUC_DOMAIN;

	/** user directory (search) service */
	public static final String APP_VCARD_DOMAIN = "vjud." + APP_DOMAIN;

	/** HTTP upload service (XEP-0363) for pictures and voice clips */
	public static final String APP_UPLOAD_DOMAIN = "upload." + APP_DOMAIN;

	public static final String ACTION_XMPP_MESSAGE = "com.zaltetro.lib.action.XMPP_MESSAGE";
	public static final String ACTION_XMPP_PRESENCE = "com.zaltetro.lib.action.XMPP_PRESENCE";

	/**
	 * Sends a text to a user or room through the running KFMainService.
	 * 
	 * @param type "chat" or "groupchat"
	 */
	public static void send(String content, String to, String type, Context context) {
		// The intent goes to the service's handler directly rather than through startService, so
		// the service must already be running.
		Intent intent = new Intent("com.zaltetro.lib.action.SEND");
		intent.setClass(context, KFMainService.class);
		intent.putExtra("to", to);
		intent.putExtra("type", type);
		intent.putExtra("xmppMsg", new XmppMsg(content));
		KFMainService.sendToServiceHandler(intent);
	}

	/**
	 * Tells the service that a message came in (it shows the notification).
	 */
	public static void startSvcXMPPMsg(Context context, String body, String from, String type) {
		Intent intent = new Intent(ACTION_XMPP_MESSAGE, null, context, KFMainService.class);
		intent.putExtra("body", body);
		intent.putExtra("from", from);
		intent.putExtra("type", type);
		// startService also starts KFMainService if it is not running yet.
		context.startService(intent);
	}

	/**
	 * Tells the service that a presence came in.
	 */
	public static void startSvcXMPPPresence(Context context, String from, Presence.Type type) {
		Intent intent = new Intent(ACTION_XMPP_PRESENCE, null, context, KFMainService.class);
		intent.putExtra("from", from);
		// The service receives the type as its string form, not the enum.
		intent.putExtra("type", type.toString());
		context.startService(intent);
	}

	/**
	 * An IPv4 address as WifiInfo gives it (first byte lowest) in dotted form, e.g. 0x0100A8C0 is
	 * "192.168.0.1".
	 */
	public static String ipIntToString(int ip) {
		// 0x0100A8C0 gives 0xC0=192, 0xA8=168, 0x00=0 and 0x01=1. The & 0xff drops the sign bits
		// that >> copies in, so a top byte of 128 or more still prints as 128..255.
		return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
	}
}
