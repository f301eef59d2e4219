/*
 * Exercises the profile and block features against a live account. Each test gets a fresh
 * ChatTestSupport, logs in, and uses registered peers on plain Smack connections that send chat
 * messages to the logged-in user. Results are read from the message store, from the activities'
 * public views and lists, and from the isBlocked broadcasts, which blockedAnswers collects in
 * arrival order. The @After method destroys the service, so the next test starts with a new login.
 */
package com.zaltetro.lib.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.zaltetro.lib.ChatTestSupport;
import com.zaltetro.lib.db.KFMessageHelper;
import com.zaltetro.lib.interfaces.KFIMInterfaces;
import com.zaltetro.lib.utils.KFResUtil;
import com.zaltetro.lib.utils.KFTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.packet.VCard;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Friend profile - the friend's vCard fields, clearing the history with them; blocking them. */
@RunWith(RobolectricTestRunner.class)
public class FriendProfileTest {

	private ChatTestSupport chat;

	@Before
	public void setUp() throws Exception {
		// A new instance per test clears the library singletons before any library call in that
		// test.
		chat = new ChatTestSupport();
	}

	@After
	public void tearDown() throws Exception {
		chat.tearDown();
	}

	@Test
	public void showsFriendVCardAndClearsHistory() throws Exception {
		String peerName = ChatTestSupport.registerUser("peer");
		XMPPConnection peer = ChatTestSupport.peer(peerName);
		VCard card = new VCard();
		card.setField("NICKNAME", "Peer Nick");
		card.setField("COMPANY", "Example Co");
		card.setField("JOB", "tester");
		card.setField("SIGNATURE", "hello");
		// The card is stored on the server before the user even logs in, so the profile screen has
		// it available from the first load.
		card.save(peer);
		chat.login();
		final String peerJid = peerName + KFTools.APP_AT_DOMAIN;
		send(peer, "hi");
		// Waiting until the message is stored guarantees there is history for the clear button to
		// remove.
		ChatTestSupport.waitFor("history", () -> KFMessageHelper.getMessageHelper(chat.app).getAllMessages(peerJid).size() == 1);

		Intent intent = new Intent(chat.app, KFProfileActivity.class);
		// Only the bare peer name is passed, not peerJid.
		intent.putExtra("chatName", peerName);
		final KFProfileActivity activity = Robolectric.buildActivity(KFProfileActivity.class, intent).setup().get();
		final TextView title = (TextView) activity.findViewById(KFResUtil.getResofR(activity).getId("user_profile_title"));
		// The vCard fields arrive asynchronously, so all three views are polled; the nickname in
		// the title is asserted only once they are filled.
		ChatTestSupport.waitFor("vCard fields", () -> "Example Co".equals(activity.companyView.getText().toString())
				&& "tester".equals(activity.jobView.getText().toString())
				&& "hello".equals(activity.signatureView.getText().toString()));
		assertEquals("Peer Nick", title.getText().toString());

		activity.findViewById(KFResUtil.getResofR(activity).getId("clear_message_records")).performClick();
		// Clearing needs confirmation, which pressing the positive button of the latest dialog
		// gives.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ChatTestSupport.waitFor("history cleared", () -> KFMessageHelper.getMessageHelper(chat.app).getAllMessages(peerJid).isEmpty());
		peer.disconnect();
	}

	@Test
	public void blockedFriendsMessagesStopUntilUnblocked() throws Exception {
		chat.login();
		String peerName = ChatTestSupport.registerUser("peer");
		XMPPConnection peer = ChatTestSupport.peer(peerName);
		// The receiver is registered before the first isBlocked call, so no answer can be missed.
		final List<Boolean> blocked = blockedAnswers();
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		KFIMInterfaces.startChatWithUser(caller, peerName, "Peer");
		final KFChatActivity screen = Robolectric.buildActivity(KFChatActivity.class,
				shadowOf(caller).getNextStartedActivity()).setup().get();

		KFIMInterfaces.blockUser(chat.app, peerName);
		// isBlocked answers by broadcast rather than by return value; the wait below expects
		// exactly one answer, and it must be true.
		KFIMInterfaces.isBlocked(chat.app, peerName);
		ChatTestSupport.waitFor("blocked", () -> blocked.size() == 1 && blocked.get(0));
		// No wait follows this send; the final count of 1 below is what shows this message never
		// reached the chat screen.
		send(peer, "while blocked");
		KFIMInterfaces.unblockUser(chat.app, peerName);
		KFIMInterfaces.isBlocked(chat.app, peerName);
		ChatTestSupport.waitFor("unblocked", () -> blocked.size() == 2 && !blocked.get(1));
		send(peer, "after unblock");
		ChatTestSupport.waitFor("message after unblocking", () -> screen.messages.size() > 0
				&& "after unblock".equals(screen.messages.get(screen.messages.size() - 1).getText()));
		assertEquals(1, screen.messages.size());
		peer.disconnect();
	}

	@Test
	public void blocksAnotherUserAfterUnblockingOne() throws Exception {
		chat.login();
		String first = ChatTestSupport.registerUser("peer");
		String second = ChatTestSupport.registerUser("peer");
		String third = ChatTestSupport.registerUser("peer");
		final List<Boolean> blocked = blockedAnswers();

		KFIMInterfaces.blockUser(chat.app, first);
		KFIMInterfaces.blockUser(chat.app, second);
		KFIMInterfaces.unblockUser(chat.app, first);
		KFIMInterfaces.blockUser(chat.app, third);
		KFIMInterfaces.isBlocked(chat.app, third);
		KFIMInterfaces.isBlocked(chat.app, second);
		ChatTestSupport.waitFor("answers", () -> blocked.size() == 2);
		// third, blocked last, and second, blocked before first was unblocked, both answer true in
		// the order asked, so unblocking one user does not drop the others from the block list.
		assertEquals(Arrays.asList(true, true), blocked);
	}

	/** the answers of isBlocked, in order */
	private List<Boolean> blockedAnswers() {
		final List<Boolean> blocked = new ArrayList<Boolean>();
		chat.app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// An intent without the result extra counts as false.
				blocked.add(intent.getBooleanExtra("result", false));
			}
		}, new IntentFilter("com.zaltetro.lib.action.im.IS_BLOCKED_RESULT"));
		return blocked;
	}

	private void send(XMPPConnection peer, String text) {
		// Addressed to the logged-in user's bare address as a chat-type message.
		Message message = new Message(chat.user + KFTools.APP_AT_DOMAIN, Message.Type.chat);
		message.setBody(text);
		peer.sendPacket(message);
	}
}
