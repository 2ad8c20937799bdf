package com.selronex.jianai.start;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import com.selronex.jianai.R;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The phone the app runs on, for the start and the tests of first run, login, registration and password
 * reset: the replacement server, storage, location and installed permissions; it launches what the app
 * starts, lets time pass until a reply arrives, reads and answers the app's dialogs.
 */
public final class Phone {
	private static Dialog answered;

	private Phone() {
	}

	/** Starts the replacement server and sets the phone up as an installer and a located, SD-card phone would be. */
	public static Application setUp() throws Exception {
		StubServer.start();
		System.setProperty("baidu.location", "广东省 深圳市");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		Application app = RuntimeEnvironment.getApplication();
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
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until the app starts an activity and launches it as the system would. */
	public static Activity next() {
		Intent[] started = new Intent[1];
		idleUntil("an activity to start", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return launch(started[0]);
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) {
		try {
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
		idleUntil("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != answered
				&& ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.toast) != null);
		answered = ShadowDialog.getLatestDialog();
		String text = ((TextView) answered.findViewById(R.id.toast)).getText().toString();
		answered.findViewById(R.id.ok).performClick();
		return text;
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** A form POST to the server's API, as another phone would send it. */
	public static JSONObject api(String path, String... kv) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.service.example:9090/" + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes("UTF-8"));
		}
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			return new JSONObject(body.toString("UTF-8"));
		}
	}

	/** The code that the server's SMS sent to this phone. */
	public static String sms(String phone) {
		return StubServer.start().store().lastSmsCode(phone);
	}

	/** Registers a member from another phone: "1" man, "2" woman. */
	public static void register(String phone, String password, String nickname, String gender) throws Exception {
		api("validate", "phoneNumber", phone);
		String msg = api("register", "phoneNumber", phone, "password", password, "nickname", nickname,
				"validateCode", sms(phone), "gender", gender).getString("msg");
		if (!msg.equals("success")) {
			throw new AssertionError("register " + phone + ": " + msg);
		}
	}
}
