/*
 * Context-menu hook for FAQ section rows that only writes a debug log line with an empty tag and
 * adds no items to the menu.
 */
package com.zaltetro.lib.ui.adapter;

import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.View;
import android.view.View.OnCreateContextMenuListener;

class FAQSectionContextMenuListener implements OnCreateContextMenuListener {

	final FAQSectionAdapter adapter;
	FAQSectionContextMenuListener(FAQSectionAdapter adapter) {
	    this.adapter = adapter;
	}

	public void onCreateContextMenu(ContextMenu menu, View v,
	        ContextMenuInfo menuInfo) {
	    
	    Log.d("", "setOnCreateContextMenuListener");
	    
	}
}
