/*
 * Tests the one-to-one screen KFChatActivity under Robolectric against the chat server. A plain
 * Activity calls KFIMInterfaces.startChatWithUser, and the Intent it started is used to build the
 * screen. The first test sends text containing a face code, checks the form the peer receives and
 * the form the screen reloads from history, then waits for the peer's answer to appear as a
 * received row. The second publishes a 120 by 80 picture on MerchantServer and has the peer send
 * an img tag naming it. It then waits until the row's TextView carries exactly one ImageSpan whose
 * bitmap has that size.
 */
package com.zaltetro.lib.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.braridex.stub.MerchantServer;
import com.braridex.stub.Pictures;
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
import org.robolectric.annotation.GraphicsMode;

/** One-to-one chat - startChatWithUser, send from the screen (with a face), receive text and a picture on it. */
@RunWith(RobolectricTestRunner.class)
public class OneToOneChatTest {

	/**
	 * Built anew before each test and torn down after it; gives the app context and the logged-in
	 * user name.
	 */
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
		// The collector exists before anything is sent, so the screen's chat message cannot arrive
		// before the peer starts collecting.
		PacketCollector inbox = peer.createPacketCollector(new MessageTypeFilter(Message.Type.chat));

		// the caller is a screen of the app
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		KFIMInterfaces.startChatWithUser(caller, peerName, "Peer");
		Intent screen = shadowOf(caller).getNextStartedActivity();
		final KFChatActivity activity = Robolectric.buildActivity(KFChatActivity.class, screen).setup().get();
		EditText input = (EditText) activity.findViewById(KFResUtil.getResofR(activity).getId("et_sendmessage"));
		// The bracketed file name is a face code. The peer receives it in a different bracketed
		// form, but history keeps it exactly as typed.
		input.setText("hi peer[zaltetro_f005.png]");
		activity.findViewById(KFResUtil.getResofR(activity).getId("btn_send")).performClick();
		// Waits at most 10 s; a null result means nothing arrived, and the assert below then fails
		// with its message.
		Message got = (Message) inbox.nextResult(10000);
		assertNotNull("peer got the message", got);
		// a face goes by its Chinese name and stays a face in the history
		assertEquals("hi peer[流泪]", got.getBody());
		// Reads the history again, so messages.get(0) is the stored row rather than the typed
		// text.
		activity.reloadMessages();
		assertEquals("hi peer[zaltetro_f005.png]", activity.messages.get(0).getText());

		// The answer goes to the app user's bare address (user name plus APP_AT_DOMAIN) with type
		// chat.
		Message answer = new Message(chat.user + KFTools.APP_AT_DOMAIN, Message.Type.chat);
		answer.setBody("hi there");
		peer.sendPacket(answer);
		try {
			// Expects exactly two rows, the sent one first and the answer at index 1.
			ChatTestSupport.waitFor("answer on the screen", () -> activity.messages.size() == 2
					&& "hi there".equals(activity.messages.get(1).getText()));
		} catch (AssertionError e) {
			StringBuilder sb = new StringBuilder();
			for (com.zaltetro.lib.ui.entity.KFChatEntity m : activity.messages) sb.append(m.getText()).append('|').append(m.isSend()).append(';');
			throw new AssertionError(e.getMessage() + " " + sb + " " + activity.contactJid);
		}
		// isSend is an int here, and 0 marks a row that was received.
		assertEquals(0, activity.messages.get(1).isSend());
		peer.disconnect();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void showsReceivedPicture() throws Exception {
		// The picture must be published before the peer names it, since the screen's bitmap is
		// checked against its size below.
		MerchantServer.start();
		MerchantServer.publish("/chat/photo.png", Pictures.banner(120, 80, 0x3366cc, 0x99ccff, 2));
		chat.login();
		String peerName = ChatTestSupport.registerUser("peer");
		XMPPConnection peer = ChatTestSupport.peer(peerName);
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		KFIMInterfaces.startChatWithUser(caller, peerName, "Peer");
		final KFChatActivity activity = Robolectric.buildActivity(KFChatActivity.class,
				shadowOf(caller).getNextStartedActivity()).setup().get();

		Message picture = new Message(chat.user + KFTools.APP_AT_DOMAIN, Message.Type.chat);
		picture.setBody("<img src='http://help.example/chat/photo.png'/>");
		peer.sendPacket(picture);
		// This waits only for the row to exist; the picture in it appears later, hence the second
		// wait on the rendered row.
		ChatTestSupport.waitFor("picture message", () -> activity.messages.size() == 1);
		// Builds the view for position 0 with nothing recycled, parented to messageList, so its
		// TextView can be inspected.
		View row = activity.messageAdapter.getView(0, null, activity.messageList);
		final TextView content = (TextView) row.findViewById(KFResUtil.getResofR(activity).getId("tv_chatcontent"));
		ChatTestSupport.waitFor("picture shown", () -> picture(content) != null);
		// 120 and 80 are the sizes given to Pictures.banner, so the shown bitmap has the published
		// picture's dimensions.
		assertEquals(120, picture(content).getWidth());
		assertEquals(80, picture(content).getHeight());
		peer.disconnect();
	}

	/** the picture the row's text shows, null while there is none */
	private static Bitmap picture(TextView content) {
		// The row text is cast to Spanned, so plain text with no spans would throw
		// ClassCastException here rather than return null.
		Spanned text = (Spanned) content.getText();
		ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
		// Only exactly one ImageSpan counts. getCurrent gives the drawable in use when the span
		// holds a container drawable. Anything other than a BitmapDrawable yields null, so the
		// caller keeps waiting.
		Drawable shown = spans.length == 1 ? spans[0].getDrawable().getCurrent() : null;
		return shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap() : null;
	}
}
