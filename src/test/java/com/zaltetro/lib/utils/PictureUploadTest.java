/*
 * Joins the app user and a peer to one room, writes a small file to the app's cache and runs
 * KFNetworkUtils.UploadImageTask for the room with type groupchat. The peer must receive a body
 * starting with <img whose src address serves back exactly the bytes written. The app's
 * ChatHistoryDb must then hold one record for the room.
 */
package com.zaltetro.lib.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zaltetro.lib.ChatTestSupport;
import com.zaltetro.lib.db.ChatHistoryDb;
import com.zaltetro.lib.xmpp.XmppMuc;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Group chat, picture: the picture goes to the server's upload service and its address to the room. */
@RunWith(RobolectricTestRunner.class)
public class PictureUploadTest {

	private ChatTestSupport chat;

	@Before
	public void setUp() throws Exception {
		chat = new ChatTestSupport();
	}

	@After
	public void tearDown() throws Exception {
		chat.tearDown();
	}

	@Test
	public void sendsPictureToRoom() throws Exception {
		chat.login();
		String room = ChatTestSupport.newName("room");
		String roomJid = room + KFTools.APP_AT_MUC_DOMAIN;
		String peerName = ChatTestSupport.registerUser("peer");
		XMPPConnection peer = ChatTestSupport.peer(peerName);
		MultiUserChat peerMuc = new MultiUserChat(peer, roomJid);
		peerMuc.join(peerName);
		// The app joins by bare name, while the peer and the upload task use roomJid.
		XmppMuc.joinRoom(room);

		// Only identity matters for these bytes: the download must match them byte for byte.
		byte[] picture = new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3, 4 };
		File file = new File(chat.app.getCacheDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(file);
		out.write(picture);
		out.close();
		// UploadImageTask is an inner class, so it needs an enclosing KFNetworkUtils; execute is
		// given the file's absolute path.
		new KFNetworkUtils().new UploadImageTask(chat.app, chat.user, roomJid, "groupchat").execute(file.getAbsolutePath());

		Message got = ChatTestSupport.nextMessage(peerMuc, body -> body.startsWith("<img"));
		assertNotNull("peer got the picture message", got);
		// Captures the first single-quoted src value, so src='X' yields X.
		Matcher matcher = Pattern.compile("src='([^']+)'").matcher(got.getBody());
		assertTrue(matcher.find());
		InputStream in = new URL(matcher.group(1)).openStream();
		ByteArrayOutputStream fetched = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int length;
		// Reads the whole response in 1 KB chunks until read returns -1, then compares it with the
		// written bytes.
		while ((length = in.read(buffer)) != -1) {
			fetched.write(buffer, 0, length);
		}
		in.close();
		assertArrayEquals(picture, fetched.toByteArray());
		// the sender records the picture after it has gone out
		ChatTestSupport.waitFor("the record", () -> ChatHistoryDb.getInstance(chat.app).getMessages(roomJid).size() == 1);
		peer.disconnect();
	}
}
