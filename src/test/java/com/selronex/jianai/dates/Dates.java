/*
 * Shared steps for the tests in this package: it makes a member through Phone, logs the app in as
 * that member, and opens screens with typed extras. It also reads the app's stored session so the
 * session can be used like a member's, and waits on views and toasts. Every wait goes through
 * Phone.idleUntil, so each helper returns only after the looper has produced the condition it
 * names.
 */
package com.selronex.jianai.dates;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.selronex.jianai.R;
import com.selronex.jianai.activity.MainActivity;
import com.selronex.jianai.data.Const;
import com.selronex.jianai.start.Phone;
import com.selronex.jianai.start.Phone.Member;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Helpers of the tests of dates, the personal tab, recharge and settings: members on their own phones
 * and the app logged in as one of them.
 */
final class Dates {
	private Dates() {
	}

	/** Registers a member and logs her or his own phone in. */
	static Member member(boolean woman) throws Exception {
		Phone.setUp();
		// A woman is registered with "2" and a man with "1". The returned Member carries what
		// later calls use, such as phone, password, uid, nickname and cookie.
		return Phone.member(woman ? "她" : "他", woman ? "2" : "1");
	}

	/** The member logs in on the app by hand; returns once the app opens its main screen (not launched). */
	static void login(Member m) throws Exception {
		Phone.logIn(m.phone, m.password);
		// Phone.started gives the intent the login screen launched. Any target other than
		// MainActivity fails right away, so later steps never run on a half-logged-in app.
		Intent main = Phone.started();
		if (!main.getComponent().getClassName().equals(MainActivity.class.getName())) {
			throw new AssertionError("login opened " + main);
		}
	}

	/** The logged-in app's main screen on its personal tab (tapped). */
	static MainActivity personalTab() {
		MainActivity main = Phone.launch(MainActivity.class);
		Phone.click(main, R.id.tab_rb_personal_center);
		// The tab's content is built after the click has been processed, so the method idles until
		// coin_num can be found before handing the activity back.
		Phone.idleUntil("the personal tab", () -> main.findViewById(R.id.coin_num) != null);
		return main;
	}

	/** The app's session, as another phone would send it. */
	static Member appSession() {
		Member app = new Member(null, null, null);
		// The stored cookie header is cut at the first ';', so "a=b; Path=/" becomes "a=b". A
		// missing preference yields an empty cookie. The other Member fields are null, so only
		// calls that need just the cookie fit this value.
		app.cookie = RuntimeEnvironment.getApplication().getSharedPreferences(Const.SP_NAME, Context.MODE_PRIVATE)
				.getString(Const.SP_USER_COOKIE, "").split(";")[0];
		return app;
	}

	/** Opens a screen with the extras its caller puts (key, value pairs of int, long, double, boolean or String). */
	static <T extends Activity> T open(Class<T> c, Object... extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
		// Extras must come in key, value pairs. An odd count throws ArrayIndexOutOfBoundsException
		// when extras[k + 1] is read.
		for (int k = 0; k < extras.length; k += 2) {
			Object v = extras[k + 1];
			String key = (String) extras[k];
			// Each cast picks the matching typed putExtra overload, so the screen's getIntExtra,
			// getLongExtra and similar calls find the value under the type they expect.
			if (v instanceof Integer) {
				i.putExtra(key, (Integer) v);
			} else if (v instanceof Long) {
				i.putExtra(key, (Long) v);
			} else if (v instanceof Double) {
				i.putExtra(key, (Double) v);
			} else if (v instanceof Boolean) {
				i.putExtra(key, (Boolean) v);
			} else {
				// Every other type falls through to a String cast, so a Float or Short value
				// throws ClassCastException here.
				i.putExtra(key, (String) v);
			}
		}
		return Phone.launch(i);
	}

	/** Waits until the view shows this text. */
	static void shows(Activity a, int id, String text) {
		Phone.idleUntil(text, () -> Phone.text(a, id).equals(text));
	}

	/** Waits for a toast and returns the latest one's text. */
	static String toast() {
		Phone.idleUntil("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
		// This reads the text again after the wait, so the latest toast is returned, which may be
		// newer than the one that ended the wait.
		return ShadowToast.getTextOfLatestToast();
	}
}
