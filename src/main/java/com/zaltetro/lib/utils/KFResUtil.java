package com.zaltetro.lib.utils;

import android.content.Context;
import android.net.Uri;

/**
 * Looks up the library's resources by name, so the library builds without the host app's R class.
 * A name that is not defined gives 0 (and a null-like Uri for raw files).
 */
public class KFResUtil {

	private Context context;

	private KFResUtil(Context context) {
		this.context = context;
	}

	/**
	 * Each call makes a new instance, so nothing is cached between lookups.
	 */
	public static KFResUtil getResofR(Context context) {
		return new KFResUtil(context);
	}

	private int getResId(String name, String type) {
		// Resources are looked up in the host app's package, where the library's resources end up.
		// An unknown name gives 0.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public int getId(String name) {
		return getResId(name, "id");
	}

	public int getLayout(String name) {
		return getResId(name, "layout");
	}

	public int getString(String name) {
		return getResId(name, "string");
	}

	public int getDrawable(String name) {
		return getResId(name, "drawable");
	}

	public int getAnim(String name) {
		return getResId(name, "anim");
	}

	public Uri getRaw(String name) {
		// With an unknown raw name the Uri still parses, but it ends in "/0".
		return Uri.parse("android.resource://" + context.getPackageName() + "/" + getResId(name, "raw"));
	}
}
