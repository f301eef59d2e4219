package com.zaltetro.lib.utils;

import android.os.Environment;

import java.io.File;

/**
 * Where the library keeps its files on external storage: zaltetro/voice for voice clips and
 * zaltetro/avatar for head images. The folders are made on first use.
 */
public class KFFileUtils {

	/**
	 * Every folder lives under zaltetro on the external storage root. The same fileName in the
	 * same folder always gives the same path, so a second write replaces the first.
	 */
	private static String getWritePath(String folder, String fileName) {
		File dir = new File(Environment.getExternalStorageDirectory(), "zaltetro" + File.separator + folder);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, fileName).getAbsolutePath();
	}

	public static String getVoiceWritePath(String fileName) {
		return getWritePath("voice", fileName);
	}

	public static String getAvatarWritePath(String account) {
		// There is one file per account, and a new avatar overwrites the old one.
		return getWritePath("avatar", account + ".png");
	}

	/** pictures picked or downloaded for the chat */
	public static String getImageWritePath(String fileName) {
		// This is the folder zaltetro/image, next to voice and avatar.
		return getWritePath("image", fileName);
	}
}
