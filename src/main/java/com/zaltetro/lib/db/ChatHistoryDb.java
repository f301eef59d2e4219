package com.zaltetro.lib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaltetro.lib.ui.entity.KFMUCChatEntity;
import com.zaltetro.lib.utils.KFUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Group chat history by room JID.
 */
public class ChatHistoryDb {

	private static ChatHistoryDb instance = null;
	private SQLiteDatabase db;

	private ChatHistoryDb(Context context) {
		db = KFDatabaseHelper.getDatabase(context);
	}

	public static synchronized ChatHistoryDb getInstance(Context context) {
		SQLiteDatabase current = KFDatabaseHelper.getDatabase(context);
		if (instance == null || instance.db != current) {
			instance = new ChatHistoryDb(context);
		}
		return instance;
	}

	/**
	 * A message this user sent (send 1) or received (send 0) in the room, stamped now.
	 */
	public void addMessage(String mucjid, String nick, String msg, int send) {
		ContentValues values = new ContentValues();
		values.put("mucjid", mucjid);
		values.put("nick", nick);
		values.put("msg", msg);
		values.put("time", KFUtils.getDate());
		values.put("send", send);
		db.insert("muc_history", null, values);
	}

	/**
	 * Same as addMessage; used for messages that came in.
	 */
	public void addRecord(String mucjid, String nick, String msg, int send) {
		addMessage(mucjid, nick, msg, send);
	}

	/**
	 * The room's messages, oldest first.
	 */
	public List<KFMUCChatEntity> getMessages(String mucjid) {
		List<KFMUCChatEntity> messages = new ArrayList<KFMUCChatEntity>();
		Cursor cursor = db.query("muc_history", new String[] { "_id", "mucjid", "nick", "time", "msg", "send" },
				"mucjid = ?", new String[] { mucjid }, null, null, "_id");
		while (cursor.moveToNext()) {
			messages.add(new KFMUCChatEntity(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
					cursor.getString(3), cursor.getString(4), null, cursor.getInt(5)));
		}
		cursor.close();
		return messages;
	}

	public void deleteMessage(int id) {
		db.delete("muc_history", "_id = ?", new String[] { String.valueOf(id) });
	}

	public void deleteChatHistory(String mucjid) {
		db.delete("muc_history", "mucjid = ?", new String[] { mucjid });
	}

	public void clearChatHistory(String mucjid) {
		deleteChatHistory(mucjid);
	}
}
