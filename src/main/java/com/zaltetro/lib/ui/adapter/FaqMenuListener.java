/*
 * Context-menu callback for FAQ rows that adds no items and only logs a debug message with an
 * empty tag.
 */
package com.zaltetro.lib.ui.adapter;

import android.util.Log;
import android.view.ContextMenu;
import android.view.View;

class FaqMenuListener implements View.OnCreateContextMenuListener {
	final FaqAdapter adapter;
	FaqMenuListener(FaqAdapter adapter) {
		this.adapter = adapter;
	}

	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		Log.d("", "setOnCreateContextMenuListener");
	}

}
