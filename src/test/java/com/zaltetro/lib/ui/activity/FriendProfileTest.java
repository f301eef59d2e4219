package com.zaltetro.lib.ui.activity;

import android.content.Intent;
import android.widget.TextView;

import com.zaltetro.lib.ChatTestSupport;
import com.zaltetro.lib.utils.KFResUtil;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.packet.VCard;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job X3: friend profile - the friend's vCard fields come through the service onto the screen. */
@RunWith(RobolectricTestRunner.class)
public class FriendProfileTest {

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
	public void showsFriendVCard() throws Exception {
		String peerName = ChatTestSupport.registerUser("peer");
		XMPPConnection peer = ChatTestSupport.peer(peerName);
		VCard card = new VCard();
		card.setField("NICKNAME", "Peer Nick");
		card.setField("COMPANY", "Example Co");
		card.setField("JOB", "tester");
		card.setField("SIGNATURE", "hello");
		card.save(peer);
		chat.login();

		Intent intent = new Intent(chat.app, KFProfileActivity.class);
		intent.putExtra("chatName", peerName);
		final KFProfileActivity activity = Robolectric.buildActivity(KFProfileActivity.class, intent).setup().get();
		final TextView title = (TextView) activity.findViewById(KFResUtil.getResofR(activity).getId("user_profile_title"));
		ChatTestSupport.waitFor("vCard fields", () -> "Example Co".equals(activity.companyView.getText().toString())
				&& "tester".equals(activity.jobView.getText().toString())
				&& "hello".equals(activity.signatureView.getText().toString()));
		org.junit.Assert.assertEquals("Peer Nick", title.getText().toString());
		peer.disconnect();
	}
}
