/*
 * Converts faces in chat text between drawable names and Chinese names, and turns drawable names
 * into pictures. The three KFExpressions name arrays are joined in order into one list whose index
 * i pairs with expressionCNNames[i]. faceToCN and CNtoFace are opposite substitutions over that
 * shared index. The getExpressionString methods lay ImageSpans over the names a regular expression
 * finds, or over a whole text.
 */
package com.zaltetro.lib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Faces in messages. In the input box a face is "[zaltetro_f000.png]"; on the wire it is its
 * Chinese name, e.g. "[微笑]".
 */
public class KFExpressionUtil {

	/**
	 * The order of the copies fixes the pairing with expressionCNNames; e.g. the first entry of
	 * expressionImgNames1 lands at index expressionImgNames.length.
	 */
	private static String[] allFaceNames() {
		String[] names = new String[KFExpressions.expressionImgNames.length
				+ KFExpressions.expressionImgNames1.length + KFExpressions.expressionImgNames2.length];
		System.arraycopy(KFExpressions.expressionImgNames, 0, names, 0, KFExpressions.expressionImgNames.length);
		System.arraycopy(KFExpressions.expressionImgNames1, 0, names, KFExpressions.expressionImgNames.length,
				KFExpressions.expressionImgNames1.length);
		System.arraycopy(KFExpressions.expressionImgNames2, 0, names,
				KFExpressions.expressionImgNames.length + KFExpressions.expressionImgNames1.length,
				KFExpressions.expressionImgNames2.length);
		return names;
	}

	/**
	 * "[zaltetro_f000.png]" becomes "[微笑]", for sending.
	 */
	public static String faceToCN(String text) {
		String[] names = allFaceNames();
		// The loop stops at the shorter list, so a face without a partner name is left as it is;
		// each replace works on the text left by the previous one.
		for (int i = 0; i < names.length && i < KFExpressions.expressionCNNames.length; i++) {
			text = text.replace("[" + names[i] + ".png]", KFExpressions.expressionCNNames[i]);
		}
		return text;
	}

	/**
	 * "[微笑]" becomes "[zaltetro_f000.png]", for showing a received text.
	 */
	public static String CNtoFace(String text) {
		if (text == null) {
			return null;
		}
		String[] names = allFaceNames();
		for (int i = 0; i < names.length && i < KFExpressions.expressionCNNames.length; i++) {
			// The Chinese name is replaced as it stands, so it must carry its own brackets, as
			// "[微笑]" does, for the result to gain the "[name.png]" form.
			text = text.replace(KFExpressions.expressionCNNames[i], "[" + names[i] + ".png]");
		}
		return text;
	}

	/**
	 * Puts the face image over every part of str that matches the regular expression; the matched
	 * text is the drawable name. A surrounding "[" and ".png]" are covered too. Matches with no
	 * drawable stay text.
	 */
	public static SpannableString getExpressionString(Context context, String str, String regex) {
		SpannableString spannableString = new SpannableString(str);
		Matcher matcher = Pattern.compile(regex).matcher(str);
		while (matcher.find()) {
			// The matched text is looked up as a drawable name, and an id of 0 means there is no
			// such drawable.
			int resId = KFResUtil.getResofR(context).getDrawable(matcher.group());
			if (resId == 0) {
				continue;
			}
			int start = matcher.start();
			int end = matcher.end();
			// The span is widened over the brackets and extension. In "[x.png]" with "x" matched
			// from 1 to 2, the span becomes 0 to 7, so the whole token is drawn as the picture.
			if (start > 0 && str.charAt(start - 1) == '[' && str.startsWith(".png]", end)) {
				start -= 1;
				end += 5;
			}
			// With EXCLUSIVE_EXCLUSIVE, text typed at either edge of a face is not taken into its
			// span.
			spannableString.setSpan(new ImageSpan(context, resId), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannableString;
	}

	/**
	 * The whole text shown as the given picture.
	 */
	public static CharSequence getExpressionString(Context context, Bitmap bitmap, String text) {
		SpannableString spannableString = new SpannableString(text);
		spannableString.setSpan(new ImageSpan(context, bitmap), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}

	/**
	 * The whole text shown as the given drawable.
	 */
	public static CharSequence getExpressionString(Context context, int resId, String text) {
		SpannableString spannableString = new SpannableString(text);
		spannableString.setSpan(new ImageSpan(context, resId), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}
}
