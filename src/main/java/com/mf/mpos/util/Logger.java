package com.mf.mpos.util;

import android.util.Log;

/**
 * Every message gets the MPOS_ prefix on its tag, so "Card" is logged as "MPOS_Card"; when DEBUG
 * is false, every method returns without logging.
 */
public class Logger {
	public static final boolean DEBUG = true;
	public static final String _PRE = "MPOS_";
	/**
	 * 输出info日志
	 * @param tag
	 * @param msg
	 */
	public static void i(String tag,String msg) {
		if (!DEBUG)
			return;
		Log.i(_PRE+tag, msg);
	}
	/**
	 * 输出debug日志
	 * @param tag
	 * @param msg
	 */
	public static void d(String tag,String msg) {
		if (!DEBUG)
			return;
		Log.d(_PRE+tag, msg);
	}
	/**
	 * 输出error日志
	 * @param tag
	 * @param msg
	 */
	public static void e(String tag,String msg) {
		if (!DEBUG)
			return;
		Log.e(_PRE+tag, msg);
	}
	/**
	 * 输出verbose日志
	 * @param tag
	 * @param msg
	 */
	public static void v(String tag,String msg) {
		if (!DEBUG)
			return;
		Log.v(_PRE+tag, msg);
	}
}
