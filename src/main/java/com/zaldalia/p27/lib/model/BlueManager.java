/*
 * Drives a card terminal over classic Bluetooth through one shared instance. creatBlueManager
 * builds it and registers mReceiver. startDiscovery and the receiver fill devices and report
 * through BlueStateListener.scanDeviceState. startConnect opens the link on a background thread
 * and reports through conDeviceState, where 1 means connected, 0 failed and 2 lost. Every device
 * command follows one path: dealSSC advances the sequence byte, packSendTLV builds hex TLV text,
 * DCPackageOrder.getLRCSendOrder frames it with a two-byte command id, sendOrder blocks on
 * ConnectDevice and strips the frame, and checkData, praseRes2Bool and list2Map read the reply.
 * Map results put a status under key "0000", and the commands share sendMsg and orderSSC, so they
 * run one at a time.
 */
package com.zaldalia.p27.lib.model;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.zaldalia.p27.lib.bluetooth3.ConnectDevice;
import com.zaldalia.p27.lib.bluetooth4.DcBle;
import com.zaldalia.p27.lib.bluetooth4.DcBleDevice;
import com.zaldalia.p27.lib.bluetooth4.DcBleListener;
import com.zaldalia.p27.lib.inter.BlueStateListener;
import com.zaldalia.p27.lib.util.DCCharUtils;
import com.zaldalia.p27.lib.util.DCPackageOrder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The constructor is private and blueManager holds the only instance, so callers must go through
 * creatBlueManager, which also registers the receiver and sets the listener.
 */
public class BlueManager {
	/**
	 * What value of the delayed message posted by startDiscovery; it is the only message
	 * handleMessage acts on.
	 */
	private static final int STOP_BTH_DISCOVERY = 1;
	/**
	 * Stays null until the first creatBlueManager call; after that the same object is returned for
	 * the life of the process.
	 */
	public static BlueManager blueManager = null;
	private static final String TAG = "BlueManager";

	/** 系统相关 */
	private List<String> uuidList = null;
	/**
	 * Name substrings checked by isMatchFilter; null means every discovered device is accepted.
	 */
	private List<String> m_btNameFilter = null;
	/**
	 * Static and overwritten on every creatBlueManager call, so receiver registration and
	 * ConnectDevice.connectDevice use whichever context was passed last.
	 */
	private static Context mContext;
	/**
	 * Formats the current date as yyMMdd for tag 9A and for tag 04 of startCSwiper, in the default
	 * time zone.
	 */
	private static SimpleDateFormat sdf_Tag_9A = new SimpleDateFormat("yyMMdd");
	/**
	 * Formats the current time as HHmmss for tag 9F21.
	 */
	private static SimpleDateFormat sdf_Tag_9F21 = new SimpleDateFormat("HHmmss");

	/** 蓝牙适配器相关 */
	private boolean isBLE = false;
	/**
	 * Devices found in the current scan. It serves both as the dedupe set for ifAddressExist and
	 * as the list handed out by getDeviceList, and startDiscovery empties it.
	 */
	private List<DcBleDevice> devices = new ArrayList<DcBleDevice>();
	/**
	 * Read once, when the instance is built; discovery start, cancel and the enabled check all use
	 * it.
	 */
	private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	/**
	 * Guards stopDiscovery, the delayed stop message and scan-end events, so that
	 * scanDeviceState(0, null) is reported once per scan.
	 */
	private boolean isScanning = false;
	/**
	 * Written by the connect thread, the receiver, the DcBle listener and disconnectDevice; every
	 * device command reads it before sending anything.
	 */
	private boolean isConnected = false;

	/** 功能操作相关 */
	private BlueStateListener blueStateListener;

	/** 指令包相关 */
	private char orderSSC = 0x00;
	/**
	 * Holds the framed bytes of the most recent command; each command overwrites it before calling
	 * sendOrder.
	 */
	private byte[] sendMsg = null;

	// ===== 蓝牙4.0 模块相关 ===========================================
	DcBleListener blelis = new DcBleListener() {

		/**
		 * DcBleListener中的onComplete()是uuid完成的回调, 在uuid操作中均可以从该函数取得 返回码与返回信息
		 *
		 * @param bCommand
		 */
		public void onComplete(DcBle bCommand) {
			// Maps DcBle action codes to listener calls. Code 0 adds a new device that passes the
			// name filter, 6 marks the link connected, 5 reports a lost link, 9 ends a scan and 10
			// passes on selected errors; every other code is only logged.
			DCCharUtils.showLogD("BlueManager", " DcBleListener onComplete  dcBle.getMsg()");
			if(bCommand == null)
				return;
			DCCharUtils.showLogD(TAG, "dcBle.getMsg() >>>>> "+bCommand.getMsg());
			int action = bCommand.getAction();
			switch(action){
				// 出错，可以获得出错代码
				case 10:
					int errorCode = bCommand.getStatus();
					String errorMsg = bCommand.getMsg();
					String deviceAddress = (String) bCommand.getBiz();
					DCCharUtils.showLogD("BlueManager", "errorCode::"+errorCode
							+">>>errorMsg::"+errorMsg
							+">>>deviceAddress::"+deviceAddress);

					// Error codes 101, 103, 104 and 120 are ignored. Of the remaining codes, 105
					// and 102 report a failed connection (state 0), 124 reports a scan end, and
					// any other code is only logged.
					if (errorCode != 101
							&& errorCode != 103
							&& errorCode != 104
							&& errorCode != 120) {
						if (errorCode == 105) {
							blueStateListener.conDeviceState(0, conDevice);
						} else if (errorCode == 102) {
							blueStateListener.conDeviceState(0, conDevice);
						} else if (errorCode == 124) {
							DCCharUtils.showLogD("BlueManager", "ERROR_BIND_SERVICES");
							blueStateListener.scanDeviceState(0, null);
						}
					}
					break;
				// 连接蓝牙 -- 初始化成功
				case 6:
					DCCharUtils.showLogD("BlueManager", " 初始化成功 ");
					isConnected = true;
					// The device carried by the event becomes conDevice, so getConnectedDevice and
					// later disconnect reports refer to it.
					conDevice = (DcBleDevice) bCommand.getBiz();
					blueStateListener.conDeviceState(1, conDevice);
					break;

				case 0:      	// 新的设备添加到列表中
					DCCharUtils.showLogD("BlueManager", " AddOk");
					DcBleDevice dcDevice = (DcBleDevice) bCommand.getBiz();
					// A device whose name fails the filter is neither stored nor reported.
					if(dcDevice != null
							&& isMatchFilter(dcDevice.getDeviceName())) {
						devices.add(dcDevice);
						blueStateListener.scanDeviceState(1, dcDevice);
					}
					break;
				case 1: // 只是连接上，没有初始化
					DCCharUtils.showLogD("BlueManager", " ConnectOk");
					break;
				case 2: // 读取操作-成功
					DCCharUtils.showLogD("BlueManager", " 读取数据成功 ");
					String data = bCommand.getMsg();
					DCCharUtils.showLogD("BlueManager", " ReadOk get the hexString is >>>>> "+data);
					break;
				case 3: // 写入操作-成功
					DCCharUtils.showLogD("BlueManager", " 写入数据成功 ");
					break;
				case 5:	// 断开连接 -- 未连接
					DCCharUtils.showLogD("BlueManager", " 断开蓝牙连接 ");
					// When conDevice is null no link was ever made, so there is nothing to report
					// as lost.
					if(conDevice != null) {
						isConnected = false;
						blueStateListener.conDeviceState(2, conDevice);
					}
					break;
				case 7:	// 读取信号强度 未使用
					DCCharUtils.showLogD("BlueManager", "读取距离成功");
					break;
				case 8: // 打开蓝牙service未使用
					DCCharUtils.showLogD("BlueManager", "成功启动蓝牙service");
					break;
				case 9:// 扫描停止
					DCCharUtils.showLogD("BlueManager", "回调函数中的。。。停止扫描");
					// Reports only while a scan is marked active, so a scan that stopDiscovery
					// already ended is not reported a second time.
					if(isScanning) {
						isScanning = false;
						blueStateListener.scanDeviceState(0, null);
					}
					break;
				default:
					break;
			}
		}
	};

	// ===== 蓝牙3.0功能函数 ==================================================
	Handler mHandler = new Handler() {
		// The handler was built without an explicit looper, so it runs on the looper of the thread
		// that created the instance. When the startDiscovery timeout fires, it ends a scan that is
		// still running.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case STOP_BTH_DISCOVERY:
					DCCharUtils.showLogD("BlueManager", "receive delay msg");
					if (isScanning)
						stopDiscovery();
					break;
			}
		}
	};

	/**
	 * The classic Bluetooth link object, created in creatBlueManager; every connect, send, cancel
	 * and disconnect goes through it.
	 */
	private ConnectDevice connectDevice;
	/**
	 * Treats LE scan results exactly like ACTION_FOUND in mReceiver. It skips addresses already
	 * listed, names unnamed devices after their address, applies the name filter, then stores and
	 * reports the device.
	 */
	BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			if (!ifAddressExist(device.getAddress())) {
				DCCharUtils.showLogD("BlueManager", "onDeviceDiscovered...");

				// a new device found, call back
				String deviceName = device.getName();
				if (deviceName == null) {
					DCCharUtils.showLogE(TAG, "设备名称为空...地址::"+device.getAddress());
					// A device without a name takes its address with the colons removed, e.g.
					// AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF, so it can still be shown and can
					// still match the filter.
					deviceName = device.getAddress().replace(":", "");
					DCCharUtils.showLogD(TAG, "获得设备名称::"+deviceName);
				}
				DcBleDevice tempDevice = new DcBleDevice(deviceName, device.getAddress(), "");
				// 按名称过滤
				if(isMatchFilter(tempDevice.getDeviceName())) {
					devices.add(tempDevice);
					blueStateListener.scanDeviceState(1, tempDevice);
				}
			}
		}
	};

	/**
	 * True while a connect thread is running; startConnect calls made during that time start
	 * nothing.
	 */
	private boolean isConnecting = false;
	/**
	 * Address from the latest startConnect call. The pairing branch of mReceiver reads it to
	 * decide which pairing request to confirm, and volatile makes the value written by the caller
	 * visible to that branch.
	 */
	private volatile String connectingAddress = null;

	// ====================================================================================================
	private int packLen = 256;
	/**
	 * State of a running readUserInfo. curPack counts replies, countLen is the total to read
	 * including the two length chars, pyAddress is the offset of the next request and curLen is
	 * the end of the data requested so far.
	 */
	private int curPack = 1;
	private int countLen = 0;
	private int pyAddress = 0;// 整个文件偏移地址
	private int curLen = 0;// 当前文件已结读取偏移地址
	private int dLen = 0;// 剩余读取文件数据长度
	/**
	 * Result of readUserInfo. Replies are joined under key 01 across the recursive calls, and each
	 * public readUserInfo call starts a new map.
	 */
	private Map<String, String> infoMap = new HashMap<String, String>();

	/**
	 * Registered with priority 1000 by regisitBluetoothReceiver. It handles discovery results,
	 * loss of the connected device's link and pairing requests for the address being connected;
	 * the other listed actions are only logged or ignored.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		private BluetoothDevice device;

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// The same address can arrive several times during one scan, and only the first
				// arrival is stored and reported.
				if(!ifAddressExist(device.getAddress())) {
					DCCharUtils.showLogD("BlueManager", "onDeviceDiscovered...");

					// a new device found, call back
					String deviceName = device.getName();
					if (deviceName == null) {
						DCCharUtils.showLogE(TAG, "设备名称为空...地址::"+device.getAddress());
						deviceName = device.getAddress().replace(":", "");
						DCCharUtils.showLogD(TAG, "获得设备名称::"+deviceName);
					}
					DcBleDevice tempDevice = new DcBleDevice(deviceName, device.getAddress(), "");
					// 按名称过滤
					if(isMatchFilter(tempDevice.getDeviceName())) {
						devices.add(tempDevice);
						blueStateListener.scanDeviceState(1, tempDevice);
					}
				}
			} else if(BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)){
				device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				String posType = device.getAddress().substring(0, 2);
				DCCharUtils.showLogD("BlueManager", "蓝牙连接断开:" + posType);
			    // Only a disconnect of the device held in conDevice clears isConnected and is
			    // reported; link drops of other devices are ignored.
			    if(conDevice != null
						&& conDevice.getAddress().equals(device.getAddress())) {
					isConnected = false;
					blueStateListener.conDeviceState(2, conDevice);
				}
			}  else if(BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)){
				DCCharUtils.showLogD("BlueManager", "ACTION_BOND_STATE_CHANGED。。。");
			} else if(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(action)){
				DCCharUtils.showLogD("BlueManager", "ACTION_SCAN_MODE_CHANGED");
			} else if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)){
				int bleState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
				DCCharUtils.showLogD("BlueManager", "ACTION_STATE_CHANGED>>>bleState::"+bleState);
			} else if(BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)){
				DCCharUtils.showLogD("BlueManager", "PAIRING_REQUEST...");
				try {
					BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					// The volatile field is read once, so the null check and the address
					// comparison see the same value. Only the address given to startConnect gets
					// confirmed, compared without regard to case.
					String target = connectingAddress;
					if (device != null && target != null
							&& target.equalsIgnoreCase(device.getAddress())) {
						device.setPairingConfirmation(true);
						// With the high receiver priority, aborting this ordered broadcast keeps
						// lower-priority receivers from handling the same pairing request.
						abortBroadcast();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	private BlueManager() {}

	/*************************************************************************************************************/
	public static BlueManager creatBlueManager(Context mCtx, BlueStateListener bluestatelistener) {
		// Returns the shared instance. The first call creates it with isBLE false, a new
		// ConnectDevice and a registered receiver. Later calls keep that instance but replace the
		// stored context and listener.
		mContext = mCtx;
		if (blueManager == null) {
			DCCharUtils.showLogD("BlueManager", "blueManager is null...");
			blueManager = new BlueManager();
			blueManager.isBLE = false;
			DCCharUtils.showLogD(TAG, "isBLE::"+blueManager.isBLE);
			if (!blueManager.isBLE) {
				blueManager.connectDevice = new ConnectDevice();
				if (blueManager.isRegist)
					blueManager.unRegistReceive();
				blueManager.isRegist = true;
				blueManager.regisitBluetoothReceiver();
			}
		}
		// Registers the receiver again when onDestroy has unregistered it, so the same instance
		// can serve again after a screen is destroyed.
		if (!blueManager.isBLE && !blueManager.isRegist)
			blueManager.regisitBluetoothReceiver();
		// 该借口有可能由多个界面实现，传入后覆盖
		blueManager.blueStateListener = bluestatelistener;
		return blueManager;
	}

	/**
	 * 开始扫描-非阻塞，找到设备时通过 scanDeviceState 回调
	 * 
	 * @param timeout
	 *            最大超时时间
	 */
	public void startDiscovery(long timeout) {
		// Clears earlier results and enforces a minimum timeout of 5000 ms, so 2000 becomes 5000.
		// It then retries adapter discovery every 100 ms until it starts or the adapter is off;
		// this loop blocks the calling thread. Once discovery has started, a delayed
		// STOP_BTH_DISCOVERY message ends it after the timeout.
		if (devices != null)
			devices.clear();
		if (timeout < 5000)
			timeout = 5000;
		isScanning = true;
		if (isBLE) {
			;
		} else {
			DCCharUtils.showLogD("BlueManager", "正在搜索>>>蓝牙版本:3.0");
			// Removes any pending stop message first, so the timer of an earlier scan cannot end
			// this one early.
			mHandler.removeMessages(STOP_BTH_DISCOVERY);
			while (!bluetoothAdapter.startDiscovery()) {
				if (!bluetoothAdapter.isEnabled()) {
					// isScanning is already true here, so stopDiscovery does report the end of the
					// scan at once when the adapter is disabled.
					stopDiscovery();
					return;
				}
				DCCharUtils.showLogD("BlueManager", "startDiscovery failed, try again...");
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			mHandler.sendEmptyMessageDelayed(STOP_BTH_DISCOVERY, timeout);
		}
	}

	/**
	 * 停止扫描
	 */
	public void stopDiscovery() {
		// Acts only while a scan is marked active: it cancels adapter discovery and reports
		// scanDeviceState(0, null). Repeated calls therefore report the end once.
		DCCharUtils.showLogD("BlueManager", "stopDiscovery...");

		if (isScanning) {
			isScanning = false;
			if(isBLE){
				;
			} else {
				bluetoothAdapter.cancelDiscovery();
				DCCharUtils.showLogD("BlueManager", "bluetoothAdapter.is Discovering..."+bluetoothAdapter.isDiscovering());
			}
			blueStateListener.scanDeviceState(0, null);
		} else {
			DCCharUtils.showLogD("BlueManager", "bluetoothAdapter.is not Discovering...");
		}
	}


	/**
	 * 连接目标设备
	 *
	 * @param addStr
	 */
	public void startConnect(final String addStr, final long timeout) {
		// Stops any running scan and clears isConnected, then starts a background connect thread
		// unless one is already running. A call made while connecting has no effect. The result
		// arrives through conDeviceState on the background thread, not on the caller's thread.
		DCCharUtils.showLogD(TAG, "link begin" + addStr);
		if (isScanning)
			stopDiscovery();
		isConnected = false;
		if (!isConnecting) {
			isConnecting = true;
			connectingAddress = addStr;
			DCCharUtils.showLogD("BlueManager", "开始连接>>>addStr::" + addStr);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						if (!isBLE) {
							onConnectCallBack();
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Cleared even when the attempt throws, so a later startConnect can try
						// again.
						isConnecting = false;
					}
				}

				// Makes up to three attempts (i = 0, 1, 2), each with the given timeout, and
				// sleeps 2 s after every failed one. A device that never answers therefore costs
				// three timeouts plus 6 s. On failure, conDevice keeps whatever value it had
				// before, possibly null, and that value is passed to the listener.
				private void onConnectCallBack() {
					for(int i=0; i<=2; i++) {
						connectDevice.connectDevice(addStr, mContext, timeout);
						if(connectDevice.isDeviceConnected()) {
							break;
						}
						SystemClock.sleep(2 * 1000);
					}
					if (connectDevice.isDeviceConnected()) {
						DCCharUtils.showLogD("BlueManager", "连接" + addStr + "成功");
						isConnected = true;
						// Takes the linked device from ConnectDevice, so getConnectedDevice and
						// the address check in mReceiver compare against it.
						conDevice = connectDevice.getConnDevice();
						blueStateListener.conDeviceState(1, conDevice);
					} else {
						isConnected = false;
						DCCharUtils.showLogD("BlueManager", "连接" + addStr + "失败");
						blueStateListener.conDeviceState(0, conDevice);
					}
				}
			}).start();
		}
	}

	/**
	 * 初始化设备
	 *
	 * @param writeInfos
	 * @return
	 */
	public boolean initDevice(String[] writeInfos) {
		// Returns false when not connected or when writing throws; otherwise the device's own
		// answer decides the result.
		DCCharUtils.showLogD("BlueManager", "initDevice...");
		boolean writeFlag = false;
		if (isConnected) {
			try {
				writeFlag = writeDeviceInfo(writeInfos);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return writeFlag;
	}

	/**
	 * 发送写入设备信息指令包，并返回操作后的结果
	 *
	 * @return
	 */
	private boolean writeDeviceInfo(String[] strs) {
		// Expects exactly 11 hex strings. Each non-empty entry i becomes TLV tag i+1 (01 to 0B),
		// null or empty entries are left out, and the whole list is sent as command F1 03. The
		// result is true only when the reply echoes F1 03 with a success status.
		DCCharUtils.showLogD("BlueManager", "writeDeviceInfo...");
		if(strs.length != 11)
			return false;

		/* 发送指令 */
		dealSSC();

		String vStr0 = strs[0];
		String vStr1 = strs[1];
		String vStr2 = strs[2];
		String vStr3 = strs[3];
		String vStr4 = strs[4];
		String vStr5 = strs[5];
		String vStr6 = strs[6];
		String vStr7 = strs[7];
		String vStr8 = strs[8];
		String vStr9 = strs[9];
		String vStr10 = strs[10];

		String tlvStr0 = "";
		String tlvStr1 = "";
		String tlvStr2 = "";
		String tlvStr3 = "";
		String tlvStr4 = "";
		String tlvStr5 = "";
		String tlvStr6 = "";
		String tlvStr7 = "";
		String tlvStr8 = "";
		String tlvStr9 = "";
		String tlvStr10 = "";

		if (vStr0 != null && !"".equals(vStr0))
			tlvStr0 = packSendTLV("01", vStr0);
		if (vStr1 != null && !"".equals(vStr1)) {
			tlvStr1 = packSendTLV("02", vStr1);
		}
		if (vStr2 != null && !"".equals(vStr2))
			tlvStr2 = packSendTLV("03", vStr2);
		if (vStr3 != null && !"".equals(vStr3))
			tlvStr3 = packSendTLV("04", vStr3);
		if (vStr4 != null && !"".equals(vStr4))
			tlvStr4 = packSendTLV("05", vStr4);
		// Entry 5 (tag 06) is padded with F up to 32 hex digits, e.g. "1234" gains 28 F; longer
		// values stay as they are. getDeviceInfo later strips these 0xFF bytes from tag 06.
		if (vStr5 != null && !"".equals(vStr5)) {
			int vl5 = vStr5.length();
			for (int i = vl5; i < 32; i++) {
				vStr5 += "F";
			}
			tlvStr5 = packSendTLV("06", vStr5);
		}
		if (vStr6 != null && !"".equals(vStr6))
			tlvStr6 = packSendTLV("07", vStr6);
		if (vStr7 != null && !"".equals(vStr7))
			tlvStr7 = packSendTLV("08", vStr7);
		if (vStr8 != null && !"".equals(vStr8))
			tlvStr8 = packSendTLV("09", vStr8);
		if (vStr9 != null && !"".equals(vStr9))
			tlvStr9 = packSendTLV("0A", vStr9);
		if (vStr10 != null && !"".equals(vStr10))
			tlvStr10 = packSendTLV("0B", vStr10);

		String tlvStr = tlvStr0 + tlvStr1 + tlvStr2 + tlvStr3 + tlvStr4
				+ tlvStr5 + tlvStr6 + tlvStr7 + tlvStr8 + tlvStr9 + tlvStr10;

		// packSendTLV works on hex text, so the joined TLV string is turned into bytes only once,
		// here.
		byte[] apduStr = DCCharUtils.hexString2ByteArray(tlvStr);

		// 生成发送消息
		sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', '/', (char) 0xF1, (char) 0x03, orderSSC, apduStr, (char) 0x03);
		DCCharUtils.showLogD("BlueManager", "sendMsg::"+sendMsg);
		// 获得返回消息
		byte[] receiveRes = sendOrder(sendMsg, 0);
		DCCharUtils.showLogD("BlueManager", "receiveRes::"+DCCharUtils.showResult16Str(receiveRes));
		return praseRes2Bool(receiveRes, (char) 0xF1, (char) 0x03);
	}

	/**
	 * 以硬件方式升级主控固件
	 * @return
	 */
	public boolean updateHardware() {
		// Sends command 1D 09 with tag 01 = 01, tag 02 = four zero bytes and a zero-length tag 03.
		// It is true only when the reply echoes 1D 09 with a success status.
		DCCharUtils.showLogD("BlueManager", "updateHardware...");
		if(!isConnected)
			return false;

		dealSSC();

		String t1 = packSendTLV("01", "01");
		String t2 = packSendTLV("02", "00000000");
		String t3 = packSendTLV("03", "");

		String tlvStr = t1 + t2 + t3;

		byte[] apduStr = DCCharUtils.hexString2ByteArray(tlvStr);

		sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', '/', (char) 0x1D,
				(char) 0x09, orderSSC, apduStr, (char) 0x03);

		byte[] receiveRes = sendOrder(sendMsg, 0);
		DCCharUtils.showLogD("BlueManager", "receiveRes::"+DCCharUtils.showResult16Str(receiveRes));
		return praseRes2Bool(receiveRes, (char) 0x1D, (char) 0x09);
	}

	/**
	 * 删除硬件中工作密钥-初始数据
	 * @return
	 */
	public boolean deleteInitData() {
		// Command 1C 1A carries no payload; the result depends only on the echoed id and the
		// status bytes.
		DCCharUtils.showLogD("BlueManager", "deleteInitData...");
		if(!isConnected)
			return false;

		dealSSC();

		byte[] apduStr = null;

		sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', '/', (char) 0x1C,
				(char) 0x1A, orderSSC, apduStr, (char) 0x03);

		byte[] receiveRes = sendOrder(sendMsg, 0);
		DCCharUtils.showLogD("BlueManager", "receiveRes::"+receiveRes);
		return praseRes2Bool(receiveRes, (char) 0x1C, (char) 0x1A);
	}

	/**
	 * 写用户数据
	 * @param str
	 * @return
	 */
	public boolean writeUserInfo(String str) {
		// Stores a string on the device in chunks of packLen (256) bytes using command 1E 06, and
		// stops at the first chunk the device rejects. It returns false when not connected, for
		// null or empty input, or when encoding or sending throws.
		DCCharUtils.showLogD("BlueManager", "writeUserInfo...");
		boolean bRet = false;
		if(!isConnected)
			return bRet;
		if(str == null)
			return bRet;
		int il = str.length();
		DCCharUtils.showLogD("BlueManager", "il::"+il);
		if(il == 0)
			return bRet;
		try{
			int cpl = packLen; // 压缩包的长度
			int pc; // 压缩包的数目
			// Prepends the character count as two chars, high then low. For 300 chars, l1 is 1 and
			// l2 is 44; readUserInfo reads these two chars back to know how much to fetch.
			char l1 = (char)(il>>8);
			char l2 = (char)(il - (l1<<8));
			String inStr = ""+l1+l2+str;
			byte[] inStrBytes = inStr.getBytes("UTF-8");
			DCCharUtils.showLogD("BlueManager", "inStr::"+inStr);
			// From here il is the encoded byte count, and the chunk count is based on it: 302
			// bytes with cpl 256 gives pc = 2.
			il = inStrBytes.length;
			if(il%cpl == 0) {
				pc=il/cpl;
			} else {
				pc=il/cpl+1;
			}
			
			int cp = 1; // 当前压缩包的位置
			int cIndex = 0;// 当前压缩包的偏移量
			// Every chunk except the last is a full 256 bytes. Each chunk's tag 01 starts with a
			// four-byte header (offset high and low, length high and low) followed by the data.
			// The first chunk's header is 00 00 01 00.
			while(cp<pc) {
				byte[] tempBytes = new byte[cpl];
				System.arraycopy(inStrBytes, cIndex, tempBytes, 0, cpl);
				char ci1 = (char)(cIndex>>8);
				char ci2 = (char)(cIndex - (ci1<<8));
				char cl1 = (char)(cpl>>8);
				char cl2 = (char)(cpl - (cl1<<8));
				
				dealSSC();
				byte[] apduStr = DCCharUtils.hexString2ByteArray(packSendTLV("01",
						DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(""+ci1+ci2+cl1+cl2))
								+DCCharUtils.showResult16Str(tempBytes)));
				DCCharUtils.showLogD("BlueManager", "apduStr::"+apduStr);
				sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', '/', (char)0x1E, (char)0x06,
						orderSSC, apduStr, (char)0x03);
				byte[] receiveRes = sendOrder(sendMsg, 0);
				DCCharUtils.showLogD("BlueManager", "receiveRes::"+DCCharUtils.showResult16Str(receiveRes));
				bRet = praseRes2Bool(receiveRes, (char) 0x1E, (char) 0x06);
				if(!bRet)
					return bRet;
				cp++;
				// Offset of the next chunk: after the first chunk, cp is 2 and cIndex is 256.
				cIndex = (cp-1)*cpl;
			}
			// The last chunk carries the remaining il - cIndex bytes: 46 bytes at offset 256
			// (header 01 00 00 2E) for a 302-byte input, or 256 bytes when il is an exact
			// multiple. The device's answer to this chunk is the method's result.
			if(cp == pc) {
				// 最后一包发送剩余的全部数据
				cpl = il - cIndex;
				byte[] tempBytes = new byte[cpl];
				System.arraycopy(inStrBytes, cIndex, tempBytes, 0, cpl);
				char ci1 = (char)(cIndex>>8);
				char ci2 = (char)(cIndex - (ci1<<8));
				char cl1 = (char)(cpl>>8);
				char cl2 = (char)(cpl - (cl1<<8));
				
				dealSSC();
				byte[] apduStr = DCCharUtils.hexString2ByteArray(packSendTLV("01",
						DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(""+ci1+ci2+cl1+cl2))
								+DCCharUtils.showResult16Str(tempBytes)));
				DCCharUtils.showLogD("BlueManager", "apduStr::"+apduStr);
				sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', '/', (char)0x1E, (char)0x06,
						orderSSC, apduStr, (char)0x03);
				byte[] receiveRes = sendOrder(sendMsg, 0);
				DCCharUtils.showLogD("BlueManager", "receiveRes::"+DCCharUtils.showResult16Str(receiveRes));
				return praseRes2Bool(receiveRes, (char) 0x1E, (char) 0x06);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 读取用户信息
	 * @return
	 */
	public Map<String, String> readUserInfo() {
		// Resets the read state and asks for the first 256 bytes at offset 0. The returned map
		// holds the status under 0000 and the stored text under 01.
		curPack=1;
		countLen = 0;
		pyAddress = 0;
		dLen = packLen;
		curLen = dLen;
		
		infoMap = new HashMap<String, String>();
		
		return readUserInfo(pyAddress, dLen);
	}

	/**
	 * Requests cl bytes at offset pa with command 1E 08, then calls itself for each further chunk
	 * and appends each reply's tag 01 to what infoMap already holds. A failure replaces the map
	 * contents with a single status: 0004 not connected, 0002 for status bytes 0x30 0x37, and 0001
	 * for no reply, no tag 01 or an exception.
	 */
	private Map<String, String> readUserInfo(int pa, int cl) {
		DCCharUtils.showLogD("BlueManager", "readUserInfo");
		if(!isConnected) {
			infoMap.clear();
			infoMap.put("0000", "0004");
			return infoMap;
		}

		try{
			// Builds the same offset and length header as writeUserInfo, e.g. offset 512 and
			// length 90 become 02 00 00 5A.
			char ci1 = (char)(pa>>8);
			char ci2 = (char)(pa - (ci1<<8));
			char cl1 = (char)(cl>>8);
			char cl2 = (char)(cl - (cl1<<8));
			
			dealSSC();
			byte[] apduStr = DCCharUtils.hexString2ByteArray(packSendTLV("01",
					DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(""+ci1+ci2+cl1+cl2))));
			sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', '/', (char)0x1E, (char)0x08,
					orderSSC, apduStr, (char)0x03);
			byte[] receiveRes = sendOrder(sendMsg, 0);
			DCCharUtils.showLogD("BlueManager", "receiveRes::"+DCCharUtils.showResult16Str(receiveRes));
			if(receiveRes == null){
				infoMap.clear();
				infoMap.put("0000", "0001");
				return infoMap;
			}
			if(receiveRes.length == 2 
					&& receiveRes[0] == 0x30 
					&& receiveRes[1] == 0x37){
				infoMap.clear();
				infoMap.put("0000", "0002");
				return infoMap;
			}
			if(receiveRes.length > 5){
				byte sw1 = receiveRes[4];
				byte sw2 = receiveRes[5];
				if(sw1 == 0x30 && sw2 == 0x30){
					infoMap.put("0000", "0000");
					int resLen = receiveRes.length - 6;
					byte[] rb = new byte[resLen];
					System.arraycopy(receiveRes, 6, rb, 0, resLen);
					ArrayList<TLVModel> tList = DCCharUtils.praseTLVStr(rb);
					// vType 0 turns the hex value into bytes and then a String, so the two length
					// chars written by writeUserInfo come back as the first two chars.
					Map<String, String> tm = list2Map(tList, 0);
					String revStr = tm.get("01");
					if(revStr == null){
						infoMap.clear();
						infoMap.put("0000", "0001");
						return infoMap;
					}
					DCCharUtils.showLogD("BlueManager", "revStr::"+revStr);
					String ims = infoMap.get("01");
					if(ims != null && !"".equals(ims)){
						revStr = ims+revStr;
					}
					DCCharUtils.showLogD("BlueManager", "curPack::"+curPack);
					// On the first chunk, the two leading chars give the stored length. A high
					// char above 0x08, meaning a length of 2304 or more, is treated as nothing
					// stored, and an empty 01 is returned. countLen adds the two prefix chars, so
					// 600 stored chars give 602.
					if(curPack == 1){
						cl1 = revStr.charAt(0);
						cl2 = revStr.charAt(1);
						if(cl1>0x08){
							infoMap.put("01", "");
							return infoMap;
						}
						countLen = (cl1<<8)+cl2+2;
					}
					DCCharUtils.showLogD("BlueManager", "curLen::"+curLen);
					DCCharUtils.showLogD("BlueManager", "countLen::"+countLen);
					DCCharUtils.showLogD("BlueManager", "ts.length::"+revStr.length());
					// Once the data requested so far covers countLen, the prefix is cut off and
					// the text returned: with 602 ≤ 602, the result is the 600 stored chars.
					if(countLen <= curLen){
						revStr = revStr.substring(2, countLen);
						infoMap.put("01", revStr);
						return infoMap;
					}
					infoMap.put("01", revStr);
					curPack++;
					// The next request starts where the last one ended and is at most 256 bytes.
					// With countLen 602, the first reply leads to 256 bytes at 256 (curLen 512),
					// then 90 bytes at 512 (curLen 602), and the third reply ends the recursion.
					dLen = countLen - curLen;
					pyAddress = curLen;
					if(dLen>=packLen){
						curLen+=packLen;
						dLen = packLen;
					} else {
						curLen+=dLen;
					}
					DCCharUtils.showLogD("BlueManager", "curLen::"+curLen);
					DCCharUtils.showLogD("BlueManager", "pyAddress::"+pyAddress);
					return readUserInfo(pyAddress, dLen);
				}
				if(sw1 == 0x30 && sw2 == 0x37){
					infoMap.clear();
					infoMap.put("0000", "0002");
					return infoMap;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		infoMap.clear();
		infoMap.put("0000", "0001");
		return infoMap;
	}

	/**
	 * 依次发送指令列表
	 * @param strs
	 * @return
	 */
	public int sendFileOrder(String[] strs) {
		// Sends each entry of strs in order. It returns 0 when all succeed, otherwise the 1-based
		// position of the entry that failed or could not be sent.
		DCCharUtils.showLogD("BlueManager", "sendFileOrder...");
		return sendOrderStep(strs, 1);
	}

	/**
	 * Handles entry t, then recurses for t+1, so the recursion is as deep as the list is long.
	 * Each entry is hex text: the first four digits are the two command id bytes and the rest is
	 * the payload, sent unchanged. An entry shorter than four digits, a lost connection or a
	 * rejected reply stops the run and returns t; with three entries, a failure on the second
	 * returns 2.
	 */
	private int sendOrderStep(String[] strs, int t) {

		DCCharUtils.showLogW("BlueManager", "================================================");
		DCCharUtils.showLogW("BlueManager", "开始发送第 " + t + " 条指令");

		// 判断是否连接
		if(!isConnected) {
			return t;
		}

		int ssl = strs.length;
		byte[] idBytes = null;
		byte[] revBytes = null;
		byte[] apduStr = null;
		String tlvStr = strs[t-1];
		int tl = tlvStr.length();
		if(tl < 4){
			return t;
		}
		String tlvIdStr = tlvStr.substring(0, 4);
		String tlvData = tlvStr.substring(4);
		dealSSC();
		// 转换 id
		idBytes = DCCharUtils.hexString2ByteArray(tlvIdStr);
		// 转换tlv 数据
		apduStr = DCCharUtils.hexString2ByteArray(tlvData);

		sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', '/',
				DCCharUtils.byte2char(idBytes[0]), DCCharUtils.byte2char(idBytes[1]),
				orderSSC, apduStr, (char) 0x03);

		revBytes = sendOrder(sendMsg, 0);

		DCCharUtils.showLogD("BlueManager", "发送第 "+t+" 条指令结果>>>revBytes::"+DCCharUtils.showResult16Str(revBytes));
		// 判断数据是否正确
		boolean resBool = praseRes2Bool(revBytes, DCCharUtils.byte2char(idBytes[0]), DCCharUtils.byte2char(idBytes[1]));

		if (resBool) {
			DCCharUtils.showLogI("BlueManager", "发送第 "+t+" 条指令成功...");
			t++;
		} else {
			DCCharUtils.showLogE("BlueManager", "发送第"+t+"条指令接收数据错误...");
			// 发送指令错误，停止剩余指令的发送，并返回信息
			return t;
		}
		if (t == ssl+1) {
			return 0;
		} else {
			// 发送下一条指令
			t = sendOrderStep(strs, t);
		}
		return t;
	}

	/**
	 * 下载主密钥
	 * @param keyIndex  主密钥的索引
	 * @param data
	 * @param checkValue
	 * @return
	 */
	public boolean loadMainKey(int keyIndex, byte[] data, byte[] checkValue) {
		// Sends command 1E 03 with the key bytes in tag 01 and keyIndex as one byte in tag 02. The
		// result reflects only the device's id echo and success status.
		if(!isConnected)
			return false;
		if(data == null)
			return false;

		dealSSC();
		String tlv1 = packSendTLV("01",
				DCCharUtils.showResult16Str(data));
		String tlv2_str = null;

		tlv2_str = "";tlv2_str += (char) keyIndex;

		String tlv2 = packSendTLV("02",
				DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(tlv2_str)));

		String apduStr = tlv1+tlv2;
		byte[] apduByte = DCCharUtils.hexString2ByteArray(apduStr);

		sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', '/', (char) 0x1E,
				(char) 0x03, orderSSC, apduByte, (char) 0x03);

		byte[] receiveRes = sendOrder(sendMsg, 0);
		DCCharUtils.showLogD("BlueManager", "receiveRes::"+DCCharUtils.showResult16Str(receiveRes));
		return praseRes2Bool(receiveRes, (char) 0x1E, (char) 0x03);
	}

	/**
	 * 下载工作密钥
	 * @param keyIndex
	 * @param data
	 * @param checkValue
	 * @return
	 */
	public boolean loadWorkKey(int keyIndex, byte[] data, byte[] checkValue) {
		// Sends command 1E 04 with the key bytes in tag 01; the result is true only for an echoed
		// id with success status.
		if(!isConnected)
			return false;
		if(data == null)
			return false;

		dealSSC();
		String tlv1 = packSendTLV("01",
				DCCharUtils.showResult16Str(data));
		String apduStr = tlv1;
		byte[] apduByte = DCCharUtils.hexString2ByteArray(apduStr);

		sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', '/', (char) 0x1E,
				(char) 0x04, orderSSC, apduByte, (char) 0x03);

		byte[] receiveRes = sendOrder(sendMsg, 0);
		DCCharUtils.showLogD("BlueManager", "receiveRes::"+DCCharUtils.showResult16Str(receiveRes));
		return praseRes2Bool(receiveRes, (char) 0x1E, (char) 0x04);
	}

	/**
	 * 计算mac
	 * @param macIndex
	 * @param eData
	 * @param isReversal
	 * @return
	 */
	public Map<String, String> calcMac(int macIndex, byte[] eData, boolean isReversal) {
		// Sends eData in tag 01 and, in tag 02, a one-byte mode chosen by isReversal ('Z' when
		// true, '\' otherwise), as command 1E 05. On success the reply TLVs are added with their
		// values left as hex text (vType 2). Any other outcome leaves only a status: 0004, 0002 or
		// 0001.
		DCCharUtils.showLogD("BlueManager", "calcMac...");
		Map<String, String> resMap = new HashMap<String, String>();
		if(!isConnected){
			resMap.put("0000", "0004");
			return resMap;
		}

		String data_16 = DCCharUtils.showResult16Str(eData);

		dealSSC();

		String tlv1 = packSendTLV("01",
				data_16);
		String tlv3 = null;
		if(isReversal){
			tlv3 = packSendTLV("02",
					DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray("Z")));
		} else {
			tlv3 = packSendTLV("02",
					DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray("\\")));
		}

		String apduStr = tlv1+tlv3;
		byte[] apduByte = DCCharUtils.hexString2ByteArray(apduStr);

		sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', '/', (char) 0x1E,
				(char) 0x05, orderSSC, apduByte, (char) 0x03);

		byte[] receiveRes = sendOrder(sendMsg, 0);
		DCCharUtils.showLogD("BlueManager", "receiveRes::"+DCCharUtils.showResult16Str(receiveRes));

		if(receiveRes == null){
			resMap.put("0000", "0001");
			return resMap;
		}
		if(receiveRes.length == 2 
				&& receiveRes[0] == 0x30 
				&& receiveRes[1] == 0x37){
			resMap.put("0000", "0002");
			return resMap;
		}
		if(receiveRes.length > 5){
			byte sw1 = receiveRes[4];
			byte sw2 = receiveRes[5];
			if(sw1 == 0x30 && sw2 == 0x30){
				resMap.put("0000", "0000");
				int resLen = receiveRes.length - 6;
				byte[] rb = new byte[resLen];
				System.arraycopy(receiveRes, 6, rb, 0, resLen);
				ArrayList<TLVModel> tList = DCCharUtils.praseTLVStr(rb);
				Map<String, String> tm = list2Map(tList, 2);
				resMap.putAll(tm);
				return resMap;
			}
			if(sw1 == 0x30 && sw2 == 0x37){
				resMap.put("0000", "0002");
				return resMap;
			}
		}
		
		resMap.put("0000", "0001");
		return resMap;
	}

	/**
	 * 校验mac
	 * @param macIndex
	 * @param eData
	 * @param isReversal
	 * @return
	 */
	public boolean verifyMac(int macIndex, byte[] eData, boolean isReversal) {
		// Uses the same command 1E 05 as calcMac, but first changes eData's hex text. The 20th hex
		// digit, the low half of the tenth byte, gets its lowest bit set through (d & 0x0E) + 1,
		// so 4 becomes 5 and 7 stays 7. Data shorter than ten bytes returns false without sending
		// anything.
		DCCharUtils.showLogD("BlueManager", "calcMac...");
		if(!isConnected)
			return false;

		String data_16 = DCCharUtils.showResult16Str(eData);
		if(data_16.length() < 20)
			return false;
		int r_64_i = Integer.parseInt(data_16.substring(19, 20), 16);
		r_64_i = (r_64_i&0x0E)+1;
		data_16 = data_16.substring(0, 19)
				+Integer.toHexString(r_64_i)
				+data_16.substring(20);

		dealSSC();

		String tlv1 = packSendTLV("01",
				data_16);
		String tlv3 = null;
		if(isReversal){
			tlv3 = packSendTLV("02",
					DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray("Z")));
		} else {
			tlv3 = packSendTLV("02",
					DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray("\\")));
		}

		String apduStr = tlv1+tlv3;
		byte[] apduByte = DCCharUtils.hexString2ByteArray(apduStr);

		sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', '/', (char) 0x1E,
				(char) 0x05, orderSSC, apduByte, (char) 0x03);

		byte[] receiveRes = sendOrder(sendMsg, 0);
		DCCharUtils.showLogD("BlueManager", "receiveRes::"+DCCharUtils.showResult16Str(receiveRes));

		return praseRes2Bool(receiveRes, (char) 0x1E, (char) 0x05);
	}

	/**
	 * 获得设备信息
	 */
	public Map<String, String> getDeviceInfo() {
		// Sends command F1 01 with no payload. On success, the reply TLVs are turned into text one
		// char per byte (vType 1), and every 0xFF char is removed from tag 06.
		DCCharUtils.showLogD("BlueManager", "getDeviceInfo...");
		Map<String, String> resMap = new HashMap<String, String>();

		// 判断是否连接
		if (!isConnected) {
			resMap.put("0000", "0004");
			return resMap;
		}

		dealSSC();
		// 生成发送消息
		sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', '/', (char) 0xF1,
				(char) 0x01, orderSSC, null, (char) 0x03);
		DCCharUtils.showLogD("BlueManager", "sendMsg::" + DCCharUtils.showResult16Str(sendMsg));
		// 获得返回消息
		byte[] receiveRes = sendOrder(sendMsg, 0);
		DCCharUtils.showLogD("BlueManager", "receiveRes::"+DCCharUtils.showResult16Str(receiveRes));

		// 判断数据是否正确
		if(checkData(resMap, receiveRes, (char) 0xF1, (char) 0x01))
			return resMap;

		// Replies of six bytes or fewer, and replies whose status is not 0x30 0x30, end as 0001
		// below.
		if(receiveRes.length > 5){
			byte sw1 = receiveRes[4];
			byte sw2 = receiveRes[5];
			if(sw1 == 0x30 && sw2 == 0x30){
				resMap.put("0000", "0000");
				int resLen = receiveRes.length - 6;
				byte[] rb = new byte[resLen];
				System.arraycopy(receiveRes, 6, rb, 0, resLen);
				ArrayList<TLVModel> tList = DCCharUtils.praseTLVStr(rb);
				Map<String, String> tm = list2Map(tList, 1);
				String tm6 = tm.get("06");
				int tml6 = tm6.length();
				StringBuffer sbf = new StringBuffer();
				for(int i=0; i<tml6; i++){
					char tmc6 = tm6.charAt(i);
					// vType 1 maps each byte to a char from 0 to 255, so this drops exactly the
					// 0xFF bytes and keeps the other chars in order.
					if(tmc6 != 0xFF){
						sbf.append(tmc6+"");
					}
				}
				tm.put("06", sbf.toString());
				resMap.putAll(tm);
				return resMap;
			} 
		} 
		resMap.put("0000", "0001");
		return resMap;
	}

	/**
	 * 获取电池状态
	 */
	public Map<String, String> getBatteryStatus() throws Exception {
		// Sends command 1D 10 with no payload. On success, the reply TLV values are returned as
		// hex text (vType 2) next to status 0000.
		DCCharUtils.showLogD("BlueManager", "getBatteryStatus...");
		Map<String, String> resMap = new HashMap<String, String>();

		// 判断是否连接
		if (!isConnected) {
			resMap.put("0000", "0004");
			return resMap;
		}

		dealSSC();
		// 生成发送消息
		sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', '/', (char) 0x1D,
				(char) 0x10, orderSSC, null, (char) 0x03);
		DCCharUtils.showLogD("BlueManager", "sendMsg::" + DCCharUtils.showResult16Str(sendMsg));
		// 获得返回消息
		byte[] receiveRes = sendOrder(sendMsg, 0);
		DCCharUtils.showLogD("BlueManager", "receiveRes::"+DCCharUtils.showResult16Str(receiveRes));

		// 判断数据是否正确
		if(checkData(resMap, receiveRes, (char) 0x1D, (char) 0x10))
			return resMap;

		if(receiveRes.length > 5){
			byte sw1 = receiveRes[4];
			byte sw2 = receiveRes[5];
			if(sw1 == 0x30 && sw2 == 0x30){
				resMap.put("0000", "0000");
				int resLen = receiveRes.length - 6;
				byte[] rb = new byte[resLen];
				System.arraycopy(receiveRes, 6, rb, 0, resLen);
				ArrayList<TLVModel> tList = DCCharUtils.praseTLVStr(rb);
				Map<String, String> tm = list2Map(tList, 2);
				String tm1 = tm.get("01");
				tm.put("01", tm1);
				resMap.putAll(tm);
				return resMap;
			} 
		} 
		resMap.put("0000", "0001");
		return resMap;
	}

	/**
	 * 启动刷卡 PBOC标准流程
	 * @param timeout
	 * @return
	 */
	public Map<String, String> startCSwiper(String money, char type, int timeout) {
		// Starts a card read with command D1 21. Tag 01 holds type in two decimal digits, tag 02
		// the timeout in two hex digits, tag 03 the amount from DCCharUtils.dealMoneyStr and tag
		// 04 today's date. The reply wait is timeout + 10, longer than the value sent to the
		// device.
		DCCharUtils.showLogD("BlueManager", "startCSwiper...");
		Map<String, String> resMap = new HashMap<String, String>();

		// 判断是否连接
		if (!isConnected) {
			resMap.put("0000", "0004");
			return resMap;
		}
		dealSSC();
		// type is used as a number, and only its last two decimal digits are kept: 5 gives "05",
		// 123 gives "23".
		String tt = Integer.toString(type);
		int ttl = tt.length();
		if(ttl == 1){
			tt = "0"+tt;
		} else if(ttl > 2){
			tt = tt.substring(ttl-2);
		}
		String tlvStr1 = packSendTLV("01", tt);
		// Only the last two hex digits are kept: 60 is sent as "3c", and 300 (hex 12c) is sent as
		// "2c".
		String tot = Integer.toHexString(timeout);
		int totl = tot.length();
		if(totl == 1){
			tot = "0"+tot;
		} else if(totl > 2){
			tot = tot.substring(totl-2);
		}
		String tlvStr2 = packSendTLV("02", tot);
		
		String tlvStr3 = packSendTLV("03", DCCharUtils.dealMoneyStr(money));
		String tlvStr4 = packSendTLV("04", sdf_Tag_9A.format(new Date()));

		String tlvStr = tlvStr1+tlvStr2+tlvStr3+tlvStr4;

		byte[] apduStr = DCCharUtils.hexString2ByteArray(tlvStr);

		// 生成发送消息
		sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', '/', (char) 0xD1,
				(char) 0x21, orderSSC, apduStr, (char) 0x03);

		// 获得返回消息
		byte[] receiveRes = sendOrder(sendMsg, timeout+10);
		DCCharUtils.showLogD("BlueManager", "receiveRes::"+DCCharUtils.showResult16Str(receiveRes));

		// 判断数据是否正确
		if(checkData(resMap, receiveRes, (char) 0xD1, (char) 0x21))
			return resMap;

		if(receiveRes.length > 5){
			byte sw1 = receiveRes[4];
			byte sw2 = receiveRes[5];
			if(sw1 == 0x30 && sw2 == 0x30){
				resMap.put("0000", "0000");
				int resLen = receiveRes.length - 6;
				byte[] rb = new byte[resLen];
				System.arraycopy(receiveRes, 6, rb, 0, resLen);
				ArrayList<TLVModel> tList = DCCharUtils.praseTLVStr(rb);
				if (tList != null) {
					Map<String, String> tm = list2Map(tList, 1);
					if (tm != null) {
						resMap.putAll(tm);
					}
				}
				return resMap;
			} 
		} 
		resMap.put("0000", "0001");
		return resMap;
	}

	/**
	 * 获取卡号
	 * @return
	 */
	public Map<String, String> getCardNumber() {
		// Sends command D1 22 with tag 01 = 06 and a fixed tag 02 value. On success, the reply
		// values are returned as hex text.
		DCCharUtils.showLogD("BlueManager", "getCardNumber...");
		Map<String, String> resMap = new HashMap<String, String>();
		// 判断是否连接
		if (!isConnected) {
			resMap.put("0000", "0004");
			return resMap;
		}

		dealSSC();

		String tlvStr1 = packSendTLV("01", "06");

		String tag2Data = "00000000ffffff000000";

		String tlvStr2 = packSendTLV("02", tag2Data);

		String tlvStr = tlvStr1+tlvStr2;
		byte[] apduStr = DCCharUtils.hexString2ByteArray(tlvStr);

		// 生成发送消息
		sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', '/', (char) 0xD1,
				(char) 0x22, orderSSC, apduStr, (char) 0x03);

		// 获得返回消息
		byte[] receiveRes = sendOrder(sendMsg, 0);
		DCCharUtils.showLogD("BlueManager", "receiveRes::"+DCCharUtils.showResult16Str(receiveRes));

		// 判断数据是否正确
		if(checkData(resMap, receiveRes, (char) 0xD1, (char) 0x22))
			return resMap;

		if(receiveRes.length > 5){
			byte sw1 = receiveRes[4];
			byte sw2 = receiveRes[5];
			if(sw1 == 0x30 && sw2 == 0x30){
				resMap.put("0000", "0000");
				int resLen = receiveRes.length - 6;
				byte[] rb = new byte[resLen];
				System.arraycopy(receiveRes, 6, rb, 0, resLen);
				ArrayList<TLVModel> tList = DCCharUtils.praseTLVStr(rb);
				Map<String, String> tm = list2Map(tList, 2);
				resMap.putAll(tm);
				return resMap;
			} 
		} 
		resMap.put("0000", "0001");
		return resMap;
	}

	/**
	 * 获得ic卡序列号
	 *
	 * @return
	 */
	public Map<String, String> getICCardNum() {
		// Sends command 1C 5A with no payload. The reply holds one outer TLV whose value is itself
		// hex TLV text, so it is parsed twice, and the inner tags are returned as hex.
		DCCharUtils.showLogD("BlueManager", "getICCardNum...");
		Map<String, String> resMap = new HashMap<String, String>();
		// 判断是否连接
		if (!isConnected) {
			resMap.put("0000", "0004");
			return resMap;
		}

		byte[] apduStr = null;
		dealSSC();
		// 生成发送消息
		sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', '/', (char) 0x1C, (char) 0x5A,
				orderSSC, apduStr, (char) 0x03);
		// 获得返回消息
		byte[] receiveRes = sendOrder(sendMsg, 0);
		DCCharUtils.showLogD("BlueManager", "receiveRes::"+DCCharUtils.showResult16Str(receiveRes));
		// 判断数据是否正确
		if(checkData(resMap, receiveRes, (char) 0x1C, (char) 0x5A))
			return resMap;
		if(receiveRes.length > 5){
			byte sw1 = receiveRes[4];
			byte sw2 = receiveRes[5];
			if(sw1 == 0x30 && sw2 == 0x30){
				resMap.put("0000", "0000");
				int resLen = receiveRes.length - 6;
				byte[] rb = new byte[resLen];
				System.arraycopy(receiveRes, 6, rb, 0, resLen);
				ArrayList<TLVModel> tList = DCCharUtils.praseTLVStr(rb);
				if(tList == null){
					resMap.put("0000", "0001");
					return resMap;
				}
				// Only the first outer element is read; a missing or empty value ends as 0001.
				String conStr = tList.get(0).getValue();
				if (conStr == null || "".equals(conStr)) {
					resMap.put("0000", "0001");
					return resMap;
				}
				tList = DCCharUtils.praseTLVStr(DCCharUtils.hexString2ByteArray(conStr));
				Map<String, String> tm = list2Map(tList, 2);
				resMap.putAll(tm);

				return resMap;
			} 
		} 
		resMap.put("0000", "0001");
		return resMap;
	}


	/**
	 * 获得加密的pinblock
	 * @return
	 */
	public Map<String, String> getPinBlock(byte[] PinByte, int type) {
		// Sends command 1A 21 with PinByte in tag 01 and type as one byte in tag 02; the reply
		// values are returned as hex text.
		DCCharUtils.showLogD("BlueManager", "getPinBlock...");
		Map<String, String> resMap = new HashMap<String, String>();
		// 判断是否连接
		if (!isConnected) {
			resMap.put("0000", "0004");
			return resMap;
		}

		dealSSC();
		// 生成发送消息
		String tlvStr1 = packSendTLV("01", DCCharUtils.showResult16Str(PinByte));

		String tlvStr2 = packSendTLV("02", DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(""+(char)type)));

		String tlvStr = tlvStr1+tlvStr2;
		byte[] apduStr = DCCharUtils.hexString2ByteArray(tlvStr);
		sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', '/', (char) 0x1A,
				(char) 0x21, orderSSC, apduStr, (char) 0x03);
		// 获得返回消息
		byte[] receiveRes = sendOrder(sendMsg, 0);
		DCCharUtils.showLogD("BlueManager", "receiveRes::"+DCCharUtils.showResult16Str(receiveRes));
		// 判断数据是否正确
		if(checkData(resMap, receiveRes, (char) 0x1A, (char) 0x21))
			return resMap;
		if(receiveRes.length > 5){
			byte sw1 = receiveRes[4];
			byte sw2 = receiveRes[5];
			if(sw1 == 0x30 && sw2 == 0x30){
				resMap.put("0000", "0000");
				int resLen = receiveRes.length - 6;
				byte[] rb = new byte[resLen];
				System.arraycopy(receiveRes, 6, rb, 0, resLen);
				ArrayList<TLVModel> tList = DCCharUtils.praseTLVStr(rb);
				Map<String, String> tm = list2Map(tList, 2);
				resMap.putAll(tm);
				return resMap;
			} 
		} 
		resMap.put("0000", "0001");
		return resMap;
	}

	/**
	 * 获得加密的pin
	 *
	 * @param cardType 卡类型
	 * @param tradeType 交易类型
	 * @param money 金额
	 * @param timeout 超时时间
	 *
	 * @return
	 */
	public Map<String, String> getPinBlock(int cardType, int tradeType, String money, int timeout) {
		DCCharUtils.showLogD("BlueManager", "getPinBlock...");
		Map<String, String> resMap = new HashMap<String, String>();
		// 判断是否连接
		if (!isConnected) {
			resMap.put("0000", "0004");
			return resMap;
		}

		dealSSC();
		// 生成发送消息

		int cardTempType = 1;
		// Only cardType 1 is sent as 1; any other card type is sent as 0.
		cardTempType = cardType == 1 ? 1 : 0;
		
		int tradeTempType = 1;
		// Only tradeType 2 is sent as 0 together with the real amount; every other trade type is
		// sent as 1 with an all-zero amount.
		tradeTempType = tradeType == 2 ? 0 : 1;
		
		money = tradeTempType == 1 ? "000000000000" : DCCharUtils.dealMoneyStr(money);
		// Tags 01 to 03 carry timeout, card type and trade type as single bytes, and tag 04
		// carries the amount; the whole packet is sent as command 1E 21.
		String tlvStr1 = packSendTLV("01", DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(""+(char)timeout)));

		String tlvStr2 = packSendTLV("02", DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(""+(char)cardTempType)));

		String tlvStr3 = packSendTLV("03", DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(""+(char)tradeTempType)));

		String tlvStr4 = packSendTLV("04", money);

		String tlvStr = tlvStr1+tlvStr2+tlvStr3+tlvStr4;
		byte[] apduStr = DCCharUtils.hexString2ByteArray(tlvStr);
		sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', '/', (char) 0x1E,
				(char) 0x21, orderSSC, apduStr, (char) 0x03);
		// 获得返回消息
		byte[] receiveRes = sendOrder(sendMsg, 0);
		DCCharUtils.showLogD("BlueManager", "receiveRes::"+DCCharUtils.showResult16Str(receiveRes));
		// 判断数据是否正确
		if(checkData(resMap, receiveRes, (char) 0x1E, (char) 0x21))
			return resMap;
		if(receiveRes.length > 5){
			byte sw1 = receiveRes[4];
			byte sw2 = receiveRes[5];
			if(sw1 == 0x30 && sw2 == 0x30){
				resMap.put("0000", "0000");
				int resLen = receiveRes.length - 6;
				byte[] rb = new byte[resLen];
				System.arraycopy(receiveRes, 6, rb, 0, resLen);
				ArrayList<TLVModel> tList = DCCharUtils.praseTLVStr(rb);
				if (tList == null) {
					resMap.put("0000", "0001");
					return resMap;
				}
				Map<String, String> tm = list2Map(tList, 2);
				if (tm == null) {
					resMap.put("0000", "0001");
					return resMap;
				}
				resMap.putAll(tm);
				return resMap;
			}
		}
		resMap.put("0000", "0001");
		return resMap;
	}

	/**
	 * 获得pin输入状态
	 *
	 * @return
	 */
	public Map<String, String> getPINInputState() {
		// Builds an inner TLV list from the current date (9A), the current time (9F21), zero
		// amounts and fixed values, wraps it in outer tag 01 and sends it as command 1C 00. The
		// nested reply comes back with text values (vType 1).
		DCCharUtils.showLogD("BlueManager", "getPINInputState...");
		Map<String, String> resMap = new HashMap<String, String>();
		// 判断是否连接
		if (!isConnected) {
			resMap.put("0000", "0004");
			return resMap;
		}
		// 生成发送消息
		String v0 = sdf_Tag_9A.format(new Date());
		String v1 = sdf_Tag_9F21.format(new Date());
		String v2 = "000000000000";
		String v3 = "000000000000";
		String v4 = "31";
		String v5 = "01";
		String v6 = "00";
		String v7 = "06";
		String v8 = "01";
		String v9 = "00";
		String v10 = "";
		String v11 = "9F33959F1A9A9F37829F369F269F109C9F025F2A9F039F349F27849F74DF75DF785A575F24995F34";

		String tag0 = "";
		String tag1 = "";
		String tag2 = "";
		String tag3 = "";
		String tag4 = "";
		String tag5 = "";
		String tag6 = "";
		String tag7 = "";
		String tag8 = "";
		String tag9 = "";
		String tag10 = "";
		String tag11 = "";

		if (v0 != null && !"".equals(v0))
			tag0 = packSendTLV("9A", v0);
		if (v1 != null && !"".equals(v1)) {
			tag1 = packSendTLV("9F21", v1);
		}
		if (v2 != null && !"".equals(v2))
			tag2 = packSendTLV("9F02", v2);
		if (v3 != null && !"".equals(v3))
			tag3 = packSendTLV("9F03", v3);
		if (v4 != null && !"".equals(v4))
			tag4 = packSendTLV("9C", v4);
		if (v5 != null && !"".equals(v5))
			tag5 = packSendTLV("DF7C", v5);
		if (v6 != null && !"".equals(v6))
			tag6 = packSendTLV("DF70", v6);
		if (v7 != null && !"".equals(v7))
			tag7 = packSendTLV("DF71", v7);
		if (v8 != null && !"".equals(v8))
			tag8 = packSendTLV("DF72", v8);
		if (v9 != null && !"".equals(v9))
			tag9 = packSendTLV("DF73", v9);
		// v10 is empty, so tag DF74 is never part of the packet.
		if (v10 != null && !"".equals(v10))
			tag10 = packSendTLV("DF74", v10);
		if (v11 != null && !"".equals(v11))
			tag11 = packSendTLV("DF35", v11);

		String tlvStr = tag0 + tag1 + tag2 + tag3 + tag4
				+ tag5 + tag6 + tag7 + tag8 + tag9 + tag10 + tag11;

		DCCharUtils.showLogD("BlueManager", "tlvStr::"+tlvStr);

		String tlvStr_2 = packSendTLV("01", tlvStr);

		byte[] apduStr = DCCharUtils.hexString2ByteArray(tlvStr_2);

		sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', '/', (char) 0x1C,
				(char) 0x00, orderSSC, apduStr, (char) 0x03);
		// 获得返回消息
		byte[] receiveRes = sendOrder(sendMsg, 0);
		DCCharUtils.showLogD("BlueManager", "receiveRes::"+DCCharUtils.showResult16Str(receiveRes));
		// 判断数据是否正确
		if(checkData(resMap, receiveRes, (char) 0x1C, (char) 0x00))
			return resMap;
		if(receiveRes.length > 5){
			byte sw1 = receiveRes[4];
			byte sw2 = receiveRes[5];
			if(sw1 == 0x30 && sw2 == 0x30){
				resMap.put("0000", "0000");
				int resLen = receiveRes.length - 6;
				byte[] rb = new byte[resLen];
				System.arraycopy(receiveRes, 6, rb, 0, resLen);
				ArrayList<TLVModel> tList = DCCharUtils.praseTLVStr(rb);
				if(tList == null){
					resMap.put("0000", "0001");
					return resMap;
				}
				String conStr = tList.get(0).getValue();
				if (conStr == null || "".equals(conStr)) {
					resMap.put("0000", "0001");
					return resMap;
				}
				tList = DCCharUtils.praseTLVStr(DCCharUtils.hexString2ByteArray(conStr));
				Map<String, String> tm = list2Map(tList, 1);
				resMap.putAll(tm);
				return resMap;
			} 
		} 
		resMap.put("0000", "0001");
		return resMap;
	}

	/**
	 * 进行pboc标准流程
	 *
	 * @param tradeType
	 * @return
	 */
	public Map<String, String> dealPBOCStandTrans(
			int tradeType, String money) {
		// Sends the inner TLV list as command 1C 05 and parses the nested reply with values kept
		// as hex. It adds entry 55, built by Command1C05Entity.get55Reg from those values and
		// tradeType, and a 5F24 entry that is "" when the device sent none.
		DCCharUtils.showLogD("BlueManager", "dealPBOCStandTrans...");
		Map<String, String> resMap = new HashMap<String, String>();
		// 判断是否连接
		if (!isConnected) {
			resMap.put("0000", "0004");
			return resMap;
		}

		/* 生成发送消息----- */
		String v0 = "";
		String v1 = "";
		String v2 = "";
		String v3 = "000000000000";
		String v4 = "";
		String v5 = "01";
		String v6 = "00";
		String v7 = "06";
		String v8 = "01";
		String v9 = "00";
		String v10 = "";
		String v11 = "";

		// tradeType 4 sends a zero amount and 9C = 31, type 2 sends the given amount and 9C = 00,
		// and type 3 sends the amount and 9C = 20 with a shorter DF35 list. Any other value leaves
		// 9F02, 9C and DF35 empty, so they are left out of the packet.
		if(tradeType == 4){
			v2 = "000000000000";
			v4 = "31";
			v11 = "9F33959F1A9A9F37829F369F269F109C9F025F2A9F039F349F27849F74DF75DF785A575F245F349F359F41";
		}

		if(tradeType == 2){
			v2 = DCCharUtils.dealMoneyStr(money);
			v4 = "00";
			v11 = "9F33959F1A9A9F37829F369F269F109C9F025F2A9F039F349F27849F74DF75DF785A575F245F349F359F41";
		}
		
		if(tradeType == 3){
			v2 = DCCharUtils.dealMoneyStr(money);
			v4 = "20";
			v11 = "9F33959F1A9A9F37829F369F269F109C9F025F2A9F039F349F27849F74DF75DF785A575F245F34";
		}
		
		v0 = sdf_Tag_9A.format(new Date());
		v1 = sdf_Tag_9F21.format(new Date());

		// Each value is replaced by its TLV text, or by "" when it is empty, so the plain
		// concatenation below contains only the filled tags.
		if (v0 != null && !"".equals(v0))
			v0 = packSendTLV("9A", v0);
		else{
			v0 = "";
		}
		if (v1 != null && !"".equals(v1)) {
			v1 = packSendTLV("9F21", v1);
		}else{
			v1 = "";
		}
		if (v2 != null && !"".equals(v2))
			v2 = packSendTLV("9F02", v2);
		else{
			v2 = "";
		}
		if (v3 != null && !"".equals(v3))
			v3 = packSendTLV("9F03", v3);
		else{
			v3 = "";
		}
		if (v4 != null && !"".equals(v4))
			v4 = packSendTLV("9C", v4);
		else{
			v4 = "";
		}
		if (v5 != null && !"".equals(v5))
			v5 = packSendTLV("DF7C", v5);
		else{
			v5 = "";
		}
		if (v6 != null && !"".equals(v6))
			v6 = packSendTLV("DF70", v6);
		else{
			v6 = "";
		}
		if (v7 != null && !"".equals(v7))
			v7 = packSendTLV("DF71", v7);
		else{
			v7 = "";
		}
		if (v8 != null && !"".equals(v8))
			v8 = packSendTLV("DF72", v8);
		else{
			v8 = "";
		}
		if (v9 != null && !"".equals(v9))
			v9 = packSendTLV("DF73", v9);
		else{
			v9 = "";
		}
		if (v10 != null && !"".equals(v10))
			v10 = packSendTLV("DF74", v10);
		else{
			v10 = "";
		}
		if (v11 != null && !"".equals(v11))
			v11 = packSendTLV("DF35", v11);
		else{
			v11 = "";
		}

		String tlvStr = v0 + v1 + v2 + v3 + v4
				+ v5 + v6 + v7 + v8 + v9 + v10 + v11;

		DCCharUtils.showLogD("BlueManager", "tlvStr::"+tlvStr);

		// The inner list is wrapped once more as tag 01, so packSendTLV picks a longer length form
		// when the inner text exceeds 0xFE hex digits.
		tlvStr = packSendTLV("01", tlvStr);

		byte[] apduStr = DCCharUtils.hexString2ByteArray(tlvStr);

		sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', '/', (char) 0x1C,
				(char) 0x05, orderSSC, apduStr, (char) 0x03);

		// 获得返回消息
		byte[] receiveRes = sendOrder(sendMsg, 0);
		DCCharUtils.showLogD("BlueManager", "receiveRes::"+DCCharUtils.showResult16Str(receiveRes));
		// 判断数据是否正确
		if(checkData(resMap, receiveRes, (char) 0x1C, (char) 0x05))
			return resMap;
		if(receiveRes.length > 5){
			byte sw1 = receiveRes[4];
			byte sw2 = receiveRes[5];
			if(sw1 == 0x30 && sw2 == 0x30){
				resMap.put("0000", "0000");
				int resLen = receiveRes.length - 6;
				byte[] rb = new byte[resLen];
				System.arraycopy(receiveRes, 6, rb, 0, resLen);
				ArrayList<TLVModel> tList = DCCharUtils.praseTLVStr(rb);
				if(tList == null){
					resMap.put("0000", "0001");
					return resMap;
				}
				String conStr = tList.get(0).getValue();
				if (conStr == null || "".equals(conStr)) {
					resMap.put("0000", "0001");
					return resMap;
				}
				// The outer value is itself hex TLV text, so it is converted back to bytes and
				// parsed a second time.
				tList = DCCharUtils.praseTLVStr(DCCharUtils.hexString2ByteArray(conStr));
				Map<String, String> tm = list2Map(tList, 2);
				if (tm == null) {
					resMap.put("0000", "0001");
					return resMap;
				}

				// 组装55域
				String region_55_Str = Command1C05Entity.get55Reg(tm, tradeType);
				// Makes sure callers always find a 5F24 key, even when it is empty.
				String s = tm.get("5F24") == null ? "" : tm.get("5F24");
				
				tm.put("55", region_55_Str);
				tm.put("5F24", s);
				resMap.putAll(tm);
				return resMap;
			} 

		} 
		resMap.put("0000", "0001");
		return resMap;
	}

	/**
	 * 进行pboc标准流程
	 *
	 * @param tradeType 
	 * @return
	 */
	public Map<String, String> dealPBOCStandTransEMV(
			int tradeType, String money) {
		// Builds the same packet as dealPBOCStandTrans for each tradeType, but sends command 1C
		// 08; the reply is read the same way and also gains entries 55 and 5F24.
		DCCharUtils.showLogD("BlueManager", "dealPBOCStandTrans...");
		Map<String, String> resMap = new HashMap<String, String>();

		/* 生成发送消息----- */
		String v0 = "";
		String v1 = "";
		String v2 = "";
		String v3 = "000000000000";
		String v4 = "";
		String v5 = "01";
		String v6 = "00";
		String v7 = "06";
		String v8 = "01";
		String v9 = "00";
		String v10 = "";
		String v11 = "";

		if(tradeType == 4){
			v2 = "000000000000";
			v4 = "31";
			v11 = "9F33959F1A9A9F37829F369F269F109C9F025F2A9F039F349F27849F74DF75DF785A575F245F349F359F41";
		}
		
		if(tradeType == 2){
			v2 = DCCharUtils.dealMoneyStr(money);
			v4 = "00";
			v11 = "9F33959F1A9A9F37829F369F269F109C9F025F2A9F039F349F27849F74DF75DF785A575F245F349F359F41";
		}
		
		if(tradeType == 3){
			v2 = DCCharUtils.dealMoneyStr(money);
			v4 = "20";
			v11 = "9F33959F1A9A9F37829F369F269F109C9F025F2A9F039F349F27849F74DF75DF785A575F245F34";
		}
		
		v0 = sdf_Tag_9A.format(new Date());
		v1 = sdf_Tag_9F21.format(new Date());

		if (v0 != null && !"".equals(v0))
			v0 = packSendTLV("9A", v0);
		else{
			v0 = "";
		}
		if (v1 != null && !"".equals(v1)) {
			v1 = packSendTLV("9F21", v1);
		}else{
			v1 = "";
		}
		if (v2 != null && !"".equals(v2))
			v2 = packSendTLV("9F02", v2);
		else{
			v2 = "";
		}
		if (v3 != null && !"".equals(v3))
			v3 = packSendTLV("9F03", v3);
		else{
			v3 = "";
		}
		if (v4 != null && !"".equals(v4))
			v4 = packSendTLV("9C", v4);
		else{
			v4 = "";
		}
		if (v5 != null && !"".equals(v5))
			v5 = packSendTLV("DF7C", v5);
		else{
			v5 = "";
		}
		if (v6 != null && !"".equals(v6))
			v6 = packSendTLV("DF70", v6);
		else{
			v6 = "";
		}
		if (v7 != null && !"".equals(v7))
			v7 = packSendTLV("DF71", v7);
		else{
			v7 = "";
		}
		if (v8 != null && !"".equals(v8))
			v8 = packSendTLV("DF72", v8);
		else{
			v8 = "";
		}
		if (v9 != null && !"".equals(v9))
			v9 = packSendTLV("DF73", v9);
		else{
			v9 = "";
		}
		if (v10 != null && !"".equals(v10))
			v10 = packSendTLV("DF74", v10);
		else{
			v10 = "";
		}
		if (v11 != null && !"".equals(v11))
			v11 = packSendTLV("DF35", v11);
		else{
			v11 = "";
		}

		String tlvStr = v0 + v1 + v2 + v3 + v4
				+ v5 + v6 + v7 + v8 + v9 + v10 + v11;

		DCCharUtils.showLogD("BlueManager", "tlvStr::"+tlvStr);

		tlvStr = packSendTLV("01", tlvStr);

		byte[] apduStr = DCCharUtils.hexString2ByteArray(tlvStr);

		sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', '/', (char) 0x1C,
				(char) 0x08, orderSSC, apduStr, (char) 0x03);

		// 获得返回消息
		byte[] receiveRes = sendOrder(sendMsg, 0);
		DCCharUtils.showLogD("BlueManager", "receiveRes::"+DCCharUtils.showResult16Str(receiveRes));
		// 判断数据是否正确
		if(checkData(resMap, receiveRes, (char) 0x1C, (char) 0x08))
			return resMap;
		if(receiveRes.length > 5){
			byte sw1 = receiveRes[4];
			byte sw2 = receiveRes[5];
			if(sw1 == 0x30 && sw2 == 0x30){
				resMap.put("0000", "0000");
				int resLen = receiveRes.length - 6;
				byte[] rb = new byte[resLen];
				System.arraycopy(receiveRes, 6, rb, 0, resLen);
				ArrayList<TLVModel> tList = DCCharUtils.praseTLVStr(rb);
				if(tList == null){
					resMap.put("0000", "0001");
					return resMap;
				}
				String conStr = tList.get(0).getValue();
				if (conStr == null || "".equals(conStr)) {
					resMap.put("0000", "0001");
					return resMap;
				}
				tList = DCCharUtils.praseTLVStr(DCCharUtils.hexString2ByteArray(conStr));
				Map<String, String> tm = list2Map(tList, 2);
				if (tm == null) {
					resMap.put("0000", "0001");
					return resMap;
				}

				// 组装55域
				String region_55_Str = Command1C05Entity.get55Reg(tm, tradeType);
				String s = tm.get("5F24") == null ? "" : tm.get("5F24");
				
				tm.put("55", region_55_Str);
				tm.put("5F24", s);
				resMap.putAll(tm);
				return resMap;
			} 

		} 
		resMap.put("0000", "0001");
		return resMap;
	}

	/**
	 * 执行pboc交易 请求联机后，完成pboc流程
	 *
	 * @param aData
	 * @param cData
	 * @return
	 */
	public Map<String, String> dealPBOCStandTrans_Two(
			byte[] aData, byte[] cData) {
		// Continues a transaction with command 1C 06. With both arguments null, no payload is
		// sent. Otherwise aData goes in as tag 8A, and tags 71, 72 and 91 are copied from cData,
		// itself parsed as TLV, into an inner list wrapped in tag 01. The nested reply is returned
		// with text values (vType 1).
		DCCharUtils.showLogD("BlueManager", "dealPBOCStandTrans_Two...");
		Map<String, String> resMap = new HashMap<String, String>();
		// 判断是否连接
		if (!isConnected) {
			resMap.put("0000", "0004");
			return resMap;
		}

		/* 生成发送消息----- */
		if(aData == null && cData == null){
			sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', '/', (char) 0x1C,
					(char) 0x06, orderSSC, null, (char) 0x03);
		} else {
			String v1 = DCCharUtils.showResult16Str(aData);
			// v2 stays empty, so tag 89 is never sent.
			String v2 = "";
			String v3 = "";
			String v4 = "";
			String v5 = "";
			if(cData != null){
				ArrayList<TLVModel> tmList = DCCharUtils.praseTLVStr(cData);
				// cData values stay as hex (vType 2), so they can be placed back into TLVs
				// unchanged.
				Map<String, String> tMap = list2Map(tmList, 2);
				String reg_55_71 = tMap.get("71");
				if(reg_55_71 != null && !"".equals(reg_55_71)){
					v3 = reg_55_71;
				}
				String reg_55_72 = tMap.get("72");
				if(reg_55_72 != null && !"".equals(reg_55_72)){
					v4 = reg_55_72;
				}
				String reg_55_91 = tMap.get("91");
				if(reg_55_91 != null && !"".equals(reg_55_91)){
					v5 = reg_55_91;
				}
			}

			if (v1 != null && !"".equals(v1))
				v1 = packSendTLV("8A", v1);
			else{
				v1 = "";
			}
			if (v2 != null && !"".equals(v2))
				v2 = packSendTLV("89", v2);
			else{
				v2 = "";
			}
			if (v3 != null && !"".equals(v3)) {
				v3 = packSendTLV("71", v3);
			}else{
				v3 = "";
			}
			if (v4 != null && !"".equals(v4))
				v4 = packSendTLV("72", v4);
			else{
				v4 = "";
			}
			if (v5 != null && !"".equals(v5))
				v5 = packSendTLV("91", v5);
			else{
				v5 = "";
			}

			String tlvStr = v1 + v2 + v3 + v4 + v5;

			DCCharUtils.showLogD("BlueManager", "tlvStr::"+tlvStr);

			tlvStr = packSendTLV("01", tlvStr);

			byte[] apduStr = DCCharUtils.hexString2ByteArray(tlvStr);

			sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', '/', (char) 0x1C,
					(char) 0x06, orderSSC, apduStr, (char) 0x03);
		}

		// 获得返回消息
		byte[] receiveRes = sendOrder(sendMsg, 0);
		DCCharUtils.showLogD("BlueManager", "receiveRes::"+DCCharUtils.showResult16Str(receiveRes));
		// 判断数据是否正确
		if(checkData(resMap, receiveRes, (char) 0x1C, (char) 0x06))
			return resMap;
		if(receiveRes.length > 5){
			byte sw1 = receiveRes[4];
			byte sw2 = receiveRes[5];
			if(sw1 == 0x30 && sw2 == 0x30){
				resMap.put("0000", "0000");
				int resLen = receiveRes.length - 6;
				byte[] rb = new byte[resLen];
				System.arraycopy(receiveRes, 6, rb, 0, resLen);
				ArrayList<TLVModel> tList = DCCharUtils.praseTLVStr(rb);
				if(tList == null){
					resMap.put("0000", "0001");
					return resMap;
				}
				String conStr = tList.get(0).getValue();
				if (conStr == null || "".equals(conStr)) {
					resMap.put("0000", "0001");
					return resMap;
				}
				tList = DCCharUtils.praseTLVStr(DCCharUtils.hexString2ByteArray(conStr));
				Map<String, String> tm = list2Map(tList, 1);
				resMap.putAll(tm);
				return resMap;
			} 

		} 
		resMap.put("0000", "0001");
		return resMap;
	}

	/**
	 * pboc交易结束，退卡
	 *
	 * @return
	 */
	public Map<String, String> pbocTransEnd(int type) {
		// Sends command 1C 07 with type in tag 01 as two hex digits (10 becomes "0a"). On success,
		// the reply TLVs are returned as text.
		DCCharUtils.showLogD("BlueManager", "pbocTransEnd...");
		Map<String, String> resMap = new HashMap<String, String>();
		// 判断是否连接
		if (!isConnected) {
			resMap.put("0000", "0004");
			return resMap;
		}

		/* 生成发送消息 */
		String ts = Integer.toHexString(type);
		if(ts.length() == 1)
			ts = "0" + ts;
		String tlvStr = packSendTLV("01", ts);

		byte[] apduStr = DCCharUtils.hexString2ByteArray(tlvStr);

		sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', '/', (char) 0x1C,
				(char) 0x07, orderSSC, apduStr, (char) 0x03);

		// 获得返回消息
		byte[] receiveRes = sendOrder(sendMsg, 0);
		DCCharUtils.showLogD("BlueManager", "receiveRes::"+DCCharUtils.showResult16Str(receiveRes));
		// 判断数据是否正确
		if(checkData(resMap, receiveRes, (char) 0x1C, (char) 0x07))
			return resMap;
		if(receiveRes.length > 5){
			byte sw1 = receiveRes[4];
			byte sw2 = receiveRes[5];
			if(sw1 == 0x30 && sw2 == 0x30){
				resMap.put("0000", "0000");
				int resLen = receiveRes.length - 6;
				byte[] rb = new byte[resLen];
				System.arraycopy(receiveRes, 6, rb, 0, resLen);
				ArrayList<TLVModel> tList = DCCharUtils.praseTLVStr(rb);
				Map<String, String> tm = list2Map(tList, 1);
				resMap.putAll(tm);
				return resMap;
			} 

		} 
		resMap.put("0000", "0001");
		return resMap;
	}

	/**
	 * 处理冲正交易
	 *
	 * @param type
	 *            为 0 时不解析返回数据
	 * @return
	 */
	public Map<String, String> dealReversalTrans(int type) {
		// Sends command 1C 09 with type in tag 01, in the same form as pbocTransEnd. For type 0, a
		// success returns only the status; other types parse a nested reply into text values.
		DCCharUtils.showLogD("BlueManager", "reversalTrans...");
		Map<String, String> resMap = new HashMap<String, String>();
		// 判断是否连接
		if (!isConnected) {
			resMap.put("0000", "0004");
			return resMap;
		}

		/* 生成发送消息 */
		String ts = Integer.toHexString(type);
		if(ts.length() == 1)
			ts = "0"+ts;
		String tlvStr = packSendTLV("01", ts);

		byte[] apduStr = DCCharUtils.hexString2ByteArray(tlvStr);

		sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', '/', (char) 0x1C,
				(char) 0x09, orderSSC, apduStr, (char) 0x03);

		// 获得返回消息
		byte[] receiveRes = sendOrder(sendMsg, 0);
		DCCharUtils.showLogD("BlueManager", "receiveRes::"+DCCharUtils.showResult16Str(receiveRes));
		// 判断数据是否正确
		if(checkData(resMap, receiveRes, (char) 0x1C, (char) 0x09))
			return resMap;
		if(receiveRes.length > 5){
			byte sw1 = receiveRes[4];
			byte sw2 = receiveRes[5];
			if(sw1 == 0x30 && sw2 == 0x30){
				resMap.put("0000", "0000");
				if(type == 0){
					return resMap;
				}
				int resLen = receiveRes.length - 6;
				byte[] rb = new byte[resLen];
				System.arraycopy(receiveRes, 6, rb, 0, resLen);
				ArrayList<TLVModel> tList = DCCharUtils.praseTLVStr(rb);
				if(tList == null){
					resMap.put("0000", "0001");
					return resMap;
				}
				String conStr = tList.get(0).getValue();
				if (conStr == null || "".equals(conStr)) {
					resMap.put("0000", "0001");
					return resMap;
				}
				tList = DCCharUtils.praseTLVStr(DCCharUtils.hexString2ByteArray(conStr));
				Map<String, String> tm = list2Map(tList, 1);
				resMap.putAll(tm);
				return resMap;
			} 
		} 
		resMap.put("0000", "0001");
		return resMap;
	}


	/**
	 * 设置TAC信息
	 *
	 * @param data
	 *            5 个 TLV 值
	 * @return
	 */
	public boolean setTACInfo(String[] data) {
		// Needs exactly five values, sent as tags 9F06, 9F09, DF11, DF12 and DF13 inside outer tag
		// 01 with command 1C 10. Empty values are left out, and the result is the device's success
		// flag.
		DCCharUtils.showLogD("BlueManager", "setTACInfo...");
		if(!isConnected)
			return false;

		if(data.length != 5)
			return false;

		/* 生成发送消息----- */
		String v1 = data[0];
		String v2 = data[1];
		String v3 = data[2];

		String v4 = data[3];
		String v5 = data[4];

		if (v1 != null && !"".equals(v1))
			v1 = packSendTLV("9F06", v1);
		else{
			v1 = "";
		}
		if (v2 != null && !"".equals(v2)) {
			v2 = packSendTLV("9F09", v2);
		}else{
			v2 = "";
		}
		if (v3 != null && !"".equals(v3))
			v3 = packSendTLV("DF11", v3);
		else{
			v3 = "";
		}
		if (v4 != null && !"".equals(v4))
			v4 = packSendTLV("DF12", v4);
		else{
			v4 = "";
		}
		if (v5 != null && !"".equals(v5))
			v5 = packSendTLV("DF13", v5);
		else{
			v5 = "";
		}


		String tlvStr = v1 + v2 + v3 + v4 + v5;

		DCCharUtils.showLogD("BlueManager", "tlvStr::"+tlvStr);

		tlvStr = packSendTLV("01", tlvStr);

		byte[] apduStr = DCCharUtils.hexString2ByteArray(tlvStr);

		sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', '/', (char) 0x1C,
				(char) 0x10, orderSSC, apduStr, (char) 0x03);

		// 获得返回消息
		byte[] receiveRes = sendOrder(sendMsg, 0);
		DCCharUtils.showLogD("BlueManager", "receiveRes::"+DCCharUtils.showResult16Str(receiveRes));
		return praseRes2Bool(receiveRes, (char) 0x1C, (char) 0x10);
	}


	/**
	 * 设置交易信息
	 *
	 * @param data
	 *            3 个 TLV 值
	 * @return
	 */
	public boolean setTradeInfo(String[] data) {
		// Needs exactly three values, sent as tags 9F1A, 5F2A and 9F1E inside outer tag 01 with
		// command 1C 12. Empty values are left out.
		DCCharUtils.showLogD("BlueManager", "setTradeInfo...");
		if(!isConnected)
			return false;

		if(data.length != 3)
			return false;

		/* 生成发送消息----- */
		String v1 = data[0];
		String v2 = data[1];
		String v3 = data[2];


		if (v1 != null && !"".equals(v1))
			v1 = packSendTLV("9F1A", v1);
		else{
			v1 = "";
		}
		if (v2 != null && !"".equals(v2)) {
			v2 = packSendTLV("5F2A", v2);
		}else{
			v2 = "";
		}
		if (v3 != null && !"".equals(v3))
			v3 = packSendTLV("9F1E", v3);
		else{
			v3 = "";
		}


		String tlvStr = v1 + v2 + v3;

		DCCharUtils.showLogD("BlueManager", "tlvStr::"+tlvStr);

		tlvStr = packSendTLV("01", tlvStr);

		byte[] apduStr = DCCharUtils.hexString2ByteArray(tlvStr);

		sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', '/', (char) 0x1C,
				(char) 0x12, orderSSC, apduStr, (char) 0x03);

		// 获得返回消息
		byte[] receiveRes = sendOrder(sendMsg, 0);
		DCCharUtils.showLogD("BlueManager", "receiveRes::"+DCCharUtils.showResult16Str(receiveRes));
		return praseRes2Bool(receiveRes, (char) 0x1C, (char) 0x12);
	}



	/**
	 * 取消交易
	 *
	 * @return 非阻塞
	 */
	public boolean cancelTrans() {
		// Sends command 1D 08 with one zero byte through sendData_cancleTrans with a limit of 5.
		// It returns true at once, without reading or checking any reply.
		if(!isConnected)
			return false;

		dealSSC();
		String tlvStr = "00";
		byte[] apduStr = DCCharUtils.hexString2ByteArray(tlvStr);
		sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', '/', (char) 0x1D,
				(char) 0x08, orderSSC, apduStr, (char) 0x03);
		// 获得返回消息,非阻塞，直接返回
		connectDevice.sendData_cancleTrans(sendMsg, 5);
		return true;
	}

	/**
	 * 修改蓝牙名称
	 * 
	 * @param btName
	 * @return
	 */
	public boolean modifyBTName(String btName) {
		// Sends command F1 02 with the name's bytes in the platform default charset. The reply is
		// not checked, so true only means the command was sent while connected.
		if(!isConnected)
			return false;
		
		if(btName == null)
			return false;
		
		dealSSC();
		String tlv1 = packSendTLV("01",
				DCCharUtils.showResult16Str(btName.getBytes()));
		String apduStr = tlv1;
		byte[] apduByte = DCCharUtils.hexString2ByteArray(apduStr);

		sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', '/', (char) 0xF1,
				(char) 0x02, orderSSC, apduByte, (char) 0x03);

		sendOrder(sendMsg, 0);
		return true;
	}

	// ====================================================================================================
	/**
	 * 判断返回数据是否存在异常信息
	 *
	 * @param resMap
	 * @param res
	 * @param id1
	 * @param id2
	 * @return
	 */
	private boolean checkData(Map<String, String> resMap, byte[] res, char id1, char id2){
		// Records a failure status in resMap and returns true, or returns false so the caller
		// parses the reply. Null gives 0001 and a bare two-byte 0x30 0x37 reply gives 0002. For
		// replies over five bytes, an id not matching id1 and id2 gives 0006, and status 0x30
		// followed by 0x37, 0x36 or 0x39 gives 0002, 0003 or 0005. Short replies and other status
		// bytes return false.
		if (res == null) {
			resMap.put("0000", "0001");
			return true;
		}
		if(res.length == 2 
				&& res[0] == 0x30 
				&& res[1] == 0x37){
			resMap.put("0000", "0002");
			return true;
		}
		if (res.length > 5) {
			byte oId1 = res[1];
			byte oId2 = res[2];
			byte sw1 = res[4];
			byte sw2 = res[5];
			DCCharUtils.showLogD("BlueManager", "id::"+DCCharUtils.showResult16Str(new byte[]{oId1, oId2}));
			if (DCCharUtils.byte2char(oId1) != id1 || DCCharUtils.byte2char(oId2) != id2) {
				resMap.put("0000", "0006");
				return true;
			}
			if(sw1 == 0x30 && sw2 == 0x37){
				resMap.put("0000", "0002");
				return true;
			}
			if(sw1 == 0x30 && sw2 == 0x36){
				resMap.put("0000", "0003");
				return true;
			}
			if(sw1 == 0x30 && sw2 == 0x39){
				resMap.put("0000", "0005");
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 断开蓝牙
	 * @return
	 */
	public boolean disconnectDevice() {
		// Returns true when no link is marked. Otherwise it clears isConnected before asking
		// ConnectDevice to close, so commands stop even when closing fails, and returns
		// ConnectDevice's answer.
		DCCharUtils.showLogD("BlueManager", "disconnectDevice...");
		boolean isDevice = true;
		if(isConnected){
			if (!isBLE) {
				isConnected = false;
				isDevice = connectDevice.disconnectDevice();
			}
		}
		return isDevice;
	}

	public boolean isConnected() { return isConnected; }

	/**
	 * 设置UUID过滤列表
	 * @param uidStr
	 */
	public void setUUIDFilterList(String... uidStr) {
		// Replaces any earlier list with the given values in order; duplicates are kept.
		uuidList = new ArrayList<String>();
		int usl = uidStr.length;
		for (int i = 0; i < usl; i++) {
			uuidList.add(uidStr[i]);
		}
	}

	/**
	 * 判断蓝牙地址是否已经存在于已扫描到的设备链表中，避免重复操作
	 *
	 * @param addr
	 * @return
	 */
	private boolean ifAddressExist(String addr) {
		// Compares against every stored device without regard to case, so each address is reported
		// once per scan until startDiscovery clears the list.
		for (DcBleDevice devcie : devices) {
			if (addr.equalsIgnoreCase(devcie.getAddress())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 注册外部蓝牙模块状态广播,主要方法由当前实例所提供
	 */
	private void regisitBluetoothReceiver() {
		// Sets isRegist before registering. Priority 1000 lets mReceiver get ordered broadcasts,
		// such as pairing requests, ahead of lower-priority receivers.
		DCCharUtils.showLogD("BlueManager", "regisitBluetoothReceiver...");
		isRegist = true;
		IntentFilter intent = new IntentFilter();
		intent.setPriority(1000);
		intent.addAction(BluetoothDevice.ACTION_FOUND);
		intent.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);// 蓝牙设备的绑定状态改变

		intent.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);// 本地蓝牙的扫描模式改变
		intent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);// 本地蓝牙开或关掉的广播
		intent.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);

		intent.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		intent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

		intent.addAction(BluetoothDevice.ACTION_NAME_CHANGED);

		intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		mContext.registerReceiver(mReceiver, intent);
	}

	/**
	 * Tracks whether mReceiver is registered; unRegistReceive and creatBlueManager both check it.
	 */
	private boolean isRegist;

	/**
	 * Unregistering a receiver that is not registered throws, so the call only happens while
	 * isRegist is true.
	 */
	private void unRegistReceive() {
		DCCharUtils.showLogD("BlueManager", "unRegistReceive...isRegist::"+isRegist);
		if (isRegist)
			mContext.unregisterReceiver(mReceiver);
		isRegist = false;
	}

	/**
	 * Activity生命周期销毁方法
	 */
	public void onDestroy() {
		// Unregisters the receiver, then either stops a running scan or, when none is running,
		// drops the link. blueManager keeps the instance, so a later creatBlueManager call
		// registers the receiver again and reuses it.
		DCCharUtils.showLogD("BlueManager", "blueManager is onDestroy...");
		unRegistReceive();
		if(isScanning){
			stopDiscovery();
		} else if(isConnected){
			disconnectDevice();
		}
	}

	/**
	 * ===============指令包相关方法========================================
	 */
	/**
	 * 处理SSC包序号方法，每次发送指令加上 2
	 */
	private void dealSSC() {
		// Advances the sequence byte placed in the next frame by 2, so 0 becomes 2 and then 4, and
		// restarts at 0x01 when it equals 0xFF. A command must call it before getLRCSendOrder so
		// the frame carries the new value.
		if (orderSSC == 0xFF) {
			orderSSC = 0x01;
		} else {
			orderSSC = (char) (orderSSC + 2);
		}
	}

	/**
	 * 发送指令
	 * @param order
	 * @param outTime
	 * @return
	 */
	private byte[] sendOrder(byte[] order, int outTime) {
		// Blocks until ConnectDevice answers or outTime runs out; 30 is used when outTime is zero
		// or negative. A null answer comes back as null, and a bare two-byte 0x30 0x37 answer
		// comes back untouched. Any other answer is cut down to its data by verifyReVBytes, which
		// gives null when the check fails.
		byte[] revBytes = null;
		if (outTime <= 0)
			outTime = 30;

		if(order != null){
			DCCharUtils.showLogD("BlueManager", "sendBytes::"+DCCharUtils.showResult16Str(order));
		} else {
			DCCharUtils.showLogE("BlueManager", "sendBytes is null...");
		}

		if (isBLE) {
			;
		} else {
			revBytes = connectDevice.sendData(order, outTime);
		}
		if (revBytes == null) {
			return null;
		}
		// This short answer has no length or check bytes, so it must skip verifyReVBytes, and
		// callers test for it before reading any index.
		if(revBytes.length == 2 
				&& revBytes[0] == 0x30 
				&& revBytes[1] == 0x37){
			return revBytes;
		}
		
		DCCharUtils.showLogD("BlueManager", "revBytes::"+DCCharUtils.showResult16Str(revBytes));

		revBytes = verifyReVBytes(revBytes);
		
		DCCharUtils.showLogD("BlueManager", "verifyReVBytes>>>revBytes::"+DCCharUtils.showResult16Str(revBytes));
		
		return revBytes;
	}

	// 验证返回指令数据合法性
	private byte[] verifyReVBytes(byte[] rev) {
		// Reads the data length from bytes 2 and 3 (high, low) and runs
		// DCCharUtils.checkOutStr_XOR over the dataLen + 4 bytes from index 2. On success it
		// returns the dataLen bytes starting at index 4; for dataLen 10, bytes 2 to 15 are checked
		// and bytes 4 to 13 returned. A failed check returns null, which callers report as 0001 or
		// false.
		byte[] revValue = null;
		if (rev != null) {
			byte lenH = rev[2];
			byte lenL = rev[3];
			DCCharUtils.showLogD("BlueManager", "lenH::"+(int) DCCharUtils.byte2char(lenH)
					+">>>lenL::"+(int) DCCharUtils.byte2char(lenL));
			int dataLen = (DCCharUtils.byte2char(lenH) << 8)
					+ DCCharUtils.byte2char(lenL);

			DCCharUtils.showLogD("BlueManager", "dataLen::"+dataLen);
			byte[] tb = new byte[dataLen + 4];

			System.arraycopy(rev, 2, tb, 0, dataLen + 4);
			String xorStr = new String(DCCharUtils.ByteToCharArray(tb));
			// 异或 校验数据合法性
			if (!DCCharUtils.checkOutStr_XOR(xorStr)) {
				DCCharUtils.showLogD("BlueManager", "LRC 校验失败...");
			} else {
				revValue = new byte[dataLen];
				System.arraycopy(rev, 4, revValue, 0, dataLen);
			}
		}
		return revValue;
	}

	// ====================================================================================================
	private DcBleDevice conDevice; // 已连接设备

	/**
	 * 获得已连接设备
	 * @return
	 */
	public DcBleDevice getConnectedDevice() {
		// Returns null unless a link is marked, even though conDevice may still hold the last
		// device.
		if (isConnected) return conDevice;
		return null;
	}

	/**
	 * 返回蓝牙扫描设备数组
	 * @return
	 */
	public List<DcBleDevice> getDeviceList() {
		// Returns the live list rather than a copy: it keeps growing during a scan and is emptied
		// by the next startDiscovery.
		return devices;
	}


	/**
	 * Stores the caller's list itself, so later changes to it affect isMatchFilter; null turns
	 * filtering off.
	 */
	public void setNameFilter(List<String> btNameFilter) {
		m_btNameFilter = btNameFilter;
	}

	/**
	 * 组装TLV数据
	 *
	 * @param t
	 * @param v
	 * @return
	 */
	private String packSendTLV(String t, String v) {
		// Builds TLV as hex text: the tag, a length in bytes (half the number of hex digits in v),
		// then v. Up to 0xFE digits use one length byte, e.g. ("01", "0A0B") gives "01020A0B".
		// From 0x100 to 0x1FE digits, the prefix is 81 plus one byte, so 300 digits give 81 96.
		// Longer values get 82 and two bytes taken from the high and low parts of the digit count.
		String tlvStr = null;
		int l = v.length();
		if (l <= 0xFE) {
			tlvStr = t
					+ DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(""+(char) (l / 2)))
					+ v;
		} else if (0x100 <= l && l <= 0x1FE) {

			tlvStr = t
					+ "81"
					+ DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(""+(char) (l / 2)))
					+ v;
		} else {
			int l1 = l >> 8;
			int l2 = l - (l1 << 8);

			tlvStr = t
					+ "82"
					+ DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(""+(char) (l1 / 2)))
					+ DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(""+(char) (l2 / 2)))
					+ v;
		}
		return tlvStr;
	}


	/**
	 * 判断操作是否正确（返回码 id与指令中的id进行对比，状态码为 0x3030 表示成功）
	 * 
	 * @param b
	 * @param id1
	 * @param id2
	 * @return
	 */
	private boolean praseRes2Bool(byte[] b, char id1, char id2) {
		// True only for a reply of at least six bytes whose bytes 1 and 2 equal id1 and id2 and
		// whose status bytes 4 and 5 are both 0x30; null, short or mismatched replies give false.
		if (b == null || b.length < 6)
			return false;
		byte oId1 = b[1];
		byte oId2 = b[2];
		DCCharUtils.showLogD("BlueManager", "id::"+DCCharUtils.showResult16Str(new byte[] { oId1, oId2 }));
		if (DCCharUtils.byte2char(oId1) != id1 || DCCharUtils.byte2char(oId2) != id2)
			return false;
		byte sw1 = b[4];
		byte sw2 = b[5];
		DCCharUtils.showLogD("BlueManager", "id::"+DCCharUtils.showResult16Str(new byte[] { sw1, sw2 }));
		if (DCCharUtils.byte2char(sw1) == 0x30
				&& DCCharUtils.byte2char(sw2) == 0x30) {
			return true;
		}
		return false;
	}

	/**
	 * 转换为map集合
	 *
	 * @param list
	 * @return
	 */
	private Map<String, String> list2Map(ArrayList<TLVModel> list, int vType) {
		// Keys are the tag in hex, built from one or two tag bytes according to getTLen; elements
		// with any other tag length are skipped, and a repeated tag overwrites the earlier one.
		// vType 0 decodes the hex into a String in the default charset, 1 maps each byte to one
		// char, and any other value keeps the hex text. A null list returns null.
		if (list == null)
			return null;
		Map<String, String> resMap = new HashMap<String, String>();
		int ll = list.size();
		for (int i = 0; i < ll; i++) {
			TLVModel tlvModel = list.get(i);
			int tLen = tlvModel.getTLen();
			char t = tlvModel.getTag();
			char t2 = tlvModel.getTag2();
			int l = tlvModel.getLen();
			String v = "";
			if (vType == 0) {
				v = new String(DCCharUtils.hexString2ByteArray(tlvModel.getValue()));
			} else if (vType == 1) {
				v = new String(DCCharUtils.ByteToCharArray(DCCharUtils.hexString2ByteArray(tlvModel.getValue())));
			} else {
				v = tlvModel.getValue();
			}
			DCCharUtils.showLogD("BlueManager", "tLen::"+tLen+">>>T::"+Integer.toHexString(t)+">>>T2::"+Integer.toHexString(t2)
					+">>>L::"+l+">>>V::"+v);
			if (tLen == 1) {
				resMap.put(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(""+t)), v);
			} else if (tLen == 2) {
				resMap.put(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(""+t+t2)), v);
			}
		}
		return resMap;
	}

	/*
	 * 判断是否匹配过滤编号
	 */
	private boolean isMatchFilter(String addr) {
		// Called with device names. With no filter every name matches; otherwise the name must
		// contain at least one filter entry, so the filter ["AB"] accepts "XAB-01".
		boolean bRet = false;
		
		if(m_btNameFilter == null) {
			return true;
		}
		
		for(int i=0; i<m_btNameFilter.size(); i++) {
			if(addr.indexOf(m_btNameFilter.get(i)) != -1) {
				bRet = true;
				break;
			}
		}
		
		return bRet;
	}
	
	/*
	 * 发送保活包
	 */
	public void onKeepWrite() throws Exception {
		// Passes straight through to ConnectDevice.onKeepWrite, and any exception it throws
		// reaches the caller.
		connectDevice.onKeepWrite();
	}
}
