package com.zaltetro.lib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaltetro.lib.utils.KFConstants;

/**
 * The library's database (KFConstants.DBNAME) with all its tables.
 */
class KFDatabaseHelper extends SQLiteOpenHelper {

	private static KFDatabaseHelper instance = null;
	private Context context;

	private KFDatabaseHelper(Context context) {
		super(context, KFConstants.DBNAME, null, 1);
		this.context = context;
	}

	static synchronized SQLiteDatabase getDatabase(Context context) {
		Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.context != appContext) {
			instance = new KFDatabaseHelper(appContext);
		}
		return instance.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// group chat history, one row per message
		db.execSQL("CREATE TABLE muc_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, mucjid TEXT, nick TEXT, msg TEXT, time TEXT, send INTEGER)");
		// rooms to rejoin after a new login
		db.execSQL("CREATE TABLE chat_group (_id INTEGER PRIMARY KEY AUTOINCREMENT, mucjid TEXT UNIQUE, nick TEXT, password TEXT)");
		// one-to-one messages and subscribe notices, by contact
		db.execSQL("CREATE TABLE message (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact TEXT, msg TEXT, time TEXT, send INTEGER)");
		db.execSQL("CREATE TABLE conversation (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE, time TEXT, msg TEXT, type TEXT, count INTEGER)");
		db.execSQL("CREATE TABLE roster (_id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT UNIQUE, jid TEXT, time TEXT, status INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
