/*
 * Checks that an invitation to a room makes the app broadcast MUC_INVITATION carrying the room's
 * full address in its roomjid extra. It also checks that KFMUCInvitationNotificationActivity can
 * then be built and set up.
 */
package com.zaltetro.lib.ui.activity;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zaltetro.lib.ChatTestSupport;
import com.zaltetro.lib.utils.KFTools;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A room invitation is announced (MUC_INVITATION) and its notice screen opens. */
@RunWith(RobolectricTestRunner.class)
public class RoomInvitationTest {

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
	public void announcesInvitation() throws Exception {
		// Filled on the thread that delivers the broadcast and polled by waitFor; rooms.get(0) is
		// the first invitation seen.
		final List<String> rooms = new ArrayList<String>();
		// Registered before login, so an invitation that arrives right after login is not missed.
		chat.app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				rooms.add(intent.getStringExtra("roomjid"));
			}
		}, new IntentFilter("com.zaltetro.lib.action.MUC_INVITATION"));
		chat.login();
		// Unlike the other tests, room already holds the full address here, because it is compared
		// whole with the broadcast extra.
		String room = ChatTestSupport.newName("room") + KFTools.APP_AT_MUC_DOMAIN;
		String peerName = ChatTestSupport.registerUser("peer");
		XMPPConnection peer = ChatTestSupport.peer(peerName);
		MultiUserChat peerMuc = new MultiUserChat(peer, room);
		peerMuc.join(peerName);
		// Invites the app user's bare address; the reason text is not checked.
		peerMuc.invite(chat.user + KFTools.APP_AT_DOMAIN, "join us");
		ChatTestSupport.waitFor("invitation", () -> !rooms.isEmpty());
		assertEquals(room, rooms.get(0));
		// The screen gets no Intent extras; the test only requires setup to finish without
		// throwing.
		Robolectric.buildActivity(KFMUCInvitationNotificationActivity.class).setup();
		peer.disconnect();
	}
}
