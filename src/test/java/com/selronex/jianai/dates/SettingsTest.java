/*
 * Checks the settings screen in three parts. The privacy switches load from the server, hold their
 * flips there, and show in what another member reads. The version check reports latest, optional
 * or forced updates, and an optional update downloads through UpdateService. Logout ends the
 * session and clears the stored credentials. openSettings reads each switch's state from the
 * drawable its background was created from.
 */
package com.selronex.jianai.dates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.selronex.jianai.R;
import com.selronex.jianai.activity.MainActivity;
import com.selronex.jianai.activity.SettingActivity;
import com.selronex.jianai.activity.UserChosenActivity;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.selronex.jianai.start.Phone.Member;
import com.selronex.jianai.service.UpdateService;
import com.selronex.jianai.start.Phone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

/** Settings: the privacy switches, the version check with the update download, logout. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * The order of ids is the order of the booleans in the expected strings and of the server
	 * fields checked after the flips.
	 */
	private static final int[] SWITCHES = { R.id.message_notify, R.id.video_authentic_visible, R.id.msg_push_visible,
			R.id.my_photo_visible, R.id.phone_number_visible };

	/** Opens the settings and waits for the server's state; returns which switches show "on". */
	private static boolean[] openSettings(SettingActivity[] screen) {
		// The activity is written into screen[0] so the caller can click on it while the switch
		// states come back as the result.
		SettingActivity s = screen[0] = Dates.open(SettingActivity.class);
		// phone_number_visible becomes visible only once the server's state has arrived, so the
		// wait ensures the backgrounds are final.
		Phone.idleUntil("the switches", () -> s.findViewById(R.id.phone_number_visible).getVisibility() == View.VISIBLE);
		boolean[] on = new boolean[SWITCHES.length];
		for (int i = 0; i < SWITCHES.length; i++) {
			// A switch counts as on only when its background came from setting_switch_on.
			on[i] = shadowOf(s.findViewById(SWITCHES[i]).getBackground()).getCreatedFromResId() == R.drawable.setting_switch_on;
		}
		return on;
	}

	@Test
	public void theSwitchesShowTheServersStateFlipsAreHeldAndOthersSeeThem() throws Exception {
		Member her = Dates.member(true);
		Member him = Dates.member(false);
		Dates.login(him);
		SettingActivity[] s = new SettingActivity[1];
		// Before any flip the first three switches are on and the last two are off.
		assertEquals("[true, true, true, false, false]", java.util.Arrays.toString(openSettings(s)));
		for (int id : SWITCHES) {
			Phone.click(s[0], id);
		}
		Store.Member held = Phone.store().member(him.uid);
		// Each click flips one switch, so the store must hold the reverse of the first state: 0
		// for sms, canBeWatch and push, and 1 for photoOnlyVip and phoneNotAllowed.
		Phone.idleUntil("the server to hold them", () -> held.sms == 0 && held.canBeWatch == 0 && held.push == 0 && held.photoOnlyVip == 1 && held.phoneNotAllowed == 1);
		assertEquals("[false, false, false, true, true]", java.util.Arrays.toString(openSettings(s)));

		// She reads his homepage and phone permission through her own session, which shows the
		// flips reach other members.
		JSONObject seen = new JSONObject(her.get("homepage?myUid=" + her.uid + "&memberId=" + him.uid));
		assertEquals("0", seen.getString("can_be_watch"));
		assertEquals(1, seen.getInt("photo_not_allowed"));
		assertEquals(1, new JSONObject(her.get("is_user_phonenumber_not_allowed?oppositeUid=" + him.uid)).getInt("not_allowed"));
	}

	@Test
	public void versionCheckLatestOptionalAndForcedUpdateWithTheDownload() throws Exception {
		Dates.login(Dates.member(false));
		Application app = RuntimeEnvironment.getApplication();
		Store store = Phone.store();
		// the settings do not come, the check tapped afterwards still answers; versions of two parts count as x.y.0
		store.setUpgrade("1.1", "1.0", "新版本", null);
		Phone.watchNetwork(false);
		SettingActivity early = Dates.open(SettingActivity.class);
		// With the network off the settings load fails and shows the request-error dialog, yet the
		// check tapped below still gets an answer.
		assertEquals("请求错误,请稍候再试", Phone.answerDialog());
		Phone.watchNetwork(true);
		Phone.click(early, R.id.version_check);
		assertEquals("新版本", Phone.answerDialog());

		SettingActivity[] s = new SettingActivity[1];
		openSettings(s);
		store.setUpgrade("1.0.0", "0.0.0", "", null);
		Phone.click(s[0], R.id.version_check);
		// A store version of 1.0.0 is reported as the latest, while 1.0.1 below offers an update.
		assertEquals("当前为最新版本", Phone.answerDialog());

		// The upgrade carries a 64 KiB package body, so the download has something to fetch before
		// the package check refuses it.
		store.setUpgrade("1.0.1", "0.0.0", "修复了一些问题", new byte[64 * 1024]);
		// The seventh settings row starts the same version check as version_check.
		Phone.click(s[0], R.id.setting_main_seventh_layout);
		assertEquals("修复了一些问题", Phone.answerDialog());
		assertEquals(UpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// The download reports its progress through the application, and 100 marks the end of the
		// fetch.
		Phone.idleUntil("the download", () -> SimpleLoveApplication.getAppInstance().getCurrentLoadingProcess() == 100);
		// the package check refuses a package that is not this app signed as it is
		assertEquals("更新包下载失败，请稍后重试", Phone.answerDialog());
		// After the refusal the update service is stopped, not left running.
		assertEquals(UpdateService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		store.setUpgrade("1.0.2", "1.0.1", "", null);
		Phone.click(s[0], R.id.version_check);
		// When the minimum version is above the current one, the dialog shows the forced-update
		// text.
		assertEquals(app.getString(R.string.versionForceUpdate), Phone.answerDialog());
		// This leaves the store with no newer version, so nothing later is offered an update.
		store.setUpgrade("0.0.0", "0.0.0", "", null);
	}

	@Test
	public void logoutEndsTheSessionAndTheNextLaunchStaysAGuest() throws Exception {
		Member him = Dates.member(false);
		Dates.login(him);
		Member app = Dates.appSession();
		SettingActivity[] s = new SettingActivity[1];
		openSettings(s);
		// setting_reload is the logout button, and its confirm dialog leads to UserChosenActivity.
		Phone.click(s[0], R.id.setting_reload);
		assertEquals("您确定退出吗？", Phone.answerDialog());
		assertEquals(UserChosenActivity.class.getName(), Phone.started().getComponent().getClassName());
		// The cookie saved before the logout is now refused by the center call.
		assertEquals("{\"msg\":\"fail\"}", app.get("center"));

		SharedPreferences sp = s[0].getSharedPreferences("com.selronex.jianai", Context.MODE_PRIVATE);
		// The concatenation is empty only when both the phone and the password were cleared.
		assertEquals("", sp.getString("sp_user_phone_number", "") + sp.getString("sp_user_password", ""));
		sp.edit().putInt("sp_int_run", 1).commit(); // past the guide
		Phone.launch(s[0].getPackageManager().getLaunchIntentForPackage(s[0].getPackageName()));
		// The launcher intent leads straight to MainActivity, and the test then asserts
		// getLoginAcountState is true.
		assertTrue(Phone.next() instanceof MainActivity);
		assertTrue(SimpleLoveApplication.getAppInstance().getLoginAcountState());
	}
}
