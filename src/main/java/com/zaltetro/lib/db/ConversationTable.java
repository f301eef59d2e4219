package com.zaltetro.lib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaltetro.lib.ui.entity.KFConversationEntity;

import java.util.ArrayList;

/**
 * Conversation list: one row per contact or room with the last message and the unread count.
 * Constructing it opens the table; the operations are static.
 */
public class ConversationTable {

	private static SQLiteDatabase db;

	public ConversationTable(Context context) {
		db = KFDatabaseHelper.getDatabase(context);
	}

	public static boolean exists(String name) {
		Cursor cursor = db.query("conversation", new String[] { "_id" }, "name = ?", new String[] { name }, null,
				null, null);
		boolean result = cursor.getCount() > 0;
		cursor.close();
		return result;
	}

	/** a new conversation with one unread message */
	public static void insert(String name, String time, String msg, String type) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("time", time);
		values.put("msg", msg);
		values.put("type", type);
		values.put("count", 1);
		if (db.insertWithOnConflict("conversation", null, values, SQLiteDatabase.CONFLICT_IGNORE) == -1) {
			// another thread put the row in since the exists() check
			update(name, time, msg, type);
		}
	}

	/** the last message changes and the unread count goes up by one */
	public static void update(String name, String time, String msg, String type) {
		db.execSQL("UPDATE conversation SET time = ?, msg = ?, type = ?, count = count + 1 WHERE name = ?",
				new Object[] { time, msg, type, name });
	}

	public static void clearUnreadCount(String name) {
		ContentValues values = new ContentValues();
		values.put("count", 0);
		db.update("conversation", values, "name = ?", new String[] { name });
	}

	public static boolean delete(String name) {
		return db.delete("conversation", "name = ?", new String[] { name }) > 0;
	}

	/** all conversations, latest first */
	public static ArrayList<KFConversationEntity> queryAll() {
		ArrayList<KFConversationEntity> conversations = new ArrayList<KFConversationEntity>();
		Cursor cursor = db.query("conversation", new String[] { "_id", "name", "time", "msg", "type", "count" },
				null, null, null, null, "time DESC");
		while (cursor.moveToNext()) {
			conversations.add(new KFConversationEntity(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
					cursor.getString(3), cursor.getString(4), cursor.getInt(5)));
		}
		cursor.close();
		return conversations;
	}
}
