/*
 * Handles a tap in the first emoji grid by appending that face to the message input as an
 * image-backed text span.
 */
package com.zaltetro.lib.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AdapterView;

class EmojiItemClickListener implements AdapterView.OnItemClickListener {
	final KFMUCChatActivity activity;

	EmojiItemClickListener(KFMUCChatActivity activity) {
		this.activity = activity;
	}

	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The modulo keeps the image index in range; with 24 ids, position 25 selects id 1.
		Bitmap face = BitmapFactory.decodeResource(activity.getResources(),
	               activity.faceImageIds[position%activity.faceImageIds.length]);

		ImageSpan span = new ImageSpan(activity, face);
		// The face name without its enclosing brackets is replaced by the image
		SpannableString spannableString = new SpannableString(activity.faceNames[position].substring(1, activity.faceNames[position].length()-1));
		// The span covers the whole trimmed text: for a name "[ab]" of length 4 the text is "ab"
		// and the span runs from 0 to 2.
		spannableString.setSpan(span, 0, activity.faceNames[position].length()-2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	
		// append adds the span at the end of the text, not at the cursor.
		activity.messageInput.append(spannableString);
	}
}
