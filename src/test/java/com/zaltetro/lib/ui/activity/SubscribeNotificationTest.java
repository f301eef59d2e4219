/*
 * A peer sends a subscribe presence to the app user, and the test waits until the app stores it as
 * a zaltetro_subscribe_notification_message. It then opens KFSubscribeNotificationActivity, clicks
 * the one listed request and confirms the dialog. Last, it polls the peer for a subscribed reply
 * and checks that the stored request is gone.
 */
package com.zaltetro.lib.ui.activity;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.zaltetro.lib.ChatTestSupport;
import com.zaltetro.lib.db.KFMessageHelper;
import com.zaltetro.lib.utils.KFResUtil;
import com.zaltetro.lib.utils.KFTools;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Presence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A friend request is listed and accepted. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeNotificationTest {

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
	public void acceptsFriendRequest() throws Exception {
		chat.login();
		String peerName = ChatTestSupport.registerUser("peer");
		XMPPConnection peer = ChatTestSupport.peer(peerName);
		// Collects every Presence the peer receives, including ones that are not answers; the loop
		// below keeps only type subscribed.
		PacketCollector answers = peer.createPacketCollector(new PacketTypeFilter(Presence.class));
		Presence subscribe = new Presence(Presence.Type.subscribe);
		subscribe.setTo(chat.user + KFTools.APP_AT_DOMAIN);
		peer.sendPacket(subscribe);
		// Exactly one stored request must exist before the screen opens, so the list has one row
		// to show.
		ChatTestSupport.waitFor("request stored", () -> KFMessageHelper.getMessageHelper(chat.app)
				.getAllMessages("zaltetro_subscribe_notification_message").size() == 1);

		KFSubscribeNotificationActivity activity = Robolectric.buildActivity(KFSubscribeNotificationActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(KFResUtil.getResofR(activity).getId("subscribe_notification_listView"));
		list.measure(0, 0);
		// The list is measured and laid out at 480 by 800 before its adapter is read and its first
		// row is built.
		list.layout(0, 0, 480, 800);
		assertEquals(1, list.getAdapter().getCount());
		// Clicking the row built by getView opens the dialog, and its positive button is the
		// accept.
		list.getAdapter().getView(0, null, list).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Presence subscribed = null;
		// Up to 10 s of wall time. Each round first calls waitFor with a condition that is already
		// true, then waits 200 ms for a presence and drops any that is not subscribed.
		long end = System.currentTimeMillis() + 10000;
		while (subscribed == null && System.currentTimeMillis() < end) {
			ChatTestSupport.waitFor("dialog click", () -> true);
			Presence p = (Presence) answers.nextResult(200);
			if (p != null && p.getType() == Presence.Type.subscribed) {
				subscribed = p;
			}
		}
		org.junit.Assert.assertNotNull("peer was accepted", subscribed);
		// Accepting removes the request, so the stored count goes from 1 to 0.
		assertEquals(0, KFMessageHelper.getMessageHelper(chat.app).getAllMessages("zaltetro_subscribe_notification_message").size());
		peer.disconnect();
	}
}
