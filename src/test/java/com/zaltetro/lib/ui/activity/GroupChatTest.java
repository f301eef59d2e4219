/*
 * Drives KFMUCChatActivity under Robolectric against the XMPP server that ChatTestSupport connects
 * to. Each test logs the app's user in and registers a second user, whose own XMPPConnection joins
 * the same room first. It then opens the room screen from the Intent that
 * KFIMInterfaces.joinMUCRoom started. The first test sends typed text and checks the peer's copy
 * and its sender address, then has the peer post and polls the screen's message list. The second
 * holds the voice button for three seconds and checks the duration property the peer receives.
 */
package com.zaltetro.lib.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.zaltetro.lib.ChatTestSupport;
import com.zaltetro.lib.interfaces.KFIMInterfaces;
import com.zaltetro.lib.utils.KFFileUtils;
import com.zaltetro.lib.utils.KFResUtil;
import com.zaltetro.lib.utils.KFTools;

import java.io.FileOutputStream;
import java.time.Duration;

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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Group chat room - join a room, send a text from the screen, receive one. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

	/**
	 * Built anew before each test and torn down after it; the tests reach the app context
	 * (chat.app) and the logged-in user name (chat.user) through it.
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
	public void joinRoomSendAndReceive() throws Exception {
		chat.login();
		// The peer joins before the app's user does, so the room already has an occupant to
		// receive what the screen sends.
		String room = ChatTestSupport.newName("room");
		String peerName = ChatTestSupport.registerUser("peer");
		XMPPConnection peer = ChatTestSupport.peer(peerName);
		// The room address is the bare name plus KFTools.APP_AT_MUC_DOMAIN, while joinMUCRoom
		// below is handed only the bare name.
		MultiUserChat peerMuc = new MultiUserChat(peer, room + KFTools.APP_AT_MUC_DOMAIN);
		peerMuc.join(peerName);

		KFIMInterfaces.joinMUCRoom(chat.app, room);
		// Robolectric records the Intent that joinMUCRoom started instead of showing a screen. The
		// test checks that it targets KFMUCChatActivity and builds the activity from that same
		// Intent, so its extras reach onCreate.
		Intent screen = shadowOf(chat.app).getNextStartedActivity();
		assertEquals(KFMUCChatActivity.class.getName(), screen.getComponent().getClassName());
		ActivityController<KFMUCChatActivity> controller = Robolectric.buildActivity(KFMUCChatActivity.class, screen).setup();
		final KFMUCChatActivity activity = controller.get();

		// send from the screen
		EditText input = (EditText) activity.findViewById(KFResUtil.getResofR(activity).getId("et_sendmessage"));
		input.setText("hello room");
		// Clicking btn_send makes the screen send what et_sendmessage holds; the peer's wait below
		// only accepts a body equal to that text.
		activity.findViewById(KFResUtil.getResofR(activity).getId("btn_send")).performClick();
		Message got = ChatTestSupport.nextMessage(peerMuc, body -> body.equals("hello room"));
		assertNotNull("peer got the message", got);
		// In a room the sender address is roomJid/nick. This checks that the app joined with its
		// login name as nickname: room r and user u give r plus the MUC domain plus "/u".
		assertEquals(room + KFTools.APP_AT_MUC_DOMAIN + "/" + chat.user, got.getFrom());

		// receive on the screen
		peerMuc.sendMessage("hello from peer");
		// Polls until the last entry of activity.messages holds the peer's text; the last >= 0
		// test covers the empty list while nothing has arrived yet.
		ChatTestSupport.waitFor("message on the screen", () -> {
			int last = activity.messages.size() - 1;
			return last >= 0 && "hello from peer".equals(activity.messages.get(last).getMsg());
		});
		// The peer joined with peerName as its nickname, so the received entry must carry that
		// name.
		assertEquals(peerName, activity.messages.get(activity.messages.size() - 1).getNick());
		controller.pause().stop().destroy();
		peer.disconnect();
	}

	@Test
	public void holdToTalkSendsVoiceWithItsLength() throws Exception {
		chat.login();
		String room = ChatTestSupport.newName("room");
		String peerName = ChatTestSupport.registerUser("peer");
		XMPPConnection peer = ChatTestSupport.peer(peerName);
		MultiUserChat peerMuc = new MultiUserChat(peer, room + KFTools.APP_AT_MUC_DOMAIN);
		peerMuc.join(peerName);
		// Robolectric reports external storage as mounted, with 1000 total, free and available
		// blocks registered for its directory, so the screen finds storage to record to.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);

		KFIMInterfaces.joinMUCRoom(chat.app, room);
		ActivityController<KFMUCChatActivity> controller = Robolectric.buildActivity(KFMUCChatActivity.class,
				shadowOf(chat.app).getNextStartedActivity()).setup();
		KFMUCChatActivity activity = controller.get();
		// the text input has the focus, as on a device, when voice mode is chosen
		shadowOf(activity).setCurrentFocus(activity.findViewById(KFResUtil.getResofR(activity).getId("et_sendmessage")));
		// Switches the screen to voice mode; idling the main looper for 100 ms lets any work the
		// click posted run before the touch.
		activity.popUpButton.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		// hold the voice button for three seconds
		int[] at = new int[2];
		// The touch is aimed 5 px inside the record button's position in the window, so
		// dispatchTouchEvent delivers it to recordButton.
		activity.recordButton.getLocationInWindow(at);
		// down serves as both downTime and eventTime of the press; the release reuses it as
		// downTime, so the two events form one gesture.
		long down = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
		// the clip as the recorder leaves it (Robolectric's MediaRecorder writes none)
		FileOutputStream clip = new FileOutputStream(KFFileUtils.getVoiceWritePath(
				chat.user + "_to_" + room + "_" + SystemClock.elapsedRealtime() + ".amr"));
		clip.write(new byte[] { '#', '!', 'A', 'M', 'R', 10, 1, 2, 3 });
		clip.close();
		// Advancing the main looper by three seconds makes the press last 3 s, which is the "3"
		// the peer must see as duration.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
				at[0] + 5, at[1] + 5, 0));

		// A voice message is recognised by a body ending in .amr; its length travels apart from
		// the body, as the string property duration.
		Message got = ChatTestSupport.nextMessage(peerMuc, body -> body.endsWith(".amr"));
		assertNotNull("peer got the voice message", got);
		assertEquals("3", got.getProperty("duration"));
		controller.pause().stop().destroy();
		peer.disconnect();
	}
}
