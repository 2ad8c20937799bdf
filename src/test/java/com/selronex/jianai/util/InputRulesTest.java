/*
 * Checks RegexUtils.isMobileNumber, RegexUtils.isCode and StringUtils.getStringLengthD at the
 * edges of each rule, as plain JUnit without Android.
 */
package com.selronex.jianai.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The input rules the registration, password and mood screens check with (their limits and messages). */
public class InputRulesTest {

	@Test
	public void mobileNumberIsElevenDigitsStartingWithOne() {
		assertTrue(RegexUtils.isMobileNumber("13800138000"));
		// Ten digits, a leading 2 and a trailing letter each fail, so the length, the first digit
		// and the digits-only rule are all enforced.
		assertFalse(RegexUtils.isMobileNumber("1380013800"));
		assertFalse(RegexUtils.isMobileNumber("23800138000"));
		assertFalse(RegexUtils.isMobileNumber("1380013800a"));
	}

	/** "请输入正确的密码(6到15位字母与数字组合)": letters and digits, both, 6 to 15. */
	@Test
	public void passwordIsSixToFifteenLettersWithDigits() {
		assertTrue(RegexUtils.isCode("abc123"));
		assertTrue(RegexUtils.isCode("abcdefghij12345"));
		// 5 and 16 characters fail, one outside each end of 6 to 15; letters only, digits only and
		// a space fail too.
		assertFalse(RegexUtils.isCode("abc12"));
		assertFalse(RegexUtils.isCode("abcdefghij123456"));
		assertFalse(RegexUtils.isCode("abcdefg"));
		assertFalse(RegexUtils.isCode("1234567"));
		assertFalse(RegexUtils.isCode("abc 123"));
	}

	/** Nickname 2-10 and mood up to 16 "数字字母或中文字符": each character counts once. */
	@Test
	public void lengthCountsEachCharacterOnce() {
		assertEquals(6.0, StringUtils.getStringLengthD("abc123"), 0);
		assertEquals(10.0, StringUtils.getStringLengthD("张三李四王五赵六钱七"), 0);
		// The emoji is a surrogate pair of two chars yet counts once, so the total is 3 where
		// String.length gives 4.
		assertEquals(3.0, StringUtils.getStringLengthD("李a\uD83D\uDE00"), 0);
	}
}
