package com.selronex.jianai.chat;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.selronex.jianai.R;
import com.selronex.jianai.activity.AChatActivity;
import com.selronex.jianai.activity.LoginActivity;
import com.selronex.jianai.activity.MainActivity;
import com.selronex.jianai.activity.PhotoSelectActivity;
import com.selronex.jianai.data.Const;
import com.selronex.jianai.start.Phone;
import com.selronex.jianai.util.XmppConnectionManager;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.json.JSONArray;
import org.json.JSONObject;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests of the chat and of the old screens share: prosody, members made and paired through the server's API from their own
 * phones, the app logged in by hand with its IM services running, plain XMPP clients (another phone, the staff).
 */
public final class ChatTestSupport {

	private static final Random RANDOM = new Random();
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
		Process p = new ProcessBuilder("bash", new File("stubs/prosody/start").getCanonicalPath()).inheritIO().start();
		if (p.waitFor() != 0) {
			throw new AssertionError("stubs/prosody/start failed");
		}
	}

	/** Stops the prosody that stubs/prosody/start started, by the pid in its pid file. */
	static void stopProsody() throws Exception {
		long pid = Long.parseLong(new String(Files.readAllBytes(new File("stubs/prosody/data/prosody.pid").toPath())).trim());
		ProcessHandle.of(pid).ifPresent(h -> {
			h.destroy();
			h.onExit().join();
		});
	}

	/** Ends what a test left: the IM services, the app's chat connection, the open-chat mark. */
	public static void tearDown() {
		for (ServiceController<? extends Service> s : services) {
			s.destroy();
		}
		services.clear();
		XmppConnectionManager.getInstance().disconnect();
		AChatActivity.chattingWith = null;
	}

	/** A member's own phone: the server's API with its session cookie. */
	public static final class Member {
		public final String phone;
		public final String password;
		public final String nickname = "聊" + RANDOM.nextInt(1000000);
		public String uid;
		private String cookie;

		public Member(String phone, String password) {
			this.phone = phone;
			this.password = password;
		}

		/** Logs in with phone and password, as the member's own phone would. */
		public Member login() throws Exception {
			uid = new JSONObject(post("login", "phoneNumber", phone, "password", password, "manual", "1",
					"mac", "phone-" + phone)).getString("uid");
			return this;
		}

		public String get(String pathAndQuery) throws Exception {
			return call(pathAndQuery, null);
		}

		public String post(String path, String... kv) throws Exception {
			StringBuilder form = new StringBuilder();
			for (int i = 0; i < kv.length; i += 2) {
				form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
			}
			return call(path, form.toString());
		}

		/** Uploads a file (multipart, as the app's uploads send it): media type, file kind "1" image or "2" video. */
		public String upload(String type, String kind, String filename, byte[] data) throws Exception {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			String head = "--b0undary\r\nContent-Disposition: form-data; name=\"type\"\r\n\r\n" + type
					+ "\r\n--b0undary\r\nContent-Disposition: form-data; name=\"kind\"\r\n\r\n" + kind
					+ "\r\n--b0undary\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + filename
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n";
			body.write(head.getBytes("UTF-8"));
			body.write(data);
			body.write("\r\n--b0undary--\r\n".getBytes("UTF-8"));
			return call("uploadMedia", body.toByteArray(), "multipart/form-data; boundary=b0undary");
		}

		private String call(String path, String form) throws Exception {
			return call(path, form == null ? null : form.getBytes("UTF-8"), "application/x-www-form-urlencoded");
		}

		private String call(String path, byte[] body, String contentType) throws Exception {
			HttpURLConnection c = (HttpURLConnection) new URL("http://api.service.example:9090/" + path).openConnection();
			if (cookie != null) {
				c.setRequestProperty("Cookie", cookie);
			}
			if (body != null) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", contentType);
				try (OutputStream out = c.getOutputStream()) {
					out.write(body);
				}
			}
			if (c.getHeaderField("Set-Cookie") != null) {
				cookie = c.getHeaderField("Set-Cookie").split(";")[0];
			}
			try (InputStream in = c.getInputStream()) {
				ByteArrayOutputStream reply = new ByteArrayOutputStream();
				in.transferTo(reply);
				return reply.toString("UTF-8");
			}
		}
	}

	/** A phone number that no member has yet. */
	public static String newPhone() {
		return "139" + String.format("%08d", RANDOM.nextInt(100000000));
	}

	/** Registers a member ("1" man, "2" woman) and logs her or his own phone in. */
	public static Member member(String gender) throws Exception {
		Member m = new Member(newPhone(), "abc123");
		Phone.register(m.phone, m.password, m.nickname, gender);
		return m.login();
	}

	/** Pairs a man and a woman: he publishes a date, she applies, he accepts from his phone. */
	public static void pair(Member man, Member woman) throws Exception {
		man.post("publish_money_dating", "payment", "300", "date_type", "吃饭", "location", "北京");
		JSONArray datings = new JSONObject(man.get("datings")).getJSONArray("datings");
		long datingId = datings.getJSONObject(datings.length() - 1).getLong("datingId");
		long applyingId = new JSONObject(woman.post("apply_money_dating", "dating_id", String.valueOf(datingId)))
				.getLong("applyingId");
		man.post("accept_money_applying", "applying_id", String.valueOf(applyingId));
	}

	/**
	 * The member logs in on the app by hand (LoginActivity → MainActivity); the system runs the IM services
	 * that MainActivity starts; returns once the app is logged in to prosody.
	 */
	public static MainActivity login(Member m) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		LoginActivity login = Phone.launch(LoginActivity.class);
		Phone.type(login, R.id.login_number_edit, m.phone);
		Phone.type(login, R.id.login_password_edit, m.password);
		Phone.click(login, R.id.btn_login);
		Activity main = Phone.next();
		if (!(main instanceof MainActivity)) {
			throw new AssertionError("login opened " + main);
		}
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			@SuppressWarnings("unchecked")
			Class<? extends Service> c = (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
			services.add(Robolectric.buildService(c, started).create().startCommand(0, 1));
		}
		Phone.idleUntil("the chat login", () -> XmppConnectionManager.getInstance().getConnection() != null
				&& XmppConnectionManager.getInstance().getConnection().isAuthenticated());
		return (MainActivity) main;
	}

	/**
	 * The user picks a photo from the gallery in the PhotoSelectActivity that the screen started for a
	 * result (the gallery app answers with a picture on the phone); its result goes back to the screen.
	 */
	public static void pickPhoto(Activity from) throws Exception {
		Intent select = shadowOf(from).getNextStartedActivityForResult().intent;
		shadowOf(from).getNextStartedActivity();
		PhotoSelectActivity picker = Robolectric.buildActivity(PhotoSelectActivity.class, select).setup().get();
		Phone.click(picker, R.id.btn_pick_photo);
		Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
		shadowOf(picker).getNextStartedActivity();
		File picture = File.createTempFile("gallery", ".png");
		Bitmap bitmap = Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF3366CC);
		try (OutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		shadowOf(from).receiveResult(select, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** A plain XMPP client logged in as the account (a member's other phone, or the staff). */
	static final class Client {
		final XMPPTCPConnection connection;
		final BlockingQueue<String[]> received = new LinkedBlockingQueue<String[]>();

		Client(String username) throws Exception {
			XMPPTCPConnection c;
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
			ChatManager.getInstanceFor(c).addIncomingListener((from, message, chat) ->
					received.add(new String[] { from.toString(), message.getBody() }));
		}

		void send(String toUid, String body) throws Exception {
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
