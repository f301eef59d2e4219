/*
 * Drives a Bluetooth card reader through WisePadController for a payment flow: scanning and
 * connecting, deriving and storing working keys, reading a swiped or inserted card, and collecting
 * the PIN or online EMV data. The outer methods send commands to the controller. The inner
 * listener receives the controller's callbacks and reports back by posting Message objects to
 * whichever Handler was last passed to startSearchDevice or swipeOrInsertCard. Shared state
 * includes the scanned device list, the chosen device, trackKey (used to decrypt track and field
 * 55 data), the reused DataFromCard, and currentProcess, which tells cancelTransaction what to
 * abort. initController must run before any method that uses wisePadController.
 */
package com.braridex.hrtpayment.connection.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.bbpos.wisepad.WisePadController;
import com.bbpos.wisepad.WisePadController.BatteryStatus;
import com.bbpos.wisepad.WisePadController.CheckCardMode;
import com.bbpos.wisepad.WisePadController.CheckCardResult;
import com.bbpos.wisepad.WisePadController.CurrencyCharacter;
import com.bbpos.wisepad.WisePadController.DisplayText;
import com.bbpos.wisepad.WisePadController.EmvOption;
import com.bbpos.wisepad.WisePadController.Error;
import com.bbpos.wisepad.WisePadController.PhoneEntryResult;
import com.bbpos.wisepad.WisePadController.PinEntryResult;
import com.bbpos.wisepad.WisePadController.PinEntrySource;
import com.bbpos.wisepad.WisePadController.PrintResult;
import com.bbpos.wisepad.WisePadController.StartEmvResult;
import com.bbpos.wisepad.WisePadController.TerminalSettingStatus;
import com.bbpos.wisepad.WisePadController.TransactionResult;
import com.bbpos.wisepad.WisePadController.TransactionType;
import com.bbpos.wisepad.WisePadController.WisePadControllerListener;
import com.braridex.hrtpayment.activity.MainFrameTask;
import com.braridex.hrtpayment.adapter.BluetoothAdapter;
import com.braridex.hrtpayment.connection.HYBConnectMethod;
import com.braridex.hrtpayment.connection.source.TLV;
import com.braridex.hrtpayment.connection.source.TLVParser;
import com.braridex.hrtpayment.data.DataFromCard;
import com.braridex.hrtpayment.data.PosTransactionInfo;
import com.braridex.hrtpayment.utils.DESUtil;
import com.braridex.hrtpayment.utils.PubString;
import com.braridex.hrtpayment.utils.ShowMessage;
import com.braridex.hrtpayment.utils.hexConvert;
import com.braridex.member.utils.SharedPreferencesUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;

/**
 * Reader-specific implementation of HYBConnectMethod. Many overrides just delegate to the
 * superclass; the others add controller calls and keep state shared with the listener below.
 */
public class BBBluetoothConnectMethod extends HYBConnectMethod {
    /**
     * Name list handed to startScan when a device search begins.
     */
    private static final String DEVICE_NAMES[] = {"WisePad", "WP", "MPOS", "M360", "M368", "M188","HYB","BB","M35"};
    private static final String BLUETOOTH_VERSION = "bluetooth_version";
    private static final int BLUETOOTH_2 = 2;
    private static final int BLUETOOTH_4 = 4;
    /**
     * Process states for currentProcess: IDLE at construction and after transactionCompleted,
     * SWIPE while checkCard waits for a card, and INPUT_PASSWORD as soon as any check-card result
     * arrives.
     */
    private static final int PROCESS_IDLE = 0x1000;
    private static final int PROCESS_SWIPE = (PROCESS_IDLE + 1);
    private static final int PROCESS_INPUT_PASSWORD = (PROCESS_IDLE + 2);

    /**
     * Target of every status message from the listener; it is replaced on each startSearchDevice
     * and swipeOrInsertCard call, so callbacks always post to the most recent one.
     */
    private Handler handler;
    /**
     * One instance is reused for every transaction; each card result overwrites its fields, and
     * getDataFromCard returns it.
     */
    private DataFromCard data;
    private boolean checkMacSuccess;
    private BluetoothAdapter adapter;
    /**
     * Names of scanned devices, rebuilt on each first-connect scan result and pushed to the
     * adapter.
     */
    private List<String> list;
    private MainFrameTask mMainFrameTask;
    /**
     * Device picked by openDevice or by auto-connect; onConnected reads its name to store it.
     */
    private BluetoothDevice deviceInfo;
    private Context mContext;
    /**
     * Amount converted from the transaction's minor units into a two-decimal string;
     * onRequestSetAmount reads it later in the EMV flow.
     */
    private String amt;
    private MyWisePadControllerListener listener;
    /**
     * Devices from the latest scan, which openDevice searches by name.
     */
    private List<BluetoothDevice> deviceInfos;
    private int currentProcess;
    /**
     * Reset to true on each card check and set false when the PIN step is bypassed.
     */
    private boolean pinIsExist;
    /**
     * Hex 3DES key used to decrypt encTrack2 and the encrypted field 55 data; loadKey replaces it
     * with a key derived from the MAC key.
     */
    private String trackKey;
    /**
     * Static, so the link state is shared by all instances; onConnected sets it and onDisconnected
     * clears it.
     */
    private static boolean currentConnectState = false;
    /**
     * Stays null until initController runs.
     */
    private WisePadController wisePadController = null;
    /**
     * Marks that the current scan produced a usable result. onScanTimeout reports "not found" only
     * while it is still false.
     */
    private boolean searchLasttimeBluetooth = false;

    /**
     * Starts idle, with an empty card record and device list, and trackKey holding its initial
     * value until loadKey runs.
     */
    public BBBluetoothConnectMethod(Context context) {
        super(context);
        checkMacSuccess = false;
        list = new ArrayList<String>();
        trackKey = "YOUR_TRACK_KEY_HEX";
        pinIsExist = true;
        currentProcess = PROCESS_IDLE;
        mContext = context;
        data = new DataFromCard();
        deviceInfos = new ArrayList<BluetoothDevice>();
    }

    @Override
    public void initController() {
        // The listener and controller are created only once; later calls reuse them and just run
        // the superclass setup.
        if(wisePadController == null){
            listener = new MyWisePadControllerListener();
            wisePadController = WisePadController.getInstance(mContext, listener);
            WisePadController.setDebugLogEnabled(true);
        }
        super.initController();
    }

    @Override
    public void startSearchDevice(BluetoothAdapter adapter, MainFrameTask task, Handler handler) {
        // Stores the handler, adapter and task for the listener's use, then clears the previous
        // scan state before starting a new scan.
        super.startSearchDevice(adapter, task, handler);
        this.handler = handler;
        this.adapter = adapter;
        this.mMainFrameTask = task;
        searchLasttimeBluetooth = false;
        deviceInfos.clear();
        wisePadController.startScan(DEVICE_NAMES, 15);
    }

    @Override
    public void openDevice(String blueName) {
        // Linear search by exact name. If several scanned devices share the name, the last one
        // wins.
        deviceInfo = null;
        for (int i = 0; i < deviceInfos.size(); i++) {
            if (deviceInfos.get(i).getName().equals(blueName)) {
                deviceInfo = deviceInfos.get(i);
            }
        }
        // An unknown name produces CONNECT_BLUETOOTH_FAILED right away. Otherwise scanning stops
        // before the connect call.
        if (deviceInfo == null) {
            Message newMsg = Message.obtain();
            newMsg.what = PubString.CONNECT_BLUETOOTH_FAILED;//蓝牙连接失败
            handler.sendMessage(newMsg);
        }else{
            wisePadController.stopScan();
            wisePadController.connect(deviceInfo);
        }
    }

    @Override
    public void stopSearchDevice() {
        wisePadController.stopScan();
    }

    @Override
    public void loadKey(Handler handler,String masterKey, String pinKey, String macKey) {
        // Decrypts the PIN and MAC working keys under the master key, re-encrypts them under fixed
        // transport keys, appends check values, stores the results, and derives a new trackKey.
        String pkey, pinKeyStr, macKeyStr;
        String pinKeyCipher, macKeyCipher, newTrackKey;
        // Expands a double-length key into triple-length form K1K2K1. The first 32 hex digits are
        // K1K2, and the first 16 are repeated, giving 48 hex digits. masterKey must have at least
        // 32 characters.
        pkey = masterKey.substring(0, 32) + masterKey.substring(0, 16);
        pinKeyStr = "YOUR_TRANSPORT_KEY_HEX";//未加密秘钥
        macKeyStr = "YOUR_TRANSPORT_KEY_HEX";//未加密秘钥
        try {
            byte[] master = hexConvert.hexStringToByte(pkey);
            // Only the first 32 hex digits (16 bytes) of each incoming key are used.
            byte[] pink = hexConvert.hexStringToByte(pinKey.substring(0, 32));//PIN 秘钥
            byte[] mack = hexConvert.hexStringToByte(macKey.substring(0, 32));//MAC秘钥
            // The clear PIN and MAC keys are obtained by 3DES-ECB decryption under the expanded
            // master key, trimmed back to 32 hex digits.
            byte[] pb = DESUtil.des3DecodeECB(master, pink);
            String pbtc = hexConvert.byte2HexString(pb).substring(0, 32);
            byte[] macb = DESUtil.des3DecodeECB(master, mack);
            String mac = hexConvert.byte2HexString(macb).substring(0, 32);
            // The track key is the clear MAC key expanded the same way, K1K2K1, so track and field
            // 55 data are decrypted with MAC-key material.
            newTrackKey = mac + mac.substring(0, 16);
            String Zero = "0000000000000000";
            // Each clear key is encrypted under its transport key, and the first 32 hex digits of
            // the result are kept as the key ciphertext.
            String pinTestEnc = hexConvert.byte2HexString(DESUtil.des3EncodeECB(hexConvert.hexStringToByte(pinKeyStr), hexConvert.hexStringToByte(pbtc))).substring(0, 32);
            String MacTestEnc = hexConvert.byte2HexString(DESUtil.des3EncodeECB(hexConvert.hexStringToByte(macKeyStr), hexConvert.hexStringToByte(mac))).substring(0, 32);
            // Check value: the expanded clear key encrypts an all-zero 8-byte block, and the first
            // 16 hex digits are appended. Each stored cipher is therefore 32 + 16 = 48 hex digits.
            pb = DESUtil.des3EncodeECB(hexConvert.hexStringToByte(pbtc + pbtc.substring(0, 16)), hexConvert.hexStringToByte(Zero));
            pinTestEnc = pinTestEnc + hexConvert.byte2HexString(pb).substring(0, 16);
            macb = DESUtil.des3EncodeECB(hexConvert.hexStringToByte(mac + mac.substring(0, 16)), hexConvert.hexStringToByte(Zero));
            MacTestEnc += hexConvert.byte2HexString(macb).substring(0, 16);
            pinKeyCipher = pinTestEnc;
            macKeyCipher = MacTestEnc;
        } catch (Exception e) {
            //解密失败时沿用原密钥
            pinKeyCipher = pinKey;
            macKeyCipher = macKey;
            newTrackKey = trackKey;
        }
        // Stored values are read back by swipeOrInsertCard as the reader's encPinKey, encDataKey
        // and encMacKey.
        SharedPreferencesUtil.getInstance(mContext).putKey(PubString.MASTER_KEY, masterKey.substring(0, 32));//主密钥
        SharedPreferencesUtil.getInstance(mContext).putKey(PubString.MAC_KEY, macKeyCipher);//MAC密钥
        SharedPreferencesUtil.getInstance(mContext).putKey(PubString.PIN_KEY, pinKeyCipher);//PIN密钥
        // trackKey changes only after storage. The superclass receives the original, unprocessed
        // arguments.
        trackKey = newTrackKey;
        super.loadKey(handler, masterKey, pinKey, macKey);
    }

    @Override
    public String getNativeSNCode() {
        // Names of 15 or more characters that start with "M368-" return the 10 characters after
        // that prefix; for example, "M368-1234567890XY" gives "1234567890". Any other name,
        // including null, is returned unchanged.
        String blueName = super.getBluetoothName();
        if (blueName != null && blueName.length() >= 15) {
            if (blueName.startsWith("M368-")) {
                return blueName.substring(5, 15);
            }
        }
        return blueName;
    }

    @Override
    public boolean bindConnect() {
        // Reports the static link state, and clears the global connect flag when there is no link.
        if(!currentConnectState){
            PubString.BLUETOOTH_CONNECT = false;
        }
        return currentConnectState;
    }

    @Override
    public boolean connect() {
        // Never opens a link itself. It defers to the superclass only when a device is already
        // connected, and otherwise reports false and clears the global flag.
        boolean connectState = false;
        //已经处于连接状态则连接成功
        if (currentConnectState) {
            connectState = super.connect();
        } else {
            PubString.BLUETOOTH_CONNECT = false;
        }
        return connectState;
    }

    @Override
    public void swipeOrInsertCard(Handler handler) {
        this.handler = handler;
        // Marks the swipe stage, so cancelTransaction calls cancelCheckCard until a card result
        // arrives.
        currentProcess = PROCESS_SWIPE;
        pinIsExist = true;
        Hashtable<String, Object> data = new Hashtable<>();
        data.put("checkCardMode", CheckCardMode.SWIPE_OR_INSERT);
        // The stored MAC key value is sent as both encDataKey and encMacKey.
        data.put("encPinKey",SharedPreferencesUtil.getInstance(mContext).getKey(PubString.PIN_KEY));
        data.put("encDataKey", SharedPreferencesUtil.getInstance(mContext).getKey(PubString.MAC_KEY));
        data.put("encMacKey", SharedPreferencesUtil.getInstance(mContext).getKey(PubString.MAC_KEY));
        // transAmt is in minor units. For example, "1234" becomes 12.34 and then "12.34". A null,
        // non-numeric or out-of-int-range value makes parseInt throw, which gives "1.00".
        amt = getTransactionInfo().transAmt;//无类型转换的本来是需要分为单位的
        try {
            double a = Integer.parseInt(amt)/100.0;
            amt = String.format("%.2f", a);
        } catch (Exception e) {
            amt = "1.00";
        }
        // A zero amount sends "1.00" to the reader, but amt stays "0.00" so that
        // onRequestSetAmount selects INQUIRY.
        if(amt.equals("0.00")){
            data.put("amount", "1.00");
        }else{
            data.put("amount", amt);
        }
        Log.d("king", "amount = " + amt);
        wisePadController.checkCard(data);
    }

    @Override
    public void writeBack(String responseCode, String IC55Data) {
        Log.d("king", "field55 = " + IC55Data);
        Log.d("king", "bit39 = " + responseCode);
        // responseCode must be exactly 4 characters; null or any other length is replaced with
        // "3031".
        if (null == responseCode || responseCode.length() != 4) { // 返回错误
            responseCode = "3031"; // 默认01
        }
        if(IC55Data == null){
            // With no IC data, only the "8A02" prefix and the response code are sent, and
            // super.writeBack is skipped.
            wisePadController.sendOnlineProcessResult("8A02" + responseCode);
        }else{
            TLV tlv91 = null;
            try {
                // Unparsable IC data is swallowed here, leaving tlv91 null, so no tag 91 is
                // appended.
                tlv91 = TLVParser.searchTLV(TLVParser.parse(IC55Data), "91");
            } catch (IllegalArgumentException e) {
            }
            String tlv91Data = tlv91 == null ? "" : tlv91.tag + tlv91.length + tlv91.value;
            Log.d("king", "tag91 = " + tlv91Data);
            // Only a tag 91 whose tag, length and value together form 24 characters is forwarded.
            // For example, "91" + "0A" + 20 value characters makes 24; anything else is dropped.
            if(tlv91Data.length() != 24)
                tlv91Data = "";
            wisePadController.sendOnlineProcessResult("8A02" + responseCode + tlv91Data);
            super.writeBack(responseCode, IC55Data);
        }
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
    public void inputPwd(Handler handler, Activity activity, String pin) {
        super.inputPwd(handler, activity, pin);
    }

    @Override
    public void downloadPBOCandPKI(Handler handler) {
        super.downloadPBOCandPKI(handler);
    }

    @Override
    public boolean cancelTransaction() {
        // Chooses the abort by stage. In the idle state nothing is sent, and the method returns
        // true in every case.
        if (currentProcess == PROCESS_SWIPE) {
            wisePadController.cancelCheckCard();
        } else if (currentProcess == PROCESS_INPUT_PASSWORD) {  // 刷卡流程中PIN复位
            wisePadController.cancelPinEntry();
        }
        return true;
    }

    @Override
    public boolean closeDevice() {
        wisePadController.disconnect();
        return true;
    }

    @Override
    public void transactionCompleted() {
        // Returning to idle makes any later cancelTransaction a no-op.
        currentProcess = PROCESS_IDLE;
    }

    @Override
    public void onDestroy() {
        // Disconnects and clears the global connect flag before the superclass teardown.
        wisePadController.disconnect();
        PubString.BLUETOOTH_CONNECT = false;
        super.onDestroy();
    }

    /**
     * Receives all controller callbacks. Most are left empty, and the active ones turn reader
     * events into Handler messages or follow-up controller commands.
     */
    class MyWisePadControllerListener implements WisePadControllerListener {

        @Override
        public void onWaitingReprintOrPrintNext() {

        }

        @Override
        public void onAudioDeviceNotFound() {

        }

        @Override
        public void onDevicePlugged() {

        }

        @Override
        public void onDeviceUnplugged() {

        }

        @Override
        public void onReturnScanResults(List<BluetoothDevice> devices) {
            if (devices != null) {
                Log.d("king","foundDevices size = " + devices.size());
                // On a first connection, every found device is listed for the user to choose from.
                // Otherwise the device whose name matches the saved Bluetooth name is connected
                // automatically.
                if (BBBluetoothConnectMethod.super.isFirstConnect()) {
                    searchLasttimeBluetooth = true;//第一次连接不自动连接
                    // The callback's own list becomes deviceInfos, so openDevice searches exactly
                    // what was shown.
                    deviceInfos = devices;
                    list.clear();
                    for (int i = 0; i < devices.size(); i++) {
                        list.add(devices.get(i).getName());
                    }
                    adapter.addList(list);
                } else {//自动连接设备
                    // The loop does not stop after a match, so every device carrying the saved
                    // name triggers stopScan and connect.
                    for (int i = 0; i < devices.size(); i++) {
                        if (BBBluetoothConnectMethod.super.getBluetoothName().equals(devices.get(i).getName())) {
                            mMainFrameTask.stopProgressDialog();//搜索用的dialog被停止
                            searchLasttimeBluetooth = true;
                            mMainFrameTask.startProgressDialog("正在连接设备...");
                            wisePadController.stopScan();
                            deviceInfo = devices.get(i);
                            wisePadController.connect(deviceInfo);
                        }
                    }
                }
            }
        }

        @Override
        public void onScanTimeout() {
            // The not-found message is sent only when getFirstConnect is "1" and no scan result
            // has been handled yet.
            if(BBBluetoothConnectMethod.super.getFirstConnect().equals("1")){
                if(!searchLasttimeBluetooth){
                    Message newMsg = Message.obtain();
                    newMsg.what = PubString.CONNECT_BLUETOOTH_NOT_FOUND;//刷卡头没有搜索到
                    handler.sendMessage(newMsg);
                }
            }
        }

        @Override
        public void onScanStopped() {

        }

        @Override
        public void onConnected(BluetoothDevice connectedDevice) {
            // Marks the link as up, persists a first-connect marker and the device name, and tells
            // the UI the reader is connected.
            currentConnectState = true;
            SharedPreferencesUtil instance = SharedPreferencesUtil.getInstance(mContext);
            instance.putKey("is_first_connect", "1");// 标记已连接过
            instance.putKey("bluetoothName", deviceInfo.getName());// 保存蓝牙名字
            Message newMsg = Message.obtain();
            newMsg.what = PubString.CONNECT_BLUETOOTH_SUCCESS;//刷卡头已连接
            handler.sendMessage(newMsg);
        }

        @Override
        public void onDisconnected() {
            // A disconnect that arrives while not connected is a failed connect attempt and is
            // reported as CONNECT_BLUETOOTH_FAILED. Losing an established link only clears the
            // state.
            if(!currentConnectState){
                Message newMsg = Message.obtain();
                newMsg.what = PubString.CONNECT_BLUETOOTH_FAILED;//刷卡头连接失败
                handler.sendMessage(newMsg);
            }
            currentConnectState = false;
        }

        @Override
        public void onReturnPrintResult(PrintResult printResult) {

        }

        @Override
        public void onReturnEncryptPinResult(Hashtable<String, String> result) {

        }

        @Override
        public void onReturnInjectSessionKeyResult(boolean isSuccess, Hashtable<String, String> result) {

        }

        @Override
        public void onReturnPowerOnIccResult(boolean isSuccess, String ksn, String atr, int atrLen) {

        }

        @Override
        public void onReturnPowerOffIccResult(boolean isSuccess) {

        }

        @Override
        public void onReturnApduResult(boolean isSuccess, String apdu, int apduLen) {

        }

        @Override
        public void onReturnApduResultWithPkcs7Padding(boolean isSuccess, String apduResponseWithKsnAndPkcs7Padding) {

        }

        @Override
        public void onRequestPrintData(int printingStep, boolean isReprint) {

        }

        @Override
        public void onPrintDataCancelled() {

        }

        @Override
        public void onPrintDataEnd() {

        }

        @Override
        public void onError(Error errorState, String message) {

        }

        @Override
        public void onReturnEncryptDataResult(boolean isSuccess, Hashtable<String, String> result) {

        }

        @Override
        public void onRequestPinEntry(PinEntrySource pinEntrySource) {
        }

        @Override
        public void onWaitingForCard(CheckCardMode checkCardMode) {
            switch (checkCardMode) {

                default:
                    break;
            }
        }

        @Override
        public void onReturnMagStripeCardNumber(CheckCardResult checkCardResult, String result) {
            if (checkCardResult == CheckCardResult.NONE) {

            } else if (checkCardResult == CheckCardResult.ICC) {
            } else if (checkCardResult == CheckCardResult.NOT_ICC) {

            } else if (checkCardResult == CheckCardResult.BAD_SWIPE) {

            } else if (checkCardResult == CheckCardResult.MCR) {
            } else if (checkCardResult == CheckCardResult.NO_RESPONSE) {
            } else if (checkCardResult == CheckCardResult.TRACK2_ONLY) {
            }

        }

        @Override
        public void onReturnCheckCardResult(CheckCardResult checkCardResult, Hashtable<String, String> decodeData) {
            Message newMsg = Message.obtain();
            // Every result, errors included, moves to the password stage, so a later
            // cancelTransaction calls cancelPinEntry rather than cancelCheckCard.
            currentProcess = PROCESS_INPUT_PASSWORD;
            // NONE is shown as an operation timeout message.
            if (checkCardResult == CheckCardResult.NONE) {
                Bundle newBundle = new Bundle();
                newBundle.putString("message", ShowMessage.mpos_trans_timeout);//操作超时
                newBundle.putInt("message_type", PubString.SHOW_TIMEOUT_MESSAGE);
                newMsg.what = PubString.SHOW_MESSAGE;
                newMsg.setData(newBundle);
                handler.sendMessage(newMsg);
            } else if (checkCardResult == CheckCardResult.NOT_ICC) {
                Bundle newBundle = new Bundle();
                newBundle.putString("message", ShowMessage.card_inserted);//插入卡
                newBundle.putInt("message_type", PubString.SHOW_ERROR_MESSAGE);
                newMsg.what = PubString.SHOW_MESSAGE;
                newMsg.setData(newBundle);
                handler.sendMessage(newMsg);
            } else if (checkCardResult == CheckCardResult.ICC) {
                data.cardType = 1;
                PubString.currentEntryMode = 8;
                String terminalTime = new SimpleDateFormat("yyMMddHHmmss").format(Calendar.getInstance().getTime());
                Hashtable<String, Object> config = new Hashtable<String, Object>();
                config.put("terminalTime", terminalTime);
                config.put("emvOption", EmvOption.START);//交易流程选项,emv开始！
                config.put("checkCardMode", CheckCardMode.SWIPE_OR_INSERT);
                wisePadController.startEmv(config);
            } else if (checkCardResult == CheckCardResult.BAD_SWIPE) {
                Bundle newBundle = new Bundle();
                newBundle.putString("message", ShowMessage.card_parse_error);//不支持该刷卡操作
                newBundle.putInt("message_type", PubString.SHOW_ERROR_MESSAGE);
                newMsg.what = PubString.SHOW_MESSAGE;
                newMsg.setData(newBundle);
                handler.sendMessage(newMsg);

            } else if (checkCardResult == CheckCardResult.NO_RESPONSE) {
                Bundle newBundle = new Bundle();
                newBundle.putString("message", ShowMessage.card_parse_error);//不支持该刷卡操作
                newBundle.putInt("message_type", PubString.SHOW_ERROR_MESSAGE);
                newMsg.what = PubString.SHOW_MESSAGE;
                newMsg.setData(newBundle);
                handler.sendMessage(newMsg);

            } else if (checkCardResult == CheckCardResult.MCR) {
                data.cardType = 0;
                PubString.currentEntryMode = 4;
                data.cardSerial = "";

                String ksn = decodeData.get("ksn");
                String pan = decodeData.get("PAN");
                String expiryDate = decodeData.get("expiryDate");
                String cardHolderName = "";
                String encTrack2 = decodeData.get("encTrack2");

                String field55Info = "";

                // A fixed MAC value is stored in the card record, the same one the EMV path uses.
                String MAC = "8888888888888888";
                data.emvDataInfo = field55Info;
                data.ksn = ksn;

                try {
                    // encTrack2 is 3DES-ECB decrypted with trackKey and hex-encoded, then cut
                    // before the first character with code 0x46 if that character is past index 0.
                    // Any failure leaves an empty track.
                    byte[] ebTrack2 = hexConvert.hexStringToByte(trackKey);
                    byte[] ecTrack2 = hexConvert.hexStringToByte(encTrack2);
                    byte[] dbTrack2Bytes = DESUtil.des3DecodeECB(ebTrack2, ecTrack2);
                    data.tracks = hexConvert.byte2HexString(dbTrack2Bytes);
                    int lastTwoDot = data.tracks.indexOf(0x46);
                    if(lastTwoDot > 0){
                        data.tracks = data.tracks.substring(0, lastTwoDot);
                    }
                } catch (Exception e) {
                    data.tracks = "";
                }

                data.pan = pan;
                data.expDate = expiryDate;
                data.mac = MAC;
                data.cardHolderName = cardHolderName;

                Log.d("king","data.cardSerial = " + data.cardSerial);
                Log.d("king","mac = " + data.mac);
                Log.d("king","data.emvDataInfo = " + data.emvDataInfo);
                Log.d("king","data.cardHolderName = " + data.cardHolderName);

                //安全磁条卡等于磁条卡+ic卡
                int d = data.tracks.indexOf(0x44);
                if(d > 0){
                    String temp = data.tracks.substring(d + 5);
                    if(temp.startsWith("2") || temp.startsWith("6")){
                        Toast.makeText(mContext, ShowMessage.chip_insert,Toast.LENGTH_SHORT).show();
                        // Restarting the card check sets the stage back to SWIPE, and the return
                        // skips PIN entry for this swipe.
                        swipeOrInsertCard(handler);//递归插拔卡
                        return;
                    }
                }

                Hashtable<String, Object> config = new Hashtable<String, Object>();
                // Only the magnetic stripe path asks for a PIN here, allowing a 60 timeout. The
                // answer comes back in onReturnPinEntryResult.
                config.put("pinEntryTimeout", 60);
                wisePadController.startPinEntry(config);
            }
        }

        @Override
        public void onReturnCancelCheckCardResult(boolean isSuccess) {
            // Only a successful cancel posts message 114 with the user-cancel text; a failed
            // cancel posts nothing.
            if (isSuccess) {
                Message newMsg = Message.obtain();//用来点击取消时退出pagtask
                newMsg.what = 114;
                newMsg.obj = ShowMessage.MPOS_RET_USER_CANCEL;//用户取消
                handler.sendMessage(newMsg);
            }
        }

        @Override
        public void onReturnStartEmvResult(StartEmvResult result, String ksn) {
            if (result == StartEmvResult.SUCCESS) {

            }
        }

        @Override
        public void onReturnDeviceInfo(Hashtable<String, String> result) {

        }

        @Override
        public void onReturnTransactionResult(TransactionResult result) {

        }

        @Override
        public void onReturnTransactionResult(TransactionResult transactionResult, Hashtable<String, String> decodeData) {

            Log.d("king", "onReturnTransactionResult = " + transactionResult);
        }

        @Override
        public void onReturnBatchData(String tlv) {
            Log.d("king", "onReturnBatchData = " + tlv);
        }

        @Override
        public void onReturnTransactionLog(String tlv) {

        }

        @Override
        public void onReturnReversalData(String tlv) {

        }

        @Override
        public void onReturnAmountConfirmResult(boolean isSuccess) {
            // A refused amount confirmation is reported through the same 114 cancel message.
            if (!isSuccess) {
                Message newMsg = Message.obtain();//用来点击取消时退出pagtask
                newMsg.what = 114;
                newMsg.obj = ShowMessage.mpos_user_cancel;//用户取消操作
                handler.sendMessage(newMsg);
            }
        }

        @Override
        public void onReturnPinEntryResult(PinEntryResult pinEntryResult, Hashtable<String, String> decodeData) {
            // The encrypted PIN block comes from decodeData. If decodeData is null, an empty
            // password is sent.
            String epb = "";
            if (decodeData != null) {
                epb = decodeData.get("epb");
            }
            // The default what is 114, so cancel, timeout, key error, no-PIN and any unlisted
            // result all post 114, the last one with no text.
            Message newMsg = Message.obtain();//用来点击取消时退出pagtask
            newMsg.what = 114;
            if (pinEntryResult == PinEntryResult.ENTERED) {
                newMsg.what = PubString.EMV_AND_PASSWORD_COMPLETE;
                Bundle newBundle = new Bundle();
                newBundle.putString("password", epb);
                newMsg.setData(newBundle);
            } else if (pinEntryResult == PinEntryResult.BYPASS) {
                // On bypass, only the magnetic stripe path (entry mode 4) reports completion with
                // an empty password. A chip card returns silently and finishes through
                // onRequestOnlineProcess.
                pinIsExist = false;
                if(PubString.currentEntryMode != 4) return;
                newMsg.what = PubString.EMV_AND_PASSWORD_COMPLETE;
                Bundle newBundle = new Bundle();
                newBundle.putString("password", "");
                newMsg.setData(newBundle);
            } else if (pinEntryResult == PinEntryResult.CANCEL) {
                newMsg.obj = ShowMessage.mpos_user_cancel;//操作取消
            } else if (pinEntryResult == PinEntryResult.TIMEOUT) {
                newMsg.obj = ShowMessage.mpos_operate_timeout;
            } else if (pinEntryResult == PinEntryResult.KEY_ERROR) {
                newMsg.obj = ShowMessage.mpos_pin_input_error;//密码输入失败重新刷卡
            } else if (pinEntryResult == PinEntryResult.NO_PIN) {
                newMsg.obj = ShowMessage.mpos_operate_failed;//操作失败
            }
            handler.sendMessage(newMsg);
        }

        @Override
        public void onReturnAmount(Hashtable<String, String> decodeData) {
            String amount = decodeData.get("amount");
            String cashbackAmount = decodeData.get("cashbackAmount");
            String currencyCode = decodeData.get("currencyCode");
        }

        @Override
        public void onReturnUpdateTerminalSettingResult(TerminalSettingStatus status) {
            if (status == TerminalSettingStatus.SUCCESS) {

            } else if (status == TerminalSettingStatus.TAG_NOT_FOUND) {

            } else if (status == TerminalSettingStatus.LENGTH_INCORRECT) {

            } else if (status == TerminalSettingStatus.TLV_INCORRECT) {

            } else if (status == TerminalSettingStatus.BOOTLOADER_NOT_SUPPORT) {

            }

        }

        @Override
        public void onReturnReadTerminalSettingResult(TerminalSettingStatus status, String result) {
            if (status == TerminalSettingStatus.SUCCESS) {

            } else if (status == TerminalSettingStatus.TAG_NOT_FOUND) {

            } else if (status == TerminalSettingStatus.TAG_INCORRECT) {

            }
        }

        @Override
        public void onReturnEnableInputAmountResult(boolean isSuccess) {

        }

        @Override
        public void onReturnDisableInputAmountResult(boolean isSuccess) {

        }

        @Override
        public void onReturnPhoneNumber(PhoneEntryResult result, String phoneNumber) {
            if (result == PhoneEntryResult.ENTERED) {

            } else if (result == PhoneEntryResult.TIMEOUT) {

            } else if (result == PhoneEntryResult.CANCEL) {

            } else if (result == PhoneEntryResult.WRONG_LENGTH) {

            } else if (result == PhoneEntryResult.BYPASS) {

            }

        }

        @Override
        public void onReturnEmvCardBalance(boolean success, String balance) {

        }

        @Override
        public void onReturnEmvCardDataResult(boolean success, String cardData) {

        }

        @Override
        public void onReturnEmvCardNumber(String cardNumber) {

        }

        @Override
        public void onReturnEmvTransactionLog(String[] logs) {

        }

        @Override
        public void onReturnEmvLoadLog(String[] logs) {

        }

        @Override
        public void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> result) {

        }

        @Override
        public void onReturnViposExchangeApduResult(String result) {

        }

        @Override
        public void onRequestSelectApplication(ArrayList<String> appList) {
            String[] appNameList = new String[appList.size()];
            for (int i = 0; i < appNameList.length; i++) {
                appNameList[i] = appList.get(i);
            }

        }

        @Override
        public void onRequestSetAmount() {
            // An amount of "0.00" selects INQUIRY; any other amount stays GOODS. amt is sent with
            // a cashback of "0".
            TransactionType type = TransactionType.GOODS;//默认的交易类型
            if (amt.equals("0.00")) {//交易类型为查询
                type = TransactionType.INQUIRY;
            }

            wisePadController.setAmount(amt, "0", "0156",type, new CurrencyCharacter[]{CurrencyCharacter.YUAN});
        }

        @Override
        public void onRequestVerifyID(String verifyIdTlv) {
            try {
                List<TLV> list = TLVParser.parse(verifyIdTlv);	//解析为list数据
                TLVParser.searchTLV(list, "9F61");	//取出9F61
                TLVParser.searchTLV(list, "9F62");	//取出9F62
            } catch (Exception e) {

            }
        }

        @Override
        public void onRequestCheckServerConnectivity() {

        }

        @Override
        public void onRequestOnlineProcess(String tlv) {//需要在线交易
            Log.d("king", "onRequestOnlineProcess = " + tlv);
            Hashtable<String, String> decodeData = WisePadController.decodeTlv(tlv);
            String track2Data = decodeData.get("encTrack2Eq");
            String PAN = decodeData.get("maskedPAN");
            String cardSeriNo = "";
            // The card sequence number gets a leading "0" (for example, "01" becomes "001"). It
            // stays empty when tag 5f34 is missing.
            if(decodeData.get("5f34")==null){
                cardSeriNo = "";
            }else{
                cardSeriNo = "0"+decodeData.get("5f34");
            }
            String ic55Data = decodeData.get("encOnlineMessage");
            // The PIN block is taken from key "99" and upper-cased, or left empty when absent.
            String password = decodeData.get("99");
            if (password != null) {
                password = password.toUpperCase();
            } else {
                password = "";
            }

            Message newMsg = new Message();

            data.cardSerial = cardSeriNo;
            try {
                // The track is decrypted and trimmed exactly as in the magnetic stripe branch of
                // onReturnCheckCardResult.
                byte[] ebTrack2 = hexConvert.hexStringToByte(trackKey);//二磁密钥
                byte[] ecTrack2 = hexConvert.hexStringToByte(track2Data);//磁道密文
                byte[] dbTrack2Bytes = DESUtil.des3DecodeECB(ebTrack2, ecTrack2);
                data.tracks = hexConvert.byte2HexString(dbTrack2Bytes);
                int lastTwoDot = data.tracks.indexOf(0x46);
                if(lastTwoDot > 0){
                    data.tracks = data.tracks.substring(0, lastTwoDot);
                }
            } catch (Exception e) {
                data.tracks = "";
            }

            // The decrypted track must start with digits, then "D", then digits. Otherwise the
            // flow stops with a parse-error message.
            if(!data.tracks.matches("^\\d+D\\d+")){
                newMsg.what = 114;
                newMsg.obj = ShowMessage.card_parse_error;//解析失败，刷卡
                handler.sendMessage(newMsg);
                return;
            }

            try {
                byte[] ee55Data = hexConvert.hexStringToByte(trackKey);//二磁密钥
                byte[] ec55Data = hexConvert.hexStringToByte(ic55Data);//55域密文
                byte[] db55DataBytes = DESUtil.des3DecodeECB(ee55Data, ec55Data);
                String f55 = hexConvert.byte2HexString(db55DataBytes);//明文

                // The last two hex characters are read as a decimal byte count of trailing padding
                // and removed. For example, an ending of "03" strips 6 hex characters. A non-digit
                // ending or a missing ic55Data throws, and the catch reports a parse error.
                int F55Length= Integer.parseInt(f55.substring(f55.length()-2));
                data.emvDataInfo=f55.substring(0,(f55.length()-(F55Length*2)));
                if (password == null) {
                    password = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
                data.emvDataInfo = "";
                newMsg.what = 114;
                newMsg.obj = ShowMessage.card_parse_error;//解析失败，刷卡
                handler.sendMessage(newMsg);
                return;
            }
            data.pan = PAN;

            // The expiry date is the four characters after the first character with code 0x44. For
            // example, with that character at index 16, characters 17 to 20 are taken.
            int i = data.tracks.indexOf(0x44);
            if(i>=0){
                String expiryDate = data.tracks.substring(i+1, i + 5);//有效期
                data.expDate = expiryDate;
            }else{
                data.expDate ="";
            }

            data.mac = "8888888888888888";//MAC

            data.cardHolderName = "";//Card holder's name

            Log.d("king","expiryDate length = " + data.expDate.length());
            Log.d("king","mac = " + data.mac);
            Log.d("king","cardSeriNo = " + data.cardSerial);
            Log.d("king","emvDataInfo length = " + data.emvDataInfo.length());
            Log.d("king","cardHolderName = " + data.cardHolderName);

            Bundle newBundle = new Bundle();
            newBundle.putString("password", password);
            newMsg.setData(newBundle);
            // A completed message carries the PIN block in the "password" extra, which is empty
            // when no PIN was given.
            newMsg.what = PubString.EMV_AND_PASSWORD_COMPLETE;
            handler.sendMessage(newMsg);
        }

        @Override
        public void onRequestTerminalTime() {

        }

        @Override
        public void onRequestDisplayText(DisplayText displayText) {
            if (displayText == DisplayText.AMOUNT_OK_OR_NOT) {

            } else if (displayText == DisplayText.APPROVED) {

            } else if (displayText == DisplayText.CALL_YOUR_BANK) {

            } else if (displayText == DisplayText.CANCEL_OR_ENTER) {

            } else if (displayText == DisplayText.CARD_ERROR) {

            } else if (displayText == DisplayText.DECLINED) {

            } else if (displayText == DisplayText.ENTER_PIN) {

            } else if (displayText == DisplayText.INCORRECT_PIN) {

            } else if (displayText == DisplayText.INSERT_CARD) {

            }else if (displayText == DisplayText.NOT_ACCEPTED) {

            } else if (displayText == DisplayText.PIN_OK) {
            } else if (displayText == DisplayText.PLEASE_WAIT) {
            } else if (displayText == DisplayText.PROCESSING_ERROR) {
            } else if (displayText == DisplayText.REMOVE_CARD) {
            } else if (displayText == DisplayText.USE_CHIP_READER) {
            } else if (displayText == DisplayText.USE_MAG_STRIPE) {
            }else if (displayText == DisplayText.TRY_AGAIN) {
            } else if (displayText == DisplayText.REFER_TO_YOUR_PAYMENT_DEVICE) {
            } else if (displayText == DisplayText.TRANSACTION_TERMINATED) {
            } else if (displayText == DisplayText.TRY_ANOTHER_INTERFACE) {
            } else if (displayText == DisplayText.ONLINE_REQUIRED) {
            } else if (displayText == DisplayText.PROCESSING) {
            } else if (displayText == DisplayText.WELCOME) {
            } else if (displayText == DisplayText.PRESENT_ONLY_ONE_CARD) {
            } else if (displayText == DisplayText.CAPK_LOADING_FAILED) {
            } else if (displayText == DisplayText.LAST_PIN_TRY) {
            } else if (displayText == DisplayText.SELECT_ACCOUNT) {
            } else if (displayText == DisplayText.ENTER_AMOUNT) {
            }else if (displayText == DisplayText.INSERT_OR_TAP_CARD) {
            } else if (displayText == DisplayText.APPROVED_PLEASE_SIGN) {
            } else if (displayText == DisplayText.TAP_CARD_AGAIN) {
            } else if (displayText == DisplayText.AUTHORISING) {
            } else if (displayText == DisplayText.INSERT_OR_SWIPE_CARD_OR_TAP_ANOTHER_CARD) {
            } else if (displayText == DisplayText.INSERT_OR_SWIPE_CARD) {
            }
            else if (displayText == DisplayText.MULTIPLE_CARDS_DETECTED) {
            }

        }

        @Override
        public void onRequestClearDisplay() {

        }

        @Override
        public void onRequestReferProcess(String pan) {
        }

        @Override
        public void onRequestAdviceProcess(String tlv) {
        }

        @Override
        public void onRequestFinalConfirm() {
            // The final confirmation step is always accepted, without asking the user.
            wisePadController.sendFinalConfirmResult(true);
        }

        @Override
        public void onRequestInsertCard() {
        }

        @Override
        public void onBatteryLow(BatteryStatus status) {
            if (status == BatteryStatus.LOW) {

            } else if (status == BatteryStatus.CRITICALLY_LOW) {

            }
        }
    }
}
