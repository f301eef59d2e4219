/*
 * View holder with a single TextView field for a list row.
 */
package com.zaltetro.lib.ui.adapter;

import android.widget.TextView;

class ChatTextHolder {
	
	public TextView text;

}
