/*
 * Holds worker classes that each drive one CSwiper call off the caller's thread, using the
 * controller and Handler passed in. They are non-static inner classes, so callers create them
 * through an ElvotroAudioConnectThread instance. The static isRunning flag is set when a download
 * or card-read worker starts; the download workers clear it when they end, and cancelTransaction
 * clears it from outside.
 */
package com.braridex.hrtpayment.connection.audio;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.braridex.hrtpayment.utils.PubString;
import com.braridex.hrtpayment.utils.hexConvert;
import com.elvotro.android.ftf.Util;
import com.elvotro.android.lib.Logger;
import com.elvotro.cswiper4.CSwiper;
import com.elvotro.protol.android.CommandReturn;
import com.elvotro.protol.android.ProtocolType;
import com.elvotro.protol.android.TransactionInfo;

public class ElvotroAudioConnectThread {
	public static boolean isRunning = false;

	public class DownloadPKI implements Runnable {
		private String[] data;
		private int packageNoFrom = 0;
		private CSwiper cSwiperController;
		private int flag = 0;
		private int num = 0;

		/**
		 * Sends data[0] to data[num-1] as package numbers packageNoFrom onward, with the given
		 * flag. For example, packageNoFrom 5 and num 3 send packages 5, 6 and 7. data needs at
		 * least num entries.
		 */
		public DownloadPKI(CSwiper cSwiperController, int flag, int packageNoFrom, String[] data, int num) {
			this.flag = flag;
			this.data = data;
			this.packageNoFrom = packageNoFrom;
			this.cSwiperController = cSwiperController;
			this.num = num;
		}

		@Override
		public void run() {
			isRunning = true;
			for (int i = packageNoFrom; i < packageNoFrom + num; i++) {
				// The return value is ignored and no handler is told of the result; each package
				// is followed by a one-second pause.
				cSwiperController.updateTerminalParameters(flag, i, hexConvert.HexString2Bytes(data[i - packageNoFrom]));
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			isRunning = false;

		}

	}

	public class DownloadAID implements Runnable {
		private String[] aiddata;
		private CSwiper cSwiperController;
		private Handler handler;
		private int num = 0;
		private String[] pkidata;

		public DownloadAID(CSwiper cSwiperController, String[] pki, String[] aid, Handler handler) {
			this.cSwiperController = cSwiperController;
			this.aiddata = aid;
			this.pkidata = pki;
			this.handler = handler;
		}

		@Override
		public void run() {
			isRunning = true;
			// Packages 0 to 11 are sent with flag 0, each prefixed with "31", so pkidata needs at
			// least 12 entries. A false return posts DOWNLOAD_PARAMETER_FAILED and stops.
			for (int i = 0; i < 12; i++) {
				boolean b = cSwiperController.updateTerminalParameters(0, i, hexConvert.HexString2Bytes("31" + pkidata[i]));
				try {
					Thread.sleep(1000);
					Log.d("king", "i = " + i + " return = " + b);
					if (!b) {
						Message msg = Message.obtain();
						msg.what = PubString.DOWNLOAD_PARAMETER_FAILED;
						handler.sendMessage(msg);
						isRunning = false;
						return;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Packages 12 to 18 are sent with flag 1 from aiddata[0] to aiddata[6], so seven AID
			// entries are needed.
			for (int i = 12; i < 19; i++) {
				boolean b = cSwiperController.updateTerminalParameters(1, i, hexConvert.HexString2Bytes("31" + aiddata[i - 12]));
				try {
					Thread.sleep(1000);
					if (!b) {
						Message msg = Message.obtain();
						msg.what = PubString.DOWNLOAD_PARAMETER_FAILED;
						handler.sendMessage(msg);
						isRunning = false;
						return;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			isRunning = false;
			// Success is posted only after all 19 packages return true.
			Message msg = Message.obtain();
			msg.what = PubString.DOWNLOAD_PARAMETER_SUCCESS;
			handler.sendMessage(msg);
		}

	}

	public class SwipeOrInsertCardThread implements Runnable {

		private String flagBits;
		private TransactionInfo info;
		private CSwiper cSwiperController;
		private String amount;

		public SwipeOrInsertCardThread(CSwiper cSwiperController, TransactionInfo info, String flagBits, String amount) {
			this.cSwiperController = cSwiperController;
			this.info = info;
			this.flagBits = flagBits;
			this.amount = amount;
		}

		@Override
		public void run() {
			// This worker sets the flag but never clears it; cancelTransaction resets it.
			isRunning = true;
			CommandReturn commandReturn = new CommandReturn();

			String binaryS = "11011011";
			final int flag = Util.binaryStr2Byte(flagBits);
			Util.binaryStr2Byte(binaryS);

			byte minSwipeTimes = (byte) 0;
			// The first byte is the flag parsed from flagBits; the remaining three bytes are
			// fixed.
			byte[] setFlagBits = new byte[] { (byte) flag, (byte) 0x03, (byte) 0x00, (byte) 0x00 };
			cSwiperController.statEmvSwiper(minSwipeTimes, setFlagBits, "123".getBytes(), amount, null, 30, info, ProtocolType.PROTOCOL_32);

		}
	}

	public class StartCSwiperThread extends Thread {
		private CSwiper cSwiperController;
		private Logger logger;

		public StartCSwiperThread(CSwiper cSwiperController, Logger logger) {
			this.cSwiperController = cSwiperController;
			this.logger = logger;
		}

		public void run() {
			try {
				// Waits 800 ms before starting the reader. An IllegalStateException from
				// startCSwiper is swallowed, so "NEXT TEST" is logged either way.
				Thread.sleep(800);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			try {
				logger.error("start cswiper  " + cSwiperController);
				cSwiperController.startCSwiper(1, "123".getBytes(), null, 30);
			} catch (IllegalStateException e) {

			}
			logger.error("NEXT TEST");
		}

	}

	public class GetKsnThread extends Thread {
		private final Handler handler;
		private CSwiper cSwiperController;

		public GetKsnThread(CSwiper cSwiperController, Handler handler) {
			this.cSwiperController = cSwiperController;
			this.handler = handler;
		}

		public void run() {
			String ksnDecode = cSwiperController.getKSN();
			// A null KSN becomes an empty string, so the "sncode" entry is never null.
			if (null == ksnDecode) {
				ksnDecode = "";
			}

			Message msg = new Message();
			msg.what = PubString.GET_SN_CODE_COMPLETE;
			Bundle bundle = new Bundle();
			bundle.putString("sncode", ksnDecode);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

}
