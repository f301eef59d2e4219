/*
 * A peer creates a room and sets its subject, and the app user joins through XmppMuc.joinRoom,
 * which must leave one stored group. The test then opens KFMUCProfileActivity by bare room name
 * and waits for the occupant count and subject read from the server. Finally it clicks the
 * make_a_friend view, confirms the dialog, and checks that the room is down to the peer alone and
 * that the stored group list is empty.
 */
package com.zaltetro.lib.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.zaltetro.lib.ChatTestSupport;
import com.zaltetro.lib.db.ChatGroupDb;
import com.zaltetro.lib.utils.KFResUtil;
import com.zaltetro.lib.utils.KFTools;
import com.zaltetro.lib.xmpp.XmppMuc;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Room profile (subject and occupants from the server) and leaving the room. */
@RunWith(RobolectricTestRunner.class)
public class RoomProfileTest {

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
	public void showsRoomAndLeavesIt() throws Exception {
		chat.login();
		String room = ChatTestSupport.newName("room");
		String peerName = ChatTestSupport.registerUser("peer");
		XMPPConnection peer = ChatTestSupport.peer(peerName);
		MultiUserChat peerMuc = new MultiUserChat(peer, room + KFTools.APP_AT_MUC_DOMAIN);
		peerMuc.join(peerName);
		// The subject is set before the app joins, so the profile screen can only have it from the
		// room itself.
		peerMuc.changeSubject("产品讨论");
		// joinRoom takes the bare room name; exactly one group row must be stored afterwards.
		XmppMuc.joinRoom(room);
		assertEquals(1, ChatGroupDb.getInstance(chat.app).getGroups().size());

		Intent intent = new Intent(chat.app, KFMUCProfileActivity.class);
		intent.putExtra("chatName", room);
		final KFMUCProfileActivity activity = Robolectric.buildActivity(KFMUCProfileActivity.class, intent).setup().get();
		final TextView occupants = (TextView) activity.findViewById(KFResUtil.getResofR(activity).getId("group_occupants_detail"));
		// Two occupants are expected, the peer and the app user, and they are compared as the
		// displayed text "2".
		ChatTestSupport.waitFor("room info", () -> "2".equals(occupants.getText().toString()));
		assertEquals("产品讨论", activity.subjectView.getText().toString());

		activity.findViewById(KFResUtil.getResofR(activity).getId("make_a_friend")).performClick();
		// The latest AlertDialog is the confirmation the click opened; its positive button makes
		// the app leave.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The peer's count falls from 2 to 1 only once the app user has left the room on the
		// server.
		ChatTestSupport.waitFor("left", () -> peerMuc.getOccupantsCount() == 1);
		assertTrue(ChatGroupDb.getInstance(chat.app).getGroups().isEmpty());
		peer.disconnect();
	}
}
