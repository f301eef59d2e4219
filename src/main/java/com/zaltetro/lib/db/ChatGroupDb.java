package com.zaltetro.lib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaltetro.lib.ui.entity.KFChatGroupsEntity;

import java.util.ArrayList;

/**
 * The rooms the user has joined, rejoined after each new login.
 */
public class ChatGroupDb {

	private static ChatGroupDb instance = null;
	private SQLiteDatabase db;

	private ChatGroupDb(Context context) {
		db = KFDatabaseHelper.getDatabase(context);
	}

	public static synchronized ChatGroupDb getInstance(Context context) {
		SQLiteDatabase current = KFDatabaseHelper.getDatabase(context);
		if (instance == null || instance.db != current) {
			instance = new ChatGroupDb(context);
		}
		return instance;
	}

	/**
	 * Stores the room, replacing an earlier row of the same room.
	 */
	public void addGroup(String mucjid, String nick, String password) {
		ContentValues values = new ContentValues();
		values.put("mucjid", mucjid);
		values.put("nick", nick);
		values.put("password", password);
		db.replace("chat_group", null, values);
	}

	public void deleteGroup(String mucjid) {
		db.delete("chat_group", "mucjid = ?", new String[] { mucjid });
	}

	public ArrayList<KFChatGroupsEntity> getGroups() {
		ArrayList<KFChatGroupsEntity> groups = new ArrayList<KFChatGroupsEntity>();
		Cursor cursor = db.query("chat_group", new String[] { "mucjid", "nick", "password" }, null, null, null,
				null, "_id");
		while (cursor.moveToNext()) {
			groups.add(new KFChatGroupsEntity(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
		}
		cursor.close();
		return groups;
	}
}
