package com.zaltetro.lib.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.zaltetro.lib.ChatTestSupport;
import com.zaltetro.lib.interfaces.KFIMInterfaces;
import com.zaltetro.lib.utils.KFResUtil;
import com.zaltetro.lib.utils.KFTools;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job X1: group chat room - join a room, send a text from the screen, receive one. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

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
	public void joinRoomSendAndReceive() throws Exception {
		chat.login();
		String room = ChatTestSupport.newName("room");
		String peerName = ChatTestSupport.registerUser("peer");
		XMPPConnection peer = ChatTestSupport.peer(peerName);
		// The room JID is the random name plus APP_AT_MUC_DOMAIN.
		MultiUserChat peerMuc = new MultiUserChat(peer, room + KFTools.APP_AT_MUC_DOMAIN);
		// The peer is in the room before the user joins, so it receives what the screen sends. Its
		// nickname is its user name, which is checked at the end.
		peerMuc.join(peerName);

		KFIMInterfaces.joinMUCRoom(chat.app, room);
		// joinMUCRoom starts the room screen from the application context.
		Intent screen = shadowOf(chat.app).getNextStartedActivity();
		assertEquals(KFMUCChatActivity.class.getName(), screen.getComponent().getClassName());
		ActivityController<KFMUCChatActivity> controller = Robolectric.buildActivity(KFMUCChatActivity.class, screen).setup();
		final KFMUCChatActivity activity = controller.get();

		// send from the screen
		EditText input = (EditText) activity.findViewById(KFResUtil.getResofR(activity).getId("et_sendmessage"));
		input.setText("hello room");
		activity.findViewById(KFResUtil.getResofR(activity).getId("btn_send")).performClick();
		Message got = null;
		// Up to 20 polls of 500 ms, about 10 s. Room messages with other bodies are skipped.
		for (int i = 0; i < 20 && got == null; i++) {
			Message m = peerMuc.nextMessage(500);
			if (m != null && "hello room".equals(m.getBody())) {
				got = m;
			}
		}
		assertNotNull("peer got the message", got);
		// The sender is the room JID plus the user's name as nickname, so the library joins under
		// that name.
		assertEquals(room + KFTools.APP_AT_MUC_DOMAIN + "/" + chat.user, got.getFrom());

		// receive on the screen
		peerMuc.sendMessage("hello from peer");
		ChatTestSupport.waitFor("message on the screen", () -> {
			// Only the last message counts. The screen also lists the message it sent.
			int last = activity.messages.size() - 1;
			return last >= 0 && "hello from peer".equals(activity.messages.get(last).getMsg());
		});
		assertEquals(peerName, activity.messages.get(activity.messages.size() - 1).getNick());
		// Runs the screen's teardown before the peer disconnects.
		controller.pause().stop().destroy();
		peer.disconnect();
	}
}
