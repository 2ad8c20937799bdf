/*
 * Resets a password through the find-password screen and checks the result by logging in. It also
 * checks that the code button stays usable after a failed request. Codes come from the replacement
 * server's store through Phone.sms, and a phone without network is simulated with
 * Phone.watchNetwork.
 */
package com.selronex.jianai.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.selronex.jianai.R;
import com.selronex.jianai.activity.FindCipherActivity;
import com.selronex.jianai.activity.LoginActivity;
import com.selronex.jianai.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 4: a new password with the SMS code; afterwards the old password fails and the new one logs in; a failed code request leaves the code button usable. */
@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {

	@Test
	public void resetWithTheSmsCodeThenOnlyTheNewPasswordLogsIn() throws Exception {
		Phone.setUp();
		String phone = Phone.newPhone();
		Phone.register(phone, "abc123", "忘" + phone.substring(5), "1");
		FindCipherActivity reset = Phone.launch(FindCipherActivity.class);
		Phone.type(reset, R.id.find_password_edit_phone_number, phone);
		Phone.click(reset, R.id.find_password_get_captcha);
		TextView getCode = (TextView) reset.findViewById(R.id.find_password_get_captcha);
		// The button text switches to its countdown form only after the code request has gone out,
		// so the SMS code can be read from the store after this.
		Phone.idleUntil("the code's countdown", () -> getCode.getText().toString().startsWith("获取验证码("));

		Phone.type(reset, R.id.find_password_edit_password, "xyz789");
		Phone.type(reset, R.id.find_password_edit_captcha, Phone.sms(phone));
		Phone.click(reset, R.id.find_password_submit);
		assertEquals("密码修改成功", Phone.answerDialog());

		// Accepting the success dialog makes the app start the login screen, which is launched
		// here.
		LoginActivity login = (LoginActivity) Phone.next();
		assertEquals("密码错误", LoginTest.submit(login, phone, "abc123"));
		Phone.type(login, R.id.login_password_edit, "xyz789");
		Phone.click(login, R.id.btn_login);
		assertTrue(Phone.next() instanceof MainActivity);
	}

	@Test
	public void aFailedCodeRequestLetsTheUserAskAgain() throws Exception {
		Phone.setUp();
		FindCipherActivity reset = Phone.launch(FindCipherActivity.class);
		Phone.type(reset, R.id.find_password_edit_phone_number, Phone.newPhone());
		// The network is turned off after typing and before the tap, so only the code request
		// fails. It is turned back on before the check, so later connections in the run go
		// through.
		Phone.watchNetwork(false);
		Phone.click(reset, R.id.find_password_get_captcha);
		assertEquals("请求错误,请稍候再试", Phone.answerDialog());
		Phone.watchNetwork(true);
		assertTrue(reset.findViewById(R.id.find_password_get_captcha).isClickable());
	}
}
