/*
 * Caches the row's section TextView so recycled FAQ rows skip findViewById.
 */
package com.zaltetro.lib.ui.adapter;

import android.widget.TextView;

class FAQViewHolder {

	public TextView sectionText; //FAQ会话
	
}
