/*
 * Works as an invisible step that opens the system content picker at once and returns with the
 * picture's local copy. onActivityResult copies the chosen content into the image folder from
 * KFFileUtils. It then finishes with RESULT_OK and the path, or with RESULT_CANCELED when nothing
 * was picked or the copy failed.
 */
package com.zaltetro.lib.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zaltetro.lib.utils.KFFileUtils;
import com.zaltetro.lib.utils.KFLog;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user pick a picture (any app that offers image/* content). The picture is copied to the
 * library's image folder and handed back as the "photo_path" extra with RESULT_OK.
 */
public class KFSelectPicActivity extends Activity {

	/**
	 * Ties the picker's answer to this request in onActivityResult.
	 */
	private static final int REQUEST_PICK = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ACTION_GET_CONTENT with an image type lets any app that serves images answer.
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
		pick.setType("image/*");
		startActivityForResult(pick, REQUEST_PICK);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String path = null;
		// A cancelled pick, a missing intent or a missing Uri all leave path null and lead to
		// RESULT_CANCELED.
		if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
			path = copyToImageFolder(data.getData());
		}
		if (path != null) {
			Intent result = new Intent();
			result.putExtra("photo_path", path);
			setResult(RESULT_OK, result);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	private String copyToImageFolder(Uri uri) {
		// Example: a Uri ending in a segment without a dot, such as a bare number, gets the
		// current milliseconds plus ".jpg" as its file name.
		String name = uri.getLastPathSegment();
		if (name == null || name.indexOf('.') < 0) {
			name = System.currentTimeMillis() + ".jpg";
		}
		// Keeps only the text after the last '/', so a segment like "dir/pic.png" becomes
		// "pic.png". A file of the same name in the folder is overwritten.
		String path = KFFileUtils.getImageWritePath(name.substring(name.lastIndexOf('/') + 1));
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(path);
			byte[] buffer = new byte[4096];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			out.close();
			in.close();
		} catch (Exception e) {
			KFLog.e("copy of " + uri + " failed", e);
			// The null makes onActivityResult report RESULT_CANCELED.
			return null;
		}
		return path;
	}
}
