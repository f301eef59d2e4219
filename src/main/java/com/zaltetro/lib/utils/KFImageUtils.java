package com.zaltetro.lib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class KFImageUtils {

	/**
	 * Decodes the image file at path scaled down (by powers of two) to about width x height.
	 * Returns null when the file is missing or cannot be decoded.
	 */
	public static Bitmap loadImgThumbnail(String path, int width, int height) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size. A file that is missing or not an image leaves
		// outWidth at 0.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// The sample is doubled only while both halves stay at least the target. For a 1000x800
		// image and a 200x200 target the sample goes 1, 2, 4, giving 250x200.
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
