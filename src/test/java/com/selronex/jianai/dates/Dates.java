package com.selronex.jianai.dates;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.selronex.jianai.R;
import com.selronex.jianai.activity.LoginActivity;
import com.selronex.jianai.activity.MainActivity;
import com.selronex.jianai.data.Const;
import com.selronex.jianai.start.Phone;
import com.selronex.jianai.util.FileUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import stubserver.Store;

/**
 * Helpers of the tests of dates, the personal tab, recharge and settings: members on their own phones (the
 * server's API with their own session) and the app logged in as one of them.
 */
final class Dates {
	private static final Random RANDOM = new Random();

	private Dates() {
	}

	static Store store() {
		return StubServer.start().store();
	}

	/** A member's own phone: the server's API with its session cookie. */
	static final class Member {
		final String phone = "136" + String.format("%08d", RANDOM.nextInt(100000000));
		final String nickname;
		final boolean woman;
		int uid;
		String cookie;

		Member(boolean woman) {
			this.woman = woman;
			nickname = (woman ? "她" : "他") + phone.substring(5);
		}

		String get(String pathAndQuery) throws Exception {
			return call(pathAndQuery, null, null);
		}

		JSONObject post(String path, String... kv) throws Exception {
			StringBuilder form = new StringBuilder();
			for (int i = 0; i < kv.length; i += 2) {
				form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
			}
			return new JSONObject(call(path, form.toString().getBytes("UTF-8"), "application/x-www-form-urlencoded"));
		}

		/** Uploads a picture as the app's multipart upload does (type 1 avatar, 2 album photo). */
		JSONObject upload(int type) throws Exception {
			String b = "----dates";
			return new JSONObject(call("uploadMedia", ("--" + b + "\r\nContent-Disposition: form-data; name=\"type\"\r\n\r\n" + type
					+ "\r\n--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.jpg\"\r\nContent-Type: image/jpeg\r\n\r\n"
					+ "picture\r\n--" + b + "--\r\n").getBytes("UTF-8"), "multipart/form-data; boundary=" + b));
		}

		private String call(String path, byte[] form, String type) throws Exception {
			HttpURLConnection c = (HttpURLConnection) new URL("http://api.service.example:9090/" + path).openConnection();
			if (cookie != null) {
				c.setRequestProperty("Cookie", cookie);
			}
			if (form != null) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", type);
				try (OutputStream out = c.getOutputStream()) {
					out.write(form);
				}
			}
			if (c.getHeaderField("Set-Cookie") != null) {
				cookie = c.getHeaderField("Set-Cookie").split(";")[0];
			}
			try (InputStream in = c.getInputStream()) {
				return new String(in.readAllBytes(), "UTF-8");
			}
		}
	}

	/** Registers a member and logs her or his own phone in. */
	static Member member(boolean woman) throws Exception {
		Phone.setUp();
		Member m = new Member(woman);
		Phone.register(m.phone, "abc123", m.nickname, woman ? "2" : "1");
		m.uid = Integer.parseInt(m.post("login", "phoneNumber", m.phone, "password", "abc123", "manual", "1", "mac", "p" + m.phone).getString("uid"));
		return m;
	}

	/** The member logs in on the app by hand; returns once the app opens its main screen (not launched). */
	static void login(Member m) throws Exception {
		FileUtils.makeAppCacheDir(RuntimeEnvironment.getApplication());
		LoginActivity login = Phone.launch(LoginActivity.class);
		Phone.type(login, R.id.login_number_edit, m.phone);
		Phone.type(login, R.id.login_password_edit, "abc123");
		Phone.click(login, R.id.btn_login);
		Intent main = started();
		if (!main.getComponent().getClassName().equals(MainActivity.class.getName())) {
			throw new AssertionError("login opened " + main);
		}
	}

	/** The logged-in app's main screen on its personal tab (tapped). */
	static MainActivity personalTab() {
		MainActivity main = Phone.launch(MainActivity.class);
		Phone.click(main, R.id.tab_rb_personal_center);
		Phone.idleUntil("the personal tab", () -> main.findViewById(R.id.coin_num) != null);
		return main;
	}

	/** A finger drag on a pull-to-refresh layout by dy px (down > 0, up < 0), then release. */
	static void drag(View layout, int dy) {
		layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 300, 0));
		for (int i = 1; i <= 10; i++) {
			layout.dispatchTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE, 50, 300 + dy * i / 10f, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(0, 11, MotionEvent.ACTION_UP, 50, 300 + dy, 0));
	}

	/** The app's session cookie, as another phone would send it. */
	static String appCookie() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Const.SP_NAME, Context.MODE_PRIVATE).getString(Const.SP_USER_COOKIE, "");
	}

	/** Opens a screen with the extras its caller puts (key, value pairs of int, long, double, boolean or String). */
	static <T extends Activity> T open(Class<T> c, Object... extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
		for (int k = 0; k < extras.length; k += 2) {
			Object v = extras[k + 1];
			String key = (String) extras[k];
			if (v instanceof Integer) {
				i.putExtra(key, (Integer) v);
			} else if (v instanceof Long) {
				i.putExtra(key, (Long) v);
			} else if (v instanceof Double) {
				i.putExtra(key, (Double) v);
			} else if (v instanceof Boolean) {
				i.putExtra(key, (Boolean) v);
			} else {
				i.putExtra(key, (String) v);
			}
		}
		return Phone.launch(i);
	}

	/** The intent of the next activity the app starts (not launched). */
	static Intent started() {
		Intent[] next = new Intent[1];
		Phone.idleUntil("an activity to start", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits until the view shows this text. */
	static void shows(Activity a, int id, String text) {
		Phone.idleUntil(text, () -> text(a, id).equals(text));
	}

	/** Waits for a toast and returns the latest one's text. */
	static String toast() {
		Phone.idleUntil("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}
}
