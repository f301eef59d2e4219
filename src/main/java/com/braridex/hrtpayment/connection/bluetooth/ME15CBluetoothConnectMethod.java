/*
 * Drives a Bluetooth card terminal through BluetoothImpl on top of HYBConnectMethod, covering
 * discovery, connection, key loading and card reading. startSearchDevice stores the adapter,
 * handler and MainFrameTask. Discovery results then arrive through discoverOneDevice and
 * discoverComplete, which either fill a pick list or reconnect straight to the saved device name.
 * openDevice connects to a device picked from that list, and the Connected and disConnected
 * callbacks set the flag that connect and bindConnect check. Device work runs as Runnables on
 * OperationTask, and results go back as Message objects to whichever Handler was stored last.
 */
package com.braridex.hrtpayment.connection.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.braridex.hrtpayment.activity.MainFrameTask;
import com.braridex.hrtpayment.adapter.BluetoothAdapter;
import com.braridex.hrtpayment.connection.HYBConnectMethod;
import com.braridex.hrtpayment.connection.source.BluetoothImpl;
import com.braridex.hrtpayment.connection.source.DeviceSearchListener;
import com.braridex.hrtpayment.connection.source.OperationTask;
import com.braridex.hrtpayment.connection.source.SimpleTransferListener;
import com.braridex.hrtpayment.data.DataFromCard;
import com.braridex.hrtpayment.data.PosTransactionInfo;
import com.braridex.hrtpayment.utils.DESUtil;
import com.braridex.hrtpayment.utils.PubString;
import com.braridex.hrtpayment.utils.hexConvert;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.newland.me11.mtype.DeviceRTException;
import com.newland.me11.mtype.module.common.cardreader.CardRule;
import com.newland.me11.mtype.module.common.cardreader.OpenCardType;
import com.newland.me11.mtype.module.common.pin.KekUsingType;
import com.newland.me11.mtype.module.common.pin.WorkingKeyType;
import com.newland.me11.mtype.util.ISOUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ME15CBluetoothConnectMethod extends HYBConnectMethod implements DeviceSearchListener {

    /**
     * Devices kept for openDevice, filled only by discoverOneDevice when isFirstConnect() is true,
     * so each has a non-null name of at least four characters.
     */
    private List<BluetoothDevice> deviceInfos;
    /**
     * Name plus address concatenations used only to skip devices already listed; a device reported
     * twice in one scan is added once.
     */
    private List<String> deviceName;
    private BluetoothAdapter adapter;
    /**
     * Overwritten by startSearchDevice, loadKey and swipeOrInsertCard, so later discovery,
     * connection and error messages go to the most recently passed Handler.
     */
    private Handler handler;
    private MainFrameTask mMainFrameTask;
    private Context mcontext;
    private BluetoothDevice deviceInfo;
    private BluetoothImpl bluetoothTools;
    /**
     * Set when the saved device is seen during a reconnect scan; startSearchDevice clears it and
     * discoverComplete reads it to decide whether to report the device as not found.
     */
    private boolean searchLasttimeBluetooth = false;
    private boolean checkMacSuccess = false;
    /**
     * Changed only by the Connected and disConnected callbacks.
     */
    private boolean isConnect = false;
    /**
     * One card-data object shared with SimpleTransferListener and returned by getDataFromCard.
     */
    private DataFromCard data;

    /**
     * 48 hex characters, i.e. 24 bytes; loadKey extends it with its first 16 characters to 64
     * characters when computing the data key check value.
     */
    public static final String dataKey = "723784823AC327236BD58E9F1A323728723784823AC32723";
    /**
     * 48 hex characters used by loadKey as the first DESUtil input when deriving the main key sent
     * to the device.
     */
    private final String transKey = "747569363725545955282A26596B55237475693637255459";


    public ME15CBluetoothConnectMethod(Context context) {
        super(context);
        mcontext = context;
        data = new DataFromCard();
        deviceInfos = new ArrayList<>();
        deviceName = new ArrayList<>();
    }

    @Override
    public void initController() {
        // bluetoothTools stays null until this runs, so every other method that touches it depends
        // on initController being called first.
        bluetoothTools = new BluetoothImpl(mcontext);
        registerBluetoothServiceReceiver();
        super.initController();
    }

    @Override
    public void startSearchDevice(BluetoothAdapter adapter, MainFrameTask mMainFrameTask, Handler handler) {
        this.adapter = adapter;
        this.handler = handler;
        this.mMainFrameTask = mMainFrameTask;
        // Cleared before a new scan so a previous search's results can neither suppress the
        // not-found report nor leave stale devices in the list.
        searchLasttimeBluetooth = false;
        deviceInfos.clear();
        deviceName.clear();
        LogUtils.dking("run here");

        // Discovery starts on OperationTask, not the caller's thread; found devices come back
        // through discoverOneDevice and the end of the scan through discoverComplete.
        OperationTask.getInstance().start(new Runnable() {
            @Override
            public void run() {
                bluetoothTools.startDiscovery();
            }
        });
        super.startSearchDevice(adapter, mMainFrameTask, handler);
    }

    @Override
    public void openDevice(String blueooth) {
        // Reset so a failed lookup can't reuse an earlier device. The loop has no break, so if two
        // listed devices share the name, the last one wins.
        deviceInfo = null;
        for (int index = 0; index < deviceInfos.size(); index++) {
            if (deviceInfos.get(index).getName().equals(blueooth))
                deviceInfo = deviceInfos.get(index);
        }
        // A name not in deviceInfos ends here with CONNECT_BLUETOOTH_FAILED, and the superclass
        // openDevice is not called.
        if (deviceInfo == null) {
            Message msg = Message.obtain();
            msg.what = PubString.CONNECT_BLUETOOTH_FAILED;
            handler.sendMessage(msg);
            return;
        }
        OperationTask.getInstance().start(new Runnable() {
            @Override
            public void run() {
                // The controller is bound to the address first, then connectDevice reports its
                // result through the stored handler.
                bluetoothTools.initController(deviceInfo.getAddress());
                bluetoothTools.connectDevice(handler, deviceInfo.getName());
            }
        });
        super.openDevice(blueooth);
    }

    @Override
    public boolean closeDevice() {
        bluetoothTools.disconnect();
        return true;
    }

    @Override
    public void stopSearchDevice() {
        bluetoothTools.stopDiscovery();
    }

    @Override
    public boolean isFirstConnect() {
        return super.isFirstConnect();
    }

    @Override
    public String getFirstConnect() {
        return super.getFirstConnect();
    }

    /**
     * Stores the first 32 hex characters of each key in shared preferences, derives the main key,
     * the data working key and their check values, then sends them to the device on OperationTask.
     * Each key string needs at least 32 characters or the substring calls throw. For pinKey and
     * macKey, the characters after the first 32 are passed as the second argument of
     * updateWorkingKey; a 40-character key splits into 32 plus 8.
     */
    @Override
    public void loadKey(Handler handler, String masterKey, String pinKey, String macKey) {
        this.handler = handler;

        SharedPreferencesUtil.getInstance(mcontext).putKey(PubString.MASTER_KEY, masterKey.substring(0, 32));
        SharedPreferencesUtil.getInstance(mcontext).putKey(PubString.MAC_KEY, macKey.substring(0, 32));
        SharedPreferencesUtil.getInstance(mcontext).putKey(PubString.PIN_KEY, pinKey.substring(0, 32));

        String mainkey = "";
        String mainkey_CV = "";
        String workingKey_data = "";
        String workingKey_data_CV = "";
        String mainkey_sourse = "";
        // The key source is the first 32 hex characters, 16 bytes, of masterKey.
        if (masterKey.length() >= 32)
            mainkey_sourse = masterKey.substring(0, 32);
        else
            mainkey_sourse = "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";

        try {
            // Main key: 3DES ECB through DESUtil with transKey as the first argument and the
            // 16-byte source as the second, trimmed to 32 hex characters below.
            byte[] tmpKey = (DESUtil.des3EncodeECB(hexConvert.hexStringToByte(transKey),
                    hexConvert.hexStringToByte(mainkey_sourse)));
            mainkey = hexConvert.byte2HexString(tmpKey);
            if (mainkey.length() >= 32)
                mainkey = mainkey.substring(0, 32);


            // Extends the 32-character source with its first 16 characters to 48 characters (24
            // bytes), runs 3DES ECB over eight zero bytes, and keeps the first 8 hex characters.
            mainkey_CV = hexConvert.byte2HexString(DESUtil.des3EncodeECB(
                    hexConvert.hexStringToByte(mainkey_sourse + mainkey_sourse.substring(0, 16)),
                    hexConvert.hexStringToByte("0000000000000000")));
            if (mainkey_CV.length() >= 8)
                mainkey_CV = mainkey_CV.substring(0, 8);


            // Data working key: the same 48-character extended source as the first argument, with
            // a literal equal to dataKey as the second, trimmed to 32 hex characters.
            workingKey_data = hexConvert.byte2HexString(DESUtil
                    .des3EncodeECB(
                            hexConvert.hexStringToByte(mainkey_sourse + mainkey_sourse.substring(0, 16)),
                            hexConvert.hexStringToByte("723784823AC327236BD58E9F1A323728723784823AC32723")));
            if (workingKey_data.length() >= 32)
                workingKey_data = workingKey_data.substring(0, 32);

            // This check value comes from dataKey extended to 64 characters, not from
            // workingKey_data, run over eight zero bytes and cut to 8 hex characters.
            workingKey_data_CV = hexConvert
                    .byte2HexString(DESUtil
                            .des3EncodeECB(
                                    hexConvert.hexStringToByte(dataKey
                                            + dataKey.substring(0, 16)),
                                    hexConvert.hexStringToByte("0000000000000000")));
            if (workingKey_data_CV.length() >= 8)
                workingKey_data_CV = workingKey_data_CV.substring(0, 8);

        } catch (Exception e) {
        }
        // If a derivation throws, the values not yet assigned stay as empty strings and are still
        // logged and sent below.
        LogUtils.dking("mainkey checkvalue = " + mainkey_CV);
        LogUtils.dking("datakeycheckvalue = " + workingKey_data_CV);
        // Final copies are needed because the anonymous Runnable can only capture effectively
        // final locals, and the originals are reassigned above.
        final String MainKey = mainkey;
        final String MainKey_CV = mainkey_CV;
        final String WorkingKey_data = workingKey_data;
        final String WorkingKey_data_CV = workingKey_data_CV;
        OperationTask.getInstance().start(new Runnable() {
            @Override
            public void run() {
                try {

                    // Order inside the task: the main key first, then the PIN, data and MAC
                    // working keys, then the superclass loadKey. An exception at any step skips
                    // the rest and sends message 118 to the stored handler.
                    bluetoothTools.getController().loadMainKeyMe11(KekUsingType.MAIN_KEY,
                            1, ISOUtils.hex2byte(MainKey), ISOUtils.hex2byte(MainKey_CV), 9);

                    bluetoothTools.getController().updateWorkingKey(WorkingKeyType.PININPUT,
                            ISOUtils.hex2byte(pinKey.substring(0, 32)), ISOUtils.hex2byte(pinKey.substring(32)));

                    bluetoothTools.getController().updateWorkingKey(WorkingKeyType.DATAENCRYPT,
                            ISOUtils.hex2byte(WorkingKey_data), ISOUtils.hex2byte(WorkingKey_data_CV));

                    bluetoothTools.getController().updateWorkingKey(WorkingKeyType.MAC,
                            ISOUtils.hex2byte(macKey.substring(0, 32)), ISOUtils.hex2byte(macKey.substring(32)));

                    ME15CBluetoothConnectMethod.super.loadKey(ME15CBluetoothConnectMethod.this.handler, macKey, pinKey, macKey);

                } catch (Exception e) {
                    Message message = new Message();
                    message.what = 118;
                    message.obj = "load Master key error!";
                    ME15CBluetoothConnectMethod.this.handler.sendMessage(message);
                }

            }


        });


    }

    @Override
    public void loadPinKey(Handler handler, byte[] pinkey, byte[] mackey) {
        super.loadPinKey(handler, pinkey, mackey);
    }

    @Override
    public String getBluetoothName() {
        return super.getBluetoothName();
    }

    @Override
    public void setBluetoothName(String bluetoothname) {
        super.setBluetoothName(bluetoothname);
    }

    @Override
    public void setFirstConnect(String boo) {
        super.setFirstConnect(boo);
    }

    @Override
    public String getNativeSNCode() {
        return super.getNativeSNCode();
    }

    @Override
    public boolean bindConnect() {
        // Delegates only after the Connected callback has fired; otherwise it clears the global
        // PubString.BLUETOOTH_CONNECT flag and returns false without touching the device.
        if (isConnect) {
            return super.bindConnect();
        } else {
            PubString.BLUETOOTH_CONNECT = false;
            return false;
        }
    }

    @Override
    public boolean connect() {
        // Same gate as bindConnect, keyed on the callback-driven isConnect flag.
        if (isConnect) {
            return super.connect();
        } else {
            PubString.BLUETOOTH_CONNECT = false;
            return false;
        }
    }

    @Override
    public void swipeOrInsertCard(final Handler handler) {
        this.handler = handler;
        OperationTask.getInstance().start(new Runnable() {
            @Override
            public void run() {
                // Opens the reader for both magnetic swipe and IC card with a 30-second timeout;
                // SimpleTransferListener fills the shared data object that getDataFromCard
                // returns.
                try {
                    /* Perform swipe card (SWIPER), Insert card (ICCARD) */
                    bluetoothTools.getController().OpenCardReader(mcontext,
                            new OpenCardType[]{OpenCardType.SWIPER, OpenCardType.ICCARD}, CardRule.UN_ALLOW_LOWER,
                            "Please charge or insert IC card", 30L, TimeUnit.SECONDS, new SimpleTransferListener(bluetoothTools, mcontext, handler, data), handler, data);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (e instanceof DeviceRTException) {
                    }
                    // Any exception from opening the reader, of whatever type, is reported as
                    // message 114 with a failure text to the handler passed to this call.
                    Message msg = Message.obtain();
                    msg.what = 114;
                    msg.obj = "交易失败";
                    handler.sendMessage(msg);
                }

            }
        });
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
        return data;
    }

    @Override
    public void getDeviceSNCode(Handler handler) {

        super.getDeviceSNCode(handler);
    }

    @Override
    public boolean cancelTransaction() {
        // Resets the controller and returns true without checking the outcome.
        bluetoothTools.getController().reset();
        return true;
    }

    @Override
    public void onDestroy() {
        // The receiver registered in initController is removed before the link is closed and the
        // superclass is torn down.
        unregisterBluetoothServiceReceiver();
        bluetoothTools.disconnect();
        super.onDestroy();
    }

    /**
     * Called once per discovered device. When isFirstConnect() is true it lists devices whose
     * names begin with C-ME or HYB2; otherwise it connects straight to the device whose name
     * equals the saved Bluetooth name.
     */
    @Override
    public void discoverOneDevice(BluetoothDevice deviceInfo) {
        LogUtils.dking("find device = " + deviceInfo.getName());
        if (super.isFirstConnect()) {
            // Null names and names shorter than four characters are rejected before substring
            // runs. The dedupe key is name plus address, so two devices with the same name but
            // different addresses are both listed.
            if (deviceInfo.getName() != null && deviceInfo.getName().length() >= 4
                    && (deviceInfo.getName().substring(0, 4).equals("C-ME") || deviceInfo.getName().substring(0, 4).equals("HYB2"))
                    && !deviceName.contains(deviceInfo.getName() + deviceInfo.getAddress())) {
                adapter.addDevice(deviceInfo.getName());
                this.deviceInfos.add(deviceInfo);
                LogUtils.dlyj(deviceInfo.getName() + deviceInfo.getAddress() + "pos信息");
                this.deviceName.add(deviceInfo.getName() + deviceInfo.getAddress());

                LogUtils.dlyj(deviceInfo.getAddress() + "信息");

            }

        } else {
            if (super.getBluetoothName().equals(deviceInfo.getName())) {
                mMainFrameTask.stopProgressDialog();
                // Marks the saved device as found so discoverComplete won't send
                // CONNECT_BLUETOOTH_NOT_FOUND for this scan.
                searchLasttimeBluetooth = true;
                mMainFrameTask.startProgressDialog("正在链接。。。");

                // The captured deviceInfo is the parameter, which shadows the field, so this path
                // leaves the field used by openDevice unchanged. A null or empty address sends
                // CONNECT_BLUETOOTH_FAILED instead of connecting.
                new Thread() {
                    @Override
                    public void run() {
                        if (deviceInfo.getAddress() != null && deviceInfo.getAddress().length() > 0) {
                            OperationTask.getInstance().start(new Runnable() {
                                @Override
                                public void run() {
                                    bluetoothTools.initController(deviceInfo.getAddress());
                                    bluetoothTools.connectDevice(handler, deviceInfo.getName());
                                }
                            });

                        } else {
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
        for (int index = 0; index < deviceInfos.size(); index++) {
            Log.d("king", deviceInfos.get(index).getName() + deviceInfos.get(index).getAddress());
        }
        // After logging every listed device, reports CONNECT_BLUETOOTH_NOT_FOUND only when
        // getFirstConnect() returns "1" and the saved device was not seen during this scan.
        if (super.getFirstConnect().equals("1") && !searchLasttimeBluetooth) {
            Message msg = Message.obtain();
            msg.what = PubString.CONNECT_BLUETOOTH_NOT_FOUND;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void disConnected() {
        isConnect = false;
    }

    /**
     * Sets the flag that lets connect and bindConnect delegate to the superclass.
     */
    @Override
    public void Connected() {
        isConnect = true;
    }
}
