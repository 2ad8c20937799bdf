/*
 * Thin pass-through to android.util.Log that turns a null message into the text "null" through
 * String.valueOf before logging.
 */
package com.selronex.jianai.util;

/**
 * 日志：android.util.Log 之上，消息可以为 null
 */
public class Log {

	public static void i(String tag, String msg) {
		// msg is a String, so the Object overload of String.valueOf is chosen and null becomes
		// "null".
		android.util.Log.i(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg) {
		android.util.Log.v(tag, String.valueOf(msg));
	}
}
