package com.zaltetro.lib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaltetro.lib.ui.entity.KFRosterEntity;

import java.util.ArrayList;

/**
 * Local copy of the roster. Constructing it opens the table; the operations are static.
 */
public class RosterTable {

	private static SQLiteDatabase db;

	public RosterTable(Context context) {
		db = KFDatabaseHelper.getDatabase(context);
	}

	public static boolean exists(String userName) {
		Cursor cursor = db.query("roster", new String[] { "_id" }, "username = ?", new String[] { userName }, null,
				null, null);
		boolean result = cursor.getCount() > 0;
		cursor.close();
		return result;
	}

	public static boolean insert(String userName, String jid, String time, int status) {
		ContentValues values = new ContentValues();
		values.put("username", userName);
		values.put("jid", jid);
		values.put("time", time);
		values.put("status", status);
		return db.insert("roster", null, values) != -1;
	}

	public static boolean delete(String userName) {
		return db.delete("roster", "username = ?", new String[] { userName }) > 0;
	}

	public static ArrayList<KFRosterEntity> queryAll() {
		ArrayList<KFRosterEntity> rosters = new ArrayList<KFRosterEntity>();
		Cursor cursor = db.query("roster", new String[] { "jid", "username", "time", "status" }, null, null, null,
				null, "_id");
		while (cursor.moveToNext()) {
			rosters.add(new KFRosterEntity(cursor.getString(0), cursor.getString(1), cursor.getString(2),
					cursor.getInt(3)));
		}
		cursor.close();
		return rosters;
	}
}
