/*
 * Scaffolding around the chat server. setUp starts the server with a script. login drives the
 * app's login screens, runs every service the app asked to start, and waits until the app's XMPP
 * connection is authenticated. tearDown destroys those services and disconnects. The services list
 * is static and shared by all tests in a run, so tearDown must follow each login. Client is a
 * separate Smack connection whose incoming messages are queued for next.
 */
package com.selronex.jianai.chat;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.selronex.jianai.activity.AChatActivity;
import com.selronex.jianai.activity.LoginActivity;
import com.selronex.jianai.activity.MainActivity;
import com.selronex.jianai.data.Const;
import com.selronex.jianai.start.Phone;
import com.selronex.jianai.start.Phone.Member;
import com.selronex.jianai.util.XmppConnectionManager;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.json.JSONObject;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests of the chat and of the old screens share: prosody, members paired through the server's API from their own
 * phones, the app logged in by hand with its IM services running, plain XMPP clients (another phone, the staff).
 */
public final class ChatTestSupport {
	/** The IM services that the app started, run as the system would run them. */
	private static final List<ServiceController<? extends Service>> services = new ArrayList<ServiceController<? extends Service>>();

	private ChatTestSupport() {
	}

	/** The phone and the replacement server (Phone.setUp), and prosody (stubs/prosody/start). */
	public static Application setUp() throws Exception {
		Application app = Phone.setUp();
		startProsody();
		return app;
	}

	static void startProsody() throws Exception {
		// Runs the start script with bash, sharing this process's output, and waits for it; any
		// non-zero exit fails the test.
		Process p = new ProcessBuilder("bash", new File("stubs/prosody/start").getCanonicalPath()).inheritIO().start();
		if (p.waitFor() != 0) {
			throw new AssertionError("stubs/prosody/start failed");
		}
	}

	/** Stops the prosody that stubs/prosody/start started, by the pid in its pid file. */
	static void stopProsody() throws Exception {
		// The pid file holds the process id as text; destroy asks the process to end and join
		// waits for its exit, and a pid that is already gone is skipped.
		long pid = Long.parseLong(new String(Files.readAllBytes(new File("stubs/prosody/data/prosody.pid").toPath())).trim());
		ProcessHandle.of(pid).ifPresent(h -> {
			h.destroy();
			h.onExit().join();
		});
	}

	/** Ends what a test left: the IM services, the app's chat connection, the open-chat mark. */
	public static void tearDown() {
		// Services are destroyed first and the list cleared, so the next login starts from none.
		for (ServiceController<? extends Service> s : services) {
			s.destroy();
		}
		services.clear();
		XmppConnectionManager.getInstance().disconnect();
		// The static mark of the open chat is cleared, since static fields outlive each test.
		AChatActivity.chattingWith = null;
	}

	/** Pairs a man and a woman: he publishes a date, she applies, he accepts from his phone. */
	public static void pair(Member man, Member woman) throws Exception {
		// publish returns the date's id; her apply reply is JSON holding the applyingId that he
		// then accepts.
		long applyingId = new JSONObject(woman.post("apply_money_dating", "dating_id", String.valueOf(man.publish())))
				.getLong("applyingId");
		man.post("accept_money_applying", "applying_id", String.valueOf(applyingId));
	}

	/**
	 * The member logs in on the app by hand (LoginActivity → MainActivity); the system runs the IM services
	 * that MainActivity starts; returns once the app is logged in to prosody.
	 */
	public static MainActivity login(Member m) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Phone.logIn(Phone.launch(LoginActivity.class), m.phone, m.password);
		MainActivity main = Phone.mainScreen();
		Intent started;
		// Drains every service start the app recorded and builds each one as the system would:
		// create, then startCommand with flags 0 and start id 1.
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			@SuppressWarnings("unchecked")
			Class<? extends Service> c = (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
			services.add(Robolectric.buildService(c, started).create().startCommand(0, 1));
		}
		// The connection may not exist yet, so both the null check and isAuthenticated are polled.
		Phone.idleUntil("the chat login", () -> XmppConnectionManager.getInstance().getConnection() != null
				&& XmppConnectionManager.getInstance().getConnection().isAuthenticated());
		return main;
	}

	/** A plain XMPP client logged in as the account (a member's other phone, or the staff). */
	static final class Client {
		final XMPPTCPConnection connection;
		final BlockingQueue<String[]> received = new LinkedBlockingQueue<String[]>();

		Client(String username) throws Exception {
			XMPPTCPConnection c;
			// Up to 21 attempts, 250 ms apart, about 5 s in all; a failed connection is
			// disconnected before the retry, and the last failure is rethrown.
			for (int attempt = 0; ; attempt++) { // the server makes the account just after its register reply
				c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
						.setXmppDomain(Const.HTTP_XMPP_MEMBER_SUFFIX.substring(1)).setHost("im.service.example")
						.setPort(5222).setSecurityMode(SecurityMode.disabled)
						.setUsernameAndPassword(username, Const.HTTP_IM_PASSWORD).build());
				try {
					c.connect().login();
					break;
				} catch (Exception e) {
					c.disconnect();
					if (attempt == 20) {
						throw e;
					}
					Thread.sleep(250);
				}
			}
			connection = c;
			// Each incoming chat message is queued as {sender JID, body}, in arrival order, for
			// next.
			ChatManager.getInstanceFor(c).addIncomingListener((from, message, chat) ->
					received.add(new String[] { from.toString(), message.getBody() }));
		}

		void send(int toUid, String body) throws Exception {
			// Sends to the member's bare JID, uid plus suffix, through the Smack chat for that
			// JID.
			ChatManager.getInstanceFor(connection)
					.chatWith(JidCreate.entityBareFrom(toUid + Const.HTTP_XMPP_MEMBER_SUFFIX)).send(body);
		}

		/** The next message this client gets: {from, body}; fails after 20 s. */
		String[] next() throws InterruptedException {
			String[] m = received.poll(20, TimeUnit.SECONDS);
			if (m == null) {
				throw new AssertionError("no message reached " + connection.getUser());
			}
			return m;
		}

		void close() {
			connection.disconnect();
		}
	}
}
