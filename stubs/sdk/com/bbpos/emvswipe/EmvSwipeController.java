// Stand-in for the BBPOS EmvSwipe audio-reader SDK (not served by any registry): the controller, its
// listener and enums, written from the app's calls (BBAudioConnectMethod). It behaves as the audio
// reader with a card in it. Only the members the app uses are here.
//
// Handing over the reader and the card (test or start):
//   EmvSwipeController.plugIn("FFFF0102030405060708")            - a reader with this KSN is plugged in
//   EmvSwipeController.insertCard(pan, track2, expiry, pin)      - a chip card goes in (track2 "6222...D2512101...")
//   EmvSwipeController.swipeCard(pan, track2, expiry, pin)       - a magnetic-stripe card is swiped
//   EmvSwipeController.removeCard()
// With no reader plugged in, getKsn() reports Error.COMM_ERROR. With no card, checkCard() waits and after
// CHECK_CARD_TIMEOUT_MS reports CheckCardResult.NONE (timeout), as the reader does.
// Track 2 and the ICC data are encrypted the reader's way: 3DES-ECB under a key made of the random number
// that is reported beside them (repeated to 16 bytes), track 2 as hex nibbles ('D' separator) padded with
// 'F' (the ICC data likewise). The app answers the reader's PIN request itself. maskedPAN carries the PAN
// in clear (padded with 'F'), as the app uses it as the card number.
// Callbacks come on the main thread, as from the real SDK.
package com.bbpos.emvswipe;

import static com.braridex.stub.reader.CardReaderKit.fromHex;
import static com.braridex.stub.reader.CardReaderKit.padF;
import static com.braridex.stub.reader.CardReaderKit.randomHex;
import static com.braridex.stub.reader.CardReaderKit.tlv;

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

public class EmvSwipeController {

    public enum AutoConfigError { PHONE_NOT_SUPPORTED, INTERRUPTED }

    public enum BatteryStatus { LOW, CRITICALLY_LOW }

    public enum CheckCardMode { INSERT, SWIPE_OR_INSERT }

    public enum CheckCardResult { NONE, ICC, MCR, BAD_SWIPE, NO_RESPONSE }

    public enum Error { COMM_ERROR, TIMEOUT }

    public enum TransactionType { PAYMENT }

    public enum TransactionResult { APPROVED, DECLINED, TERMINATED, CANCEL }

    public enum DisplayText { }

    public enum NfcDataExchangeStatus { }

    public enum StartEmvResult { SUCCESS }

    public enum TerminalSettingStatus { }

    public interface EmvSwipeControllerListener {
        void onWaitingForCard(CheckCardMode checkCardMode);
        void onReturnReversalData(String tlv);
        void onReturnBatchData(String tlv);
        void onReturnTransactionResult(TransactionResult transactionResult);
        void onReturnTransactionResult(TransactionResult transactionResult, Hashtable<String, String> data);
        void onReturnTransactionLog(String tlv);
        void onReturnPowerOnIccResult(boolean isSuccess, String ksn, String atr, int atrLength);
        void onReturnPowerOffIccResult(boolean isSuccess);
        void onReturnApduResult(boolean isSuccess, String apdu, int apduLength);
        void onReturnApduResultWithPkcs7Padding(boolean isSuccess, String apdu);
        void onReturnViposExchangeApduResult(String apdu);
        void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> data);
        void onReturnCheckCardResult(CheckCardResult checkCardResult, Hashtable<String, String> decodeData);
        void onReturnCancelCheckCardResult(boolean isSuccess);
        void onReturnEncryptDataResult(String encData, String ksn);
        void onReturnDeviceInfo(Hashtable<String, String> deviceInfo);
        void onReturnStartEmvResult(StartEmvResult startEmvResult, String ksn);
        void onRequestOnlineProcess(String tlv);
        void onRequestDisplayText(DisplayText displayText);
        void onRequestClearDisplay();
        void onRequestReferProcess(String pan);
        void onRequestSelectApplication(ArrayList<String> appList);
        void onRequestSetAmount();
        void onRequestPinEntry();
        void onRequestVerifyID(String tlv);
        void onRequestCheckServerConnectivity();
        void onRequestFinalConfirm();
        void onRequestAdviceProcess(String tlv);
        void onRequestTerminalTime();
        void onReturnEmvCardDataResult(boolean isSuccess, String tlv);
        void onReturnEmvCardBalance(boolean isSuccess, String balance);
        void onReturnEmvLoadLog(String[] logs);
        void onReturnEmvTransactionLog(String[] logs);
        void onReturnCAPKList(List<CAPK> capkList);
        void onReturnCAPKDetail(CAPK capk);
        void onReturnCAPKLocation(String location);
        void onReturnUpdateCAPKResult(boolean isSuccess);
        void onReturnUpdateTerminalSettingResult(TerminalSettingStatus status);
        void onReturnReadTerminalSettingResult(TerminalSettingStatus status, String value);
        void onReturnEmvReportList(Hashtable<String, String> data);
        void onReturnEmvReport(String tlv);
        void onReturnEncryptPinResult(Hashtable<String, String> data);
        void onReturnEmvCardNumber(String cardNumber);
        void onReturnPowerOnNfcResult(boolean isSuccess, String cardInfo, int length);
        void onReturnPowerOffNfcResult(boolean isSuccess);
        void onReturnNfcDataResult(NfcDataExchangeStatus status, String data, int length);
        void onReturnKsn(Hashtable<String, String> ksnTable);
        void onBatteryLow(BatteryStatus batteryStatus);
        void onAutoConfigProgressUpdate(double percentage);
        void onAutoConfigCompleted(boolean isDefaultSettings, String autoConfigSettings);
        void onAutoConfigError(AutoConfigError autoConfigError);
        void onNoDeviceDetected();
        void onDevicePlugged();
        void onDeviceUnplugged();
        void onDeviceHere(boolean isHere);
        void onError(Error error);
        void onPowerDown();
    }

    /** How long checkCard() waits for a card. */
    public static final long CHECK_CARD_TIMEOUT_MS = 60000L;

    /**
     * The reader and the card live in static fields that every controller shares. They are set
     * through plugIn, insertCard, swipeCard and removeCard, which the real SDK does not have;
     * there the reader reports what is physically plugged in and inserted.
     */
    private static final Object LOCK = new Object();
    private static String deviceKsn;
    private static Card card;
    private static EmvSwipeController instance;

    /** Plugs a reader with this KSN into the audio jack; null unplugs it. */
    public static void plugIn(String ksn) {
        synchronized (LOCK) {
            deviceKsn = ksn;
        }
    }

    /** A chip card is inserted. expiry is YYMM; pin may be null (no PIN). */
    public static void insertCard(String pan, String track2, String expiry, String pin) {
        handCard(new Card(pan, track2, expiry, pin, true));
    }

    /** A magnetic-stripe card is swiped. */
    public static void swipeCard(String pan, String track2, String expiry, String pin) {
        handCard(new Card(pan, track2, expiry, pin, false));
    }

    public static void removeCard() {
        synchronized (LOCK) {
            card = null;
        }
    }

    private static void handCard(Card c) {
        EmvSwipeController waiting;
        synchronized (LOCK) {
            card = c;
            waiting = instance;
        }
        if (waiting != null) {
            waiting.main.post(new Runnable() {
                @Override
                public void run() {
                    EmvSwipeController w = instance;
                    if (w != null && w.waitingForCard) {
                        w.cardArrived();
                    }
                }
            });
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private EmvSwipeControllerListener listener;
    private boolean audioStarted;
    private boolean waitingForCard;
    private boolean autoConfiguring;
    private String autoConfig;
    private Card current;
    private String amount;
    private String randomNumber;
    private final Runnable checkCardTimeout = new Runnable() {
        @Override
        public void run() {
            if (waitingForCard) {
                waitingForCard = false;
                listener.onReturnCheckCardResult(CheckCardResult.NONE, null);
            }
        }
    };

    private EmvSwipeController(Context context, EmvSwipeControllerListener listener) {
        this.listener = listener;
    }

    public static EmvSwipeController getInstance(Context context, EmvSwipeControllerListener listener) {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new EmvSwipeController(context, listener);
            } else {
                instance.listener = listener;
            }
            return instance;
        }
    }

    /**
     * Only raises the flag that getKsn and checkCard test. No audio channel is opened, unlike the
     * real SDK, which drives the reader through the headphone jack.
     */
    public void startAudio() {
        audioStarted = true;
    }

    public void stopAudio() {
        audioStarted = false;
        waitingForCard = false;
        main.removeCallbacks(checkCardTimeout);
    }

    /**
     * Besides stopping, this drops the singleton, so the next getInstance builds a new controller.
     * The static reader and card set by plugIn and insertCard survive it.
     */
    public void resetEmvSwipeController() {
        stopAudio();
        synchronized (LOCK) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    /**
     * The settings are only stored and never applied to any audio link, unlike the real SDK;
     * startAutoConfig overwrites them.
     */
    public void setAutoConfig(String settings) {
        autoConfig = settings;
    }

    /** Tunes the audio link to this phone; reports progress, then the settings string. */
    public void startAutoConfig() {
        // No signal tuning happens here. Four fixed 25% steps and a result are posted at once, and
        // the settings string is built from the phone model and the plugged KSN. With no reader,
        // no progress is sent and PHONE_NOT_SUPPORTED follows.
        autoConfiguring = true;
        final String ksn = ksn();
        for (int i = 1; i <= 4; i++) {
            final double p = i * 25.0;
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (autoConfiguring && ksn != null) {
                        listener.onAutoConfigProgressUpdate(p);
                    }
                }
            });
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!autoConfiguring) {
                    return;
                }
                autoConfiguring = false;
                if (ksn == null) {
                    listener.onAutoConfigError(AutoConfigError.PHONE_NOT_SUPPORTED);
                } else {
                    autoConfig = "model=" + android.os.Build.MODEL + ";device=" + ksn;
                    listener.onAutoConfigCompleted(false, autoConfig);
                }
            }
        });
    }

    public void cancelAutoConfig() {
        if (autoConfiguring) {
            autoConfiguring = false;
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAutoConfigError(AutoConfigError.INTERRUPTED);
                }
            });
        }
    }

    private static String ksn() {
        synchronized (LOCK) {
            return deviceKsn;
        }
    }

    public void getKsn() {
        final String ksn = ksn();
        main.post(new Runnable() {
            @Override
            public void run() {
                if (ksn == null || !audioStarted) {
                    listener.onError(Error.COMM_ERROR);
                    return;
                }
                Hashtable<String, String> t = new Hashtable<String, String>();
                t.put("pinKsn", ksn);
                t.put("trackKsn", ksn);
                t.put("emvKsn", ksn);
                listener.onReturnKsn(t);
            }
        });
    }

    public void checkCard() {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (ksn() == null || !audioStarted) {
                    listener.onError(Error.TIMEOUT);
                    return;
                }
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
            listener.onReturnCheckCardResult(CheckCardResult.ICC, null);
            return;
        }
        // The random number comes from this stub, not from reader hardware. The same value keys
        // encTrack2 and is handed over beside it.
        randomNumber = randomHex(8);
        Hashtable<String, String> d = new Hashtable<String, String>();
        d.put("ksn", ksn());
        d.put("PAN", current.pan);
        d.put("expiryDate", current.expiry);
        // Always empty here, whatever card is swiped.
        d.put("cardholderName", "");
        d.put("randomNumber", randomNumber);
        d.put("encTrack2", encrypt(randomNumber, padF(current.track2)));
        listener.onReturnCheckCardResult(CheckCardResult.MCR, d);
    }

    /** Runs the chip transaction: amount, PIN (answered by the app), server check, final confirm, online. */
    public void startEmv(Hashtable<String, Object> options) {
        main.post(new Runnable() {
            @Override
            public void run() {
                synchronized (LOCK) {
                    if (card == null || current == null || !current.chip) {
                        listener.onReturnCheckCardResult(CheckCardResult.NO_RESPONSE, null);
                        return;
                    }
                }
                listener.onReturnStartEmvResult(StartEmvResult.SUCCESS, ksn());
                listener.onRequestSetAmount();
            }
        });
    }

    public void setAmount(String amount, String cashbackAmount, String currencyCode, TransactionType type) {
        this.amount = amount;
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onRequestPinEntry();
            }
        });
    }

    public void sendPinEntryResult(String pin) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onRequestCheckServerConnectivity();
            }
        });
    }

    public void sendServerConnectivity(boolean isConnected) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onRequestFinalConfirm();
            }
        });
    }

    public void sendFinalConfirmResult(boolean isConfirmed) {
        if (!isConfirmed) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onReturnTransactionResult(TransactionResult.CANCEL);
                }
            });
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (current == null) {
                    listener.onReturnTransactionResult(TransactionResult.TERMINATED);
                    return;
                }
                randomNumber = randomHex(8);
                String t2 = current.track2;
                String date = new SimpleDateFormat("yyMMdd", Locale.US).format(new Date());
                String time = new SimpleDateFormat("HHmmss", Locale.US).format(new Date());
                String icc = CardReaderKit.iccData(amount, date, "00") + tlv("9F21", time);
                String online = tlv("C0", ksn() + "0000")
                        + tlv("C4", padF(current.pan))
                        + tlv("C5", encrypt(randomNumber, padF(t2)))
                        + tlv("C6", randomNumber)
                        + tlv("C2", encrypt(randomNumber, padF(icc)))
                        + tlv("5A", padF(current.pan))
                        + tlv("5F24", current.expiry + "31")
                        + tlv("5F34", "01");
                listener.onRequestOnlineProcess(online);
            }
        });
    }

    /** The host's reply: tag 8A "3030" (00) approves, anything else declines. */
    public void sendOnlineProcessResult(final String tlv) {
        main.post(new Runnable() {
            @Override
            public void run() {
                Hashtable<String, String> r = decodeTlv(tlv);
                boolean approved = "3030".equals(r.get("8a"));
                // The host reply is echoed back unchanged as batch data, rather than data produced
                // by a card.
                listener.onReturnBatchData(tlv);
                listener.onReturnTransactionResult(approved ? TransactionResult.APPROVED : TransactionResult.DECLINED);
            }
        });
    }

    /**
     * Decodes the reader's TLV: every tag under its lower-case hex name; the reader's own tags also under
     * their names (C0 onlineMessageKsn, C2 encOnlineMessage, C4 maskedPAN, C5 encTrack2Eq,
     * C6 encTrack2EqRandomNumber).
     */
    public static Hashtable<String, String> decodeTlv(String tlv) {
        Hashtable<String, String> out = CardReaderKit.decodeTlv(tlv);
        if (out.containsKey("c0")) out.put("onlineMessageKsn", out.get("c0"));
        if (out.containsKey("c2")) out.put("encOnlineMessage", out.get("c2"));
        if (out.containsKey("c4")) out.put("maskedPAN", out.get("c4").replace("F", ""));
        if (out.containsKey("c5")) out.put("encTrack2Eq", out.get("c5"));
        if (out.containsKey("c6")) out.put("encTrack2EqRandomNumber", out.get("c6"));
        return out;
    }

    // ---- reader-side helpers ----

    /** 3DES-ECB under the random number repeated to a 16-byte key. */
    private static String encrypt(String randomHex, String dataHex) {
        byte[] rnd = fromHex(randomHex);
        byte[] key = new byte[16];
        for (int i = 0; i < 16; i++) {
            key[i] = rnd[i % rnd.length];
        }
        return CardReaderKit.encryptHex(key, dataHex);
    }
}
