/*
 * Handles a tap in the third emoji page's grid, appending the chosen face from faceImageIds3 and
 * faceNames3 to the message input as an image span.
 */
package com.zaltetro.lib.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AdapterView;

class FaceItemClickListener2 implements AdapterView.OnItemClickListener {
	final FacePageChangeListener listener;

	FaceItemClickListener2(FacePageChangeListener listener) {
		this.listener = listener;
	}

	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		Bitmap face = BitmapFactory.decodeResource(listener.activity.getResources(),
	               listener.activity.faceImageIds3[position%listener.activity.faceImageIds3.length]);

		ImageSpan span = new ImageSpan(listener.activity, face);
		SpannableString spannableString = new SpannableString(listener.activity.faceNames3[position].substring(1, listener.activity.faceNames3[position].length()-1));
		// Dropping both brackets shortens the text by two, so the span end is the name length
		// minus 2.
		spannableString.setSpan(span, 0, listener.activity.faceNames3[position].length()-2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	
		// The face text is added at the end of the input.
		listener.activity.messageInput.append(spannableString);
	}
}
