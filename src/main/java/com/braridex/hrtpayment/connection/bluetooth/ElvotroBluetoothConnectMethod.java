/*
 * Drives a Bluetooth card reader through the vendor BLECommandController for the POS payment flow:
 * device discovery and opening, key loading, card reading, MAC calculation and EMV parameter
 * download. initController must run first, because every other method uses the controller it
 * creates. Each long-running reader command runs on a new Thread, and the result is posted as a
 * Message to the Handler stored in the shared handler field. Card results are stored in one
 * DataFromCard, which getDataFromCard returns. Discovery callbacks arrive through
 * DeviceSearchListener and either build a device list for the adapter or reopen the reader that
 * was used last time.
 */
package com.braridex.hrtpayment.connection.bluetooth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.braridex.hrtpayment.activity.MainFrameTask;
import com.braridex.hrtpayment.adapter.BluetoothAdapter;
import com.braridex.hrtpayment.connection.HYBConnectMethod;
import com.braridex.hrtpayment.data.DataFromCard;
import com.braridex.hrtpayment.data.PosTransactionInfo;
import com.braridex.hrtpayment.utils.DESUtil;
import com.braridex.hrtpayment.utils.PubString;
import com.braridex.hrtpayment.utils.hexConvert;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.elvotro.android.bluetooth.DeviceInfo;
import com.elvotro.android.bluetooth.DeviceSearchListener;
import com.elvotro.android.ftf.Util;
import com.elvotro.android.lib.Logger;
import com.elvotro.protol.android.BLECommandController;
import com.elvotro.protol.android.CommandReturn;
import com.elvotro.protol.android.CommunicationListener;
import com.elvotro.protol.android.TransactionDateTime;
import com.elvotro.protol.android.TransactionInfo;
import com.elvotro.protol.android.TransationCurrencyCode;
import com.elvotro.protol.android.TransationNum;
import com.elvotro.protol.android.TransationTime;
import com.elvotro.protol.android.TransationType;

import java.util.ArrayList;
import java.util.List;

public class ElvotroBluetoothConnectMethod extends HYBConnectMethod implements DeviceSearchListener {

	private Context mcontext;
	private BLECommandController itCmdController = null;
	private ITCommunicationCallBack communicationListener;
	private Logger logger;
	private BluetoothAdapter adapter;
	/**
	 * Shared by every background thread, which reads it only when it sends a message, so a later
	 * call that swaps the handler also redirects results from a thread that is still running.
	 */
	private Handler handler;
	private MainFrameTask mMainFrameTask;
	private DeviceInfo deviceInfo;
	private DataFromCard data;
	/**
	 * Parallel to the adapter rows: openDevice finds the DeviceInfo here by the display name the
	 * user picked.
	 */
	private List<DeviceInfo> deviceInfos;
	/**
	 * Holds name+identifier strings only, to skip devices that are reported more than once during
	 * one search.
	 */
	private List<String> deviceName;
	/**
	 * Set once the saved reader has been found, so that later sightings of it in the same search
	 * are ignored and discoverComplete does not report it as missing.
	 */
	private boolean searchLasttimeBluetooth = false;
	private static String MASTER_DES_KEY="001E2E190F6EB8BFEADDF450E35297D8AFAB0755CF187F6B";

	public ElvotroBluetoothConnectMethod(Context context){
		super(context);
		mcontext = context;
		data = new DataFromCard();
		deviceInfos = new ArrayList<DeviceInfo>();
		deviceName = new ArrayList<String>();
	}
	
	@Override
	public void initController() {
		
		// The listener must exist before GetInstance, which takes it as the receiver for reader
		// progress events.
		communicationListener= new ITCommunicationCallBack();
		itCmdController = BLECommandController.GetInstance(mcontext, communicationListener);
		logger = Logger.getInstance(mcontext.getClass());
		logger.setDebug(true);
		super.initController();
	}

	@Override
	public void startSearchDevice(BluetoothAdapter adap, MainFrameTask task, Handler handle) {
		adapter = adap;
		handler = handle;
		mMainFrameTask = task;
		// Clears the state of the last search so that the auto-reconnect and dedup checks start
		// fresh.
		searchLasttimeBluetooth = false;
		deviceInfos.clear();
		deviceName.clear();
		Log.d("king","run here");
		itCmdController.searchDevices(this);
		
	}

	@Override
	public void openDevice(final String deviceName) {
		deviceInfo = null;
		// Matches on display name alone; if no entry matches, deviceInfo stays null and failure is
		// posted right away without a thread.
		for(int i=0;i<deviceInfos.size();i++){
			if(deviceInfos.get(i).name.equals(deviceName)){
				deviceInfo = deviceInfos.get(i);
			}
		}
		if(deviceInfo==null){
			Message message = Message.obtain();
			message.what = PubString.CONNECT_BLUETOOTH_FAILED;
			handler.sendMessage(message);
		}else{
			final SharedPreferencesUtil sharedPreferencesUtil = SharedPreferencesUtil.getInstance(mcontext);
			new Thread(){
				
				@Override
				public void run() {
					// openDevice blocks, so it runs off the caller thread; a return of 0 counts as
					// success.
					int ret = itCmdController.openDevice(deviceInfo.identifier);
					if(ret==0){
						// The connection preferences are written only after a successful open,
						// never on failure.
						sharedPreferencesUtil.putKey("is_first_connect","1");
						sharedPreferencesUtil.putKey("bluetoothName", deviceName);
						Message message = Message.obtain();
						message.what = PubString.CONNECT_BLUETOOTH_SUCCESS;
						handler.sendMessage(message);
					}else{
						Message message = Message.obtain();
						message.what = PubString.CONNECT_BLUETOOTH_FAILED;
						handler.sendMessage(message);
					}
				}
			}.start();

		}
	}

	@Override
	public void stopSearchDevice() {
		itCmdController.stopSearchDevices();
		
	}
	
	@Override
	public boolean bindConnect(){
		boolean flag=false;
		// The base-class bind runs only while the reader link is up; otherwise the global
		// BLUETOOTH_CONNECT flag is cleared and false is returned.
		if(itCmdController.isConnected()){
			flag = super.bindConnect();
		}else{
			PubString.BLUETOOTH_CONNECT = false;
		}
		return flag;
	}
	
	@Override
	public boolean connect(){
		boolean flag=false;
		if(itCmdController.isConnected()){
			flag = super.connect();
		}else{
			PubString.BLUETOOTH_CONNECT = false;
		}
		return flag;
	}
	
	@Override
	public void showConnectFailedMsg(){
		super.showConnectFailedMsg();
	}
	
	@Override
	public void loadKey(final Handler handler, final String masterKey, final String pinKey, final String macKey) {
		this.handler = handler;
		new Thread(){
			public void run() {
				String loadKey = masterKey;
				String loadPINkey ="";
				String loadMACkey = "";
				try{
					// Only a 40-hex-character master key is re-encrypted; keys of any other length
					// are passed through unchanged as loadKey.
					if(masterKey.length()==40){
						// 用主密钥解出工作密钥，再用MASTER_DES_KEY重新加密后下发
						String key = loadKey.substring(0,32)+loadKey.substring(0, 16);
						byte[] temp = DESUtil.des3DecodeECB(hexConvert.hexStringToByte(key), hexConvert.hexStringToByte(pinKey.substring(0, 32)));
						temp = DESUtil.des3EncodeECB(hexConvert.hexStringToByte(MASTER_DES_KEY), temp);
						// Only the first 32 hex characters of the work key are re-encrypted, and
						// any trailing characters (for example 8 more in a 40-character key) are
						// appended unchanged.
						loadPINkey = hexConvert.byte2HexString(temp).substring(0, 32)+pinKey.substring(32);

						temp = DESUtil.des3DecodeECB(hexConvert.hexStringToByte(key), hexConvert.hexStringToByte(macKey.substring(0, 32)));
						temp = DESUtil.des3EncodeECB(hexConvert.hexStringToByte(MASTER_DES_KEY), temp);
						loadMACkey = hexConvert.byte2HexString(temp).substring(0, 32)+macKey.substring(32);

						String mastertemp = masterKey.substring(0, 32);
						temp = DESUtil.des3EncodeECB(hexConvert.hexStringToByte(MASTER_DES_KEY), hexConvert.hexStringToByte(mastertemp));
						// The master key gets the same treatment: its first 32 characters are
						// encrypted under MASTER_DES_KEY and its tail is kept.
						mastertemp = hexConvert.byte2HexString(temp).substring(0, 32);
						mastertemp = mastertemp + masterKey.substring(32);
						loadKey = mastertemp;

					}
				}catch (Exception e){
					// Any failure while converting or encrypting falls back to the raw keys as
					// passed in.
					loadKey=masterKey;
					loadPINkey=pinKey;
					loadMACkey=macKey;
					e.printStackTrace();
				}
				byte[] DESkey = com.elvotro.android.ftf.Util.HexToBin(loadKey);
				byte[] PINkey = com.elvotro.android.ftf.Util.HexToBin(loadPINkey);
				byte[] MACkey = com.elvotro.android.ftf.Util.HexToBin(loadMACkey);

				CommandReturn cmdret  = new CommandReturn();
				// The reader takes the keys in PIN, MAC, master order, which differs from this
				// method's parameter order.
				cmdret = itCmdController.Get_RenewKey(PINkey, MACkey, DESkey);

				// A null return or a nonzero Return_Result both post the failure message.
				if (cmdret!=null&&cmdret.Return_Result == 0) {
					Message message = Message.obtain();
					message.what = 117;
					ElvotroBluetoothConnectMethod.this.handler.sendMessage(message);
				}else {
					if (cmdret != null) {
						Log.d("king","return value = "+cmdret.Return_Result);
					}
					Message message = Message.obtain();
					message.obj="密钥更新失败";
					message.what = 118;
					ElvotroBluetoothConnectMethod.this.handler.sendMessage(message);
				}
			}
		}.start();
				
	}

	
	@Override
	public void swipeOrInsertCard(Handler handler) {

		this.handler = handler;
		new Thread() {

			@Override
			public void run() {

				CommandReturn cmdret = new CommandReturn();
				TransactionInfo tranInfo = new TransactionInfo();
				PosTransactionInfo info = getTransactionInfo();
				/** 交易日期时间 **/
				TransactionDateTime transDateTime = new TransactionDateTime();
				// Drops the first two characters of transDate, so an 8-digit year-first date
				// becomes 6 digits.
				transDateTime.setDateTime(info.transDate.substring(2));

				/* 交易时间 */
				TransationTime transTime = new TransationTime();
				transTime.setTime(info.transTime);

				/* 交易货币代码 */
				TransationCurrencyCode transCurrencyCode = new TransationCurrencyCode();
				transCurrencyCode.setCode("0156");

				/* 交易序号 */
				TransationNum transNum = new TransationNum();
				transNum.setNum(info.stanNUM);

				/* 交易类型 */
				TransationType transType = new TransationType();
				// Only transType 1, 2 and 3 are mapped; any other value leaves transType without a
				// type set.
				if (1 == info.transType) {
					transType.setType("00");
				}else if (2 == info.transType) {
					transType.setType("20");
				}else if (3 == info.transType) {
					transType.setType("31");
				}

				tranInfo.setDateTime(transDateTime);
				tranInfo.setCurrencyCode(transCurrencyCode);
				tranInfo.setNum(transNum);
				tranInfo.setTime(transTime);
				tranInfo.setType(transType);

				int flag0 = 0;
				int flag1 = 0;
				String byte0 = "00010010";
				String byte1 = "11011011";
				String password = "";

				flag0 = com.elvotro.android.ftf.Util.binaryStr2Byte(byte0);
				flag1 = com.elvotro.android.ftf.Util.binaryStr2Byte(byte1);


				// Blocks until the card is read and the PIN is entered, or until the reader gives
				// up.
				cmdret = itCmdController.statEmvSwiper(1, 1, 1, 1, new byte[]{(byte)flag0,(byte)flag1,0,0}, null, info.transAmt, null, 50, tranInfo);

				if (cmdret!=null&&cmdret.Return_Result ==  0) {
					if(cmdret.Return_PSAMMAC!=null){
						data.mac = hexConvert.byte2HexString(cmdret.Return_PSAMMAC);
					}else{
						data.mac = "";
					}
					if(cmdret.Return_PSAMPIN!=null){
						password = hexConvert.byte2HexString(cmdret.Return_PSAMPIN);
					}
					if(cmdret.Return_Track2!=null){
						data.tracks = hexConvert.byte2HexString(cmdret.Return_Track2);
						// Track 2 arrives as hex and is padded with F; it is cut at the first F
						// past position 0, so "1234D5678F" becomes "1234D5678".
						int index = data.tracks.indexOf('F');
						if(index>0){
							data.tracks = data.tracks.substring(0,index);
						}
					}else{
						data.tracks = "";
					}

					// The PAN is everything before the D separator, and the expiry is the next 4
					// characters; "1234D5678" gives pan "1234" and expDate "5678".
					int index = data.tracks.indexOf('D');
					if(index>=0){
						data.pan  = data.tracks.substring(0,index);
						data.expDate = data.tracks.substring(index+1,index+5);
					}else{
						data.pan  = "";
						data.expDate  = "";
					}

					// CardType 0 sets global entry mode 4 and every other card type sets 8, and
					// later fields are built from that global.
					data.cardType = cmdret.CardType;
					if(cmdret.CardType==0){
						PubString.currentEntryMode = 4;
					}else{
						PubString.currentEntryMode = 8;
					}

					if(cmdret.CardSerial!=null){
						data.cardSerial = hexConvert.byte2HexString(cmdret.CardSerial);
						// Left-pads to 3 characters with zeros: "01" becomes "001".
						data.cardSerial = "000".substring(0, 3-data.cardSerial.length())+data.cardSerial;
					}else{
						data.cardSerial = "";
					}
					if(cmdret.emvDataInfo!=null){
						data.emvDataInfo = hexConvert.byte2HexString(cmdret.emvDataInfo);
					}else{
						data.emvDataInfo = "";
					}
					Log.d("king",data.toString());
					// A PIN block of all F characters is reported as an empty password.
					if(password.equals("FFFFFFFFFFFFFFFF")){
						password="";
					}
					Bundle bundle = new Bundle();
					Message message = Message.obtain();
					bundle.putString("password", password);
					message.setData(bundle);
					message.what = PubString.EMV_AND_PASSWORD_COMPLETE;
					ElvotroBluetoothConnectMethod.this.handler.sendMessage(message);

				}else{
					Message message = Message.obtain();
					// Return_Result is turned into hex text so that getReturnMsg can match codes
					// such as "0E"; a null result gives the generic failure text.
					message.obj = cmdret != null ? getReturnMsg(Util.toHex(cmdret
							.Return_Result)) : getReturnMsg("");
					message.what = 114;
					ElvotroBluetoothConnectMethod.this.handler.sendMessage(message);
				}
				
			}
		}.start();
	}

	/**
	 * Maps reader codes to the text the UI shows: "01" means transaction timeout, "0E" means user
	 * cancelled, and anything else means transaction failed.
	 */
	private String getReturnMsg(String returnCode) {
		String returnMsg = "交易失败";
		if(("01").equals(returnCode)){
			returnMsg = "交易超时";
		}else if(returnCode.equals("0E")){
			returnMsg = "用户取消";
		}
		return returnMsg;
	}

	@Override
	public PosTransactionInfo getTransactionInfo() {
		return super.getTransactionInfo();
	}

	@Override
	public void setTransactionInfo(PosTransactionInfo info) {
		super.setTransactionInfo(info);
	}

	@Override
	public DataFromCard getDataFromCard() {
		return data;
	}

	@Override
	public void getDeviceSNCode(Handler handler) {
		super.getDeviceSNCode(handler);
	}

	@Override
	public String getNativeSNCode() {
		return super.getNativeSNCode();
	}
	
	@Override
	public void inputPwd(Handler handler, Activity activity, String pan) {
		super.inputPwd(handler, activity, pan);
	}
	
	@Override
	public void downloadPBOCandPKI(Handler handler) {
		this.handler = handler;
		final String[] pkidata = PubString.getCardParam();
		final String[] aiddata = PubString.getAIDParam();
		new Thread(){
			@Override
			public void run() {
				// Indexes 0 to 11 send the 12 public-key entries as type 0, each prefixed with
				// "31".
				for (int i = 0; i < 12; i++) {
					CommandReturn cmdret = new CommandReturn();
					cmdret = itCmdController.updateTerminalParameters(0, i, hexConvert.HexString2Bytes("31"+pkidata[i]));
					try {
						// Waits one second after every update before the result is checked; the
						// first failure posts DOWNLOAD_PARAMETER_FAILED and stops the whole
						// download.
						Thread.sleep(1000);
						if (cmdret!=null&&cmdret.Return_Result == 0) {
							continue;
						}else {
							Message message = Message.obtain();
							message.what = PubString.DOWNLOAD_PARAMETER_FAILED;
							ElvotroBluetoothConnectMethod.this.handler.sendMessage(message);
							return;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Indexes 12 to 18 send the 7 AID entries as type 1, reading aiddata from index 0
				// through i-12.
				for (int i = 12; i < 19; i++) {
					CommandReturn cmdret = new CommandReturn();
					cmdret = itCmdController.updateTerminalParameters(1, i, hexConvert.HexString2Bytes("31"+aiddata[i-12]));
					try {
						Thread.sleep(1000);
						if (cmdret!=null && cmdret.Return_Result == 0) {
							continue;
						}else {
							Message message = Message.obtain();
							message.what = PubString.DOWNLOAD_PARAMETER_FAILED;
							ElvotroBluetoothConnectMethod.this.handler.sendMessage(message);
							return;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				Message message = Message.obtain();
				message.what = PubString.DOWNLOAD_PARAMETER_SUCCESS;
				ElvotroBluetoothConnectMethod.this.handler.sendMessage(message);
			}
		}.start();
		
	}

	@Override
	public void showMessage(int x, int y, String message, int time) {
	}

	@Override
	public void calculateMAC(final byte[] data, String szField64, Handler handler) {
		this.handler = handler;
		new Thread(){

			@Override
			public void run() {
				CommandReturn cmdret = new CommandReturn();
				cmdret = itCmdController.Get_MAC((byte)0, 1, null, data);
				// Success depends only on the reader returning a MAC; the MAC is logged but is not
				// passed to the handler.
				if (cmdret!=null && cmdret.Return_PSAMMAC!=null) {
					Log.d("king", hexConvert.byte2HexString(cmdret.Return_PSAMMAC));
					Message message = new Message();
					message.what = 117;
					ElvotroBluetoothConnectMethod.this.handler.sendMessage(message);
				}else {
					Message message = Message.obtain();
					message.what = 118;
					ElvotroBluetoothConnectMethod.this.handler.sendMessage(message);
				}
			}
			
		}.start();

	}

	@Override
	public boolean cancelTransaction() {
		// Returns true at once, without waiting for the reader to confirm the exit.
		new Thread(){
			@Override
			public void run() {
				itCmdController.Get_CommExit();
			}
		}.start();
		
		return true;
	}
	
	@Override
	public boolean closeDevice(){
		// The close runs in the background, so the reader may still be open when this method
		// returns.
		new Thread(){

			@Override
			public void run() {
				itCmdController.closeDevice();
			}
		}.start();
		return true;
	}
	
	@Override
	public void onDestroy() {
		// The close is only started here, and the base-class cleanup then runs without waiting for
		// it.
		new Thread(){

			@Override
			public void run() {
				itCmdController.closeDevice();
			}

		}.start();

		super.onDestroy();
	}

	@Override
	public void discoverOneDevice(final DeviceInfo deviceInfo) {
		// On first connection, only devices whose names begin with "AC00" are offered to the user,
		// and each name+identifier pair is listed once.
		if(super.isFirstConnect()){
			if(deviceInfo.name!=null&&deviceInfo.name.length() >= 4 &&
					deviceInfo.name.substring(0, 4).equals("AC00")&&
					!deviceName.contains(deviceInfo.name+deviceInfo.identifier)){
				adapter.addDevice(deviceInfo.name);
				deviceInfos.add(deviceInfo);
				deviceName.add(deviceInfo.name+deviceInfo.identifier);
			}
		}else{
			// Otherwise the search looks for the saved reader name; on its first sighting,
			// searching stops and the reader is opened without any user choice.
			if(!searchLasttimeBluetooth&&super.getBluetoothName().equals(deviceInfo.name)){
				mMainFrameTask.stopProgressDialog();
				searchLasttimeBluetooth = true;
				itCmdController.stopSearchDevices();
				mMainFrameTask.startProgressDialog("正在链接。。。");
				new Thread(){

					@Override
					public void run() {
						int ret = itCmdController.openDevice(deviceInfo.identifier);
						if(ret==0){
							Message message = Message.obtain();
							message.what = PubString.CONNECT_BLUETOOTH_SUCCESS;
							handler.sendMessage(message);
						}else{
							Message message = Message.obtain();
							message.what = PubString.CONNECT_BLUETOOTH_FAILED;
							handler.sendMessage(message);
						}
					}
				}.start();

			}
		}
	}

	@Override
	public void discoverComplete() {
		for(int i=0;i<deviceInfos.size();i++) {
			Log.d("king", deviceInfos.get(i).name + deviceInfos.get(i).identifier);
		}
		// Posts not-found only when the first-connect value is "1" and the saved reader was not
		// seen during the search.
		if(super.getFirstConnect().equals("1")&&!searchLasttimeBluetooth){
			Message message = Message.obtain();
			message.what = PubString.CONNECT_BLUETOOTH_NOT_FOUND;
			handler.sendMessage(message);
		}
	}

	@Override
	public void disConnected() {
	}
	
	/**
	 * Receives reader progress events from BLECommandController; these are only logged and never
	 * change state or send messages, so transaction results come only from the command return
	 * values.
	 */
	private class ITCommunicationCallBack implements CommunicationListener {

		@Override
		public void onTimeout() {
			logger.debug("onTimeout");
		}

		@Override
		public void onError(int code, String msg) {
			logger. debug("onError code:" + code + "msg:" + msg);
		}

		@Override
		public void onUploadOfflineTradeRecord(int code, String msg) {
			
		}

		@Override
		public void onQueryIcRecord(int code, String msg) {
			
		}

		@Override
		public void onWaitingcard() {
			logger.debug("onWaitingcard");
		}

		@Override
		public void onWaitingPin() {

		 logger.debug("onWaitingPin");		
			
		}

		
		@Override
		public void onWaitingOper() {
			logger.debug("onWaitingOper");
		}
		
		@Override
		public void onRemoveCard(int code, String msg) {
			
		}

		@Override
		public void onNfcSwipingcard() {
			
		}

		@Override
		public void onShowMessage(String msg) {
			 logger.debug("onShowMessage:"+msg);
		}

		@Override
		public void onICWaitingOper() {

			 logger.debug("onWaitingOper");
		}

	}

}
