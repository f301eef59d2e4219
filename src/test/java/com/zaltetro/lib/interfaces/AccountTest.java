/*
 * Drives the public account calls of KFIMInterfaces and the visitor login of KFInterfaces under
 * Robolectric, with ChatTestSupport supplying the app, the chat service and separate peer
 * connections. Each test gets a fresh ChatTestSupport in setUp, and tearDown closes it afterwards.
 * Login state is polled through waitFor instead of being read once, since it changes only after
 * the service has run.
 */
package com.zaltetro.lib.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zaltetro.lib.ChatTestSupport;
import com.zaltetro.lib.service.KFSettingsManager;
import com.zaltetro.lib.xmpp.XmppAccountManager;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.packet.VCard;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The public account calls: register, login, change password, log out, user search; and the visitor login. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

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
	public void registerLoginChangePasswordLogout() throws Exception {
		chat.login();
		assertTrue(KFIMInterfaces.isLogin());
		// Registering the name of the user already logged in yields REGISTER_EXISTS, not a new
		// account.
		assertEquals(XmppAccountManager.REGISTER_EXISTS, KFIMInterfaces.register(chat.user, "other"));
		assertTrue(KFIMInterfaces.changePassword("secret2"));
		KFIMInterfaces.Logout(chat.app);
		// The support is torn down early and chat.service cleared before waiting for logout, so
		// the @After tearDown runs a second time on that cleared state.
		chat.tearDown();
		chat.service = null;
		ChatTestSupport.waitFor("logged out", () -> !KFIMInterfaces.isLogin());
		// the new password is the one that works now
		ChatTestSupport.peer(chat.user, "secret2").disconnect();
	}

	@Test
	public void searchFindsRegisteredUser() throws Exception {
		// The peer is registered under a fresh name and given a saved vCard before the app logs
		// in, so isUserExist is true for it and false for a name never registered.
		String peerName = ChatTestSupport.registerUser("peer");
		XMPPConnection peer = ChatTestSupport.peer(peerName);
		VCard card = new VCard();
		card.setNickName("Peer");
		card.save(peer);
		peer.disconnect();
		chat.login();
		assertTrue(KFIMInterfaces.isUserExist(peerName));
		assertFalse(KFIMInterfaces.isUserExist(ChatTestSupport.newName("nobody")));
	}

	@Test
	public void visitorLogin() throws Exception {
		// Visitor login needs no registered account; once the started service has run, the
		// settings must hold a non-empty username.
		KFInterfaces.visitorLogin(chat.app);
		chat.runStartedService();
		ChatTestSupport.waitFor("visitor login", () -> KFIMInterfaces.isLogin());
		assertFalse(KFSettingsManager.getSettingsManager(chat.app).getUsername().isEmpty());
	}
}
