/*
 * Drives an audio-link card reader through the HYBConnectMethod contract. initController must run
 * first, since it builds the AudioImpl link that every later call uses. Device work runs as
 * Runnables on the OperationTask worker, and results return as Message codes to whichever Handler
 * the latest call stored in the shared handler field. loadKey derives a main key and a
 * data-encryption working key with 3DES, loads both into the reader, then hands the full keys to
 * the base class. Card reads fill one DataFromCard instance, which getDataFromCard returns.
 */
package com.braridex.hrtpayment.connection.audio;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.braridex.hrtpayment.activity.MainFrameTask;
import com.braridex.hrtpayment.adapter.BluetoothAdapter;
import com.braridex.hrtpayment.connection.HYBConnectMethod;
import com.braridex.hrtpayment.connection.source.AudioImpl;
import com.braridex.hrtpayment.connection.source.OperationTask;
import com.braridex.hrtpayment.connection.source.SimpleTransferListener;
import com.braridex.hrtpayment.data.DataFromCard;
import com.braridex.hrtpayment.data.PosTransactionInfo;
import com.braridex.hrtpayment.utils.DESUtil;
import com.braridex.hrtpayment.utils.PubString;
import com.braridex.hrtpayment.utils.hexConvert;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.newland.me11.mtype.DeviceInfo;
import com.newland.me11.mtype.DeviceRTException;
import com.newland.me11.mtype.module.common.cardreader.CardRule;
import com.newland.me11.mtype.module.common.cardreader.OpenCardType;
import com.newland.me11.mtype.module.common.pin.KekUsingType;
import com.newland.me11.mtype.module.common.pin.WorkingKeyType;
import com.newland.me11.mtype.util.ISOUtils;

import java.util.concurrent.TimeUnit;

public class ME11AudioConnectMethod extends HYBConnectMethod {

    /**
     * Created in initController; any method that reaches audio before that throws
     * NullPointerException.
     */
    private AudioImpl audio;
    private Context mcontext;
    /**
     * Overwritten by each public call; worker tasks read this field when they run, so a newer call
     * redirects messages of tasks still pending.
     */
    private Handler handler;
    private boolean checkMacSuccess = false;
    public static final String dataKey = "DATA_KEY_PLACEHOLDER";
    /**
     * Single holder passed to the card reader and its listener and returned by getDataFromCard, so
     * each read overwrites the previous card's data in place.
     */
    private DataFromCard data;
    private MainFrameTask mMainFrameTask;
    private final String transKey = "TRANS_KEY_PLACEHOLDER";

    public ME11AudioConnectMethod(Context ctx) {
        super(ctx);
        mcontext = ctx;
        data = new DataFromCard();
    }

    @Override
    public void initController() {
        // The listener is added before audio.initController so the startInit and initComplete
        // callbacks of this init reach it.
        audio = new AudioImpl(mcontext);
        audio.addDealwithInitListener(new MyDealwithInitListener());
        audio.initController("");
        super.initController();
    }

    private class MyDealwithInitListener implements AudioImpl.DealwithInit {
        @Override
        public void startInit() {
            // Casts the constructor's Context to Activity, so this class must be built with an
            // Activity or init throws ClassCastException.
            mMainFrameTask = new MainFrameTask((Activity) mcontext);
            mMainFrameTask.startProgressDialog("");
        }

        @Override
        public void initComplete() {
            // Relies on startInit having run first, because that is where mMainFrameTask is
            // created.
            mMainFrameTask.stopProgressDialog();
        }
    }

    @Override
    public void startSearchDevice(BluetoothAdapter mbAdapter, MainFrameTask mMainTask, Handler handler) {
        this.handler = handler;
        // Sets the music stream to its maximum with flag 0, so no volume UI shows, before
        // connecting over the audio link.
        AudioManager audioManager = (AudioManager) mcontext.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
        // Runs on the OperationTask worker so connecting and reading the device info stay off the
        // caller's thread.
        OperationTask.getInstance().start(new Runnable() {
            @Override
            public void run() {
                audio.connectDevice(null, null);
                try {
                    DeviceInfo info = audio.getController().getDeviceInfo();
                    String ksn = info.getCSN();
                    // The serial from getCSN is saved under the "bluetoothName" preference; on any
                    // failure an empty string is stored instead.
                    SharedPreferencesUtil.getInstance(mcontext).putKey("bluetoothName", ksn);
                    Message msg = Message.obtain();
                    // Code 111 is sent on success and failure alike; the receiver can tell them
                    // apart only by the stored preference.
                    msg.what = 111;
                    ME11AudioConnectMethod.this.handler.sendMessage(msg);
                } catch (Exception e) {
                    SharedPreferencesUtil.getInstance(mcontext).putKey("bluetoothName", "");
                    Message msg = Message.obtain();
                    msg.what = 111;
                    ME11AudioConnectMethod.this.handler.sendMessage(msg);
                }
            }
        });
    }

    @Override
    public void getDeviceSNCode(final Handler handler) {
        this.handler = handler;
        AudioManager audioManager = (AudioManager) mcontext.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
        OperationTask.getInstance().start(new Runnable() {
            @Override
            public void run() {
                audio.connectDevice(null, null);
                try {
                    DeviceInfo info = audio.getController().getDeviceInfo();
                    String ksn = info.getCSN();
                    SharedPreferencesUtil.getInstance(mcontext).putKey("bluetoothName", ksn);
                    Message msg = Message.obtain();
                    // Code 109 always carries an "sncode" entry, empty when connecting or reading
                    // the device info failed.
                    msg.what = 109;
                    Bundle bundle = new Bundle();
                    bundle.putString("sncode", ksn);
                    msg.setData(bundle);
                    ME11AudioConnectMethod.this.handler.sendMessage(msg);
                } catch (Exception e) {
                    SharedPreferencesUtil.getInstance(mcontext).putKey("bluetoothName", "");
                    Message msg = Message.obtain();
                    msg.what = 109;
                    Bundle bundle = new Bundle();
                    bundle.putString("sncode", "");
                    msg.setData(bundle);
                    ME11AudioConnectMethod.this.handler.sendMessage(msg);
                }
            }
        });
    }

    @Override
    public void openDevice(String deviceName) {
        super.openDevice(deviceName);
    }

    @Override
    public void stopSearchDevice() {
        super.stopSearchDevice();
    }

    @Override
    public void loadKey(Handler handler, final String masterKey, final String pinKey, final String macKey) {
        this.handler = handler;
        // Only the first 32 hex characters (16 bytes) of each key are stored; a key shorter than
        // 32 characters throws StringIndexOutOfBoundsException here before any work starts.
        SharedPreferencesUtil.getInstance(mcontext).putKey(PubString.MASTER_KEY, masterKey.substring(0, 32));
        /**存储mackey和pickey*/
        SharedPreferencesUtil.getInstance(mcontext).putKey(PubString.MAC_KEY,
                macKey.substring(0, 32));
        SharedPreferencesUtil.getInstance(mcontext).putKey(PubString.PIN_KEY,
                pinKey.substring(0, 32));
        String mainkey = "";
        String mainkeychecknum = "";
        String mainkeydatakeyvalue = "";
        String mainkeydatavalue = "";


        if (masterKey.length() >= 32)
            masterKey.substring(0, 32);

        String s = "KEY_PLACEHOLDER";

        try {

            // The main key is s run through 3DES-ECB with transKey, cut to 32 hex characters,
            // which is one 16-byte key.
            byte[] maincode = DESUtil.des3EncodeECB(hexConvert.hexStringToByte(transKey), hexConvert.hexStringToByte(s));
            mainkey = hexConvert.byte2HexString(maincode);
            if (mainkey.length() >= 32) {
                mainkey = mainkey.substring(0, 32);
            }
            // s plus its first 16 hex characters gives 32 + 16 = 48 hex characters, a 24-byte key
            // whose third part repeats the first; run with eight zero bytes, the first 8 hex
            // characters (4 bytes) become the main key check value.
            byte[] checknumber = DESUtil.des3EncodeECB(hexConvert.hexStringToByte(s + s.substring(0, 16)), hexConvert.hexStringToByte("0000000000000000"));
            mainkeychecknum = hexConvert.byte2HexString(checknumber);
            if (mainkeychecknum.length() >= 8) {
                mainkeychecknum = mainkeychecknum.substring(0, 8);
            }

            // The data key is run under the same 24-byte form of s and cut to 16 bytes; its check
            // value below comes from 3DES of dataKey with eight zero bytes, kept to 8 hex
            // characters.
            byte[] datakeydecod = DESUtil.des3EncodeECB(hexConvert.hexStringToByte(s + s.substring(0, 16)), hexConvert.hexStringToByte(dataKey));
            mainkeydatakeyvalue = hexConvert.byte2HexString(datakeydecod);
            if (mainkeydatakeyvalue.length() >= 32) {
                mainkeydatakeyvalue = mainkeydatakeyvalue.substring(0, 32);
            }

            byte[] dataKeydecod = DESUtil.des3EncodeECB(hexConvert.hexStringToByte(dataKey), hexConvert.hexStringToByte("0000000000000000"));
            mainkeydatavalue = hexConvert.byte2HexString(dataKeydecod);
            if (mainkeydatavalue.length() >= 8) {
                mainkeydatavalue = mainkeydatavalue.substring(0, 8);
            }


        } catch (Exception e) {
            // If any step fails, the trace is printed and the values not yet computed stay empty
            // strings, which are still passed to the reader below.
            e.printStackTrace();
        }


        LogUtils.dking("mainkey checkvalue = " + mainkeychecknum);
        LogUtils.dking("datakeycheckvalue = " + mainkeydatavalue);


        // Copies into final locals so the worker Runnable can capture them.
        final String datakey = mainkeydatakeyvalue;
        final String checkDatakey = mainkeydatavalue;
        final String mainkeychecknumber = mainkeychecknum;
        final String mainKey = mainkey;

        OperationTask.getInstance().start(new Runnable() {
            @Override
            public void run() {
                // Loads the main key (MAIN_KEY, index 1) with its check value, then the
                // data-encryption working key, then lets the base class load the full original
                // master, PIN and MAC keys, in that order.
                try {
                    /**加载主密钥*/
                    audio.getController().loadMainKeyMe11(KekUsingType.MAIN_KEY, 1, ISOUtils.hex2byte(mainKey),
                            ISOUtils.hex2byte(mainkeychecknumber), 9);
                    /**更新数据加密工作密钥*/
                    audio.getController().updateWorkingKeyMe11(WorkingKeyType.DATAENCRYPT, ISOUtils.hex2byte(datakey),
                            ISOUtils.hex2byte(checkDatakey));


                    /**下载主密钥和工作密钥mac,pin*/
                    ME11AudioConnectMethod.super.loadKey(ME11AudioConnectMethod.this.handler, masterKey, pinKey, macKey);

                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    // Any failure in the three loads reports code 118 with a fixed error text.
                    msg.what = 118;
                    msg.obj = "load Master key error!";
                    ME11AudioConnectMethod.this.handler.sendMessage(msg);
                }
            }
        });
    }

    @Override
    public void swipeOrInsertCard(final Handler handler) {
        this.handler = handler;
        OperationTask.getInstance().start(new Runnable() {
            @Override
            public void run() {
                try {
                    // Opens the reader for both swipe and IC card with a 30-second timeout; the
                    // listener and the reader share the handler and the data holder, so results
                    // arrive through them rather than a return value.
                    audio.getController().OpenCardReaderMe11(mcontext,
                            new OpenCardType[]{OpenCardType.SWIPER, OpenCardType.ICCARD},
                            CardRule.UN_ALLOW_LOWER, "Please charge or insert IC card",
                            30L, TimeUnit.SECONDS, new SimpleTransferListener(audio,
                                    mcontext, ME11AudioConnectMethod.this.handler, data),
                            ME11AudioConnectMethod.this.handler, data);
                } catch (Exception e) {

                    e.printStackTrace();
                    if (e instanceof DeviceRTException) {

                    }
                    Message msg = Message.obtain();
                    // Code 114 carries a fixed failure text for any exception, DeviceRTException
                    // included.
                    msg.what = 114;
                    msg.obj = "交易失败";
                    ME11AudioConnectMethod.this.handler.sendMessage(msg);
                }
            }
        });
    }

    @Override
    public boolean cancelTransaction() {
        // Resets the reader controller and reports true whatever the reset did.
        audio.getController().reset();
        return true;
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
    public boolean bindConnect() {
        // Reports the connection kind through the shared PubString.AUDIO_CONNECT flag.
        return PubString.AUDIO_CONNECT;
    }

    @Override
    public String getNativeSNCode() {
        // Returns the base class's stored name; this class writes the serial only to the
        // "bluetoothName" preference.
        String snCode = super.getBluetoothName();
        return snCode;
    }

    @Override
    public boolean connect() {
        return super.connect();
    }

    @Override
    public DataFromCard getDataFromCard() {
        // Hands out the shared holder itself, so callers see later card reads change it.
        return data;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
