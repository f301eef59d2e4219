/*
 * Sends media over XMPP in two steps. uploadFile asks the upload service for a slot with an IQ,
 * PUTs the file to the slot's put address and returns its get address. sendAndRecord then sends a
 * message that carries that address, stores the local path in the chat history and broadcasts
 * MESSAGE_RECEIVED. The two AsyncTasks chain these steps off the main thread and show a toast on
 * failure. Both tasks are inner, non-static classes, so they are built from an instance, as in new
 * KFNetworkUtils().new UploadImageTask(...).
 */
package com.zaltetro.lib.utils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.zaltetro.lib.db.ChatHistoryDb;
import com.zaltetro.lib.db.KFMessageHelper;
import com.zaltetro.lib.service.KFMainService;
import com.zaltetro.lib.service.KFXmppManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * Sending pictures and voice clips: the file goes to the server's HTTP upload service (XEP-0363,
 * at KFTools.APP_UPLOAD_DOMAIN), and its download address is sent as the message. A picture is
 * sent as {@code <img src='url'/>}, a voice clip as the bare url (ending in .amr).
 */
public class KFNetworkUtils {

	/**
	 * The namespace of both the request element and the slot reply. The provider is registered
	 * under it.
	 */
	private static final String UPLOAD_NAMESPACE = "urn:xmpp:http:upload:0";

	/** the upload slot the server gives: where to PUT the file and where it can be fetched */
	static class UploadSlot extends IQ {
		/**
		 * Stays null when the reply has no put element. new URL(null) then throws, and uploadFile
		 * returns null.
		 */
		String putUrl;
		/**
		 * Stays null when the reply has no get element. uploadFile then returns null, which
		 * callers treat as failure.
		 */
		String getUrl;
		/** headers the PUT must carry (e.g. Authorization) */
		Map<String, String> putHeaders = new HashMap<String, String>();

		@Override
		public String getChildElementXML() {
			// Never sent, only received. The reply needs no XML of its own.
			return null;
		}
	}

	static class UploadSlotProvider implements IQProvider {
		@Override
		public IQ parseIQ(XmlPullParser parser) throws Exception {
			// The parser starts inside the slot element. The loop reads events until that
			// element's end tag.
			UploadSlot slot = new UploadSlot();
			boolean done = false;
			while (!done) {
				int eventType = parser.next();
				if (eventType == XmlPullParser.START_TAG) {
					if ("put".equals(parser.getName())) {
						slot.putUrl = parser.getAttributeValue("", "url");
					} else if ("header".equals(parser.getName())) {
						String name = parser.getAttributeValue("", "name");
						// nextText moves the parser past the header's end tag. A second header of
						// the same name replaces the first.
						slot.putHeaders.put(name, parser.nextText());
					} else if ("get".equals(parser.getName())) {
						slot.getUrl = parser.getAttributeValue("", "url");
					}
				} else if (eventType == XmlPullParser.END_TAG && "slot".equals(parser.getName())) {
					// Nested end tags such as put or get do not stop the loop, because only the
					// slot end tag does.
					done = true;
				}
			}
			return slot;
		}
	}

	/**
	 * Uploads the file and returns its download address, or null on any failure.
	 */
	static String uploadFile(String path, String fileName, String contentType) {
		// Runs network calls and blocks, so it is called only from the tasks' background threads.
		XMPPConnection connection = KFXmppManager.getConnection();
		final File file = new File(path);
		// No connection, no login or no file gives null before anything is sent.
		if (connection == null || !connection.isAuthenticated() || !file.exists()) {
			return null;
		}
		// Registered again on each call. ProviderManager keys providers by element and namespace,
		// so the new one replaces the old.
		ProviderManager.getInstance().addIQProvider("slot", UPLOAD_NAMESPACE, new UploadSlotProvider());
		// The size is the file's byte count at this moment. The PUT below must send exactly that
		// many bytes.
		final String requestXml = "<request xmlns='" + UPLOAD_NAMESPACE + "' filename='"
				+ StringUtils.escapeForXML(fileName) + "' size='" + file.length() + "' content-type='"
				+ contentType + "'/>";
		// An anonymous IQ whose child is the prepared request element.
		IQ request = new IQ() {
			@Override
			public String getChildElementXML() {
				return requestXml;
			}
		};
		request.setType(IQ.Type.GET);
		request.setTo(KFTools.APP_UPLOAD_DOMAIN);
		// The collector is created before sendPacket so that a fast reply cannot be missed. It
		// matches only the reply with this request's packet id.
		PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(request.getPacketID()));
		connection.sendPacket(request);
		// A timeout gives null, and any reply the slot provider did not parse fails the instanceof
		// test. Both return null.
		Object reply = collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		// Removes the collector from the connection so that it stops gathering packets.
		collector.cancel();
		if (!(reply instanceof UploadSlot)) {
			KFLog.d("no upload slot for " + fileName);
			return null;
		}
		UploadSlot slot = (UploadSlot) reply;
		HttpURLConnection http = null;
		try {
			http = (HttpURLConnection) new URL(slot.putUrl).openConnection();
			http.setDoOutput(true);
			http.setRequestMethod("PUT");
			http.setRequestProperty("Content-Type", contentType);
			// Headers from the slot can override the Content-Type set just above.
			for (Map.Entry<String, String> header : slot.putHeaders.entrySet()) {
				http.setRequestProperty(header.getKey(), header.getValue());
			}
			// Streams the body without buffering it in memory and sends the file size as
			// Content-Length.
			http.setFixedLengthStreamingMode((int) file.length());
			OutputStream out = http.getOutputStream();
			InputStream in = new FileInputStream(file);
			byte[] buffer = new byte[4096];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			in.close();
			out.close();
			int code = http.getResponseCode();
			// Any 2xx counts as success. For example, 201 gives 2 and passes, while 403 gives 4
			// and fails.
			if (code / 100 != 2) {
				KFLog.d("upload of " + fileName + " answered " + code);
				return null;
			}
		} catch (Exception e) {
			KFLog.e("upload of " + fileName + " failed", e);
			return null;
		} finally {
			if (http != null) {
				http.disconnect();
			}
		}
		// Reached only after a 2xx answer to the PUT.
		return slot.getUrl;
	}

	/**
	 * Sends the message and records the local file as a sent message of the conversation, then
	 * tells the open chat screen (MESSAGE_RECEIVED) to reload.
	 */
	static boolean sendAndRecord(Context context, String userName, String to, String type, String body,
			String localPath, String duration) {
		// Also checked in uploadFile. A connection lost in between still returns false here.
		XMPPConnection connection = KFXmppManager.getConnection();
		if (connection == null || !connection.isAuthenticated()) {
			return false;
		}
		if (to.indexOf('@') < 0) {
			// a bare user name, as KFIMInterfaces takes it
			to = to + KFTools.APP_AT_DOMAIN;
		}
		// Any type other than "groupchat" is sent as a one-to-one chat.
		Message message = new Message(to, "groupchat".equals(type) ? Message.Type.groupchat : Message.Type.chat);
		message.setBody(body);
		// Only voice clips pass a duration. Pictures pass null and carry no property.
		if (duration != null) {
			message.setProperty("duration", duration);
		}
		connection.sendPacket(message);
		// The history stores the local file path, not the sent body. Group messages also store
		// userName as the sender, and 1 marks the message as sent.
		if ("groupchat".equals(type)) {
			ChatHistoryDb.getInstance(context).addMessage(to, userName, localPath, 1);
		} else {
			KFMessageHelper.getMessageHelper(context).addMessage(to, localPath, 1);
		}
		// The broadcast also carries the local path as its body, so the chat screen can show the
		// file without downloading it.
		Intent intent = new Intent("com.zaltetro.lib.action.MESSAGE_RECEIVED");
		intent.putExtra("from", userName);
		intent.putExtra("body", localPath);
		intent.putExtra("type", type);
		context.sendBroadcast(intent);
		// true means only that the packet was handed to the connection, not that it was delivered.
		return true;
	}

	/**
	 * Uploads a picture (execute with its path) and sends it to "to" (a user or room JID).
	 */
	public class UploadImageTask extends AsyncTask<String, Void, Boolean> {

		private Context context;
		private String userName;
		private String to;
		private String type;

		public UploadImageTask(Context context, String userName, String to, String type) {
			// The application context lets the task outlive the activity that started it without
			// holding on to it.
			this.context = context.getApplicationContext();
			this.userName = userName;
			this.to = to;
			this.type = type;
		}

		@Override
		protected Boolean doInBackground(String... paths) {
			// Only the first path is used, and execute must be given at least one.
			String path = paths[0];
			String fileName = new File(path).getName();
			String lower = fileName.toLowerCase();
			// The type is chosen from the lowercased extension. For example, "A.PNG" gives
			// image/png, and ".jpeg", ".webp" or no extension all fall back to image/jpeg.
			String contentType = lower.endsWith(".png") ? "image/png" : lower.endsWith(".gif") ? "image/gif"
					: lower.endsWith(".bmp") ? "image/bmp" : "image/jpeg";
			String url = uploadFile(path, fileName, contentType);
			if (url == null) {
				return false;
			}
			// The download address goes inside an img tag. The local path is what gets recorded.
			return sendAndRecord(context, userName, to, type, "<img src='" + url + "'/>", path, null);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the main thread and shows the failure toast for an upload or send failure.
			if (!result) {
				KFMainService.displayToast("\u56fe\u7247\u53d1\u9001\u5931\u8d25", null, false);
			}
		}
	}

	/**
	 * Uploads a voice clip (execute with its path) and sends its address to "to".
	 */
	public class UploadFileTask extends AsyncTask<String, Void, Boolean> {

		private Context context;
		private String userName;
		private String to;
		private String duration;
		private String fileName;
		private String type;

		public UploadFileTask(Context context, String userName, String to, String duration, String fileName,
				String type) {
			this.context = context.getApplicationContext();
			this.userName = userName;
			this.to = to;
			this.duration = duration;
			this.fileName = fileName;
			this.type = type;
		}

		@Override
		protected Boolean doInBackground(String... paths) {
			// The file name comes from the constructor, not the path, and the type is always
			// audio/amr.
			String url = uploadFile(paths[0], fileName, "audio/amr");
			if (url == null) {
				return false;
			}
			// The body is the bare download address, and the duration travels as a message
			// property.
			return sendAndRecord(context, userName, to, type, url, paths[0], duration);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Shows the failure toast on the main thread.
			if (!result) {
				KFMainService.displayToast("\u8bed\u97f3\u53d1\u9001\u5931\u8d25", null, false);
			}
		}
	}
}
