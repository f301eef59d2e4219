/*
 * Drives a card reader over Bluetooth through the static Controler API. Discovery results arrive
 * through a broadcast receiver that fills a name-to-address map, then either lists new matching
 * devices in the UI adapter or, once a device has been saved, reconnects to it. Connecting, key
 * loading and card reading each run on a worker thread and report only by sending what-codes to a
 * Handler. initController must run before startSearchDevice, which creates the state the receiver,
 * timer and openDevice post to. A one-shot timer ends each search, and a successful read fills the
 * single DataFromCard that getDataFromCard returns.
 */
package com.braridex.hrtpayment.connection.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.braridex.hrtpayment.activity.MainFrameTask;
import com.braridex.hrtpayment.connection.HYBConnectMethod;
import com.braridex.hrtpayment.data.DataFromCard;
import com.braridex.hrtpayment.data.PosTransactionInfo;
import com.braridex.hrtpayment.utils.ByteUtils;
import com.braridex.hrtpayment.utils.PubString;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.pub.result.ConnectPosResult;
import com.mf.mpos.pub.result.LoadMainKeyResult;
import com.mf.mpos.pub.swiper.ISwiper;
import com.mf.mpos.pub.swiper.ISwiperMsg;
import com.mf.mpos.pub.swiper.SwiperInfo;
import com.mf.mpos.util.Misc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps connection state in the Controler singleton, so at most one reader is in use at a time.
 */
public class MoFangBluetoothConnectMethod extends HYBConnectMethod {
	private BluetoothAdapter btAdapter;
	/**
	 * Replaced on every startSearchDevice call; the receiver adds device names to it only during
	 * first-connect searches.
	 */
	private com.braridex.hrtpayment.adapter.BluetoothAdapter adapter;
	/**
	 * Null until startSearchDevice runs; openDevice, the timer task and the receiver all post
	 * here.
	 */
	private Handler handler;

	
	private BluetoothReceiver br;
	private Context context;
	/**
	 * Created in initController and cleared at each search, so duplicate filtering restarts with
	 * every search.
	 */
	private List<String> bluetoothName;//存储蓝牙设备名称，用于不显示相同名称的设备
	private Timer timer;
	/**
	 * Set by the receiver when a device is listed or a reconnect is attempted; the timer reads it,
	 * then resets it for the next search.
	 */
	private boolean isConnect = false;
	private MainFrameTask mMainFrameTask;
	
	/**
	 * Keyed by device name, so two devices with the same name overwrite each other and the last
	 * one found wins.
	 */
	private Map<String, String> mDeviceInfos;
	
	private String pinKey;
	private String macKey;
	
	/**
	 * One instance reused for every read; a successful read overwrites its fields.
	 */
	private DataFromCard dataFromCard;
	
	public MoFangBluetoothConnectMethod(Context context) {
		super(context);
		this.context = context;
		adapter = new com.braridex.hrtpayment.adapter.BluetoothAdapter(context);
		btAdapter = BluetoothAdapter.getDefaultAdapter();
		dataFromCard = new DataFromCard();
		
		mDeviceInfos = new HashMap<String, String>();
		
		// Registered here rather than per search, so found-device broadcasts are handled from
		// construction until onDestroy unregisters them.
		registerBroadReceiver();
	}
	
	/**
	 * Controler.Init must run before any connectPos call, and the name list created here must
	 * exist before startSearchDevice clears it.
	 */
	@Override
	public void initController() {
		//默认为蓝牙连接
			//连接前，先初始化controler
		 Controler.Init(context, CommEnum.CONNECTMODE.BLUETOOTH, 0);
		 btAdapter.enable();
		 bluetoothName = new ArrayList<String>();
		super.initController();
	}

	@Override
	public void startSearchDevice(com.braridex.hrtpayment.adapter.BluetoothAdapter adapter,
			MainFrameTask mMainFrameTask, Handler handler) {
		this.handler = handler;
		this.adapter = adapter;
		this.mMainFrameTask = mMainFrameTask;
		// Clearing the map means openDevice can only open names seen in the current search.
		bluetoothName.clear();
		mDeviceInfos.clear();
		BluetoothTimerTask bluetoothTimerTask = new BluetoothTimerTask();
		timer =new Timer();
		// Fires once after PubString.BLUETOOTH_TIMEOUT milliseconds.
		timer.schedule(bluetoothTimerTask, PubString.BLUETOOTH_TIMEOUT);
		btAdapter.startDiscovery();//开始搜索设备
		super.startSearchDevice(adapter, mMainFrameTask, handler);
	}
	
	/**
	 * A null or empty name fails at once without starting a thread; otherwise the map lookup and
	 * connect run off the caller's thread.
	 */
	@Override
	public void openDevice(final String deviceName) {
		if (TextUtils.isEmpty(deviceName)) {
			Message message = Message.obtain();
			message.what = PubString.CONNECT_BLUETOOTH_FAILED;
			handler.sendMessage(message);
		}else{
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					String deviceAddress = mDeviceInfos.get(deviceName);
					ConnectPosResult connectPosResult = Controler.connectPos(deviceAddress);
					if(connectPosResult.bConnected){
						SharedPreferencesUtil preferencesUtil=SharedPreferencesUtil.getInstance(context);
						// The receiver's reconnect path writes the same two preferences, so both
						// connect routes leave identical saved state.
						preferencesUtil.putKey("is_first_connect", "1");
						preferencesUtil.putKey("bluetoothName", deviceName);
						Message message = Message.obtain();
						message.what = PubString.CONNECT_BLUETOOTH_SUCCESS;
						handler.sendMessage(message );
					}else{
						Message message = Message.obtain();
						message.what = PubString.CONNECT_BLUETOOTH_FAILED;
						handler.sendMessage(message);
					}
					Log.d("chao", "连接状态==="+connectPosResult.bConnected);
					
				}
			}).start();
		}
		
	}

	@Override
	public void stopSearchDevice() {
		// 关闭搜索
		btAdapter.cancelDiscovery();
		super.stopSearchDevice();
	}

	/**
	 * Disconnects only if a reader is connected and reports true either way.
	 */
	@Override
	public boolean closeDevice() {
		//重连时关闭设备
		if(Controler.posConnected())
			 Controler.disconnectPos();
		return true;
	}
	
	@Override
	public void disConnected() {
	if(Controler.posConnected())
		 Controler.disconnectPos();
		super.disConnected();
	}

	@Override
	public void discoverComplete() {
		//关闭蓝牙查找
		btAdapter.cancelDiscovery();
		super.discoverComplete();
		//判断是否第一次连接
		if (super.getFirstConnect().equals("1")) {
			Message message = Message.obtain();
			message.what = PubString.CONNECT_BLUETOOTH_NOT_FOUND;
			handler.sendMessage(message );
		}
	}

	@Override
	public DataFromCard getDataFromCard() {
		return dataFromCard;
	}
	
	/**
	 * Each key string must have at least 32 characters; a shorter one throws
	 * StringIndexOutOfBoundsException before the try block, so the caller receives it.
	 */
	@Override
	public void loadKey(final Handler handler,String masterKey,String pinKey,String macKey) {
		Log.d("chao", "==============下载主秘钥方法===================");
		SharedPreferencesUtil.getInstance(context).putKey(PubString.MASTER_KEY, masterKey.substring(0, 32));
		SharedPreferencesUtil.getInstance(context).putKey(PubString.MAC_KEY, macKey.substring(0, 32));
		SharedPreferencesUtil.getInstance(context).putKey(PubString.PIN_KEY, pinKey.substring(0, 32));
		this.pinKey = pinKey;
		this.macKey = macKey;

		try {

			new Thread(new Runnable() {
				@Override
		    public void run() {
					// The main key sent to the reader is built from these fixed hex strings and
					// check value; the masterKey argument is only stored in preferences.
					byte[] kekD1 = ByteUtils.string2hex("KEK_PART1_PLACEHOLDER");
					byte[] kekD2 = ByteUtils.string2hex("KEK_PART2_PLACEHOLDER");
					byte[] kvc = ByteUtils.string2hex("B8D0BD60");
				LoadMainKeyResult keyRet = Controler.LoadMainKey(CommEnum.MAINKEYENCRYPT.KEK, CommEnum.KEYINDEX.INDEX0, CommEnum.MAINKEYTYPE.DOUBLE, kekD1, kekD2, kvc);
				// Success needs both a clean exchange (NOERROR) and loadResult true; either
				// failure sends 118 with the same text, success sends 117.
				if(keyRet.commResult.equals(CommEnum.COMMRET.NOERROR)){
					//通讯成功
						if(keyRet.loadResult){
							//密钥加载成功
						Message message = Message.obtain();
						message.what = 117;
						handler.sendMessage(message);
							Log.d("chao", "====秘钥下载成功=");
						}else{
							//密钥下载失败
							Message message = Message.obtain();
							message.what = 118;
							message.obj = "密钥加载失败";
							handler.sendMessage(message);
							Log.d("chao", "====秘钥下载失败=");
						}
					}else{
						Message message = Message.obtain();
						message.what = 118;
						message.obj = "密钥加载失败";
						handler.sendMessage(message);
					}
		    }
		}).start();
	
		} catch (Exception e) {
			e.printStackTrace();
			Message message = new Message();
			message.what = 118;
			message.obj = "load Master key error!";
			handler.sendMessage(message);

		}
	}

	@Override
	public void swipeOrInsertCard(final Handler handler) {
		Log.d("chao", "走刷卡或插卡了=======");
		final PosTransactionInfo info = getTransactionInfo();
		// A missing amount becomes twelve zeros, which parses to 0.
		if (info.transAmt == null || info.transAmt.length() == 0) {
			info.transAmt = "000000000000";
		}
		
		  // Parsing happens on the caller's thread; "000000001000" gives 1000, and a value above
		  // Integer.MAX_VALUE throws NumberFormatException before the worker starts.
		  final long amt =Integer.parseInt(info.transAmt);
		  Log.d("chao", "输入的金额==amt====="+amt);
		 new Thread(new Runnable() {
			@Override
			public void run() {
				 if(Controler.posConnected()){
					//生成Iswiper实例
					 
				    ISwiper isw = Controler.getISwiper(new ISwiperMsg(){
						@Override
						public void onShowMsg(String msg) {
							// Only these two prompt texts become toasts; all other reader messages
							// are dropped.
							if("正在读卡，请勿拔卡..".equals(msg) || "请插卡或刷卡..".equals(msg)){
								 Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
							}
						}
				    });
				   
				    int timeout = 60;
				    boolean isForceic = false;//是否强制判断为IC卡，强制为IC卡当成IC卡锁卡，不尝试降级。
				    SwiperInfo sinfo = isw.StartCSwiper(amt,CommEnum.TRANSTYPE.FUNC_SALE, timeout,isForceic);
				    StringBuilder sb = new StringBuilder();
				    sb.append("结果:"+sinfo.result.toDisplayName()+"\n");
				    sb.append("是否IC卡:"+(sinfo.isIcCard==true?"是":"否")+"\n");
				    sb.append("是否FallBack:"+(sinfo.isFallBack==true?"是":"否")+"\n");
				    
				    sb.append("服务代码:"+sinfo.serviceCode+"\n");
				    sb.append("二磁道长度:"+sinfo.track2Len+"\n");
				    sb.append("三磁道长度:"+sinfo.track3Len+"\n");
				    sb.append("卡片序列号:"+sinfo.pansn+"\n");
					 Log.d("chao", "sb====="+sb.toString());
					 // Overwritten with the reader's own verdict on whether the card must be
					 // treated as IC.
					 isForceic = sinfo.isForceic;
					 
					 
					 // Results are matched by display text; both timeout texts map to what 114
					 // with one fixed message.
					 if ("用卡超时".equals(sinfo.result.toDisplayName())||"通讯超时".equals(sinfo.result.toDisplayName())) {
						 Message message = Message.obtain();
						 message.what = 114;
						 message.obj = "读卡超时";
						 handler.sendMessage(message);
					}else{
						// This prompt is sent before the success check, so READ_CARD_COMPLETE or
						// 114 can still follow it.
						if(isForceic){
		            		 Message msg = new Message();
		    				 Bundle bundle = new Bundle();
		    				 bundle.putString("message", "芯片卡，请插卡交易");
		    				 bundle.putInt("message_type", PubString.SHOW_WAIT_CARD_MESSAGE);
		    				 msg.what = PubString.SHOW_MESSAGE;
		    				 msg.setData(bundle);
		    				 handler.sendMessage(msg);
		            	 }
					   if ("成功".equals(sinfo.result.toDisplayName())){
						   dataFromCard.pan = sinfo.sPan;
						   dataFromCard.tracks = sinfo.sTrack2;
						   dataFromCard.cardSerial = sinfo.pansn;
						   dataFromCard.expDate = sinfo.sExpData;

						   // IC reads keep the TLV data as hex text and set entry mode 8; magnetic
						   // reads clear it and set 4. The mode lives in the shared static
						   // PubString.
						   if(sinfo.isIcCard){
							   dataFromCard.emvDataInfo = Misc.hex2asc(sinfo.tlvData);
							   PubString.currentEntryMode = 8;
						   }else{
							   dataFromCard.emvDataInfo = "";
							   PubString.currentEntryMode = 4;
						   }
						   dataFromCard.mac = "";

						   Message message = Message.obtain();
						   message.what = PubString.READ_CARD_COMPLETE;
						   handler.sendMessage(message);

						   Log.d("chao", "====读卡完成=");
					   }else{
						   Message message = Message.obtain();
						   message.what = 114;
						   message.obj = sinfo.result.toDisplayName();
						   handler.sendMessage(message);
					   }
					}
				}else{
					//设备未连接，重新搜索
					startSearchDevice(adapter, mMainFrameTask, handler);
					Log.d("chao", "====重新搜索=");
				}

			}
		}).start();


	}
	
	@Override
	public void loadPinKey(Handler handler, byte[] pinKey, byte[] macKey) {
		super.loadPinKey(handler, pinKey, macKey);
	}
	
	/**
	 * Delegates only while a reader is connected; otherwise clears the global BLUETOOTH_CONNECT
	 * flag and returns false.
	 */
	@Override
	public boolean bindConnect() {
		boolean bIsBindauth = false;
		 if(Controler.posConnected()){
			 bIsBindauth = super.bindConnect();
		 }else{
			 PubString.BLUETOOTH_CONNECT = false;
		 }
		return bIsBindauth;
	}
	
	/**
	 * Same guard as bindConnect: without a connected reader it clears the flag and returns false.
	 */
	@Override
	public boolean connect() {
		boolean bIsLink = false;
		 if(Controler.posConnected()){
			 bIsLink = super.connect();
		 }else{
			 PubString.BLUETOOTH_CONNECT = false;
		 }
		return bIsLink;
	}
	
	/**
	 * Disconnects without checking the connection and releases Controler, so initController must
	 * run again before the controller is reused.
	 */
	@Override
	public void onDestroy() {
		Controler.disconnectPos();
		Controler.Destory();
		unregisterBroadReceiver();
		super.onDestroy();
	}
	
	
	@Override
	public PosTransactionInfo getTransactionInfo() {
		return super.getTransactionInfo();
	}
	
	@Override
	public void inputPwd(Handler handler, Activity context, String pan) {
		super.inputPwd(handler, context, pan);
	}
	
	/**
	 * 取消注册广播接收器
	 */
	private void unregisterBroadReceiver() {
		// Exceptions from unregistering are only printed; br is nulled either way, so a second
		// call does nothing.
		if (br != null) {
			try {
				context.unregisterReceiver(br);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		br = null;// 释放对象
	}
	/************************************* 注册动态广播接收器 *******************************************/
	private void registerBroadReceiver() {
		try {
			br = new BluetoothReceiver();
			 IntentFilter filter = new IntentFilter();   
			 // Only found-device broadcasts are watched; the end of a search comes from the timer
			 // or a discoverComplete call.
			 filter.addAction(BluetoothDevice.ACTION_FOUND);//收到查找设备反馈的广播
			 context.registerReceiver(br, filter);// 以编码方式注册
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 定时器
	 */
	class BluetoothTimerTask extends TimerTask {
		/**
		 * Runs on the Timer thread and cancels its own timer, so each search gets at most one
		 * not-found report.
		 */
		@Override
		public void run() {
			timer.cancel();
			if (!isConnect) {
				Message message = Message.obtain();
				message.what = PubString.CONNECT_BLUETOOTH_NOT_FOUND;
				handler.sendMessage(message );
				Log.d("chao", "超时");
			}
			isConnect = false;
		}
	}
	/**
	 * 蓝牙广播接收器
	 */
	private class BluetoothReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			//获取广播的action
			try {
				String action = intent.getAction();
				if (BluetoothDevice.ACTION_FOUND.equals(action)) {
					//获取蓝牙设备
					final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					if (device != null) {

						// Stored before any filtering, so nameless and non-matching devices also
						// enter the map; a null name becomes a null key.
						mDeviceInfos.put(device.getName(), device.getAddress());

						Log.d("chao", "搜索到的设备==="+device.getName()+",===device.getAddress===" + device.getAddress());
						//判断是否第一次连接蓝牙设备
							if (isFirstConnect()) {
							//第一次连接蓝牙设备,设备名称不为空、没有重复、蓝牙名称大于4位且以HYB/M35/M368/BB开头
							if (device.getName() != null && !bluetoothName.contains(device.getName()) && device.getName().length()>4 	
									&& (device.getName().startsWith("HYB") || device.getName().startsWith("M35") || device.getName().startsWith("M368") || device.getName().startsWith("BB"))) {
								// Marked as seen even when adapter is null, but isConnect is set
								// only after the name reaches the list.
								bluetoothName.add(device.getName());
							if(adapter != null){
					         	//将搜索到的设备添加到listView
						    	 adapter.addDevice(device.getName());
						         isConnect = true;
						         Log.d("chao", "===第一次连接==");
							    }
							}
							}else{
								// Starts one thread per found device; only the device whose name
								// equals getBluetoothName() gets a connect attempt.
								new Thread(new Runnable() {

									@Override
									public void run() {
										// A device with a null name never matches, because equals
										// returns false for null.
										if (getBluetoothName().equals(device.getName())) {
											bluetoothName.add(device.getName());
											String deviceAddress = mDeviceInfos.get(device.getName());
											ConnectPosResult connectPosResult = Controler.connectPos(deviceAddress);
											if(connectPosResult.bConnected){
												//已经连接成功
												SharedPreferencesUtil preferencesUtil=SharedPreferencesUtil.getInstance(context);
												preferencesUtil.putKey("is_first_connect", "1");
												preferencesUtil.putKey("bluetoothName", device.getName());
												Message message = Message.obtain();
												message.what = PubString.CONNECT_BLUETOOTH_SUCCESS;
												handler.sendMessage(message );
											}else{
												Message message = Message.obtain();
												message.what = PubString.CONNECT_BLUETOOTH_FAILED;
												handler.sendMessage(message);
											}
											// Set even when the connect fails, so the timer will
											// not also report not-found.
											isConnect = true;
											Log.d("chao", "===不是第一次连接=="+connectPosResult.bConnected);
										}
									}
								}).start();
							}
					}
				}
			} catch (Exception e) {
				// Any exception while handling a broadcast is reported as not-found.
				Message message = Message.obtain();
				message.what = PubString.CONNECT_BLUETOOTH_NOT_FOUND;
				handler.sendMessage(message );
				Log.d("chao", "==没有搜索到蓝牙设备===Exception:====="+e );
			}
		}
	}
}
