/*
 * Drives a card reader through the MPosApi singleton over classic Bluetooth and reports every
 * outcome to the caller's Handler as a Message code. Discovery runs on the system Bluetooth
 * adapter. When super.isFirstConnect() is true, discoverOneDevice lists devices for the user to
 * pick; otherwise it connects straight to the device whose name matches super.getBluetoothName().
 * Key loading, card reading and MAC requests are one-way calls into MPosApi. Their results come
 * back through onTransSucceed, onTransFailed and onProgress, which branch on the transaction code.
 * Each request overwrites the handler field, so callbacks go to the Handler of the latest request.
 */
package com.braridex.hrtpayment.connection.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.braridex.hrtpayment.activity.MainFrameTask;
import com.braridex.hrtpayment.adapter.BluetoothAdapter;
import com.braridex.hrtpayment.connection.HYBConnectMethod;
import com.braridex.hrtpayment.connection.source.OperationTask;
import com.braridex.hrtpayment.data.DataFromCard;
import com.braridex.hrtpayment.utils.PubString;
import com.braridex.hrtpayment.utils.hexConvert;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.pax.mposapi.EnumTransCode;
import com.pax.mposapi.MPosApi;
import com.pax.mposapi.TradeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/***
 * A80 蓝牙刷卡器（百富 MPOS 接口）实现类
 */
public class A80BluetoothConnectMethod extends HYBConnectMethod implements TradeListener {

    private Context mcontext;
    private MPosApi mPosApi;
    private BluetoothAdapter adapter;
    private MainFrameTask mMainFrameTask;
    private Handler handler;
    /**
     * Devices found in the current discovery; openDevice looks them up by name.
     */
    private List<BluetoothDevice> deviceInfos;
    /**
     * Name-plus-address keys, used to skip a device already listed in this discovery.
     */
    private List<String> deviceName;
    /**
     * Set once the remembered device turns up, so discoverComplete does not report it as not
     * found.
     */
    private boolean searchLasttimeBluetooth = false;
    private DataFromCard data;
    /**
     * Working keys kept from loadKey until the main key download succeeds and onTransSucceed sends
     * them on.
     */
    private String pinKey;
    private String macKey;

    public A80BluetoothConnectMethod(Context context) {
        super(context);
        mcontext = context;
        data = new DataFromCard();
        deviceInfos = new ArrayList<>();
        deviceName = new ArrayList<>();
    }

    @Override
    public void initController() {
        // The listener must be set before any key, trade or MAC call, because their results arrive
        // only through the TradeListener methods below.
        mPosApi = MPosApi.getInstance();
        mPosApi.setContext(mcontext);
        mPosApi.setTradeListener(this);
        registerBluetoothServiceReceiver();
        super.initController();
    }

    @Override
    public void startSearchDevice(BluetoothAdapter adapter, MainFrameTask mMainFrameTask, Handler handler) {
        this.adapter = adapter;
        this.handler = handler;
        this.mMainFrameTask = mMainFrameTask;
        searchLasttimeBluetooth = false;
        deviceInfos.clear();
        deviceName.clear();
        android.bluetooth.BluetoothAdapter btAdapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        if (btAdapter != null) {
            // Any running discovery is cancelled before a new one starts.
            if (btAdapter.isDiscovering()) {
                btAdapter.cancelDiscovery();
            }
            btAdapter.startDiscovery();
        }
        super.startSearchDevice(adapter, mMainFrameTask, handler);
    }

    @Override
    public void stopSearchDevice() {
        android.bluetooth.BluetoothAdapter btAdapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        if (btAdapter != null && btAdapter.isDiscovering()) {
            btAdapter.cancelDiscovery();
        }
    }

    @Override
    public void openDevice(String bluetooth) {
        // If several devices share the name, the last one in the list wins. A name with no match
        // sends CONNECT_BLUETOOTH_FAILED and nothing is opened.
        BluetoothDevice device = null;
        for (int index = 0; index < deviceInfos.size(); index++) {
            if (deviceInfos.get(index).getName().equals(bluetooth))
                device = deviceInfos.get(index);
        }
        if (device == null) {
            Message msg = Message.obtain();
            msg.what = PubString.CONNECT_BLUETOOTH_FAILED;
            handler.sendMessage(msg);
            return;
        }
        connectDevice(device);
        super.openDevice(bluetooth);
    }

    private void connectDevice(final BluetoothDevice device) {
        // Discovery is stopped before the link is opened. The blocking openDevice call runs
        // through OperationTask. On success, is_first_connect "1" and the device name are saved to
        // shared preferences.
        stopSearchDevice();
        OperationTask.getInstance().start(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                if (mPosApi.openDevice(device.getAddress())) {
                    SharedPreferencesUtil sharedPreferencesUtil = SharedPreferencesUtil.getInstance(mcontext);
                    sharedPreferencesUtil.putKey("is_first_connect", "1");
                    sharedPreferencesUtil.putKey("bluetoothName", device.getName());
                    msg.what = PubString.CONNECT_BLUETOOTH_SUCCESS;
                } else {
                    msg.what = PubString.CONNECT_BLUETOOTH_FAILED;
                }
                handler.sendMessage(msg);
            }
        });
    }

    @Override
    public boolean bindConnect() {
        // When MPosApi reports no link, the shared PubString.BLUETOOTH_CONNECT flag is cleared and
        // the base class is not consulted.
        if (mPosApi.isConnected()) {
            return super.bindConnect();
        }
        PubString.BLUETOOTH_CONNECT = false;
        return false;
    }

    @Override
    public boolean connect() {
        if (mPosApi.isConnected()) {
            return super.connect();
        }
        PubString.BLUETOOTH_CONNECT = false;
        return false;
    }

    @Override
    public boolean closeDevice() {
        mPosApi.closeDevice();
        return true;
    }

    @Override
    public void loadKey(Handler handler, String masterKey, String pinKey, String macKey) {
        this.handler = handler;
        // Only the first 32 characters of each key are stored, so each key string must be at least
        // 32 characters long or substring throws.
        SharedPreferencesUtil.getInstance(mcontext).putKey(PubString.MASTER_KEY, masterKey.substring(0, 32));
        SharedPreferencesUtil.getInstance(mcontext).putKey(PubString.MAC_KEY, macKey.substring(0, 32));
        SharedPreferencesUtil.getInstance(mcontext).putKey(PubString.PIN_KEY, pinKey.substring(0, 32));
        this.pinKey = pinKey;
        this.macKey = macKey;
        // 先下载主密钥，成功后在回调中下载工作密钥
        mPosApi.downloadMainKey(hexConvert.hexStringToByte(masterKey));
    }

    @Override
    public void swipeOrInsertCard(Handler handler) {
        this.handler = handler;
        // A fresh DataFromCard for each read means no field, including an earlier mac, carries
        // over. The card data arrives later in onTransSucceed.
        data = new DataFromCard();
        mPosApi.getTrans();
    }

    @Override
    public DataFromCard getDataFromCard() {
        return data;
    }

    @Override
    public void calculateMAC(byte[] apdubyte, String szField64, Handler handler) {
        this.handler = handler;
        // szField64 is not used here; the MAC comes back through onTransSucceed into data.mac.
        mPosApi.getMac(apdubyte);
    }

    @Override
    public void onDestroy() {
        unregisterBluetoothServiceReceiver();
        mPosApi.closeDevice();
        super.onDestroy();
    }

    @Override
    public void discoverOneDevice(BluetoothDevice device) {
        // Devices without a name are dropped, since both branches below match by name.
        if (device.getName() == null) {
            return;
        }
        // On a first connect, each new name-and-address pair is added to the list adapter.
        // Otherwise only a device named like the saved name is taken, and it is connected at once.
        if (super.isFirstConnect()) {
            if (!deviceName.contains(device.getName() + device.getAddress())) {
                adapter.addDevice(device.getName());
                deviceInfos.add(device);
                deviceName.add(device.getName() + device.getAddress());
            }
        } else if (super.getBluetoothName().equals(device.getName())) {
            if (mMainFrameTask != null) {
                mMainFrameTask.stopProgressDialog();
                mMainFrameTask.startProgressDialog("正在链接。。。");
            }
            searchLasttimeBluetooth = true;
            deviceInfos.add(device);
            connectDevice(device);
        }
    }

    @Override
    public void discoverComplete() {
        // Sends CONNECT_BLUETOOTH_NOT_FOUND only when getFirstConnect() is "1" and the remembered
        // device never turned up during this discovery.
        if (super.getFirstConnect().equals("1") && !searchLasttimeBluetooth) {
            Message msg = Message.obtain();
            msg.what = PubString.CONNECT_BLUETOOTH_NOT_FOUND;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onTransSucceed(int tranCode, HashMap<String, String> result) {
        Message msg = Message.obtain();
        // A successful main key download chains into the working key download, using the keys kept
        // from loadKey. Only the working key result reaches the handler, as code 117.
        if (tranCode == EnumTransCode.DownloadMainKey.getCode()) {
            mPosApi.downloadWorkingKey(hexConvert.hexStringToByte(pinKey), hexConvert.hexStringToByte(macKey));
            return;
        } else if (tranCode == EnumTransCode.DownLoadWorkingKey.getCode()) {
            msg.what = 117;
        } else if (tranCode == EnumTransCode.Trans.getCode()) {
            data.pan = value(result, "cardNo");
            // Track data comes from swipeData1 with each '=' replaced by 'D'.
            data.tracks = value(result, "swipeData1").replace('=', 'D');
            data.expDate = value(result, "expriyDate");
            data.emvDataInfo = value(result, "field55");
            // A non-empty field55 selects cardType 1, entry mode 8 and a card sequence left-padded
            // with zeros to three digits, so "1" becomes "001" and "0123" stays as is. An empty
            // field55 selects cardType 0, entry mode 4 and an empty serial.
            if (data.emvDataInfo.length() > 0) {
                data.cardType = 1;
                String seq = value(result, "cardSeq");
                data.cardSerial = seq.length() == 0 ? "" : ("000".substring(0, Math.max(0, 3 - seq.length())) + seq);
                PubString.currentEntryMode = 8;
            } else {
                data.cardType = 0;
                data.cardSerial = "";
                PubString.currentEntryMode = 4;
            }
            data.cardHolderName = value(result, "name");
            // A non-empty holder name is converted with hexConvert.stringCinvertHex and
            // upper-cased.
            if (data.cardHolderName.length() > 0) {
                data.cardHolderName = hexConvert.stringCinvertHex(data.cardHolderName).toUpperCase();
            }
            msg.what = PubString.READ_CARD_COMPLETE;
        } else if (tranCode == EnumTransCode.GetMac.getCode()) {
            data.mac = value(result, "mac");
            msg.what = 117;
        } else {
            return;
        }
        handler.sendMessage(msg);
    }

    private static String value(HashMap<String, String> result, String key) {
        // A missing key reads as an empty string, so the length checks and replace above never see
        // null.
        String v = result.get(key);
        return v == null ? "" : v;
    }

    @Override
    public void onTransFailed(int tranCode, int errorCode, String resultmsg) {
        LogUtils.dking("A80 trans " + tranCode + " failed: " + errorCode + " " + resultmsg);
        Message msg = Message.obtain();
        // A failed card read is sent as SHOW_MESSAGE with the library's text and
        // SHOW_ERROR_MESSAGE as type. Every other failure, including either key download, is code
        // 118 with the text in obj.
        if (tranCode == EnumTransCode.Trans.getCode()) {
            Bundle bundle = new Bundle();
            bundle.putString("message", resultmsg);
            bundle.putInt("message_type", PubString.SHOW_ERROR_MESSAGE);
            msg.what = PubString.SHOW_MESSAGE;
            msg.setData(bundle);
        } else {
            msg.what = 118;
            msg.obj = resultmsg;
        }
        handler.sendMessage(msg);
    }

    @Override
    public void onProgress(int transCode, int progressCode, String message) {
        // Only progress on the card read is forwarded, as a SHOW_MESSAGE without a message_type.
        if (transCode == EnumTransCode.Trans.getCode() && handler != null) {
            Message msg = Message.obtain();
            msg.what = PubString.SHOW_MESSAGE;
            Bundle b = new Bundle();
            b.putString("message", message);
            msg.setData(b);
            handler.sendMessage(msg);
        }
    }
}
