package com.selronex.jianai.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selronex.jianai.R;
import com.selronex.jianai.activity.LoginActivity;
import com.selronex.jianai.activity.MainActivity;
import com.selronex.jianai.activity.MyHomePageActivity;
import com.selronex.jianai.start.Phone;
import com.selronex.jianai.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;
import stubserver.Store;

/**
 * Helpers of the home tab and homepage tests: members on their own phones (the server's API with a
 * session), the app's login, the member list, pickers and the photo picker's answer.
 */
final class Home {
	private static final Random RANDOM = new Random();

	private Home() {
	}

	static Store store() {
		return StubServer.start().store();
	}

	/** A member's own phone: the server's API with its session cookie. */
	static final class Member {
		final String phone = "137" + String.format("%08d", RANDOM.nextInt(100000000));
		final String password = "abc123";
		final String nickname;
		int uid;
		private String cookie;

		Member(boolean woman) {
			nickname = (woman ? "女" : "男") + phone.substring(5);
		}

		String get(String pathAndQuery) throws Exception {
			return call(pathAndQuery, "application/x-www-form-urlencoded", null);
		}

		String post(String path, String... kv) throws Exception {
			StringBuilder form = new StringBuilder();
			for (int i = 0; i < kv.length; i += 2) {
				form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
			}
			return call(path, "application/x-www-form-urlencoded", form.toString().getBytes("UTF-8"));
		}

		/** Uploads a file as the app's multipart upload does; returns the media path the server gave it. */
		String upload(int type, String filename, byte[] data) throws Exception {
			String b = "----home" + RANDOM.nextInt(1000000);
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"type\"\r\n\r\n" + type + "\r\n--" + b
					+ "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + filename
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			body.write(data);
			body.write(("\r\n--" + b + "--\r\n").getBytes("UTF-8"));
			String reply = call("uploadMedia", "multipart/form-data; boundary=" + b, body.toByteArray());
			if (!reply.contains("success")) {
				throw new AssertionError("upload: " + reply);
			}
			JSONArray media = new JSONArray(get("downloadMedia?type=" + type + "&memberId=" + uid));
			return media.getJSONObject(media.length() - 1).getString("path");
		}

		/** An album photo, approved by the operator unless said otherwise; returns its path. */
		String photo(boolean approved) throws Exception {
			String path = upload(2, "p.jpg", "photo".getBytes("UTF-8"));
			if (approved) {
				store().setApproved(path, 1);
			}
			return path;
		}

		/** Publishes a money date; returns its id. */
		long publish() throws Exception {
			post("publish_money_dating", "payment", "300", "date_type", "吃饭", "location", "北京");
			JSONArray datings = new JSONObject(get("datings")).getJSONArray("datings");
			return datings.getJSONObject(datings.length() - 1).getLong("datingId");
		}

		private String call(String path, String type, byte[] body) throws Exception {
			HttpURLConnection c = (HttpURLConnection) new URL("http://api.service.example:9090/" + path).openConnection();
			if (cookie != null) {
				c.setRequestProperty("Cookie", cookie);
			}
			if (body != null) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", type);
				try (OutputStream out = c.getOutputStream()) {
					out.write(body);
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

	/** Registers a member and logs her or his phone in; profile pairs (e.g. "age", "24") go to updateInfo. */
	static Member member(boolean woman, String... profile) throws Exception {
		Member m = new Member(woman);
		Phone.register(m.phone, m.password, m.nickname, woman ? "2" : "1");
		m.uid = Integer.parseInt(new JSONObject(m.post("login", "phoneNumber", m.phone, "password", m.password,
				"manual", "1", "mac", "phone-" + m.phone)).getString("uid"));
		if (profile.length > 0) {
			m.post("updateInfo", profile);
		}
		return m;
	}

	/** Opens a homepage (from_where 1 own, 2 the member set as opposite) and waits until its dates arrived. */
	static MyHomePageActivity homepage(int fromWhere) {
		return homepage(new Intent(RuntimeEnvironment.getApplication(), MyHomePageActivity.class).putExtra("from_where", fromWhere));
	}

	static MyHomePageActivity homepage(Intent intent) {
		MyHomePageActivity page = Phone.launch(intent);
		ListView dates = (ListView) page.findViewById(R.id.my_homepage_date_list);
		Phone.idleUntil("the homepage", () -> page.findViewById(R.id.my_homepage_no_date).getVisibility() == View.VISIBLE
				|| dates.getAdapter().getCount() > 0);
		return page;
	}

	private static final List<Dialog> answered = new ArrayList<Dialog>();

	/**
	 * Waits for a new message dialog, presses its first button and returns its text; unlike Phone.answerDialog it
	 * also finds one that a loading dialog shown after it covers.
	 */
	static String answer() {
		Dialog[] found = new Dialog[1];
		Phone.idleUntil("a dialog", () -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d.isShowing() && d.findViewById(R.id.toast) != null && !answered.contains(d)) {
					found[0] = d;
				}
			}
			return found[0] != null;
		});
		answered.add(found[0]);
		String text = text(found[0].getWindow().getDecorView(), R.id.toast);
		found[0].findViewById(R.id.ok).performClick();
		return text;
	}

	/** The loading dialogs shown so far, oldest first. */
	static List<Dialog> loadings() {
		List<Dialog> all = new ArrayList<Dialog>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.findViewById(R.id.tips_loading_msg) != null) {
				all.add(d);
			}
		}
		return all;
	}

	/** Long-presses an item of a grid or list, as a finger held on it does. */
	static void longPress(AdapterView<?> v, int position) {
		v.getOnItemLongClickListener().onItemLongClick(v, null, position, 0);
	}

	/** The member logs in on the app by hand (LoginActivity, then MainActivity), on a phone set up as Splash leaves it. */
	static MainActivity login(Member m) throws Exception {
		FileUtils.makeAppCacheDir(RuntimeEnvironment.getApplication());
		LoginActivity login = Phone.launch(LoginActivity.class);
		Phone.type(login, R.id.login_number_edit, m.phone);
		Phone.type(login, R.id.login_password_edit, m.password);
		Phone.click(login, R.id.btn_login);
		Activity main = Phone.next();
		if (!(main instanceof MainActivity)) {
			throw new AssertionError("login opened " + main);
		}
		return (MainActivity) main;
	}

	/** Waits until the home list holds a row of the member and returns that row as the list draws it. */
	static View row(Activity screen, Member m) {
		ListView list = (ListView) screen.findViewById(R.id.home_page_friends_list);
		int[] at = new int[1];
		Phone.idleUntil("the row of " + m.nickname, () -> (at[0] = position(list.getAdapter(), m)) >= 0);
		return list.getAdapter().getView(at[0], null, list);
	}

	/** Where the member's row is in the home list, or -1. */
	static int position(Adapter adapter, Member m) {
		ListView list = new ListView(RuntimeEnvironment.getApplication());
		for (int i = 0; i < adapter.getCount(); i++) {
			if (((TextView) adapter.getView(i, null, list).findViewById(R.id.member_name)).getText().toString().equals(m.nickname)) {
				return i;
			}
		}
		return -1;
	}

	interface Call {
		String run() throws Exception;
	}

	/** A server call inside a wait condition. */
	static String quietly(Call c) {
		try {
			return c.run();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** A finger drag on the pull-to-refresh layout from y 100 by dy px (down > 0, up < 0), then release. */
	static void drag(View layout, int dy) {
		layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 300, 0));
		for (int i = 1; i <= 10; i++) {
			layout.dispatchTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE, 50, 300 + dy * i / 10f, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(0, 11, MotionEvent.ACTION_UP, 50, 300 + dy, 0));
	}

	/** The intent of the next activity the app starts (not launched). */
	static Intent started() {
		Intent[] next = new Intent[1];
		Phone.idleUntil("an activity to start", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Taps the item with this text in the list of the open picker (FilterDialog, or either column of ProvinceDialog). */
	static void pick(int listId, String item) {
		Dialog d = ShadowDialog.getLatestDialog();
		ListView list = (ListView) d.findViewById(listId);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (item.equals(list.getAdapter().getItem(i))) {
				list.getAdapter().getView(i, null, list).performClick();
				return;
			}
		}
		throw new AssertionError("no " + item + " in the picker");
	}

	/** Answers the photo picker that the screen opened with a picture file, as PhotoSelectActivity returns it. */
	static void pickPhoto(Activity screen) throws Exception {
		ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
		File f = File.createTempFile("pick", ".jpg");
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write("picked".getBytes("UTF-8"));
		}
		shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("photo_path", f.getPath()));
	}
}
