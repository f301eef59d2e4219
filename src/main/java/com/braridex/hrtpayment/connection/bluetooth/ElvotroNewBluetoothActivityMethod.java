/*
 * Drives a Bluetooth card reader through a BLECommandController for payments. It finds and opens a
 * reader, loads working keys, runs a swipe or insert card read, asks for a MAC and cancels or
 * closes the session. Calls must come in order: initController, then startSearchDevice, then
 * openDevice or the automatic reconnect in discoverOneDevice, and only then key loading and card
 * reading. Most device calls run on a new background thread and report back by sending Message
 * codes to the Handler in mHandler, which several entry points replace. Card results go into one
 * shared DataFromCard that getDataFromCard returns, while the parent HYBConnectMethod supplies the
 * saved reader name, first-connect state and transaction details.
 */
package com.braridex.hrtpayment.connection.bluetooth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.braridex.hrtpayment.activity.MainFrameTask;
import com.braridex.hrtpayment.adapter.BluetoothAdapter;
import com.braridex.hrtpayment.connection.HYBConnectMethod;
import com.braridex.hrtpayment.data.DataFromCard;
import com.braridex.hrtpayment.data.PosTransactionInfo;
import com.braridex.hrtpayment.utils.DESUtil;
import com.braridex.hrtpayment.utils.PubString;
import com.braridex.hrtpayment.utils.hexConvert;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.elvotro.android.bluetooth.DeviceInfo;
import com.elvotro.android.bluetooth.DeviceSearchListener;
import com.elvotro.android.ftf.Util;
import com.elvotro.android.lib.Logger;
import com.elvotro.protol.android.BLECommandController;
import com.elvotro.protol.android.CommandReturn;
import com.elvotro.protol.android.CommunicationListener;
import com.elvotro.protol.android.TransactionDateTime;
import com.elvotro.protol.android.TransactionInfo;
import com.elvotro.protol.android.TransationCurrencyCode;
import com.elvotro.protol.android.TransationNum;
import com.elvotro.protol.android.TransationTime;
import com.elvotro.protol.android.TransationType;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the DeviceSearchListener passed to searchDevices, so discovery events arrive in
 * discoverOneDevice and discoverComplete.
 */
public class ElvotroNewBluetoothActivityMethod extends HYBConnectMethod implements DeviceSearchListener {

    private Context mcontext;
    /**
     * Receives the controller's progress callbacks; it is created in initController and dropped in
     * onDestroy.
     */
    private ITCommunicationCallBack mITCommunicationListener;
    /**
     * Holds the readers accepted during a first-connect search; openDevice looks names up here, so
     * it only finds readers seen since startSearchDevice last cleared the list.
     */
    private List<DeviceInfo> mDeviceInfoList;
    /**
     * Kept in step with mDeviceInfoList, each entry being the reader name followed directly by its
     * identifier.
     */
    private List<String> mDeviceNameList;
    /**
     * A single instance reused by every card read, so each read overwrites the values of the
     * previous one.
     */
    private DataFromCard mDataCardInfo;//用于存放从MPOS读取的刷卡/插卡信息
    private DeviceInfo mDeviceInfo;
    private BLECommandController mITCmdController;
    /**
     * Target for all result messages; startSearchDevice, swipeOrInsertCard and calculateMAC each
     * replace it, so a message goes to whichever handler was set last.
     */
    private Handler mHandler;
    private BluetoothAdapter adapter;
    private MainFrameTask mMainFrameTask;
    private Logger logger;
    /**
     * Becomes true once a reconnect has started, or once any reader is reported in a first-connect
     * search; it blocks a second reconnect and, in discoverComplete, suppresses the not-found
     * message.
     */
    private boolean searchLasttimeBluetooth=false;

    public static String DateKey = "255E26554A294F495564666E255E262A255E26554A294F49";

    /**
     * Only prepares empty containers; the controller is created later in initController, so device
     * calls made before that would find it null.
     */
    public ElvotroNewBluetoothActivityMethod(Context context) {
        super(context);
        mcontext = context;
        mDataCardInfo = new DataFromCard();
        mDeviceInfoList = new ArrayList<DeviceInfo>();
        mDeviceNameList = new ArrayList<String>();
        Log.e("myy", "ElvotroNewBluetoothActivityMethod");
    }

    @Override
    public void initController() {
        mITCommunicationListener = new ITCommunicationCallBack();
        // The callback must exist before the controller is obtained, because it is handed to
        // GetInstance.
        mITCmdController = BLECommandController.GetInstance(mcontext,mITCommunicationListener);
        mITCmdController.setConectStyle(true);
        // ITCommunicationCallBack writes through this logger, so controller events must not arrive
        // before this line has run.
        logger=Logger.getInstance(mcontext.getClass());
        logger.setDebug(true);
        super.initController();
        Log.e("myy", "initController");
    }

    @Override
    public void startSearchDevice(BluetoothAdapter ad, MainFrameTask frame, Handler handler) {
        adapter = ad;
        mHandler = handler;
        mMainFrameTask = frame;
        // Resetting the flag and both lists gives each search a fresh start, allowing one new
        // automatic reconnect.
        searchLasttimeBluetooth=false;
        mDeviceInfoList.clear();
        mDeviceNameList.clear();
        mITCmdController.searchDevices(this);
        Log.e("myy", "startSearchDevice");
    }

    @Override
    public void discoverOneDevice(final DeviceInfo deviceInfo) {
        // On a first connection every matching reader is offered for the user to choose; otherwise
        // only the reader whose name equals the saved Bluetooth name is opened, automatically.
        if (super.isFirstConnect()) {
            searchLasttimeBluetooth = true;
            Log.e("myy", "discoverOneDevice__isFirstConnect");
            // A name must be longer than four characters and start with one of the listed
            // prefixes; for example HYB12 is accepted but HYB1 is rejected.
            if (!TextUtils.isEmpty(deviceInfo.name) && deviceInfo.name.length() > 4 && (deviceInfo.name.startsWith("HYB") || deviceInfo.name.startsWith("M35") || deviceInfo.name.startsWith("M368") || deviceInfo.name.startsWith("BB") || deviceInfo.name.startsWith("AC99"))) {
                Log.e("myy", deviceInfo.name + deviceInfo.identifier + "pos信息");
                mDeviceInfoList.add(deviceInfo);
                mDeviceNameList.add(deviceInfo.name + deviceInfo.identifier);
                adapter.addDevice(deviceInfo.name);
            }
        } else {
            Log.e("myy", "discoverOneDevice__NOisFirstConnect");
            // The flag is set before the search stops, so a repeated discovery of the same reader
            // during this search does not start a second connection.
            if (!searchLasttimeBluetooth && super.getBluetoothName().equals(deviceInfo.name)) {
                mMainFrameTask.stopProgressDialog();
                searchLasttimeBluetooth = true;
                mITCmdController.stopSearchDevices();
                mMainFrameTask.startProgressDialog("正在链接。。。");
                // openDevice blocks, so it runs off the calling thread; a return of 0 is reported
                // as success and any other value as failure.
                new Thread() {
                    @Override
                    public void run() {
                        Log.e("myy", "discoverOneDevice__NOisFirstConnect正在连接");
                        int ret = mITCmdController.openDevice(deviceInfo.identifier);
                        if (ret == 0) {
                            Log.e("myy", "discoverOneDevice__NOisFirstConnectret==0");
                            Message message = Message.obtain();
                            message.what = PubString.CONNECT_BLUETOOTH_SUCCESS;
                            mHandler.sendMessage(message);
                        } else {
                            Log.e("myy", "discoverOneDevice__NOisFirstConnectret==1");
                            Message message = Message.obtain();
                            message.what = PubString.CONNECT_BLUETOOTH_FAILED;
                            mHandler.sendMessage(message);
                        }
                    }
                }.start();
            }
        }
    }

    @Override
    public void openDevice(final String deviceName) {
        super.openDevice(deviceName);
        Log.e("myy", "openDevice");
        // Cleared first so that a failed lookup cannot reuse the reader from an earlier call.
        mDeviceInfo = null;

        if (!TextUtils.isEmpty(deviceName)) {
            // The loop does not stop at a match, so when names repeat, the last matching entry in
            // the list is used.
            for (int i = 0; i < mDeviceInfoList.size(); i++) {
                if (mDeviceInfoList.get(i).name.equals(deviceName)) {
                    mDeviceInfo = mDeviceInfoList.get(i);
                }
            }
            Log.e("myy", "mDeviceInfo=" + mDeviceInfo);
        }
        // An empty name, or a name not seen in the latest search, fails at once on the calling
        // thread without touching the reader.
        if (mDeviceInfo == null) {
            Message message = Message.obtain();
            message.what = PubString.CONNECT_BLUETOOTH_FAILED;
            mHandler.sendMessage(message);
            Log.e("myy", "mDeviceInfo=failed");
        } else {
            final SharedPreferencesUtil sharedPreferencesUtil = SharedPreferencesUtil.getInstance(mcontext);
            new Thread() {
                @Override
                public void run() {
                    int ret = mITCmdController.openDevice(mDeviceInfo.identifier);
                    if (ret == 0) {
                        Log.e("myy", "openDevice=0 == ret");
                        // Only a successful open records is_first_connect as "1" and stores the
                        // chosen name under bluetoothName.
                        sharedPreferencesUtil.putKey("is_first_connect", "1");
                        sharedPreferencesUtil.putKey("bluetoothName", deviceName);
                        Message message = Message.obtain();
                        message.what = PubString.CONNECT_BLUETOOTH_SUCCESS;
                        mHandler.sendMessage(message);
                    } else {
                        Log.e("myy", "openDevice=1 == ret");

                        Message message = Message.obtain();
                        message.what = PubString.CONNECT_BLUETOOTH_FAILED;
                        mHandler.sendMessage(message);

                    }
                }
            }.start();
        }

    }

    @Override
    public void stopSearchDevice() {
        Log.e("myy", "stopSearchDevice");

        mITCmdController.stopSearchDevices();
    }

    @Override
    public boolean bindConnect() {
        boolean ret = false;
        Log.e("myy", "bindConnect");


        // Delegates to the parent only when the controller reports a live link; otherwise the
        // global connection flag is cleared and false is returned.
        if (mITCmdController.isConnected()) {
            ret = super.bindConnect();
        } else {
            PubString.BLUETOOTH_CONNECT = false;
        }

        return ret;
    }

    @Override
    public boolean connect() {
        boolean ret = false;
        Log.e("myy", "connect");


        // Same rule as bindConnect: the parent's connect runs only over a live link.
        if (mITCmdController.isConnected()) {
            ret = super.connect();
        } else {
            PubString.BLUETOOTH_CONNECT = false;
        }

        return ret;
    }

    @Override
    public void showConnectFailedMsg() {
        Log.e("myy", "showConnectFailedMsg");

        super.showConnectFailedMsg();
    }

    @Override
    public void loadKey(final Handler handler, final String masterKey, final String pinKey, final String macKey) {
        new Thread() {
            public void run() {
                super.run();
                Log.e("myy", "loadKey-ElvotroNewBluetoothActivityMethod");

                // Each key is stored as its first 32 characters, so every key string must be at
                // least 32 characters long or substring throws on this worker thread.
                SharedPreferencesUtil.getInstance(mcontext).putKey(PubString.MASTER_KEY, masterKey.substring(0, 32));
                SharedPreferencesUtil.getInstance(mcontext).putKey(PubString.MAC_KEY, macKey.substring(0, 32));
                SharedPreferencesUtil.getInstance(mcontext).putKey(PubString.PIN_KEY, pinKey.substring(0, 32));

                // The fixed master key bytes are loaded before the working keys are renewed, and
                // the parent's loadKey runs last, still on this worker thread.
                mITCmdController.Get_TMK(hexConvert.hexStringToByte("272256AFA51E41F8D8269EB4774C8586B8D0BD60"));
                mITCmdController.Get_RenewKey(hexConvert.hexStringToByte(pinKey), hexConvert.hexStringToByte(macKey), hexConvert.hexStringToByte(macKey));
                ElvotroNewBluetoothActivityMethod.super.loadKey(handler,masterKey,pinKey,macKey);
            }
        }.start();
    }

    @Override
    public void swipeOrInsertCard(final Handler handler1) {
        this.mHandler = handler1;
        new Thread() {
            @Override
            public void run() {
                Log.e("myy", "loadkey--swipeOrInsertCard");

                CommandReturn cmdReturn = new CommandReturn();

                TransactionInfo transactionInfo = new TransactionInfo();

                // Amount, trace number and type come from the transaction given earlier through
                // setTransactionInfo.
                PosTransactionInfo posTransInfo = getTransactionInfo();

                TransactionDateTime dateTime = new TransactionDateTime();
                dateTime.setDateTime(Util.getCurrentDate()); // current date
                TransationTime Time = new TransationTime();
                Time.setTime(Util.getCurrentTime()); // current TIme
                TransationCurrencyCode CurrencyCode = new TransationCurrencyCode();
                CurrencyCode.setCode("0156");// currency

                TransationNum num = new TransationNum();
                num.setNum(posTransInfo.stanNUM);

                TransationType tranType = new TransationType();
                // Type 1 maps to "00" and type 3 to "31"; any other type leaves tranType without a
                // value.
                if (1 == posTransInfo.transType)
                    tranType.setType("00");
                else if (3 == posTransInfo.transType)
                    tranType.setType("31");

                transactionInfo.setDateTime(dateTime);
                transactionInfo.setCurrencyCode(CurrencyCode);
                transactionInfo.setNum(num);
                transactionInfo.setTime(Time);
                transactionInfo.setType(tranType);
                String aInput = "10101010";
                String bInput = "00111011";
                int cResult = Util.binaryStr2Byte(aInput);
                int dResult = Util.binaryStr2Byte(bInput);

                // Blocks until the reader finishes or gives up; a null result or a nonzero
                // Return_Result is handled as failure below.
                CommandReturn cmdret = mITCmdController.statEmvSwiper(0x21, 1, 1, 1, new byte[]{(byte) cResult, (byte) dResult, 4, 0}, null, posTransInfo.transAmt, null, 50, transactionInfo);

                // 命令执行成功
                if (cmdret != null && cmdret.Return_Result == 0) {
                    Log.e("myy", "swipeOrInsertCard--Return_Result");

                    // Without a MAC from the reader, a fixed string of sixteen 8 characters is
                    // stored in its place.
                    if (cmdret.Return_PSAMMAC != null) {
                        mDataCardInfo.mac = hexConvert.byte2HexString(cmdret.Return_PSAMMAC);
                    } else
                        mDataCardInfo.mac = "8888888888888888";

                    // 获取二磁道有扰数据
                    if (cmdret.Return_PSAMTrack != null) {
                        mDataCardInfo.tracks = hexConvert.byte2HexString(cmdret.Return_PSAMTrack);

                        mDataCardInfo.tracks = DESUtil.ElvotroMposSGetTrackData(mDataCardInfo.tracks); // 由二磁道有扰数据获取二磁道数据
                        // Everything from the first 'F' on is cut away, so 1234D5678F becomes
                        // 1234D5678; an 'F' at position 0 leaves the string unchanged.
                        int index = mDataCardInfo.tracks.indexOf('F');
                        if (index > 0)
                            mDataCardInfo.tracks = mDataCardInfo.tracks.substring(0, index);
                    } else {
                        mDataCardInfo.tracks = "";
                    }

                    // 获取加密过的卡号
                    if (cmdret.Return_ENCCardNo != null) {
                        String string = new String(cmdret.Return_ENCCardNo);
                        mDataCardInfo.pan = string;
                    } else {
                        mDataCardInfo.pan = "";
                    }

                    if (cmdret.cardexpiryDate != null) {
                        String string = new String(cmdret.cardexpiryDate);
                        mDataCardInfo.expDate = string;
                    } else {
                        mDataCardInfo.expDate = "";
                    }
                    // 读取PIN密文
                    if (cmdret.Return_PSAMPIN != null) {
                        mDataCardInfo.pin = hexConvert.byte2HexString(cmdret.Return_PSAMPIN);
                    } else {
                        mDataCardInfo.pin = "";
                    }

                    // 获取卡类型，0 为磁条卡，1为IC卡，其他为非接卡
                    mDataCardInfo.cardType = cmdret.CardType;
                    // Entry mode follows card type: 1 gives 8, 0 gives 4 and any other value gives
                    // 1; it is written to a shared static field that outlives this call.
                    if (0x01 == cmdret.CardType) // IC 卡
                        PubString.currentEntryMode = 8;
                    else if (cmdret.CardType == 0) // 磁条卡
                        PubString.currentEntryMode = 4;
                    else
                        // 非接卡
                        PubString.currentEntryMode = 1;

                    // 卡序列号，左补零至三位
                    if (cmdret.CardSerial != null) {
                        mDataCardInfo.cardSerial = hexConvert.byte2HexString(cmdret.CardSerial);
                        // Pads the hex serial on the left to three characters, so 01 becomes 001.
                        mDataCardInfo.cardSerial = "000".substring(0, 3 - mDataCardInfo.cardSerial.length()) + mDataCardInfo.cardSerial;
                    } else {
                        mDataCardInfo.cardSerial = "";
                    }

                    // IC 卡 EMV 数据
                    if (cmdret.emvDataInfo != null) {
                        mDataCardInfo.emvDataInfo = hexConvert.byte2HexString(cmdret.emvDataInfo);
                    } else {
                        mDataCardInfo.emvDataInfo = "";
                    }
                    String password = "";
                    // A PIN block of sixteen F characters counts as no PIN, so the handler then
                    // receives an empty password.
                    if (mDataCardInfo.pin.equals("FFFFFFFFFFFFFFFF"))
                        password = "";
                    else
                        password = mDataCardInfo.pin;

                    Log.e("myy", "cardHolderName=" + mDataCardInfo.cardHolderName);
                    Log.e("myy", "ksn=" + mDataCardInfo.ksn);
                    Log.e("myy", "cardSerial=" + mDataCardInfo.cardSerial);
                    Log.e("myy", "cardType=" + mDataCardInfo.cardType);
                    Log.e("myy", "mac=" + mDataCardInfo.mac);
                    Log.e("myy", "emvDataInfo=" + mDataCardInfo.emvDataInfo);
                    // The message carries only the password; the other card fields are read from
                    // the shared object through getDataFromCard.
                    Bundle bundle = new Bundle();
                    bundle.putString("password", password);
                    Message message = Message.obtain();
                    message.what = PubString.EMV_AND_PASSWORD_COMPLETE;
                    message.setData(bundle);
                    mHandler.sendMessage(message);

                    Log.e("myy", "刷卡插卡交易完成");

                } else {
                    Message message = Message.obtain();
                    // Failure is sent as code 114 with a text built from the result code; with no
                    // result at all, the empty code yields the generic text.
                    message.obj = cmdret != null ? getReturnMsg(Util.toHex(cmdret.Return_Result)) : getReturnMsg("");
                    message.what = 114;
                    mHandler.sendMessage(message);
                }

            }
        }.start();
    }

    /**
     * Maps a result code to a user message: 01 gives the timeout text, 0E the user-cancel text,
     * and anything else, including an empty code, the generic failure text.
     */
    private String getReturnMsg(String code){
        String msg = "交易失败";
        if("01".equals(code)){
            msg="交易超时";
        }else if(code.equals("0E")){
            msg="用户取消";
        }

        return msg;
    }

    @Override
    public PosTransactionInfo getTransactionInfo() {
        return super.getTransactionInfo();
    }

    @Override
    public void setTransactionInfo(PosTransactionInfo posTransInfo) {
        super.setTransactionInfo(posTransInfo);
    }

    @Override
    public DataFromCard getDataFromCard() {
        return mDataCardInfo;
    }

    @Override
    public void getDeviceSNCode(Handler handler) {
        super.getDeviceSNCode(handler);
    }

    @Override
    public String getNativeSNCode() {
        // 序列号取蓝牙名称中从 'H' 开始的 11 位
        String bluetoothName = super.getBluetoothName();
        // The serial is the 11 characters starting at the first 'H' of the saved name, so
        // HYB12345678901 gives HYB12345678; a name with no 'H' falls back to the parent's value.
        int index = bluetoothName.indexOf('H');
        return index >= 0 ? bluetoothName.substring(index, index + 11) : super.getNativeSNCode();
    }

    @Override
    public void inputPwd(Handler handler, Activity activity, String accountNo) {
        super.inputPwd(handler, activity, accountNo);

    }

    @Override
    public void calculateMAC(final byte[] data
            , String field64, Handler handler) {
        mHandler = handler;
        new Thread() {
            @Override
            public void run() {

                CommandReturn cmdReturn = new CommandReturn();
                // Only success or failure is reported, 117 when the reader returns a MAC and 118
                // otherwise; the MAC bytes themselves are not passed on.
                cmdReturn = mITCmdController.Get_MAC(0, 0x01, null, data);

                if (cmdReturn == null || cmdReturn.Return_PSAMMAC == null) {
                    Message message = Message.obtain();
                    message.what = 118;
                    mHandler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = 117;
                    mHandler.sendMessage(message);
                }
            }
        }.start();
    }

    @Override
    public boolean cancelTransaction() {
        // Returns true at once; the exit command is sent on a separate thread and its outcome is
        // never reported.
        new Thread() {
            @Override
            public void run() {
                mITCmdController.Get_CommExit();
            }
        }.start();
        return true;
    }

    @Override
    public void discoverComplete() {
        // Logs every reader collected during the search, each as name followed by identifier.
        for (int i = 0; i < mDeviceInfoList.size(); i++) {
            Log.d("myy", mDeviceInfoList.get(i).name + mDeviceInfoList.get(i).identifier);
        }
        // The not-found message goes out only when getFirstConnect is "1" and no reconnect or
        // listed reader set the flag during this search.
        if (super.getFirstConnect().equals("1")) {
            if (!searchLasttimeBluetooth) {
                Message message = Message.obtain();
                message.what = PubString.CONNECT_BLUETOOTH_NOT_FOUND;
                mHandler.sendMessage(message);
            }
        }
    }

    @Override
    public void disConnected() {

    }

    @Override
    public boolean closeDevice() {
        // Closing runs in the background and this method always returns true; any exception from
        // the controller is only printed.
        new Thread() {

            @Override
            public void run() {
                try {
                    mITCmdController.closeDevice();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();


        return true;
    }

    @Override
    public void onDestroy() {
        // After release the controller field is null, so no method of this object that uses it may
        // be called afterwards.
        mITCmdController.release();
        mITCmdController = null;
        mITCommunicationListener = null;
        super.onDestroy();
    }

    /**
     * Receives reader progress events from the controller and only writes some of them to the
     * debug logger; the remaining events do nothing.
     */
    class ITCommunicationCallBack implements CommunicationListener {

        @Override
        public void onTimeout() {
            logger.debug("onTimeout");
        }

        @Override
        public void onError(int code, String msg) {
            logger.debug("onError code:" + code + "msg:" + msg);
        }

        @Override
        public void onShowMessage(String message) {
        }

        @Override
        public void onWaitingcard() {
            logger.debug("onWaitingcard");

        }

        @Override
        public void onWaitingPin() {
            logger.debug("onWaitingPin");

        }

        @Override
        public void onWaitingOper() {
            logger.debug("onWaitingOper");
        }

        @Override
        public void onICWaitingOper() {
        }

        @Override
        public void onQueryIcRecord(int type, String tip) {

        }

        @Override
        public void onUploadOfflineTradeRecord(int type, String tip) {

        }

        @Override
        public void onRemoveCard(int type, String tip) {

        }

        @Override
        public void onNfcSwipingcard() {

        }

    }
}
