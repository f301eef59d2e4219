/*
 * Shows a message as a short toast in the given context.
 */
package com.braridex.member.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void shortShow(Context c, String message) {
		Toast.makeText(c, message, Toast.LENGTH_SHORT).show();
	}

}
