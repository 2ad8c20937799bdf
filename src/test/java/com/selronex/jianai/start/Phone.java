/*
 * Test harness shared by the job tests. setUp starts the stub server and prepares the Robolectric
 * environment. Most helpers drive the app's own screens: typing, clicking, answering dialogs and
 * launching each activity the app starts. Member acts as another device, posting to the server's
 * API over HttpURLConnection and keeping its session cookie. idleUntil advances the main looper's
 * clock and sleeps in real time together, so that background network work and the main thread both
 * progress. The answered dialog and the default ProxySelector are static and shared by every call,
 * so setUp must come first in each test.
 */
package com.selronex.jianai.start;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selronex.jianai.R;
import com.selronex.jianai.activity.LoginActivity;
import com.selronex.jianai.activity.MainActivity;
import com.selronex.jianai.activity.PhotoSelectActivity;
import com.selronex.jianai.util.FileUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubserver.Store;
import stubserver.StubServer;

/**
 * The phone the app runs on, for the start and the tests of first run, login, registration and password
 * reset: the replacement server, storage, location and installed permissions; it launches what the app
 * starts, lets time pass until a reply arrives, reads and answers the app's dialogs; members on their own
 * phones (the server's API with their own session). Shared by the job tests of every area.
 */
public final class Phone {
	/**
	 * Shared by newPhone and the multipart boundaries. It is not seeded, so numbers differ between
	 * runs.
	 */
	private static final Random RANDOM = new Random();
	/**
	 * The last dialog answerDialog pressed, kept so the next wait ignores it even while it is
	 * still the latest dialog.
	 */
	private static Dialog answered;

	private Phone() {
	}

	/** Starts the replacement server and sets the phone up as an installer and a located, SD-card phone would be. */
	public static Application setUp() throws Exception {
		// store() also calls start(), so start is called repeatedly within a run.
		StubServer.start();
		// Installs a fresh recording proxy selector with the network on, which undoes any
		// watchNetwork(false) left by an earlier test.
		watchNetwork(true);
		System.setProperty("baidu.location", "广东省 深圳市");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers MediaStoreProvider under the media store's authority, so calls to that
		// authority reach it instead of nothing.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		Application app = RuntimeEnvironment.getApplication();
		// Grants every permission the app's manifest requests, so no permission prompt interrupts
		// a flow.
		shadowOf(app).grantPermissions(app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		return app;
	}

	/** The phone's media store, as far as a camera request with a file to write needs it: the file keeps its name. */
	public static class MediaStoreProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * The remaining operations do nothing and report no rows and no type.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Lets the main looper and its clock run (close to real time) until the condition holds; fails after 20 s. */
	public static void idleUntil(String what, BooleanSupplier condition) {
		idleUntil(what, condition, 20);
	}

	/** The same in steps of `ms`; 1 checks the condition right after the task that meets it, before work in the background moves on. */
	public static void idleUntil(String what, BooleanSupplier condition, int ms) {
		// The deadline is 20 s of wall time whatever ms is: ms=1 takes many more rounds but never
		// waits longer overall.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			// Advancing the shadow clock runs due main-thread tasks and timers. The real sleep
			// gives network threads time to post their replies to the looper.
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
			try {
				Thread.sleep(ms);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The intent of the next activity the app starts (not launched). */
	public static Intent started() {
		// A one-element array lets the lambda hand out the intent, because getNextStartedActivity
		// removes it from the queue when it returns it.
		Intent[] next = new Intent[1];
		idleUntil("an activity to start", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Waits until the app starts an activity and launches it as the system would. */
	public static Activity next() {
		return launch(started());
	}

	/** Waits until the app starts MainActivity (after a login) and launches it. */
	public static MainActivity mainScreen() {
		Activity main = next();
		if (!(main instanceof MainActivity)) {
			throw new AssertionError("login opened " + main);
		}
		return (MainActivity) main;
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) {
		try {
			// The activity class comes from the intent's component, so the intent must name its
			// class explicitly. setup() then takes the activity through create, start and resume.
			Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	public static <T extends Activity> T launch(Class<T> c) {
		return launch(new Intent(RuntimeEnvironment.getApplication(), c));
	}

	/** Waits for a new message dialog (not the loading one), presses its first button and returns its text. */
	public static String answerDialog() {
		return answerDialog(R.id.ok);
	}

	/** The same, pressing the button with this id (R.id.cancel declines). */
	public static String answerDialog(int button) {
		// Waits for a showing dialog, other than the one last answered, that has a toast text
		// view. The loading dialog lacks that view, so it is passed over.
		idleUntil("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != answered
				&& ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.toast) != null);
		answered = ShadowDialog.getLatestDialog();
		// The text is read before the button is pressed, so the caller gets the message even if
		// the click closes or replaces the dialog.
		String text = ((TextView) answered.findViewById(R.id.toast)).getText().toString();
		answered.findViewById(button).performClick();
		return text;
	}

	/** Lets replies in flight arrive (half a second) and handles those that came, once. */
	public static void settle() throws InterruptedException {
		// A fixed half second of real time for background replies, then one idle() runs whatever
		// they posted. Unlike idleUntil, this does not move the clock forward.
		Thread.sleep(500);
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * From now on notes each address the phone connects to (the system asks the proxy selector for each) and
	 * returns them; with the network off, each connection fails as on a phone without network.
	 */
	public static List<URI> watchNetwork(boolean on) {
		// Each call returns a new list, and earlier lists stop receiving once the selector is
		// replaced.
		List<URI> asked = new CopyOnWriteArrayList<URI>();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				asked.add(uri);
				// With the network off, every connection is routed to a loopback HTTP proxy on
				// port 1, where the connection attempt fails.
				return List.of(on ? Proxy.NO_PROXY : new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		return asked;
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Types phone and password into the login screen and taps its button. */
	public static void logIn(Activity login, String phone, String password) {
		type(login, R.id.login_number_edit, phone);
		type(login, R.id.login_password_edit, password);
		click(login, R.id.btn_login);
	}

	/** The member logs in on the app by hand (a new LoginActivity), on a phone set up as Splash leaves it (its folders made). */
	public static void logIn(String phone, String password) {
		FileUtils.makeAppCacheDir(RuntimeEnvironment.getApplication());
		logIn(launch(LoginActivity.class), phone, password);
	}

	/** Taps the item with this text in the list of the open picker (FilterDialog, or either column of ProvinceDialog). */
	public static void pick(int listId, String item) {
		Dialog d = ShadowDialog.getLatestDialog();
		ListView list = (ListView) d.findViewById(listId);
		// Matches the adapter's items by equals on the text and taps the row built for the first
		// match.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (item.equals(list.getAdapter().getItem(i))) {
				// getView builds a fresh row outside the list, so only a click listener set on the
				// row view itself reacts, not the ListView's item listener.
				list.getAdapter().getView(i, null, list).performClick();
				return;
			}
		}
		throw new AssertionError("no " + item + " in the picker");
	}

	/** Taps the row of a form and picks the item in the FilterDialog it opens. */
	public static void choose(Activity screen, int row, String item) {
		click(screen, row);
		pick(R.id.filter_listView, item);
	}

	/** Long-presses an item of a grid or list, as a finger held on it does. */
	public static void longPress(AdapterView<?> v, int position) {
		// Calls the listener directly with a null view and id 0, so the listener is expected to
		// use only the position.
		v.getOnItemLongClickListener().onItemLongClick(v, null, position, 0);
	}

	/** A finger drag on a pull-to-refresh layout from y 300 by dy px (down > 0, up < 0), then release. */
	public static void drag(View layout, int dy) {
		// Sends down at (50,300), then ten moves each dy/10 further, then up at 300+dy, with event
		// times 0 to 11. With dy=200 the moves land at 320, 340, up to 500.
		layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 300, 0));
		for (int i = 1; i <= 10; i++) {
			layout.dispatchTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE, 50, 300 + dy * i / 10f, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(0, 11, MotionEvent.ACTION_UP, 50, 300 + dy, 0));
	}

	/**
	 * The user picks a photo from the gallery in the PhotoSelectActivity that `from` started for a
	 * result (the gallery app answers with a picture on the phone); its result goes back to `from`.
	 */
	public static void pickPhoto(Activity from) throws Exception {
		// A start for result is recorded in two queues. Reading the result queue and then draining
		// the plain one keeps a later next() from launching the same picker.
		Intent select = shadowOf(from).getNextStartedActivityForResult().intent;
		shadowOf(from).getNextStartedActivity();
		assertEquals(PhotoSelectActivity.class.getName(), select.getComponent().getClassName());
		PhotoSelectActivity picker = launch(select);
		click(picker, R.id.btn_pick_photo);
		Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
		shadowOf(picker).getNextStartedActivity();
		// A 90x60 PNG in one colour is the picture the gallery returns, passed as a file Uri.
		File picture = File.createTempFile("gallery", ".png");
		Bitmap bitmap = Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF3366CC);
		try (OutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Delivering RESULT_OK to the picker must finish it. Its own result code and intent are
		// then handed to from as the answer to the original request.
		shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertTrue(picker.isFinishing());
		shadowOf(from).receiveResult(select, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	public static Store store() {
		return StubServer.start().store();
	}

	/** A form POST to the server's API, as another phone (without a session) would send it. */
	public static JSONObject api(String path, String... kv) throws Exception {
		// A throwaway Member with no phone, password or cookie; any cookie the server sets is
		// dropped along with it.
		return new JSONObject(new Member(null, null, null).post(path, kv));
	}

	/** The code that the server's SMS sent to this phone. */
	public static String sms(String phone) {
		return store().lastSmsCode(phone);
	}

	/** Registers a member from another phone: "1" man, "2" woman. */
	public static void register(String phone, String password, String nickname, String gender) throws Exception {
		// The validate call makes the server record an SMS code, which register then quotes from
		// the store.
		api("validate", "phoneNumber", phone);
		String msg = api("register", "phoneNumber", phone, "password", password, "nickname", nickname,
				"validateCode", sms(phone), "gender", gender).getString("msg");
		if (!msg.equals("success")) {
			throw new AssertionError("register " + phone + ": " + msg);
		}
	}

	/** A phone number that no member has yet. */
	public static String newPhone() {
		// Always "138" plus eight zero-padded digits: nextInt returning 42 gives "13800000042".
		return "138" + String.format("%08d", RANDOM.nextInt(100000000));
	}

	/** Registers a member ("1" man, "2" woman; nickname: the prefix and the number's end) and logs her or his own phone in. */
	public static Member member(String nicknamePrefix, String gender) throws Exception {
		String phone = newPhone();
		Member m = new Member(phone, "abc123", nicknamePrefix + phone.substring(5));
		register(m.phone, m.password, m.nickname, gender);
		// login() records the uid and the session cookie on the Member it returns.
		return m.login();
	}

	/** A member's own phone: the server's API with its session cookie. */
	public static final class Member {
		public final String phone;
		public final String password;
		public final String nickname;
		/**
		 * uid is set by login and cookie by call; until then they stay 0 and null.
		 */
		public int uid;
		public String cookie;

		public Member(String phone, String password, String nickname) {
			this.phone = phone;
			this.password = password;
			this.nickname = nickname;
		}

		/** Logs in with phone and password, as the member's own phone would. */
		public Member login() throws Exception {
			// The reply carries uid as a string and it is parsed to int. The mac is "phone-" plus
			// the number, so each member logs in from a distinct device value.
			uid = Integer.parseInt(new JSONObject(post("login", "phoneNumber", phone, "password", password, "manual", "1",
					"mac", "phone-" + phone)).getString("uid"));
			return this;
		}

		public String get(String pathAndQuery) throws Exception {
			return call(pathAndQuery, null, null);
		}

		public String post(String path, String... kv) throws Exception {
			StringBuilder form = new StringBuilder();
			// kv holds name,value pairs and only the values are URL-encoded: ("password","a b")
			// gives "password=a+b". An odd count runs past the array's end.
			for (int i = 0; i < kv.length; i += 2) {
				form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
			}
			return call(path, "application/x-www-form-urlencoded", form.toString().getBytes("UTF-8"));
		}

		/** Uploads a file as the app's multipart uploads do: the fields (e.g. "type", "2"), then the file; fails unless the server took it. */
		public String upload(String filename, byte[] data, String... fields) throws Exception {
			// A random boundary per upload. Each field becomes its own part, then comes the file
			// part named "file", then the closing boundary with trailing dashes.
			String b = "----phone" + RANDOM.nextInt(1000000);
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			for (int i = 0; i < fields.length; i += 2) {
				body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n").getBytes("UTF-8"));
			}
			body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + filename
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			body.write(data);
			body.write(("\r\n--" + b + "--\r\n").getBytes("UTF-8"));
			String reply = call("uploadMedia", "multipart/form-data; boundary=" + b, body.toByteArray());
			// The upload is accepted if the reply contains success anywhere; otherwise the test
			// stops with the reply text.
			if (!reply.contains("success")) {
				throw new AssertionError("upload: " + reply);
			}
			return reply;
		}

		/** An album photo, approved by the operator unless said otherwise; returns its path. */
		public String photo(boolean approved) throws Exception {
			// Type "2" is the same media type that downloadMedia is asked for below.
			upload("p.jpg", "photo".getBytes("UTF-8"), "type", "2");
			JSONArray media = new JSONArray(get("downloadMedia?type=2&memberId=" + uid));
			// Takes the last entry of the member's type-2 media list as the one just uploaded.
			String path = media.getJSONObject(media.length() - 1).getString("path");
			if (approved) {
				store().setApproved(path, 1);
			}
			return path;
		}

		/** Publishes a money date; returns its id. */
		public long publish() throws Exception {
			post("publish_money_dating", "payment", "300", "date_type", "吃饭", "location", "北京");
			// Reads the dating list back and takes the last entry's id as the one just published.
			JSONArray datings = new JSONObject(get("datings")).getJSONArray("datings");
			return datings.getJSONObject(datings.length() - 1).getLong("datingId");
		}

		private String call(String path, String type, byte[] body) throws Exception {
			// openConnection consults the default ProxySelector, so watchNetwork also records, and
			// can cut off, these member calls.
			HttpURLConnection c = (HttpURLConnection) new URL("http://api.service.example:9090/" + path).openConnection();
			if (cookie != null) {
				c.setRequestProperty("Cookie", cookie);
			}
			// Only requests with a body become POSTs: setDoOutput switches the method and writing
			// the body sends it.
			if (body != null) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", type);
				try (OutputStream out = c.getOutputStream()) {
					out.write(body);
				}
			}
			// getHeaderField makes the request and reads the response. Only the name=value part
			// before the first ';' is kept, and it goes back as the Cookie header on later calls.
			if (c.getHeaderField("Set-Cookie") != null) {
				cookie = c.getHeaderField("Set-Cookie").split(";")[0];
			}
			// getInputStream throws for an error status, so a failed call ends the test with an
			// IOException rather than returning a body.
			try (InputStream in = c.getInputStream()) {
				return new String(in.readAllBytes(), "UTF-8");
			}
		}
	}
}
