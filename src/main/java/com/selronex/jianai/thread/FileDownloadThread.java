/*
 * Downloads one byte range of a URL into the same offsets of a local file, so several threads can
 * fill one file in parallel. run requests the range and accepts either a partial reply or the
 * whole body. For a whole body it skips to startPos itself. It writes into a RandomAccessFile
 * positioned at startPos, and the finally block always sets finished. Callers poll isFinished and
 * getDownloadSize from another thread, which is why both fields are volatile.
 */
package com.selronex.jianai.thread;

import com.selronex.jianai.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 分段下载：把 url 的第 startPos 到 endPos 字节写到文件的同一位置。
 * 出错时也标记为结束，调用者循环等待 isFinished()。
 */
public class FileDownloadThread extends Thread {

	private static final String TAG = "FileDownloadThread";
	private static final int BUFFER_SIZE = 8192;

	private URL url;
	private File file;
	private int startPos;
	private int endPos;
	/**
	 * Written only by the download thread and read by callers polling progress; after an error it
	 * stays below the range length.
	 */
	private volatile int downloadSize = 0;
	private volatile boolean finished = false;

	public FileDownloadThread(URL url, File file, int startPos, int endPos) {
		this.url = url;
		this.file = file;
		this.startPos = startPos;
		this.endPos = endPos;
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		RandomAccessFile fos = null;
		InputStream bis = null;
		try {
			// Both ends are inclusive: startPos 100 and endPos 199 give length 100. If endPos is
			// below startPos, nothing is requested and the thread finishes with size 0.
			int length = endPos - startPos + 1;
			if (length > 0) {
				conn = (HttpURLConnection) url.openConnection();
				conn.setAllowUserInteraction(true);
				// Request header for that example: bytes=100-199.
				conn.setRequestProperty("Range", "bytes=" + startPos + "-" + endPos);
				int code = conn.getResponseCode();
				// 206 is the expected range reply; 200 means the server sent the full file, which
				// the skip below handles.
				if (code != HttpURLConnection.HTTP_PARTIAL && code != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + code);
				}
				bis = new BufferedInputStream(conn.getInputStream());
				// 服务器不支持 Range 时返回整个文件，跳过前面的部分
				if (code == HttpURLConnection.HTTP_OK) {
					// skip may return fewer bytes than asked, so it loops; a return of 0 or less
					// means the body ended before startPos.
					long skip = startPos;
					while (skip > 0) {
						long skipped = bis.skip(skip);
						if (skipped <= 0) {
							throw new IOException("short body");
						}
						skip -= skipped;
					}
				}
				fos = new RandomAccessFile(file, "rw");
				fos.seek(startPos);
				byte[] buf = new byte[BUFFER_SIZE];
				int len;
				// Each read is capped at the bytes still missing. A full 200 body therefore never
				// writes past endPos: with length 100, at most 100 bytes are written even if more
				// follow.
				while (downloadSize < length && (len = bis.read(buf, 0, Math.min(BUFFER_SIZE, length - downloadSize))) != -1) {
					fos.write(buf, 0, len);
					downloadSize += len;
				}
			}
			Log.i(TAG, getName() + " finished: " + downloadSize);
		} catch (IOException e) {
			Log.e(TAG, getName() + " " + url + ": " + e);
		} finally {
			try {
				if (bis != null) {
					bis.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
			// Set in finally, so callers waiting on isFinished see completion on success, HTTP
			// error or I/O failure alike.
			finished = true;
		}
	}

	public boolean isFinished() {
		return finished;
	}

	/**
	 * Compare with endPos - startPos + 1 to tell a complete range from one cut short.
	 */
	public int getDownloadSize() {
		return downloadSize;
	}
}
