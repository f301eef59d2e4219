/*
 * Each request Intent is queued on the service's HandlerThread and dispatched by action string in
 * handleIntent to KFXmppManager, KFSettingsManager and the buddy, blacklist and vCard helpers. The
 * static instance and serviceHandler are set in onCreate and cleared in onDestroy, so the static
 * helpers for queueing, toasts and the wake lock do nothing while the service is not running.
 * Answers copy the request's extras and add one result value. Incoming XMPP messages become a
 * notification that opens the one-to-one or group chat screen.
 */
package com.zaltetro.lib.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.widget.Toast;

import com.zaltetro.lib.db.KFRosterHelper;
import com.zaltetro.lib.ui.activity.KFChatActivity;
import com.zaltetro.lib.ui.activity.KFMUCChatActivity;
import com.zaltetro.lib.utils.KFConstants;
import com.zaltetro.lib.utils.KFCrashedStartCounter;
import com.zaltetro.lib.utils.KFFileUtils;
import com.zaltetro.lib.utils.KFLog;
import com.zaltetro.lib.utils.KFSLog;
import com.zaltetro.lib.utils.KFTools;
import com.zaltetro.lib.xmpp.XmppAccountManager;
import com.zaltetro.lib.xmpp.XmppBlacklist;
import com.zaltetro.lib.xmpp.XmppBuddies;
import com.zaltetro.lib.xmpp.XmppMsg;
import com.zaltetro.lib.xmpp.XmppVCard;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.jivesoftware.smack.util.StringUtils;

/**
 * The library's background service. Every com.zaltetro.lib.action.* request (from startService or
 * sendToServiceHandler) is handled in order on the service's own thread; results go out as
 * broadcasts named after the request with "_RESULT" appended.
 */
public class KFMainService extends Service {

	/**
	 * Action names are built by appending to this prefix, e.g. ACTION + "CONNECT" is
	 * "com.zaltetro.lib.action.CONNECT".
	 */
	private static final String ACTION = "com.zaltetro.lib.action.";

	/**
	 * Static so that static helpers can reach the running service; null before onCreate and after
	 * onDestroy.
	 */
	private static KFMainService instance = null;
	private static Handler serviceHandler = null;
	/**
	 * Toasts must be shown on the main thread, while handleIntent runs on serviceThread and packet
	 * listeners run on their own threads.
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper());

	private HandlerThread serviceThread;
	private KFSettingsManager settingsManager;
	private KFXmppManager xmppManager;
	private PowerManager.WakeLock wakeLock;

	/**
	 * Each message carries the request Intent as obj, put there by sendToServiceHandler.
	 */
	private final class ServiceHandler extends Handler {
		ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Catching here means an exception from one request is logged rather than thrown out
			// of the looper, and later queued requests are still handled.
			try {
				handleIntent((Intent) msg.obj);
			} catch (Exception e) {
				KFLog.e("failed to handle " + ((Intent) msg.obj).getAction(), e);
			}
		}
	}

	/**
	 * Queues the request for the running service. Without a running service the request is
	 * dropped (start it first with KFIMInterfaces.login or KFInterfaces.visitorLogin).
	 */
	public static void sendToServiceHandler(Intent intent) {
		// Read once into a local so the null check and the send use the same handler even if
		// onDestroy clears the field in between.
		Handler handler = serviceHandler;
		if (handler == null) {
			KFLog.d("KFMainService is not running, dropped " + intent.getAction());
			return;
		}
		// The what value 0 is not read; handleMessage only uses obj.
		handler.sendMessage(handler.obtainMessage(0, intent));
	}

	/**
	 * Shows message as a short toast (long if longToast), followed by extra when not null.
	 */
	public static void displayToast(final String message, final String extra, final boolean longToast) {
		// The running service serves as the Context; when it is null the toast is only logged.
		final Context context = instance;
		KFSLog.d("toast: " + message);
		if (context == null || message == null) {
			return;
		}
		// Posted because callers are on background threads.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, extra == null ? message : message + " " + extra,
						longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Same with the text of a string resource.
	 */
	public static void displayToast(int resId, String extra, boolean longToast) {
		// A resId of 0 names no resource, and getString needs a live service.
		if (instance != null && resId != 0) {
			displayToast(instance.getString(resId), extra, longToast);
		}
	}

	/**
	 * Keeps the CPU awake for a few seconds so that an incoming message is handled.
	 */
	public static void maybeAquireWakelock() {
		KFMainService service = instance;
		if (service != null && service.wakeLock != null) {
			// The 3000 ms timeout releases the lock by itself, and because it is not reference
			// counted, repeated calls need no matching releases.
			service.wakeLock.acquire(3000);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Only started, never bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		settingsManager = KFSettingsManager.getSettingsManager(this);
		xmppManager = KFXmppManager.getInstance(this);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running with the screen off.
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "zaltetro:message");
		wakeLock.setReferenceCounted(false);
		serviceThread = new HandlerThread("KFMainService");
		serviceThread.start();
		instance = this;
		// Set last, after the thread has started, because getLooper needs a running thread; from
		// here on sendToServiceHandler queues instead of dropping.
		serviceHandler = new ServiceHandler(serviceThread.getLooper());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY below makes the system recreate a killed service with a null intent; that
		// restart is counted and turned into a CONNECT with the stored account.
		if (intent == null) {
			// restarted by the system after the process died
			KFCrashedStartCounter.getInstance(this).count();
			intent = new Intent(ACTION + "CONNECT");
		}
		sendToServiceHandler(intent);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Cleared first, so requests arriving from now on are dropped. The disconnect is posted
		// after any requests already queued, and quitSafely lets those queued messages run before
		// the thread ends.
		Handler handler = serviceHandler;
		serviceHandler = null;
		instance = null;
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					xmppManager.xmppDisconnect();
				}
			});
		}
		serviceThread.quitSafely();
		super.onDestroy();
	}

	private void sendResult(Intent request, String key, Object value) {
		// For example, a request for im.IS_BLOCKED is answered with action
		// ...im.IS_BLOCKED_RESULT, which still carries the request's "username" extra so the
		// receiver can match the two.
		Intent result = new Intent(request.getAction() + "_RESULT");
		if (request.getExtras() != null) {
			result.putExtras(request.getExtras());
		}
		// A Boolean goes in as a boolean extra. Any other value goes in as its string, and null as
		// a null string.
		if (value instanceof Boolean) {
			result.putExtra(key, (Boolean) value);
		} else {
			result.putExtra(key, value == null ? null : value.toString());
		}
		sendBroadcast(result);
	}

	private boolean login(String username, String password) {
		boolean result = xmppManager.xmppConnect(username, password);
		if (!result) {
			// Only this path shows the failure toast; the first attempt in LOGIN_WITH_OPENUDID
			// does not call it.
			displayToast("\u767b\u5f55\u5931\u8d25", null, false);
		}
		return result;
	}

	/**
	 * Runs on serviceThread, so the blocking network calls below stay off the main thread.
	 */
	void handleIntent(Intent intent) {
		String action = intent.getAction();
		KFSLog.d("KFMainService " + action);
		if (action == null) {
			return;
		}
		if (action.equals(ACTION + "CONNECT")) {
			// Uses the stored account; getUsername and getPassword give "" when none was saved.
			sendResult(intent, "result", login(settingsManager.getUsername(), settingsManager.getPassword()));
		} else if (action.equals(ACTION + "DISCONNECT")) {
			xmppManager.xmppDisconnect();
			// stopSelf leads to onDestroy, which posts another xmppDisconnect; that second call
			// does nothing because connection is already null.
			stopSelf();
		} else if (action.equals(ACTION + "SEND")) {
			XmppMsg xmppMsg = (XmppMsg) intent.getSerializableExtra("xmppMsg");
			String type = intent.getStringExtra("type");
			// Without a "type" extra the message is sent as "chat". send returns false when there
			// is no authenticated connection or "to" is null.
			if (!xmppManager.send(xmppMsg, intent.getStringExtra("to"), type == null ? "chat" : type)) {
				displayToast("\u79bb\u7ebf\u72b6\u6001,\u53d1\u9001\u5931\u8d25", null, false);
			}
		} else if (action.equals(KFTools.ACTION_XMPP_MESSAGE)) {
			handleIncomingMessage(intent);
		} else if (action.equals(KFTools.ACTION_XMPP_PRESENCE)) {
			String from = intent.getStringExtra("from");
			String type = intent.getStringExtra("type");
			// The roster is keyed by the JID's local part, e.g. from "alice@host/res" the key is
			// "alice".
			if ("subscribed".equals(type)) {
				KFRosterHelper.getRosterHelper(this).addRoster(StringUtils.parseName(from), from, 1);
			} else if ("unsubscribed".equals(type)) {
				KFRosterHelper.getRosterHelper(this).deleteRoster(StringUtils.parseName(from));
			}
		} else if (action.equals(ACTION + "im.ADD_FRIEND")) {
			XmppBuddies.getInstance(this).addFriend(intent.getStringExtra("friendname"), intent.getStringExtra("nickname"));
		} else if (action.equals(ACTION + "im.REMOVE_FRIEND")) {
			XmppBuddies.getInstance(this).removeFriend(intent.getStringExtra("friendname"));
		} else if (action.equals(ACTION + "im.IS_FOLLOWED")) {
			sendResult(intent, "result", XmppBuddies.isFollowed(intent.getStringExtra("friendname")));
		} else if (action.equals(ACTION + "im.BLOCK_USER")) {
			XmppBlacklist.getInstance(this).addUserToBlackList(intent.getStringExtra("username"));
		} else if (action.equals(ACTION + "im.UN_BLOCK_USER")) {
			XmppBlacklist.getInstance(this).removeUserFromBlackList(intent.getStringExtra("username"));
		} else if (action.equals(ACTION + "im.IS_BLOCKED")) {
			sendResult(intent, "result", XmppBlacklist.getInstance(this).isUserExistInPrivacyList(intent.getStringExtra("username")));
		} else if (action.equals(ACTION + "im.GET_FRIENDS")) {
			// each friend comes as a PRESENCE_CHANGED broadcast
			XmppBuddies.getInstance(this).retrieveFriendList();
		} else if (action.equals(ACTION + "im.GET_FRIEND_VCARD_FIELD")) {
			sendResult(intent, "value", XmppVCard.getOtherField(intent.getStringExtra("key"), intent.getStringExtra("username")));
		} else if (action.equals(ACTION + "im.GET_FRIEND_HEAD_IMAGE")) {
			sendResult(intent, "path", XmppVCard.getOthersAvatarPath(intent.getStringExtra("username")));
		} else if (action.equals(ACTION + "im.GET_VCARD_FIELD")) {
			sendResult(intent, "value", XmppVCard.getField(intent.getStringExtra("key")));
		} else if (action.equals(ACTION + "im.SET_VCARD_FIELD") || action.equals(ACTION + "kefu.SET_VCARD_FIELD")) {
			// XmppVCard broadcasts SET_VCARD_FIELD_RESULT itself
			XmppVCard.setField(intent.getStringExtra("key"), intent.getStringExtra("value"));
		} else if (action.equals(ACTION + "im.SET_HEAD_IMAGE")) {
			XmppVCard.setAvatar(intent.getStringExtra("path"));
		} else if (action.equals(ACTION + "im.GET_HEAD_IMAGE")) {
			sendResult(intent, "path", XmppVCard.getAvatarPath());
		} else if (action.equals(ACTION + "kefu.LOGIN_WITH_OPENUDID")) {
			// Visitor login: the per-installation id is both user name and password. It is saved
			// first so later CONNECT requests reuse it. If the first login fails, the account is
			// registered and login is tried once more. If registration does not succeed, result
			// stays false.
			String udid = settingsManager.getOpenUdid();
			settingsManager.setUsername(udid);
			settingsManager.setPassword(udid);
			boolean result = xmppManager.xmppConnect(udid, udid);
			if (!result && XmppAccountManager.register(udid, udid) == XmppAccountManager.REGISTER_SUCCESS) {
				result = login(udid, udid);
			}
			sendResult(intent, "result", result);
		} else if (action.equals(ACTION + "kefu.SET_VISITOR_NICKNAME")) {
			XmppVCard.setNickname(intent.getStringExtra("nickname"));
		} else if (action.equals(ACTION + "kefu.CHECK_ONLINE")) {
			// The kefu name gets the app domain appended, and any state other than 5 is reported
			// as online.
			int state = XmppBuddies.retrieveState(intent.getStringExtra("kefuname") + KFTools.APP_AT_DOMAIN);
			sendResult(intent, "online", state != 5);
		} else {
			KFLog.d("KFMainService: unknown action " + action);
		}
	}

	/**
	 * A voice clip's address is fetched into the voice folder (where the chat list plays it);
	 * every message is shown as a notification.
	 */
	private void handleIncomingMessage(Intent intent) {
		// An incoming message without body or sender produces neither download nor notification.
		String body = intent.getStringExtra("body");
		String from = intent.getStringExtra("from");
		String type = intent.getStringExtra("type");
		if (body == null || from == null) {
			return;
		}
		// The file name is the part after the last '/', e.g. a body ending in "/v/123.amr" is
		// saved as "123.amr". The download blocks this thread before the notification is shown.
		if (body.startsWith("http") && body.endsWith(".amr")) {
			download(body, KFFileUtils.getVoiceWritePath(body.substring(body.lastIndexOf('/') + 1)));
		}
		Intent open;
		String title;
		// A group chat sender is room@service/nick: the room's bare address opens the room, and
		// the title reads "room - nick".
		if ("groupchat".equals(type)) {
			open = new Intent(this, KFMUCChatActivity.class);
			open.putExtra("groupjid", StringUtils.parseBareAddress(from));
			title = StringUtils.parseName(from) + " - " + StringUtils.parseResource(from);
		} else {
			open = new Intent(this, KFChatActivity.class);
			open.putExtra("username", StringUtils.parseName(from));
			open.putExtra("title", StringUtils.parseName(from));
			title = StringUtils.parseName(from);
		}
		// Starting an activity from a service context needs a new task.
		open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// With request code 0 and FLAG_UPDATE_CURRENT, all these notifications share one
		// PendingIntent, whose extras become those of the latest message.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(title)
				.setContentText(body)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.build();
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// One fixed id, so each message replaces the previous notification.
		nm.notify(KFConstants.NOTIFY_ID, notification);
	}

	/** fetches url into the file at path (voice clips here, chat pictures in ChatImageGetter) */
	public static void download(String url, String path) {
		try {
			HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = http.getInputStream();
			FileOutputStream out = new FileOutputStream(path);
			byte[] buffer = new byte[4096];
			int length;
			// read returns -1 at end of stream; only the bytes read in each pass are written.
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			out.close();
			in.close();
			http.disconnect();
		} catch (Exception e) {
			KFLog.e("download of " + url + " failed", e);
		}
	}
}
