/*
 * Validates phone numbers, passwords and nicknames with fixed patterns. Each check returns false
 * for null instead of throwing.
 */
package com.selronex.jianai.util;

import java.util.regex.Pattern;

/**
 * 输入校验
 */
public class RegexUtils {

	/** 大陆手机号：1 开头的 11 位数字 */
	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

	/** 密码：6到15位字母与数字组合，两者都要有 */
	private static final Pattern CODE = Pattern.compile("^(?=.*\\d)(?=.*[A-Za-z])[A-Za-z\\d]{6,15}$");

	/** 昵称：数字、字母或中文字符，首字符不为数字（长度另按 StringUtils.getStringLengthD 检查） */
	private static final Pattern NICKNAME = Pattern.compile("^[A-Za-z\\p{IsHan}][A-Za-z\\d\\p{IsHan}]*$");

	public static boolean isMobileNumber(String mobiles) {
		// Exactly 11 digits starting with 1; any spaces or a leading + fail.
		return mobiles != null && MOBILE.matcher(mobiles).matches();
	}

	public static boolean isCode(String code) {
		// "abc123" passes; "abcdef" fails without a digit, and "abc12" fails as too short.
		return code != null && CODE.matcher(code).matches();
	}

	public static boolean isNickname(String nickname) {
		// "a1" and a Chinese name pass; "1a" and the empty string fail, and so does any space or
		// underscore.
		return nickname != null && NICKNAME.matcher(nickname).matches();
	}
}
