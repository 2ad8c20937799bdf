/*
 * Stores chat messages in a local SQLite table keyed by owner and peer and reads them back in
 * pages. Every static method opens its own helper, runs one statement and closes it, so no
 * database handle is kept between calls. lastId and page work together: a screen takes lastId
 * once, then asks for pages 1, 2, … with it, so messages saved later do not shift the pages.
 */
package com.selronex.jianai.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selronex.jianai.model.IMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 聊天记录：保存在应用自己的数据库里，按本人(owner)和对方(peer)区分
 */
public class MessageHistory extends SQLiteOpenHelper {

	/** 每页消息条数 */
	public static final int PAGE_SIZE = 30;

	private MessageHistory(Context context) {
		// Schema version 1; onCreate runs only when the file does not exist yet.
		super(context, "im_history.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE message (_id INTEGER PRIMARY KEY AUTOINCREMENT, owner TEXT, peer TEXT, "
				+ "type INTEGER, content TEXT, time TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 保存一条消息 */
	public static void save(Context context, String owner, String peer, IMMessage message) {
		// Values are bound as parameters, so message text is stored as given without any escaping.
		MessageHistory history = new MessageHistory(context);
		history.getWritableDatabase().execSQL(
				"INSERT INTO message (owner, peer, type, content, time) VALUES (?, ?, ?, ?, ?)",
				new Object[] { owner, peer, message.getMsgType(), message.getContent(), message.getTime() });
		history.close();
	}

	/** 与对方最新一条消息的编号，没有消息时为 0 */
	public static long lastId(Context context, String owner, String peer) {
		MessageHistory history = new MessageHistory(context);
		Cursor cursor = history.getReadableDatabase().rawQuery(
				"SELECT MAX(_id) FROM message WHERE owner = ? AND peer = ?", new String[] { owner, peer });
		// An aggregate query always returns one row, so moveToFirst is true even when there are no
		// messages.
		long id = cursor.moveToFirst() ? cursor.getLong(0) : 0;
		cursor.close();
		history.close();
		return id;
	}

	/** 编号不大于 lastId 的消息中，从新到旧的第 page 页(从 1 开始)，按时间先后排列 */
	public static List<IMMessage> page(Context context, String owner, String peer, long lastId, int page) {
		List<IMMessage> messages = new ArrayList<IMMessage>();
		MessageHistory history = new MessageHistory(context);
		// Newest first, then offset by whole pages: page 1 covers offset 0 and page 2 covers
		// offset 30, the 31st to 60th newest messages at or below lastId. Page 0 or less gives a
		// negative offset.
		Cursor cursor = history.getReadableDatabase().rawQuery(
				"SELECT type, time, content FROM message WHERE owner = ? AND peer = ? AND _id <= ? "
						+ "ORDER BY _id DESC LIMIT ? OFFSET ?",
				new String[] { owner, peer, String.valueOf(lastId), String.valueOf(PAGE_SIZE),
						String.valueOf((page - 1) * PAGE_SIZE) });
		while (cursor.moveToNext()) {
			// The column indexes follow the SELECT order: type, time, content.
			messages.add(new IMMessage(cursor.getInt(0), cursor.getString(1), cursor.getString(2)));
		}
		cursor.close();
		history.close();
		// Reversed so that the page comes back oldest first, ready to be shown in a chat list or
		// put above older rows.
		Collections.reverse(messages);
		return messages;
	}
}
