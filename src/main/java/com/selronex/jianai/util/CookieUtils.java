/*
 * Provides static helpers for hashing text to an MD5 hex string, reading a whole stream into a
 * string, and storing or reading strings in the application's default shared preferences.
 */
package com.selronex.jianai.util;

import android.preference.PreferenceManager;

import com.selronex.jianai.base.SimpleLoveApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CookieUtils {

	public static final String LINE_SEPARATOR = System.getProperty("line.separator");

	public static String md5(String string) {
		MessageDigest digest;
		StringBuffer sb = new StringBuffer();
		try {
			digest = MessageDigest.getInstance("MD5");
			// getBytes() without an argument uses the platform default charset, so non-ASCII input
			// hashes to whatever bytes that charset gives.
			digest.update(string.getBytes());
			byte[] bs = digest.digest();
			
			// Each byte is masked to 0..255 and written as two hex digits; for example, byte 0x0A
			// gives "a", which is padded to "0a", so a full digest is 32 characters. If MD5 is
			// unavailable, the result is an empty string.
			for (int i = 0; i < bs.length; i++) {
				String hex = Integer.toHexString(0xFF & bs[i]);
				if (hex.length() == 1) {
					hex = '0' + hex;
				}
				sb.append(hex);
			}
		} catch (NoSuchAlgorithmException e) {

			e.printStackTrace();
		}
		return sb.toString();
	}
	
	public static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			// readLine drops line terminators, and each line gets LINE_SEPARATOR appended, so even
			// a last line without a newline ends with one. A read error stops early and returns
			// the text read so far.
			while ((line = reader.readLine()) != null) {
				sb.append(line + LINE_SEPARATOR);
			}
		} catch (IOException e) {
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		return sb.toString();
	}

	public static void savePreference(String key, String value) {
		// commit() writes synchronously before returning.
		PreferenceManager.getDefaultSharedPreferences(
				SimpleLoveApplication.getAppInstance()).edit()
				.putString(key, value).commit();
	}
	
	public static String getPreference(String key) {
		// A key that was never saved reads back as an empty string.
		return PreferenceManager.getDefaultSharedPreferences(
				SimpleLoveApplication.getAppInstance())
				.getString(key, "");
	}
}
