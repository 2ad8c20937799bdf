/*
 * Holds shared helpers for the home and homepage tests, built on Phone. member creates an account
 * with an optional profile, while login and homepage bring up screens and wait for their data. row
 * and position find a member's card in the home list, answer and loadings inspect the dialogs
 * Robolectric recorded, and pickPhoto plays back the photo picker's result. answer keeps a static
 * list of the dialogs it has already pressed, so each call returns a message that no earlier call
 * returned.
 */
package com.selronex.jianai.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selronex.jianai.R;
import com.selronex.jianai.activity.MainActivity;
import com.selronex.jianai.activity.MyHomePageActivity;
import com.selronex.jianai.start.Phone;
import com.selronex.jianai.start.Phone.Member;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Helpers of the home tab and homepage tests: members made with a profile, the app's login, the member list,
 * the dialogs and the photo picker's answer.
 */
final class Home {

	private Home() {
	}

	/** Registers a member and logs her or his phone in; profile pairs (e.g. "age", "24") go to updateInfo. */
	static Member member(boolean woman, String... profile) throws Exception {
		// The gender label and code always go together: a woman gets "女" with "2", a man "男" with
		// "1".
		Member m = Phone.member(woman ? "女" : "男", woman ? "2" : "1");
		// With no profile pairs, the updateInfo call is skipped entirely.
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
		// The wait ends when either the no-date tip shows or the list has rows, since either one
		// means the dates reply has been handled.
		Phone.idleUntil("the homepage", () -> page.findViewById(R.id.my_homepage_no_date).getVisibility() == View.VISIBLE
				|| dates.getAdapter().getCount() > 0);
		return page;
	}

	/**
	 * Holds the dialogs that answer has already pressed. Nothing clears it, so no dialog is ever
	 * answered twice while this class stays loaded.
	 */
	private static final List<Dialog> answered = new ArrayList<Dialog>();

	/**
	 * Waits for a new message dialog, presses its first button and returns its text; unlike Phone.answerDialog it
	 * also finds one that a loading dialog shown after it covers.
	 */
	static String answer() {
		// A one-element array lets the lambda hand its result back out.
		Dialog[] found = new Dialog[1];
		Phone.idleUntil("a dialog", () -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				// The toast view marks a message dialog and so excludes loading dialogs. isShowing
				// is tested rather than taking the newest dialog, which lets a message covered by
				// a later loading dialog still be found. When several match, the last one in shown
				// order wins.
				if (d.isShowing() && d.findViewById(R.id.toast) != null && !answered.contains(d)) {
					found[0] = d;
				}
			}
			return found[0] != null;
		});
		// The dialog is recorded before its button is clicked, so a dialog that stays showing is
		// not returned again.
		answered.add(found[0]);
		String text = Phone.text(found[0].getWindow().getDecorView(), R.id.toast);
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

	/** The member logs in on the app by hand (LoginActivity, then MainActivity), on a phone set up as Splash leaves it. */
	static MainActivity login(Member m) throws Exception {
		Phone.logIn(m.phone, m.password);
		return Phone.mainScreen();
	}

	/** Waits until the home list holds a row of the member and returns that row as the list draws it. */
	static View row(Activity screen, Member m) {
		ListView list = (ListView) screen.findViewById(R.id.home_page_friends_list);
		int[] at = new int[1];
		// The assignment inside the condition keeps the position found on the last poll for the
		// getView below.
		Phone.idleUntil("the row of " + m.nickname, () -> (at[0] = position(list.getAdapter(), m)) >= 0);
		return list.getAdapter().getView(at[0], null, list);
	}

	/** Where the member's row is in the home list, or -1. */
	static int position(Adapter adapter, Member m) {
		// A throwaway ListView serves as the parent for getView. Each row is built anew and its
		// member_name is compared with the nickname, so nicknames must be unique for the position
		// to be meaningful.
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
			// Checked exceptions become AssertionError because a lambda passed to idleUntil cannot
			// throw them.
			throw new AssertionError(e);
		}
	}

	/** Answers the photo picker that the screen opened with a picture file, as PhotoSelectActivity returns it. */
	static void pickPhoto(Activity screen) throws Exception {
		// Consumes the intent that the screen started for a result, so this must follow the click
		// that opened the picker.
		ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
		File f = File.createTempFile("pick", ".jpg");
		try (FileOutputStream out = new FileOutputStream(f)) {
			// The file holds a few plain bytes and no image; the screen receives only its path,
			// under photo_path.
			out.write("picked".getBytes("UTF-8"));
		}
		shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("photo_path", f.getPath()));
	}
}
