/*
 * Wraps a Bluetooth card reader behind one controller: callers scan, connect, read a card, then
 * request a PIN block or load keys, and results come back through a DCSwiperControllerListener.
 * Scan and connection events from BlueManager arrive in a BlueStateListener and are forwarded as
 * messages to mHandler, while error codes go through errorHandler, so many listener callbacks run
 * on the thread whose Looper the handlers bound to at construction. Card reading and PIN entry run
 * on worker threads that store the device's reply map in resMap and then post a message, and the
 * handler parses that map into the listener's result. The isTransfering flag and checkPOSStatus
 * reject a new device command while one is running. The m_cardType, m_amount and m_transType
 * values left by a card read are what getPinBlock and encryptPin rely on, so a card must be read
 * first.
 */
package com.zaldalia.p27.lib.inter;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zaldalia.p27.lib.bluetooth4.DcBleDevice;
import com.zaldalia.p27.lib.model.BlueManager;
import com.zaldalia.p27.lib.util.DCCharUtils;
import com.zaldalia.p27.lib.util.DCPackageOrder;
import com.zaldalia.p27.lib.util.DcConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CDCSwiperController {

    /**
     * Log tag passed to every DCCharUtils log call in this class.
     */
    private static final String TAG = "CDCSwiperController";

    /* return key */
    public static final String DCSWIPER_RETURN_MAP_KEY_RANDOM = "RANDOM";
    /**
     * This and the following keys name entries in the maps given to onReturnCardInfo and
     * onReturnDeviceInfo; each value is a String copied or trimmed from the device reply map.
     */
    public static final String DCSWIPER_RETURN_MAP_KEY_CARDNUMBER = "CARDNUMBER";
    public static final String DCSWIPER_RETURN_MAP_KEY_TRACK2 = "TRACK2";
    public static final String DCSWIPER_RETURN_MAP_KEY_TRACK2LENGTH = "TRACK2LENGTH";
    public static final String DCSWIPER_RETURN_MAP_KEY_TRACK3 = "TRACK3";
    public static final String DCSWIPER_RETURN_MAP_KEY_TRACK3LENGTH = "TRACK3LENGTH";
    public static final String DCSWIPER_RETURN_MAP_KEY_NEEDPIN = "NEEDPIN";
    public static final String DCSWIPER_RETURN_MAP_KEY_CRADTYPE = "CRADTYPE";
    public static final String DCSWIPER_RETURN_MAP_KEY_BATTERY = "BATTERY";
    public static final String DCSWIPER_RETURN_MAP_KEY_KSN = "KSN";
    public static final String DCSWIPER_RETURN_MAP_KEY_ICDATA = "ICDATA";
    public static final String DCSWIPER_RETURN_MAP_KEY_TERMINALSN = "TERMINALSN";
    public static final String DCSWIPER_RETURN_MAP_KEY_CRDSQN = "CRDSQN";
    public static final String DCSWIPER_RETURN_MAP_KEY_EXPIRED = "EXPIRED";
    /**
     * mHandler sets ICCARDFLAG to "1" after a magnetic-stripe read, "2" after the contact path and
     * "3" after the contactless path; CRADTYPE is "1" only for the stripe path and "0" for both IC
     * paths.
     */
    public static final String DCSWIPER_RETURN_MAP_KEY_ICCARDFLAG = "ICCARDFLAG";// 1磁条卡2接触式3非接触式

    /**
     * DCSWIPER_ERROR_OK 当操作无出错时，表示操作成功 DCSWIPER_ERROR_READ_CARDNUMBER 读卡卡号错误
     * DCSWIPER_ERROR_READ_TRACK1 读卡1磁道信息错误 DCSWIPER_ERROR_READ_TRACK2 读卡2磁道信息错误
     * DCSWIPER_ERROR_READ_TRACK3 读卡3磁道信息错误 DCSWIPER_ERROR_SWIPER_IC 当前设备不支持非接触IC卡
     * DCSWIPER_ERROR_TRANSMITING 当前正在进行交易，不能进行其它操作
     * DCSWIPER_ERROR_OPERATE_CARD 操作卡失败
     * DCSWIPER_ERROR_PARAM 参数错误
     * DCSWIPER_ERROR_FAILED 操作不成功
     * DCSWIPER_ERROR_NEED_SWIPER 操作需要刷卡
     */
    public static final int DCSWIPER_ERROR_OK = 0;
    /**
     * These codes reach the listener through onError, either directly or via errorHandler, whose
     * message what field is the code itself.
     */
    public static final int DCSWIPER_ERROR_READ_CARDNUMBER = 1002;
    public static final int DCSWIPER_ERROR_READ_TRACK1 = 1003;
    public static final int DCSWIPER_ERROR_READ_TRACK2 = 1004;
    public static final int DCSWIPER_ERROR_READ_TRACK3 = 1005;
    public static final int DCSWIPER_ERROR_SWIPER_IC = 1006;
    /**
     * TRANSMITING is what checkPOSStatus reports when a command is already running; errorHandler
     * leaves isTransfering set for this code alone, so the running command stays marked busy.
     */
    public static final int DCSWIPER_ERROR_TRANSMITING = 1007;
    public static final int DCSWIPER_ERROR_OPERATE_CARD = 1008;
    public static final int DCSWIPER_ERROR_PARAM = 1009;
    /**
     * FAILED is also getBatteryStatus's return value for any failure, and it lies outside the 1,
     * 0, -1 battery range, so callers can tell the two apart.
     */
    public static final int DCSWIPER_ERROR_FAILED = 10001;
    public static final int DCSWIPER_ERROR_NEED_SWIPER = 1010;
//  刷卡器错误码问题
    public static final int DCSWIPER_ERROR_TRANS_REFUSE = 2000;
    public static final int DCSWIPER_ERROR_TRANS_SERVICE_NOTALLOW = 2001;
    public static final int DCSWIPER_ERROR_TRANS_EXCEPTION = 2002;
    /**
     * Reported by startScan and connectDevice when the default BluetoothAdapter is turned off.
     */
    public static final int DCSWIPER_ERROR_BLT_SERVICE_DONT_USE = 2003;

    /**
     * getBatteryStatus maps the parsed level onto these values: 2 or more gives 1, exactly 1 gives
     * 0, and anything lower gives -1.
     */
    private final int BATTERYNORMAL = 1;//电量正常
    private final int BATTERYLOW = 0;   //低电量
    private final int BATTERYVLOW = -1; //极低电量

    /**
     * Only passed to BlueManager at construction; cleared by resetSwiperController.
     */
    private Context m_ctx = null;
    private DCSwiperControllerListener m_swiperControllerListener = null;
    private static CDCSwiperController cdcSwiperController;
    /**
     * Created in the constructor with the listener below and set to null by resetSwiperController,
     * after which stopScan, disconnectDevice and cancelTrans do nothing and isConnected returns
     * false.
     */
    private BlueManager m_blueManager = null;// 蓝牙管理器
    private BluetoothAdapter m_bluetoothAdapter = null;
    /**
     * Copy of BlueManager's device list, rebuilt by changeList on each scan hit. This same List
     * object is passed to onDeviceListRefresh, so its contents change under the receiver on later
     * hits.
     */
    private List<DcBleDevice> list = new ArrayList<DcBleDevice>();
    /**
     * Last raw reply from the device, keyed by tag strings, with "0000" holding the status checked
     * by checkError. Worker threads write it just before posting a message, and mHandler reads it
     * when it handles that message, so the assignment must stay before sendEmptyMessage.
     */
    private Map<String, String> resMap = null;
    /**
     * Parsed result of the latest card read; it is null when parsing failed, in which case the
     * listener got an error instead.
     */
    private Map<String, String> cardInfos = null;
    /**
     * Busy flag set before each device command. It is cleared when the command ends: by the
     * worker's finally block, by the result cases in mHandler, or by errorHandler. checkPOSStatus
     * refuses new commands while it is true.
     */
    private boolean isTransfering = false;
    /**
     * Transaction type set through setSwiperParameters(1, ...). It is passed to both IC
     * transaction calls, and getPinBlock requires it to be 0x02 or 0x04.
     */
    private int m_transType = 0;
    /**
     * Amount string of the last startSwiper call, which falls back to "0.01" when none was given;
     * getPinBlock reuses it.
     */
    private String m_amount = "";
    /**
     * Stays 0 until a card read succeeds, then mHandler sets 1 for stripe, 2 for contact and 3 for
     * contactless. getPinBlock and encryptPin map 1 to PIN type 1 and 2 or 3 to type 0, and reject
     * 0 with DCSWIPER_ERROR_NEED_SWIPER.
     */
    private char m_cardType = 0;
    /**
     * Card number with every 'F' removed, set while parsing a stripe or IC reply.
     */
    private String m_cardNumber = "";

    /**
     * Holds the worker started by getPinBlock; it is only assigned and started here, never joined.
     */
    private Thread thread;

    /**
     * Receives scan and connection events from BlueManager, on whatever thread BlueManager uses,
     * and turns each into a message for mHandler, so the listener callbacks run on the handler's
     * thread.
     */
    private BlueStateListener listener = new BlueStateListener() {

        @Override
        public void scanDeviceState(int state, DcBleDevice devices) {
            DCCharUtils.showLogD(TAG, "state::" + state);
            // State 1 means a device was found, and the list is refreshed first so
            // onDeviceListRefresh sees the new entry; state 0 ends the scan; other values are
            // ignored.
            if (state == 1) {
                changeList();
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(DcConstant.STATE_SCAN_SUCCESS);
                }

            } else if (state == 0) {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(DcConstant.STATE_SCAN_OVER);
                }

            }
        }

        @Override
        public void conDeviceState(int state, DcBleDevice devices) {
            DCCharUtils.showLogD(TAG, "state::" + state);
            // 1 means connected and 0 means the attempt failed; any other value is treated as a
            // disconnect.
            if (state == 1) {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(DcConstant.STATE_CONNECT_SUCCESS);
                }

            } else if (state == 0) {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(DcConstant.STATE_CONNECT_FAIL);
                }

            } else {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(DcConstant.STATE_DISCONNECTED);
                }

            }

        }

        @Override
        public void deviceNoConnect() {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(DcConstant.STATE_NO_CONNECTED);
            }

        }
    };

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * creates the controller; that thread must have a Looper, and every message below is handled
     * there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case DcConstant.STATE_SCAN_SUCCESS:// 刷新设备
                DCCharUtils.showLogD(TAG, "DcConstant.STATE_SCAN_SUCCESS");
                if (null != m_swiperControllerListener) {
                    m_swiperControllerListener.onDeviceListRefresh(list);
                }
                break;
            case DcConstant.STATE_SCAN_OVER:// 扫描结束
                DCCharUtils.showLogD(TAG, "DcConstant.STATE_SCAN_OVER");
                if (null != m_swiperControllerListener) {
                    m_swiperControllerListener.onDeviceScanStopped();
                }
                break;
            case DcConstant.STATE_CONNECT_SUCCESS:// 连接成功
                if (m_swiperControllerListener != null) {
                    m_swiperControllerListener.onDeviceConnected();
                }
                break;
            case DcConstant.STATE_CONNECT_FAIL:// 连接失败
                // Each kind of connection loss clears the busy flag, so a new command is not
                // refused after the link drops.
                isTransfering = false;
                if (m_swiperControllerListener != null) {
                    m_swiperControllerListener.onDeviceConnectedFailed();
                }
                break;
            case DcConstant.STATE_DISCONNECTED:// 断开连接
                isTransfering = false;
                DCCharUtils.showLogD(TAG, "DcConstant.STATE_DISCONNECTED");
                if (m_swiperControllerListener != null) {
                    m_swiperControllerListener.onDeviceDisconnected();
                }
                break;
            case DcConstant.STATE_NO_CONNECTED://设备未连接，提示上层等待用户去连接
                isTransfering = false;
                if (m_swiperControllerListener != null) {
                    m_swiperControllerListener.onWaitingForDevice();
                }
                break;
            // Contact IC result. If dealPBOCTransTLV returns null, it has already reported the
            // error, so nothing more is sent.
            case DcConstant.STATE_DEAL_PBOC_TRANSMIT_RESULT:// 接触卡
                // 接触卡数据
                isTransfering = false;
                cardInfos = dealPBOCTransTLV(resMap);
                if (null != cardInfos) {
                    // Remembered so that a later getPinBlock or encryptPin picks PIN type 0.
                    m_cardType = 2;
                    cardInfos.put(DCSWIPER_RETURN_MAP_KEY_CRADTYPE, "0");
                    cardInfos.put(DCSWIPER_RETURN_MAP_KEY_ICCARDFLAG, "2");
                    if (null != m_swiperControllerListener) {
                        m_swiperControllerListener.onReturnCardInfo(cardInfos);
                    }
                }

                break;
            // The contactless result uses the same parser as the contact case; only m_cardType and
            // ICCARDFLAG differ.
            case DcConstant.STATE_DEAL_EMV_TRANSMIT_RESULT:// 非接触卡
                // 非接触卡数据
                isTransfering = false;
                cardInfos = dealPBOCTransTLV(resMap);
                if (null != cardInfos) {
                    m_cardType = 3;
                    cardInfos.put(DCSWIPER_RETURN_MAP_KEY_CRADTYPE, "0");
                    cardInfos.put(DCSWIPER_RETURN_MAP_KEY_ICCARDFLAG, "3");
                    if (null != m_swiperControllerListener) {
                        m_swiperControllerListener.onReturnCardInfo(cardInfos);
                    }
                }

                break;
            // The stripe result comes from getCardNumber, so it is parsed with getTrackInfoTLV
            // instead of the IC parser.
            case DcConstant.STATE_GET_UPCARD_NUMBER_RESULT:// 磁条卡信息
                // 磁条卡数据
                isTransfering = false;
                cardInfos = getTrackInfoTLV(resMap);
                if (null != cardInfos) {
                    m_cardType = 1;
                    cardInfos.put(DCSWIPER_RETURN_MAP_KEY_CRADTYPE, "1");
                    cardInfos.put(DCSWIPER_RETURN_MAP_KEY_ICCARDFLAG, "1");
                    if (null != m_swiperControllerListener) {
                        m_swiperControllerListener.onReturnCardInfo(cardInfos);
                    }
                }

                break;
            // PIN-entry result from the getPinBlock worker. That worker does not clear the busy
            // flag itself, so this case does.
            case DcConstant.STATE_ENC_PINBLOCK_TRANSMIT_RESULT:
                // 获取ePIN
                isTransfering = false;
                dealPinBlockForListener(resMap);
                break;
            // Posted from dealOpenDevice on the startSwiper worker once the reader reports a card
            // type.
            case DcConstant.STATE_DETECTEDCARD:// 检测到插卡或刷卡
                if (m_swiperControllerListener != null) {
                    m_swiperControllerListener.onDetectedCard();
                }
                break;
            case DcConstant.STATE_PRESSCANCLE:// 取消按键
                if (m_swiperControllerListener != null) {
                    m_swiperControllerListener.onPressCancelKey();
                }
                break;
            // checkError posts STATE_OUTTIME for device status "0002" and STATENEEDICCARD for
            // status "0005".
            case DcConstant.STATE_OUTTIME:// 超时
                if (m_swiperControllerListener != null) {
                    m_swiperControllerListener.onTimeout();
                }
                break;
            case DcConstant.STATENEEDICCARD:// 插IC卡
                if (m_swiperControllerListener != null) {
                    m_swiperControllerListener.onNeedInsertICCard();
                }
                break;

            default:
                break;
            }
        }
    };

    /**
     * Also bound to the constructing thread's Looper. Each message's what field is a
     * DCSWIPER_ERROR code handed straight to onError.
     */
    private Handler errorHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (m_swiperControllerListener != null) {
                m_swiperControllerListener.onError(msg.what);
            }
            // A TRANSMITING error comes from a refused second command, so the first command's busy
            // flag must survive it.
            if (msg.what != DCSWIPER_ERROR_TRANSMITING) {
                isTransfering = false;
            }
        };
    };

    /**
     * Must be constructed on a thread with a Looper, because both Handler fields are built during
     * construction. BlueManager receives this controller's listener, so its events reach mHandler.
     */
    public CDCSwiperController(Context ctx) {
        m_ctx = ctx;
        m_blueManager = BlueManager.creatBlueManager(m_ctx, listener);
        m_bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * 设置UI回调句柄
     * @param swiperControllerListener
     */
    public void setM_swiperControllerListener(
            DCSwiperControllerListener swiperControllerListener) {
        // Set this before any other call, because most methods call the listener directly without
        // a null check.
        m_swiperControllerListener = swiperControllerListener;
    }


    /**
     * 关闭设备，释放内部资源
     */
    public void resetSwiperController() {
        // Clears all per-transaction state and destroys the BlueManager. Afterwards isConnected
        // returns false, so commands guarded by checkPOSStatus report STATE_NO_CONNECTED.
        isTransfering = false;
        list.clear();
        resMap = null;
        cardInfos = null;
        m_transType = 0;
        m_amount = "";
        m_cardType = 0;
        m_cardNumber = "";
        m_blueManager.onDestroy();
        m_blueManager = null;
        m_bluetoothAdapter = null;
        m_ctx = null;
    }

    /**
     * 自动搜索蓝牙设备
     * 
     * @param filterName 设备名称过滤
     * @param timeout 超时时间（秒）
     */
    public void startScan(String[] filterName,long timeout) {
        DCCharUtils.showLogD(TAG, "enter startScan ......");
        List<String>btNameFilter = null;
        // With a null adapter, as after resetSwiperController, the call does nothing and no
        // callback fires.
        if(m_bluetoothAdapter != null){
            if(!m_bluetoothAdapter.isEnabled()){
                m_swiperControllerListener.onError(
                        DCSWIPER_ERROR_BLT_SERVICE_DONT_USE);
            }else {
            // The filter array is copied into a list only when it is non-empty; otherwise null is
            // passed, and BlueManager decides what a null filter means.
            if(filterName != null&&filterName.length!=0){
                btNameFilter = new ArrayList<String>();
                for(int i = 0;i < filterName.length;i++){
                    btNameFilter.add(filterName[i]);
                }
            }
                m_swiperControllerListener.onDeviceScanning();
                m_blueManager.setNameFilter(btNameFilter);
                // Seconds are converted to milliseconds, so 10 becomes 10000; scan hits then
                // arrive through scanDeviceState.
                m_blueManager.startDiscovery(timeout * 1000);
            }
        }
    }


    /**
     * 停止搜索蓝牙设备
     */
    public void stopScan() {
        DCCharUtils.showLogD(TAG, "enter stopScan ......");
        if (m_blueManager != null) {
            m_blueManager.stopDiscovery();
        }
    }

    /**
     * 连接蓝牙设备
     * 
     * @param devAddress
     * @param timeOut  超时时间（秒）
     */
    public void connectDevice(String devAddress,long timeOut) {
        DCCharUtils.showLogD(TAG, "enter connectDevice ......");
        // Same disabled-adapter check as startScan. The outcome of the connection comes back
        // through conDeviceState, not from this call.
        if(!m_bluetoothAdapter.isEnabled()){
            m_swiperControllerListener.onError(
                    DCSWIPER_ERROR_BLT_SERVICE_DONT_USE);
        }else {
            m_blueManager.startConnect(devAddress,timeOut * 1000);
        }
    }

    /**
     * 断开蓝牙设备连接
     */
    public void disconnectDevice() {
        DCCharUtils.showLogD(TAG, "enter disconnectDevice ......");
        if (m_blueManager != null) {
            m_blueManager.disconnectDevice();
        }
    }

    /**
     * 退出当前模式
     */
    public void cancelTrans(){
        // When no device is connected, the listener is told to wait for one instead of a cancel
        // command being sent.
        if (m_blueManager != null){
            if(!m_blueManager.isConnected()){
                m_swiperControllerListener.onWaitingForDevice();
            }else {
                m_blueManager.cancelTrans();
            }
        }
    }

    /**
     * 判断设备是否已经连接正常
     */
    public boolean isConnected(){
        // Stays false when the manager has been released.
        boolean bResult = false;
        if (m_blueManager != null){
            bResult = m_blueManager.isConnected();
        }
        return bResult;
    }

    /**
     * 获取设备相关信息 目前只有KSN
     */
    public void getDeviceInfo() {
        DCCharUtils.showLogD(TAG, "enter getDeviceInfo ......");

        // Runs synchronously on the caller's thread, so the busy flag is set only for the duration
        // of the blocking call.
        if (checkPOSStatus()) {
            return;
        }
        isTransfering = true;
        Map<String,String>devinfos = m_blueManager.getDeviceInfo();
        isTransfering = false;
        if (devinfos == null) {
            DCCharUtils.showLogD(TAG, "getDeviceInfo...resMap is null");
            errorHandler.sendEmptyMessage(DCSWIPER_ERROR_FAILED);

        } else {
            // Only status "0000" passes checkError, which posts any error itself; the KSN is taken
            // from entry "06".
            String state = devinfos.get("0000");
            if (checkError(state)) {
                Map<String, String> returnDevinfos = new HashMap<String, String>();
                returnDevinfos.put(DCSWIPER_RETURN_MAP_KEY_KSN,
                        devinfos.get("06"));
                    m_swiperControllerListener.onReturnDeviceInfo(returnDevinfos);

            }
        }
    }

    /**
     * 获取电池状态 返回值为int 1是正常状态 0是低电量 -1是极低电量
     * @return
     */
    public int getBatteryStatus(){
        // Blocks the calling thread. Returns 1, 0 or -1 for the battery level, or
        // DCSWIPER_ERROR_FAILED (10001) when the device is busy, not connected, gives no reply or
        // reports an error status, or when any exception is thrown.
        try{
            int ret = DCSWIPER_ERROR_FAILED;
            DCCharUtils.showLogD(TAG, "enter getBatteryStatus ......");
            if (checkPOSStatus()) {
                return ret;
            }
            isTransfering = true;
            Map<String,String> battery = m_blueManager.getBatteryStatus();
            isTransfering = false;
            if (battery == null) {
                DCCharUtils.showLogD(TAG, "getBatteryStatus...resMap is null");
                m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);

            } else {
                String state = battery.get("0000");
                if (checkError(state)) {
                    Map<String, String> returnDevinfos = new HashMap<String, String>();
                    returnDevinfos.put(DCSWIPER_RETURN_MAP_KEY_BATTERY,
                            battery.get("01"));
                    // Entry "01" is a string whose first two characters are dropped and whose
                    // remainder is parsed as base 16. For example, "0102" yields 2 and returns 1,
                    // while "0001" yields 1 and returns 0.
                    String percent = battery.get("01").substring(2,
                            battery.get("01").length());

                    int bat = Integer.parseInt(percent, 16);

                    if (bat >= 2) {
                        ret = BATTERYNORMAL;
                    } else if (bat >= 1 && bat < 2) {
                        ret = BATTERYLOW;
                    } else {
                        ret = BATTERYVLOW;
                    }
                }
            }
            return ret;
        }
        catch (Exception e) {
            // Clears the busy flag so that a failure inside the device call or the parsing does
            // not leave later commands refused.
            isTransfering = false;
            DCCharUtils.showLogE(TAG, e.getMessage());
            return DCSWIPER_ERROR_FAILED;
        }

    }

    /**
     * 设置刷卡器交易参数
     * 
     * @param type
     * @param data
     */
    public void setSwiperParameters(int type, Object data) {
        DCCharUtils.showLogD(TAG, "enter setSwiperParameters ......");
        // Only type 1 is handled. data is turned into text and parsed as an int, so both 2 and "2"
        // set m_transType to 2. A non-numeric value throws NumberFormatException, and other types
        // are ignored.
        switch (type) {
        case 1:
            m_transType = Integer.parseInt(String.valueOf(data));
            break;
        }
    }

    /**
     * 开始进行刷卡操作
     * 
     * @param amount
     * @param timeout
     */
    public void startSwiper(String amount, long timeout) {
        DCCharUtils.showLogD(TAG, "enter startSwiper ......");
        if (checkPOSStatus()) {
            return;
        }
        // A null or empty amount falls back to "0.01", which getPinBlock later reuses.
        if(amount == null||"".equals(amount)){
            m_amount = "0.01";
        }else {
            m_amount = amount;
        }
        isTransfering = true;
        m_swiperControllerListener.onWaitingForCardSwipe();
        // Reading runs on a new thread so the caller is not blocked. Each step's reply is stored
        // in resMap before the matching message is posted, because mHandler reads resMap when it
        // handles that message.
        new Thread(new Runnable(){
            public void run() {
                try {
                    if (m_blueManager != null) {
                        // timeout is narrowed from long to int and passed without conversion,
                        // unlike the seconds-to-milliseconds step in startScan and connectDevice.
                        resMap = m_blueManager.startCSwiper(m_amount,(char)0x03,(int)timeout);
                        DCCharUtils.showLogD(TAG, "startCSwiper end......");
                        // dealOpenDevice returns 1, 2 or 3 to choose the stripe, contact or
                        // contactless follow-up. A return of 0 means an error or a cancel that was
                        // already reported, so no follow-up runs.
                        int status = dealOpenDevice(resMap);
                        if (status == 1) {
                            resMap = m_blueManager.getCardNumber();
                            mHandler.sendEmptyMessage(DcConstant.STATE_GET_UPCARD_NUMBER_RESULT);
                        }else if(status == 2){
                            resMap = m_blueManager.dealPBOCStandTrans(m_transType,m_amount);
                            mHandler.sendEmptyMessage(DcConstant.STATE_DEAL_PBOC_TRANSMIT_RESULT);
                        }
                        else if(status == 3){
                            resMap = m_blueManager.dealPBOCStandTransEMV(m_transType,m_amount);
                            mHandler.sendEmptyMessage(DcConstant.STATE_DEAL_EMV_TRANSMIT_RESULT);
                        }

                    } else {
                        DCCharUtils.showLogE(TAG,
                                "startCSwiper... m_blueManager is null");
                    }
                } finally {
                    // Clears the flag when the worker ends, whether or not a follow-up message was
                    // posted.
                    isTransfering = false;
                }
            }
        }).start();



    }


    /**
     * 下载主密钥到刷卡器
     * 
     * @param strMain 十六进制字符串
     * @return 是否下载成功
     */
    public boolean importMainKey(String strMain){
        DCCharUtils.showLogD(TAG, "enter importMainKey ......");
        if (checkPOSStatus()) {
            return false;
        }
        int mainLen = 0;
        byte[] mainKey = null;
        if(strMain != null){
            // Two hex characters make one byte, so a 32-character string gives 16 bytes; null or
            // an empty string gives length 0 and a DCSWIPER_ERROR_PARAM error.
            mainLen = strMain.length()/2;
            mainKey = DCCharUtils.hexString2ByteArray(strMain);
        }
        if ((mainLen == 0)) {
            m_swiperControllerListener.onError(DCSWIPER_ERROR_PARAM);
            return false;
        }
        byte[] data = new byte[mainLen];
        if (mainLen != 0) {
            System.arraycopy(mainKey, 0, data, 0, mainLen);
        }
        isTransfering = true;
        // Blocking call whose boolean result is returned unchanged, with no listener callback on
        // failure.
        boolean flag = m_blueManager.loadMainKey(1,data,null);
        isTransfering = false;
        return flag;
    }

    /**
     * 下载PIN、MAC、DES密钥到刷卡器
     * 
     * @param strPin 十六进制字符串
     * @param strMac 十六进制字符串
     * @param strDes 十六进制字符串
     * @return 是否下载成功
     */
    public boolean importWorkingKey(String strPin,String strMac,String strDes){
        DCCharUtils.showLogD(TAG, "enter importWorkingKey ......");
        if (checkPOSStatus()) {
            return false;

        }

        int pinLen = 0;
        int macLen = 0;
        int desLen = 0;

        byte[] pinKey = null;
        byte[] macKey = null;
        byte[] desKey = null;

        // Each key is optional, and a null key leaves its length at 0; the call is rejected only
        // when all three are missing.
        if (strPin != null) {
            pinLen = strPin.length() / 2;
            pinKey = DCCharUtils.hexString2ByteArray(strPin);
        }
        if (strMac != null) {
            macLen = strMac.length() / 2;
            macKey = DCCharUtils.hexString2ByteArray(strMac);
        }
        if (strDes != null) {
            desLen = strDes.length() / 2;
            desKey = DCCharUtils.hexString2ByteArray(strDes);
        }

        if (((desLen == 0) && (pinLen == 0)) && (macLen == 0)) {
            errorHandler.sendEmptyMessage(DCSWIPER_ERROR_PARAM);
            return false;
        }
        // Keys are packed back to back in PIN, MAC, DES order. For example, a 32-character PIN and
        // a 16-character MAC with no DES give 24 bytes, with the MAC starting at offset 16.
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
        boolean loaded = m_blueManager.loadWorkKey(1,data,null);
        isTransfering = false;
        return loaded;
    }

    /**
     * 计算mac值
     * 
     * @param macData mac数据，十六进制字符串
     * @return 返回16进制字符串
     */
    public String calcMac(String macData){
        DCCharUtils.showLogD(TAG, "enter calcMac ......");
        String mac = null;
        if (checkPOSStatus()) {
            return mac;
        }

        // Input must be non-empty with an even length: "0A1B" is accepted, while "ABC" is rejected
        // with DCSWIPER_ERROR_FAILED.
        if (macData != null && macData.length() != 0 && macData.length()%2==0) {
            isTransfering = true;
            Map<String,String>macResMap = m_blueManager.calcMac(1,DCCharUtils.hexString2ByteArray(macData),true);
            isTransfering = false;
                // Returns entry "01" only when the status is "0000"; otherwise the result is null
                // and checkError has already reported the status.
                mac = dealMacTLV(macResMap);

        } else {
            m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
            return mac;
        }


        return mac;
    }

    /**
     * 获取按密码卡规则加密的密码
     * 
     * @param strPin 密码
     * @return 加密后的pinblock
     */
    public String encryptPin(String strPin){
        DCCharUtils.showLogD(TAG, "enter encryptPin ......");
        if (checkPOSStatus()) {
            return null;
        }
        String pinBlock = null;
        int type;
        // The PIN type follows the last card read: 1 for stripe and 0 for contact or contactless.
        // With no card read yet, the call fails with DCSWIPER_ERROR_NEED_SWIPER.
        if (m_cardType == 1) {
            type = 1;
        } else if (m_cardType == 2
                || m_cardType == 3) {
            type = 0;
        } else {
            m_swiperControllerListener.onError(DCSWIPER_ERROR_NEED_SWIPER);
            return pinBlock;
        }
        // DCPackageOrder.getPinBlockNoPan formats the PIN as a hex string, which is then converted
        // to bytes for the device; the call blocks the caller.
        String pin = DCPackageOrder.getPinBlockNoPan(strPin);
        isTransfering = true;
        Map<String,String>resMap = m_blueManager.getPinBlock(DCCharUtils.hexString2ByteArray(pin), type);
        isTransfering = false;
        pinBlock = dealPinBlock(resMap);

        return pinBlock;
    }

    /**
     * 获取PIN，需要刷卡或刷IC卡操作之后开始操作
     * 
     * @param timeout
     */

    public void getPinBlock(final int timeout){
        DCCharUtils.showLogD(TAG, "enter getPinBlock ......");
        if (checkPOSStatus()) {
            return;
        }
        int type;
        // Same card-type mapping as encryptPin.
        if (m_cardType == 1) {
            type = 1;
        } else if (m_cardType == 2
                || m_cardType == 3) {
            type = 0;
        } else {
            m_swiperControllerListener.onError(DCSWIPER_ERROR_NEED_SWIPER);
            return;
        }
        // The call also needs m_transType set to 0x02 or 0x04 and a stored amount; each failed
        // check reports DCSWIPER_ERROR_NEED_SWIPER.
        if(m_transType != 0x02 && m_transType != 0x04){
            m_swiperControllerListener.onError(DCSWIPER_ERROR_NEED_SWIPER);
            return ;
        }
        if(m_amount == null || m_amount.length() == 0){
            m_swiperControllerListener.onError(DCSWIPER_ERROR_NEED_SWIPER);
            return ;
        }
        isTransfering = true;
        // Copied to a final local so the anonymous Runnable can capture it.
        final int finalType = type;
        thread = new Thread(new Runnable() {

            @Override
            public void run() {
                if (m_blueManager != null) {
                    // PIN entry runs on the worker. resMap is written before the message is
                    // posted, so mHandler passes this reply to dealPinBlockForListener.
                    resMap = m_blueManager.getPinBlock(finalType, m_transType, m_amount, timeout);
                    mHandler.sendEmptyMessage(DcConstant.STATE_ENC_PINBLOCK_TRANSMIT_RESULT);
                } else {
                    DCCharUtils.showLogE(TAG,
                            "startCSwiper... m_blueManager is null");
                }
            }
        });
        thread.start();

    }

    /**
     * 改变蓝牙设备显示列表
     */
    private void changeList() {
        try {
            // Rebuilds the list from scratch on each scan hit so that stale entries do not linger.
            // Exceptions are only logged, which can leave the list partly filled or empty.
            list.clear();
            if (m_blueManager != null) {
                List<DcBleDevice> t_list = m_blueManager.getDeviceList();
                for (DcBleDevice t_device : t_list) {
                    DCCharUtils.showLogE(TAG,"address::"+ t_device.getAddress());
                    list.add(t_device);
                }
            }
        } catch (Exception e) {
            DCCharUtils.showLogE(TAG, e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Called on the startSwiper worker. Returns 1, 2 or 3 to pick the follow-up, or 0 when the
     * status failed, entry "01" was missing or unmatched, or the cancel key was pressed.
     */
    private int dealOpenDevice(Map<String, String> tMap) {
        DCCharUtils.showLogD(TAG, "dealOpenDevice...");
        int type = 0;
        // The null check reads the field resMap, which startSwiper set to the same map that
        // arrives here as tMap.
        if (resMap == null) {
            DCCharUtils.showLogD(TAG, "dealOpenDevice...resMap is null");
            errorHandler.sendEmptyMessage(DCSWIPER_ERROR_FAILED);
        } else {
            String state = tMap.get("0000");
            if (checkError(state)) {
                String v1 = tMap.get("01");
                if (null != v1) {
                    // The first char is compared by its numeric value with 1, 2, 3 and 4. A value
                    // of 4 means the cancel key: it posts STATE_PRESSCANCLE and returns 0 before
                    // STATE_DETECTEDCARD is sent.
                    if (v1.charAt(0) == 2) {
                        type = 2;
                    } else if (v1.charAt(0) == 1) {
                        type = 1;
                    } else if (v1.charAt(0) == 3) {
                        type = 3;

                    } else if (v1.charAt(0) == 4) {
                        mHandler.sendEmptyMessage(DcConstant.STATE_PRESSCANCLE);
                        return 0;
                    }
                    mHandler.sendEmptyMessage(DcConstant.STATE_DETECTEDCARD);
                }
                // Entry "02", when present, is stored in the shared static DcConstant.MACKey.
                String v2 = tMap.get("02");
                if (null != v2) {
                    DcConstant.MACKey = v2;
                }
            }

        }
        return type;

    }

    /**
     * Runs on mHandler's thread and builds the stripe result map. It returns null when the status
     * fails or a check below reports an error, and in that case onReturnCardInfo is skipped.
     */
    private Map<String, String> getTrackInfoTLV(Map<String, String> tMap) {
        DCCharUtils.showLogD(TAG, "getTrackInfoTLV...");
        Map<String, String> upcardinfo = new HashMap<String, String>();
        String state = tMap.get("0000");

        if (checkError(state)) {
            String v1 = tMap.get("01");
            // Entry "01" must be absent or "00"; any other value aborts with
            // DCSWIPER_ERROR_READ_CARDNUMBER.
            if (v1 != null && !"00".equals(v1)) {
                m_swiperControllerListener.onError(DCSWIPER_ERROR_READ_CARDNUMBER);
                return null;
            }

            String v4 = tMap.get("04");
            if (v4 != null) {
                if (m_cardNumber == null) {
                    m_swiperControllerListener.onError(DCSWIPER_ERROR_READ_CARDNUMBER);
                    return null;
                }
                upcardinfo.put(DCSWIPER_RETURN_MAP_KEY_RANDOM, v4);
            }

            String v5 = tMap.get("05");
            if (v5 != null) {
                // Removes every 'F', not only trailing ones, so "1234FF" becomes "1234".
                m_cardNumber = v5.replaceAll("F", "");
                if (m_cardNumber == null) {
                    m_swiperControllerListener.onError(DCSWIPER_ERROR_READ_CARDNUMBER);
                    return null;
                }
                upcardinfo.put(DCSWIPER_RETURN_MAP_KEY_CARDNUMBER,
                        m_cardNumber);
            }
            String v6 = tMap.get("06");
            if (v6 != null) {
                // Keeps only the first four characters, so "123456" becomes "1234"; a missing
                // entry gives "00".
                if (v6.length() > 4) {
                    upcardinfo.put(DCSWIPER_RETURN_MAP_KEY_EXPIRED, v6.substring(0, 4));
                } else {
                    upcardinfo.put(DCSWIPER_RETURN_MAP_KEY_EXPIRED, v6);
                }
            } else {
                upcardinfo.put(DCSWIPER_RETURN_MAP_KEY_EXPIRED, "00");
            }

            String v8 = tMap.get("08");
            if (v8 != null) {
                // An entry "08" equal to "00" or "FF" aborts with DCSWIPER_ERROR_READ_TRACK2.
                if (v8 == null || "00".equals(v8) || "FF".equals(v8)) {
                    m_swiperControllerListener.onError(DCSWIPER_ERROR_READ_TRACK2);
                    return null;
                }
            }

            String v9 = tMap.get("09");
            if (v9 != null) {
                if (v9 == null || "00".equals(v9) || "FF".equals(v9)) {

                }
            }

            String v10 = tMap.get("0A");
            if (v10 != null && v10.length() > 0) {
                upcardinfo.put(DCSWIPER_RETURN_MAP_KEY_TRACK2,v10);
                // The length is the character count of the string as received, so a value of
                // "1234AB" gives "6".
                upcardinfo.put(DCSWIPER_RETURN_MAP_KEY_TRACK2LENGTH,
                        String.valueOf(v10.length()));
            }

            String v11 = tMap.get("0B");
            if (v11 != null && v11.length() > 0) {
                upcardinfo.put(DCSWIPER_RETURN_MAP_KEY_TRACK3,v11);
                upcardinfo.put(DCSWIPER_RETURN_MAP_KEY_TRACK3LENGTH,
                        String.valueOf(v11.length()));
            }
            // NEEDPIN is always "01" for stripe reads.
            upcardinfo.put(DCSWIPER_RETURN_MAP_KEY_NEEDPIN,
                    "01");
        } else {
            return null;
        }

        return upcardinfo;

    }

    /**
     * Returns entry "01" when the status is "0000", and null otherwise.
     */
    private String dealMacTLV(Map<String, String> tMap) {
        DCCharUtils.showLogD(TAG, "dealMacTLV...");
        String state = tMap.get("0000");
        return checkError(state) ? tMap.get("01"): null;

    }

    /**
     * Same status rule as dealMacTLV, applied to encryptPin's reply.
     */
    private String dealPinBlock(Map<String, String> tMap) {
        DCCharUtils.showLogD(TAG, "dealPinBlock...");
        String state = tMap.get("0000");
        return checkError(state) ? tMap.get("01"):null;

    }

    /**
     * Shared by the contact and contactless results and run on mHandler's thread. Entry "57" is
     * required and becomes TRACK2; without it, DCSWIPER_ERROR_READ_TRACK2 is reported and null is
     * returned.
     */
    private Map<String, String> dealPBOCTransTLV(Map<String, String> tMap) {
        DCCharUtils.showLogD(TAG, "dealPBOCTransTLV...");
        Map<String, String> iccardinfo = new HashMap<String, String>();
        String state = tMap.get("0000");
        if (checkError(state)) {
            String v_57 = tMap.get("57");
            if (v_57 != null) {
                String track2Info = v_57;
                iccardinfo.put(DCSWIPER_RETURN_MAP_KEY_TRACK2LENGTH,
                        String.valueOf(track2Info.length()));
                iccardinfo.put(DCSWIPER_RETURN_MAP_KEY_TRACK2, track2Info);

                String v_DF75 = tMap.get("DF75");
                // Entry "DF75" decides the outcome. "09" and "03" both copy entry "55" into
                // ICDATA, with NEEDPIN "01" and "00" respectively. "02" reports a refusal, "05"
                // reports a service that is not allowed, and any other value reports an exception.
                // When "DF75" is absent, neither ICDATA nor NEEDPIN is set.
                if (v_DF75 != null) {
                    if ("09".equals(v_DF75)) {
                        String region_55_Str = tMap.get("55");
                        DCCharUtils.showLogD(TAG, "region_55_Str::"
                                + region_55_Str);
                        iccardinfo.put(
                                DCSWIPER_RETURN_MAP_KEY_ICDATA, region_55_Str);
                        iccardinfo.put(DCSWIPER_RETURN_MAP_KEY_NEEDPIN,
                                "01");
                    } else if ("03".equals(v_DF75)) {
                        String region_55_Str = tMap.get("55");
                        DCCharUtils.showLogD(TAG, "region_55_Str::"
                                + region_55_Str);
                        iccardinfo.put(
                                DCSWIPER_RETURN_MAP_KEY_ICDATA, region_55_Str);
                        iccardinfo.put(DCSWIPER_RETURN_MAP_KEY_NEEDPIN,
                                "00");
                    } else if ("02".equals(v_DF75)) {
                        m_swiperControllerListener.onError(DCSWIPER_ERROR_TRANS_REFUSE);
                        return null;
                    } else if ("05".equals(v_DF75)) {
                        m_swiperControllerListener.onError(DCSWIPER_ERROR_TRANS_SERVICE_NOTALLOW);
                        return null;
                    }else {
                        m_swiperControllerListener.onError(DCSWIPER_ERROR_TRANS_EXCEPTION);
                        return null;
                    }
                }
                String reg_55_5A = tMap.get("5A");
                if (reg_55_5A != null) {
                    // Stripping every 'F' can leave an empty string, which is reported as
                    // DCSWIPER_ERROR_READ_CARDNUMBER.
                    m_cardNumber = reg_55_5A.replaceAll("F", "");
                    if (m_cardNumber == null || "".equals(m_cardNumber)) {
                        m_swiperControllerListener.onError(DCSWIPER_ERROR_READ_CARDNUMBER);
                        return null;
                    }
                    iccardinfo.put(DCSWIPER_RETURN_MAP_KEY_CARDNUMBER,
                            m_cardNumber);
                }
                String v_5F34 = tMap.get("5F34");
                // A missing or empty entry "5F34" defaults to "00".
                if ((v_5F34 != null) && !"".equals(v_5F34)) {
                    iccardinfo.put(DCSWIPER_RETURN_MAP_KEY_CRDSQN,
                            v_5F34);
                } else {
                    iccardinfo.put(DCSWIPER_RETURN_MAP_KEY_CRDSQN,
                            "00");
                }

                String v_5F24 = tMap.get("5F24");
                if ((v_5F24 != null) && !"".equals(v_5F24)) {
                    // Trimmed to four characters as in the stripe path, or set to "00" when
                    // missing.
                    if (v_5F24.length() > 4) {
                        iccardinfo.put(DCSWIPER_RETURN_MAP_KEY_EXPIRED,
                                v_5F24.substring(0, 4));
                    } else {
                        iccardinfo.put(DCSWIPER_RETURN_MAP_KEY_EXPIRED,
                                v_5F24);
                    }
                } else {
                    iccardinfo.put(DCSWIPER_RETURN_MAP_KEY_EXPIRED,
                            "00");
                }

            } else {
                m_swiperControllerListener.onError(DCSWIPER_ERROR_READ_TRACK2);
                return null;
            }
        } else {
            return null;
        }
        return iccardinfo;
    }


    /**
     * Runs on mHandler's thread for the getPinBlock reply. An entry "01" equal to "00" is treated
     * as the cancel key, and any other value expects the PIN block in "02". When "01" is absent,
     * nothing is reported.
     */
    private void dealPinBlockForListener(Map<String, String> tMap) {
        DCCharUtils.showLogD(TAG, "dealPinBlockForListener...");
        if (tMap == null) {
            m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
        } else {
            String state = tMap.get("0000");
            if (checkError(state)) {
                String v01 = tMap.get("01");
                if (null != v01) {
                    if (v01.equals("00")) {
                        m_swiperControllerListener.onPressCancelKey();
                    }else {
                        String pinBlock = tMap.get("02");
                        if (pinBlock == null) {
                            m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
                        } else {
                            m_swiperControllerListener.onReturnPinBlock(pinBlock);
                        }
                    }
                }

            }
        }

    }



    /**
     * Translates a reply status into a callback and returns true only for "0000". "0001" gives
     * FAILED, "0002" a timeout, "0003" OPERATE_CARD and "0005" the insert-IC prompt. "0006", null
     * and unknown codes return false with nothing reported.
     */
    private boolean checkError(String state) {
        if ("0001".equals(state)) {
            errorHandler.sendEmptyMessage(DCSWIPER_ERROR_FAILED);
            return false;
        } else if ("0002".equals(state)) {
            mHandler.sendEmptyMessage(DcConstant.STATE_OUTTIME);
            return false;
        } else if ("0003".equals(state)) {
            errorHandler.sendEmptyMessage(DCSWIPER_ERROR_OPERATE_CARD);
            return false;
        } else if ("0005".equals(state)) {
            mHandler.sendEmptyMessage(DcConstant.STATENEEDICCARD);
            return false;
        } else if ("0006".equals(state)) {
            return false;
        } else if ("0000".equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Guard at the start of each device command, where true means abort. The connection check
     * comes first and posts STATE_NO_CONNECTED; a busy controller posts
     * DCSWIPER_ERROR_TRANSMITING.
     */
    private boolean checkPOSStatus() {
        if (!isConnected()) {
            mHandler.sendEmptyMessage(DcConstant.STATE_NO_CONNECTED);
            return true;
        } else if (isTransfering) {
            errorHandler.sendEmptyMessage(DCSWIPER_ERROR_TRANSMITING);
            return true;
        }
        return false;
    }

    public DcBleDevice getConnectDevice(){
        // Delegates to BlueManager, so calling it after resetSwiperController throws
        // NullPointerException.
        return m_blueManager.getConnectedDevice();
    }

    /**
     * Lets callers check the busy flag before starting a command.
     */
    public boolean isTransfering() {
        return isTransfering;
    }
}
