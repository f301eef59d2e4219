/*
 * Connects a Landi mPOS card reader over Bluetooth and adapts it to the HYBConnectMethod contract,
 * reporting every outcome as a Message to the Handler the caller last supplied. initController
 * must run first because it obtains the reader that every other method uses. startSearchDevice
 * stores the handler, list adapter and task, then the reader's search calls back into
 * discoverOneDevice and discoverComplete. Those callbacks either build a device list for
 * openDevice or reopen a remembered device directly. After connection, loadKey or loadPinKey chain
 * key loads, and swipeOrInsertCard waits for a card and branches to a magstripe or EMV path that
 * fills one shared DataFromCard.
 */
package com.braridex.hrtpayment.connection.bluetooth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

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
import com.landicorp.android.mpos.reader.model.StartPBOCParam;
import com.landicorp.android.mpos.reader.model.StartPBOCResult;
import com.landicorp.mpos.reader.BasicReaderListeners;
import com.landicorp.mpos.reader.model.M1CardAuthModel;
import com.landicorp.mpos.reader.model.MPosDeviceInfo;
import com.landicorp.mpos.reader.model.MPosEMVProcessResult;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements DeviceSearchListener so that the reader's search, started in startSearchDevice with
 * this object as listener, reports each device to discoverOneDevice and the end of the search to
 * discoverComplete.
 */
public class LandiM18SBluetoothConnectMethod extends HYBConnectMethod implements CommunicationManagerBase.DeviceSearchListener {
    /**
     * Most recent Handler given to any public method. Callbacks that read this field reply to
     * whichever handler was stored last, so a newer call redirects the results of an older pending
     * one.
     */
    private Handler handler;
    /**
     * Null until initController runs; every reader call before that throws NullPointerException.
     */
    private HrtpaymentMPOS reader;
    /**
     * Single result object reused for every read. Each card path overwrites its fields, and
     * getDataFromCard hands out this same instance.
     */
    private DataFromCard data;
    private Context mcontext;
    private BluetoothAdapter adapter;
    private DeviceInfo deviceInfo;
    /**
     * Devices collected by discoverOneDevice, kept in the same order as the names added to the
     * list adapter; openDevice looks names up here.
     */
    private List<DeviceInfo> deviceInfos;
    private MainFrameTask mMainFrameTask;
    /**
     * Set when a search finds the remembered device, so discoverComplete does not also report that
     * nothing was found.
     */
    private boolean searchLasttimeBluetooth = false;
    private String transKey = "8734ACD6389CA86754325678C57AB59F8734ACD6389CA867";
    private boolean checkMacSuccess = false;

    public static final String dataKey = "2AB9643FC5E40CC309B81A3A2895BC1C2AB9643FC5E40CC3";

	/**
	 * Creates the empty result object and device list; the reader itself is obtained later, in
	 * initController.
	 */
	public LandiM18SBluetoothConnectMethod(Context context) {
        super(context);
        mcontext = context;
        data = new DataFromCard();

        deviceInfos = new ArrayList<DeviceInfo>();
    }

    @Override
    public void initController() {
        // Reuses an existing reader, so repeated initController calls keep one instance.
        if(reader==null)
            reader = HrtpaymentMPOS.getInstance(mcontext);
        super.initController();
    }


    @Override
    public void startSearchDevice(BluetoothAdapter adapter, MainFrameTask task, Handler handler) {
        this.handler = handler;
        this.adapter = adapter;
        this.mMainFrameTask = task;

        // Reset before each search so a device found or listed by an earlier search does not
        // affect this one.
        searchLasttimeBluetooth = false;
        deviceInfos.clear();
        LogUtils.dking("run here");
        // Search duration comes from PubString.BLUETOOTH_TIMEOUT; results arrive asynchronously
        // through the listener callbacks.
        reader.startSearchDev(this,false,true, PubString.BLUETOOTH_TIMEOUT);
    }

    @Override
    public void openDevice(final String deviceName) {
        // Cleared first so a device from a previous call is never reopened by mistake. The loop
        // does not break, so with duplicate names the last match wins.
        deviceInfo =null;
        for(int i=0;i<deviceInfos.size();i++){
            if(deviceInfos.get(i).getName().equals(deviceName)){
                deviceInfo = deviceInfos.get(i);
            }
        }

        // No match means the name was never added by a first-connect search; failure is reported
        // without touching the reader.
        if(deviceInfo==null) {
            Message msg = Message.obtain();
            msg.what = PubString.CONNECT_BLUETOOTH_FAILED;
            handler.sendMessage(msg);
        } else {
            final SharedPreferencesUtil sharedPreferencesUtil = SharedPreferencesUtil.getInstance(mcontext);
            // The channel is set to Bluetooth on the stored DeviceInfo before it is handed to
            // openDevice.
            deviceInfo.setDevChannel(CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH);
            mMainFrameTask.startProgressDialog("正在打开设备请稍后。。。");
            reader.openDevice(deviceInfo, new BasicReaderListeners.OpenDeviceListener() {
                @Override
                public void openSucc() {
                    mMainFrameTask.stopProgressDialog();
                    M1CardAuthModel authInfo = new M1CardAuthModel();
                    authInfo.setCardCrypt("00");
                    authInfo.setSectorNo(1);
                    authInfo.setCyptType(BasicReaderListeners.CryptType.CRYPT_A);
                    // Only on a successful open are the first-connect flag and the opened device
                    // name written to shared preferences.
                    sharedPreferencesUtil.putKey("is_first_connect", "1");
                    sharedPreferencesUtil.putKey("bluetoothName", deviceName);
                    Message msg = Message.obtain();
                    msg.what = PubString.CONNECT_BLUETOOTH_SUCCESS;
                    handler.sendMessage(msg);
                }

                @Override
                public void openFail() {
                    mMainFrameTask.stopProgressDialog();
                    Message msg = Message.obtain();
                    msg.what = PubString.CONNECT_BLUETOOTH_FAILED;
                    handler.sendMessage(msg);
                }
            });
        }

    }

    @Override
    public void stopSearchDevice() {
        // Stops the search started in startSearchDevice.
        reader.stopSearchDev();
    }

    @Override
    public boolean bindConnect()
    {
        boolean ret = false;
        reader.isConnected();
        reader.isConnected();
        reader.isConnected();
        // Delegates to the parent only when the reader reports a live link; otherwise it clears
        // the global Bluetooth flag and returns false.
        if(reader.isConnected())
            ret = super.bindConnect();
        else
            PubString.BLUETOOTH_CONNECT = false;
        return ret;
    }

    @Override
    public boolean connect() {
        boolean ret = false;
        // Same gate as bindConnect: without a live reader link the parent is never called and the
        // result is false.
        if(reader.isConnected())
            ret = super.connect();
        else
            PubString.BLUETOOTH_CONNECT = false;
        return ret;
    }

    @Override
    public void showConnectFailedMsg() {
        super.showConnectFailedMsg();
    }


    @Override
    public void loadKey(Handler handler,final String masterKey,final String pinKey,final String macKey) {
        // Stores the first 32 hex characters of each key. Each key string must have at least 32
        // characters, or substring throws StringIndexOutOfBoundsException before anything reaches
        // the device.
        SharedPreferencesUtil.getInstance(mcontext).putKey(PubString.MASTER_KEY, masterKey.substring(0, 32));
        SharedPreferencesUtil.getInstance(mcontext).putKey(PubString.MAC_KEY, macKey.substring(0, 32));
        SharedPreferencesUtil.getInstance(mcontext).putKey(PubString.PIN_KEY, pinKey.substring(0, 32));
        this.handler = handler;
        // Index 0 is used for the master key and for every working key loaded under it.
        byte masterKeyIndex = 0;
        // The device receives a fixed 32-character hex prefix joined to masterKey from character
        // 32 onward. A 48-character masterKey, for example, contributes its last 16 characters,
        // giving 48 hex characters, or 24 bytes.
        reader.loadMasterKey(masterKeyIndex, hexConvert.HexString2Bytes("EED2EF9057C2D096FF5946E4CAF38C52" + masterKey.substring(32)), new BasicReaderListeners.LoadMasterKeyListener() {
            @Override
            public void onLoadMasterKeySucc() {
                Log.d("king", "load master key success!");
                // Each load starts only inside the previous success callback, so the order is
                // always master, PIN, MAC, track. The first failure ends the chain with 0x76 and a
                // text naming that stage.
                reader.loadPinKey((byte) 0, hexConvert.HexString2Bytes(pinKey), new BasicReaderListeners.LoadPinKeyListener() {
                    @Override
                    public void onLoadPinKeySucc() {
                        Log.d("king", "load pin key success!");
                        reader.loadMacKey((byte) 0, hexConvert.HexString2Bytes(macKey), new BasicReaderListeners.LoadMacKeyListener() {
                            @Override
                            public void onLoadMacKeySucc() {
                                Log.d("king", "load mac key success!");
                                // The track key is a fixed value, not one of the method's
                                // arguments.
                                reader.loadTrackKey((byte) 0, hexConvert.HexString2Bytes("880192864FA6D05809D3F2A5EFCE8BC0CC9E0F9A"), new BasicReaderListeners.LoadTrackKeyListener() {
                                    @Override
                                    public void onLoadTrackKeySucc() {
                                        Log.d("king", "load track key success!");
                                        Message msg = new Message();
                                        // 0x75 is sent only after all four loads have succeeded.
                                        msg.what = 0x75;
                                        // The qualified field is read when the callback fires, so
                                        // a handler stored by a later call receives this result.
                                        LandiM18SBluetoothConnectMethod.this.handler.sendMessage(msg);
                                    }

                                    @Override
                                    public void onError(int errCode, String errDesc) {
                                        LogUtils.dking("error = " + errDesc);
                                        Message msg = Message.obtain();
                                        msg.what = 0x76;
                                        msg.obj = "load track key error!";
                                        LandiM18SBluetoothConnectMethod.this.handler.sendMessage(msg);
                                    }
                                });
                            }

                            @Override
                            public void onError(int errCode, String errDesc) {
                                Message msg = new Message();
                                msg.what = 0x76;
                                msg.obj = "load Mac key error!";
                                LandiM18SBluetoothConnectMethod.this.handler.sendMessage(msg);
                            }
                        });
                    }

                    @Override
                    public void onError(int errCode, String errDesc) {
                        Message msg = new Message();
                        msg.what = 0x76;
                        msg.obj = "load Pin key error!";
                        LandiM18SBluetoothConnectMethod.this.handler.sendMessage(msg);
                    }
                });
            }

            @Override
            public void onError(int errCode, String errDesc) {
                Message msg = new Message();
                msg.what = 0x76;
                msg.obj = "load Master key error!";
                LandiM18SBluetoothConnectMethod.this.handler.sendMessage(msg);
            }
        });
    }

    @Override
    public void loadPinKey(Handler handler,final byte[] PIN,final byte[] MAC) {
        this.handler = handler;
        byte masterKeyIndex = 0;
        reader.loadPinKey(masterKeyIndex, PIN, new BasicReaderListeners.LoadPinKeyListener() {
            @Override
            public void onLoadPinKeySucc() {
                reader.loadMacKey((byte) 0, MAC, new BasicReaderListeners.LoadMacKeyListener() {
                    @Override
                    public void onLoadMacKeySucc() {
                        Log.d("king", "load mac key success!");

                        Message msg = new Message();
                        msg.what = 0x75;
                        LandiM18SBluetoothConnectMethod.this.handler.sendMessage(msg);
                    }

                    @Override
                    public void onError(int errCode, String errDesc) {
                        Message msg = new Message();
                        msg.what = 0x76;
                        msg.obj = "load Mac key error!";
                        LandiM18SBluetoothConnectMethod.this.handler.sendMessage(msg);
                    }
                });
            }

            @Override
            public void onError(int errCode, String errDesc) {
                Log.d("king", errDesc);
                Message msg = new Message();
                msg.what = 0x76;
                msg.obj = "load Pin key error!";
                LandiM18SBluetoothConnectMethod.this.handler.sendMessage(msg);
            }
        });
    }

    @Override
    public void swipeOrInsertCard(Handler handler)
    {
        this.handler = handler;
        final PosTransactionInfo infos = this.getTransactionInfo();
        // A missing or empty amount becomes twelve zeros, written back into the shared transaction
        // info so later steps see the same value.
        if(infos.transAmt==null||infos.transAmt.length()==0)
            infos.transAmt = "000000000000";
        final String amt = infos.transAmt;
        // Waiting for a card begins only after the device-info request succeeds; an error there
        // ends the read with code 114 and the reader's description.
        reader.getDeviceInfo(new BasicReaderListeners.GetDeviceInfoListener() {
            @Override
            public void onGetDeviceInfoSucc(MPosDeviceInfo mPosDeviceInfo) {

                // Transaction type 1 also accepts contactless cards; every other type waits for
                // magstripe or contact IC cards only.
                BasicReaderListeners.WaitCardType waitCardType = infos.transType ==1? BasicReaderListeners.WaitCardType.MAGNETIC_IC_CARD_RFCARD : BasicReaderListeners.WaitCardType.MAGNETIC_IC_CARD;
                reader.waitingCard(waitCardType, amt,"请刷卡",100, new BasicReaderListeners.WaitingCardListener() {
                    @Override
                    public void onWaitingCardSucc(BasicReaderListeners.CardType cardType) {
                        // A magstripe card sets cardType 0 and entry mode 4; an IC card sets
                        // cardType 1 and entry mode 8. Each then continues on its own read path.
                        if(cardType.compareTo(BasicReaderListeners.CardType.MAGNETIC_CARD) == 0){
                            data.cardType =0;
                            PubString.currentEntryMode = 4;
                            swipeCardHandle();
                        }else if(cardType.compareTo(BasicReaderListeners.CardType.IC_CARD) == 0){
                            data.cardType =1;
                            PubString.currentEntryMode = 8;
                            EMVHandle();
                        }else{
                            // Any other card type ends the read with code 114.
                            Message msg = Message.obtain();
                            msg.what = 114;
                            msg.obj = "不支持的卡类型";
                            // These listeners capture the handler parameter, while the swipe and
                            // EMV paths they start read the handler field.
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

                    @Override
                    public void onProgressMsg(String s) {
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
        // Runs right after the asynchronous wait starts, not after a card is presented.
        super.swipeOrInsertCard(this.handler);
    }

    @Override
    public void inputPwd(Handler handler, Activity activity,String pan) {
        super.inputPwd(handler,activity,pan);
    }

    /**
     * Reads the plain PAN first; only after it succeeds are the track ciphers requested, and an
     * error at either step sends code 114.
     */
    private void swipeCardHandle() {
        reader.getPANPlain(new BasicReaderListeners.GetPANListener() {
            @Override
            public void onGetPANSucc(String cardNo) {
                data.pan = cardNo;
                LogUtils.dking("cardNo read");

                reader.getTrackDataCipher(new BasicReaderListeners.GetTrackDataCipherListener() {
                    @Override
                    public void onGetTrackDataCipherSucc(String track1Cipher, String track2Cipher, String track3Cipher, String aim) {

                        LogUtils.dking("s---"+track1Cipher);
                        LogUtils.dking("track2---"+track2Cipher);
                        LogUtils.dking("s3---"+aim);

                        // Only track 2 is kept, passed through DESUtil.M18SGetTrackData before it
                        // is parsed.
                        String track2 = DESUtil.M18SGetTrackData(track2Cipher);
                        data.cardHolderName ="";

                        // Expiry is the four characters after the 'D' separator. For "123D2512",
                        // sep is 3, and 3 + 5 = 8 fits the length, so expDate becomes "2512"; a
                        // shorter track or one with no 'D' leaves it empty.
                        int sep = track2.indexOf('D');
                        if(sep >= 0 && track2.length() >= sep+5)
                            data.expDate = track2.substring(sep + 1,sep+5);
                        else
                            data.expDate = "";
                        // Fields a swipe cannot supply are reset to empty so values left by an
                        // earlier IC read do not remain.
                        data.tracks = track2;
                        data.mac= "";
                        data.emvDataInfo = "";
                        data.cardSerial ="";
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

    @Override
    public boolean cancelTransaction() {
        // Asks the reader to cancel and returns true without waiting for any result.
        reader.cancleTrade();
        return true;
    }

    @Override
    public boolean closeDevice() {
        // Closing is asynchronous; true is returned before the close completes.
        reader.closeDevice(new BasicReaderListeners.CloseDeviceListener() {
            @Override
            public void closeSucc() {

            }
        });

        return true;
    }

    @Override
    public void onDestroy()
    {
        reader.closeDevice(new BasicReaderListeners.CloseDeviceListener() {
            @Override
            public void closeSucc() {

            }
        });
        // Clears the global Bluetooth flag so the rest of the app treats the reader as
        // disconnected.
        PubString.BLUETOOTH_CONNECT = false;
        super.onDestroy();
    }

    /**
     * Runs the contact IC flow, using the same amount defaulting as swipeOrInsertCard.
     */
    private void EMVHandle() {
        StartPBOCParam param = new StartPBOCParam();
        param.setTransactionType((byte) 0x00);
        final PosTransactionInfo infos = this.getTransactionInfo();
        if(infos.transAmt==null||infos.transAmt.length()==0)
            infos.transAmt = "000000000000";
        param.setAuthorizedAmount(infos.transAmt);
        param.setOtherAmount("000000000000");
        // Drops the first two characters of transDate, so an 8-character date is sent as its last
        // 6; transDate must be non-null.
        param.setDate(infos.transDate.substring(2));
        param.setTime(infos.transTime);
        param.setForbidContactCard(false);
        // Forces the card flow online.
        param.setForceOnline(true);
        param.setForbidMagicCard(false);
        param.setForbidContactlessCard(false);

        // Two listeners report separately. The EMV process callback fills PAN, tracks, holder
        // name, serial and expiry and sends 0x74. The start callback fills emvDataInfo and sends
        // READ_CARD_COMPLETE. Errors from either send code 114.
        reader.startPBOC(param, new BasicReaderListeners.EMVProcessListener() {
            @Override
            public void onEMVProcessSucc(MPosEMVProcessResult mPosEMVProcessResult) {

                data.pan = mPosEMVProcessResult.getPan();
                data.tracks = DESUtil.M18SGetTrackData(mPosEMVProcessResult.getTrack2());

                LogUtils.dking("emv pan and tracks read");
                data.cardHolderName = mPosEMVProcessResult.getCardHolderName();
                if (data.cardHolderName == null || data.cardHolderName.equals("null"))
                    data.cardHolderName = "";
                // A missing name, or the literal text "null", becomes empty. The name is then
                // converted to uppercase hex, and a hex result of odd length is discarded.
                data.cardHolderName = hexConvert.stringCinvertHex(data.cardHolderName).toUpperCase();
                if (data.cardHolderName.length() % 2 == 1)
                    data.cardHolderName = "";
                data.cardSerial = mPosEMVProcessResult.getPanSerial();
                // Expiry is taken as the four characters after the 'D' separator, or left empty
                // when there is no separator.
                int sep = data.tracks.indexOf('D');
                if(sep >= 0)
                    data.expDate = data.tracks.substring(sep + 1,sep+5);
                else
                    data.expDate = "";
                data.mac = "";

                Message msg = new Message();
                msg.what = 0x74;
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
            public void onError(int i, String s) {
                Message msg = Message.obtain();
                msg.what = 114;
                msg.obj = s;
                handler.sendMessage(msg);
            }

            @Override
            public void onPBOCStartSuccess(StartPBOCResult result) {
                // The IC card data is stored as a hex string before the flow is stopped.
                data.emvDataInfo = hexConvert.byte2HexString(result.getICCardData());
                // Stops the PBOC flow once the card data is captured; both outcomes of the stop
                // are ignored.
                reader.PBOCStop( new PBOCStopListener() {
                    @Override
                    public void onPBOCStopSuccess() {

                    }

                    @Override
                    public void onError(int i, String s) {
                    }
                });
                // An empty bundle is attached, so receivers get only the READ_CARD_COMPLETE code.
                Bundle bundle = new Bundle();
                Message msg1 = Message.obtain();
                msg1.what = PubString.READ_CARD_COMPLETE;
                msg1.setData(bundle);
                handler.sendMessage(msg1);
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
        // Returns the shared instance, so a caller holding it sees fields overwritten by any later
        // read.
        return data;
    }

    @Override
    public void getDeviceSNCode(Handler handler) {
        super.getDeviceSNCode(handler);
    }

    @Override
    public String getNativeSNCode() {
        // The serial code reported here is the Bluetooth name obtained from the parent class.
        String ret ="";
        ret = super.getBluetoothName();
        return ret;
    }

    @Override
    public void discoverOneDevice(DeviceInfo deviceInfo) {
        // On a first connection only names of at least four characters starting "HYB3" are listed,
        // for example "HYB3-01", while "HYB" is skipped. Each listed name goes both to the adapter
        // and to deviceInfos.
        if(super.isFirstConnect()) {
            if(deviceInfo.getName()!=null&&deviceInfo.getName().length()>=4) {
                if (deviceInfo.getName().substring(0, 4).equals("HYB3")) {
                    adapter.addDevice(deviceInfo.getName());
                    deviceInfos.add(deviceInfo);
                }
            }
        } else {
            // Otherwise a device whose name equals the saved Bluetooth name is opened straight
            // away. The flag is set before opening so that discoverComplete sends no not-found
            // message.
            if(super.getBluetoothName().equals(deviceInfo.getName())) {
                mMainFrameTask.stopProgressDialog();
                searchLasttimeBluetooth = true;
                // The found device is saved to preferences before the open is attempted.
                AipSharedPreferences.getInstance(mcontext).setDeviceInfo(deviceInfo);
                mMainFrameTask.startProgressDialog("正在链接...");
                reader.openDevice(deviceInfo, new BasicReaderListeners.OpenDeviceListener() {
                    @Override
                    public void openSucc() {
                        Message msg = Message.obtain();
                        msg.what = PubString.CONNECT_BLUETOOTH_SUCCESS;
                        M1CardAuthModel authInfo = new M1CardAuthModel();
                        authInfo.setCardCrypt("00");
                        authInfo.setSectorNo(1);
                        authInfo.setCyptType(BasicReaderListeners.CryptType.CRYPT_A);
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
        // 0x71 is sent only when the stored first-connect value is "1" and the remembered device
        // was not found during this search.
        if (super.getFirstConnect().equals("1")) {
            if(!searchLasttimeBluetooth) {
                Message msg = Message.obtain();
                msg.what = 0x71;
                handler.sendMessage(msg);
            }
        }
    }

}
