package com.elvotro.android.lib;

import android.util.Log;

/**
 * 按类名作标签的日志；setDebug(false)时不输出debug日志。
 */
public class Logger {
	private final String tag;
	private boolean debug = false;

	private Logger(String tag) {
		this.tag = tag;
	}

	public static Logger getInstance(Class<?> clazz) {
		return new Logger(clazz.getSimpleName());
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public void debug(String msg) {
		if (debug) {
			Log.d(tag, msg);
		}
	}

	public void error(String msg) {
		Log.e(tag, msg);
	}
}
