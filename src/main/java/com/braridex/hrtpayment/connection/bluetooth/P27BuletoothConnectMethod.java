/*
 * Connects the app's payment flow to a Bluetooth card reader through a swiper controller, and
 * reports every outcome as a Message to the Android Handler most recently passed in.
 * initController must run first, because every other method calls m_dcswiperController, which
 * stays null until then. The class registers itself as the controller's listener, so scan results,
 * connection state and card data arrive through the callback methods. These callbacks fill
 * deviceList, bluetoothName and the shared DataFromCard. On a first connection, matching reader
 * names are added to the adapter and openDevice connects by name; otherwise the saved reader name
 * is matched during the scan and connected automatically.
 */
package com.braridex.hrtpayment.connection.bluetooth;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zaldalia.p27.lib.bluetooth4.DcBleDevice;
import com.zaldalia.p27.lib.inter.DCSwiper;
import com.zaldalia.p27.lib.inter.DCSwiperControllerListener;
import com.zaldalia.p27.lib.inter.IDCSwiper;
import com.braridex.hrtpayment.activity.MainFrameTask;
import com.braridex.hrtpayment.adapter.BluetoothAdapter;
import com.braridex.hrtpayment.connection.HYBConnectMethod;
import com.braridex.hrtpayment.data.DataFromCard;
import com.braridex.hrtpayment.data.PosTransactionInfo;
import com.braridex.hrtpayment.utils.DESUtil;
import com.braridex.hrtpayment.utils.PubString;
import com.braridex.hrtpayment.utils.hexConvert;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.elvotro.android.lib.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/***
 * 刷卡器硬件蓝牙实现类
 *
 */
public class P27BuletoothConnectMethod extends HYBConnectMethod implements DCSwiperControllerListener {

    /**
     * Null until initController runs, and still null if the context is neither an Activity nor an
     * Application.
     */
    private IDCSwiper m_dcswiperController = null;
    private Activity activity;
    private Context mContext;
    private Logger logger;

    private BluetoothAdapter adapter;
    /**
     * Replaced by the list reference that onDeviceListRefresh receives; openDevice looks names up
     * in it.
     */
    private List<DcBleDevice> deviceList;

    /**
     * Set to true once the current scan finds a device worth using; onDeviceScanStopped reports
     * "not found" only while it is false, and startSearchDevice resets it.
     */
    private boolean searchLasttimeBluetooth = false;
    private String m_deviceAddress = null;
    /**
     * Names already added to the adapter in this scan, so refreshes never add the same name twice.
     */
    private List<String> bluetoothName;
    /**
     * Name of the device being connected; onDeviceConnected saves it to preferences, and
     * onDeviceConnectedFailed clears it so a failed name is never saved.
     */
    private String currentBluetoothName;
    /**
     * One instance reused for every read; fields a later read does not set keep their earlier
     * values.
     */
    private DataFromCard data;

    /**
     * Used in loadKey to build the main key imported into the reader.
     */
    private String transKey = "TRANS_KEY_PLACEHOLDER";
    /**
     * Encrypted into the working data key by loadKey, and used again by onReturnCardInfo to
     * decrypt track 2.
     */
    private String dataKey = "11111111111111111111111111111111";

    private SharedPreferencesUtil sharedPreferencesUtil;
    /**
     * Set by startSearchDevice and swipeOrInsertCard; all callbacks send to it, but only
     * onDeviceConnected checks it for null.
     */
    private Handler handler;

    public P27BuletoothConnectMethod(Context context) {
        super(context);
        mContext = context;
        this.adapter = new BluetoothAdapter(context);
        this.data = new DataFromCard();
        deviceList = new ArrayList<>();
        bluetoothName = new ArrayList<>();
        sharedPreferencesUtil = SharedPreferencesUtil.getInstance(context);
    }

    @Override
    public void initController() {
        if (mContext instanceof Activity) {
            activity = (Activity) mContext;
            // For an Activity the controller is obtained with its Application, so both branches
            // hand the singleton an application-level context.
            m_dcswiperController = DCSwiper.getInstance(activity.getApplication());
            m_dcswiperController.setM_swiperControllerListener(this);
        } else if (mContext instanceof Application) {
            m_dcswiperController = DCSwiper.getInstance((Application) mContext);
            m_dcswiperController.setM_swiperControllerListener(this);
        }
        // The base class initialises only after the listener is registered.
        super.initController();
    }

    @Override
    public void startSearchDevice(BluetoothAdapter adapter, MainFrameTask task, Handler handler) {
        super.startSearchDevice(adapter, task, handler);
        this.handler = handler;
        // Replaces the adapter made in the constructor, so scan results go to the caller's list
        // view.
        this.adapter = adapter;
        searchLasttimeBluetooth = false;
        deviceList.clear();
        bluetoothName.clear();
        // State is cleared before scanning so this scan's callbacks start from empty lists and an
        // unset found flag.
        m_dcswiperController.startScan(null, 15);
    }

    @Override
    public void openDevice(String bluetoothName) {
        super.openDevice(bluetoothName);
        DcBleDevice t_device = null;
        if (!TextUtils.isEmpty(bluetoothName)) {
            boolean found = false;
            // Linear search by exact name; the first match wins, and with no match the method
            // returns without sending any message.
            for (Iterator<DcBleDevice> iter = deviceList.iterator(); iter.hasNext(); ) {
                t_device = iter.next();
                if (bluetoothName.equals(t_device.getDeviceName())) {
                    found = true;
                    break;
                }
            }
            // 未找到同名设备时不做处理
            if (!found) {
                return;
            }
            // A device without an address is reported as a connection failure instead of being
            // connected.
            if (TextUtils.isEmpty(t_device.getAddress())) {
                Message msg = Message.obtain();
                msg.what = PubString.CONNECT_BLUETOOTH_FAILED;//连接设备失败
                handler.sendMessage(msg);
            } else {
                m_dcswiperController.connectDevice(t_device.getAddress(), 15);
                // Set only after the connect request, so onDeviceConnected can persist the chosen
                // name.
                currentBluetoothName = bluetoothName;
            }
        } else {
            // A null or empty name is reported as a connection failure.
            Message msg = Message.obtain();
            msg.what = PubString.CONNECT_BLUETOOTH_FAILED;//连接设备失败
            handler.sendMessage(msg);
        }


    }


    @Override
    public DataFromCard getDataFromCard() {
        return data;
    }

    @Override
    public void stopSearchDevice() {
        super.stopSearchDevice();
        m_dcswiperController.stopScan();
    }

    @Override
    public boolean bindConnect() {
        boolean bool = false;
        // Delegates only while the reader is connected; otherwise it clears the global
        // BLUETOOTH_CONNECT flag and returns false without calling the base class.
        if (m_dcswiperController.isConnected()) {
            bool = super.bindConnect();
        } else {
            PubString.BLUETOOTH_CONNECT = false;
        }
        return bool;
    }

    @Override
    public boolean connect() {
        boolean bool = false;
        if (m_dcswiperController.isConnected()) {
            bool = super.connect();
        } else {
            PubString.BLUETOOTH_CONNECT = false;
        }
        return bool;
    }

    @Override
    public boolean closeDevice() {
        // Returns true whatever the controller does.
        m_dcswiperController.disconnectDevice();
        return true;
    }

    @Override
    public boolean cancelTransaction() {
        m_dcswiperController.cancelTrans();
        return true;
    }

    @Override
    public void onDestroy() {
        m_dcswiperController.disconnectDevice();
        super.onDestroy();
    }

    @Override
    public void discoverComplete() {
        super.discoverComplete();
        m_dcswiperController.stopScan();
    }

    @Override
    public void disConnected() {
        super.disConnected();
        m_dcswiperController.disconnectDevice();
    }

    @Override
    public void swipeOrInsertCard(Handler handler) {
        super.swipeOrInsertCard(handler);
        this.handler = handler;
        PosTransactionInfo info = getTransactionInfo();
        // A missing amount becomes twelve zeros, so parseInt below yields 0.
        if (info.transAmt == null || info.transAmt.length() == 0) {
            info.transAmt = "000000000000";
        }
        m_dcswiperController.setSwiperParameters(1, new Integer(2));
        // The amount is in cents: "000000012345" parses to 12345 and becomes "123.45", while all
        // zeros gives "0.0". Values above Integer.MAX_VALUE throw NumberFormatException.
        String amout = String.valueOf((Integer.parseInt(info.transAmt) / 100.0));
        m_dcswiperController.startSwiper(amout, 30);
    }

    @Override
    public void loadKey(Handler handler, String masterKey, String pinKey, String macKey) {
        Message msg = Message.obtain();
        // Only the first 32 hex characters of each key are stored, so each argument needs at least
        // 32 characters or substring throws before any message is sent.
        SharedPreferencesUtil.getInstance(mContext).putKey(PubString.MASTER_KEY, masterKey.substring(0, 32));
        SharedPreferencesUtil.getInstance(mContext).putKey(PubString.MAC_KEY, macKey.substring(0, 32));
        SharedPreferencesUtil.getInstance(mContext).putKey(PubString.PIN_KEY, pinKey.substring(0, 32));

        String masterKeyCheckValue = "";
        String masterKey1 = "";
        String masterKey2 = "";

        if (masterKey.length() >= 32) {
            masterKey1 = masterKey.substring(0, 32);
        } else {
            masterKey1 = "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";
        }

        if (masterKeyCheckValue.length() >= 32) {
            masterKeyCheckValue = masterKeyCheckValue.substring(0, 32);
        }

        String workingDataKey;
        try {
            // Each 48-hex-character argument is a 32-character key followed by its own first 16
            // characters, the K1 K2 K1 form of a double-length triple DES key.
            byte[] date = DESUtil.des3EncodeECB(
                    hexConvert.hexStringToByte(transKey + transKey.substring(0, 16)),
                    hexConvert.hexStringToByte(masterKey1));
            masterKey2 = hexConvert.byte2HexString(date);

            // Encrypting eight zero bytes under the master key gives its check value; only the
            // first 8 hex characters are kept.
            String value = hexConvert.byte2HexString(DESUtil.des3EncodeECB(
                    hexConvert.hexStringToByte(masterKey.substring(0, 32) + masterKey.substring(0, 16)),
                    hexConvert.hexStringToByte("0000000000000000")));
            // The main key sent to the reader is 40 characters: the 32-character encrypted key
            // followed by the 8-character check value.
            masterKey2 = masterKey2.substring(0, 32) + value.substring(0, 8);

            String dataKeyStr = hexConvert.byte2HexString(DESUtil.des3EncodeECB(
                    hexConvert.hexStringToByte(masterKey1 + masterKey1.substring(0, 16)),
                    hexConvert.hexStringToByte(dataKey)));
            String dataKeyCheckValue = hexConvert.byte2HexString(DESUtil.des3EncodeECB(
                    hexConvert.hexStringToByte(dataKey + dataKey.substring(0, 16)),
                    hexConvert.hexStringToByte("0000000000000000")));
            // Built the same way as the main key: the encrypted dataKey, followed by the first 8
            // characters of dataKey's own check value.
            workingDataKey = dataKeyStr.substring(0, 32) + dataKeyCheckValue.substring(0, 8);

        } catch (Exception e) {
            e.printStackTrace();
            msg.what = 118;
            msg.obj = "密钥加载失败";
            handler.sendMessage(msg);
            return;
        }
        Log.d("hxs", "=======newKey length=" + masterKey2.length());
        // The working keys are imported only after the main key succeeds; pinKey and macKey go in
        // as received, without the 32-character cut. Success sends 117, and any failure sends 118
        // with text.
        boolean imLoadMainKey = m_dcswiperController.importMainKey(masterKey2);
        if (imLoadMainKey) {
            boolean importWorkingKey = m_dcswiperController.importWorkingKey(pinKey, macKey, workingDataKey);
            if (importWorkingKey) {
                msg.what = 117;//密钥加载成功
                handler.sendMessage(msg);
            } else {
                msg.what = 118;
                msg.obj = "密钥加载失败";
                handler.sendMessage(msg);
            }
        } else {
            msg.what = 118;//密钥加载失败
            msg.obj = "密钥加载失败";
            handler.sendMessage(msg);
        }


    }


    @Override
    public void onDeviceScanning() {

    }

    @Override
    public void onDeviceScanStopped() {
        for (int i = 0; i < deviceList.size(); i++) {
            Log.d("king", deviceList.get(i).getDeviceName() + deviceList.get(i).getAddress());
        }
        // "Not found" is sent only when this scan matched nothing. When a match was found, the
        // connect callbacks or the user's choice from the list produce the outcome instead.
        if (super.isFirstConnect() && !searchLasttimeBluetooth) {
            Message msg = Message.obtain();
            msg.what = PubString.CONNECT_BLUETOOTH_NOT_FOUND;//搜索蓝牙设备结束
            handler.sendMessage(msg);
        } else if (super.getFirstConnect().equals("1") && !searchLasttimeBluetooth) {
            Message msg = Message.obtain();
            msg.what = PubString.CONNECT_BLUETOOTH_NOT_FOUND;//搜索蓝牙设备结束
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onDeviceListRefresh(List<DcBleDevice> list) {
        DcBleDevice t_device = null;
        for (Iterator localIterator = list.iterator(); localIterator.hasNext(); ) {
            t_device = (DcBleDevice) localIterator.next();
            Log.d("king", "bluetooth name = " + t_device.getDeviceName());
            // Reassigned on every pass, so openDevice always searches the controller's latest
            // list.
            deviceList = list;
            // First connection: names longer than four characters with one of the listed prefixes
            // are offered once each. For example, "HYB12" is added, while "HYB1" fails the length
            // test.
            if (isFirstConnect()) {
                if (t_device.getDeviceName() != null && !bluetoothName.contains(t_device.getDeviceName())
                        && t_device.getDeviceName().length() > 4) {
                    //只保留以HYB、M35、M368、BB开头的蓝牙设备
                    if (t_device.getDeviceName().startsWith("HYB") || t_device.getDeviceName().startsWith("M35")
                            || t_device.getDeviceName().startsWith("M368") || t_device.getDeviceName().startsWith("BB")) {
                        searchLasttimeBluetooth = true;
                        bluetoothName.add(t_device.getDeviceName());
                        adapter.addDevice(t_device.getDeviceName());
                    }

                }
            } else {
                // Otherwise the saved name is matched. The first match stops the scan, drops any
                // existing link and connects, and the flag stops later refreshes from repeating
                // this.
                String bluetooth = getBluetoothName();
                if (!searchLasttimeBluetooth && bluetooth.equals(t_device.getDeviceName())) {
                    searchLasttimeBluetooth = true;
                    m_dcswiperController.stopScan();
                    m_dcswiperController.disconnectDevice();
                    bluetoothName.add(t_device.getDeviceName());
                    m_dcswiperController.connectDevice(t_device.getAddress(), 15);
                    currentBluetoothName = t_device.getDeviceName();
                }
            }
        }
    }

    @Override
    public void onDeviceConnected() {
        // Stores the connected flag and device name in shared preferences so they outlive this
        // object.
        sharedPreferencesUtil.putKey("is_first_connect", "1");
        sharedPreferencesUtil.putKey("bluetoothName", currentBluetoothName);
        Message msg = Message.obtain();
        msg.what = PubString.CONNECT_BLUETOOTH_SUCCESS;//连接设备成功
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onDeviceConnectedFailed() {
        currentBluetoothName = "";
        Message msg = Message.obtain();
        msg.what = PubString.CONNECT_BLUETOOTH_FAILED;//连接设备失败
        handler.sendMessage(msg);
    }

    @Override
    public void onDeviceDisconnected() {

    }

    @Override
    public void onWaitingForDevice() {

    }

    @Override
    public void onDetectedCard() {
        Message msg = Message.obtain();
        msg.what = PubString.SHOW_MESSAGE;
        Bundle b = new Bundle();
        b.putString("message", "正在读卡...");
        msg.setData(b);
        handler.sendMessage(msg);
    }

    @Override
    public void onReturnDeviceInfo(Map<String, String> map) {

    }

    @Override
    public void onWaitingForCardSwipe() {

    }

    @Override
    public void onReturnCardInfo(Map<String, String> cardInfo) {
        String isIC = cardInfo.get("ICCARDFLAG");
        // An ICCARDFLAG of "2" or "3" is treated as a chip read with entry mode 8; anything else,
        // including a missing flag, is a magnetic stripe read with mode 4. Only chip reads set
        // emvDataInfo and cardSerial.
        if (isIC != null && (isIC.equals("2") || isIC.equals("3"))) {
            //IC卡
            data.pan = cardInfo.get("CARDNUMBER");
            // Track 2 is decrypted with dataKey in the same 48-character K1 K2 K1 form used by
            // loadKey.
            data.tracks = DESUtil.P27GetTrackData(dataKey.substring(0,32)+dataKey.substring(0,16), cardInfo.get("TRACK2"));
            data.emvDataInfo = cardInfo.get("ICDATA");
            data.expDate = cardInfo.get("EXPIRED");
            data.cardSerial = cardInfo.get("CRDSQN");
            PubString.currentEntryMode = 8;
        } else {
            data.pan = cardInfo.get("CARDNUMBER");
            data.tracks = DESUtil.P27GetTrackData(dataKey.substring(0,32)+dataKey.substring(0,16), cardInfo.get("TRACK2"));
            data.expDate = cardInfo.get("EXPIRED");
            PubString.currentEntryMode = 4;//磁条卡
        }
        Message msg = Message.obtain();
        msg.what = PubString.READ_CARD_COMPLETE;//刷卡成功
        handler.sendMessage(msg);
    }

    @Override
    public void onTimeout() {
        Message msg = Message.obtain();
        // Timeout and onError both send 114; only the timeout attaches text, and onError discards
        // the error code.
        msg.what = 114;//刷卡失败
        msg.obj = "连接超时";
        handler.sendMessage(msg);
    }

    @Override
    public void onError(int error) {
        Message msg = Message.obtain();
        msg.what = 114;//刷卡失败
        handler.sendMessage(msg);
    }

    @Override
    public void onNeedInsertICCard() {

    }

    @Override
    public void onReturnPinBlock(String s) {

    }

    @Override
    public void onPressCancelKey() {

    }
}
