/*
 * Adapts an audio-jack card reader, driven through a CSwiper controller, to the HYBConnectMethod
 * operations. Each operation that takes a Handler stores it in the shared handler field, starts
 * the blocking reader work on a worker built from ElvotroAudioConnectThread, and gets results back
 * as Messages on that handler. The CSwiperListener callbacks post to whichever handler was stored
 * last, so the most recent call decides where reader events go. Decoded card data goes into the
 * single DataFromCard that getDataFromCard returns, followed by READ_CARD_COMPLETE. initController
 * must run before any reader call; transactionCompleted rebuilds the controller, and onDestroy
 * deletes it.
 */
package com.braridex.hrtpayment.connection.audio;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.braridex.hrtpayment.activity.MainFrameTask;
import com.braridex.hrtpayment.adapter.BluetoothAdapter;
import com.braridex.hrtpayment.connection.HYBConnectMethod;
import com.braridex.hrtpayment.data.DataFromCard;
import com.braridex.hrtpayment.data.PosTransactionInfo;
import com.braridex.hrtpayment.utils.DESUtil;
import com.braridex.hrtpayment.utils.PubString;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.elvotro.android.ftf.Util;
import com.elvotro.android.lib.Logger;
import com.elvotro.cswiper4.CSwiper;
import com.elvotro.cswiper4.CSwiperStateChangedListener;
import com.elvotro.cswiper4.DecodeResult;
import com.elvotro.protol.android.TransactionDateTime;
import com.elvotro.protol.android.TransactionInfo;
import com.elvotro.protol.android.TransationCurrencyCode;
import com.elvotro.protol.android.TransationNum;
import com.elvotro.protol.android.TransationTime;
import com.elvotro.protol.android.TransationType;

public class ElvotroAudioConnectMethod extends HYBConnectMethod {
	private ElvotroAudioConnectThread elvotroAudioConnectThread;
	private Context mcontext;
	private CSwiperListener cSwiperListener;
	private CSwiper cSwiperController;
	private Handler handler;
	private DataFromCard data;

	/**
	 * Only the worker factory and the shared card-data holder are built here; the reader
	 * controller is left null until initController runs.
	 */
	public ElvotroAudioConnectMethod(Context context) {
		super(context);
		this.mcontext = context;
		elvotroAudioConnectThread = new ElvotroAudioConnectThread();
		data = new DataFromCard();
	}

	@Override
	public void initController() {
		// The controller is created only when the field is null, so repeated calls keep one
		// instance; transactionCompleted and onDestroy null it so that a later call builds a fresh
		// one.
		if (cSwiperController == null) {
			cSwiperListener = new CSwiperListener();
			cSwiperController = CSwiper.GetInstance(mcontext, cSwiperListener);
			Logger logger = Logger.getInstance(mcontext.getClass());
			logger.setDebug(true);
		}
		super.initController();
	}

	@Override
	public void startSearchDevice(BluetoothAdapter bluetoothAdapter, MainFrameTask mMainFrameTask, Handler handler) {
		// Stored so that later listener callbacks post to this handler.
		this.handler = handler;
		AudioManager audioManager = (AudioManager) mcontext.getSystemService(Context.AUDIO_SERVICE);
		int maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// 将音乐的音量设置为最大值
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVol, 0);
		// The KSN is saved under the preferences key "bluetoothName", and message 111 carries no
		// data, so the receiver can only get the value from the preferences.
		new Thread() {
			@Override
			public void run() {
				String ksnDecode = cSwiperController.getKSN();
				SharedPreferencesUtil.getInstance(mcontext).putKey("bluetoothName", ksnDecode);
				Message msg = Message.obtain();
				msg.what = 111;
				ElvotroAudioConnectMethod.this.handler.sendMessage(msg);
			}

		}.start();

	}

	@Override
	public boolean connect() {
		return super.connect();
	}

	@Override
	public boolean bindConnect() {
		// Returns the PubString.AUDIO_CONNECT flag directly, without any binding step.
		return PubString.AUDIO_CONNECT;
	}

	@Override
	public void showConnectFailedMsg() {
		super.showConnectFailedMsg();
	}

	@Override
	public void getDeviceSNCode(Handler handler) {
		this.handler = handler;
		AudioManager audioManager = (AudioManager) mcontext.getSystemService(Context.AUDIO_SERVICE);
		int maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// 将音乐的音量设置为最大值
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVol, 0);
		// Unlike startSearchDevice, this path sends the KSN inside the message bundle under
		// "sncode" with GET_SN_CODE_COMPLETE, and it does not write preferences.
		ElvotroAudioConnectThread.GetKsnThread thread = elvotroAudioConnectThread.new GetKsnThread(cSwiperController, handler);
		thread.start();
	}

	@Override
	public String getNativeSNCode() {
		String ksn = super.getBluetoothName();
		// Names of 19 or more characters with one of the three prefixes keep characters 4 to 18;
		// for example "AC00123456789012345" becomes "123456789012345". Shorter names or other
		// prefixes are returned unchanged.
		if (ksn.length() >= 19) {
			if (ksn.startsWith("AC00") || ksn.startsWith("F001") || ksn.startsWith("8001")) {
				ksn = ksn.substring(4, 19);
			}
		}

		return ksn;
	}

	@Override
	public void swipeOrInsertCard(Handler handler) {
		this.handler = handler;
		TransactionInfo info = new TransactionInfo();
		PosTransactionInfo info1 = getTransactionInfo();
		TransactionDateTime transactionDateTime = new TransactionDateTime();
		// Drops the first two characters of the date, so an 8-character date passes its last 6
		// characters to the reader.
		String year = info1.transDate.substring(2);
		transactionDateTime.setDateTime(year);
		TransationTime transationTime = new TransationTime();
		transationTime.setTime(info1.transTime);
		TransationCurrencyCode transationCurrencyCode = new TransationCurrencyCode();
		transationCurrencyCode.setCode("0156");
		TransationNum transationNum = new TransationNum();
		transationNum.setNum(info1.stanNUM);
		TransationType transationType = new TransationType();

		// Only transType 1, 2 and 3 get a type code; any other value leaves transationType unset.
		if (1 == info1.transType) {
			transationType.setType("00");
		} else if (2 == info1.transType) {
			transationType.setType("20");
		} else if (3 == info1.transType) {
			transationType.setType("31");
		}
		info.setDateTime(transactionDateTime);
		info.setCurrencyCode(transationCurrencyCode);
		info.setNum(transationNum);
		info.setTime(transationTime);
		info.setType(transationType);
		String ksn = super.getBluetoothName();
		// The flag pattern depends only on the length of the stored name: a length of 16 picks the
		// first pattern and any other length picks the second. The same length test decides
		// whether onDecodeCompleted transforms the tracks.
		String binaryS = ksn.length() == 16 ? "10000011" : "00010011";

		// The card read runs on its own thread, and the prompt below is posted right after the
		// thread starts, without waiting for the reader.
		ElvotroAudioConnectThread.SwipeOrInsertCardThread t = elvotroAudioConnectThread.new SwipeOrInsertCardThread(cSwiperController, info, binaryS, info1.transAmt);

		Thread thread = new Thread(t);
		thread.start();

		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("message", "请刷卡或者插卡......");
		bundle.putInt("message_type", PubString.SHOW_WAIT_CARD_MESSAGE);
		msg.what = PubString.SHOW_MESSAGE;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	@Override
	public boolean cancelTransaction() {
		// Clears the shared static flag that the download and swipe workers set, and always
		// reports success.
		cSwiperController.stopCSwiper();
		ElvotroAudioConnectThread.isRunning = false;
		return true;
	}

	@Override
	public PosTransactionInfo getTransactionInfo() {
		return super.getTransactionInfo();
	}

	@Override
	public void setTransactionInfo(PosTransactionInfo posTransactionInfo) {
		super.setTransactionInfo(posTransactionInfo);
	}

	@Override
	public DataFromCard getDataFromCard() {
		// The same instance serves every transaction. cardSerial and emvDataInfo are written only
		// for cardType 1, so after an IC read a later swipe still shows the old IC values.
		return data;
	}

	@Override
	public void inputPwd(Handler handler, Activity context, String pan) {
		super.inputPwd(handler, context, pan);
	}

	@Override
	public void transactionCompleted() {
		Log.d("king", "transaction compeleted");
		// initController below builds a new controller with a new listener, so listener callbacks
		// and the handler field carry over into the next transaction.
		cSwiperController.deleteCSwiper();
		cSwiperController = null;
		initController(); // a fresh controller for the next transaction
	}

	@Override
	public void onDestroy() {
		// Exceptions from deleteCSwiper are swallowed so that the field is still nulled and
		// super.onDestroy still runs.
		if (cSwiperController != null) {
			try {
				cSwiperController.deleteCSwiper();

			} catch (Exception e) {
			}
			cSwiperController = null;
		}
		super.onDestroy();
	}

	@Override
	public void loadKey(Handler handler, String masterkey, String pinkey, String mackey) {
		// Only the first 32 characters of each key are stored, and a key shorter than 32 throws
		// StringIndexOutOfBoundsException. The full strings still go to super.loadKey.
		SharedPreferencesUtil.getInstance(mcontext).putKey(PubString.MASTER_KEY, masterkey.substring(0, 32));
		SharedPreferencesUtil.getInstance(mcontext).putKey(PubString.MAC_KEY, mackey.substring(0, 32));
		SharedPreferencesUtil.getInstance(mcontext).putKey(PubString.PIN_KEY, pinkey.substring(0, 32));
		super.loadKey(handler, masterkey, pinkey, mackey);
	}

	@Override
	public void downloadPBOCandPKI(Handler handler) {
		this.handler = handler;
		// DownloadAID takes the PKI array before the AID array, so getCardParam is sent as the 12
		// PKI packages and getAIDParam as the 7 AID packages. The outcome arrives as
		// DOWNLOAD_PARAMETER_SUCCESS or DOWNLOAD_PARAMETER_FAILED.
		ElvotroAudioConnectThread.DownloadAID aid = elvotroAudioConnectThread.new DownloadAID(cSwiperController, PubString.getCardParam(), PubString.getAIDParam(), handler);
		Thread t = new Thread(aid);
		t.start();
	}

	/**
	 * Turns reader events into SHOW_MESSAGE posts, with the text under "message" and a kind under
	 * "message_type". It also sets PubString.currentEntryMode to 4 on swipe detection and to 8
	 * while an IC card is being read.
	 */
	private class CSwiperListener implements CSwiperStateChangedListener {
		@Override
		public void onWaitingForDevice() {
		}

		@Override
		public void onNoDeviceDetected() {
			Toast.makeText(mcontext, "未检测到刷卡设备", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onDeviceUnplugged() {
		}

		@Override
		public void onDevicePlugged() {
		}

		@Override
		public void onCardSwipeDetected() {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("message", "读取卡片信息，请稍后...");
			bundle.putInt("message_type", PubString.SHOW_SWIPE_CARD_MESSAGE);
			msg.what = PubString.SHOW_MESSAGE;
			msg.setData(bundle);
			handler.sendMessage(msg);
			PubString.currentEntryMode = 4;
		}

		@Override
		public void onWaitingForCardSwipe() {
		}

		@Override
		public void onTimeout() {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("message", "交易超时，请重新操作...");
			bundle.putInt("message_type", PubString.SHOW_TIMEOUT_MESSAGE);
			msg.what = PubString.SHOW_MESSAGE;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}

		@Override
		public void onInterrupted() {
		}

		@Override
		public void onError(int errorCode, String errorMessage) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("message", "读卡失败， 请重新交易");
			bundle.putInt("message_type", PubString.SHOW_ERROR_MESSAGE);
			msg.what = PubString.SHOW_MESSAGE;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}

		@Override
		public void onDecodingStart() {
		}

		@Override
		public void onDecodeCompleted(String formatID, String ksn,
				String encTracks, int track1Length, int track2Length,
				int track3Length, String randomNumber, String maskedPAN,
				String pan, String expiryDate, String cardHolderName,
				String mac, int cardType, byte[] cardSeriNo, byte[] bytes,
				byte[] ic55Data) {
			Toast.makeText(mcontext, "用户读取数据完毕", Toast.LENGTH_SHORT).show();
			data.cardType = cardType;
			// The entry mode is reset here from cardType alone: 4, or 8 when cardType is 1.
			// Whatever the earlier callbacks set is overwritten.
			PubString.currentEntryMode = 4;
			if (1 == data.cardType) {
				PubString.currentEntryMode = 8;
				if (cardSeriNo != null && cardSeriNo.length > 0) {
					data.cardSerial = Util.BinToHex(cardSeriNo, 0, cardSeriNo.length);
					// Left-pads the hex serial with zeros to three characters, for example "1"
					// becomes "001" and "12" becomes "012".
					data.cardSerial = ("000").substring(0, 3 - data.cardSerial.length()) + data.cardSerial;
				} else {
					data.cardSerial = "";
				}
				LogUtils.d("ic55Data:" + ic55Data);
				if (ic55Data != null && ic55Data.length > 0) {
					data.emvDataInfo = Util.BinToHex(ic55Data, 0, ic55Data.length);
					// The EMV hex is cut at the first "4F08" only when it appears after position
					// 0; a match at the start leaves the string whole.
					if (data.emvDataInfo.indexOf("4F08") > 0) {
						data.emvDataInfo = data.emvDataInfo.substring(0, data.emvDataInfo.indexOf("4F08"));
					}
				} else {
					data.emvDataInfo = "";
				}

			}
			data.ksn = ksn;
			LogUtils.dking("encTracks present = " + (encTracks != null));
			LogUtils.dking("randomNumber present = " + (randomNumber != null));
			if (encTracks != null) {
				data.tracks = encTracks;
				// For a stored name of length 16, the tracks pass through
				// DESUtil.des3I21BTrackData using the reader's random number followed by the fixed
				// suffix "FF313233". This matches the 16-length flag choice in swipeOrInsertCard.
				if (ElvotroAudioConnectMethod.super.getBluetoothName().length() == 16) {
					data.tracks = DESUtil.des3I21BTrackData(data.tracks, randomNumber + "FF313233");
				}
				// cut off the 'F' padding
				int index = data.tracks.indexOf('F');
				// Everything from the first 'F' is dropped, so "12345FFF" becomes "12345". An 'F'
				// at position 0 leaves the string unchanged.
				if (index > 0) {
					data.tracks = data.tracks.substring(0, index);
				}
			} else {
				data.tracks = "";
			}
			data.pan = maskedPAN;
			data.expDate = expiryDate;
			data.mac = mac;
			LogUtils.iking("data.cardType = " + data.cardType);
			LogUtils.iking("tracks length = " + data.tracks.length());
			LogUtils.iking("pan = " + data.pan);
			LogUtils.iking("expiryDate = " + data.expDate);
			LogUtils.iking("mac present = " + (data.mac != null));
			LogUtils.iking("data.emvDataInfo length = " + (data.emvDataInfo == null ? 0 : data.emvDataInfo.length()));
			LogUtils.iking("data.cardSerial present = " + (data.cardSerial != null && data.cardSerial.length() > 0));

			// The message carries no payload; the receiver reads the results from getDataFromCard.
			Message msgg = new Message();
			msgg.what = PubString.READ_CARD_COMPLETE;
			handler.sendMessage(msgg);
		}

		@Override
		public void onDecodeError(DecodeResult decodeError) {
		}

		@Override
		public void onICResponse(int retcode, byte[] data, byte[] userData) {

		}

		@Override
		public void EmvOperationWaitiing() {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("message", "读取卡片信息，请勿拔卡...");
			bundle.putInt("message_type", PubString.SHOW_INSERT_CARD_MESSAGE);
			msg.what = PubString.SHOW_MESSAGE;
			msg.setData(bundle);
			handler.sendMessage(msg);
			PubString.currentEntryMode = 8;
		}

	}

}
