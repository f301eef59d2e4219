package com.zaltetro.lib.ui.activity;

import android.content.DialogInterface;

/**
 * Dialog button listener with an empty onClick; AlertDialog still dismisses on the click.
 */
class NoopDialogClickListener implements DialogInterface.OnClickListener {
	public void onClick(DialogInterface dialog, int which) {
	}
}
