// Stand-in helper shared by the card-reader stand-ins in stubs/sdk (no vendor code: the readers do this in
// their firmware). What every stand-in reader does alike: the card a test hands to it, 3DES (ECB, no
// padding; 8-byte keys as K1K1K1, 16-byte as K1K2K1), hex text, track 2 as hex nibbles ('D' separator,
// padded with 'F'), BER-TLV as hex text, the ISO 9564 format-0 PIN block, the ANSI X9.19 MAC, the session key that the
// Elvotro readers derive from a random number, and the EMV tags of a chip card's online data.
// Used by the Landi (ReaderDevice), BBPOS (EmvSwipeController, WisePadController), Elvotro (CSwiper,
// BLECommandController), P27 (BlueCom), AnFu (BlueManager), Newland ME15C (ME15CReader), PAX (PaxReader) and
// MoFang/M60 (CommBluetooth) stand-ins.
package com.braridex.stub.reader;

import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class CardReaderKit {

    private static final SecureRandom RANDOM = new SecureRandom();

    private CardReaderKit() {
    }

    /**
     * A card handed to a reader: its number, track 2 text ('=' separator), expiry YYMM and the PIN the
     * cardholder types (null or "" for none).
     */
    public static final class Card {
        public static final int MAGNETIC = 0x01;
        public static final int CHIP = 0x02;
        public static final int CONTACTLESS = 0x04;

        public final String pan, track2, expiry, pin;
        /** MAGNETIC (swiped), CHIP (inserted) or CONTACTLESS (tapped). */
        public final int type;
        /** An inserted chip card. */
        public final boolean chip;

        public Card(String pan, String track2, String expiry, String pin, int type) {
            this.pan = pan;
            this.track2 = track2;
            this.expiry = expiry;
            this.pin = pin;
            this.type = type;
            this.chip = type == CHIP;
        }

        /** An inserted chip card (chip) or a swiped magnetic-stripe card. */
        public Card(String pan, String track2, String expiry, String pin, boolean chip) {
            this(pan, track2, expiry, pin, chip ? CHIP : MAGNETIC);
        }
    }

    /** 3DES-ECB without padding; mode is Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE. */
    public static byte[] des3(int mode, byte[] key, byte[] data) {
        byte[] k = new byte[24];
        if (key.length >= 24) {
            System.arraycopy(key, 0, k, 0, 24);
        } else if (key.length >= 16) {
            System.arraycopy(key, 0, k, 0, 16);
            System.arraycopy(key, 0, k, 16, 8);
        } else {
            for (int i = 0; i < 3; i++) {
                System.arraycopy(key, 0, k, 8 * i, 8);
            }
        }
        return crypt("DESede", mode, k, data);
    }

    /** Single DES-ECB without padding. */
    public static byte[] des(int mode, byte[] key8, byte[] data) {
        return crypt("DES", mode, copy(key8, 0, 8), data);
    }

    private static byte[] crypt(String alg, int mode, byte[] key, byte[] data) {
        try {
            Cipher c = Cipher.getInstance(alg + "/ECB/NoPadding");
            c.init(mode, new SecretKeySpec(key, alg));
            return c.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** 3DES-encrypts hex text under the key; the result as hex text. */
    public static String encryptHex(byte[] key, String dataHex) {
        return toHex(des3(Cipher.ENCRYPT_MODE, key, fromHex(dataHex)));
    }

    /** ISO 9564 format 0 (clear): PIN field XOR the 12 PAN digits left of the check digit. */
    public static byte[] pinBlock(String pin, String pan) {
        // The PIN length is not checked here, while ISO 9564 format 0 allows only 4 to 12 PIN
        // digits.
        StringBuilder pf = new StringBuilder("0").append(Integer.toHexString(pin.length()).toUpperCase(Locale.US))
                .append(pin);
        while (pf.length() < 16) {
            pf.append('F');
        }
        String digits = pan.replaceAll("\\D", "");
        String body = digits.length() > 1 ? digits.substring(0, digits.length() - 1) : "";
        while (body.length() < 12) {
            body = "0" + body;
        }
        body = body.substring(body.length() - 12);
        byte[] a = fromHex(pf.toString());
        byte[] b = fromHex("0000" + body);
        for (int i = 0; i < 8; i++) {
            a[i] ^= b[i];
        }
        return a;
    }

    /** ANSI X9.19: single-DES CBC with the key's left half, the last block 3DES; data zero-padded. */
    public static byte[] x919(byte[] key, byte[] data) {
        int n = Math.max(8, (data.length + 7) / 8 * 8);
        byte[] d = new byte[n];
        System.arraycopy(data, 0, d, 0, data.length);
        byte[] block = new byte[8];
        for (int off = 0; off < n; off += 8) {
            for (int i = 0; i < 8; i++) {
                block[i] ^= d[off + i];
            }
            block = off + 8 < n ? des(Cipher.ENCRYPT_MODE, key, block) : des3(Cipher.ENCRYPT_MODE, key, block);
        }
        return block;
    }

    /**
     * The Elvotro readers' session key from their factory key and an 8-byte factor: left half the factor
     * encrypted, right half the inverted factor encrypted.
     */
    public static byte[] sessionKey(byte[] master, byte[] factor) {
        byte[] inv = new byte[8];
        for (int i = 0; i < 8; i++) {
            inv[i] = (byte) ~factor[i];
        }
        byte[] key = new byte[16];
        System.arraycopy(des3(Cipher.ENCRYPT_MODE, master, factor), 0, key, 0, 8);
        System.arraycopy(des3(Cipher.ENCRYPT_MODE, master, inv), 0, key, 8, 8);
        return key;
    }

    /** Track 2 as hex nibbles: upper case, '=' as 'D', padded with 'F' to whole 8-byte blocks. */
    public static String padF(String track) {
        StringBuilder sb = new StringBuilder(track.toUpperCase(Locale.US).replace('=', 'D'));
        while (sb.length() % 16 != 0) {
            sb.append('F');
        }
        return sb.toString();
    }

    /** One BER-TLV as hex text (value hex text). */
    public static String tlv(String tag, String value) {
        int n = value.length() / 2;
        String l = n < 0x80 ? hex2(n) : (n < 0x100 ? "81" + hex2(n) : "82" + hex2(n >> 8) + hex2(n));
        return tag + l + value;
    }

    /** Hex-text BER-TLV: each value (hex) under its tag in lower-case hex; a truncated end is left out. */
    public static Hashtable<String, String> decodeTlv(String tlv) {
        Hashtable<String, String> out = new Hashtable<String, String>();
        if (tlv == null) {
            return out;
        }
        String s = tlv.toUpperCase(Locale.US);
        int i = 0;
        try {
            while (i + 4 <= s.length()) {
                int start = i;
                int first = Integer.parseInt(s.substring(i, i + 2), 16);
                i += 2;
                if ((first & 0x1F) == 0x1F) {
                    while (true) {
                        int b = Integer.parseInt(s.substring(i, i + 2), 16);
                        i += 2;
                        if ((b & 0x80) == 0) {
                            break;
                        }
                    }
                }
                String tag = s.substring(start, i);
                int len = Integer.parseInt(s.substring(i, i + 2), 16);
                i += 2;
                if (len > 0x80) {
                    int n = len & 0x7F;
                    len = Integer.parseInt(s.substring(i, i + 2 * n), 16);
                    i += 2 * n;
                }
                String value = s.substring(i, i + 2 * len);
                i += 2 * len;
                out.put(tag.toLowerCase(Locale.US), value);
            }
        } catch (RuntimeException e) {
            // truncated TLV: return what was decoded
        }
        return out;
    }

    /**
     * A chip card's EMV data for an online request (cryptogram, terminal and transaction tags); date
     * YYMMDD, type the transaction type (9C).
     */
    public static String iccData(String amount, String date, String type) {
        // Unlike a real EMV card, the cryptogram (9F26) here is random bytes rather than a value
        // the card computes over the transaction data. The transaction counter (9F36) is always
        // 0001, where a card counts it up with each transaction.
        return tlv("9F26", randomHex(8)) + tlv("9F27", "80") + tlv("9F10", "07010103A00000")
                + tlv("9F37", randomHex(4)) + tlv("9F36", "0001") + tlv("95", "0000000000")
                + tlv("9A", date) + tlv("9C", type) + tlv("9F02", amount12(amount))
                + tlv("5F2A", "0156") + tlv("82", "7C00") + tlv("9F1A", "0156")
                + tlv("9F03", "000000000000") + tlv("9F33", "E0E1C8");
    }

    /** The amount's digits as the 12 digits of EMV tag 9F02. */
    public static String amount12(String amount) {
        String digits = amount == null ? "" : amount.replaceAll("\\D", "");
        while (digits.length() < 12) {
            digits = "0" + digits;
        }
        return digits;
    }

    public static byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }

    public static String randomHex(int bytes) {
        return toHex(randomBytes(bytes));
    }

    public static byte[] copy(byte[] b, int off, int len) {
        byte[] r = new byte[len];
        System.arraycopy(b, off, r, 0, len);
        return r;
    }

    public static String hex2(int v) {
        return String.format(Locale.US, "%02X", v & 0xFF);
    }

    public static byte[] fromHex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    public static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(hex2(x));
        }
        return sb.toString();
    }
}
