/*
 * Runs GET and form-encoded POST requests on a new thread per call and reports to the caller's
 * Handler. Each request sends DID_START first, then exactly one of DID_ERROR or DID_SUCCEED, whose
 * obj is the response body read as UTF-8. open and finish are shared with the multipart subclass.
 * open adds the session cookie stored in shared preferences, and finish replaces that cookie with
 * any cookies the response sets before checking the status.
 */
package com.selronex.jianai.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.selronex.jianai.data.Const;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * 网络请求：在后台线程执行，结果发给调用者的 Handler：
 * what=0 请求开始，what=1 请求失败（网络错误或非 200），what=2 成功，obj 为返回的字符串。
 * 登录后的会话 cookie 保存在 SharedPreferences（Const.SP_USER_COOKIE），每次请求都带上，不分主机。
 */
public class HttpConnectionUtils {

	private static final String TAG = "HttpConnectionUtils";

	/**
	 * Message what values; handleMessage runs on the Handler's own thread, not on the request
	 * thread.
	 */
	public static final int DID_START = 0;
	public static final int DID_ERROR = 1;
	public static final int DID_SUCCEED = 2;

	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	protected Context context;
	protected Handler handler;

	public HttpConnectionUtils(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void get(final String url) {
		new Thread() {
			public void run() {
				// Sent from the worker thread before connecting, so DID_START always arrives first
				// for that request.
				handler.sendEmptyMessage(DID_START);
				try {
					HttpURLConnection conn = open(url);
					conn.setRequestMethod("GET");
					finish(conn);
				} catch (Exception e) {
					Log.e(TAG, url + ": " + e);
					handler.sendEmptyMessage(DID_ERROR);
				}
			}
		}.start();
	}

	public void post(final String url, final List<NameValuePair> params) {
		new Thread() {
			public void run() {
				handler.sendEmptyMessage(DID_START);
				try {
					// The body is encoded to bytes before opening the connection, so the fixed
					// length below is the UTF-8 byte count, not the character count; a Chinese
					// character counts 3.
					byte[] body = encodeForm(params).getBytes("UTF-8");
					HttpURLConnection conn = open(url);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					// The length must match the bytes written exactly, or the write fails and the
					// request reports DID_ERROR.
					conn.setFixedLengthStreamingMode(body.length);
					OutputStream out = conn.getOutputStream();
					out.write(body);
					out.close();
					finish(conn);
				} catch (Exception e) {
					Log.e(TAG, url + ": " + e);
					handler.sendEmptyMessage(DID_ERROR);
				}
			}
		}.start();
	}

	private static String encodeForm(List<NameValuePair> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (NameValuePair pair : params) {
				// For pairs (a, "x y") and (b, null) the result is "a=x+y&b=": names and values
				// are URL-encoded and a null value leaves an empty value after '='. A null list
				// gives an empty body.
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
				if (pair.getValue() != null) {
					sb.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
				}
			}
		}
		return sb.toString();
	}

	/**
	 * 打开连接并带上保存的 cookie
	 */
	protected HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setUseCaches(false);
		// An empty stored value means no session yet, and then no Cookie header is sent.
		String cookie = getPreferences().getString(Const.SP_USER_COOKIE, "");
		if (!cookie.equals("")) {
			conn.setRequestProperty("Cookie", cookie);
		}
		return conn;
	}

	/**
	 * 读取返回：保存新的 cookie，200 时把内容发给 Handler（what=2），否则 what=1
	 */
	protected void finish(HttpURLConnection conn) throws IOException {
		try {
			// The status is read first so the headers are available to saveCookie even for error
			// responses.
			int code = conn.getResponseCode();
			// Cookies are saved before the status check, so a non-200 reply that sets cookies
			// still replaces the stored session.
			saveCookie(conn);
			if (code != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, conn.getURL() + ": HTTP " + code);
				handler.sendEmptyMessage(DID_ERROR);
				return;
			}
			String body = readUtf8(conn.getInputStream());
			// Exceptions from reading the body propagate to the caller's catch, which sends
			// DID_ERROR instead of DID_SUCCEED.
			handler.sendMessage(handler.obtainMessage(DID_SUCCEED, body));
		} finally {
			conn.disconnect();
		}
	}

	private void saveCookie(HttpURLConnection conn) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
			// The status line appears in the header map with a null key, which is skipped here.
			if (header.getKey() == null || !header.getKey().equalsIgnoreCase("Set-Cookie")) {
				continue;
			}
			for (String value : header.getValue()) {
				// 只取 name=value，去掉 Path、Expires 等属性
				String pair = value.split(";", 2)[0].trim();
				// For "sid=abc; Path=/" only "sid=abc" is kept. Several Set-Cookie values are
				// joined as "a=1; b=2", ready to be sent back as one Cookie header.
				if (pair.length() > 0) {
					if (sb.length() > 0) {
						sb.append("; ");
					}
					sb.append(pair);
				}
			}
		}
		// A response without Set-Cookie leaves the stored cookie unchanged; otherwise the whole
		// stored value is replaced, not merged. commit writes synchronously, which is acceptable
		// on this worker thread.
		if (sb.length() > 0) {
			getPreferences().edit().putString(Const.SP_USER_COOKIE, sb.toString()).commit();
		}
	}

	private SharedPreferences getPreferences() {
		return context.getSharedPreferences(Const.SP_NAME, Context.MODE_PRIVATE);
	}

	private static String readUtf8(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
