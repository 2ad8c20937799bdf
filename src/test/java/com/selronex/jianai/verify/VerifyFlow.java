/*
 * Gives each verification test a freshly signed-in member: it calls Phone.setUp, registers a new
 * number with password abc123, logs in through the screens and checks that MainActivity started.
 */
package com.selronex.jianai.verify;

import static org.junit.Assert.assertEquals;

import com.selronex.jianai.activity.MainActivity;
import com.selronex.jianai.start.Phone;

/** Steps that the verification tests share, on the phone of start.Phone. */
final class VerifyFlow {

	private VerifyFlow() {}

	/**
	 * Registers a member from her or his phone and logs the app in by hand (LoginActivity, which then
	 * starts MainActivity); the app's folders are made as Splash makes them. Returns the uid.
	 */
	static int signIn(boolean woman) throws Exception {
		Phone.setUp();
		String phone = Phone.newPhone();
		// The nickname takes the digits from index 7 onward, the last four of an 11-digit number,
		// and gender is "2" for a woman and "1" otherwise.
		Phone.register(phone, "abc123", (woman ? "小美" : "小帅") + phone.substring(7), woman ? "2" : "1");
		Phone.logIn(phone, "abc123");
		assertEquals(MainActivity.class.getName(), Phone.started().getComponent().getClassName());
		return Phone.store().memberByPhone(phone).uid;
	}
}
