package com.zaltetro.lib.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.zaltetro.lib.ChatTestSupport;
import com.zaltetro.lib.interfaces.KFIMInterfaces;
import com.zaltetro.lib.utils.KFResUtil;
import com.zaltetro.lib.utils.KFTools;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job X7: one-to-one chat - startChatWithUser, send from the screen, receive on it. */
@RunWith(RobolectricTestRunner.class)
public class OneToOneChatTest {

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
	public void sendAndReceive() throws Exception {
		chat.login();
		String peerName = ChatTestSupport.registerUser("peer");
		XMPPConnection peer = ChatTestSupport.peer(peerName);
		PacketCollector inbox = peer.createPacketCollector(new MessageTypeFilter(Message.Type.chat));

		// the caller is a screen of the app
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		KFIMInterfaces.startChatWithUser(caller, peerName, "Peer");
		Intent screen = shadowOf(caller).getNextStartedActivity();
		final KFChatActivity activity = Robolectric.buildActivity(KFChatActivity.class, screen).setup().get();
		EditText input = (EditText) activity.findViewById(KFResUtil.getResofR(activity).getId("et_sendmessage"));
		input.setText("hi peer");
		activity.findViewById(KFResUtil.getResofR(activity).getId("btn_send")).performClick();
		Message got = (Message) inbox.nextResult(10000);
		assertNotNull("peer got the message", got);
		assertEquals("hi peer", got.getBody());

		Message answer = new Message(chat.user + KFTools.APP_AT_DOMAIN, Message.Type.chat);
		answer.setBody("hi there");
		peer.sendPacket(answer);
		try {
			ChatTestSupport.waitFor("answer on the screen", () -> activity.messages.size() == 2
					&& "hi there".equals(activity.messages.get(1).getText()));
		} catch (AssertionError e) {
			StringBuilder sb = new StringBuilder();
			for (com.zaltetro.lib.ui.entity.KFChatEntity m : activity.messages) sb.append(m.getText()).append('|').append(m.isSend()).append(';');
			throw new AssertionError(e.getMessage() + " " + sb + " " + activity.contactJid);
		}
		assertEquals(0, activity.messages.get(1).isSend());
		peer.disconnect();
	}
}
