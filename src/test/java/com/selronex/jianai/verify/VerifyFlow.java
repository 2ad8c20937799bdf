package com.selronex.jianai.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.selronex.jianai.R;
import com.selronex.jianai.activity.LoginActivity;
import com.selronex.jianai.activity.MainActivity;
import com.selronex.jianai.activity.PhotoSelectActivity;
import com.selronex.jianai.start.Phone;
import com.selronex.jianai.util.FileUtils;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import stubserver.StubServer;
import stubserver.Store;

/** Steps that the verification tests share, on the phone of start.Phone. */
final class VerifyFlow {

	private VerifyFlow() {}

	static Store store() {
		return StubServer.start().store();
	}

	/**
	 * Registers a member from her or his phone and logs the app in by hand (LoginActivity, which then
	 * starts MainActivity); the app's folders are made as Splash makes them. Returns the uid.
	 */
	static int signIn(boolean woman) throws Exception {
		Phone.setUp();
		String phone = "13" + String.format("%09d", (System.nanoTime() / 1000) % 1_000_000_000L);
		Phone.register(phone, "abc123", (woman ? "小美" : "小帅") + phone.substring(7), woman ? "2" : "1");
		FileUtils.makeAppCacheDir(RuntimeEnvironment.getApplication());
		LoginActivity login = Phone.launch(LoginActivity.class);
		Phone.type(login, R.id.login_number_edit, phone);
		Phone.type(login, R.id.login_password_edit, "abc123");
		Phone.click(login, R.id.btn_login);
		Intent[] main = new Intent[1];
		Phone.idleUntil("the main screen", () -> (main[0] = shadowOf(login).getNextStartedActivity()) != null);
		assertEquals(MainActivity.class.getName(), main[0].getComponent().getClassName());
		return store().memberByPhone(phone).uid;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The user picks a photo from the gallery in the PhotoSelectActivity that `from` started for a
	 * result (the gallery app answers with a picture on the phone); its result goes back to `from`.
	 */
	static void pickPhoto(Activity from) throws Exception {
		Intent select = shadowOf(from).getNextStartedActivityForResult().intent;
		shadowOf(from).getNextStartedActivity();
		assertEquals(PhotoSelectActivity.class.getName(), select.getComponent().getClassName());
		PhotoSelectActivity picker = Phone.launch(select);
		Phone.click(picker, R.id.btn_pick_photo);
		Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
		shadowOf(picker).getNextStartedActivity();
		File picture = File.createTempFile("gallery", ".png");
		OutputStream out = new FileOutputStream(picture);
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3, 4});
		out.close();
		shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertTrue(picker.isFinishing());
		shadowOf(from).receiveResult(select, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}
}
