/*
 * Small Android helpers: the pixel size of an activity's display, a time-stamped .jpg file name,
 * and image type detection from a file's first four bytes.
 */
package com.braridex.reconciliation.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {
	public static int[] getScreenSize(Activity context){
		DisplayMetrics dm=new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width=dm.widthPixels;
		int height=dm.heightPixels;
		return new int[]{width,height};
	}

	public static String getPhotoFileName(){
		// The pattern gives 14 digits to the second in the default time zone, so two calls within
		// the same second return the same name.
		SimpleDateFormat formatter=new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate=new Date(System.currentTimeMillis());
		String str=formatter.format(curDate);
		return str+".jpg";
	}

	/**
	 * 获取图片类型
	 */
	public static String getPicType(String imagePath) {
		FileInputStream fis = null;
		try {

			fis = new FileInputStream(imagePath);

			byte[] b = new byte[4];
			// One read may fill fewer than four bytes; unfilled entries stay 0 and become "0",
			// which matches no pattern.
			fis.read(b);
			// Masking with 0xFF maps the signed byte to 0–255. toHexString then gives lower-case,
			// unpadded hex, so byte -1 becomes "ff" and byte 10 becomes "a".
			String hex1 = Integer.toHexString(b[0] & 0xFF);
			String hex2 = Integer.toHexString(b[1] & 0xFF);
			String hex3 = Integer.toHexString(b[2] & 0xFF);
			String hex4 = Integer.toHexString(b[3] & 0xFF);

			if (hex1.equals("42") && hex2.equals("4d")) {
				return "bmp";
			} else if (hex1.equals("47") && hex2.equals("49")
					&& hex3.equals("46") && hex4.equals("38")) {
				return "gif";
			} else if (hex1.equals("ff") && hex2.equals("d8")
					&& hex3.equals("ff")) {
				return "jpg";
			} else if (hex1.equals("89") && hex2.equals("50")
					&& hex3.equals("4e") && hex4.equals("47")) {
				return "png";
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}

		// Reached for an unrecognized header, an unreadable or missing file, or a null path.
		return "";
	}
}
