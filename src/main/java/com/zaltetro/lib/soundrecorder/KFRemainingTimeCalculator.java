package com.zaltetro.lib.soundrecorder;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Watches the room left for a recording: the free space on external storage and, when one is set,
 * the file size limit.
 */
public class KFRemainingTimeCalculator {

	/**
	 * The default is 16384 bits per second, which is 2048 bytes per second.
	 */
	private int bytesPerSecond = 16384 / 8;
	private File fileLimited = null;
	private long maxBytes = -1;

	public KFRemainingTimeCalculator() {
	}

	/** forgets the file size limit */
	public void reset() {
		fileLimited = null;
		maxBytes = -1;
	}

	/** bits per second of the recording format */
	public void setBitRate(int bitRate) {
		// For example, 12200 bits per second gives 1525 bytes.
		bytesPerSecond = bitRate / 8;
	}

	public void setFileSizeLimit(File file, long maxBytes) {
		this.fileLimited = file;
		this.maxBytes = maxBytes;
	}

	/** true while more than one block is free on external storage */
	public boolean diskSpaceAvailable() {
		StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
		return fs.getAvailableBlocks() > 1;
	}

	/** seconds of recording that still fit, by free space and by the file size limit */
	public long timeRemaining() {
		StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
		// The long cast comes before the multiply to avoid int overflow. For example, 100000
		// blocks of 4096 bytes at 2048 B/s give 200000 s.
		long seconds = (long) fs.getAvailableBlocks() * fs.getBlockSize() / bytesPerSecond;
		// -1 means no file size limit.
		if (fileLimited != null && maxBytes != -1) {
			// For example, a 1048576-byte limit with 48576 bytes written gives 1000000 / 2048 =
			// 488 s.
			seconds = Math.min(seconds, (maxBytes - fileLimited.length()) / bytesPerSecond);
		}
		return seconds;
	}
}
