/*
 * Drives a Bluetooth card reader through an SDK instance behind the HYBConnectMethod contract. It
 * finds and opens a reader, loads keys, waits for a card, and reads magnetic, contact chip and
 * contactless cards. It also collects PINs and calculates MACs. Every reader call is asynchronous:
 * each listener reports back by posting a Message with a what code to the Handler stored in the
 * handler field, so each entry method must be given the Handler that should receive that step's
 * result. Card details build up in the one DataFromCard held in data, which getDataFromCard hands
 * out after a read-complete message. initController must run before any method that touches
 * reader.
 */
package com.braridex.hrtpayment.connection.bluetooth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.braridex.hrtpayment.activity.MainFrameTask;
import com.braridex.hrtpayment.adapter.BluetoothAdapter;
import com.braridex.hrtpayment.connection.HYBConnectMethod;
import com.braridex.hrtpayment.data.DataFromCard;
import com.braridex.hrtpayment.data.PosTransactionInfo;
import com.braridex.hrtpayment.utils.AipSharedPreferences;
import com.braridex.hrtpayment.utils.DESUtil;
import com.braridex.hrtpayment.utils.PubString;
import com.braridex.hrtpayment.utils.hexConvert;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.landicorp.android.mpos.reader.HrtpaymentMPOS;
import com.landicorp.android.mpos.reader.PBOCStartListener;
import com.landicorp.android.mpos.reader.PBOCStopListener;
import com.landicorp.android.mpos.reader.model.InputPinParameter;
import com.landicorp.android.mpos.reader.model.StartPBOCParam;
import com.landicorp.android.mpos.reader.model.StartPBOCResult;
import com.landicorp.mpos.reader.BasicReaderListeners.CalcMacListener;
import com.landicorp.mpos.reader.BasicReaderListeners.CardType;
import com.landicorp.mpos.reader.BasicReaderListeners.CloseDeviceListener;
import com.landicorp.mpos.reader.BasicReaderListeners.DeleteAllOfflineFlowListener;
import com.landicorp.mpos.reader.BasicReaderListeners.DisplayLinesListener;
import com.landicorp.mpos.reader.BasicReaderListeners.EMVProcessListener;
import com.landicorp.mpos.reader.BasicReaderListeners.GetOfflineFlowNumListener;
import com.landicorp.mpos.reader.BasicReaderListeners.GetPANListener;
import com.landicorp.mpos.reader.BasicReaderListeners.GetTrackDataPlainListener;
import com.landicorp.mpos.reader.BasicReaderListeners.InputPinListener;
import com.landicorp.mpos.reader.BasicReaderListeners.LoadMacKeyListener;
import com.landicorp.mpos.reader.BasicReaderListeners.LoadMasterKeyListener;
import com.landicorp.mpos.reader.BasicReaderListeners.LoadPinKeyListener;
import com.landicorp.mpos.reader.BasicReaderListeners.OpenDeviceListener;
import com.landicorp.mpos.reader.BasicReaderListeners.QpbocStartListener;
import com.landicorp.mpos.reader.BasicReaderListeners.QpbocStartTrade;
import com.landicorp.mpos.reader.BasicReaderListeners.ReadOfflineFlowListener;
import com.landicorp.mpos.reader.BasicReaderListeners.WaitCardType;
import com.landicorp.mpos.reader.BasicReaderListeners.WaitingCardListener;
import com.landicorp.mpos.reader.model.MPosEMVProcessResult;
import com.landicorp.mpos.reader.model.MPosQPBOCStartTradeParameter;
import com.landicorp.mpos.reader.model.MPosQpbocReadFlowResult;
import com.landicorp.robert.comm.api.CommunicationManagerBase.DeviceSearchListener;
import com.landicorp.robert.comm.api.DeviceInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 蓝牙连接方式
 */
public class LandiM35BluetoothConnectMethod extends HYBConnectMethod implements DeviceSearchListener {

    /**
     * Stays null until initController runs; every other method dereferences it without a check.
     */
    private HrtpaymentMPOS reader ; // 刷卡器操作实例
    /**
     * Device picked by openDevice from the current search results; null when no discovered device
     * had the requested name.
     */
    private DeviceInfo deviceInfo;
    /**
     * Receives the names of matching devices during a first-connect search so they can be listed.
     */
    private BluetoothAdapter adapter;
    private MainFrameTask mMainFrameTask;
    /**
     * Reset by startSearchDevice and set by discoverOneDevice when the remembered reader turns up;
     * discoverComplete reads it to decide whether to report that nothing was found.
     */
    private boolean searchLasttimeBluetooth = false;
    /**
     * Devices collected during the current search, in discovery order; openDevice looks them up by
     * name.
     */
    private List<DeviceInfo> deviceInfos;
    /**
     * Shared target for every callback. Each entry method overwrites it, and listeners read the
     * field when they fire, so a callback from an earlier call that is still pending posts to the
     * most recently supplied Handler.
     */
    private Handler handler;
    /**
     * One instance reused for every read. Each path overwrites only the fields it sets, so a field
     * a path leaves alone keeps the previous card's value, for example cardSerial and emvDataInfo
     * after a magnetic swipe.
     */
    private DataFromCard data;
    private Context mcontext;
    /**
     * Records whether the current calculateMAC call has already succeeded, so a later error in the
     * same call is not reported.
     */
    private boolean checkMacSuccess = false;

    /**
     * Starts with an empty card record and an empty device list; the reader itself is obtained
     * later in initController.
     */
    public LandiM35BluetoothConnectMethod(Context mcontext) {
        super(mcontext);
        this.mcontext = mcontext;
        data = new DataFromCard();
        deviceInfos = new ArrayList<DeviceInfo>();
    }

    /**
     * init control instance
     */
    @Override
    public void initController() {
        // Fetches the reader instance only once; later calls reuse it before handing over to the
        // superclass setup.
        if (reader == null) {
            reader = HrtpaymentMPOS.getInstance(mcontext);
        }
        super.initController();
    }



    @Override
    public void startSearchDevice(BluetoothAdapter adapter, MainFrameTask mainFrameTask, Handler mainHandler) {
        // Stores the handler, adapter and task because discoverOneDevice and discoverComplete need
        // them when the search calls back.
        this.handler = mainHandler;
        this.adapter = adapter;
        this.mMainFrameTask = mainFrameTask;
        searchLasttimeBluetooth = false;
        // Clears the old results so openDevice cannot match a device from an earlier search.
        deviceInfos.clear();
        // Passes this object as the search listener, so results arrive through discoverOneDevice
        // and then discoverComplete.
        reader.startSearchDev(this, false, true, PubString.BLUETOOTH_TIMEOUT);
    }

    @Override
    public void openDevice(final String deviceName) {
        deviceInfo = null;
        // Matches by exact name. The loop does not stop at the first hit, so if two devices share
        // a name the later one is used.
        for (int i = 0; i < deviceInfos.size(); i++) {
            if (deviceInfos.get(i).getName().equals(deviceName)) {
                deviceInfo = deviceInfos.get(i);
            }
        }
        // When nothing matches, the failure is posted straight away and the reader is never asked
        // to open.
        if (deviceInfo == null) {
            Message msg = Message.obtain();
            msg.what = PubString.CONNECT_BLUETOOTH_FAILED;
            handler.sendMessage(msg);
            return;
        }
        final SharedPreferencesUtil sharedPreferencesUtil = SharedPreferencesUtil.getInstance(mcontext);
        reader.openDevice(deviceInfo, new OpenDeviceListener() {
            @Override
            public void openSucc() {
                // The first-connect flag and the device name are saved to shared preferences only
                // after the open succeeds.
                sharedPreferencesUtil.putKey("is_first_connect", "1");
                sharedPreferencesUtil.putKey("bluetoothName", deviceName);
                Message msg = Message.obtain();
                msg.what = PubString.CONNECT_BLUETOOTH_SUCCESS;
                handler.sendMessage(msg);
            }

            @Override
            public void openFail() {
                Message msg = Message.obtain();
                msg.what = PubString.CONNECT_BLUETOOTH_FAILED;
                handler.sendMessage(msg);
            }
        });
    }

    @Override
    public void stopSearchDevice() {
        reader.stopSearchDev();
    }

    @Override
    public boolean bindConnect() {
        boolean bOk = false;
        reader.isConnected();
        reader.isConnected();
        reader.isConnected();
        // Hands over to the superclass only while the reader reports a live link; otherwise it
        // clears the global connect flag and returns false.
        if(reader.isConnected() == true){//保持连接状态
            bOk = super.bindConnect();
        }else{
            PubString.BLUETOOTH_CONNECT = false;
        }
        return bOk;
    }

    @Override
    public boolean connect() {
        boolean bOk = false;
        // Same rule as bindConnect: no connected reader means false and the global connect flag is
        // cleared.
        if(reader.isConnected() == true){//保持连接状态
            bOk = super.connect();
        }else{
            PubString.BLUETOOTH_CONNECT = false;
        }
        return bOk;
    }

    @Override
    public void showConnectFailedMsg() {
        super.showConnectFailedMsg();
    }

    /**
     * @param mainHandler
     * @param masterKey   主密钥
     * @param pinKey      PIN密钥
     * @param macKey      MAC密钥
     */
    @Override
    public void loadKey(Handler mainHandler, final String masterKey, final String pinKey, final String macKey) {

        // Loads the master, PIN and MAC keys in strict order, all at index 0, after converting
        // each hex string to bytes. Each load starts only from the previous load's success
        // callback. Code 117 is posted only after all three succeed; the first failure posts 118
        // with text naming the key that failed, and the chain stops there.
        this.handler = mainHandler;

        byte masterKeyIndex = (byte) 0;

        reader.loadMasterKey(masterKeyIndex, hexConvert.HexString2Bytes(masterKey), new LoadMasterKeyListener() {

            @Override
            public void onLoadMasterKeySucc() {
                // Starts the PIN key load only once the master key is in, since the chain depends
                // on that order.
                reader.loadPinKey((byte) 0, hexConvert.HexString2Bytes(pinKey), new LoadPinKeyListener() {
                    @Override
                    public void onLoadPinKeySucc() {
                        reader.loadMacKey((byte) 0, hexConvert.HexString2Bytes(macKey), new LoadMacKeyListener() {
                            @Override
                            public void onLoadMacKeySucc() {
                                Message msg = new Message();
                                msg.what = 117;
                                handler.sendMessage(msg);
                            }

                            @Override
                            public void onError(int errCode, String errDesc) {
                                Message msg = new Message();
                                msg.what = 118;
                                msg.obj = "load Mac key error!";
                                handler.sendMessage(msg);
                            }
                        });
                    }

                    @Override
                    public void onError(int errCode, String errDesc) {
                        Message msg = new Message();
                        msg.what = 118;
                        msg.obj = "load Pin key error!";
                        handler.sendMessage(msg);
                    }
                });
            }

            @Override
            public void onError(int errCode, String errDesc) {
                Message msg = new Message();
                msg.what = 118;
                msg.obj = "load Master key error!";
                handler.sendMessage(msg);
            }
        });
    }

    @Override
    public void loadPinKey(Handler mainHandler, final byte[] pinKey, final byte[] macKey) {

        // Same chain as the last two steps of loadKey, using raw bytes. Whatever master key is
        // already loaded stays in place; 117 is posted after both loads succeed and 118 on the
        // first failure.
        this.handler = mainHandler;

        byte masterKeyIndex = (byte) 0;

        reader.loadPinKey(masterKeyIndex, pinKey, new LoadPinKeyListener() {
            @Override
            public void onLoadPinKeySucc() {
                reader.loadMacKey((byte) 0, macKey, new LoadMacKeyListener() {
                    @Override
                    public void onLoadMacKeySucc() {
                        Message msg = new Message();
                        LogUtils.dking("run load mac  key");
                        msg.what = 117;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onError(int errCode, String errDesc) {
                        Message msg = new Message();
                        msg.what = 118;
                        msg.obj = "load Mac key error!";
                        handler.sendMessage(msg);
                    }
                });
            }

            @Override
            public void onError(int errCode, String errDesc) {
                Message msg = new Message();
                msg.what = 118;
                msg.obj = "load Pin key error!";
                handler.sendMessage(msg);
            }
        });
    }

    @Override
    public void swipeOrInsertCard(Handler mainHandler) {
        this.handler = mainHandler;
        // A missing or empty amount becomes twelve zeros. The value is written back into the
        // shared transaction info, so the later MAC data and EMV parameters see it too.
        PosTransactionInfo transactionInfo = getTransactionInfo();
        if (null == transactionInfo.transAmt || transactionInfo.transAmt.length() == 0)
            transactionInfo.transAmt = "000000000000";

        // 调用接口通知底层等待刷卡

        WaitCardType waitCardType;
        // Transaction type 1 also accepts contactless cards; every other type waits only for a
        // magnetic or contact chip card.
        if (transactionInfo.transType == 1) {
            waitCardType = WaitCardType.MAGNETIC_IC_CARD_RFCARD;// 磁卡，IC卡和非接触卡。
        } else {
            waitCardType = WaitCardType.MAGNETIC_IC_CARD;// 磁卡&IC 卡
        }
        reader.waitingCard(waitCardType, transactionInfo.transAmt, "请刷卡", 100,
                new WaitingCardListener() {

                    @Override
                    public void onWaitingCardSucc(CardType ctype) {

                        // Branches on the enum constant's name. Each branch records the card type
                        // and the global entry mode (4, 8 or 1 as written) before starting the
                        // matching read. Any other card type is ignored and no message is posted.
                        if (ctype.name().equals("MAGNETIC_CARD")) {// 磁条卡
                            data.cardType = 0;
                            PubString.currentEntryMode = 4;
                            swipeCardHandle();
                        } else if (ctype.name().equals("IC_CARD")) {// EMV 卡
                            data.cardType = 1;
                            PubString.currentEntryMode = 8;
                            EMVHandle();
                        } else if (ctype.name().equals("RF_CARD")) {// RF卡
                            data.cardType = 1;
                            PubString.currentEntryMode = 1;
                            QpbocHandle();
                        }
                    }

                    @Override
                    public void onProgressMsg(String message) {
                    }

                    @Override
                    public void onError(int errCode, String errDesc) {
                        // Reader errors are sent on as code 114 with the reader's own description.
                        Message msg = Message.obtain();
                        msg.obj = errDesc;
                        msg.what = 114;
                        handler.sendMessage(msg);
                    }
                });
    }

    private void swipeCardHandle() {
        // Reads the PAN first and the tracks from inside its success callback, so data.pan is set
        // before the MAC data is built.
        reader.getPANPlain(new GetPANListener() {
            @Override
            public void onGetPANSucc(String pan) {
                data.pan = pan;
                reader.getTrackDataPlain(new GetTrackDataPlainListener() {
                    @Override
                    public void onGetTrackDataPlainSucc(String track1, String track2, String track3) {
                        if (track1 != null && track1.length() > 0) {
                            try {
                                // The cardholder name sits between the first and last '^' of track
                                // 1; for "B123^DOE/JOHN^25" it is "DOE/JOHN". That text is then
                                // hex-encoded in upper case. With no '^', indexOf gives 0 and
                                // lastIndexOf gives -1, substring throws, and the catch leaves the
                                // name empty.
                                int index1 = track1.indexOf('^') + 1;
                                int index2 = track1.lastIndexOf('^');
                                data.cardHolderName = track1.substring(index1, index2);
                                data.cardHolderName = hexConvert.stringCinvertHex(data.cardHolderName).toUpperCase();
                                // An odd-length hex result is dropped, leaving an empty name.
                                if (data.cardHolderName.length() % 2 == 1)
                                    data.cardHolderName = "";
                            } catch (Exception e) {
                                data.cardHolderName = "";
                            }
                        } else {
                            data.cardHolderName = "";
                        }
                        System.out.println("track1 = " + data.cardHolderName);
                        // Expiry is the four characters after the first '=' in track 2; for
                        // "6222=2512101" it is "2512". When there is no '=' or fewer than four
                        // characters follow it, the expiry is left empty.
                        int index = track2.indexOf('=');
                        if (index < 0 || track2.length() < index + 5) {
                            data.expDate = "";
                        } else {
                            data.expDate = track2.substring(index + 1, index + 5);
                        }
                        data.tracks = track2;
                        // 根据当前获取到的数据包装MAC
                        data.mac = DESUtil.des3Mac(packageMacData(), "", "");

                        Message msg = Message.obtain();
                        msg.what = PubString.READ_CARD_COMPLETE;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onError(int errCode, String errDesc) {
                        Message msg = Message.obtain();
                        msg.what = 114;
                        msg.obj = errDesc;
                        handler.sendMessage(msg);
                    }
                });
            }

            @Override
            public void onError(int errCode, String errDesc) {
                Message msg = Message.obtain();
                msg.what = 114;
                msg.obj = errDesc;
                handler.sendMessage(msg);
            }
        });
    }

    private String packageMacData() {
        // Joins these parts with no separators: the PAN, given a leading "0" when its length is
        // odd (a 19-digit PAN becomes 20 characters), then a six-digit code chosen by transaction
        // type (1 gives 000000, 2 gives 200000, 3 gives 310000, anything else keeps the 000000
        // default), then the amount, parameter (2,0), the literal "0156", and the hex form of
        // parameter (0,0). data.pan must be non-null, because the padding step sits outside the
        // try.
        PosTransactionInfo transactionInfo = getTransactionInfo();
        StringBuffer data_temp = new StringBuffer();
        data_temp.append((data.pan.length()) % 2 == 0 ? data.pan : ("0" + data.pan));
        String type = "000000";
        switch (transactionInfo.transType) {
            case 1:
                type = "000000";
                break;
            case 2:
                type = "200000";
                break;
            case 3:
                type = "310000";
                break;
        }
        try {
            data_temp.append(type);
            data_temp.append(transactionInfo.transAmt);
            data_temp.append(PubString.getParamValue(mcontext, 2, 0));
            data_temp.append("0156");
            data_temp.append(hexConvert.toHexString(PubString.getParamValue(mcontext, 0, 0)));
        } catch (Exception e) {
            // Any exception while appending empties the whole string rather than returning a
            // partial one.
            data_temp.delete(0, data_temp.length());
            return data_temp.toString();
        }
        return data_temp.toString();
    }

    @Override
    public void deleteOfflineFlow() {
        // Nothing is posted and both outcomes are ignored, so the caller gets no confirmation.
        reader.deleteAllOffilineFlow(new DeleteAllOfflineFlowListener() {

            @Override
            public void onError(int errCode, String errDesc) {

            }

            @Override
            public void onDeleteAllOfflineFlow() {

            }
        });
    }

    private void QpbocHandle() {
        // Starts a contactless transaction stamped with the device clock. The yyMMddHHmmss text is
        // split into the first six characters for the date and the last six for the time.
        MPosQPBOCStartTradeParameter pbocStartTradeParameter = new MPosQPBOCStartTradeParameter();

        PosTransactionInfo transactionInfo = getTransactionInfo();
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyMMddHHmmss");
        String date = sDateFormat.format(new Date());
        LogUtils.iking("date = " + date);
        if (date.length() == 12) {
            pbocStartTradeParameter.setDate(date.substring(0, 6));
            pbocStartTradeParameter.setTime(date.substring(6, 12));
        }
        // Both the other amount and the trade amount are set to the transaction amount.
        pbocStartTradeParameter.setOtherAmount(transactionInfo.transAmt);// 其他金额
        pbocStartTradeParameter.setTradeAmount(transactionInfo.transAmt);// 交易金额
        pbocStartTradeParameter.setTradeType((byte) 0x00);
        reader.qpbocStartTrade(pbocStartTradeParameter, new QpbocStartListener() {

            @Override
            public void onQpbocStartSucc(QpbocStartTrade qpbocStartTrade,
                                         String qpbocDol, String pan, String track2, String panSerial, String panExpiryDate) {
                // Four outcomes. An offline approval reads the newest stored record through
                // QpbocProcess. A switch to online stores the card fields from the callback and
                // posts READ_CARD_COMPLETE. TURN_PAYOFF reads record 1 and posts
                // OFFINE_LINE_TRANS_FULL. Anything else posts 114 with the rejection text.
                if (QpbocStartTrade.OFFLINE_APPROVE == qpbocStartTrade) {  //离线处理 ：本地审批通过
                    QpbocProcess();
                } else if (qpbocStartTrade == QpbocStartTrade.TURN_ONLINE) { //转联机处理
                    // The entry mode is changed to 8 and turnOnline is set, both as globals in
                    // PubString, so later steps treat this as a chip transaction.
                    PubString.currentEntryMode = 8;
                    PubString.turnOnline = true;
                    data.pan = pan;
                    data.tracks = track2;
                    data.cardHolderName = "";
                    data.cardSerial = panSerial;

                    // 根据当前获取到的数据包装MAC
                    data.mac = DESUtil.des3Mac(packageMacData(), "", "");

                    // On this path track 2 uses 'D' as the separator, so the expiry is the four
                    // characters after it; "6222D2512" gives "2512".
                    int index = data.tracks.indexOf('D');
                    if (index < 0) {
                        data.expDate = "";
                    } else {
                        data.expDate = data.tracks.substring(index + 1, index + 5);
                    }
                    data.emvDataInfo = qpbocDol;

                    Message msg = Message.obtain();
                    msg.what = PubString.READ_CARD_COMPLETE;
                    handler.sendMessage(msg);
                } else if (QpbocStartTrade.TURN_PAYOFF == qpbocStartTrade) { //脱机处理：本地审批不通过
                    reader.readAOfflineFlow(1, new ReadOfflineFlowListener() {
                        @Override
                        public void onReadOfflineFlowSucc(MPosQpbocReadFlowResult result) {
                            data.pan = result.getPan();
                            // Keeps only the first four characters of the expiry date the reader
                            // returns.
                            data.expDate = result.getCardExpireDate().substring(0, 4);
                            data.cardSerial = result.getPanSerial();
                            data.cardHolderName = "";

                            // 据当前获取到的数据包装MAC
                            data.mac = DESUtil.des3Mac(packageMacData(), "", "");

                            // The tracks field is filled with the record's amount on this path,
                            // and emvDataInfo with the record's flow bytes as hex.
                            data.tracks = result.getAmount();
                            data.emvDataInfo = hexConvert.byte2HexString(result.getFlowData());
                            Message msg = Message.obtain();
                            msg.what = PubString.OFFINE_LINE_TRANS_FULL;
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void onError(int errCode, String errDesc) {
                            Message msg = Message.obtain();
                            msg.what = 114;
                            msg.obj = "读取脱机流水失败";
                            handler.sendMessage(msg);
                        }
                    });
                } else {//交易被拒绝
                    Message msg = Message.obtain();
                    msg.what = 114;
                    msg.obj = "交易拒绝";
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onError(int errCode, String errDesc) {
                Message msg = Message.obtain();
                msg.what = 114;
                msg.obj = errDesc;
                handler.sendMessage(msg);
            }
        });
    }

    private void QpbocProcess() {
        // Asks the reader how many offline records it holds, then reads the record whose index
        // equals that count. If the count request fails, nothing is posted.
        reader.getOfflineFlowNum(new GetOfflineFlowNumListener() {
            @Override
            public void onGetOfflineFlowNum(int number) {
                LogUtils.iking("现有流水" + number);
                reader.readAOfflineFlow(number, new ReadOfflineFlowListener() {
                    @Override
                    public void onReadOfflineFlowSucc(MPosQpbocReadFlowResult result) {
                        data.pan = result.getPan();
                        // Fills the card record as the TURN_PAYOFF branch does, but ends by
                        // posting OFFINE_LINE_TRANS instead.
                        data.expDate = result.getCardExpireDate().substring(0, 4);
                        data.cardSerial = result.getPanSerial();
                        data.cardHolderName = "";

                        // 据当前获取到的数据包装MAC
                        data.mac = DESUtil.des3Mac(packageMacData(), "", "");

                        data.tracks = result.getAmount();
                        data.emvDataInfo = hexConvert.byte2HexString(result.getFlowData());
                        Message msg = Message.obtain();
                        msg.what = PubString.OFFINE_LINE_TRANS;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onError(int errCode, String errDesc) {
                        Message msg = Message.obtain();
                        msg.what = 114;
                        msg.obj = "读取脱机流水失败";
                        handler.sendMessage(msg);
                    }
                });
            }

            @Override
            public void onError(int errCode, String errDesc) {

            }
        });
    }

    private void EMVHandle() {

        // Starts a contact EMV transaction with forced online processing and no card types
        // forbidden.
        StartPBOCParam pbocStartParam = new StartPBOCParam();

        pbocStartParam.setTransactionType((byte) 0x00);

        PosTransactionInfo transactionInfo = getTransactionInfo();

        // The same twelve-zero default as in swipeOrInsertCard, repeated here and also written
        // back to the shared transaction info.
        if (null == transactionInfo.transAmt || transactionInfo.transAmt.length() == 0) {
            transactionInfo.transAmt = "000000000000";
        }

        pbocStartParam.setAuthorizedAmount(transactionInfo.transAmt);

        pbocStartParam.setOtherAmount("000000000000");// 其他金额

        // Drops the first two characters of the stored transaction date before passing it to the
        // reader.
        pbocStartParam.setDate(transactionInfo.transDate.substring(2));

        pbocStartParam.setTime(transactionInfo.transTime);

        pbocStartParam.setForbidContactCard(false);

        pbocStartParam.setForceOnline(true);

        pbocStartParam.setForbidMagicCard(false);

        pbocStartParam.setForbidContactlessCard(false);

        // Takes two listeners. The first gets the card details from the EMV process and posts 116.
        // The second gets the PIN block and chip data and posts EMV_AND_PASSWORD_COMPLETE.
        reader.startPBOC(pbocStartParam, new EMVProcessListener() {

            @Override
            public void onEMVProcessSucc(MPosEMVProcessResult result) {
                data.pan = result.getPan();
                data.tracks = result.getTrack2();
                data.cardHolderName = result.getCardHolderName();
                // The literal text "null" is treated the same as a missing name.
                if (null == data.cardHolderName || data.cardHolderName.equals("null")) {
                    data.cardHolderName = "";
                }
                // Hex-encoded like the magnetic-stripe name; an odd-length result is cleared.
                data.cardHolderName = hexConvert.stringCinvertHex(data.cardHolderName).toUpperCase();
                if (data.cardHolderName.length() % 2 == 1)
                    data.cardHolderName = "";
                data.cardSerial = result.getPanSerial();
                // Expiry follows the 'D' separator in chip track 2, as on the contactless online
                // path.
                int index = data.tracks.indexOf('D');
                if (index < 0) {
                    data.expDate = "";
                } else {
                    data.expDate = data.tracks.substring(index + 1, index + 5);
                }

                // 据当前获取到的数据包装MAC
                data.mac = DESUtil.des3Mac(packageMacData(), "", "");

                Message msg = new Message();
                msg.what = 116;

                handler.sendMessage(msg);
            }

            @Override
            public void onError(int errCode, String errDesc) {
                Message msg = Message.obtain();
                msg.what = 114;
                msg.obj = errDesc;
                handler.sendMessage(msg);
            }
        }, new PBOCStartListener() {

            @Override
            public void onPBOCStartSuccess(StartPBOCResult result) {
                String pinTemp = hexConvert.byte2HexString(result.getPwdData());
                // An all-F PIN block is taken to mean no PIN was entered and is passed on as an
                // empty password.
                if (pinTemp.equals("FFFFFFFFFFFFFFFF")) {
                    pinTemp = "";
                }
                data.emvDataInfo = hexConvert.byte2HexString(result.getICCardData());
                // The stop request is sent without waiting for it; the result message below is
                // posted whether or not the stop succeeds.
                reader.PBOCStop(new PBOCStopListener() {

                    @Override
                    public void onPBOCStopSuccess() {
                    }

                    @Override
                    public void onError(int errCode, String errDesc) {
                    }
                });
                Bundle bundle = new Bundle();
                Message msg = Message.obtain();
                bundle.putString("password", pinTemp);
                msg.what = PubString.EMV_AND_PASSWORD_COMPLETE;
                msg.setData(bundle);
                handler.sendMessage(msg); // 返回等待保存
            }

            @Override
            public void onError(int errCode, String errDesc) {
                Message msg = Message.obtain();
                msg.what = 114;
                msg.obj = errDesc;
                handler.sendMessage(msg);
            }
        });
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
        // Returns the shared instance itself, so later reads change what earlier callers hold.
        return data;
    }

    @Override
    public void getDeviceSNCode(Handler mainHandler) {
        super.getDeviceSNCode(mainHandler);
    }

    @Override
    public String getNativeSNCode() {
        // Returns the text after the last '-' in the stored Bluetooth name; "M35-ABC123" gives
        // "ABC123". With no '-', lastIndexOf gives -1 and the whole name is returned.
        String bluetoothName = super.getBluetoothName();
        return bluetoothName.substring(bluetoothName.lastIndexOf("-") + 1);
    }

    @Override
    public void inputPwd(final Handler mainHandler, Activity activity, String pan) {

        this.handler = mainHandler;

        InputPinParameter inputPinParameter = new InputPinParameter();

        // The reader needs a 16-character card number. A longer PAN keeps its last 16 characters
        // (19 digits drop the first 3); a shorter one is left-padded with zeros, so 12 digits get
        // "0000" in front.
        if (pan.length() >= 16) {
            inputPinParameter.setCardNO(pan.substring(pan.length() - 16));
        } else {
            StringBuffer panTemp = new StringBuffer();
            String s = "0000000000000000";
            s = s.substring(0, 16 - pan.length());
            panTemp.append(s).append(pan);
            inputPinParameter.setCardNO(panTemp.toString());
        }
        inputPinParameter.setTimeout(96L);
        inputPinParameter.setAmount("");
        // The listener posts to the final mainHandler parameter, not the shared field, so a later
        // change to the field does not move this result.
        reader.inputPin(inputPinParameter, new InputPinListener() {

            @Override
            public void onInputPinSucc(byte[] pinBlock) {
                String pinTemp = hexConvert.byte2HexString(pinBlock);
                if (pinTemp.equals("FFFFFFFFFFFFFFFF")) {
                    // An all-F PIN block again becomes an empty password.
                    pinTemp = "";
                }
                Bundle bundle = new Bundle();
                Message msg = Message.obtain();
                bundle.putString("password", pinTemp);
                msg.what = PubString.INPUT_PASSWORD_COMPLETE;
                msg.setData(bundle);
                mainHandler.sendMessage(msg); // 返回
            }

            @Override
            public void onError(int errCode, String errDesc) {
                Message msg = Message.obtain();
                msg.what = 114;
                msg.obj = errDesc;
                mainHandler.sendMessage(msg);
            }
        });
    }

    @Override
    public void downloadPBOCandPKI(Handler handler) {

        this.handler = handler;

        // The download runs on its own thread. It reads the handler field when the thread runs,
        // not when it was started.
        new Thread() {
            public void run() {

                PubString.downLoadCardParam(reader, LandiM35BluetoothConnectMethod.this.handler);
            }

            ;
        }.start();
    }

    @Override
    public void showMessage(final int posX, final int posY, final String message, int duration) {
        // Display results are ignored, so a failed display goes unreported.
        reader.displayLines(posX, posY, message, true, duration,
                new DisplayLinesListener() {

                    @Override
                    public void onDisplayLinesSucc() {
                    }

                    @Override
                    public void onError(int errCode, String errDesc) {
                    }
                });
    }

    @Override
    public void calculateMAC(byte[] data, String macIndex, final Handler handler) {
        this.handler = handler;
        // Reset before each call, so success from an earlier call cannot hide an error in this
        // one.
        checkMacSuccess = false;
        reader.calculateMac(data, new CalcMacListener() {
            @Override
            public void onCalcMacSucc(byte[] mac) {
                checkMacSuccess = true;
                Message msg = Message.obtain();
                LogUtils.dking("run calculate mac  key ok");
                msg.what = 117;
                LandiM35BluetoothConnectMethod.this.handler.sendMessage(msg);
            }

            @Override
            public void onError(int errCode, String errDesc) {
                LogUtils.dking("mac error = " + errDesc);
                // Reports 118 only if this call has not already succeeded; an error arriving after
                // a success is logged and nothing more.
                if (!checkMacSuccess) {
                    Message msg = new Message();
                    LogUtils.dking("run calculate mac  key error");
                    msg.what = 118;
                    msg.obj = "calculate Mac error!";
                    LandiM35BluetoothConnectMethod.this.handler.sendMessage(msg);
                }
            }
        });
    }

    @Override
    public boolean cancelTransaction() {
        // Always returns true; the result of the cancel request is not checked.
        reader.cancleTrade();
        return true;
    }

    @Override
    public boolean closeDevice() {
        // Returns true at once, before the reader confirms the close.
        reader.closeDevice(new CloseDeviceListener() {

            @Override
            public void closeSucc() {
            }
        });
        return true;
    }

    @Override
    public void onDestroy() {
        // Closes the reader and clears the global connect flag before handing over to the
        // superclass teardown.
        reader.closeDevice(new CloseDeviceListener() {

            @Override
            public void closeSucc() {
            }
        });
        PubString.BLUETOOTH_CONNECT = false;
        super.onDestroy();
    }

    @Override
    public void discoverOneDevice(DeviceInfo device) {
        // Two modes. On a first connect, every device whose name starts with "M35-" is listed for
        // the user and kept for openDevice. Otherwise only the device whose name equals the saved
        // Bluetooth name is used, and it is opened at once without going through openDevice.
        if (super.isFirstConnect()) {
            // Checks for null and for at least four characters before taking the prefix, so short
            // or unnamed devices are skipped.
            if (device.getName() != null && device.getName().length() >= 4 &&
                    device.getName().substring(0, 4).equals("M35-")) {
                adapter.addDevice(device.getName());
                deviceInfos.add(device);
            }
        } else {
            if (super.getBluetoothName().equals(device.getName())) {
                mMainFrameTask.stopProgressDialog();
                // Marks the saved device as found so discoverComplete does not report it missing,
                // and stores its details in shared preferences before opening it.
                searchLasttimeBluetooth = true;
                AipSharedPreferences.getInstance(mcontext).setDeviceInfo(device);
                mMainFrameTask.startProgressDialog("正在链接。。。");
                // Opens the DeviceInfo from the search directly; deviceInfos is not used in this
                // mode.
                reader.openDevice(device, new OpenDeviceListener() {
                    @Override
                    public void openSucc() {
                        Message msg = Message.obtain();
                        msg.what = PubString.CONNECT_BLUETOOTH_SUCCESS;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void openFail() {
                        Message msg = Message.obtain();
                        msg.what = PubString.CONNECT_BLUETOOTH_FAILED;
                        handler.sendMessage(msg);
                    }
                });
            }
        }
    }

    @Override
    public void discoverComplete() {
        // Posts CONNECT_BLUETOOTH_NOT_FOUND only when the first-connect value is "1" and the saved
        // device was not seen during this search.
        if (super.getFirstConnect().equals("1") && !searchLasttimeBluetooth) {
            Message msg = Message.obtain();
            msg.what = PubString.CONNECT_BLUETOOTH_NOT_FOUND;
            handler.sendMessage(msg);
        }
    }
}
