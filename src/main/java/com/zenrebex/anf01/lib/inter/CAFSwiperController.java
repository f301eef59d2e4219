/*
 * Wraps a BlueManager in a callback-driven card-reader controller. Callers scan, connect, start a
 * swipe, import keys, and request a MAC, PIN block or amount, and every outcome reaches them
 * through the AFSwiperControllerListener. Long device operations run on worker threads that store
 * their result map in resMap and post a numbered message to mHandler. handleMessage parses that
 * map and calls the listener, sometimes chaining a further worker step, such as a swipe result
 * followed by a card read. The isTransfering flag is the busy guard shared by all entry points,
 * and a swipe must come first because it sets m_cardType, which the PIN methods require.
 */
package com.zenrebex.anf01.lib.inter;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zenrebex.anf01.lib.bluetooth4.AFBleDevice;
import com.zenrebex.anf01.lib.model.BlueManager;
import com.zenrebex.anf01.lib.util.AFCharUtils;
import com.zenrebex.anf01.lib.util.AFConstant;
import com.zenrebex.anf01.lib.util.AFPackageOrder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds one BlueManager built with this class's listener field, so device events flow listener →
 * mHandler → AFSwiperControllerListener.
 */
public class CAFSwiperController {
	// 主控制类 提供 POS 的扫描，连接，读卡，获取PinBlock 工作秘钥 主密钥 等几乎所有可能的外围设备操作

	private static final String TAG = "CAFSwiperController";

	// 错误码
	public static final int AF_ERRORCODE_OK = 0; // 成功
	public static final int AF_ERRORCODE_FAILED = 1001; // 失败
	public static final int AF_ERRORCODE_READ_CARDNUMBER = 1002; // 读取卡号失败
	public static final int AF_ERRORCODE_BLT_SERVICE_NOTOPEN = 1003; // 蓝牙服务未开启
	public static final int AF_ERRORCODE_TRANS_REFUSE = 1004; // 交易拒绝
	public static final int AF_ERRORCODE_TRANS_SERVICE_NOTALLOW = 1005; // 超出此卡权限
	public static final int AF_ERRORCODE_TRANS_EXCEPTION = 1006; // 交易异常
	public static final int AF_ERRORCODE_SWIPER_IC = 1007; // 读IC卡错误
	public static final int AF_ERRORCODE_TRANSMITING = 1008; // 设备正忙，请等待
	public static final int AF_ERRORCODE_PARAM = 2004; // 传入参数不正确
	public static final int AF_ERRORCODE_OPERATE_CARD = 2005; // 卡片操作错误
	public static final int AF_ERRORCODE_NEED_SWIPER = 2006; // 需要刷卡

	/** 以下是刷磁条方式交易的键值 **/
	public static final String AF_RETURN_MAP_KEY_TRACK1 = "TRACK1"; // 1磁道信息
	/**
	 * Key names for the maps handed to onReturnCardInfo, onReturnDeviceInfo and onReturnPinBlock;
	 * the values are strings copied from BlueManager result maps.
	 */
	public static final String AF_RETURN_MAP_KEY_TRACK2 = "TRACK2"; // 2磁道信息
	public static final String AF_RETURN_MAP_KEY_TRACK3 = "TRACK3"; // 3磁道信息
	public static final String AF_RETURN_MAP_KEY_CARDNUMBER = "CARDNUMBER"; // 卡号
	public static final String AF_RETURN_MAP_KEY_EXPIRED = "EXPIRED"; // 有效期
	public static final String AF_RETURN_MAP_KEY_RANDOM = "RANDOM"; // 随机数
	public static final String AF_RETURN_MAP_KEY_TERMINALSN = "TERMINALSN"; // 终端序列号
	public static final String AF_RETURN_MAP_KEY_TRACK1LENGTH = "TRACK1LENGTH"; // 1磁道信息长度
	public static final String AF_RETURN_MAP_KEY_TRACK2LENGTH = "TRACK2LENGTH"; // 2磁道信息长度
	public static final String AF_RETURN_MAP_KEY_TRACK3LENGTH = "TRACK3LENGTH"; // 3磁道信息长度
	public static final String AF_RETURN_MAP_KEY_INIT = "INIT"; // 设备安装阶段密钥序列号
	public static final String AF_RETURN_MAP_KEY_ENCTRACK = "ENCTRACK"; // DES加密磁道数据
	public static final String AF_RETURN_MAP_KEY_KSN = "KSN"; // KSN
	public static final String AF_RETURN_MAP_KEY_NEEDPIN = "NEEDPIN"; // 是否需要输入明文PIN
	public static final String AF_RETURN_MAP_KEY_PINBLOCK = "PINBLOCK"; // PinBlock
	// 以下是读IC1方式交易的键值
	public static final String AF_RETURN_MAP_KEY_ICDATA = "ICDATA"; // ic卡数据（卡片序列号+EMV数据）TAG列表（55域）
	public static final String AF_RETURN_MAP_KEY_CRDSQN = "CRDSQN"; // 卡顺序号
	// 以下是读IC2方式交易的键值
	public static final String AF_RETURN_MAP_KEY_ICCARDFLAG = "ICCARDFLAG"; // IC卡标志位
	
	// 磁道读取错误码
    public static final int  AF_ERRORCODE_READ_TRACK1             = 2001 ;      //读一磁道错误
    public static final int  AF_ERRORCODE_READ_TRACK2             = 2002 ;      //读二磁道错误
    public static final int  AF_ERRORCODE_READ_TRACK3             = 2003 ;      //读三磁道错误

	private Context m_ctx = null;
	/**
	 * Set by dealOpenDevice from field "01" of a swipe result and stays null until a card is
	 * detected; the two getPinBlock methods refuse to run while it is null.
	 */
	private AFCardType m_cardType;
	private AFSwiperControllerListener m_swiperControllerListener = null;

	/**
	 * Field initializers run before this body, so listener and mHandler already exist when
	 * BlueManager is created. mHandler is built with the no-argument Handler constructor, which
	 * binds to the current thread's Looper, so construct this on a thread that has a Looper
	 * (usually the main thread); listener callbacks posted through mHandler then run on that
	 * thread.
	 */
	public CAFSwiperController(Context ctx, AFSwiperControllerListener cswiperControllerListener) {
		m_ctx = ctx;
		m_swiperControllerListener = cswiperControllerListener;
		m_blueManager = BlueManager.creatBlueManager(m_ctx, listener);
		m_bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	/**
	 * Resets transaction state and releases the manager. Afterwards m_blueManager and
	 * m_bluetoothAdapter are null; only stopScanDevice, disconnectDevice, isConnected and
	 * startScanDevice check for that, so treat the instance as finished after this call.
	 */
	public void clearController() {
		isTransfering = false;
		list.clear();
		resMap = null;
		cardInfos = null;
		m_transType = 0;
		m_amount = "";
		m_cardNumber = "";
		// onDestroy is called before the reference is dropped so the manager can release its own
		// resources first.
		m_blueManager.onDestroy();
		m_blueManager = null;
		m_bluetoothAdapter = null;
		m_ctx = null;
	}

	/**
	 * 开始扫描设备
	 * 
	 * @param filterName
	 *            调用者可以过滤蓝牙的名字
	 */
	public void startScanDevice(String[] filterName) {
		AFCharUtils.showLogD(TAG, "enter startScanDevice ......");
		// getDefaultAdapter returns null on hardware without Bluetooth; then scanning does nothing
		// and no callback is made.
		if (m_bluetoothAdapter != null) {
			if (!m_bluetoothAdapter.isEnabled()) {
				AFCharUtils.showLogD(TAG, "please Open blueTooth...");
				m_swiperControllerListener.onError(AF_ERRORCODE_BLT_SERVICE_NOTOPEN);
			} else {
				List<String> btNameFilter = null;
				// A null or empty array leaves btNameFilter null, and that null is what
				// setNameFilter receives; otherwise the names are copied in order, e.g. {"A","B"}
				// becomes a two-item list.
				if (filterName != null && filterName.length != 0) {
					btNameFilter = new ArrayList<String>();
					for (int i = 0; i < filterName.length; i++) {
						btNameFilter.add(filterName[i]);
					}
				}
				// onDeviceScanning fires before discovery starts. Found devices come back through
				// listener.scanDeviceState as message 1063 (onDeviceListRefresh), and the end of
				// the scan arrives as 1064 (onDeviceScanStopped).
				m_swiperControllerListener.onDeviceScanning();
				m_blueManager.setNameFilter(btNameFilter);
				m_blueManager.startDiscovery();
			}
		}
	}

	/**
	 * 停止扫描设备
	 */
	public void stopScanDevice() {
		AFCharUtils.showLogD(TAG, "enter stopScanDevice ......");
		if (m_blueManager != null) {
			m_blueManager.stopDiscovery();
		}
	}

	/**
	 * 连接设备
	 * 
	 * @param devAddress
	 *            设备的 addess
	 * @param timeout
	 *            连接超时的时间
	 */
	public void connectDevice(String devAddress, long timeout) {
		AFCharUtils.showLogD(TAG, "enter connectDevice ......");
		if (!m_bluetoothAdapter.isEnabled()) {
			m_swiperControllerListener.onError(AF_ERRORCODE_BLT_SERVICE_NOTOPEN);
		} else {
			// The timeout is given in seconds and converted to milliseconds here, e.g. 10 becomes
			// 10000. The result arrives asynchronously through conDeviceState as 1001 (connected),
			// 1002 (failed) or another state mapped to 1004 (disconnected).
			m_blueManager.startConnect(devAddress, 1000 * timeout);
		}
	}

	/** 断开蓝牙连接 */
	public void disconnectDevice() {
		AFCharUtils.showLogD(TAG, "enter disconnectDevice ......");
		if (m_blueManager != null) {
			// Any running transaction is cancelled before the link is dropped.
			m_blueManager.cancleTrans();
			m_blueManager.disconnectDevice();
		}

	}

	public boolean isConnected() {
		boolean bResult = false;
		if (m_blueManager != null) {
			bResult = m_blueManager.isConnected();
		}
		return bResult;
	}

	/** 获取设备信息 */
	public void getDeviceInfo() {
		AFCharUtils.showLogD(TAG, "enter getDeviceInfo ......");
		// Unlike startPos, the device round trip runs on the calling thread, so this call blocks
		// until BlueManager.getDeviceInfo returns and the listener is called on the caller's
		// thread.
		if (!m_blueManager.isConnected()) {
			m_swiperControllerListener.onWaitingForDevice();
		} else {
			if (isTransfering) {
				m_swiperControllerListener.onError(AF_ERRORCODE_TRANSMITING);
				return;
			}
			isTransfering = true;
			Map<String, String> devinfos = m_blueManager.getDeviceInfo();
			isTransfering = false;
			if (devinfos == null) {
				AFCharUtils.showLogD(TAG, "dealOpenDevice...resMap is null");
				m_swiperControllerListener.onError(AF_ERRORCODE_FAILED);
				return;
			} else {
				// The status sits under key "0000": "0001" reports FAILED, "0002" reports a
				// timeout, and any other value, including a missing one, is treated as success.
				String state = devinfos.get("0000");
				if ("0001".equals(state)) {// 解析失败
					m_swiperControllerListener.onError(AF_ERRORCODE_FAILED);
				} else if ("0002".equals(state)) {
					m_swiperControllerListener.onTimeout();
				} else {
					Map<String, String> returnDevinfos = new HashMap<String, String>();
					// Device fields "01", "02" and "06" are renamed to TERMINALSN, INIT and KSN;
					// an absent field becomes a null value in the returned map.
					returnDevinfos.put(AF_RETURN_MAP_KEY_TERMINALSN, devinfos.get("01"));
					returnDevinfos.put(AF_RETURN_MAP_KEY_INIT, devinfos.get("02"));
					returnDevinfos.put(AF_RETURN_MAP_KEY_KSN, devinfos.get("06"));
					m_swiperControllerListener.onReturnDeviceInfo(returnDevinfos);
				}
			}
		}
	}

	/**
	 * 传输参数
	 * 
	 * @param type
	 *            0x01 交易类型
	 * @param data
	 *            object类型，根据type的不同，传输不同类型的数据
	 */
	public void setTradeParam(int type, Object data) {
		AFCharUtils.showLogD(TAG, "enter setSwiperParameters ......");
		// Only type 0x01 is handled. The data's string form is parsed as an int, so both Integer 2
		// and "2" work, while non-numeric text throws NumberFormatException. Other types are
		// ignored. m_transType is passed to dealPBOCStandTrans, and getPinBlock(int) accepts only
		// 2 or 4.
		switch (type) {
		case 0x01:
			m_transType = Integer.parseInt(String.valueOf(data));
			break;
		default:
			break;
		}

	}

	/**
	 * POS启动 刷卡
	 * 
	 * @param amount
	 *            刷卡时 POS 显示金额
	 * @param timeout
	 *            刷卡超时时间
	 */
	public void startPos(final String amount, final long timeout) {
		AFCharUtils.showLogD(TAG, "enter startPos ......");
		if (!m_blueManager.isConnected()) {
			m_swiperControllerListener.onWaitingForDevice();
		} else {
			if (isTransfering) {
				m_swiperControllerListener.onError(AF_ERRORCODE_TRANSMITING);
				return;
			}
			// A null or empty amount is shown as "0.00", which also keeps m_amount non-empty for
			// getPinBlock(int).
			if (amount == null || "".equals(amount)) {
				m_amount = "0.00";
			} else {
				m_amount = amount;
			}
			// Clearing isCancleTrade means a cancel requested before this call is discarded.
			// isTransfering stays true until message 1014 is handled.
			isCancleTrade = false;
			isTransfering = true;
			m_swiperControllerListener.onWaitingForCardSwipe();
			// isStartCSwipe is true only while the blocking startCSwiper call is in flight;
			// cancleSwipe reads it to decide whether to send a cancel command now or mark the
			// trade for later cancellation.
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (m_blueManager != null) {
						isStartCSwipe = true;
						// The long timeout is narrowed to int, and resMap is overwritten with
						// whatever map the manager returns.
						resMap = m_blueManager.startCSwiper(3, m_amount, (int) timeout);
						isStartCSwipe = false;
						AFCharUtils.showLogD(TAG, "startCSwiper end......");
						// Message 1014 hands resMap to dealOpenDevice on mHandler's thread, which
						// starts the card-type-specific follow-up.
						mHandler.sendEmptyMessage(1014);
					} else {
						AFCharUtils.showLogE(TAG, "startCSwiper... m_blueManager is null");
					}
				}
			}).start();
		}
	}

	/**
	 * Set by cancleSwipe when no swipe call is running; dealOpenDevice checks it after the status
	 * checks and, if it is set, posts the cancel (1065) instead of reporting the card.
	 */
	private boolean isCancleTrade = false;
	private boolean isStartCSwipe = false;

	/**
	 * While startCSwiper is running, only the cancel command is sent (1066), and onCancleSwiper
	 * fires once cancleTrans_onlySend returns true. Otherwise the flag is just marked and nothing
	 * is sent until the swipe result is processed.
	 */
	public void cancleSwipe() {
		if (isStartCSwipe) {
			cancleTrade_onlySend();
		} else {
			isCancleTrade = true;
		}
	}

	/**
	 * 主密钥下载 自定义密钥下载 必须先调用 {@link #isConnected()}检测是否已连接到设备 密钥为空回调
	 * {@link #AF_ERRORCODE_PARAM}
	 * 
	 * @param strMainKey
	 *            传入 主密钥
	 * @return 是否下载成功
	 */
	public boolean importMainKey(String strMainKey) {
		boolean bRet = false;

		AFCharUtils.showLogD(TAG, "enter importMainKey ......");
		if (!m_blueManager.isConnected()) {
			m_swiperControllerListener.onWaitingForDevice();
		} else {
			if (isTransfering) {
				m_swiperControllerListener.onError(AF_ERRORCODE_TRANSMITING);
				return bRet;
			}
			if (strMainKey == null || strMainKey.length() == 0) {
				m_swiperControllerListener.onError(AF_ERRORCODE_PARAM);
				return bRet;
			}
			// Byte length is half the hex length, rounded down (32 hex chars give 16 bytes), and
			// only those first len bytes of the converted array are copied.
			int len = strMainKey.length() / 2;
			byte[] data = new byte[len];
			byte[] mainKey = AFCharUtils.hexString2ByteArray(strMainKey);
			System.arraycopy(mainKey, 0, data, 0, len);
			isTransfering = true;
			// Runs synchronously on the caller's thread; on success the returned boolean is the
			// only signal, and no listener callback is made.
			bRet = m_blueManager.loadMainKey(0, data, null);
			isTransfering = false;
		}
		return bRet;
	}

	/**
	 * PIN、MAC、DES加密等工作密钥
	 * 
	 * 必须先调用 {@link #importMainKey(String)} 后 才能调用 {@link #getMac(String)} {@link #getPinBlock(String)} 及PIN密钥 MAC密钥 DES密钥, 如果每种密钥都传null 则回调
	 * {@link #AF_ERRORCODE_PARAM} 刷卡可以直接调用
	 * 
	 * @param strPin
	 *            PIN密钥
	 * @param strMac
	 *            MAC密钥
	 * @param strDes
	 *            DES密钥
	 */
	public boolean importSessionKey(String strPin, String strMac, String strDes) {
		boolean bRet = false;
		AFCharUtils.showLogD(TAG, "enter importSessionKey ......");
		if (!m_blueManager.isConnected()) {
			m_swiperControllerListener.onWaitingForDevice();
		} else {
			if (isTransfering) {
				m_swiperControllerListener.onError(AF_ERRORCODE_TRANSMITING);
				return bRet;
			}
			// Each key contributes half its hex length in bytes, and a null or empty key
			// contributes nothing.
			int pinLen = 0, macLen = 0, desLen = 0;
			byte[] pinKey = null;
			byte[] macKey = null;
			byte[] desKey = null;

			if (strPin != null) {
				pinLen = strPin.length() / 2;
				pinKey = AFCharUtils.hexString2ByteArray(strPin);
			}
			if (strMac != null) {
				macLen = strMac.length() / 2;
				macKey = AFCharUtils.hexString2ByteArray(strMac);
			}
			if (strDes != null) {
				desLen = strDes.length() / 2;
				desKey = AFCharUtils.hexString2ByteArray(strDes);
			}

			// If all three keys are null or empty, the call reports PARAM and returns false
			// without contacting the device.
			if (desLen == 0 && pinLen == 0 && macLen == 0) {
				m_swiperControllerListener.onError(AF_ERRORCODE_PARAM);
				return bRet;
			} else {
				// Keys are packed in PIN, MAC, DES order. For example, 32-char PIN and DES keys
				// with a null MAC key give a 32-byte block with the DES key at offset 16.
				byte[] data = new byte[pinLen + macLen + desLen];
				if (pinLen != 0) {
					System.arraycopy(pinKey, 0, data, 0, pinLen);
				}
				if (macLen != 0) {
					System.arraycopy(macKey, 0, data, pinLen, macLen);
				}
				if (desLen != 0) {
					System.arraycopy(desKey, 0, data, pinLen + macLen, desLen);
				}
				isTransfering = true;
				bRet = m_blueManager.loadWorkKey(1, data, null);
				isTransfering = false;
			}
		}
		return bRet;
	}

	/**
	 * Swiper 计算MAC 必须调用 {@link #importMainKey(String)} 和 {@link #importSessionKey(String, String, String)} 后 及 macData
	 * 不能为空且长度为偶数 否则回调 {@link #AF_ERRORCODE_FAILED} 并返回 null
	 * 
	 * @param macData
	 *            参与计算MAC的十六进制数据
	 * @return 返回MAC，失败时为 null
	 */
	public String getMac(String macData) {
		AFCharUtils.showLogD(TAG, "enter getMac ......");
		if (!m_blueManager.isConnected()) {
			m_swiperControllerListener.onWaitingForDevice();
		} else {
			if (isTransfering) {
				m_swiperControllerListener.onError(AF_ERRORCODE_TRANSMITING);
			} else {
				// The data must be non-empty hex of even length, e.g. "0A1B" becomes two bytes;
				// anything else reports FAILED and returns null.
				if (macData == null || macData.length() == 0 || macData.length() % 2 != 0) {
					m_swiperControllerListener.onError(AF_ERRORCODE_FAILED);
				} else {
					isTransfering = true;
					// Synchronous; dealMacTLV turns the result map into the value under "01", or
					// null after a failure or timeout callback.
					Map<String, String> macResMap = m_blueManager.calcMac(1, AFCharUtils.hexString2ByteArray(macData), true);
					isTransfering = false;
					return dealMacTLV(macResMap);
				}
			}
		}
		return null;
	}

	/**
	 * 刷卡后 再调用一次 同步获取PinBlock的方法
	 * 
	 * @param strPin
	 *            密码。目前推荐使用{@link #getPinBlock(int)}方法代替
	 * @return PinBlock，失败时为 null
	 */
	public String getPinBlock(String strPin) {
		AFCharUtils.showLogD(TAG, "enter getPinBlock ......");
		if (!m_blueManager.isConnected()) {
			m_swiperControllerListener.onWaitingForDevice();
		} else {
			if (isTransfering) {
				m_swiperControllerListener.onError(AF_ERRORCODE_TRANSMITING);
			} else {
				if (m_cardType == null) {
					m_swiperControllerListener.onError(AF_ERRORCODE_NEED_SWIPER);
					return null;
				}
				// The PIN is formatted by AFPackageOrder.getPinBlockNoPan as hex and sent with the
				// card type's ordinal, so reordering AFCardType changes the value sent to the
				// device.
				String pinBlockStr = AFPackageOrder.getPinBlockNoPan(strPin);
				isTransfering = true;
				// m_cardType is set only when a card has been detected; before that the call is
				// refused above.
				Map<String, String> resMap = m_blueManager.getPinBlock(AFCharUtils.hexString2ByteArray(pinBlockStr), m_cardType.ordinal());
				isTransfering = false;
				return dealPinBlock(resMap);
			}
		}
		return null;
	}

	/**
	 * 发送联机处理结果
	 * 
	 * @param tlv
	 *            传到设备中的 TLV 数据
	 */
	public void sendOnlineTransResult(final String tlv) {
		// A null or empty TLV reports PARAM. Unlike the other device methods, this one does not
		// check isConnected.
		if (tlv == null || tlv.compareTo("") == 0) {
			m_swiperControllerListener.onError(AF_ERRORCODE_PARAM);
		} else {
			// The busy flag is set here and cleared when message 1028 arrives.
			if (isTransfering) {
				m_swiperControllerListener.onError(AF_ERRORCODE_TRANSMITING);
			} else {
				isTransfering = true;
				// The worker stores the second-stage result in resMap. Message 1028 then passes it
				// to dealPBOCTransTwoTLV, which calls onPBOCTwo or onError.
				new Thread(new Runnable() {
					@Override
					public void run() {
						resMap = m_blueManager.dealPBOCStandTrans_Two(null, tlv);
						mHandler.sendEmptyMessage(1028);
					}
				}).start();
			}
		}
	}

	/**
	 * PIN输入点击
	 * 
	 * @param timeout
	 *            软件等待设备上传数据时的超时时间
	 */
	public void getPinBlock(final int timeout) {
		AFCharUtils.showLogD(TAG, "enter getPinBlock ......");
		if (!m_blueManager.isConnected()) {
			m_swiperControllerListener.onWaitingForDevice();
		} else {
			if (isTransfering) {
				m_swiperControllerListener.onError(AF_ERRORCODE_TRANSMITING);
			} else if (m_transType != 2 && m_transType != 4) {
				m_swiperControllerListener.onError(AF_ERRORCODE_NEED_SWIPER);
			}else if(m_amount == null || m_amount.length() == 0){
				m_swiperControllerListener.onError(AF_ERRORCODE_NEED_SWIPER);
			}else if(m_cardType == null){
				m_swiperControllerListener.onError(AF_ERRORCODE_NEED_SWIPER);
			}else {
				isTransfering = true;
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (m_blueManager != null) {
							// The PIN is entered on the device. Message 1032 routes the result to
							// dealPinBlockForListener, which calls onReturnPinBlock with the
							// PINBLOCK key.
							resMap = m_blueManager.getPinBlock(timeout, m_cardType.ordinal(), m_transType, m_amount);
							mHandler.sendEmptyMessage(1032);
						} else {
							AFCharUtils.showLogE(TAG, "startCSwiper... m_blueManager is null");
						}
					}
				}).start();
			}
		}
	}

	/**
	 * 金额输入点击
	 * 
	 * @param timeout
	 *            软件等待设备上传数据时的超时时间
	 */
	public void getMoney(final int timeout) {
		AFCharUtils.showLogD(TAG, "enter getMoney ......");
		if (!m_blueManager.isConnected()) {
			m_swiperControllerListener.onWaitingForDevice();
		} else {
			if (isTransfering) {
				m_swiperControllerListener.onError(AF_ERRORCODE_TRANSMITING);
			} else {
				// No swipe is required first; the entered amount returns through message 1068 and
				// dealMoneyForListener as onReturnMoney.
				isTransfering = true;
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (m_blueManager != null) {
							resMap = m_blueManager.getMoney(timeout);
							mHandler.sendEmptyMessage(1068);
						} else {
							AFCharUtils.showLogE(TAG, "startCSwiper... m_blueManager is null");
						}
					}
				}).start();
			}
		}
	}

	private BlueManager m_blueManager = null;
	private BluetoothAdapter m_bluetoothAdapter = null;
	/**
	 * Rebuilt by changeList on each scan hit and passed by reference to onDeviceListRefresh.
	 */
	private List<AFBleDevice> list = new ArrayList<AFBleDevice>();
	/**
	 * A single result slot shared by every worker thread: each worker writes it and then posts a
	 * message, and the handler reads it when that message arrives. The busy flag is what keeps one
	 * result from being replaced before it is read.
	 */
	private Map<String, String> resMap = null;
	private Map<String, String> cardInfos = null;
	/**
	 * Set by each public operation and cleared either after the synchronous call or when the
	 * handler receives the result message; messages 1002, 1003 and 1004 also clear it, so a lost
	 * connection releases the busy state.
	 */
	private boolean isTransfering = false;
	private int m_transType = 0;
	private String m_amount = "";
	private String m_cardNumber = "";

	/**
	 * Replaces list with the manager's whole device list, not just the device passed to
	 * scanDeviceState.
	 */
	private void changeList() {
		list.clear();
		List<AFBleDevice> t_list = m_blueManager.getDeviceList();
		for (AFBleDevice t_device : t_list) {
			AFCharUtils.showLogE(TAG, "address::" + t_device.getAddress());
			list.add(t_device);
		}
	}

	/**
	 * Turns BlueManager callbacks into handler messages so listener calls happen on mHandler's
	 * thread. Scan state 1 refreshes list and posts 1063, and scan state 0 posts 1064. Connect
	 * state 0 posts 1002, state 1 posts 1001, and any other state posts 1004. deviceNoConnect
	 * posts 1003.
	 */
	private BlueStateListener listener = new BlueStateListener() {
		@Override
		public void scanDeviceState(int state, AFBleDevice devices) {
			AFCharUtils.showLogD(TAG, "state::" + state);
			if (state == 1) {// 搜索到设备
				changeList();
				if (mHandler != null)
					mHandler.sendEmptyMessage(1063);
			} else if (state == 0) {
				if (mHandler != null)
					mHandler.sendEmptyMessage(1064); // 搜索结束
			}
		}

		@Override
		public void conDeviceState(int state, AFBleDevice device) {
			AFCharUtils.showLogD(TAG, "state::" + state);
			if (state == 0) {
				if (mHandler != null)
					mHandler.sendEmptyMessage(1002);
			} else if (state == 1) {
				if (mHandler != null)
					mHandler.sendEmptyMessage(1001);
			} else {
				if (mHandler != null)
					mHandler.sendEmptyMessage(1004);

			}
		}

		@Override
		public void deviceNoConnect() {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(1003);
			}
		}

	};

	/**
	 * Handles the swipe result from 1014. Status "0001" reports FAILED, "0002" a timeout and
	 * "0006" onPressCancleKey. Next, a pending cancel takes precedence, and only then is the card
	 * type read from "01".
	 */
	private void dealOpenDevice(Map<String, String> tMap) {
		AFCharUtils.showLogD(TAG, "dealOpenDevice...");

		if (resMap == null) {
			AFCharUtils.showLogD(TAG, "dealOpenDevice...resMap is null");
			m_swiperControllerListener.onError(AF_ERRORCODE_FAILED);
			return;
		}

		String state = tMap.get("0000");

		// 界面返回状态
		if ("0001".equals(state)) {// 解析失败
			m_swiperControllerListener.onError(AF_ERRORCODE_FAILED);
			return;
		} else if ("0002".equals(state)) {// 超时
			m_swiperControllerListener.onTimeout();
			return;
		} else if ("0006".equals(state)) {
			m_swiperControllerListener.onPressCancleKey();
			return;
		} else if(isCancleTrade){
			cancleTrade();
			isCancleTrade = false;
			return;
		}

		// 设备检测类型
		String v1 = tMap.get("01");
		if (v1 != null) {
			// The first character is compared with the character codes 1, 2 and 3, not the digits
			// '1' to '3', so a textual "01" falls into the last branch. Code 2 (IC) posts 1025,
			// code 1 (magnetic) posts 1021 and code 3 (contactless) posts 1069, each only while no
			// other operation is busy.
			if (v1.charAt(0) == 0x02) {
				m_cardType = AFCardType.IC_CARD;
				if (!isTransfering)
					mHandler.sendEmptyMessage(1025);
			} else if (v1.charAt(0) == 0x01) {
				m_cardType = AFCardType.MAGNETIC_CARD;
				if (!isTransfering)
					mHandler.sendEmptyMessage(1021);
			} else if (v1.charAt(0) == 0x03) {
				m_cardType = AFCardType.RF_CARD;
				if (!isTransfering)
					mHandler.sendEmptyMessage(1069);
			} else {
			 // 未知错误
			   m_swiperControllerListener.onError(AF_ERRORCODE_FAILED);
			}
			// onDetectedCard is called for every branch; in the unknown branch m_cardType keeps
			// its previous value, which is null on the first swipe.
			m_swiperControllerListener.onDetectedCard(m_cardType);
		}
		String v2 = tMap.get("02");
		if (v2 != null) {
			// Field "02" is stored in the static AFConstant.MACKey, so it is shared by every
			// controller in the process.
			AFConstant.MACKey = v2;
		}
		return;
	}

	/**
	 * Parses the magnetic card read posted as 1022. It returns the map for onReturnCardInfo, or
	 * null after reporting an error: "0003" reports OPERATE_CARD, "0005" calls onNeedInsertICCard,
	 * and an "01" value other than "00" reports READ_CARDNUMBER.
	 */
	private Map<String, String> getTrackInfoTLV(Map<String, String> tMap) {
		Map<String, String> upcardinfo = new HashMap<String, String>();
		AFCharUtils.showLogD(TAG, "getTrackInfoTLV...");
		// 界面返回状态
		String state = tMap.get("0000");
		if ("0001".equals(state)) {// 解析失败
			m_swiperControllerListener.onError(AF_ERRORCODE_FAILED);
			return null;
		} else if ("0002".equals(state)) {// 超时
			m_swiperControllerListener.onTimeout();
			return null;
		} else if ("0003".equals(state)) {
			m_swiperControllerListener.onError(AF_ERRORCODE_OPERATE_CARD);
			return null;
		} else if ("0005".equals(state)) {
			m_swiperControllerListener.onNeedInsertICCard();
			return null;
		}

		// 设备错误码
		String v1 = tMap.get("01");
		if (v1 != null && !"00".equals(v1)) {
			m_swiperControllerListener.onError(AF_ERRORCODE_READ_CARDNUMBER);
			return null;
		}

		// 卡号
		String v5 = tMap.get("05");
		if (v5 != null) {
			// Every 'F' is removed, e.g. "6222021234567890FFF" yields "6222021234567890". An
			// absent "05" simply leaves CARDNUMBER out of the map.
			m_cardNumber = v5.replaceAll("F", "");
			if (m_cardNumber == null) {
				m_swiperControllerListener.onError(AF_ERRORCODE_READ_CARDNUMBER);
				return null;
			} else {
				upcardinfo.put(AF_RETURN_MAP_KEY_CARDNUMBER, m_cardNumber);
			}
		}

		// 有效期
		String v6 = tMap.get("06");
		// Unlike the card number, the expiry is mandatory, and its absence reports
		// READ_CARDNUMBER.
		if (v6 != null) {
			upcardinfo.put(AF_RETURN_MAP_KEY_EXPIRED, v6);
		} else {
			m_swiperControllerListener.onError(AF_ERRORCODE_READ_CARDNUMBER);
			return null;
		}

		// 判断是否读到磁道信息
		String v8 = tMap.get("08");
		if(v8!=null){
			// A present "08" equal to "00" or "FF" aborts with READ_TRACK2; an absent "08" is
			// accepted.
			if(v8 == null || "00".equals(v8) || "FF".equals(v8)){
				m_swiperControllerListener.onError(AF_ERRORCODE_READ_TRACK2);
				return null;
			}
		}
		String v9 = tMap.get("09");
		if(v9!=null){
			if(v9 == null || "00".equals(v9) || "FF".equals(v9)){
			}
		}
		
		String v10 = tMap.get("0A");
		// Track 2 is added only when non-empty, with its length in characters as text, e.g. 37
		// characters give "37". Track 3 is added even when empty.
		if (v10 != null && v10.length() > 0) {
			upcardinfo.put(AF_RETURN_MAP_KEY_TRACK2, v10);
			upcardinfo.put(AF_RETURN_MAP_KEY_TRACK2LENGTH, String.valueOf(v10.length()));
		}

		String v11 = tMap.get("0B");
		if (v11 != null) {
			upcardinfo.put(AF_RETURN_MAP_KEY_TRACK3, v11);
			upcardinfo.put(AF_RETURN_MAP_KEY_TRACK3LENGTH, String.valueOf(v11.length()));
		}
		
		// 是否需要输入明文PIN
		upcardinfo.put(AF_RETURN_MAP_KEY_NEEDPIN, "01");
		return upcardinfo;
	}

	/**
	 * 解析MAC数据
	 */
	private String dealMacTLV(Map<String, String> tMap) {
		AFCharUtils.showLogD(TAG, "dealMacTLV...");
		String state = tMap.get("0000");
		if ("0001".equals(state)) {// 解析失败
			m_swiperControllerListener.onError(AF_ERRORCODE_FAILED);
			return null;
		} else if ("0002".equals(state)) {// 超时
			m_swiperControllerListener.onTimeout();
			return null;
		}

		return tMap.get("01");
	}

	/**
	 * 解析PinBlock数据
	 */
	private String dealPinBlock(Map<String, String> tMap) {
		AFCharUtils.showLogD(TAG, "dealPinBlock...");
		String state = tMap.get("0000");
		if ("0001".equals(state)) {// 解析失败
			m_swiperControllerListener.onError(AF_ERRORCODE_FAILED);
			return null;
		} else if ("0002".equals(state)) {// 超时
			m_swiperControllerListener.onTimeout();
			return null;
		}

		return tMap.get("01");
	}

	/**
	 * 解析PinBlock数据并通过监听返回
	 */
	private void dealPinBlockForListener(Map<String, String> tMap) {
		AFCharUtils.showLogD(TAG, "dealPinBlock...");
		if(tMap == null){
			m_swiperControllerListener.onError(AF_ERRORCODE_FAILED);
			return;
		}
		HashMap<String,String> pinInfo = new HashMap<>();

		String state = tMap.get("0000");
		if ("0001".equals(state)) {// 解析失败
			m_swiperControllerListener.onError(AF_ERRORCODE_FAILED);
			return;
		} else if ("0002".equals(state)) {// 超时
			m_swiperControllerListener.onTimeout();
			return;
		}  else if ("0006".equals(state)) {
			m_swiperControllerListener.onPressCancleKey();
			return;
		}
		String pinBlock = tMap.get("01");
		if(pinBlock == null){
			m_swiperControllerListener.onError(AF_ERRORCODE_FAILED);
		}else {
			pinInfo.put(AF_RETURN_MAP_KEY_PINBLOCK, pinBlock);
			m_swiperControllerListener.onReturnPinBlock(pinInfo);
		}
	}

	/**
	 * 解析金额数据并通过监听返回
	 */
	private void dealMoneyForListener(Map<String, String> tMap) {
		AFCharUtils.showLogD(TAG, "dealMoneyBlock...");

		String state = tMap.get("0000");
		if ("0001".equals(state)) {// 解析失败
			m_swiperControllerListener.onError(AF_ERRORCODE_FAILED);
			return;
		} else if ("0002".equals(state)) {// 超时
			m_swiperControllerListener.onTimeout();
			return;
		} else if ("0006".equals(state)) {
			m_swiperControllerListener.onPressCancleKey();
			return;
		}
		String money = tMap.get("01");
		if(money == null){
			m_swiperControllerListener.onError(AF_ERRORCODE_FAILED);
		}else {
			m_swiperControllerListener.onReturnMoney(money);
		}
	}

	/**
	 * Same pattern: null after a failure or timeout callback, otherwise the "01" value.
	 */
	private String dealGetTime(Map<String, String> tMap) {
		AFCharUtils.showLogD(TAG, "dealGetTime...");
		String state = tMap.get("0000");
		if ("0001".equals(state)) {// 解析失败
			m_swiperControllerListener.onError(AF_ERRORCODE_FAILED);
			return null;
		} else if ("0002".equals(state)) {// 超时
			m_swiperControllerListener.onTimeout();
			return null;
		}
		return tMap.get("01");
	}

	/**
	 * Returns true for any status other than "0001" or "0002", including a missing one.
	 */
	private boolean dealSetTime(Map<String, String> tMap) {
		AFCharUtils.showLogD(TAG, "dealMoneyBlock...");
		boolean bRet = false;
		String state = tMap.get("0000");
		if ("0001".equals(state)) {// 解析失败
			m_swiperControllerListener.onError(AF_ERRORCODE_FAILED);
			return bRet;
		} else if ("0002".equals(state)) {// 超时
			m_swiperControllerListener.onTimeout();
			return bRet;
		}
		bRet = true;
		return bRet;
	}

	/**
	 * Runs on the Looper of the thread that created the controller. Worker results and BlueManager
	 * events all arrive here, so listener callbacks share that one thread.
	 */
	private Handler mHandler = new Handler() {// 处理返回的结果

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001: // 已连接
				m_swiperControllerListener.onDeviceConnected();
				break;
			case 1002: // 连接失败
				isTransfering = false;
				m_swiperControllerListener.onDeviceConnectedFailed();
				break;
			case 1003:
				isTransfering = false;
				m_swiperControllerListener.onWaitingForDevice(); // 等待蓝牙打开
				break;
			case 1004: // 已断开
				isTransfering = false;
				AFCharUtils.showLogD(TAG, "AFConstant.STATE_DISCONNECTED");
				m_swiperControllerListener.onDeviceDisconnected();
				break;
			case 1014: // 刷卡结果
				isTransfering = false;
				// Clears busy before dealOpenDevice so that its "!isTransfering" checks allow the
				// follow-up read to be posted.
				dealOpenDevice(resMap);
				break;
			case 1021: // 读取磁条卡信息
				// The magnetic read marks the controller busy again and runs off the handler
				// thread; its result comes back as 1022.
				isTransfering = true;
				new Thread(new Runnable() {
					@Override
					public void run() {
						resMap = m_blueManager.getCardNumber();
						mHandler.sendEmptyMessage(1022);
					}
				}).start();
				break;
			case 1022:
				isTransfering = false;
				cardInfos = getTrackInfoTLV(resMap);
				// A null result means getTrackInfoTLV has already reported an error or timeout.
				if (cardInfos != null) {
					m_swiperControllerListener.onReturnCardInfo(cardInfos);
				}
				break;
			case 1025:// 处理手机端刷卡交易
				// Contact (1025) and contactless (1069) reads both post 1026, so they share
				// dealPBOCTransTLV and both are flagged ICCARDFLAG "01".
				isTransfering = true;
				new Thread(new Runnable() {
					@Override
					public void run() {
						AFCharUtils.showLogD(TAG, "dealPBOCStandTrans before..." + String.valueOf(m_transType));
						resMap = m_blueManager.dealPBOCStandTrans(m_transType, m_amount);
						mHandler.sendEmptyMessage(1026);
					}
				}).start();
				break;
			case 1026:
				isTransfering = false;
				cardInfos = dealPBOCTransTLV(resMap);
				if (cardInfos != null) {
					// A null cardInfos means dealPBOCTransTLV has already called onError or
					// onTimeout.
					cardInfos.put(AF_RETURN_MAP_KEY_ICCARDFLAG, "01");
					m_swiperControllerListener.onReturnCardInfo(cardInfos);
				}
				break;
			case 1028:// 联机处理结果返回
				isTransfering = false;
				dealPBOCTransTwoTLV(resMap);
				break;
			case 1032:
				isTransfering = false;
				dealPinBlockForListener(resMap);
				break;
			case 1063:
				AFCharUtils.showLogD(TAG, "AFConstant.STATE_SCAN_SUCCESS");
				m_swiperControllerListener.onDeviceListRefresh(list);
				break;
			case 1064:
				AFCharUtils.showLogD(TAG, "AFConstant.STATE_SCAN_OVER");
				m_swiperControllerListener.onDeviceScanStopped();
				break;
			case 1065: // 取消交易
				// The full cancel runs on a worker without a completion callback and does not
				// change isTransfering.
				new Thread(new Runnable() {
					@Override
					public void run() {
						m_blueManager.cancleTrans();
					}
				}).start();
				break;
			case 1066: // 仅发送取消指令
				new Thread(new Runnable() {
					@Override
					public void run() {
						// onCancleSwiper is raised only when the send succeeds; if it returns
						// false, no callback is made and the busy flag is left unchanged.
						if(m_blueManager.cancleTrans_onlySend()){
							mHandler.sendEmptyMessage(1067);
						}
					}
				}).start();
				break;
			case 1067:
				isTransfering = false;
				m_swiperControllerListener.onCancleSwiper();
				break;
			case 1068:
				isTransfering = false;
				dealMoneyForListener(resMap);
				break;
			case 1069:// 处理非接卡交易
				isTransfering = true;
				new Thread(new Runnable() {
					@Override
					public void run() {
						AFCharUtils.showLogD(TAG, "dealPBOCStandTrans before..." + String.valueOf(m_transType));
						resMap = m_blueManager.dealPBOCStandTrans_RFCard(m_transType, m_amount);
						mHandler.sendEmptyMessage(1026);
					}
				}).start();
				
				break;
			default:
				break;
			}
		}
	};

	/**
	 * PBOC 完成一次流程 的最后一步 解析返回得到的IC卡数据
	 */
	private Map<String, String> dealPBOCTransTLV(Map<String, String> tMap) {
		AFCharUtils.showLogD(TAG, "dealPBOCTransTLV...");

		Map<String, String> iccardinfo = new HashMap<String, String>();
		// 界面返回状态
		String state = tMap.get("0000");
		if ("0001".equals(state)) {// 解析失败
			m_swiperControllerListener.onError(AF_ERRORCODE_FAILED);
			return null;
		} else if ("0002".equals(state)) {// 超时
			m_swiperControllerListener.onTimeout();
			return null;
		} else if ("0003".equals(state)) {
			m_swiperControllerListener.onError(AF_ERRORCODE_OPERATE_CARD);
			return null;
		}

		// 2磁道 57
		String v_57 = tMap.get("57");
		if (v_57 != null) {
			String track2Info = v_57;
			iccardinfo.put(AF_RETURN_MAP_KEY_TRACK2LENGTH, String.valueOf(track2Info.length()));
			iccardinfo.put(AF_RETURN_MAP_KEY_TRACK2, track2Info);
		} else {
			m_swiperControllerListener.onError(AF_ERRORCODE_READ_TRACK2);
			return null;
		}

		// 卡号
		String reg_55_5A = tMap.get("5A");
		if (reg_55_5A != null) {
			m_cardNumber = reg_55_5A.replaceAll("F", "");
			if (m_cardNumber == null || "".equals(m_cardNumber)) {
				m_swiperControllerListener.onError(AF_ERRORCODE_READ_CARDNUMBER);
				return null;
			} else {
				iccardinfo.put(AF_RETURN_MAP_KEY_CARDNUMBER, m_cardNumber);
			}
		}

		// 卡序列号
		String v_5F34 = tMap.get("5F34");
		if (v_5F34 != null && !"".equals(v_5F34)) {
			iccardinfo.put(AF_RETURN_MAP_KEY_CRDSQN, v_5F34);
		}else{
			iccardinfo.put(AF_RETURN_MAP_KEY_CRDSQN, "00");
		}

		// 有效期
		String v_5F24 = tMap.get("5F24");
		if (v_5F24 != null && !"".equals(v_5F24)) {
			iccardinfo.put(AF_RETURN_MAP_KEY_EXPIRED, v_5F24);
		}else{
			iccardinfo.put(AF_RETURN_MAP_KEY_EXPIRED, "00");
		}

		// 获取ic卡密码 是否成功
		String v_DF75 = tMap.get("DF75");
		if (v_DF75 != null) {
			// DF75 is compared as text here. "09" returns field 55 as is with NEEDPIN "01". "03"
			// converts field 55 from hex with hexString2ByteArray and ByteToCharArray into a
			// String, with NEEDPIN "00". "02" reports TRANS_REFUSE and "05"
			// TRANS_SERVICE_NOTALLOW. Any other value reports TRANS_EXCEPTION. If DF75 is absent,
			// the map carries no ICDATA or NEEDPIN.
			if ("09".equals(v_DF75)) {
				String region_55_Str = tMap.get("55");
	        	AFCharUtils.showLogD(TAG, "region_55_Str::"+region_55_Str);
				iccardinfo.put(AF_RETURN_MAP_KEY_ICDATA, region_55_Str);
				iccardinfo.put(AF_RETURN_MAP_KEY_NEEDPIN, "01");
			}else if ("03".equals(v_DF75)) {
				String region_55_Str = tMap.get("55");
	        	AFCharUtils.showLogD(TAG, "region_55_Str::"+region_55_Str);
				region_55_Str = new String(AFCharUtils.ByteToCharArray(AFCharUtils.hexString2ByteArray(region_55_Str)));
				iccardinfo.put(AF_RETURN_MAP_KEY_ICDATA, region_55_Str);
				iccardinfo.put(AF_RETURN_MAP_KEY_NEEDPIN, "00");
			}else if ("02".equals(v_DF75)) {
				m_swiperControllerListener.onError(AF_ERRORCODE_TRANS_REFUSE);
				return null;
			}else if ("05".equals(v_DF75)) {
				m_swiperControllerListener.onError(AF_ERRORCODE_TRANS_SERVICE_NOTALLOW);
				return null;
			}
			else {
				m_swiperControllerListener.onError(AF_ERRORCODE_TRANS_EXCEPTION);
				return null;
			}
		}

		return(iccardinfo);
	}

	/**
	 * PBOC 两次流程 的最后一步 将返回得到的结果通过监听传出
	 */
	private void dealPBOCTransTwoTLV(Map<String, String> tMap) {
		AFCharUtils.showLogD(TAG, "dealPBOCTransTwoTLV...");

		// 界面返回状态
		String state = tMap.get("0000");
		if ("0001".equals(state)) {// 解析失败
			m_swiperControllerListener.onError(AF_ERRORCODE_FAILED);
			return;
		} else if ("0002".equals(state)) {// 超时
			m_swiperControllerListener.onTimeout();
			return;
		} else if ("0003".equals(state)) {
			m_swiperControllerListener.onError(AF_ERRORCODE_OPERATE_CARD);
			return;
		}

		String v_DF75 = tMap.get("DF75");
		if (v_DF75 != null) {

			// Unlike dealPBOCTransTLV, DF75's first character is read as a raw code. Codes 1 and 2
			// are passed to onPBOCTwo, 4 reports TRANS_REFUSE, 5 reports TRANS_SERVICE_NOTALLOW
			// and anything else TRANS_EXCEPTION. An absent DF75 produces no callback at all.
			int nRet = v_DF75.charAt(0);
			if (nRet == 0x01) {
				m_swiperControllerListener.onPBOCTwo(nRet);
			} else if (nRet == 0x02) {
				m_swiperControllerListener.onPBOCTwo(nRet);
			} else if (nRet == 0x04) {
				m_swiperControllerListener.onError(AF_ERRORCODE_TRANS_REFUSE);
				return;
			} else if (nRet == 0x05) {
				m_swiperControllerListener.onError(AF_ERRORCODE_TRANS_SERVICE_NOTALLOW);
				return;
			} else {
				m_swiperControllerListener.onError(AF_ERRORCODE_TRANS_EXCEPTION);
				return;
			}
		} else {
			return;
		}
	}

	/** 停止正在执行的交易 */
	private void cancleTrade() {
		// Posting 1065 lets the handler start the cancel on a worker thread instead of blocking
		// the caller.
		mHandler.sendEmptyMessage(1065);
	}

	/** 停止正在执行的交易，仅发送取消指令 */
	private void cancleTrade_onlySend() {
		// Posting 1066 makes onCancleSwiper depend on whether cancleTrans_onlySend succeeds.
		mHandler.sendEmptyMessage(1066);
	}

}
