/*
 * Drives HttpConnectionUtils and HttpFileConnectionUtils against StubServer, which setUp starts
 * before every test, and checks what each request posts to its Handler. A request is expected to
 * post what 0 when it starts, then what 2 with the body on success or what 1 with no body on
 * failure. Replies records these messages on the paused main looper, and its await idles that
 * looper until an end code arrives. The helpers get, post and registerAndLogin build on await to
 * walk through validate, register and login. The tests then check that the saved session cookie
 * reaches other hosts, and that an uploaded file comes back whole through two ranged
 * FileDownloadThreads.
 */
package com.selronex.jianai.util;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.selronex.jianai.data.Const;
import com.selronex.jianai.thread.FileDownloadThread;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The HTTP helpers against the replacement server: the what codes, the session cookie, the upload. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HttpConnectionUtilsTest {

	/**
	 * A fresh folder for each test holds the upload source and the download target, and JUnit
	 * deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Application app;

	/** What one request posted to its Handler, in order. */
	private static class Replies {
		/**
		 * Every what is kept in arrival order, so a test can compare the exact sequence, such as
		 * [0, 2].
		 */
		final List<Integer> whats = new ArrayList<Integer>();
		/**
		 * Each message overwrites this field, so after await it holds the obj of the last message
		 * handled.
		 */
		Object obj;
		/**
		 * The handler is bound to the main looper, which is PAUSED, so messages are delivered only
		 * when that looper is idled, as await does.
		 */
		final Handler handler = new Handler(getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				whats.add(msg.what);
				obj = msg.obj;
			}
		};

		/** Idles the main looper until the request has ended (what 1 or 2). */
		String await() throws InterruptedException {
			// It gives up after 30 seconds of wall time and returns whatever obj holds; the
			// caller's assertions on whats then fail.
			long end = System.currentTimeMillis() + 30000;
			// The loop keeps going because what 0 alone means the request is still running off the
			// main thread; only 1 or 2 ends it.
			while (!(whats.contains(1) || whats.contains(2)) && System.currentTimeMillis() < end) {
				// In PAUSED mode, posted messages stay queued until idle runs them here.
				shadowOf(getMainLooper()).idle();
				Thread.sleep(10);
			}
			// After a failure nothing set a body, and failureIsWhatOneWithoutBody expects null
			// here.
			return (String) obj;
		}
	}

	@Before
	public void setUp() {
		StubServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Consecutive arguments are paired as name and value: form("a", "1", "b", "2") gives a=1 and
	 * b=2. An odd count throws ArrayIndexOutOfBoundsException on the last key.
	 */
	private static List<NameValuePair> form(String... kv) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (int i = 0; i < kv.length; i += 2) {
			params.add(new BasicNameValuePair(kv[i], kv[i + 1]));
		}
		return params;
	}

	/**
	 * This blocks until the request ends, then returns the body, or null when the request failed.
	 */
	private String get(String url) throws InterruptedException {
		Replies r = new Replies();
		new HttpConnectionUtils(app, r.handler).get(url);
		return r.await();
	}

	private String post(String url, List<NameValuePair> params) throws InterruptedException {
		Replies r = new Replies();
		new HttpConnectionUtils(app, r.handler).post(url, params);
		return r.await();
	}

	/** Registers a man with this phone through the API, as the registration screens do, and logs him in; returns his uid. */
	private String registerAndLogin(String phone, String nickname) throws Exception {
		// The validate answer carries the code that register needs, and trim removes surrounding
		// whitespace before the JSON is parsed.
		String vcode = new JSONObject(get("https://api.service.example:9099/validate?phoneNumber=" + phone).trim()).getString("vcode");
		assertEquals("success", new JSONObject(post("https://api.app.example:9099/register", form("phoneNumber", phone,
				"password", "abc123", "nickname", nickname, "validateCode", vcode, "gender", "1")).trim()).getString("msg"));
		// The uid in the login answer is what the homepage and downloadMedia requests later take
		// as memberId.
		JSONObject login = new JSONObject(post("https://api.service.example:9099/login",
				form("phoneNumber", phone, "password", "abc123", "manual", "1", "mac", "test-device")).trim());
		assertEquals("success", login.getString("msg"));
		return login.getString("uid");
	}

	@Test
	public void startThenBodyAndTheLoginCookieGoesBackToEveryHost() throws Exception {
		Replies r = new Replies();
		new HttpConnectionUtils(app, r.handler).get("https://api.lovedate.example:9099/validate?phoneNumber=13700010001");
		assertTrue(r.whats.isEmpty()); // never before the caller returns
		String body = r.await();
		// Exactly one start and then one success are expected, with no repeated or failure code.
		assertEquals(List.of(0, 2), r.whats);
		assertTrue(body, body.contains("vcode"));

		String uid = registerAndLogin("13700010002", "饼干");
		// Login must have stored the session cookie in the app's preferences under SP_USER_COOKIE.
		assertTrue(app.getSharedPreferences(Const.SP_NAME, Context.MODE_PRIVATE).getString(Const.SP_USER_COOKIE, "")
				.startsWith("JSESSIONID="));
		// homepage needs the session: the cookie from login on api.service goes to api.mood-app too
		String homepage = get("https://api.mood-app.example:9099/homepage?memberId=" + uid);
		assertEquals("饼干", new JSONObject(homepage.trim()).getString("nickname"));
	}

	@Test
	public void failureIsWhatOneWithoutBody() throws Exception {
		Replies down = new Replies();
		// The server does not listen on port 1, so the request still posts what 0 and then fails
		// with what 1 and a null obj.
		new HttpConnectionUtils(app, down.handler).post("https://api.service.example:1/login", null);
		down.await();
		assertEquals(List.of(0, 1), down.whats);
		assertNull(down.obj);

		Replies notFound = new Replies();
		// A path the server does not know also counts as failure, so the answer is what 1 rather
		// than what 2.
		new HttpConnectionUtils(app, notFound.handler).get("https://api.service.example:9099/no_such_path");
		notFound.await();
		assertEquals(List.of(0, 1), notFound.whats);
	}

	/** Multipart upload as the album does it, then the ranged download MyHomePageActivity uses for videos. */
	@Test
	public void uploadedFileIsStoredAndDownloadsByRange() throws Exception {
		String uid = registerAndLogin("13700010003", "曲奇");
		// The bytes count 0 to 255 and repeat, so a range written at the wrong offset changes the
		// content.
		byte[] png = new byte[3000];
		for (int i = 0; i < png.length; i++) {
			png[i] = (byte) i;
		}
		File photo = tmp.newFile("photo.png");
		Files.write(photo.toPath(), png);

		Replies r = new Replies();
		// The same type value, 2, is what the downloadMedia query below asks for.
		new HttpFileConnectionUtils(app, r.handler).post("https://api.photoapp.example:9099/uploadMedia", "2",
				photo.getAbsolutePath(), "", "", "1");
		assertEquals("success", new JSONObject(r.await().trim()).getString("msg"));
		assertEquals(List.of(0, 2), r.whats);

		JSONArray media = new JSONArray(get("https://api.service.example:9099/downloadMedia?type=2&memberId=" + uid).trim());
		String path = media.getJSONObject(0).getString("path");
		assertTrue(path, path.endsWith(".png"));

		File copy = tmp.newFile("copy.png");
		// The two threads split the 3000 bytes into the inclusive ranges 0-1499 and 1500-2999,
		// 1500 bytes each, and both write into one file.
		FileDownloadThread first = new FileDownloadThread(new URL("http://img.service.example:9091/" + path), copy, 0, 1499);
		FileDownloadThread second = new FileDownloadThread(new URL("http://img.service.example:9091/" + path), copy, 1500, 2999);
		first.start();
		second.start();
		// The bounded joins keep a hung download from stalling the suite; isFinished then reports
		// whether each thread completed.
		first.join(30000);
		second.join(30000);
		assertTrue(first.isFinished() && second.isFinished());
		assertEquals(3000, first.getDownloadSize() + second.getDownloadSize());
		// Full byte equality proves that each range landed at its own offset.
		assertArrayEquals(png, Files.readAllBytes(copy.toPath()));
	}
}
