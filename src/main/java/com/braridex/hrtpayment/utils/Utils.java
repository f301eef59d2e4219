/*
 * Two static helpers: one returns the app's version name, the other takes a screenshot of an
 * Activity's window with the status bar cropped off.
 */
package com.braridex.hrtpayment.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

/**
 * 版本号和截屏
 */
public class Utils {

	/** 应用的版本名 (versionName), 取不到时为 "" */
	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 当前界面截图 (不含状态栏); 界面还没有大小时返回 null */
	public static Bitmap takeScreenShot(Activity activity) {
		View view = activity.getWindow().getDecorView();
		int width = view.getWidth();
		int height = view.getHeight();
		// Before the first layout the decor view has no size, so a bitmap cannot be created.
		if (width <= 0 || height <= 0) {
			return null;
		}
		Rect frame = new Rect();
		view.getWindowVisibleDisplayFrame(frame);
		// The status bar height is taken from the top of the visible display frame, and only when
		// that value lies between 0 and the view height.
		int statusBarHeight = frame.top > 0 && frame.top < height ? frame.top : 0;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		if (statusBarHeight == 0) {
			return bitmap;
		}
		// For example, a 1080x1920 view with frame top 72 gives a 1080x1848 crop. The full-size
		// bitmap is recycled because only the crop is returned.
		Bitmap result = Bitmap.createBitmap(bitmap, 0, statusBarHeight, width, height - statusBarHeight);
		bitmap.recycle();
		return result;
	}
}
