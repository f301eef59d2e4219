// Stand-in for the Elvotro Bluetooth-reader SDK (not served by any registry): the command controller,
// written from the app's calls (ElvotroBuletoothNotPwdConnectMethod - the I21B reader without PIN pad -
// and ElvotroNewBluetoothActivityMethod - the M7A reader with PIN pad). It behaves as the reader with a
// card in it. Only the members the app uses are here. Commands block the calling thread, as the real ones.
//
// Handing over the reader and the card (test or start):
//   - the reader is a paired Bluetooth device: searchDevices() reports each bonded device of the default
//     BluetoothAdapter (Robolectric: shadowOf(adapter).setBondedDevices(...)) as DeviceInfo(name, address),
//     then discoverComplete(); openDevice(address) connects to it;
//   - BLECommandController.insertCard(pan, track2, expiry, pin) - a chip card goes in (track2 "6222...D2512101...");
//   - BLECommandController.swipeCard(pan, track2, expiry, pin)  - a magnetic-stripe card is swiped;
//   - BLECommandController.removeCard().
// pin is what the card holder types on the reader's keypad (null or "" = no PIN); the I21B reader has
// no keypad and ignores it. With no card, a card command waits its timeout and returns Return_Result 0x01;
// Get_CommExit() ends the wait with 0x0E.
// Keys: Get_TMK loads the terminal master key (first 16 bytes); Get_RenewKey loads the PIN, MAC and track
// keys, each given encrypted under it (first 16 bytes of each are decrypted). The PIN is returned as an
// ISO 9564 format-0 block 3DES-encrypted under the PIN key, MACs are ANSI X9.19 under the MAC key.
// Track 2 (hex nibbles, 'D' separator, padded with 'F') is encrypted 3DES-ECB with the reader's factory
// track keys: the I21B reader under a session key derived from its key and Return_PSAMRandom + "FF313233"
// (left half: factor encrypted, right half: inverted factor encrypted), the M7A reader under its key;
// statEmvSwiper also hands it in clear (Return_Track2, read by ElvotroBluetoothConnectMethod).
// updateTerminalParameters keeps the CA public keys (type 0) and AIDs (type 1) the app downloads.
package com.elvotro.protol.android;

import static com.braridex.stub.reader.CardReaderKit.des3;
import static com.braridex.stub.reader.CardReaderKit.fromHex;
import static com.braridex.stub.reader.CardReaderKit.padF;
import static com.braridex.stub.reader.CardReaderKit.pinBlock;
import static com.braridex.stub.reader.CardReaderKit.randomBytes;
import static com.braridex.stub.reader.CardReaderKit.toHex;
import static com.braridex.stub.reader.CardReaderKit.x919;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.braridex.stub.reader.CardReaderKit;
import com.braridex.stub.reader.CardReaderKit.Card;
import com.elvotro.android.bluetooth.DeviceInfo;
import com.elvotro.android.bluetooth.DeviceSearchListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;


public class BLECommandController {
    /** Factory track keys of the two readers (the app's DESUtil holds the same). */
    private static final String I21B_TRACK_KEY = "6D8F1A3C5E7B9D0F2143658799ABCDEF";
    private static final String M7A_TRACK_KEY = "3C5E7A9B1D2F40618A9CB3D5E7F90214";

    private static final byte OK = 0x00;
    private static final byte TIMEOUT = 0x01;
    private static final byte FAILED = 0x02;
    private static final byte CANCELLED = 0x0E;

    private static final Object LOCK = new Object();
    private static Card card;
    private static BLECommandController instance;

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
        synchronized (LOCK) {
            card = c;
            LOCK.notifyAll();
        }
    }

    public static BLECommandController GetInstance(Context context, CommunicationListener listener) {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new BLECommandController();
            }
            instance.listener = listener;
            return instance;
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private CommunicationListener listener;
    private DeviceSearchListener searchListener;
    private volatile boolean connected;
    private volatile boolean cancelled;
    private byte[] tmk;
    private byte[] pinKey;
    private byte[] macKey;
    private final Map<Integer, byte[]> caKeys = new HashMap<Integer, byte[]>();
    private final Map<Integer, byte[]> aids = new HashMap<Integer, byte[]>();

    private BLECommandController() {
    }

    public void setConectStyle(boolean style) {
    }

    public void searchDevices(DeviceSearchListener l) {
        searchListener = l;
        main.post(new Runnable() {
            @Override
            public void run() {
                DeviceSearchListener l = searchListener;
                if (l == null) {
                    return;
                }
                List<DeviceInfo> found = new ArrayList<DeviceInfo>();
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                try {
                    Set<BluetoothDevice> bonded = adapter == null ? null : adapter.getBondedDevices();
                    if (bonded != null) {
                        for (BluetoothDevice d : bonded) {
                            found.add(new DeviceInfo(d.getName(), d.getAddress()));
                        }
                    }
                } catch (SecurityException e) {
                    // no permission: nothing found
                }
                for (DeviceInfo d : found) {
                    l.discoverOneDevice(d);
                }
                if (searchListener == l) {
                    searchListener = null;
                    l.discoverComplete();
                }
            }
        });
    }

    public void stopSearchDevices() {
        searchListener = null;
    }

    /** Connects to the reader with this Bluetooth address; 0 on success. */
    public int openDevice(String identifier) {
        if (identifier == null || identifier.length() == 0) {
            return -1;
        }
        connected = true;
        return 0;
    }

    public boolean isConnected() {
        return connected;
    }

    public void closeDevice() {
        connected = false;
    }

    public void release() {
        connected = false;
        synchronized (LOCK) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    public void Get_CommExit() {
        synchronized (LOCK) {
            cancelled = true;
            LOCK.notifyAll();
        }
    }

    public CommandReturn Get_TMK(byte[] key) {
        CommandReturn r = new CommandReturn();
        if (!connected || key == null || key.length < 16) {
            r.Return_Result = FAILED;
            return r;
        }
        tmk = copy16(key);
        return r;
    }

    public CommandReturn Get_RenewKey(byte[] pin, byte[] mac, byte[] track) {
        CommandReturn r = new CommandReturn();
        if (!connected || tmk == null || pin == null || mac == null || pin.length < 16 || mac.length < 16) {
            r.Return_Result = FAILED;
            return r;
        }
        try {
            pinKey = des3(Cipher.DECRYPT_MODE, tmk, copy16(pin));
            macKey = des3(Cipher.DECRYPT_MODE, tmk, copy16(mac));
        } catch (Exception e) {
            r.Return_Result = FAILED;
        }
        return r;
    }

    /** Loads an EMV terminal parameter into the reader: type 0 a CA public key, 1 an AID, in slot index. */
    public CommandReturn updateTerminalParameters(int type, int index, byte[] data) {
        CommandReturn r = new CommandReturn();
        if (!connected || data == null || data.length == 0 || (type != 0 && type != 1)) {
            r.Return_Result = FAILED;
            return r;
        }
        (type == 0 ? caKeys : aids).put(index, data.clone());
        return r;
    }

    /** Waits for a card and reports its number and expiry. */
    public CommandReturn Get_CardTrack(int timeoutSeconds) {
        CommandReturn r = new CommandReturn();
        Card c = waitCard(r, timeoutSeconds);
        if (c != null) {
            r.CardType = c.chip ? 1 : 0;
            r.Return_ENCCardNo = c.pan.getBytes();
            r.cardexpiryDate = c.expiry.getBytes();
        }
        return r;
    }

    /** I21B reader: reads the card; track 2 encrypted under the random-derived session key. */
    public CommandReturn statEmvSwiperI21(byte mode, byte[] flags, byte[] random, String amount, Object extra,
                                          int timeoutSeconds, TransactionInfo info, ProtocolType protocolType) {
        CommandReturn r = new CommandReturn();
        Card c = waitCard(r, timeoutSeconds);
        if (c == null) {
            return r;
        }
        try {
            byte[] rnd = randomBytes(4);
            byte[] session = sessionKey(rnd);
            byte[] track = fromHex(padF(c.track2));
            r.Return_PSAMRandom = rnd;
            r.Return_PSAMTrack = des3(Cipher.ENCRYPT_MODE, session, track);
            r.Return_PSAMMAC = x919(macKey != null ? macKey : session, track);
            fillCard(r, c, amount, info);
        } catch (Exception e) {
            r.Return_Result = FAILED;
        }
        return r;
    }

    /** M7A reader: reads the card and takes the PIN on its keypad. */
    public CommandReturn statEmvSwiper(int a, int b, int c1, int d, byte[] flags, Object extra, String amount,
                                       Object extra2, int timeoutSeconds, TransactionInfo info) {
        CommandReturn r = new CommandReturn();
        Card c = waitCard(r, timeoutSeconds);
        if (c == null) {
            return r;
        }
        try {
            byte[] track = fromHex(padF(c.track2));
            r.Return_PSAMTrack = des3(Cipher.ENCRYPT_MODE, fromHex(M7A_TRACK_KEY), track);
            r.Return_Track2 = track;
            r.Return_ENCCardNo = c.pan.getBytes();
            r.cardexpiryDate = c.expiry.getBytes();
            if (c.pin == null || c.pin.length() == 0) {
                r.Return_PSAMPIN = fromHex("FFFFFFFFFFFFFFFF");
            } else {
                if (listener != null) {
                    listener.onWaitingPin();
                }
                if (pinKey == null) {
                    r.Return_Result = FAILED;
                    return r;
                }
                r.Return_PSAMPIN = des3(Cipher.ENCRYPT_MODE, pinKey, pinBlock(c.pin, c.pan));
            }
            if (macKey != null) {
                r.Return_PSAMMAC = x919(macKey, track);
            }
            fillCard(r, c, amount, info);
        } catch (Exception e) {
            r.Return_Result = FAILED;
        }
        return r;
    }

    /** ANSI X9.19 MAC of data under the MAC key. */
    public CommandReturn Get_MAC(int keyIndex, int mode, Object extra, byte[] data) {
        CommandReturn r = new CommandReturn();
        if (!connected || macKey == null || data == null) {
            r.Return_Result = FAILED;
            return r;
        }
        try {
            r.Return_PSAMMAC = x919(macKey, data);
        } catch (Exception e) {
            r.Return_Result = FAILED;
        }
        return r;
    }

    // ---- reader-side helpers ----

    private Card waitCard(CommandReturn r, int timeoutSeconds) {
        if (!connected) {
            r.Return_Result = FAILED;
            return null;
        }
        if (listener != null) {
            listener.onWaitingcard();
        }
        long deadline = System.currentTimeMillis() + timeoutSeconds * 1000L;
        synchronized (LOCK) {
            cancelled = false;
            while (card == null && !cancelled) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                try {
                    LOCK.wait(left);
                } catch (InterruptedException e) {
                    cancelled = true;
                }
            }
            if (cancelled) {
                cancelled = false;
                r.Return_Result = CANCELLED;
                return null;
            }
            if (card == null) {
                r.Return_Result = TIMEOUT;
                if (listener != null) {
                    listener.onTimeout();
                }
                return null;
            }
            if (card.chip && listener != null) {
                listener.onICWaitingOper();
            }
            return card;
        }
    }

    private void fillCard(CommandReturn r, Card c, String amount, TransactionInfo info) {
        r.CardType = c.chip ? 1 : 0;
        if (c.chip) {
            r.CardSerial = new byte[] {0x01};
            String date = info != null && info.dateTime != null && info.dateTime.dateTime != null
                    && info.dateTime.dateTime.length() >= 6
                    ? info.dateTime.dateTime.substring(info.dateTime.dateTime.length() - 6)
                    : new SimpleDateFormat("yyMMdd", Locale.US).format(new Date());
            String type = info != null && info.type != null && info.type.type != null ? info.type.type : "00";
            r.emvDataInfo = fromHex(CardReaderKit.iccData(amount, date, type));
        }
    }

    private static byte[] sessionKey(byte[] rnd) {
        return CardReaderKit.sessionKey(fromHex(I21B_TRACK_KEY), fromHex(toHex(rnd) + "FF313233"));
    }

    private static byte[] copy16(byte[] b) {
        return CardReaderKit.copy(b, 0, 16);
    }
}
