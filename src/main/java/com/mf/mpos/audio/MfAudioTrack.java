/*
 * Turns bytes into a 16-bit mono PCM waveform and plays it through an AudioTrack on the music
 * stream at 44100 Hz, ten samples per bit. startPlay wraps the payload with packaging and can
 * split it into chunks. writeFrame encodes each frame bit by bit through writeByteData, writeBit
 * and write0/write1 into the shared devBuff, then flushes it with writeDev. currentLineState
 * carries the line level from one bit to the next, so bits must be written in order through these
 * helpers. Init must run first: it builds the waveform tables, creates mAudioTrack and registers a
 * headset-plug receiver whose state gates powerOnPlay.
 */
package com.mf.mpos.audio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.mf.mpos.util.Misc;

import java.util.Arrays;

public class MfAudioTrack {

	private static final String LOG_TAG = "mf.audio.track";

	static Context mActivity;
	public static HeadsetPlugReceiver headsetPlugReceiver = null;
	private static short[] devBuff; // 发送缓冲区
	/**
	 * 0xAA matches the header byte written by packaging, and ETX_VAL matches the 0xFF trailer that
	 * packaging stores as -1.
	 */
	public static final int STX_SEND_VAL = 0xAA;
	public static final int STX_VAL = 0x55;
	public static final int ETX_VAL = 0xFF;
	private static int mAudioSampleFrequency;
	public static final int STARTBIT = 0;

	// 每个字节: 8个数据位(低位在前) + 1个校验位
	private static short[] hStateWrite1;
	private static short[] lStateWrite1;

	private static short[] hStateWrite0;
	private static short[] lStateWrite0;

	private static int currentLineState;// 当前线路状态,0：低电平 1：高电平
	private static int devBuffIndex = 0; // 发送缓冲区游标
	private static int minBufSize;
	public static AudioTrack mAudioTrack;
	static boolean sendend = false;
	public static boolean isplaypoweron = false;

	/**
	 * Counts of idle 1 bits written before (sendleading) and after (sendleading2) each frame; at
	 * ten samples per bit, 300 bits are 3000 samples, about 68 ms.
	 */
	public static int sendleading = 300;
	public static int sendleading2 = 100;
	/**
	 * Percentage of the stream maximum applied by setnMaxVolume; only values from 11 to 100 take
	 * effect.
	 */
	public static int nMaxVolume = 100;
	/**
	 * Chunk size in payload bytes for startPlay, where 0 sends the whole payload as one frame;
	 * sendmode 1 makes startPlay run powerOnPlay first.
	 */
	public static int sendpacklen = 0;
	public static int sendmode = 0;

	// 归一化的采样定点
	public static final int WavMax = 32767;
	public static final int WavMin = -32768;

	// init
	public static void Init(Context context) {
		// The line is treated as high before the first bit, so the first bit written opens at
		// WavMin.
		currentLineState = 1;
		// Initial frame buffer of 135000 samples. At 10 samples per bit and 9 bits per byte plus 400
		// idle bits, it holds a frame of about 1455 bytes; writeBuff grows it for longer frames.
		devBuff = new short[135000];
		mAudioSampleFrequency = 44100;
		// 每个位所占的采样点数
		int lenPerSample = mAudioSampleFrequency / 4410;

		// 电平状态信号转码为分片数字信号
		hStateWrite1 = new short[lenPerSample];
		lStateWrite1 = new short[lenPerSample];

		hStateWrite0 = new short[lenPerSample];
		lStateWrite0 = new short[lenPerSample];

		// Each bit flips the level at its start, and a 1 flips it again at mid-bit. From a high
		// line, a 1 is five WavMin then five WavMax samples and ends high, while a 0 is ten WavMin
		// samples and ends low. The l-tables are the mirror images used from a low line.
		for (int i = 0; i < lenPerSample; i++) {

			if (i < lenPerSample / 2)// 每个采样单位的前一半
			{
				hStateWrite1[i] = WavMin;
				hStateWrite0[i] = WavMin;
				lStateWrite1[i] = WavMax;
				lStateWrite0[i] = WavMax;
			} else { // 每个采样单位的后一半
				hStateWrite1[i] = WavMax;
				hStateWrite0[i] = WavMin;
				lStateWrite1[i] = WavMin;
				lStateWrite0[i] = WavMax;
			}
		}
		// 打开耳机的输出流
		int mAudioSampleStreamType = AudioManager.STREAM_MUSIC;
		int mAudioSampleChannels = AudioFormat.CHANNEL_OUT_MONO;
		int mAudioSampleEncoding = AudioFormat.ENCODING_PCM_16BIT;
		int recvBufferSize = AudioTrack.getMinBufferSize(
				mAudioSampleFrequency, mAudioSampleChannels,
				mAudioSampleEncoding);
		minBufSize = recvBufferSize;
		mAudioTrack = new AudioTrack(mAudioSampleStreamType,
				mAudioSampleFrequency, mAudioSampleChannels,
				mAudioSampleEncoding, recvBufferSize, AudioTrack.MODE_STREAM);

		mAudioTrack
				.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {

					@Override
					public void onPeriodicNotification(AudioTrack arg0) {
					}

					@Override
					public void onMarkerReached(AudioTrack arg0) {
						sendend = true;
					}
				});

		mActivity = context;
		if (mActivity != null) {

			if (mActivity instanceof Activity)// if real activity, we have runOnUiThread
				((Activity) mActivity).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Unregistering first keeps repeated Init calls from leaving a second
						// receiver registered.
						unregisterReceiver();
						registerReceiver();
					}
				});
			else {// otherwise register on the calling thread
				unregisterReceiver();
				registerReceiver();
			}

		}

	}

	/**
	 * Exceptions from unregistering are printed and not rethrown; the field is cleared either way.
	 */
	static void unregisterReceiver() {
		if (headsetPlugReceiver != null) {
			try {
				mActivity.unregisterReceiver(headsetPlugReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		headsetPlugReceiver = null;
	}

	/**
	 * Failures are printed and not rethrown.
	 */
	static void registerReceiver() {
		try {
			AudioManager audioManager = (AudioManager) mActivity
					.getApplicationContext().getSystemService(
							Context.AUDIO_SERVICE);
			headsetPlugReceiver = new HeadsetPlugReceiver(audioManager);

			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
			mActivity.registerReceiver(headsetPlugReceiver, intentFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reports the flag left by the last powerOnPlay, not a live check.
	 */
	public static boolean isconnect() {
		return isplaypoweron;
	}

	public static void destory() {
		if (mActivity != null) {
			if (mActivity instanceof Activity)
				((Activity) mActivity).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						unregisterReceiver();
					}
				});
			else
				unregisterReceiver();
		}
	}

	public static void testvol() {
		mAudioTrack.setStereoVolume(1, 1);
	}

	// 设置发送缓冲区状态位(之前的无效位)
	private static void setIdleState(int nzerocount) {
		for (int i = 0; i < nzerocount; i++)
			writeBit(1);
	}

	// 把数据追加到发送缓冲区
	private static int writeBuff(short[] data, int index, int size) {
		// Grows devBuff when the data would not fit. The index parameter is ignored, and copying
		// always starts at element 0.
		if (devBuffIndex + size > devBuff.length)
			devBuff = Arrays.copyOf(devBuff, Math.max(devBuff.length * 2, devBuffIndex + size));
		int i;
		for (i = 0; i < size; i++) {
			devBuff[devBuffIndex] = data[i];
			devBuffIndex++;
		}
		return size;
	}

	// 把发送缓冲区写入AudioTrack并清空
	private static void writeDev() {
		// Writes every sample encoded since devBuffIndex was last reset; resetting it afterwards
		// makes the next encode start at the beginning of the buffer.
		int n = mAudioTrack.write(devBuff, 0, devBuffIndex);
		Log.d(LOG_TAG, "writeDev devBuffIndex=" + devBuffIndex + " n=" + n);
		devBuffIndex = 0;
	}

	// 写1数据
	private static void write1() {
		// The level before the bit picks the table; a 1 ends on the level it started from, so the
		// state is unchanged.
		if (currentLineState == 0) {

			writeBuff(lStateWrite1, 0, lStateWrite1.length);
			currentLineState = 0;
		} else {
			writeBuff(hStateWrite1, 0, hStateWrite1.length);
			currentLineState = 1;
		}
	}

	// 写0数据
	private static void write0() {
		// A 0 ends on the opposite level, so the state flips.
		if (currentLineState == 0) {
			writeBuff(lStateWrite0, 0, lStateWrite0.length);
			currentLineState = 1;
		} else {
			writeBuff(hStateWrite0, 0, hStateWrite0.length);
			currentLineState = 0;
		}
	}

	// 写一个 bit
	private static void writeBit(int bitData) {
		// Values other than 0 and 1 write nothing.
		if (bitData == 1)
			write1();
		else if (bitData == 0)
			write0();
	}

	// 写一个字节数据
	private static int writeByteData(byte byteData, boolean useCheck) {
		int mCheck = 0;
		String s = "";
		// Bits go out least significant first. Example 0x83 (1000 0011) is sent as
		// 1,1,0,0,0,0,0,1. Its three 1s make mCheck 3, so with useCheck the parity bit is 1,
		// giving an even count of 1s over all nine bits.
		for (int i = STARTBIT; i < STARTBIT + 8; i++) {
			int dataBit = byteData >> i & 1;
			writeBit(dataBit);
			mCheck += dataBit;
			s = String.valueOf(dataBit) + s;
		}
		if (useCheck)// 追加校验位, 为偶校验
		{
			if (mCheck % 2 == 0)// 偶数个1，校验位是0
			{
				writeBit(0);
				s = "0" + s;
			} else {
				writeBit(1);
				s = "1" + s;
			}
		}
		// Returns the count of 1 bits in the byte, excluding the parity bit.
		return mCheck;
	}

	// 写一帧数据
	private static void writeFrame(byte[] data) {
		// Resetting the cursor drops any samples not yet flushed. A frame of n bytes takes
		// sendleading + sendleading2 + 9n bits; with the defaults and n = 7 that is 463 bits, or
		// 4630 samples.
		devBuffIndex = 0;

		setIdleState(sendleading);

		for (int i = 0; i < data.length; i++) {
			if (i >= data.length)
				break;
			if (i > 0 && i < data.length - 1)
				writeByteData(data[i], true);
			else
				writeByteData(data[i], true);
		}
		setIdleState(sendleading2);
		// The track is started, fed the whole frame and stopped again for each frame.
		mAudioTrack.play();
		writeDev();
		mAudioTrack.stop();
	}

	public static void testAudio() {
		mAudioTrack.play();
		for (int i = 0; i < 1; i++) {
			// Writes 0x83 without parity or idle bits.
			writeByteData((byte) 0x83, false);
		}
		writeDev();
		mAudioTrack.stop();
	}

	private static void stopPlay() {

	}

	static void setnMaxVolume() {
		AudioManager audioManager = (AudioManager) mActivity
				.getApplicationContext().getSystemService(
						Context.AUDIO_SERVICE);
		int curv = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int maxv = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// The target is scaled: with a stream maximum of 15 and nMaxVolume 50, maxv = 15*50/100 =
		// 7 after integer division. Values of 10 or less, or above 100, keep the full maximum.
		if (nMaxVolume > 10 && nMaxVolume <= 100)
			maxv = maxv * nMaxVolume / 100;
		if (Math.abs(curv - maxv) > 0) {
			int streamType = AudioManager.STREAM_MUSIC;
			audioManager.setStreamVolume(streamType, maxv, 0);
			Log.w(LOG_TAG, "audioManager.setStreamVolume " + maxv);
		}
		// If the volume still differs after setStreamVolume, it is raised three steps with the
		// system volume UI shown.
		if (Math.abs(audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC) - maxv) > 0) {
			int streamType = AudioManager.STREAM_MUSIC;
			int direction = AudioManager.ADJUST_RAISE;
			int flags = AudioManager.FLAG_SHOW_UI;
			audioManager.adjustStreamVolume(streamType, direction, flags);
			audioManager.adjustStreamVolume(streamType, direction, flags);
			audioManager.adjustStreamVolume(streamType, direction, flags);
			Log.w(LOG_TAG, "audioManager.adjustStreamVolume ");
		}
	}

	public static boolean powerOnPlay() {
		// Needs a registered receiver reporting a plugged headset; otherwise nothing is played and
		// the flag is cleared.
		if (headsetPlugReceiver == null || !headsetPlugReceiver.isHeadSetConnect)
			return isplaypoweron = false;
		setnMaxVolume();
		mAudioTrack.play();
		// 1000 pairs of 0,1 are 2000 bits, or 20000 samples, about 0.45 s of signal.
		for (int i = 0; i < 1000; i++) {
			writeBit(0);
			writeBit(1);
		}
		writeDev();
		mAudioTrack.stop();
		Log.w(LOG_TAG, "powerOnPlay ");
		return isplaypoweron = true;
	}

	// 开始发送
	public static void startPlay(byte[] data) {
		if (sendmode == 1)
			powerOnPlay();
		if (sendpacklen == 0) {
			byte[] pack = packaging(data);
			writeFrame(pack);
		} else// 分包发送
		{
			int ncurlen = 0;
			// Example: 250 bytes with sendpacklen 100 go out as three frames of 100, 100 and 50
			// payload bytes. Each frame has its own header and checksum and is followed by
			// Misc.Sleep(100).
			while (data.length > ncurlen) {
				byte[] pdata = new byte[data.length - ncurlen > sendpacklen ? sendpacklen
						: data.length - ncurlen];
				System.arraycopy(data, ncurlen, pdata, 0, pdata.length);
				byte[] packData = packaging(pdata);
				writeFrame(packData);
				ncurlen += pdata.length;
				Misc.Sleep(100);
			}
		}
		// Cleared only after every frame has been written.
		MfAudioRecord.recvheaderdata = false;
	}

	// 发送数据封装
	private static byte[] packaging(byte[] data) {
		// Layout: 0xAA, then the length high byte with llcode shifted into bit 6 and up, then the
		// length low byte, the payload, an XOR check byte and 0xFF, for 5 bytes of overhead.
		int srclen = data.length;
		int llcode = MfAudioRecord.getBpsBase();
		byte[] packData = new byte[srclen + 5];
		packData[0] = (byte) 0xAA;
		// 说明长度
		packData[1] = (byte) ((srclen >> 8) + (llcode << 6));
		// 说明长度
		packData[2] = (byte) srclen;
		System.arraycopy(data, 0, packData, 3, srclen);
		// 异或校验
		int checkval = 0;
		// The XOR covers index 1 through srclen + 2, which is the two length bytes and the
		// payload. Example with llcode 0 and payload 01 02: AA 00 02 01 02 01 FF, since
		// 00^02^01^02 = 01.
		for (int i = 1; i < packData.length - 2; i++) {
			checkval ^= packData[i];
		}
		packData[srclen + 3] = (byte) checkval;
		packData[srclen + 4] = -1;
		return packData;
	}

}
