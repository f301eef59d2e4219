/*
 * Drives a BLE card reader through CAFSwiperController and turns its AFSwiperControllerListener
 * callbacks into Message codes on the caller's Handler. During a scan, onDeviceListRefresh
 * replaces deviceList. On a first connect it lists new names for the user to pick, and openDevice
 * connects the chosen one; otherwise it matches getBluetoothName() and connects during the scan.
 * onDeviceConnected saves is_first_connect and currentBluetoothName to shared preferences. Key
 * import and MAC run blocking controller calls through OperationTask. A card read starts with
 * startPos and ends in onReturnCardInfo, onTimeout, onError or onCancleSwiper.
 */
package com.braridex.hrtpayment.connection.bluetooth;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.braridex.hrtpayment.activity.MainFrameTask;
import com.braridex.hrtpayment.adapter.BluetoothAdapter;
import com.braridex.hrtpayment.connection.HYBConnectMethod;
import com.braridex.hrtpayment.connection.source.OperationTask;
import com.braridex.hrtpayment.data.DataFromCard;
import com.braridex.hrtpayment.data.PosTransactionInfo;
import com.braridex.hrtpayment.utils.PubString;
import com.braridex.hrtpayment.utils.hexConvert;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.zenrebex.anf01.lib.bluetooth4.AFBleDevice;
import com.zenrebex.anf01.lib.inter.AFCardType;
import com.zenrebex.anf01.lib.inter.AFSwiperControllerListener;
import com.zenrebex.anf01.lib.inter.CAFSwiperController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 安付蓝牙刷卡器实现类
 */
public class AnFuBuletoothConnectMethod extends HYBConnectMethod implements AFSwiperControllerListener {

    private Context mContext;
    private CAFSwiperController controller;
    private BluetoothAdapter adapter;
    private List<AFBleDevice> deviceList;
    private List<String> bluetoothName;
    /**
     * Set when the saved device appears in a scan; it suppresses the not-found message in
     * onDeviceScanStopped.
     */
    private boolean searchLasttimeBluetooth = false;
    /**
     * Name of the device being connected; onDeviceConnected saves it and a failed connect blanks
     * it.
     */
    private String currentBluetoothName;
    private DataFromCard data;
    private SharedPreferencesUtil sharedPreferencesUtil;
    private Handler handler;

    public AnFuBuletoothConnectMethod(Context context) {
        super(context);
        mContext = context;
        data = new DataFromCard();
        deviceList = new ArrayList<>();
        bluetoothName = new ArrayList<>();
        sharedPreferencesUtil = SharedPreferencesUtil.getInstance(context);
    }

    @Override
    public void initController() {
        // The controller is created here, not in the constructor, so initController must run
        // before any other method that uses it.
        controller = new CAFSwiperController(mContext, this);
        super.initController();
    }

    @Override
    public void startSearchDevice(BluetoothAdapter adapter, MainFrameTask task, Handler handler) {
        super.startSearchDevice(adapter, task, handler);
        this.handler = handler;
        this.adapter = adapter;
        searchLasttimeBluetooth = false;
        // Lists are cleared so names from an earlier scan are listed again; onDeviceListRefresh
        // refills them.
        deviceList.clear();
        bluetoothName.clear();
        controller.startScanDevice(null);
    }

    @Override
    public void stopSearchDevice() {
        super.stopSearchDevice();
        controller.stopScanDevice();
    }

    @Override
    public void openDevice(String name) {
        super.openDevice(name);
        AFBleDevice device = null;
        for (AFBleDevice d : deviceList) {
            // Takes the first device with a matching name. A null name, no match or an empty
            // address sends CONNECT_BLUETOOTH_FAILED.
            if (name != null && name.equals(d.getDeviceName())) {
                device = d;
                break;
            }
        }
        if (device == null || TextUtils.isEmpty(device.getAddress())) {
            Message msg = Message.obtain();
            msg.what = PubString.CONNECT_BLUETOOTH_FAILED;//连接设备失败
            handler.sendMessage(msg);
            return;
        }
        currentBluetoothName = name;
        // The outcome arrives later, in onDeviceConnected or onDeviceConnectedFailed.
        controller.connectDevice(device.getAddress(), 15);
    }

    @Override
    public DataFromCard getDataFromCard() {
        return data;
    }

    @Override
    public boolean bindConnect() {
        if (controller.isConnected()) {
            return super.bindConnect();
        }
        PubString.BLUETOOTH_CONNECT = false;
        return false;
    }

    @Override
    public boolean connect() {
        if (controller.isConnected()) {
            return super.connect();
        }
        PubString.BLUETOOTH_CONNECT = false;
        return false;
    }

    @Override
    public boolean closeDevice() {
        controller.disconnectDevice();
        return true;
    }

    @Override
    public boolean cancelTransaction() {
        controller.cancleSwipe();
        return true;
    }

    @Override
    public void onDestroy() {
        controller.disconnectDevice();
        super.onDestroy();
    }

    @Override
    public void loadKey(final Handler handler, final String masterKey, final String pinKey, final String macKey) {
        this.handler = handler;
        // Only the first 32 characters of each key are stored, so each key must be at least 32
        // characters long or substring throws.
        SharedPreferencesUtil.getInstance(mContext).putKey(PubString.MASTER_KEY, masterKey.substring(0, 32));
        SharedPreferencesUtil.getInstance(mContext).putKey(PubString.MAC_KEY, macKey.substring(0, 32));
        SharedPreferencesUtil.getInstance(mContext).putKey(PubString.PIN_KEY, pinKey.substring(0, 32));
        OperationTask.getInstance().start(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                // Because of &&, session keys are imported only after the main key import
                // succeeds. Either failure gives 118 with a fixed text in obj.
                if (controller.importMainKey(masterKey) && controller.importSessionKey(pinKey, macKey, null)) {
                    msg.what = 117;//密钥加载成功
                } else {
                    msg.what = 118;
                    msg.obj = "密钥加载失败";
                }
                handler.sendMessage(msg);
            }
        });
    }

    @Override
    public void swipeOrInsertCard(Handler handler) {
        super.swipeOrInsertCard(handler);
        this.handler = handler;
        // A fresh DataFromCard means no field of the previous card survives.
        data = new DataFromCard();
        PosTransactionInfo info = getTransactionInfo();
        // An empty amount becomes twelve zeros so parseLong succeeds. The amount is read as
        // hundredths and formatted with two decimals, so "000000001234" is passed as "12.34".
        if (info.transAmt == null || info.transAmt.length() == 0) {
            info.transAmt = "000000000000";
        }
        controller.setTradeParam(0x01, info.transType);
        controller.startPos(String.format("%.2f", Long.parseLong(info.transAmt) / 100.0), 30);
    }

    @Override
    public void calculateMAC(final byte[] apdubyte, String szField64, final Handler handler) {
        OperationTask.getInstance().start(new Runnable() {
            @Override
            public void run() {
                // The MAC input is passed on as text from hexConvert.byte2HexString; a null result
                // counts as failure and gives 118.
                String mac = controller.getMac(hexConvert.byte2HexString(apdubyte));
                Message msg = Message.obtain();
                if (mac != null) {
                    data.mac = mac;
                    msg.what = 117;
                } else {
                    msg.what = 118;
                    msg.obj = "calculate Mac error!";
                }
                handler.sendMessage(msg);
            }
        });
    }

    @Override
    public void discoverComplete() {
        // Scanning stops when the base class signals completion; the not-found report comes from
        // onDeviceScanStopped.
        super.discoverComplete();
        controller.stopScanDevice();
    }

    @Override
    public void disConnected() {
        super.disConnected();
        controller.disconnectDevice();
    }

    @Override
    public void onDeviceScanning() {
    }

    @Override
    public void onDeviceScanStopped() {
        // Sends CONNECT_BLUETOOTH_NOT_FOUND whenever a scan stops without having matched the saved
        // device; the first-connect state is not checked here.
        if (!searchLasttimeBluetooth && handler != null) {
            Message msg = Message.obtain();
            msg.what = PubString.CONNECT_BLUETOOTH_NOT_FOUND;//搜索蓝牙设备结束
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onDeviceListRefresh(List<AFBleDevice> list) {
        // The controller's list replaces deviceList, so openDevice searches the latest results.
        // bluetoothName remembers names already shown, so the list adapter gets each name once.
        deviceList = list;
        for (AFBleDevice device : list) {
            String name = device.getDeviceName();
            Log.d("king", "bluetooth name = " + name);
            if (isFirstConnect()) {
                if (name != null && !bluetoothName.contains(name)) {
                    bluetoothName.add(name);
                    adapter.addDevice(name);
                }
            } else if (getBluetoothName().equals(name)) {
                searchLasttimeBluetooth = true;
                controller.stopScanDevice();
                currentBluetoothName = name;
                controller.connectDevice(device.getAddress(), 15);
            }
        }
    }

    @Override
    public void onDeviceConnected() {
        // Saved on every successful connect, so the device just connected becomes the remembered
        // one.
        sharedPreferencesUtil.putKey("is_first_connect", "1");
        sharedPreferencesUtil.putKey("bluetoothName", currentBluetoothName);
        if (handler != null) {
            Message msg = Message.obtain();
            msg.what = PubString.CONNECT_BLUETOOTH_SUCCESS;//连接设备成功
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onDeviceConnectedFailed() {
        // Sends through handler without a null check, so a Handler must already be set by
        // startSearchDevice or an earlier request.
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
        Message msg = Message.obtain();
        // Sent as code 114 with the text in obj, like timeout and cancel below.
        msg.what = 114;
        msg.obj = "设备未连接";
        handler.sendMessage(msg);
    }

    @Override
    public void onWaitingForCardSwipe() {
    }

    @Override
    public void onDetectedCard(AFCardType cardType) {
        Message msg = Message.obtain();
        msg.what = PubString.SHOW_MESSAGE;
        Bundle b = new Bundle();
        b.putString("message", "正在读卡...");
        msg.setData(b);
        handler.sendMessage(msg);
    }

    @Override
    public void onReturnCardInfo(Map<String, String> cardInfo) {
        // ICCARDFLAG "2" or "3" selects cardType 1, ICDATA, CRDSQN and entry mode 8. Any other
        // value, including a missing flag, gives cardType 0 and entry mode 4 and leaves
        // emvDataInfo and cardSerial as the fresh DataFromCard holds them.
        String isIC = cardInfo.get("ICCARDFLAG");
        data.pan = cardInfo.get("CARDNUMBER");
        data.tracks = cardInfo.get("TRACK2");
        data.expDate = cardInfo.get("EXPIRED");
        if (isIC != null && (isIC.equals("2") || isIC.equals("3"))) {
            data.cardType = 1;
            data.emvDataInfo = cardInfo.get("ICDATA");
            data.cardSerial = cardInfo.get("CRDSQN");
            PubString.currentEntryMode = 8;
        } else {
            data.cardType = 0;
            PubString.currentEntryMode = 4;//磁条卡
        }
        Message msg = Message.obtain();
        msg.what = PubString.READ_CARD_COMPLETE;//刷卡成功
        handler.sendMessage(msg);
    }

    @Override
    public void onReturnDeviceInfo(Map<String, String> map) {
    }

    @Override
    public void onReturnPinBlock(HashMap<String, String> map) {
    }

    @Override
    public void onReturnMoney(String money) {
    }

    @Override
    public void onTimeout() {
        Message msg = Message.obtain();
        msg.what = 114;//刷卡失败
        msg.obj = "连接超时";
        handler.sendMessage(msg);
    }

    @Override
    public void onError(int error) {
        Message msg = Message.obtain();
        msg.what = 114;//刷卡失败
        // The error number is not passed on, and the message carries no obj.
        handler.sendMessage(msg);
    }

    @Override
    public void onNeedInsertICCard() {
    }

    @Override
    public void onPressCancleKey() {
    }

    @Override
    public void onCancleSwiper() {
        Message msg = Message.obtain();
        msg.what = 114;
        msg.obj = "用户取消";
        handler.sendMessage(msg);
    }

    @Override
    public void onPBOCTwo(int result) {
    }
}
