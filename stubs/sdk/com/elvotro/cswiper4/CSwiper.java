// Stand-in for the Elvotro audio-reader SDK (not served by any registry): the audio reader controller,
// written from the app's calls (ElvotroAudioConnectMethod, ElvotroAudioConnectThread). It behaves as the
// reader with a card in it. Only the members the app uses are here.
//
// Handing over the reader and the card (test or start):
//   CSwiper.plugIn(ksn)                           - a reader with this KSN is plugged in (null unplugs it);
//                                                   a 16-character KSN is the model that encrypts track 2
//   CSwiper.insertCard(pan, track2, expiry, pin)  - a chip card goes in (track2 "6222...D2512101...")
//   CSwiper.swipeCard(pan, track2, expiry, pin)   - a magnetic-stripe card is swiped
//   CSwiper.removeCard()
// This reader has no PIN pad (the app asks the PIN on the phone), so pin is not used.
// With no reader, getKSN() returns null; with no card, statEmvSwiper waits its timeout, then onTimeout().
// Track 2 (hex nibbles, 'D' separator, padded with 'F') is encrypted 3DES-ECB under a session key
// derived from the reader's factory track key and the reported random number + "FF313233" (left half:
// the 8-byte factor encrypted, right half: the inverted factor encrypted); the MAC is a CBC-MAC of the
// track under the same key. Callbacks come on the main thread.
package com.elvotro.cswiper4;

import static com.braridex.stub.reader.CardReaderKit.des3;
import static com.braridex.stub.reader.CardReaderKit.fromHex;
import static com.braridex.stub.reader.CardReaderKit.padF;
import static com.braridex.stub.reader.CardReaderKit.randomHex;
import static com.braridex.stub.reader.CardReaderKit.toHex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.braridex.stub.reader.CardReaderKit;
import com.braridex.stub.reader.CardReaderKit.Card;
import com.elvotro.protol.android.ProtocolType;
import com.elvotro.protol.android.TransactionInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Cipher;

public class CSwiper {
    /** The reader's factory track key (the app's DESUtil holds the same). */
    private static final String FACTORY_TRACK_KEY = "6D8F1A3C5E7B9D0F2143658799ABCDEF";

    private static final Object LOCK = new Object();
    private static String deviceKsn;
    private static Card card;
    private static CSwiper instance;

    public static void plugIn(String ksn) {
        synchronized (LOCK) {
            deviceKsn = ksn;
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
        final CSwiper w;
        synchronized (LOCK) {
            card = c;
            w = instance;
        }
        if (w != null) {
            w.main.post(new Runnable() {
                @Override
                public void run() {
                    if (w.waiting) {
                        w.cardArrived();
                    }
                }
            });
        }
    }

    public static CSwiper GetInstance(Context context, CSwiperStateChangedListener listener) {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new CSwiper();
            }
            instance.listener = listener;
            return instance;
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private CSwiperStateChangedListener listener;
    private boolean waiting;
    private boolean emv;
    private String amount;
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            if (waiting) {
                waiting = false;
                listener.onTimeout();
            }
        }
    };

    private CSwiper() {
    }

    private static String ksn() {
        synchronized (LOCK) {
            return deviceKsn;
        }
    }

    /** Reads the reader's KSN; null when no reader answers. */
    public String getKSN() {
        String ksn = ksn();
        if (ksn == null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onNoDeviceDetected();
                }
            });
        }
        return ksn;
    }

    /** Stores one CA public key (flag 0) or AID (flag 1) parameter block; false when no reader answers. */
    public boolean updateTerminalParameters(int flag, int index, byte[] data) {
        return ksn() != null && data != null && data.length > 0;
    }

    /** Waits for a swipe (magnetic stripe only). */
    public void startCSwiper(int mode, byte[] random, Object extra, int timeoutSeconds) {
        start(false, null, timeoutSeconds);
    }

    /** Waits for a swipe or an inserted chip card. */
    public void statEmvSwiper(byte minSwipeTimes, byte[] flags, byte[] random, String amount, Object extra,
                              int timeoutSeconds, TransactionInfo info, ProtocolType protocolType) {
        start(true, amount, timeoutSeconds);
    }

    private void start(final boolean emv, final String amount, final int timeoutSeconds) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (ksn() == null) {
                    listener.onNoDeviceDetected();
                    return;
                }
                CSwiper.this.emv = emv;
                CSwiper.this.amount = amount;
                waiting = true;
                listener.onWaitingForCardSwipe();
                boolean present;
                synchronized (LOCK) {
                    present = card != null;
                }
                if (present) {
                    cardArrived();
                } else {
                    main.postDelayed(timeout, timeoutSeconds * 1000L);
                }
            }
        });
    }

    public void stopCSwiper() {
        main.post(new Runnable() {
            @Override
            public void run() {
                main.removeCallbacks(timeout);
                if (waiting) {
                    waiting = false;
                    listener.onInterrupted();
                }
            }
        });
    }

    public void deleteCSwiper() {
        main.removeCallbacks(timeout);
        waiting = false;
    }

    private void cardArrived() {
        waiting = false;
        main.removeCallbacks(timeout);
        Card c;
        synchronized (LOCK) {
            c = card;
        }
        if (c == null) {
            return;
        }
        boolean chip = c.chip && emv;
        if (chip) {
            listener.EmvOperationWaitiing();
        } else {
            listener.onCardSwipeDetected();
        }
        listener.onDecodingStart();
        String ksn = ksn();
        String random = randomHex(4);
        String track = padF(c.track2);
        try {
            byte[] key = sessionKey(random);
            String enc = ksn.length() == 16 ? toHex(des3(Cipher.ENCRYPT_MODE, key, fromHex(track))) : track;
            String mac = toHex(cbcMac(key, fromHex(track)));
            byte[] serial = null;
            byte[] icc = null;
            if (chip) {
                serial = new byte[] {0x01};
                String date = new SimpleDateFormat("yyMMdd", Locale.US).format(new Date());
                icc = fromHex(CardReaderKit.iccData(amount, date, "00"));
            }
            int t2len = c.track2.length();
            listener.onDecodeCompleted("", ksn, enc, 0, t2len, 0, random, c.pan, c.pan, c.expiry, "", mac,
                    chip ? 1 : 0, serial, null, icc);
        } catch (Exception e) {
            listener.onError(-1, e.getMessage());
        }
    }

    // ---- reader-side helpers ----

    private static byte[] sessionKey(String randomHex) {
        return CardReaderKit.sessionKey(fromHex(FACTORY_TRACK_KEY), fromHex(randomHex + "FF313233"));
    }

    private static byte[] cbcMac(byte[] key, byte[] data) {
        byte[] block = new byte[8];
        for (int off = 0; off < data.length; off += 8) {
            for (int i = 0; i < 8; i++) {
                block[i] ^= data[off + i];
            }
            block = des3(Cipher.ENCRYPT_MODE, key, block);
        }
        return block;
    }
}
