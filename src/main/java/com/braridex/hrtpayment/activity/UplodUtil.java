/*
 * Keeps three folders under one storage root: all receipt images, images whose upload failed, and
 * the serialized transaction of each failed image. setFailed saves the transaction under the
 * image's base name with ".obj", so names from Getpic in picFolder can be paired with names from
 * Getobj in objFolder. The folder paths are static and stay null until initSdcard runs; setFailed
 * calls it when needed.
 */
package com.braridex.hrtpayment.activity;

import android.content.Context;
import android.os.Environment;

import com.braridex.hrtpayment.data.T_TRANS_OBJECT;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 签购单图片的本地存储: picAllFileFolder 存所有截图, 上传失败的图片复制到 picFolder,
 * 对应的交易记录 (T_TRANS_OBJECT) 序列化到 objFolder (与图片同名, 扩展名 .obj), 留待以后重传。
 */
public class UplodUtil {
	public static String picAllFileFolder;
	public static String picFolder;
	public static String objFolder;

	/** 建好三个目录 (有 SD 卡用应用的外部存储目录, 否则用内部存储) */
	public static void initSdcard(Context context) {
		File root = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// getExternalFilesDir can return null even when storage is mounted, and the check
			// below then falls back to internal storage.
			root = context.getExternalFilesDir(null);
		}
		if (root == null) {
			root = context.getFilesDir();
		}
		picAllFileFolder = mkdir(new File(root, "hrtpayment/allpic"));
		picFolder = mkdir(new File(root, "hrtpayment/failedpic"));
		objFolder = mkdir(new File(root, "hrtpayment/failedobj"));
	}

	private static String mkdir(File dir) {
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The path is returned even if mkdirs failed, so later writes there can throw.
		return dir.getAbsolutePath();
	}

	/** 当前时间, 用作文件名: yyyyMMddHHmmss */
	public static String GetCurrentTime() {
		// Gives 14 digits at one-second resolution, so names made in the same second are equal.
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
	}

	/** 目录下的图片文件名 (.png) */
	public static List<String> Getpic(String folder) {
		return list(folder, ".png");
	}

	/** 目录下的交易记录文件名 (.obj) */
	public static List<String> Getobj(String folder) {
		return list(folder, ".obj");
	}

	/**
	 * Returns bare file names, not paths. A null, missing or unreadable folder gives an empty
	 * list, and listFiles gives no fixed order.
	 */
	private static List<String> list(String folder, String suffix) {
		List<String> names = new ArrayList<String>();
		if (folder == null) {
			return names;
		}
		File[] files = new File(folder).listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile() && f.getName().endsWith(suffix)) {
					names.add(f.getName());
				}
			}
		}
		return names;
	}

	public static void copyFile(File source, File target) throws IOException {
		InputStream in = new FileInputStream(source);
		try {
			// FileOutputStream truncates an existing target, so the copy replaces it.
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buf = new byte[4096];
				int n;
				// read returns -1 at end of file, which ends the loop.
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/** 记下上传失败的交易: 把交易记录存到 objFolder, 名字与图片相同 */
	public static void setFailed(Context context, File pic, T_TRANS_OBJECT object) {
		if (objFolder == null) {
			initSdcard(context);
		}
		String name = pic.getName();
		if (name.endsWith(".png")) {
			// "A.png" becomes "A" and then "A.obj", while a name without ".png" gets ".obj"
			// appended whole.
			name = name.substring(0, name.length() - 4);
		}
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(objFolder, name + ".obj")));
			try {
				out.writeObject(object);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// Errors are printed, not thrown, so the caller cannot tell whether the record was
			// saved.
			e.printStackTrace();
		}
	}
}
