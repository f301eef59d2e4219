/*
 * Drives a Bluetooth card terminal through a BluetoothImpl helper: device discovery, connection,
 * key loading, card prompting, reset and disconnect. initController must run first, because it
 * creates the helper that every other call uses. startSearchDevice stores the Handler, list
 * adapter and task that the discovery callbacks discoveryOneDevice and discoverComplete rely on.
 * Those callbacks either list matching devices for the user, or connect straight to the previously
 * saved device. openDevice connects to a listed device. All long device calls run on new threads
 * and report back only through Handler messages.
 */
package com.braridex.hrtpayment.connection.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.braridex.hrtpayment.activity.MainFrameTask;
import com.braridex.hrtpayment.adapter.BluetoothAdapter;
import com.braridex.hrtpayment.connection.HYBConnectMethod;
import com.braridex.hrtpayment.connection.source.BluetoothImpl;
import com.braridex.hrtpayment.data.DataFromCard;
import com.braridex.hrtpayment.data.PosTransactionInfo;
import com.braridex.hrtpayment.utils.DESUtil;
import com.braridex.hrtpayment.utils.PubString;
import com.braridex.hrtpayment.utils.hexConvert;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.newland.me11.mtype.DeviceRTException;
import com.newland.me11.mtype.ProcessTimeoutException;
import com.newland.me11.mtype.module.common.pin.KekUsingType;
import com.newland.me11.mtype.module.common.pin.WorkingKeyType;
import com.newland.me11.mtype.util.ISOUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * ME30控制器连接方式
 */
public class ME30BluetoothConnectMethon extends HYBConnectMethod {

    /**
     * Set by openDevice and reset to null at the start of each call, so a name that matches
     * nothing is detected as a failure.
     */
    private BluetoothDevice deviceInfo;
    /**
     * Encrypted under the loaded master key in loadKey to produce the data-encryption working key;
     * its value is not used any other way here.
     */
    public static final String TRACK_KEY = "11111111111111111111111111111111";
    /**
     * Triple-DES key in hex that loadKey uses to encrypt the first 32 hex digits of a 40-digit
     * master key before sending it to the terminal.
     */
    private static String MASTER_DES_KEY = "313131313131313131313131313131313131313131313131";
    /**
     * Null until initController runs; every device operation goes through it.
     */
    private BluetoothImpl bluetoothTools;
    private DataFromCard data;
    private Context mContext;
    private BluetoothAdapter adapter;
    private MainFrameTask mMainFrameTask;
    /**
     * Devices listed during the current scan; openDevice looks devices up here by name.
     */
    private List<BluetoothDevice> deviceInfos;
    private Handler handler;
    /**
     * Set when the current scan finds and connects the saved device; discoverComplete reads it to
     * decide whether to report that device as not found.
     */
    private boolean searchLasttimeBluetooth = false;
    private boolean checkMacSuccess = false;
    /**
     * Holds name plus address strings, so a device reported more than once in a scan is listed
     * only once.
     */
    private List<String> deviceName;

    public ME30BluetoothConnectMethon(Context context) {
        super(context);
        mContext = context;
        data = new DataFromCard();
        deviceInfos = new ArrayList<>();
        deviceName=new ArrayList<>();
    }

    @Override
    public void initController() {
        // The null guard makes repeated calls harmless, and super.initController runs only when
        // the helper is first created.
        if (bluetoothTools == null) {
            bluetoothTools = new BluetoothImpl(mContext);
            super.initController();
        }
    }

    @Override
    public void startSearchDevice(BluetoothAdapter adapter, MainFrameTask mainFrameTask, Handler handler) {
        this.handler = handler;
        this.adapter = adapter;
        mMainFrameTask = mainFrameTask;
        // Both lists and the found flag are reset so each scan starts empty; the stored handler
        // and adapter are used by later callbacks.
        searchLasttimeBluetooth = false;
        deviceInfos.clear();
        deviceName.clear();
        bluetoothTools.startDiscovery();
    }

    @Override
    public void openDevice(final String deviceName) {
        deviceInfo = null;
        stopSearchDevice();
        // The loop has no break, so if several devices share the name, the last one wins.
        for (int i = 0; i < deviceInfos.size(); i++) {
            if (deviceInfos.get(i).getName().equals(deviceName)) {
                deviceInfo = deviceInfos.get(i);
            }
        }
        if (deviceInfo == null) {
            Message msg = Message.obtain();
            msg.what = PubString.CONNECT_BLUETOOTH_FAILED;
            handler.sendMessage(msg);
        } else {
            final SharedPreferencesUtil sharedPreferencesUtil = SharedPreferencesUtil.getInstance(mContext);
            // The address must be given to the helper before connectDevice is called on the worker
            // thread.
            bluetoothTools.initController(deviceInfo.getAddress());
            new Thread() {
                @Override
                public void run() {
                    try {
                        bluetoothTools.connectDevice();
                        // The preference keys are written only after connectDevice returns without
                        // throwing.
                        sharedPreferencesUtil.putKey("is_first_connect", "1");
                        sharedPreferencesUtil.putKey("bluetoothName", deviceName);
                        Message msg = Message.obtain();
                        msg.what = PubString.CONNECT_BLUETOOTH_SUCCESS;
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        Message msg = Message.obtain();
                        msg.what = PubString.CONNECT_BLUETOOTH_FAILED;
                        handler.sendMessage(msg);
                    }
                }
            }.start();
        }
    }

    @Override
    public void stopSearchDevice() {
        bluetoothTools.cancelDiscovery();
    }

    @Override
    public void loadKey(final Handler handler, final String masterKey, final String pinKey, final String macKey) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Holds the failure text for the stage reached; it switches to the working-key
                // text once the master key is loaded, so the catch reports the stage that failed.
                String CMD = "主密钥下载失败";
                try {
                    bluetoothTools.connectDevice();
                    String masterKey1 = masterKey;
                    String masterKey2 = "00000000";
                    // A 40-digit key is split into 32 key digits and an 8-digit check value. The
                    // key digits are first triple-DES encrypted with MASTER_DES_KEY and the result
                    // is cut back to 32 hex digits. Any other length is sent whole with a check
                    // value of "00000000".
                    if (masterKey.length() == 40) {
                        masterKey1 = masterKey.substring(0, 32);
                        byte[] masterKeys = DESUtil.des3EncodeECB(hexConvert.hexStringToByte(MASTER_DES_KEY), hexConvert.hexStringToByte(masterKey1));
                        masterKey1 = hexConvert.byte2HexString(masterKeys).substring(0, 32);
                        masterKey2 = masterKey.substring(32);
                    }
                    bluetoothTools.getController().loadMainKey(KekUsingType.ENCRYPT_TMK, 1, ISOUtils.hex2byte(masterKey1), ISOUtils.hex2byte(masterKey2));
                    String pinKey1 = pinKey;
                    String pinKey2 = "00000000";
                    CMD = "工作密钥下载失败";
                    // Same split as the master key, but the PIN key digits are sent as given,
                    // without local encryption.
                    if (pinKey.length() == 40) {
                        pinKey1 = pinKey.substring(0, 32);
                        pinKey2 = pinKey.substring(32);
                    }
                    bluetoothTools.getController().updateWorkingKey(WorkingKeyType.PININPUT, ISOUtils.hex2byte(pinKey1), ISOUtils.hex2byte(pinKey2));
                    String macKey1 = macKey;
                    String macKey2 = "00000000";
                    if (macKey.length() == 40) {
                        macKey1 = macKey.substring(0, 32);
                        macKey2 = macKey.substring(32);
                    }
                    bluetoothTools.getController().updateWorkingKey(WorkingKeyType.MAC, ISOUtils.hex2byte(macKey1), ISOUtils.hex2byte(macKey2));
                    String trackKey = TRACK_KEY;
                    // The key is built from the master key's first 32 digits plus its first 16,
                    // giving 48 hex digits (24 bytes). A master key shorter than 32 digits makes
                    // substring throw, which ends up in the catch with the working-key message.
                    byte[] bytes_masterKey = DESUtil.des3EncodeECB(hexConvert.hexStringToByte(masterKey.substring(0, 32) + masterKey.substring(0, 16)), hexConvert.hexStringToByte(trackKey));
                    trackKey = hexConvert.byte2HexString(bytes_masterKey).substring(0, 32);
                    String trackCheckValue = "82E13665";
                    // The data-encryption key is sent with a fixed check value rather than one
                    // computed here.
                    bluetoothTools.getController().updateWorkingKey(WorkingKeyType.DATAENCRYPT, ISOUtils.hex2byte(trackKey), ISOUtils.hex2byte(trackCheckValue));
                    // Success is sent as what 117; any failure along the way is sent as 118 with
                    // CMD as obj.
                    Message msgs = new Message();
                    msgs.what = 117;
                    handler.sendMessage(msgs);
                } catch (Exception p) {
                    p.printStackTrace();
                    Message msgs = new Message();
                    msgs.what = 118;
                    msgs.obj = CMD;
                    handler.sendMessage(msgs);
                }
            }
        }).start();

    }

    @Override
    public void loadPinKey(Handler handle, byte[] pinkey, byte[] mackey) {
        super.loadPinKey(handle, pinkey, mackey);
    }

    @Override
    public boolean bindConnect() {
        // Clears the shared connection flag when the helper reports the controller is not alive,
        // before the base class decides the result.
        if (!bluetoothTools.isControllerAlive()) {
            PubString.BLUETOOTH_CONNECT = false;
        }
        return super.bindConnect();
    }

    @Override
    public boolean connect() {
        if (!bluetoothTools.isControllerAlive()) {
            PubString.BLUETOOTH_CONNECT = false;
        }
        return super.connect();
    }

    @Override
    public void showConnectFailedMsg() {
        super.showConnectFailedMsg();
    }

    @Override
    public void swipeOrInsertCard(Handler hd) {
        handler = hd;
        // The transaction info is read on the calling thread, before the worker starts.
        final PosTransactionInfo infos = getTransactionInfo();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!bluetoothTools.isControllerAlive()) {
                    bluetoothTools.connectDevice();
                }
                try {
                    String msg = "\n请刷卡或者插入IC卡";
                    String amountStr = infos.transAmt;
                    // transAmt is taken as a whole number of cents; for example, "12345" gives
                    // 123.45, formatted as "123.45".
                    long amount = Long.parseLong(amountStr);
                    int len = infos.transAmt.length();
                    if (amount > 0) {
                        double realAmount = amount / 100.0d;
                        String money = String.format("%.2f", realAmount);
                        msg = "金额:" + money + "元" + msg;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Exceptions are mapped to a message text by type: timeout, device runtime
                    // error, or anything else. The message is sent as what 114.
                    Message msgs = Message.obtain();
                    msgs.what = 114;
                    if (e instanceof ProcessTimeoutException) {
                        msgs.obj = "交易超时";
                    } else if (e instanceof DeviceRTException) {
                        msgs.obj = "交易失败";
                    } else {
                        msgs.obj = "用户取消";
                    }
                    handler.sendMessage(msgs);
                }
            }
        }).start();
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
    public void getDeviceSNCode(Handler hd) {
        super.getDeviceSNCode(hd);
    }

    @Override
    public String getNativeSNCode() {
        String name = super.getBluetoothName();
        // Keeps the text after the last hyphen, so "C-ME30-12345678" yields "12345678"; with no
        // hyphen, lastIndexOf returns -1 and the whole name is returned.
        name=name.substring(name.lastIndexOf("-")+1);
        return name;
    }

    @Override
    public void inputPwd(Handler hand, Activity contexts, String amount) {
        super.inputPwd(hand, contexts, amount);
    }

    @Override
    public void downloadPBOCandPKI(Handler hand) {
        super.downloadPBOCandPKI(hand);
    }

    @Override
    public void showMessage(int x, int y, String msg, int time) {
        super.showMessage(x, y, msg, time);
    }

    @Override
    public void calculateMAC(byte[] ic_result, String data, Handler handler) {
        super.calculateMAC(ic_result, data, handler);
    }

    @Override
    public boolean cancelTransaction() {
        // Resets the terminal controller and reports true unconditionally.
        bluetoothTools.getController().reset();
        return true;
    }

    @Override
    public boolean closeDevice() {
        // Drops the Bluetooth link and reports true unconditionally.
        bluetoothTools.disconnect();
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called once for each device found during discovery. In first-connect mode it fills the
     * selection list; otherwise it connects to the saved device as soon as that device appears.
     */
    public void discoveryOneDevice(BluetoothDevice device) {
        if (super.isFirstConnect()) {

                // Lists the device only if its name is non-null, starts with "C-ME30-", and this
                // name and address pair has not already been seen in the current scan.
                if (device.getName() != null && device.getName().length() >= 7 && device.getName().substring(0, 7).equals("C-ME30-") && !deviceName.contains(device.getName()+device.getAddress())) {
                    adapter.addDevice(device.getName());
                    deviceInfos.add(device);
                    deviceName.add(device.getName()+device.getAddress());
                }

        } else {
            // Reconnect path: on a name match it sets the found flag, swaps the progress dialog
            // and connects on a worker thread. Unlike openDevice, it writes no preferences.
            if (super.getBluetoothName().equals(device.getName())) {
                mMainFrameTask.stopProgressDialog();
                searchLasttimeBluetooth = true;
                mMainFrameTask.startProgressDialog("正在链接。。。");
                // Discovery is stopped before connecting, so no further devices are handled during
                // the connection.
                stopSearchDevice();
                bluetoothTools.initController(device.getAddress());
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            bluetoothTools.connectDevice();
                            Message msg = Message.obtain();
                            msg.what = PubString.CONNECT_BLUETOOTH_SUCCESS;
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            Message msg = Message.obtain();
                            msg.what = PubString.CONNECT_BLUETOOTH_FAILED;
                            handler.sendMessage(msg);
                        }
                    }
                }.start();

            }
        }

    }

    @Override
    public void discoverComplete() {
        // When the first-connect value is "1" and the scan finished without matching the saved
        // device, the caller is sent CONNECT_BLUETOOTH_NOT_FOUND.
        if (super.getFirstConnect().equals("1")) {
            //上次连的设备没找到
            if (!searchLasttimeBluetooth) {
                Message msg = Message.obtain();
                msg.what = PubString.CONNECT_BLUETOOTH_NOT_FOUND;
                handler.sendMessage(msg);
            }
        }
    }

}
