// Stand-in for the BBPOS WisePad Bluetooth-reader SDK (not served by any registry): the controller, its
// listener and enums, written from the app's calls (BBBluetoothConnectMethod). It behaves as the reader
// with a card in it. Only the members the app uses are here.
//
// Handing over the reader and the card (test or start):
//   - the reader is a paired Bluetooth device: startScan() reports the bonded devices of the default
//     BluetoothAdapter whose names start with one of the given names (Robolectric:
//     shadowOf(adapter).setBondedDevices(...)), then onScanTimeout after the scan time;
//   - WisePadController.setTransportKey(hex)   - the reader's factory transport key (16 bytes hex), under
//     which the app sends the PIN and data keys in checkCard();
//   - WisePadController.insertCard(pan, track2, expiry, pin) - a chip card goes in (track2 "6222...D2512101...");
//   - WisePadController.swipeCard(pan, track2, expiry, pin)  - a magnetic-stripe card is swiped;
//   - WisePadController.removeCard().
// pin is what the card holder types on the reader's keypad (null or "" = bypass).
// With no card, checkCard() waits and after CHECK_CARD_TIMEOUT_MS reports CheckCardResult.NONE.
// Encryption as the reader does it: track 2 (hex nibbles, 'D' separator, padded with 'F') and the ICC data
// (PKCS#7-padded) 3DES-ECB under the data key; the PIN as an ISO 9564 format-0 block under the PIN key.
// Both keys are the ones the app passed in checkCard(), decrypted with the transport key.
// Callbacks come on the main thread, as from the real SDK.
package com.bbpos.wisepad;

import static com.braridex.stub.reader.CardReaderKit.des3;
import static com.braridex.stub.reader.CardReaderKit.encryptHex;
import static com.braridex.stub.reader.CardReaderKit.fromHex;
import static com.braridex.stub.reader.CardReaderKit.hex2;
import static com.braridex.stub.reader.CardReaderKit.padF;
import static com.braridex.stub.reader.CardReaderKit.tlv;
import static com.braridex.stub.reader.CardReaderKit.toHex;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.braridex.stub.reader.CardReaderKit;
import com.braridex.stub.reader.CardReaderKit.Card;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.crypto.Cipher;

public class WisePadController {

    public enum BatteryStatus { LOW, CRITICALLY_LOW }

    public enum CheckCardMode { SWIPE_OR_INSERT }

    public enum CheckCardResult { NONE, ICC, NOT_ICC, BAD_SWIPE, MCR, NO_RESPONSE, TRACK2_ONLY }

    public enum CurrencyCharacter { YUAN }

    public enum DisplayText {
        AMOUNT_OK_OR_NOT, APPROVED, APPROVED_PLEASE_SIGN, AUTHORISING, CALL_YOUR_BANK, CANCEL_OR_ENTER,
        CAPK_LOADING_FAILED, CARD_ERROR, DECLINED, ENTER_AMOUNT, ENTER_PIN, INCORRECT_PIN, INSERT_CARD,
        INSERT_OR_SWIPE_CARD, INSERT_OR_SWIPE_CARD_OR_TAP_ANOTHER_CARD, INSERT_OR_TAP_CARD, LAST_PIN_TRY,
        MULTIPLE_CARDS_DETECTED, NOT_ACCEPTED, ONLINE_REQUIRED, PIN_OK, PLEASE_WAIT, PRESENT_ONLY_ONE_CARD,
        PROCESSING, PROCESSING_ERROR, REFER_TO_YOUR_PAYMENT_DEVICE, REMOVE_CARD, SELECT_ACCOUNT, TAP_CARD_AGAIN,
        TRANSACTION_TERMINATED, TRY_AGAIN, TRY_ANOTHER_INTERFACE, USE_CHIP_READER, USE_MAG_STRIPE, WELCOME
    }

    public enum EmvOption { START }

    public enum Error { INPUT_INVALID }

    public enum PhoneEntryResult { ENTERED, TIMEOUT, CANCEL, WRONG_LENGTH, BYPASS }

    public enum PinEntryResult { ENTERED, BYPASS, CANCEL, TIMEOUT, KEY_ERROR, NO_PIN }

    public enum PinEntrySource { KEYPAD }

    public enum PrintResult { }

    public enum StartEmvResult { SUCCESS }

    public enum TerminalSettingStatus {
        SUCCESS, TAG_NOT_FOUND, LENGTH_INCORRECT, TLV_INCORRECT, BOOTLOADER_NOT_SUPPORT, TAG_INCORRECT
    }

    public enum TransactionResult { APPROVED, DECLINED, CANCEL }

    public enum TransactionType { GOODS, INQUIRY }

    public interface WisePadControllerListener {
        void onWaitingReprintOrPrintNext();
        void onAudioDeviceNotFound();
        void onDevicePlugged();
        void onDeviceUnplugged();
        void onReturnScanResults(List<BluetoothDevice> devices);
        void onScanTimeout();
        void onScanStopped();
        void onConnected(BluetoothDevice device);
        void onDisconnected();
        void onReturnPrintResult(PrintResult printResult);
        void onReturnEncryptPinResult(Hashtable<String, String> result);
        void onReturnInjectSessionKeyResult(boolean isSuccess, Hashtable<String, String> result);
        void onReturnPowerOnIccResult(boolean isSuccess, String ksn, String atr, int atrLen);
        void onReturnPowerOffIccResult(boolean isSuccess);
        void onReturnApduResult(boolean isSuccess, String apdu, int apduLen);
        void onReturnApduResultWithPkcs7Padding(boolean isSuccess, String apdu);
        void onRequestPrintData(int printingStep, boolean isReprint);
        void onPrintDataCancelled();
        void onPrintDataEnd();
        void onError(Error errorState, String message);
        void onReturnEncryptDataResult(boolean isSuccess, Hashtable<String, String> result);
        void onRequestPinEntry(PinEntrySource pinEntrySource);
        void onWaitingForCard(CheckCardMode checkCardMode);
        void onReturnMagStripeCardNumber(CheckCardResult checkCardResult, String cardNumber);
        void onReturnCheckCardResult(CheckCardResult checkCardResult, Hashtable<String, String> decodeData);
        void onReturnCancelCheckCardResult(boolean isSuccess);
        void onReturnStartEmvResult(StartEmvResult result, String ksn);
        void onReturnDeviceInfo(Hashtable<String, String> deviceInfo);
        void onReturnTransactionResult(TransactionResult result);
        void onReturnTransactionResult(TransactionResult result, Hashtable<String, String> data);
        void onReturnBatchData(String tlv);
        void onReturnTransactionLog(String tlv);
        void onReturnReversalData(String tlv);
        void onReturnAmountConfirmResult(boolean isSuccess);
        void onReturnPinEntryResult(PinEntryResult pinEntryResult, Hashtable<String, String> data);
        void onReturnAmount(Hashtable<String, String> data);
        void onReturnUpdateTerminalSettingResult(TerminalSettingStatus status);
        void onReturnReadTerminalSettingResult(TerminalSettingStatus status, String value);
        void onReturnEnableInputAmountResult(boolean isSuccess);
        void onReturnDisableInputAmountResult(boolean isSuccess);
        void onReturnPhoneNumber(PhoneEntryResult result, String phoneNumber);
        void onReturnEmvCardBalance(boolean isSuccess, String balance);
        void onReturnEmvCardDataResult(boolean isSuccess, String tlv);
        void onReturnEmvCardNumber(String cardNumber);
        void onReturnEmvTransactionLog(String[] logs);
        void onReturnEmvLoadLog(String[] logs);
        void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> result);
        void onReturnViposExchangeApduResult(String result);
        void onRequestSelectApplication(ArrayList<String> appList);
        void onRequestSetAmount();
        void onRequestVerifyID(String tlv);
        void onRequestCheckServerConnectivity();
        void onRequestOnlineProcess(String tlv);
        void onRequestTerminalTime();
        void onRequestDisplayText(DisplayText displayText);
        void onRequestClearDisplay();
        void onRequestReferProcess(String pan);
        void onRequestAdviceProcess(String tlv);
        void onRequestFinalConfirm();
        void onRequestInsertCard();
        void onBatteryLow(BatteryStatus status);
    }

    /** How long checkCard() waits for a card. */
    public static final long CHECK_CARD_TIMEOUT_MS = 60000L;

    private static final Object LOCK = new Object();
    /**
     * The transport key and the card are static test hooks shared by every controller; the real
     * SDK has neither setter and reads the card from the device.
     */
    private static String transportKey;
    private static Card card;
    private static WisePadController instance;

    /** The reader's factory transport key (hex, 16 or 24 bytes). */
    public static void setTransportKey(String hex) {
        synchronized (LOCK) {
            transportKey = hex;
        }
    }

    public static void insertCard(String pan, String track2, String expiry, String pin) {
        handCard(new Card(pan, track2, expiry, pin, true));
    }

    public static void swipeCard(String pan, String track2, String expiry, String pin) {
        handCard(new Card(pan, track2, expiry, pin, false));
    }

    public static void removeCard() {
        synchronized (LOCK) {
            card = null;
        }
    }

    private static void handCard(Card c) {
        final WisePadController w;
        synchronized (LOCK) {
            card = c;
            w = instance;
        }
        if (w != null) {
            w.main.post(new Runnable() {
                @Override
                public void run() {
                    if (w.waitingForCard) {
                        w.cardArrived();
                    }
                }
            });
        }
    }

    /**
     * Empty here: there is no logging to switch on or off, unlike the real SDK, where this toggles
     * its debug log.
     */
    public static void setDebugLogEnabled(boolean enabled) {
    }

    public static WisePadController getInstance(Context context, WisePadControllerListener listener) {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new WisePadController();
            }
            instance.listener = listener;
            return instance;
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private WisePadControllerListener listener;
    private BluetoothDevice connected;
    private boolean waitingForCard;
    private boolean pinEntry;
    private Card current;
    private byte[] pinKey;
    private byte[] dataKey;
    private String amount;
    private String ksn;
    private final Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            listener.onScanTimeout();
        }
    };
    private final Runnable checkCardTimeout = new Runnable() {
        @Override
        public void run() {
            if (waitingForCard) {
                waitingForCard = false;
                listener.onReturnCheckCardResult(CheckCardResult.NONE, null);
            }
        }
    };

    private WisePadController() {
    }

    /**
     * Reports only already-bonded devices of the default adapter whose names start with one of the
     * given prefixes, with none of the discovery of nearby unpaired readers that a real Bluetooth
     * scan does. A missing Bluetooth permission gives an empty result. onScanTimeout still fires
     * after timeoutSeconds, e.g. 30 gives a delay of 30000 ms.
     */
    public void startScan(final String[] names, final int timeoutSeconds) {
        main.post(new Runnable() {
            @Override
            public void run() {
                List<BluetoothDevice> found = new ArrayList<BluetoothDevice>();
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                Set<BluetoothDevice> bonded = null;
                try {
                    bonded = adapter == null ? null : adapter.getBondedDevices();
                } catch (SecurityException e) {
                    bonded = null;
                }
                if (bonded != null) {
                    for (BluetoothDevice d : bonded) {
                        String name = d.getName();
                        if (name == null) {
                            continue;
                        }
                        for (String n : names) {
                            if (name.startsWith(n)) {
                                found.add(d);
                                break;
                            }
                        }
                    }
                }
                if (!found.isEmpty()) {
                    listener.onReturnScanResults(found);
                }
                main.postDelayed(scanTimeout, timeoutSeconds * 1000L);
            }
        });
    }

    public void stopScan() {
        main.removeCallbacks(scanTimeout);
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onScanStopped();
            }
        });
    }

    /**
     * No Bluetooth link is opened: the device is recorded and reported at once. The KSN is made
     * from its address instead of being reported by a reader: the 12 hex digits without colons,
     * padded with zeros to 20.
     */
    public void connect(final BluetoothDevice device) {
        main.post(new Runnable() {
            @Override
            public void run() {
                connected = device;
                String a = device.getAddress() == null ? "" : device.getAddress().replace(":", "");
                ksn = (a + "00000000000000000000").substring(0, 20);
                listener.onConnected(device);
            }
        });
    }

    public void disconnect() {
        main.post(new Runnable() {
            @Override
            public void run() {
                waitingForCard = false;
                main.removeCallbacks(checkCardTimeout);
                if (connected != null) {
                    connected = null;
                    listener.onDisconnected();
                }
            }
        });
    }

    /**
     * The PIN and data keys come from encPinKey and encDataKey in data, decrypted under the key
     * set by setTransportKey. Without that key, or with a key under 32 hex digits, the stub
     * reports INPUT_INVALID instead of waiting for a card.
     */
    public void checkCard(final Hashtable<String, Object> data) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (connected == null) {
                    listener.onReturnCheckCardResult(CheckCardResult.NO_RESPONSE, null);
                    return;
                }
                try {
                    pinKey = workKey((String) data.get("encPinKey"));
                    dataKey = workKey((String) data.get("encDataKey"));
                } catch (Exception e) {
                    pinKey = null;
                    dataKey = null;
                    listener.onError(Error.INPUT_INVALID, "key error");
                    return;
                }
                Object a = data.get("amount");
                amount = a == null ? null : a.toString();
                waitingForCard = true;
                listener.onWaitingForCard(CheckCardMode.SWIPE_OR_INSERT);
                boolean present;
                synchronized (LOCK) {
                    present = card != null;
                }
                if (present) {
                    cardArrived();
                } else {
                    main.postDelayed(checkCardTimeout, CHECK_CARD_TIMEOUT_MS);
                }
            }
        });
    }

    public void cancelCheckCard() {
        main.post(new Runnable() {
            @Override
            public void run() {
                boolean was = waitingForCard;
                waitingForCard = false;
                main.removeCallbacks(checkCardTimeout);
                listener.onReturnCancelCheckCardResult(was);
            }
        });
    }

    private void cardArrived() {
        waitingForCard = false;
        main.removeCallbacks(checkCardTimeout);
        synchronized (LOCK) {
            current = card;
        }
        if (current == null) {
            return;
        }
        if (current.chip) {
            listener.onReturnCheckCardResult(CheckCardResult.ICC, new Hashtable<String, String>());
            return;
        }
        Hashtable<String, String> d = new Hashtable<String, String>();
        d.put("ksn", ksn);
        d.put("PAN", current.pan);
        d.put("maskedPAN", current.pan);
        d.put("expiryDate", current.expiry);
        // Always empty here, whatever card is swiped.
        d.put("cardholderName", "");
        d.put("encTrack2", encryptHex(dataKey, padF(current.track2)));
        listener.onReturnCheckCardResult(CheckCardResult.MCR, d);
    }

    /** The card holder types the PIN on the reader. */
    public void startPinEntry(Hashtable<String, Object> data) {
        pinEntry = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!pinEntry) {
                    return;
                }
                pinEntry = false;
                if (current == null) {
                    listener.onReturnPinEntryResult(PinEntryResult.NO_PIN, null);
                } else if (current.pin == null || current.pin.length() == 0) {
                    listener.onReturnPinEntryResult(PinEntryResult.BYPASS, null);
                } else {
                    Hashtable<String, String> d = new Hashtable<String, String>();
                    d.put("epb", pinBlock(current.pin, current.pan));
                    d.put("ksn", ksn);
                    listener.onReturnPinEntryResult(PinEntryResult.ENTERED, d);
                }
            }
        });
    }

    public void cancelPinEntry() {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (pinEntry) {
                    pinEntry = false;
                    listener.onReturnPinEntryResult(PinEntryResult.CANCEL, null);
                }
            }
        });
    }

    public void startEmv(Hashtable<String, Object> data) {
        main.post(new Runnable() {
            @Override
            public void run() {
                boolean present;
                synchronized (LOCK) {
                    present = card != null;
                }
                if (!present || current == null || !current.chip) {
                    listener.onReturnCheckCardResult(CheckCardResult.NO_RESPONSE, null);
                    return;
                }
                listener.onReturnStartEmvResult(StartEmvResult.SUCCESS, ksn);
                listener.onRequestSetAmount();
            }
        });
    }

    /**
     * The amount confirmation is answered true at once. The PIN and final-confirm requests follow
     * in the same post, with no wait for the card holder on the reader.
     */
    public void setAmount(String amount, String cashbackAmount, String currencyCode, TransactionType type,
                          CurrencyCharacter[] currencyCharacters) {
        this.amount = amount;
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onReturnAmountConfirmResult(true);
                listener.onRequestPinEntry(PinEntrySource.KEYPAD);
                listener.onRequestFinalConfirm();
            }
        });
    }

    public void sendFinalConfirmResult(final boolean isConfirmed) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!isConfirmed || current == null) {
                    listener.onReturnTransactionResult(TransactionResult.CANCEL);
                    return;
                }
                String date = new SimpleDateFormat("yyMMdd", Locale.US).format(new Date());
                String time = new SimpleDateFormat("HHmmss", Locale.US).format(new Date());
                String icc = CardReaderKit.iccData(amount, date, "00") + tlv("9F21", time);
                String online = tlv("C4", padF(current.pan))
                        + tlv("C5", encryptHex(dataKey, padF(current.track2)))
                        + tlv("C2", encryptHex(dataKey, pkcs7(icc)))
                        + tlv("5A", padF(current.pan))
                        + tlv("5F24", current.expiry + "31")
                        + tlv("5F34", "01");
                if (current.pin != null && current.pin.length() > 0) {
                    online += tlv("99", pinBlock(current.pin, current.pan));
                }
                listener.onRequestOnlineProcess(online);
            }
        });
    }

    /** The host's reply: tag 8A "3030" (00) approves, anything else declines. */
    public void sendOnlineProcessResult(final String tlv) {
        main.post(new Runnable() {
            @Override
            public void run() {
                boolean approved = "3030".equals(decodeTlv(tlv).get("8a"));
                listener.onReturnTransactionResult(approved ? TransactionResult.APPROVED : TransactionResult.DECLINED);
            }
        });
    }

    /**
     * Decodes the reader's TLV: every tag under its lower-case hex name; the reader's own tags also under
     * their names (C2 encOnlineMessage, C4 maskedPAN, C5 encTrack2Eq).
     */
    public static Hashtable<String, String> decodeTlv(String tlv) {
        Hashtable<String, String> out = CardReaderKit.decodeTlv(tlv);
        if (out.containsKey("c2")) out.put("encOnlineMessage", out.get("c2"));
        if (out.containsKey("c4")) out.put("maskedPAN", out.get("c4").replace("F", ""));
        if (out.containsKey("c5")) out.put("encTrack2Eq", out.get("c5"));
        return out;
    }

    // ---- reader-side helpers ----

    private static byte[] workKey(String encKeyHex) {
        String tk;
        synchronized (LOCK) {
            tk = transportKey;
        }
        if (tk == null || encKeyHex == null || encKeyHex.length() < 32) {
            throw new IllegalArgumentException("no key");
        }
        return des3(Cipher.DECRYPT_MODE, fromHex(tk), fromHex(encKeyHex.substring(0, 32)));
    }

    private String pinBlock(String pin, String pan) {
        return toHex(des3(Cipher.ENCRYPT_MODE, pinKey, CardReaderKit.pinBlock(pin, pan)));
    }

    private static String pkcs7(String hex) {
        int n = 8 - (hex.length() / 2) % 8;
        StringBuilder sb = new StringBuilder(hex);
        for (int i = 0; i < n; i++) {
            sb.append(hex2(n));
        }
        return sb.toString();
    }
}
