package com.zaldalia.p27.lib.util;

public class Global {
	/** null、空串或只有空白时为true */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
