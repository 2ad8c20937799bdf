/*
 * Drives the login screen under Robolectric against the replacement server that Phone starts. Each
 * member is first registered through the server's API; then the app's own screens are driven, and
 * the next started activity is launched to see where the app goes. The first test walks the error
 * dialogs in order, then makes a good login. The other two preload the shared preferences with a
 * stored phone and password and start the launcher activity. They differ only in whether the same
 * member already logged in by hand from another device.
 */
package com.selronex.jianai.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.selronex.jianai.R;
import com.selronex.jianai.activity.LoginActivity;
import com.selronex.jianai.activity.MainActivity;
import com.selronex.jianai.base.SimpleLoveApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 3: login by phone and password with its messages; stored credentials log in at the next launch. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Test
	public void loginShowsEachErrorThenOpensTheMainScreen() throws Exception {
		Phone.setUp();
		String phone = Phone.newPhone();
		// Gender "2" registers a woman. substring(5) keeps the last six digits, so "13800000042"
		// gives the nickname suffix "000042".
		Phone.register(phone, "abc123", "登" + phone.substring(5), "2");
		LoginActivity login = Phone.launch(LoginActivity.class);

		assertEquals("请输入正确的手机号码", submit(login, "", ""));
		assertEquals("请输入正确的密码(6-15位)", submit(login, phone, ""));
		assertEquals("此帐号不存在", submit(login, Phone.newPhone(), "abc123"));
		assertEquals("密码错误", submit(login, phone, "abc124"));

		// The phone number is still in its field from the last submit, so only the password is
		// retyped before the tap.
		Phone.type(login, R.id.login_password_edit, "abc123");
		Phone.click(login, R.id.btn_login);
		assertTrue(Phone.next() instanceof MainActivity);
		assertEquals("女", SimpleLoveApplication.getAppInstance().getGender());
		assertFalse(SimpleLoveApplication.getAppInstance().getLoginAcountState());
		assertEquals(phone, login.getSharedPreferences("com.selronex.jianai", Context.MODE_PRIVATE).getString("sp_user_phone_number", ""));
	}

	/**
	 * Types the phone and password, taps, and returns the text of the dialog that comes up. It
	 * presses that dialog's first button, so the next call waits for a fresh dialog.
	 */
	static String submit(LoginActivity login, String phone, String password) {
		Phone.logIn(login, phone, password);
		return Phone.answerDialog();
	}

	@Test
	public void storedCredentialsLogInInTheBackgroundAtLaunch() throws Exception {
		launchWithStoredLogin(false);
		assertTrue(Phone.next() instanceof MainActivity);
		assertFalse(SimpleLoveApplication.getAppInstance().getLoginAcountState());
		// The uid's first digit is "1" for this member, who was registered with gender "1".
		assertEquals("1", SimpleLoveApplication.getAppInstance().getUid().substring(0, 1));
		assertEquals("男", SimpleLoveApplication.getAppInstance().getGender());
	}

	@Test
	public void aLoginByHandOnAnotherPhoneSendsThisOneToTheLoginScreen() throws Exception {
		launchWithStoredLogin(true);
		assertTrue(Phone.next() instanceof LoginActivity);
	}

	/** A phone past its first run with a member's stored phone and password; optionally the member has since logged in by hand elsewhere. */
	private static void launchWithStoredLogin(boolean otherPhoneLoggedIn) throws Exception {
		Application app = Phone.setUp();
		String phone = Phone.newPhone();
		Phone.register(phone, "abc123", "存" + phone.substring(5), "1");
		if (otherPhoneLoggedIn) {
			// manual "1" with a different mac marks this as a hand login from a second device for
			// the same member.
			Phone.api("login", "phoneNumber", phone, "password", "abc123", "manual", "1", "mac", "another-phone");
		}
		// commit() writes synchronously, so the launch below already reads a run count of 1 and
		// the stored phone and password.
		app.getSharedPreferences("com.selronex.jianai", Context.MODE_PRIVATE).edit().putInt("sp_int_run", 1)
				.putString("sp_user_phone_number", phone).putString("sp_user_password", "abc123").commit();
		Phone.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}
}
