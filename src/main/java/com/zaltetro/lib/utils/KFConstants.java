/*
 * Shared constants: a notification id, a saved-user key, a back-key action string and a database
 * file name.
 */
package com.zaltetro.lib.utils;

public class KFConstants {
	
	public final static int NOTIFY_ID = 2321; //通知消息id
	
	public static final String SAVE_USER = "saveUser";
	
	public static final String BACKKEY_ACTION = "com.zaltetro.backKey";
	
	public static final String DBNAME = "zaltetro.db";
}
