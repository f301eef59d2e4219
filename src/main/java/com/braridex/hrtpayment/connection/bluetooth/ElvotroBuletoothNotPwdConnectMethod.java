/*
 * Drives a Bluetooth card reader through the vendor BLECommandController: it finds readers, opens
 * one, reads a card, computes a MAC and closes or cancels, and reports each outcome as a Handler
 * message. initController must run first, because every other method uses the controller it
 * creates. startSearchDevice stores the adapter, task and handler that openDevice and the
 * discovery callbacks rely on. Search results arrive through discoverOneDevice and
 * discoverComplete, which either fill the list for a first pairing or reopen the reader named by
 * the base class. Blocking controller calls run on fresh threads, and decoded card fields go into
 * one shared DataFromCard returned by getDataFromCard.
 */
package com.braridex.hrtpayment.connection.bluetooth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.braridex.hrtpayment.activity.MainFrameTask;
import com.braridex.hrtpayment.adapter.BluetoothAdapter;
import com.braridex.hrtpayment.connection.HYBConnectMethod;
import com.braridex.hrtpayment.data.DataFromCard;
import com.braridex.hrtpayment.data.PosTransactionInfo;
import com.braridex.hrtpayment.utils.DESUtil;
import com.braridex.hrtpayment.utils.PubString;
import com.braridex.hrtpayment.utils.hexConvert;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.elvotro.android.bluetooth.DeviceInfo;
import com.elvotro.android.bluetooth.DeviceSearchListener;
import com.elvotro.android.ftf.Util;
import com.elvotro.android.lib.Logger;
import com.elvotro.protol.android.BLECommandController;
import com.elvotro.protol.android.CommandReturn;
import com.elvotro.protol.android.CommunicationListener;
import com.elvotro.protol.android.ProtocolType;
import com.elvotro.protol.android.TransactionDateTime;
import com.elvotro.protol.android.TransactionInfo;
import com.elvotro.protol.android.TransationCurrencyCode;
import com.elvotro.protol.android.TransationNum;
import com.elvotro.protol.android.TransationTime;
import com.elvotro.protol.android.TransationType;

import java.util.ArrayList;
import java.util.List;

public class ElvotroBuletoothNotPwdConnectMethod extends HYBConnectMethod implements DeviceSearchListener {

    private Context mcontext;
    /**
     * Target for every result message. startSearchDevice, swipeOrInsertCard and calculateMAC each
     * replace it, so replies go to whichever caller set it last, and it stays null until one of
     * them runs.
     */
    private Handler handler;

    private BLECommandController itCmdController;
    private Logger logger;

    private ITCommunicationCallBack communicationListener;
    private DeviceInfo deviceInfo;

    /**
     * Single buffer overwritten by each successful card read; getDataFromCard hands out this same
     * instance rather than a copy.
     */
    private DataFromCard data;

    /**
     * Filled in step with deviceName: deviceInfos keeps the readers offered to the user, while
     * deviceName keeps name+identifier keys used to skip repeat sightings of the same reader.
     */
    private List<DeviceInfo> deviceInfos;
    private List<String> deviceName;
    private BluetoothAdapter adapter;
    private MainFrameTask mMainFrameTask;

    /**
     * Set once the remembered reader is seen in the current search, so later sightings don't open
     * it again and discoverComplete doesn't report it as not found.
     */
    private boolean searchLasttimeBluetooth = false;

    public ElvotroBuletoothNotPwdConnectMethod(Context context) {
        super(context);
        this.mcontext = context;
        data = new DataFromCard();

        deviceInfos = new ArrayList<DeviceInfo>();
        deviceName = new ArrayList<String>();
    }

    @Override
    public void initController() {
        // The callback must exist before the controller is obtained, since it is passed in; every
        // other method dereferences itCmdController, so this has to run first.
        communicationListener = new ITCommunicationCallBack();
        itCmdController = BLECommandController.GetInstance(mcontext, communicationListener);
        logger = Logger.getInstance(mcontext.getClass());
        logger.setDebug(true);
        super.initController();
    }

    @Override
    public void startSearchDevice(BluetoothAdapter mAdapter, MainFrameTask task, Handler mHandler) {
        LogUtils.dlyj("已搜索");
        adapter = mAdapter;
        handler = mHandler;
        mMainFrameTask = task;

        // Resetting the flag and both lists makes each search start empty; otherwise readers from
        // an earlier search would stay selectable and the reconnect would stay suppressed.
        searchLasttimeBluetooth = false;

        deviceInfos.clear();
        deviceName.clear();

        LogUtils.dlyj("已搜索。。");

        itCmdController.searchDevices(this);
    }

    @Override
    public void openDevice(final String name) {
        // Matches by exact name and keeps scanning, so if several found readers share a name the
        // last one wins; with no match the failure message is posted at once on the calling
        // thread.
        deviceInfo = null;
        for(int i = 0; i < deviceInfos.size(); i++) {
            if(deviceInfos.get(i).name.equals(name)) {
                deviceInfo = deviceInfos.get(i);
            }
        }

        if(deviceInfo == null) {
            Message msg2 = Message.obtain();
            msg2.what = PubString.CONNECT_BLUETOOTH_FAILED;
            handler.sendMessage(msg2);
        } else {

            final SharedPreferencesUtil sharedPreferencesUtil = SharedPreferencesUtil.getInstance(mcontext);
            // openDevice blocks, so it runs off the caller's thread; a return of 0 counts as
            // success, and only then are the "is_first_connect" and "bluetoothName" keys written.
            new Thread() {
                public void run() {
                    int error = itCmdController.openDevice(deviceInfo.identifier);
                    if (error == 0) {
                        sharedPreferencesUtil.putKey("is_first_connect", "1");
                        sharedPreferencesUtil.putKey("bluetoothName", name);
                        Message msg2 = Message.obtain();
                        msg2.what = PubString.CONNECT_BLUETOOTH_SUCCESS;
                        handler.sendMessage(msg2);
                    } else {
                        Message msg2 = Message.obtain();
                        msg2.what = PubString.CONNECT_BLUETOOTH_FAILED;
                        handler.sendMessage(msg2);
                    }
                }
            }.start();
        }
    }



    @Override
    public void stopSearchDevice() {
        LogUtils.dlyj("停止搜索");
        itCmdController.stopSearchDevices();
    }

    @Override
    public boolean bindConnect() {
        // The base-class bind runs only over a live link; otherwise the global BLUETOOTH_CONNECT
        // flag is cleared and false returned.
        if (itCmdController.isConnected()) {
            return super.bindConnect();
        }else {
            PubString.BLUETOOTH_CONNECT = false;
        }
        return false;
    }

    @Override
    public boolean connect() {
        // Same gate as bindConnect: no live link means the flag is cleared and false is returned
        // without calling the base class.
        if (itCmdController.isConnected()) {
            return super.connect();
        }else {
            PubString.BLUETOOTH_CONNECT = false;
        }
        return false;
    }

    @Override
    public void showConnectFailedMsg() {
        super.showConnectFailedMsg();
    }

    @Override
    public void loadKey(final Handler handler, String masterKey, String PIN, String MAC) {
        // Only the first 32 characters of each key are stored, so each argument must be at least
        // 32 characters long or substring throws before the base class is reached.
        SharedPreferencesUtil.getInstance(mcontext).putKey(PubString.MASTER_KEY, masterKey.substring(0, 32));
        SharedPreferencesUtil.getInstance(mcontext).putKey(PubString.MAC_KEY, MAC.substring(0, 32));
        SharedPreferencesUtil.getInstance(mcontext).putKey(PubString.PIN_KEY, PIN.substring(0, 32));

        super.loadKey(handler, masterKey, PIN, MAC);
    }

    @Override
    public void getDeviceSNCode(final Handler handler) {
        super.getDeviceSNCode(handler);
    }

    @Override
    public String getNativeSNCode() {
        return super.getNativeSNCode();
    }

    @Override
    public void inputPwd(Handler handler, Activity activity, String cardNO) {
        super.inputPwd(handler, activity, cardNO);
    }

    @Override
    public void swipeOrInsertCard(Handler mHandler) {
        // Reads the card on a background thread; success posts READ_CARD_COMPLETE after filling
        // data, failure posts 114 with a text message in obj.
        this.handler = mHandler;
        new Thread() {
            public void run() {
                CommandReturn ret = new CommandReturn();
                TransactionInfo info = new TransactionInfo();
                // Date, time, sequence number, type and amount all come from the transaction info
                // set on the base class, so setTransactionInfo must be called before a card read.
                PosTransactionInfo extraData = getTransactionInfo();
                TransactionDateTime ddt = new TransactionDateTime();
                ddt.setDateTime(extraData.transDate);
                TransationTime time = new TransationTime();
                time.setTime(extraData.transTime);
                TransationCurrencyCode code = new TransationCurrencyCode();
                code.setCode("0156");


                TransationNum num = new TransationNum();
                num.setNum(extraData.stanNUM);
                TransationType type = new TransationType();
                // Only transType values 1, 2 and 3 map to a type code; any other value leaves the
                // type unset on the request.
                if(1 == extraData.transType) {
                    type.setType("00");
                }else if(2 == extraData.transType) {
                    type.setType("20");
                } else if(3 == extraData.transType) {
                    type.setType("31");
                }
                info.setDateTime(ddt);
                info.setCurrencyCode(code);
                info.setNum(num);
                info.setTime(time);
                info.setType(type);

                String string_Capability = "10000011";
                String string_Capability64 = "11011011";
                // The binary string is parsed into one byte that becomes the first of the four
                // option bytes passed to the reader below.
                int capability = Util.binaryStr2Byte(string_Capability);
                Util.binaryStr2Byte(string_Capability64);

                // Blocks until the reader finishes or gives up, with 30 and the transaction info
                // passed through as given; a null or non-zero Return_Result sends control to the
                // failure branch.
                ret = itCmdController.statEmvSwiperI21((byte) 0x00, new byte[] {(byte)capability,0x03,0x00,0x00}, "123".getBytes(), extraData.transAmt, null, 30, info, ProtocolType.PROTOCOL_32);

                if (ret != null && ret.Return_Result == 0) {

                    LogUtils.dking("random = " + hexConvert.byte2HexString(ret.Return_PSAMRandom));


                    // With no MAC from the reader a fixed 16-character value is stored, so
                    // data.mac is never null after a successful read.
                    if (ret.Return_PSAMMAC != null)
                        data.mac = hexConvert.byte2HexString(ret.Return_PSAMMAC);
                    else
                        data.mac = "8888888888888888";


                    if (ret.Return_PSAMTrack != null)
                    {
                        data.tracks = hexConvert.byte2HexString(ret.Return_PSAMTrack);
                        data.tracks = DESUtil.des3I21BTrackData(data.tracks, hexConvert.byte2HexString(ret.Return_PSAMRandom) + "FF313233");
                        // track data is padded with 'F'
                        int temp = data.tracks.indexOf('F');
                        // The test is temp > 0, so a string starting with 'F' or holding none is
                        // kept whole; "1234D2512FFFF" becomes "1234D2512".
                        if (temp > 0)
                            data.tracks = data.tracks.substring(0, temp);
                    } else {
                        data.tracks = "";
                    }

                    // 'D' separates the PAN from the expiry date
                    int Index = data.tracks.indexOf('D');
                    // For "1234567890123456D2512101" the pan is "1234567890123456" and expDate is
                    // the four characters after 'D', "2512"; an empty track gives empty fields.
                    if (Index >= 0) {
                        data.pan = data.tracks.substring(0, Index);
                        data.expDate = data.tracks.substring(Index + 1, Index + 5);
                    } else {
                        data.pan = "";
                        data.expDate = "";
                    }

                    data.cardType = ret.CardType;

                    // Card type 1 sets the global entry mode to 8, and every other type sets 4,
                    // for later steps that read PubString.currentEntryMode.
                    if (1 == ret.CardType) {
                        PubString.currentEntryMode = 8;
                    } else {
                        PubString.currentEntryMode = 4;
                    }

                    if (ret.CardSerial != null) {
                        data.cardSerial = hexConvert.byte2HexString(ret.CardSerial);
                        // Left-pads the hex serial to three characters: one byte "01" becomes
                        // "001".
                        data.cardSerial = "000".substring(0, 3 - data.cardSerial.length()) + data.cardSerial;
                    }
                    else
                    {
                        data.cardSerial = "";
                    }

                    if (ret.emvDataInfo != null)
                        data.emvDataInfo = hexConvert.byte2HexString(ret.emvDataInfo);
                    else
                        data.emvDataInfo = "";


                    LogUtils.iking("data.cardType = " + data.cardType);
                    LogUtils.iking("mac = " + data.mac);
                    LogUtils.iking("data.emvDataInfo = " + data.emvDataInfo);
                    LogUtils.iking("data.cardSerial = " + data.cardSerial);

                    Message msg = Message.obtain();
                    msg.what = PubString.READ_CARD_COMPLETE;
                    handler.sendMessage(msg);

                } else {
                    Message msg = Message.obtain();
                    // The reader's result code is turned to hex and mapped to a text for the
                    // caller to show; msg.what is the raw code 114.
                    msg.obj = getReturnMsg(Util.toHex(ret.Return_Result));
                    msg.what = 114;
                    handler.sendMessage(msg);
                }

            }

        }.start();
    }


    /**
     * Returns the generic failure text unless the hex code is "01" (timeout text) or "0E"
     * (user-cancel text).
     */
    private String getReturnMsg(String code) {
        String msg = "交易失败";

        if("01".equals(code)) {
            msg = "交易超时";
        } else if(code.equals("0E")) {
            msg = "用户取消";
        }

        return msg;
    }

    @Override
    public void showMessage(int type, int time, String Message, int lenght) {

    }

    @Override
    public void calculateMAC(final byte[] field55, final String field64, Handler mHandler) {
        this.handler = mHandler;
        new Thread() {
            public void run() {
                CommandReturn ret = new CommandReturn();
                // Asks the reader for a MAC over field55 on a background thread; the MAC bytes are
                // only logged, and the caller gets 117 when a MAC came back or 118 otherwise.
                ret = itCmdController.Get_MAC(0, 1, null, field55);
                if (ret != null && (ret.Return_PSAMMAC != null)) {
                    Log.d("king", hexConvert.byte2HexString(ret.Return_PSAMMAC));
                    Message msg = new Message();
                    msg.what = 117;
                    handler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 118;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }


    @Override
    public void onDestroy() {
        // Releases the vendor controller before the base-class teardown.
        itCmdController.release();
        super.onDestroy();
    }

    @Override
    public PosTransactionInfo getTransactionInfo() {
        return super.getTransactionInfo();
    }

    @Override
    public void setTransactionInfo(PosTransactionInfo transactionInfo) {
        super.setTransactionInfo(transactionInfo);
    }

    @Override
    public DataFromCard getDataFromCard() {
        return data;
    }

    /**
     * Receives the controller's progress and error events; its handlers only log or do nothing, so
     * outcomes reach the UI solely through the Handler messages sent by the methods above.
     */
    private class ITCommunicationCallBack implements CommunicationListener {

        @Override
        public void onTimeout() {
            logger.debug("onTimeout");
        }

        @Override
        public void onError(int error, String msg) {
            logger.debug("onError code:" + error + "msg:" + msg);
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
        public void onNfcSwipingcard() {
        }

        @Override
        public void onICWaitingOper() {
            logger.debug("onWaitingOper");
        }

        @Override
        public void onShowMessage(String msg) {
            logger.debug("onShowMessage:" + msg);
        }

        @Override
        public void onQueryIcRecord(int i, String s) {
        }

        @Override
        public void onUploadOfflineTradeRecord(int i, String s) {
        }

        @Override
        public void onRemoveCard(int i, String s) {

        }
    }

    @Override
    public boolean cancelTransaction() {

        new Thread() {
            public void run() {
                itCmdController.Get_CommExit();
            }

        } .start();
        return true;
    }

    @Override
    public void discoverOneDevice(DeviceInfo deviceInfo) {

        // During a first pairing each sighting may be offered to the user; otherwise only the
        // reader whose name the base class returns from getBluetoothName is reopened
        // automatically.
        if (super.isFirstConnect()) {
                // Names shorter than four characters are dropped first, which also keeps the
                // substring on the next check from throwing.
                if(deviceInfo.name == null || deviceInfo.name.length() < 4) {
                    return;
                }

                // Only readers whose name starts with "HYB1" or "AC00" are listed.
                if((!deviceInfo.name.substring(0, 4).equals("HYB1")) && (!deviceInfo.name.substring(0, 4).equals("AC00"))) {
                    return;
                }

                // The key joins name and identifier, so two readers with the same name but
                // different identifiers are both listed, while a repeat sighting of one reader is
                // ignored.
                if(!deviceName.contains(deviceInfo.name + deviceInfo.identifier)) {
                    adapter.addDevice(deviceInfo.name);
                    deviceInfos.add(deviceInfo);
                    LogUtils.dlyj(deviceInfo.name + deviceInfo.identifier + "pos信息");
                    deviceName.add(deviceInfo.name + deviceInfo.identifier);
                }
        } else {

            // The flag makes this fire once per search; stopping the search and swapping the
            // progress dialog happen before the blocking open starts on its own thread.
            if (!searchLasttimeBluetooth && super.getBluetoothName().equals(deviceInfo.name)) {
                mMainFrameTask.stopProgressDialog();
                searchLasttimeBluetooth = true;
                itCmdController.stopSearchDevices();

                mMainFrameTask.startProgressDialog("正在链接。。。");

                new Thread() {
                    public void run() {
                        int error = itCmdController.openDevice(deviceInfo.identifier);
                        if (error == 0) {
                            Message msg2 = Message.obtain();
                            msg2.what = PubString.CONNECT_BLUETOOTH_SUCCESS;
                            handler.sendMessage(msg2);
                        } else {
                            Message msg2 = Message.obtain();
                            msg2.what = PubString.CONNECT_BLUETOOTH_FAILED;
                            handler.sendMessage(msg2);
                        }
                    }
                }.start();

            }

        }
    }

    @Override
    public void discoverComplete() {
        // Every collected reader is logged; a not-found message is sent only when getFirstConnect
        // is "1" and no sighting matched the remembered name.
        for(int i = 0; i < deviceInfos.size(); i++) {
            Log.d("king", deviceInfos.get(i).name + deviceInfos.get(i).identifier);
        }
        if(super.getFirstConnect().equals("1")) {
            if (!searchLasttimeBluetooth) {
                Message msg = Message.obtain();
                msg.what = PubString.CONNECT_BLUETOOTH_NOT_FOUND;
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    public void disConnected() {

    }

    @Override
    public boolean closeDevice() {
        // Closing runs on its own thread and true is returned at once, whatever the reader does.
        new Thread() {
            public void run() {
                itCmdController.closeDevice();
            }

        } .start();
        return true;
    }
}
