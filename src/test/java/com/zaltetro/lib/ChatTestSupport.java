/*
 * Gives each Robolectric test a fresh chat library and a way to drive it. The constructor clears
 * cached singleton instances. login registers a random account and runs the service the library
 * asked to start. tearDown destroys that service and waits for its worker thread. Call login
 * before anything that reads user, and tearDown after any test that logged in, because only
 * runStartedService sets service. waitFor and nextMessage idle the main looper while they poll, so
 * work the library posts there runs during the wait.
 */
package com.zaltetro.lib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.zaltetro.lib.interfaces.KFIMInterfaces;
import com.zaltetro.lib.service.KFMainService;
import com.zaltetro.lib.utils.KFTools;
import com.zaltetro.lib.xmpp.XmppAccountManager;
import com.zaltetro.lib.xmpp.XmppBuddies;

import java.lang.reflect.Field;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Test side of the chat library: the library's singletons start afresh for every test, its
 * service runs on the test's Application, and a second user ("peer") talks to it with plain Smack.
 * Needs the test XMPP server (stubs/xmpp/prosody-test.sh start) and im.example mapped to
 * 127.0.0.1 (stubs/hosts).
 */
public class ChatTestSupport {

	public static final String PASSWORD = "secret1";

	public final Application app = RuntimeEnvironment.getApplication();
	public ServiceController<KFMainService> service;
	public String user;

	public ChatTestSupport() throws Exception {
		// the library keeps its first Context in these singletons; each test has its own Application
		for (String name : new String[] { "xmpp.XmppBuddies", "xmpp.XmppMuc", "xmpp.XmppBlacklist",
				"xmpp.XmppPresenceStatus", "xmpp.XmppVCard", "xmpp.XmppLocalS5BProxyManager",
				"db.KFConversationHelper", "db.KFRosterHelper" }) {
			// Each named class must declare a static field called instance, or this throws and the
			// test fails before it starts; the null receiver is allowed because the field is
			// static, and setting it to null discards what the previous test left.
			Field field = Class.forName("com.zaltetro.lib." + name).getDeclaredField("instance");
			field.setAccessible(true);
			field.set(null, null);
		}
		// Sends the Log output that Robolectric captures to standard output, so library logs
		// appear with the test results.
		ShadowLog.stream = System.out;
		// Gives every data source an empty MediaInfo, so ShadowMediaPlayer accepts any sound the
		// library plays instead of failing on an unknown source.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
	}

	public static String newName(String prefix) {
		// Keeps the first 10 hex digits of a random UUID with its dashes removed, so
		// newName("peer") gives a name like peer3f9a0c1b2d that is unlikely to clash with accounts
		// from earlier runs.
		return prefix + UUID.randomUUID().toString().replace("-", "").substring(0, 10);
	}

	/** a fresh account on the server */
	public static String registerUser(String prefix) {
		String name = newName(prefix);
		// Any result other than REGISTER_SUCCESS fails the test here, naming the account, instead
		// of failing later at login.
		assertTrue("register " + name, XmppAccountManager.register(name, PASSWORD) == XmppAccountManager.REGISTER_SUCCESS);
		return name;
	}

	/** logs a fresh user in through KFIMInterfaces.login and runs the service it starts */
	public void login() throws Exception {
		user = registerUser("kfuser");
		KFIMInterfaces.login(app, user, PASSWORD);
		// login only requests the service start, and Robolectric records that request without
		// running it, so this call must follow before XmppBuddies can ever report a connection.
		runStartedService();
		waitFor("login", () -> XmppBuddies.isConnected());
	}

	/** runs KFMainService with the intent the library passed to startService */
	public void runStartedService() {
		// Takes the oldest recorded start intent; the component check fails the test when nothing
		// was started or a different service was.
		Intent intent = shadowOf(app).getNextStartedService();
		assertTrue("a service start", intent != null && KFMainService.class.getName().equals(intent.getComponent().getClassName()));
		// startCommand(0, 1) passes no flags and start id 1, running onStartCommand right after
		// onCreate as the system would.
		service = Robolectric.buildService(KFMainService.class, intent).create().startCommand(0, 1);
	}

	public void tearDown() throws Exception {
		if (service != null) {
			// The worker thread is read by reflection before destroy so the join below has
			// something to wait on; renaming that field in KFMainService breaks this only at
			// runtime.
			Field field = KFMainService.class.getDeclaredField("serviceThread");
			field.setAccessible(true);
			Thread thread = (Thread) field.get(service.get());
			service.destroy();
			// the service disconnects on its own thread: let it finish before the next test logs in
			thread.join(10000);
		}
	}

	/** the other user, a plain Smack connection */
	public static XMPPConnection peer(String name) throws Exception {
		return peer(name, PASSWORD);
	}

	public static XMPPConnection peer(String name, String password) throws Exception {
		// Uses the same domain and port as the library and logs in with resource peer, so this
		// connection's messages come from the peer's own full address.
		XMPPConnection connection = new XMPPConnection(
				new ConnectionConfiguration(KFTools.APP_DOMAIN, KFTools.APP_PORT, KFTools.APP_DOMAIN));
		connection.connect();
		connection.login(name, password, "peer");
		return connection;
	}

	/** runs the main looper until the condition holds (10 s at most) */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// The deadline is wall-clock time: one idle and a 50 ms sleep per round give roughly 200
		// checks in 10000 ms before the AssertionError.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			// A null answer counts as false instead of failing on unboxing.
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** the room's next message whose body passes the test, the main looper running meanwhile (10 s at most), or null */
	public static Message nextMessage(MultiUserChat muc, Predicate<String> body) throws Exception {
		for (int i = 0; i < 20; i++) {
			// The condition is already true, so this only runs the main looper's pending work once
			// before each poll.
			waitFor("tick", () -> true);
			// Twenty waits of 500 ms give about 10 s in total; messages with no body or with a
			// body the predicate rejects are consumed here and are lost to later calls.
			Message m = muc.nextMessage(500);
			if (m != null && m.getBody() != null && body.test(m.getBody())) {
				return m;
			}
		}
		return null;
	}
}
