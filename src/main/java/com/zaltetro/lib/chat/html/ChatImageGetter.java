package com.zaltetro.lib.chat.html;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.zaltetro.lib.utils.KFImageUtils;

/**
 * Images of an html message ({@code <img src='...'/>}). A local file is shown as a thumbnail of
 * at most 200 x 200; anything else (a web address) as an empty box of that size.
 */
public class ChatImageGetter implements Html.ImageGetter {

	private Context context;
	private TextView textView;

	public ChatImageGetter(Context context, TextView textView) {
		this.context = context;
		this.textView = textView;
	}

	@Override
	public Drawable getDrawable(String source) {
		Bitmap bitmap = KFImageUtils.loadImgThumbnail(source, 200, 200);
		Drawable drawable;
		if (bitmap != null) {
			drawable = new BitmapDrawable(context.getResources(), bitmap);
			drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		} else {
			drawable = new ColorDrawable(0xffdddddd);
			drawable.setBounds(0, 0, 200, 200);
		}
		return drawable;
	}
}
