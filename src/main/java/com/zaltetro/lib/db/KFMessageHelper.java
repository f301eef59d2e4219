package com.zaltetro.lib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaltetro.lib.ui.entity.KFChatEntity;
import com.zaltetro.lib.utils.KFUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One-to-one messages by contact (bare JID). The subscribe notices are kept the same way under
 * the contact "zaltetro_subscribe_notification_message", with the requester as the text.
 */
public class KFMessageHelper {

	private static KFMessageHelper instance = null;
	private SQLiteDatabase db;

	private KFMessageHelper(Context context) {
		db = KFDatabaseHelper.getDatabase(context);
	}

	public static synchronized KFMessageHelper getMessageHelper(Context context) {
		SQLiteDatabase current = KFDatabaseHelper.getDatabase(context);
		if (instance == null || instance.db != current) {
			instance = new KFMessageHelper(context);
		}
		return instance;
	}

	/**
	 * @param send 1 sent by this user, 0 received
	 */
	public void addMessage(String contact, String msg, int send) {
		ContentValues values = new ContentValues();
		values.put("contact", contact);
		values.put("msg", msg);
		values.put("time", KFUtils.getDate());
		values.put("send", send);
		db.insert("message", null, values);
	}

	/**
	 * Whether any stored message has exactly this text.
	 */
	public boolean containsMessage(String msg) {
		Cursor cursor = db.query("message", new String[] { "_id" }, "msg = ?", new String[] { msg }, null, null, null);
		boolean result = cursor.getCount() > 0;
		cursor.close();
		return result;
	}

	public void deleteMessageById(int id) {
		db.delete("message", "_id = ?", new String[] { String.valueOf(id) });
	}

	public void deleteMessages(String contact) {
		db.delete("message", "contact = ?", new String[] { contact });
	}

	/**
	 * The contact's messages, oldest first.
	 */
	public List<KFChatEntity> getAllMessages(String contact) {
		List<KFChatEntity> messages = new ArrayList<KFChatEntity>();
		Cursor cursor = db.query("message", new String[] { "_id", "time", "msg", "send" }, "contact = ?",
				new String[] { contact }, null, null, "_id");
		while (cursor.moveToNext()) {
			messages.add(new KFChatEntity(cursor.getInt(0), cursor.getString(1), cursor.getString(2), "",
					cursor.getInt(3)));
		}
		cursor.close();
		return messages;
	}
}
