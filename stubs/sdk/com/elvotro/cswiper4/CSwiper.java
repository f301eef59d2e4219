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

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elvotro.protol.android.ProtocolType;
import com.elvotro.protol.android.TransactionInfo;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CSwiper {
    /** The reader's factory track key (the app's DESUtil holds the same). */
    private static final String FACTORY_TRACK_KEY = "6D8F1A3C5E7B9D0F2143658799ABCDEF";

    private static final Object LOCK = new Object();
    private static String deviceKsn;
    private static Card card;
    private static CSwiper instance;

    private static class Card {
        final String pan, track2, expiry;
        final boolean chip;

        Card(String pan, String track2, String expiry, boolean chip) {
            this.pan = pan;
            this.track2 = track2;
            this.expiry = expiry;
            this.chip = chip;
        }
    }

    public static void plugIn(String ksn) {
        synchronized (LOCK) {
            deviceKsn = ksn;
        }
    }

    public static void insertCard(String pan, String track2, String expiry, String pin) {
        handCard(new Card(pan, track2, expiry, true));
    }

    public static void swipeCard(String pan, String track2, String expiry, String pin) {
        handCard(new Card(pan, track2, expiry, false));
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
        String random = random(4);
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
                icc = fromHex(tlv("9F26", random(8)) + tlv("9F27", "80") + tlv("9F10", "07010103A00000")
                        + tlv("9F37", random(4)) + tlv("9F36", "0001") + tlv("95", "0000000000")
                        + tlv("9A", date) + tlv("9C", "00") + tlv("9F02", amount12(amount))
                        + tlv("5F2A", "0156") + tlv("82", "7C00") + tlv("9F1A", "0156")
                        + tlv("9F03", "000000000000") + tlv("9F33", "E0E1C8"));
            }
            int t2len = c.track2.length();
            listener.onDecodeCompleted("", ksn, enc, 0, t2len, 0, random, c.pan, c.pan, c.expiry, "", mac,
                    chip ? 1 : 0, serial, null, icc);
        } catch (Exception e) {
            listener.onError(-1, e.getMessage());
        }
    }

    // ---- reader-side helpers ----

    private static byte[] sessionKey(String randomHex) throws Exception {
        byte[] factor = fromHex(randomHex + "FF313233");
        byte[] inv = new byte[8];
        for (int i = 0; i < 8; i++) {
            inv[i] = (byte) ~factor[i];
        }
        byte[] master = fromHex(FACTORY_TRACK_KEY);
        byte[] key = new byte[16];
        System.arraycopy(des3(Cipher.ENCRYPT_MODE, master, factor), 0, key, 0, 8);
        System.arraycopy(des3(Cipher.ENCRYPT_MODE, master, inv), 0, key, 8, 8);
        return key;
    }

    private static byte[] cbcMac(byte[] key, byte[] data) throws Exception {
        byte[] block = new byte[8];
        for (int off = 0; off < data.length; off += 8) {
            for (int i = 0; i < 8; i++) {
                block[i] ^= data[off + i];
            }
            block = des3(Cipher.ENCRYPT_MODE, key, block);
        }
        return block;
    }

    private static String tlv(String tag, String value) {
        return tag + String.format(Locale.US, "%02X", value.length() / 2) + value;
    }

    private static String amount12(String amount) {
        String digits = amount == null ? "" : amount.replaceAll("\\D", "");
        while (digits.length() < 12) {
            digits = "0" + digits;
        }
        return digits;
    }

    private static String padF(String hex) {
        StringBuilder sb = new StringBuilder(hex.toUpperCase(Locale.US).replace('=', 'D'));
        while (sb.length() % 16 != 0) {
            sb.append('F');
        }
        return sb.toString();
    }

    private static String random(int bytes) {
        byte[] b = new byte[bytes];
        new SecureRandom().nextBytes(b);
        return toHex(b);
    }

    private static byte[] des3(int mode, byte[] key, byte[] data) throws Exception {
        byte[] k = new byte[24];
        System.arraycopy(key, 0, k, 0, 16);
        System.arraycopy(key, 0, k, 16, 8);
        Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
        c.init(mode, new SecretKeySpec(k, "DESede"));
        return c.doFinal(data);
    }

    private static byte[] fromHex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    private static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format(Locale.US, "%02X", x & 0xFF));
        }
        return sb.toString();
    }
}
