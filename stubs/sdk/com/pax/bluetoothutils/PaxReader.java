// Stand-in for the PAX Bluetooth MPOS reader (the app's A80; MPosApi's logs call it D180), which is
// not to be had here. It is the far end of the Bluetooth serial (RFCOMM) socket that RFComm opens:
// it reads the frames MPosApi/MisComm write (STX, LEN, PATH, TYPE, SESSIONID, DOWNLOAD, RSPCODE,
// TLV body, ETX, LRC) and answers each in the same framing: PATH with the response bit set, the
// request's SESSIONID, RSPCODE "00" and the result TLVs, or an error code with the reason in tag
// FF80 (GBK). It behaves as that one reader with a card in it.
//
// Linking it to the phone: PaxReader.connect() opens the reader's end of a new RFCOMM link; the
// phone writes requests to link.getOutputStream() and reads answers from link.getInputStream()
// (ShadowPaxReaderSocket, in stubs/robolectric, routes Robolectric's Bluetooth socket there).
//
// Handing it a card (tests, or the start):
//   PaxReader.insertCard(pan, track2, expiry, pin)  chip card inserted: card data, card sequence
//                                                   number and field 55 (EMV data)
//   PaxReader.swipeCard(pan, track2, expiry, pin)   magnetic-stripe card swiped
//   PaxReader.removeCard()
// pan: digits; track2: track 2 text with '='; expiry: YYMM; pin: the PIN the cardholder keys on the
// reader (null/"" = none). With no card, a sale request waits CARD_TIMEOUT_SECONDS and answers
// "刷卡超时".
//
// Keys: the main key (tag FF99: 16 bytes in clear and a 4-byte check value) and the PIN and MAC
// working keys (FF97, FF98: 16 bytes 3DES-encrypted under the main key, and their check values);
// every check value (first 4 bytes of the key's 3DES encryption of 8 zero bytes) is verified and a
// wrong one refused. The sale answer carries the card number (5A), track 2 as the card gives it
// (FF89), the expiry (FF92), for a chip card its sequence number (FF93) and field 55 (FF88), and,
// when the cardholder keyed a PIN, its ANSI X9.8 PIN block under the PIN key (FF91). GET_MAC (FF30
// data) answers the ANSI X9.19 MAC under the MAC key (FF31).
package com.pax.bluetoothutils;

import static com.braridex.stub.reader.CardReaderKit.des3;
import static com.braridex.stub.reader.CardReaderKit.fromHex;
import static com.braridex.stub.reader.CardReaderKit.pinBlock;
import static com.braridex.stub.reader.CardReaderKit.randomBytes;
import static com.braridex.stub.reader.CardReaderKit.toHex;
import static com.braridex.stub.reader.CardReaderKit.x919;

import com.braridex.stub.reader.CardReaderKit;
import com.braridex.stub.reader.CardReaderKit.Card;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;

public final class PaxReader {

    public static final int CARD_TIMEOUT_SECONDS = 30;

    private static volatile Card card;

    public static void insertCard(String pan, String track2, String expiry, String pin) {
        card = new Card(pan, track2, expiry, pin, true);
    }

    public static void swipeCard(String pan, String track2, String expiry, String pin) {
        card = new Card(pan, track2, expiry, pin, false);
    }

    public static void removeCard() {
        card = null;
    }

    // reader memory, kept across links like the device's own
    private static byte[] mainKey;
    private static byte[] pinKey;
    private static byte[] macKey;
    private static int atc;

    /** Opens the reader's end of a new Bluetooth serial link. */
    public static Link connect() {
        return new Link();
    }

    /** One RFCOMM link: requests come in through the output stream, answers go out through the input stream. */
    public static final class Link {
        private final ByteArrayOutputStream request = new ByteArrayOutputStream();
        private byte[] answer = new byte[0];
        private int answerPos;
        private volatile boolean open = true;

        private final InputStream in = new InputStream() {
            @Override
            public int available() {
                synchronized (Link.this) {
                    return answer.length - answerPos;
                }
            }

            @Override
            public int read() throws IOException {
                synchronized (Link.this) {
                    while (answerPos >= answer.length) {
                        if (!open) {
                            return -1;
                        }
                        try {
                            Link.this.wait();
                        } catch (InterruptedException e) {
                            throw new IOException(e);
                        }
                    }
                    return answer[answerPos++] & 0xFF;
                }
            }

            @Override
            public void close() {
                Link.this.close();
            }
        };

        private final OutputStream out = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                if (!open) {
                    throw new IOException("link closed");
                }
                received(b, off, len);
            }

            @Override
            public void close() {
                Link.this.close();
            }
        };

        public InputStream getInputStream() {
            return in;
        }

        public OutputStream getOutputStream() {
            return out;
        }

        public synchronized void close() {
            open = false;
            notifyAll();
        }

        /** Collects the bytes of one frame (STX, then LEN + 4 more bytes); the reader answers it on its own thread. */
        private synchronized void received(byte[] b, int off, int len) {
            request.write(b, off, len);
            byte[] buf = request.toByteArray();
            int start = 0;
            while (start < buf.length && buf[start] != 0x02) {
                start++;
            }
            if (buf.length - start < 3) {
                request.reset();
                request.write(buf, start, buf.length - start);
                return;
            }
            int total = (((buf[start + 1] & 0xFF) << 8) | (buf[start + 2] & 0xFF)) + 5;
            if (buf.length - start < total) {
                request.reset();
                request.write(buf, start, buf.length - start);
                return;
            }
            final byte[] frame = Arrays.copyOfRange(buf, start, start + total);
            request.reset();
            request.write(buf, start + total, buf.length - start - total);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    byte[] reply = answer(frame, Link.this);
                    if (reply != null) {
                        deliver(reply);
                    }
                }
            }, "PAX-reader").start();
        }

        private synchronized void deliver(byte[] reply) {
            if (!open) {
                return;
            }
            byte[] rest = new byte[answer.length - answerPos + reply.length];
            System.arraycopy(answer, answerPos, rest, 0, answer.length - answerPos);
            System.arraycopy(reply, 0, rest, answer.length - answerPos, reply.length);
            answer = rest;
            answerPos = 0;
            notifyAll();
        }
    }

    // ---- frames ----

    private static final byte[] SALE_TAG = {(byte) 0xFF, 0x50};

    private static byte[] answer(byte[] f, Link link) {
        if (f.length < 16 || f[f.length - 2] != 0x03) {
            return null;
        }
        byte lrc = 0;
        for (int i = 1; i < f.length - 1; i++) {
            lrc ^= f[i];
        }
        byte[] session = Arrays.copyOfRange(f, 5, 11);
        byte path = (byte) (f[3] | 0x80);
        if (lrc != f[f.length - 1]) {
            return failure(path, session, "01", "LRC校验错误");
        }
        Map<String, byte[]> tlv;
        try {
            tlv = tlvs(Arrays.copyOfRange(f, 14, f.length - 2));
        } catch (RuntimeException e) {
            return failure(path, session, "02", "数据格式错误");
        }
        byte[] code = tlv.get(toHex(SALE_TAG));
        String trans = code == null ? "" : new String(code);
        synchronized (PaxReader.class) {
            if ("0183151".equals(trans)) {
                byte[] k = tlv.get("FF99");
                byte[] key = k == null || k.length != 20 ? null : Arrays.copyOf(k, 16);
                if (key == null || !checkValueMatches(key, k)) {
                    return failure(path, session, "03", "主密钥校验错误");
                }
                mainKey = key;
                pinKey = null;
                macKey = null;
                return frame(path, session, "00", new byte[0]);
            } else if ("0083130".equals(trans)) {
                if (mainKey == null) {
                    return failure(path, session, "04", "未下载主密钥");
                }
                byte[] p = workingKey(tlv.get("FF97"));
                byte[] m = workingKey(tlv.get("FF98"));
                if (p == null || m == null) {
                    return failure(path, session, "03", "工作密钥校验错误");
                }
                pinKey = p;
                macKey = m;
                return frame(path, session, "00", new byte[0]);
            } else if ("0500010".equals(trans)) {
                byte[] data = tlv.get("FF30");
                if (macKey == null || data == null) {
                    return failure(path, session, "04", "未下载工作密钥");
                }
                return frame(path, session, "00", tlv("FF31", x919(macKey, data)));
            }
        }
        if ("0121110".equals(trans)) {
            return sale(path, session, link);
        }
        return failure(path, session, "05", "不支持的交易");
    }

    private static byte[] sale(byte path, byte[] session, Link link) {
        long end = System.currentTimeMillis() + CARD_TIMEOUT_SECONDS * 1000L;
        Card c;
        while ((c = card) == null) {
            if (!link.open) {
                return null;
            }
            if (System.currentTimeMillis() >= end) {
                return failure(path, session, "06", "刷卡超时");
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return null;
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, tlv("5A", c.pan.getBytes()));
        write(out, tlv("FF89", c.track2.getBytes()));
        write(out, tlv("FF92", c.expiry.getBytes()));
        if (c.chip) {
            write(out, tlv("FF93", "01".getBytes()));
            write(out, tlv("FF88", field55(c)));
        }
        synchronized (PaxReader.class) {
            if (c.pin != null && c.pin.length() > 0 && pinKey != null) {
                write(out, tlv("FF91", des3(Cipher.ENCRYPT_MODE, pinKey, pinBlock(c.pin, c.pan))));
            }
        }
        return frame(path, session, "00", out.toByteArray());
    }

    /** The chip's data for field 55: the terminal's tags and the card's answer (cryptogram over card number, date, unpredictable number and counter). */
    private static byte[] field55(Card c) {
        int counter;
        synchronized (PaxReader.class) {
            counter = ++atc;
        }
        byte[] un = randomBytes(4);
        byte[] date = fromHex(new SimpleDateFormat("yyMMdd").format(new Date()));
        byte[] atcBytes = {(byte) (counter >> 8), (byte) counter};
        byte[] cryptogram;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(c.pan.getBytes());
            md.update(date);
            md.update(un);
            md.update(atcBytes);
            cryptogram = Arrays.copyOf(md.digest(), 8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, tlv("9F26", cryptogram));
        write(out, tlv("9F27", new byte[] {(byte) 0x80}));
        write(out, tlv("9F10", fromHex("07010103A0A000010A01000000000000000000")));
        write(out, tlv("9F37", un));
        write(out, tlv("9F36", atcBytes));
        write(out, tlv("95", new byte[5]));
        write(out, tlv("9A", date));
        write(out, tlv("9C", new byte[1]));
        write(out, tlv("5F2A", fromHex("0156")));
        write(out, tlv("82", fromHex("7C00")));
        write(out, tlv("9F1A", fromHex("0156")));
        write(out, tlv("9F33", fromHex("E0F1C8")));
        write(out, tlv("9F34", fromHex("420300")));
        write(out, tlv("9F35", new byte[] {0x22}));
        write(out, tlv("84", fromHex("A000000333010101")));
        return out.toByteArray();
    }

    private static byte[] failure(byte path, byte[] session, String code, String reason) {
        try {
            return frame(path, session, code, tlv("FF80", reason.getBytes("GBK")));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] frame(byte path, byte[] session, String rspCode, byte[] cont) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int len = cont.length + 11;
        out.write(0x02);
        out.write(len >> 8);
        out.write(len & 0xFF);
        out.write(path);
        out.write(0x01);
        write(out, session);
        out.write(0x00);
        write(out, rspCode.getBytes());
        write(out, cont);
        out.write(0x03);
        byte[] b = out.toByteArray();
        byte lrc = 0;
        for (int i = 1; i < b.length; i++) {
            lrc ^= b[i];
        }
        out.write(lrc);
        return out.toByteArray();
    }

    // ---- TLV (one- or two-byte tags, BER lengths) ----

    private static Map<String, byte[]> tlvs(byte[] body) {
        Map<String, byte[]> r = new LinkedHashMap<String, byte[]>();
        int i = 0;
        while (i < body.length) {
            int t = i;
            if ((body[i++] & 0x1F) == 0x1F) {
                i++;
            }
            String tag = toHex(Arrays.copyOfRange(body, t, i));
            int l = body[i++] & 0xFF;
            if (l > 0x80) {
                int n = l & 0x7F;
                l = 0;
                while (n-- > 0) {
                    l = (l << 8) | (body[i++] & 0xFF);
                }
            }
            if (i + l > body.length) {
                throw new IllegalArgumentException("TLV past the end");
            }
            r.put(tag, Arrays.copyOfRange(body, i, i + l));
            i += l;
        }
        return r;
    }

    private static byte[] tlv(String tag, byte[] value) {
        return fromHex(CardReaderKit.tlv(tag, toHex(value)));
    }

    private static void write(ByteArrayOutputStream out, byte[] b) {
        out.write(b, 0, b.length);
    }

    // ---- keys and crypto ----

    /** A working key as sent (16 bytes under the main key, then its check value), decrypted; null when the check value is wrong. */
    private static byte[] workingKey(byte[] sent) {
        if (sent == null || sent.length != 20) {
            return null;
        }
        byte[] key = des3(Cipher.DECRYPT_MODE, mainKey, Arrays.copyOf(sent, 16));
        return checkValueMatches(key, sent) ? key : null;
    }

    private static boolean checkValueMatches(byte[] key, byte[] sent) {
        byte[] kcv = Arrays.copyOf(des3(Cipher.ENCRYPT_MODE, key, new byte[8]), 4);
        return Arrays.equals(kcv, Arrays.copyOfRange(sent, 16, 20));
    }
}
