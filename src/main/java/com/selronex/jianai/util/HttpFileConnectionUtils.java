/*
 * Uploads one local file with text fields as multipart/form-data, reusing the parent's Handler
 * protocol, cookie handling and response reading. post writes each text part, then the file part's
 * header, the file bytes and the closing boundary straight into a chunked request stream. It then
 * hands the connection to finish, so the reply is reported as DID_SUCCEED or DID_ERROR exactly as
 * for a plain POST.
 */
package com.selronex.jianai.util;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * 文件上传：multipart/form-data，文本字段 type、subtype、nickname、kind，文件字段 file。
 * 与 HttpConnectionUtils 一样在后台线程执行，what 0/1/2 发给 Handler，带会话 cookie。
 */
public class HttpFileConnectionUtils extends HttpConnectionUtils {

	private static final String TAG = "HttpFileConnectionUtils";
	private static final String LINE_END = "\r\n";

	public HttpFileConnectionUtils(Context context, Handler handler) {
		super(context, handler);
	}

	/**
	 * @param mediaType 媒体类型：1 头像，2 相册，3 认证视频，4 视频截图，5 职业认证，6 封面
	 * @param filePath 本地文件路径
	 * @param subType 职业认证子类型
	 * @param nickname 模特认证填写的昵称
	 * @param fileKind 1 图片，2 视频
	 */
	public void post(final String url, final String mediaType, final String filePath, final String subType,
			final String nickname, final String fileKind) {
		new Thread() {
			public void run() {
				handler.sendEmptyMessage(DID_START);
				try {
					File file = new File(filePath);
					// Time-based so that each upload gets a fresh delimiter string.
					String boundary = "----SimpleLove" + System.currentTimeMillis();
					HttpURLConnection conn = open(url);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					// Chunked mode with 0 uses the default chunk size and streams the body, so the
					// total length need not be known and the file is not buffered in memory first.
					conn.setChunkedStreamingMode(0);
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
					OutputStream out = conn.getOutputStream();
					// The four text parts are always written; a null value is sent as an empty
					// field.
					writeText(out, boundary, "type", mediaType);
					writeText(out, boundary, "subtype", subType);
					writeText(out, boundary, "nickname", nickname);
					writeText(out, boundary, "kind", fileKind);
					// Opens the file part. Its headers end with a blank line, and the raw file
					// bytes follow directly.
					write(out, "--" + boundary + LINE_END
							+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END
							+ "Content-Type: " + contentType(file.getName(), fileKind) + LINE_END + LINE_END);
					// A missing or unreadable file throws here and the request ends with
					// DID_ERROR.
					InputStream in = new FileInputStream(file);
					try {
						byte[] buffer = new byte[8192];
						int n;
						while ((n = in.read(buffer)) != -1) {
							out.write(buffer, 0, n);
						}
					} finally {
						in.close();
					}
					// The leading CRLF ends the file data, and "--boundary--" closes the whole
					// body.
					write(out, LINE_END + "--" + boundary + "--" + LINE_END);
					out.close();
					finish(conn);
				} catch (Exception e) {
					Log.e(TAG, url + ": " + e);
					handler.sendEmptyMessage(DID_ERROR);
				}
			}
		}.start();
	}

	/**
	 * Each part is delimiter line, Content-Disposition, Content-Type, blank line, value, CRLF, all
	 * encoded as UTF-8.
	 */
	private static void writeText(OutputStream out, String boundary, String name, String value) throws IOException {
		write(out, "--" + boundary + LINE_END
				+ "Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END
				+ "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END
				+ (value == null ? "" : value) + LINE_END);
	}

	private static void write(OutputStream out, String text) throws IOException {
		out.write(text.getBytes("UTF-8"));
	}

	private static String contentType(String fileName, String fileKind) {
		// Kind "2" is always sent as MP4, whatever the file name.
		if ("2".equals(fileKind)) {
			return "video/mp4";
		}
		// Otherwise only a .png ending in any letter case gives PNG; every other name, such as
		// .jpg or .gif, is sent as JPEG.
		if (fileName.toLowerCase().endsWith(".png")) {
			return "image/png";
		}
		return "image/jpeg";
	}
}
