/*
 * Helpers for counting text length the way the input hints describe.
 */
package com.selronex.jianai.util;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * 字符个数：数字、字母、中文字符（含全角字符）各计 1，表情等增补字符也只计 1。
	 * 界面提示的长度（密码6到15位、昵称2-10个数字字母或中文字符、心情16个字符）都按此计算。
	 */
	public static double getStringLengthD(String value) {
		if (value == null) {
			return 0;
		}
		// Counts Unicode code points: "ab中" gives 3, and an emoji stored as two chars gives 1.
		return value.codePointCount(0, value.length());
	}
}
