package com.selronex.jianai.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.selronex.jianai.R;
import com.selronex.jianai.activity.PhotoSelectActivity;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.selronex.jianai.util.FileUtils;
import com.selronex.jianai.util.HttpConnectionUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;
import stubserver.Store;

/** Steps that the verification tests share: a signed-in member, waiting for replies, dialogs, screens, photos. */
final class VerifyFlow {
	static final String API = "https://api.service.example:9099/";

	private VerifyFlow() {}

	static Store store() {
		return StubServer.start().store();
	}

	/**
	 * Registers a member as her or his own phone would (validate, register), then logs the app in
	 * through its HttpConnectionUtils (which keeps the session cookie) and holds uid and gender as
	 * LoginActivity does. The phone has an SD card, on which the app makes its folders as Splash does.
	 */
	static int signIn(boolean woman) throws Exception {
		store();
		String phone = "13" + String.format("%09d", (System.nanoTime() / 1000) % 1_000_000_000L);
		String vcode = new JSONObject(call("validate?phoneNumber=" + phone, null)).getString("vcode");
		String nickname = (woman ? "小美" : "小帅") + phone.substring(7);
		assertEquals("{\"msg\":\"success\"}", call("register", "phoneNumber=" + phone + "&validateCode=" + vcode
				+ "&password=abc123&gender=" + (woman ? "2" : "1") + "&nickname=" + URLEncoder.encode(nickname, "UTF-8")));

		final String[] reply = new String[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 2) reply[0] = (String) msg.obj;
			}
		};
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phoneNumber", phone));
		params.add(new BasicNameValuePair("password", "abc123"));
		params.add(new BasicNameValuePair("manual", "1"));
		params.add(new BasicNameValuePair("mac", "test-device"));
		new HttpConnectionUtils(SimpleLoveApplication.getAppInstance(), handler).post(API + "login", params);
		idleUntil(() -> reply[0] != null);
		String uid = new JSONObject(reply[0]).getString("uid");

		SimpleLoveApplication app = SimpleLoveApplication.getAppInstance();
		app.setUid(uid);
		app.setGender(woman ? "女" : "男");
		app.setLoginAcountState(false);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(FileUtils.makeAppCacheDir(app));
		return Integer.parseInt(uid);
	}

	/** A plain request to the server from outside the app (another phone, the operator's tools). */
	static String call(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(API + path).openConnection();
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = c.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
		}
		InputStream in = c.getInputStream();
		String body = new String(in.readAllBytes(), "UTF-8");
		in.close();
		return body;
	}

	/** Lets the main looper run (its clock too, for the screens' delayed steps) until done holds. */
	static void idleUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting; dialog: " + dialogText());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The text of the latest CustomDialog that is showing, else null. */
	static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		View toast = d == null || !d.isShowing() ? null : d.findViewById(R.id.toast);
		return toast == null ? null : ((TextView) toast).getText().toString();
	}

	/** Waits for the dialog with this text and answers it with its first button. */
	static void confirm(String text) {
		idleUntil(() -> text.equals(dialogText()));
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The screen that this one started last, opened with the Intent it put. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started", intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(expected, intent);
		return c.setup().get();
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * The user picks a photo from the gallery in the PhotoSelectActivity that `from` started for a
	 * result (the gallery app answers with a picture on the phone); its result goes back to `from`.
	 */
	static void pickPhoto(Activity from) throws Exception {
		Intent select = shadowOf(from).getNextStartedActivityForResult().intent;
		shadowOf(from).getNextStartedActivity();
		assertEquals(PhotoSelectActivity.class.getName(), select.getComponent().getClassName());
		PhotoSelectActivity picker = open(PhotoSelectActivity.class, select);
		click(picker, R.id.btn_pick_photo);
		Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
		shadowOf(picker).getNextStartedActivity();
		File picture = File.createTempFile("gallery", ".png");
		OutputStream out = new FileOutputStream(picture);
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3, 4});
		out.close();
		shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertTrue(picker.isFinishing());
		shadowOf(from).receiveResult(select, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}
}
