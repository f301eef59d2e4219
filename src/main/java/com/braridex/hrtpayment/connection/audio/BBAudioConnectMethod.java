/*
 * Drives an audio-jack EMV card reader through EmvSwipeController and reports every outcome to the
 * caller as Android Handler messages. Public entry points (startSearchDevice, getDeviceSNCode,
 * swipeOrInsertCard, autoConfig) each store the caller's Handler in a shared field and then start
 * an asynchronous controller request. The inner listener answers later on that same Handler, so a
 * new request replaces the target for any reply still pending. Card reads fill one shared
 * DataFromCard that getDataFromCard returns. initController must run before any other method,
 * because they all call the controller without a null check.
 */
package com.braridex.hrtpayment.connection.audio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.bbpos.emvswipe.CAPK;
import com.bbpos.emvswipe.EmvSwipeController;
import com.braridex.R;
import com.braridex.hrtpayment.activity.MainFrameTask;
import com.braridex.hrtpayment.adapter.BluetoothAdapter;
import com.braridex.hrtpayment.connection.HYBConnectMethod;
import com.braridex.hrtpayment.data.DataFromCard;
import com.braridex.hrtpayment.data.PosTransactionInfo;
import com.braridex.hrtpayment.utils.DESUtil;
import com.braridex.hrtpayment.utils.PubString;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;

public class BBAudioConnectMethod extends HYBConnectMethod {

    public static final String MASTER_KEY = "A34DB5FEF6840136E63AB81C5E8F7DCD44EEA192EEA3080E";

    /**
     * Kept so the listener can reach string resources, system services and the SharedPreferences
     * store after the constructor returns.
     */
    private Context mContext;

    private ProgressDialog progressDialog;
    /**
     * Built lazily in initController and cleared in onDestroy; the listener methods call it
     * without a null check.
     */
    private EmvSwipeController emvSwipeController;
    /**
     * Reply target for all listener callbacks; every public entry point overwrites it, so only the
     * most recent caller receives results.
     */
    private Handler handler;

    private static final int GET_KSN = 0;
    private static final int BIND_KSN = 1;
    /**
     * Read in onReturnKsn to choose which reply to send: startSearchDevice sets BIND_KSN and
     * getDeviceSNCode sets GET_KSN before each getKsn call.
     */
    private int getKSNType = GET_KSN;

    /**
     * One instance is reused for the whole object lifetime; each card read overwrites its fields
     * instead of creating a new object.
     */
    private DataFromCard data;

    public BBAudioConnectMethod(Context context) {
        super(context);
        mContext = context;
        data = new DataFromCard();
    }

    @Override
    public void initController() {
        // The null guard makes repeated calls harmless and lets a call after onDestroy build a
        // fresh controller.
        if (null == emvSwipeController) {
            emvSwipeController = EmvSwipeController.getInstance(mContext, new MyEmvSwipeControllerListener());
            emvSwipeController.startAudio();

            try {
                // Loads the settings that onAutoConfigCompleted saved earlier. On a first run the
                // file may be missing; the exception is caught and the controller keeps its
                // defaults.
                FileInputStream fis = new FileInputStream(PubString.path + PubString.fileName);
                byte[] temp = new byte[fis.available()];
                fis.read(temp);
                fis.close();
                emvSwipeController.setAutoConfig(new String(temp));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs only when a controller was actually created in this call.
            super.initController();
        }
    }

    @Override
    public void startSearchDevice(BluetoothAdapter bluetoothAdapter, MainFrameTask mMainFrameTask, Handler handler) {

        // Sets the music stream to its maximum volume before the controller is asked for its KSN;
        // the adapter and task parameters are not used.
        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);

        this.handler = handler;

        // Marks this KSN request as a bind, so onReturnKsn replies with message 111 instead of the
        // serial-number message.
        getKSNType = BIND_KSN;
        emvSwipeController.getKsn();
    }

    @Override
    public void openDevice(String address) {
        super.openDevice(address);
    }

    @Override
    public void stopSearchDevice() {
        super.stopSearchDevice();
    }

    @Override
    public boolean bindConnect() {
        return super.bindConnect();
    }

    @Override
    public boolean connect() {
        return super.connect();
    }

    @Override
    public void showConnectFailedMsg() {
        super.showConnectFailedMsg();
    }

    @Override
    public void swipeOrInsertCard(Handler handler) {
        this.handler = handler;
        // The result arrives asynchronously in onReturnCheckCardResult, which either reports
        // directly or starts the EMV flow for a chip card.
        emvSwipeController.checkCard();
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
        // Returns the shared instance filled by onReturnCheckCardResult (stripe) or
        // onRequestOnlineProcess (chip); read it only after READ_CARD_COMPLETE arrives.
        return data;
    }

    @Override
    public void getDeviceSNCode(Handler handler) {
        this.handler = handler;
        // Tells onReturnKsn to reply with GET_SN_CODE_COMPLETE and the serial under "sncode".
        getKSNType = GET_KSN;

        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
        emvSwipeController.getKsn();
    }

    @Override
    public void autoConfig(Context context, Handler handler) {
        this.handler = handler;

        // The dialog is built before the focus check, but it is shown only when auto-config
        // actually starts; onAutoConfigProgressUpdate moves its bar from 0 to 100.
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle(R.string.auto_configuring);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setIndeterminate(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling does not dismiss the dialog here; dismissal happens in
                        // onAutoConfigCompleted or onAutoConfigError.
                        emvSwipeController.cancelAutoConfig();
                    }
                });

        Activity activity;
        try {
            // A Context that is not an Activity throws ClassCastException here; auto-config is
            // then cancelled and no dialog appears.
            activity = (Activity) context;
        } catch (Exception e) {
            emvSwipeController.cancelAutoConfig();
            return;
        }
        // Showing a dialog needs a focused window, so without focus the request is cancelled and
        // never started.
        if (activity != null && activity.hasWindowFocus()) {
            progressDialog.show();
            // The dialog is shown first so that progress callbacks have a visible target.
            emvSwipeController.startAutoConfig();
        } else {
            emvSwipeController.cancelAutoConfig();
        }
    }

    @Override
    public void inputPwd(Handler handler, Activity activity, String pan) {
        super.inputPwd(handler, activity, pan);
    }

    @Override
    public void loadKey(Handler handler, String masterKey, String pinKey, String macKey) {
        // Stores only the first 32 characters of each key before the superclass load; a key
        // shorter than 32 characters makes substring throw before anything is stored.
        SharedPreferencesUtil.getInstance(mContext).putKey(PubString.MASTER_KEY, masterKey.substring(0, 32));
        SharedPreferencesUtil.getInstance(mContext).putKey(PubString.MAC_KEY, macKey.substring(0, 32));
        SharedPreferencesUtil.getInstance(mContext).putKey(PubString.PIN_KEY, pinKey.substring(0, 32));

        super.loadKey(handler, masterKey, pinKey, macKey);
    }

    @Override
    public void downloadPBOCandPKI(Handler handler) {
        super.downloadPBOCandPKI(handler);
    }

    @Override
    public void showMessage(int type, int choose, String message, int buzzerLength) {
        super.showMessage(type, choose, message, buzzerLength);
    }

    @Override
    public void calculateMAC(byte[] sendData, String ksn, Handler handler) {
        super.calculateMAC(sendData, ksn, handler);
    }

    @Override
    public boolean cancelTransaction() {
        // Always returns true, whether or not a card check was running.
        emvSwipeController.cancelCheckCard();
        return true;
    }

    @Override
    public void onDestroy() {
        // Audio is stopped and the controller reset before the reference is cleared, so
        // initController can create and start a fresh one later.
        emvSwipeController.stopAudio();
        emvSwipeController.resetEmvSwipeController();
        emvSwipeController = null;
        super.onDestroy();
    }

    /**
     * Receives every asynchronous controller event; most are empty, and the rest turn device data
     * into Handler messages or answer the device's EMV requests automatically.
     */
    public class MyEmvSwipeControllerListener implements EmvSwipeController.EmvSwipeControllerListener {

        @Override
        public void onWaitingForCard(EmvSwipeController.CheckCardMode checkCardMode) {

        }

        @Override
        public void onReturnReversalData(String s) {

        }

        @Override
        public void onReturnBatchData(String s) {
            LogUtils.dking("return BatchData = " + s);

        }

        @Override
        public void onReturnTransactionResult(EmvSwipeController.TransactionResult transactionResult) {
            LogUtils.dking("onReturnTransactionResult = " + transactionResult.toString());
        }

        @Override
        public void onReturnTransactionResult(EmvSwipeController.TransactionResult transactionResult,
                                              Hashtable<String, String> decodeData) {
            LogUtils.dking("onReturnTransactionResult = " + transactionResult.toString() + decodeData.toString());
        }

        @Override
        public void onReturnTransactionLog(String s) {

        }

        @Override
        public void onReturnPowerOnIccResult(boolean b, String s, String s1, int i) {

        }

        @Override
        public void onReturnPowerOffIccResult(boolean b) {

        }

        @Override
        public void onReturnApduResult(boolean b, String s, int i) {

        }

        @Override
        public void onReturnApduResultWithPkcs7Padding(boolean b, String s) {

        }

        @Override
        public void onReturnViposExchangeApduResult(String s) {

        }

        @Override
        public void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> hashtable) {

        }

        @Override
        public void onReturnCheckCardResult(EmvSwipeController.CheckCardResult checkCardResult,
                                            Hashtable<String, String> decodeData) {
            // Every branch reuses this message; a result other than the four handled kinds sends
            // nothing, so the caller gets no reply.
            Message msg = Message.obtain();
            // NONE is reported to the user as a timeout message of type SHOW_TIMEOUT_MESSAGE.
            if (checkCardResult == EmvSwipeController.CheckCardResult.NONE) {
                Bundle bundle = new Bundle();
                bundle.putString("message", "交易超时，请重新操作...");
                bundle.putInt("message_type", PubString.SHOW_TIMEOUT_MESSAGE);
                msg.what = PubString.SHOW_MESSAGE;
                msg.setData(bundle);
                handler.sendMessage(msg);

            } else if (checkCardResult == EmvSwipeController.CheckCardResult.BAD_SWIPE
                    || checkCardResult == EmvSwipeController.CheckCardResult.NO_RESPONSE) {
                Bundle bundle = new Bundle();
                bundle.putString("message", "读卡失败， 请重新交易");
                bundle.putInt("message_type", PubString.SHOW_ERROR_MESSAGE);
                msg.what = PubString.SHOW_MESSAGE;
                msg.setData(bundle);
                handler.sendMessage(msg);
            } else if (checkCardResult == EmvSwipeController.CheckCardResult.MCR) {
                data.cardType = 0;
                PubString.currentEntryMode = 4;
                data.cardSerial = "";
                data.emvDataInfo = "";
                data.ksn = decodeData.get("ksn");
                String encTracks = decodeData.get("encTrack2");
                String randomNumber = decodeData.get("randomNumber");
                // Track 2 arrives encrypted, and the randomNumber from the same callback is passed
                // with it to DESUtil for decryption.
                data.tracks = DESUtil.des3DecodeData(randomNumber, encTracks);

                // matches() tests the whole string: digits, a D separator, then digits. For
                // example, "6222001234567890D2512101" passes, while a string with a trailing "F"
                // or no D fails and is reported as a parse error (message 114).
                if (data.tracks.matches("^\\d+D\\d+")) {
                    data.pan = decodeData.get("PAN");
                    // A well-formed track still fails with 114 when the device returned no PAN.
                    if (!TextUtils.isEmpty(data.pan)) {
                        data.expDate = decodeData.get("expiryDate");
                        data.mac = "8888888888888888";
                        data.cardHolderName = decodeData.get("cardholderName");

                        msg.what = PubString.READ_CARD_COMPLETE;
                        handler.sendMessage(msg);
                    } else {
                        msg.what = 114;
                        msg.obj = mContext.getString(R.string.card_parse_error);
                        handler.sendMessage(msg);
                    }
                } else {
                    msg.what = 114;
                    msg.obj = mContext.getString(R.string.card_parse_error);
                    handler.sendMessage(msg);
                }

            } else if (checkCardResult == EmvSwipeController.CheckCardResult.ICC) {
                // For an inserted chip the result is not final yet: the EMV transaction starts
                // here and the card data comes later in onRequestOnlineProcess. The timestamp
                // format gives 12 digits, two for each field from year to second.
                String terminalTime = new SimpleDateFormat("yyMMddHHmmss").format(Calendar.getInstance().getTime());

                Hashtable<String, Object> optionsTable = new Hashtable<String, Object>();
                optionsTable.put("terminalTime", terminalTime);
                // Every stage of the EMV flow gets the same "120" timeout.
                optionsTable.put("checkCardTimeout", "120");
                optionsTable.put("setAmountTimeout", "120");
                optionsTable.put("selectApplicationTimeout", "120");
                optionsTable.put("finalConfirmTimeout", "120");
                optionsTable.put("onlineProcessTimeout", "120");
                optionsTable.put("pinEntryTimeout", "120");
                optionsTable.put("emvOption", "START");
                optionsTable.put("checkCardMode", EmvSwipeController.CheckCardMode.INSERT);
                emvSwipeController.startEmv(optionsTable);

                // Tells the user to leave the card inserted while the EMV flow runs; this is only
                // a prompt, not a completion message.
                Bundle bundle = new Bundle();
                bundle.putString("message", "读取卡片信息，请勿拔卡...");
                bundle.putInt("message_type", PubString.SHOW_INSERT_CARD_MESSAGE);
                msg.what = PubString.SHOW_MESSAGE;
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onReturnCancelCheckCardResult(boolean b) {

        }

        @Override
        public void onReturnEncryptDataResult(String s, String s1) {

        }

        @Override
        public void onReturnDeviceInfo(Hashtable<String, String> hashtable) {

        }

        @Override
        public void onReturnStartEmvResult(EmvSwipeController.StartEmvResult startEmvResult, String s) {

        }

        @Override
        public void onRequestOnlineProcess(String tlv) {
            String content = "";
            // The device sends its online request as a TLV string; decodeTlv turns it into named
            // fields, which are read below.
            Hashtable<String, String> decodeData = EmvSwipeController.decodeTlv(tlv);
            Object[] keys = decodeData.keySet().toArray();
            Arrays.sort(keys);
            for (Object key : keys) {
                String value = decodeData.get(key);
                content = content + key + ": " + value + "\n";
            }

            String encTrack2 = decodeData.get("encTrack2Eq");
            String maskedPan = decodeData.get("maskedPAN");
            String randomNumber = decodeData.get("encTrack2EqRandomNumber");
            String cardSeriNo;
            // Tag 5F34 is the EMV PAN sequence number. When present it is left-padded with one
            // "0", so "01" becomes "001"; when absent the serial is empty.
            if (decodeData.get("5f34") == null) {
                cardSeriNo = "";
            } else {
                cardSeriNo = "0" + decodeData.get("5f34");
            }
            String ic55Data = decodeData.get("encOnlineMessage");
            // Keeps the first 16 characters of the KSN; the call requires onlineMessageKsn to be
            // present and at least 16 characters long.
            String ksn = decodeData.get("onlineMessageKsn").substring(0, 16);

            Message msg = new Message();
            // Chip read: the card type is set to 1 and the entry mode to 8, unlike the 0 and 4 set
            // for a stripe read.
            data.cardType = 1;
            PubString.currentEntryMode = 8;
            data.cardSerial = cardSeriNo;
            if (ic55Data != null && ic55Data.length() > 0) {
                // The IC data and track 2 are both decrypted with encTrack2EqRandomNumber; when no
                // IC data is present the field is set to empty rather than left from an earlier
                // read.
                data.emvDataInfo = DESUtil.des3DecodeData(randomNumber, ic55Data);
            } else {
                data.emvDataInfo = "";
            }
            data.ksn = ksn;
            data.tracks = DESUtil.des3DecodeData(randomNumber, encTrack2);

            // Same track check as the stripe path, but the PAN comes from maskedPAN and the expiry
            // date is taken from the track itself instead of a separate field.
            if (data.tracks.matches("^\\d+D\\d+")) {
                data.pan = maskedPan;
                // expiry date (YYMM) follows the 'D' separator in track 2
                int index = data.tracks.indexOf('D');
                if (index >= 0) {
                    // Takes the four characters after D. For "6222001234567890D2512101" the index
                    // is 16 and the result is "2512"; this needs at least four digits after the
                    // separator.
                    data.expDate = data.tracks.substring(index + 1, index + 5);
                } else {
                    data.expDate = "";
                }
                data.mac = "8888888888888888";
                data.cardHolderName = decodeData.get("cardholderName");

                LogUtils.dking("ksn = " + ksn);
                LogUtils.dking("mac = " + data.mac);
                LogUtils.dking("cardSeriNo = " + data.cardSerial);

                // tag 8A (authorisation response code) = "00"
                emvSwipeController.sendOnlineProcessResult("8A023030");
                // The online result is sent to the device before the caller is told the read is
                // complete; on a parse failure no online result is sent.
                msg.what = PubString.READ_CARD_COMPLETE;
                handler.sendMessage(msg);
            } else {
                // Reports the same parse-error code (114) and resource string as the stripe path.
                msg.what = 114;
                msg.obj = mContext.getString(R.string.card_parse_error);
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onRequestDisplayText(EmvSwipeController.DisplayText displayText) {

        }

        @Override
        public void onRequestClearDisplay() {

        }

        @Override
        public void onRequestReferProcess(String s) {

        }

        @Override
        public void onRequestSelectApplication(ArrayList<String> appList) {
            LogUtils.dking("onRequestSelectApplication");
        }

        @Override
        public void onRequestSetAmount() {
            LogUtils.dking("onRequestSetAmount");
            // Answers the device's amount request with fixed values, not with the transaction info
            // held by the superclass.
            emvSwipeController.setAmount("1", "0156", "156", EmvSwipeController.TransactionType.PAYMENT);

        }

        @Override
        public void onRequestPinEntry() {
            LogUtils.dking("onRequestPinEntry");
            // The device's PIN request is answered automatically with a fixed value, so no PIN
            // prompt is shown during the read.
            emvSwipeController.sendPinEntryResult("000000");
        }

        @Override
        public void onRequestVerifyID(String s) {

        }

        @Override
        public void onRequestCheckServerConnectivity() {
            LogUtils.dking("onRequestCheckServerConnectivity");
            // Reports that the server is reachable without checking, which lets the EMV flow
            // continue to the online request.
            emvSwipeController.sendServerConnectivity(true);
        }

        @Override
        public void onRequestFinalConfirm() {
            LogUtils.dking("onRequestFinalConfirm");
            // Confirms automatically so the flow reaches onRequestOnlineProcess without user
            // input.
            emvSwipeController.sendFinalConfirmResult(true);
        }

        @Override
        public void onRequestAdviceProcess(String s) {

        }

        @Override
        public void onRequestTerminalTime() {

        }

        @Override
        public void onReturnEmvCardDataResult(boolean b, String s) {

        }

        @Override
        public void onReturnEmvCardBalance(boolean b, String s) {

        }

        @Override
        public void onReturnEmvLoadLog(String[] strings) {

        }

        @Override
        public void onReturnEmvTransactionLog(String[] strings) {

        }

        @Override
        public void onReturnCAPKList(List<CAPK> list) {

        }

        @Override
        public void onReturnCAPKDetail(CAPK capk) {

        }

        @Override
        public void onReturnCAPKLocation(String s) {

        }

        @Override
        public void onReturnUpdateCAPKResult(boolean b) {

        }

        @Override
        public void onReturnUpdateTerminalSettingResult(EmvSwipeController.TerminalSettingStatus terminalSettingStatus) {

        }

        @Override
        public void onReturnReadTerminalSettingResult(EmvSwipeController.TerminalSettingStatus terminalSettingStatus,
                                                      String s) {

        }

        @Override
        public void onReturnEmvReportList(Hashtable<String, String> hashtable) {

        }

        @Override
        public void onReturnEmvReport(String s) {

        }

        @Override
        public void onReturnEncryptPinResult(Hashtable<String, String> hashtable) {

        }

        @Override
        public void onReturnEmvCardNumber(String s) {

        }

        @Override
        public void onReturnPowerOnNfcResult(boolean b, String s, int i) {

        }

        @Override
        public void onReturnPowerOffNfcResult(boolean b) {

        }

        @Override
        public void onReturnNfcDataResult(EmvSwipeController.NfcDataExchangeStatus nfcDataExchangeStatus, String s,
                                          int i) {

        }

        @Override
        public void onReturnKsn(Hashtable<String, String> hashtable) {
            String sn = "";
            // A missing pinKsn becomes an empty string, so the stored value and the bundle never
            // hold null.
            if (hashtable.get("pinKsn") == null) {
                sn = "";
            } else {
                sn = hashtable.get("pinKsn");
            }
            LogUtils.dking("ksn = " + sn);

            // The serial is stored under the "bluetoothName" preference key on both bind and
            // serial-number requests.
            SharedPreferencesUtil.getInstance(mContext).putKey("bluetoothName", sn);

            Message msg = Message.obtain();
            // The reply depends on which entry point made the request: a bind sends only the 111
            // code, while a serial request also sends the value under "sncode".
            if (BIND_KSN == getKSNType) {
                msg.what = 111;
                handler.sendMessage(msg);
            } else {
                msg.what = PubString.GET_SN_CODE_COMPLETE;
                Bundle bundle = new Bundle();
                bundle.putString("sncode", sn);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onBatteryLow(EmvSwipeController.BatteryStatus batteryStatus) {
            // Only LOW and CRITICALLY_LOW show a short toast; any other status is ignored.
            if (batteryStatus == EmvSwipeController.BatteryStatus.LOW) {
                Toast.makeText(mContext, mContext.getString(R.string.battery_low), Toast.LENGTH_SHORT).show();
            } else if (batteryStatus == EmvSwipeController.BatteryStatus.CRITICALLY_LOW) {
                Toast.makeText(mContext, mContext.getString(R.string.battery_critically_low), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onAutoConfigProgressUpdate(double percentage) {
            if (progressDialog != null) {
                // The percentage is truncated to an int, so 99.7 shows as 99.
                progressDialog.setProgress((int) percentage);
            }
        }

        @Override
        public void onAutoConfigCompleted(boolean isDefaultSettings, String settings) {
            // The dialog is dismissed and the field cleared so later progress callbacks do
            // nothing.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            String strringPath = PubString.path + PubString.fileName;
            File file = new File(strringPath);
            Message msg = Message.obtain();
            msg.what = PubString.AUTO_CONFIG;

            // An existing file is deleted and recreated, so the new settings replace the old ones
            // instead of being appended. initController reads this same path the next time a
            // controller is built.
            if (file.exists()) {
                file.delete();
            }
            try {
                file.createNewFile();
                FileOutputStream outputStream = new FileOutputStream(strringPath, false);
                outputStream.write(settings.getBytes());
                outputStream.flush();
                outputStream.close();
                // The success string is set only after the write and close both finish; any
                // exception sends the failure string instead. AUTO_CONFIG is sent in either case.
                msg.obj = mContext.getString(R.string.auto_config_completed);
            } catch (Exception e) {
                e.printStackTrace();
                msg.obj = mContext.getString(R.string.auto_config_failed);
            }
            handler.sendMessage(msg);
        }

        @Override
        public void onAutoConfigError(EmvSwipeController.AutoConfigError autoConfigError) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            Message msg = Message.obtain();
            msg.what = PubString.AUTO_CONFIG;
            // Only two errors have their own text; any other error still sends AUTO_CONFIG, but
            // with a null obj.
            if (autoConfigError == EmvSwipeController.AutoConfigError.PHONE_NOT_SUPPORTED) {
                msg.obj = mContext.getString(R.string.auto_config_error_phone_not_supported);
            } else if (autoConfigError == EmvSwipeController.AutoConfigError.INTERRUPTED) {
                msg.obj = mContext.getString(R.string.auto_config_error_interrupted);
            }
            handler.sendMessage(msg);
        }

        @Override
        public void onNoDeviceDetected() {

        }

        @Override
        public void onDevicePlugged() {

        }

        @Override
        public void onDeviceUnplugged() {

        }

        @Override
        public void onDeviceHere(boolean b) {

        }

        @Override
        public void onError(EmvSwipeController.Error error) {
            // Timeouts and communication errors are reported as a finished serial-number request
            // with an empty "sncode", whatever request was pending; any other error sends nothing.
            if (error == EmvSwipeController.Error.TIMEOUT || error == EmvSwipeController.Error.COMM_ERROR) {
                Message msg = Message.obtain();
                msg.what = PubString.GET_SN_CODE_COMPLETE;
                Bundle bundle = new Bundle();
                bundle.putString("sncode", "");
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onPowerDown() {

        }
    }
}
