// Stand-in for the MF (MoFang) reader SDK (not served by any registry): the Bluetooth link to the
// reader, written from MessageComm. Behind it sits a simulated MoFang reader that answers the
// frames MessageSend builds ("MF", BCD length, 0x2F, command, id, data, 0x02, LRC) with reply
// frames in the form MessageComm.ReceiveData and MessageRecv read (id + 1, two ASCII result
// digits, data).
//
// HOW A TEST HANDS A CARD TO THE READER:
//   CommBluetooth.insertCard(pan, track2, expiry, pin)      magnetic stripe card
//   CommBluetooth.insertChipCard(pan, track2, expiry, pin)  contact IC card (EMV flow)
//   CommBluetooth.tapCard(pan, track2, expiry, pin)         contactless card
//   CommBluetooth.removeCard()
// track2 uses '=' as separator, expiry is YYMM, pin the digits (null/"" = no PIN).
// With no card handed over, the open-card-reader request waits for the timeout the app sent and
// answers "timeout" (SWIPECARDTYPE.TIMEOVER), like the real reader.
//
// Keys: the KEK loaded with LoadKek (a reader with none loaded uses an all-zero factory KEK), main
// keys (LoadMainKey: KEK-, main-key- or plain-delivered; the check value is not verified), working
// keys (LoadWorkKey: 3DES-decrypted under the main key). PIN blocks are ISO 9564 format 0 under the
// PIN key; MACs are ANSI X9.19 under the MAC key; encrypted track 2 (READCARDTRACK.COMBINED) is
// 3DES-ECB under the track key over the packed digits ('=' as D, F padding).
package com.mf.mpos.message.comm;

import static com.braridex.stub.reader.CardReaderKit.copy;
import static com.braridex.stub.reader.CardReaderKit.des3;
import static com.braridex.stub.reader.CardReaderKit.fromHex;
import static com.braridex.stub.reader.CardReaderKit.padF;
import static com.braridex.stub.reader.CardReaderKit.pinBlock;
import static com.braridex.stub.reader.CardReaderKit.randomBytes;
import static com.braridex.stub.reader.CardReaderKit.toHex;
import static com.braridex.stub.reader.CardReaderKit.x919;

import android.content.Context;

import com.braridex.stub.reader.CardReaderKit.Card;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * Simulates the reader inside the app's own process rather than over a radio link. send copies
 * each request frame and starts a new thread that waits LINK_MS, then parses the frame in
 * handleFrame and runs the command in handle. It appends the reply frame to the pending buffer,
 * which available and recv drain; a reply finished after disconnect is dropped. Card and key state
 * are static, so every instance shares them and they outlive disconnect, while the EMV trade map
 * and the reply buffer belong to one instance. connect opens nothing and only checks that the
 * address is non-empty.
 */
public class CommBluetooth implements IComm {

    private static volatile Card card;

    public static void insertCard(String pan, String track2, String expiry, String pin) {
        card = new Card(pan, track2, expiry, pin, Card.MAGNETIC);
    }

    public static void insertChipCard(String pan, String track2, String expiry, String pin) {
        card = new Card(pan, track2, expiry, pin, Card.CHIP);
    }

    public static void tapCard(String pan, String track2, String expiry, String pin) {
        card = new Card(pan, track2, expiry, pin, Card.CONTACTLESS);
    }

    public static void removeCard() {
        card = null;
    }

    // reader state (one reader, kept across links like the device's own memory)
    private static byte[] kek = new byte[16];
    private static final Map<Integer, byte[]> mainKeys = new HashMap<Integer, byte[]>();
    private static byte[] pinKey;
    private static byte[] macKey;
    private static byte[] trackKey;
    private static int atc;
    private static int sequence;

    /** The time a frame takes over the Bluetooth link and back. */
    private static final int LINK_MS = 10;

    private volatile boolean connected;
    private final ByteArrayOutputStream inbox = new ByteArrayOutputStream();
    private byte[] pending = new byte[0];
    private int pendingPos;
    private final Map<String, byte[]> trade = new HashMap<String, byte[]>();

    public void init(Context context) {
    }

    public boolean connect(String address) {
        connected = address != null && address.length() > 0;
        return connected;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public void destory() {
        connected = false;
        clear();
    }

    public synchronized int available() {
        return pending.length - pendingPos;
    }

    public synchronized int recv(byte[] buff, int off, int len) {
        int n = Math.min(len, pending.length - pendingPos);
        if (n <= 0) {
            return 0;
        }
        System.arraycopy(pending, pendingPos, buff, off, n);
        pendingPos += n;
        return n;
    }

    public synchronized void clear() {
        pending = new byte[0];
        pendingPos = 0;
    }

    private synchronized void deliver(byte[] frame) {
        byte[] rest = new byte[pending.length - pendingPos + frame.length];
        System.arraycopy(pending, pendingPos, rest, 0, pending.length - pendingPos);
        System.arraycopy(frame, 0, rest, pending.length - pendingPos, frame.length);
        pending = rest;
        pendingPos = 0;
    }

    /**
     * Takes one request frame; the reader answers from its own thread, the answer arriving no
     * sooner than a Bluetooth round trip (LINK_MS) after the request.
     */
    public int send(byte[] data, int off, int len) {
        if (!connected) {
            return -1;
        }
        final byte[] frame = new byte[len];
        System.arraycopy(data, off, frame, 0, len);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(LINK_MS);
                } catch (InterruptedException e) {
                    return;
                }
                byte[] reply = handleFrame(frame);
                if (reply != null && connected) {
                    deliver(reply);
                }
            }
        }, "MoFang-reader").start();
        return len;
    }

    // ---- frames ----

    private byte[] handleFrame(byte[] f) {
        if (f.length < 10 || f[0] != 'M' || f[1] != 'F') {
            return null;
        }
        int dlen = unbcd(f[2]) * 100 + unbcd(f[3]);
        if (dlen + 6 != f.length) {
            return null;
        }
        byte lrc = 0;
        for (int i = 2; i < f.length - 1; i++) {
            lrc ^= f[i];
        }
        int cmd = ((f[5] & 0xFF) << 8) | (f[6] & 0xFF);
        int id = f[7] & 0xFF;
        if (lrc != f[f.length - 1]) {
            return frame(cmd, id, 5, new byte[0]);
        }
        byte[] p = new byte[f.length - 10];
        System.arraycopy(f, 8, p, 0, p.length);
        Reply r;
        try {
            r = handle(cmd, new Params(p));
        } catch (RuntimeException e) {
            r = new Reply(2);
        }
        return frame(cmd, id, r.code, r.data.toByteArray());
    }

    private static byte[] frame(int cmd, int id, int code, byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int dlen = 4 + 2 + data.length;
        out.write('M');
        out.write('F');
        out.write(bcd(dlen / 100));
        out.write(bcd(dlen % 100));
        out.write(0x2F);
        out.write(cmd >> 8);
        out.write(cmd & 0xFF);
        out.write(id == 0x7F ? 0 : id + 1);
        out.write('0' + code / 10);
        out.write('0' + code % 10);
        out.write(data, 0, data.length);
        out.write(0x02);
        byte[] b = out.toByteArray();
        byte lrc = 0;
        for (int i = 2; i < b.length; i++) {
            lrc ^= b[i];
        }
        out.write(lrc);
        return out.toByteArray();
    }

    private static final class Params {
        final byte[] b;
        int i;

        Params(byte[] b) {
            this.b = b;
        }

        int u8() {
            return b[i++] & 0xFF;
        }

        byte[] bytes(int n) {
            byte[] r = new byte[n];
            System.arraycopy(b, i, r, 0, n);
            i += n;
            return r;
        }

        byte[] ll() {
            int n = unbcd(b[i]) * 100 + unbcd(b[i + 1]);
            i += 2;
            return bytes(n);
        }
    }

    private static final class Reply {
        final int code;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();

        Reply(int code) {
            this.code = code;
        }

        Reply b(int v) {
            data.write(v);
            return this;
        }

        Reply a(byte[] v) {
            data.write(v, 0, v.length);
            return this;
        }

        Reply ll(byte[] v) {
            data.write(bcd(v.length / 100));
            data.write(bcd(v.length % 100));
            return a(v);
        }
    }

    private static Reply ok() {
        return new Reply(0);
    }

    // ---- commands ----

    private Reply handle(int cmd, Params p) {
        switch (cmd) {
            case 0x1D04: // set date/time
            case 0x1C07: // end EMV
                return ok();
            case 0x1D05:
                return ok().a(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()).getBytes());
            case 0x1D08: // reset
                trade.clear();
                return ok().b(0);
            case 0x1D0A: // comm test: echo
                return ok().ll(p.ll());
            case 0xD121:
                return openCardReader(p);
            case 0xD122:
                return readMagcard(p);
            case 0x1C05:
                return startEmv(p);
            case 0x1C04:
                return getEmvData(p);
            case 0x8004: {
                Card c = card;
                if (c == null) {
                    return new Reply(6);
                }
                return ok().ll(emvValue("5F34", c)).ll(emvValue("5A", c)).ll(emvValue("57", c)).ll(emvValue("5F24", c));
            }
            case 0x1C06: {
                boolean onlineOk = p.u8() == 0;
                return ok().b(onlineOk ? 0x01 : 0x02);
            }
            case 0x3A21: { // load KEK
                int type = p.u8();
                byte[] d1 = p.bytes(8);
                byte[] d2 = p.bytes(8);
                kek = type == 1 ? concat(d1, d1) : concat(d1, d2);
                return ok().b(0);
            }
            case 0x3A22:
                return loadMainKey(p);
            case 0x3A23:
                return loadWorkKey(p);
            case 0x1A21:
                return inputPin(p);
            case 0x1A22: {
                if (macKey == null) {
                    return new Reply(8);
                }
                p.u8();
                return ok().a(x919(macKey, p.ll()));
            }
            default:
                return new Reply(1);
        }
    }

    private Reply openCardReader(Params p) {
        int accept = p.u8();
        int timeout = p.u8();
        long end = System.currentTimeMillis() + (timeout == 0 ? 60 : timeout) * 1000L;
        while (connected) {
            Card c = card;
            if (c != null && (c.type & accept) != 0) {
                return ok().b(c.type == 1 ? 1 : c.type == 2 ? 2 : 3);
            }
            if (System.currentTimeMillis() >= end) {
                return ok().b(5);
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return null;
            }
        }
        return null;
    }

    private Reply readMagcard(Params p) {
        int track = p.u8();
        Card c = card;
        if (c == null) {
            return ok().b(1);
        }
        String t2 = c.track2.replace('=', 'D');
        int sep = t2.indexOf('D');
        String service = sep >= 0 && t2.length() >= sep + 8 ? t2.substring(sep + 5, sep + 8) : "000";
        byte[] packed = pack(t2);
        if (track == 6) {
            if (trackKey == null) {
                return new Reply(8);
            }
            packed = des3(Cipher.ENCRYPT_MODE, trackKey, fromHex(padF(t2)));
        }
        return ok().b(0).ll(c.pan.getBytes()).a(pack(c.expiry)).a(service.getBytes())
                .b(t2.length()).b(0).ll(packed).ll(new byte[0]).a(randomBytes(8));
    }

    private Reply startEmv(Params p) {
        Card c = card;
        trade.clear();
        byte[] tlv = p.ll();
        int i = 0;
        while (i + 2 <= tlv.length) {
            int ts = i;
            if ((tlv[i++] & 0x1F) == 0x1F) {
                i++;
            }
            String tag = toHex(copy(tlv, ts, i - ts));
            int l = tlv[i++] & 0xFF;
            if (i + l > tlv.length) {
                break;
            }
            byte[] v = new byte[l];
            System.arraycopy(tlv, i, v, 0, l);
            trade.put(tag, v);
            i += l;
        }
        if (c == null || c.type == 1) {
            return ok().b(0xFF).b(0);
        }
        atc++;
        trade.put("9F37", randomBytes(4));
        trade.put("9A", pack(new SimpleDateFormat("yyMMdd").format(new Date())));
        trade.put("9F21", pack(new SimpleDateFormat("HHmmss").format(new Date())));
        return ok().b(3).b(1);
    }

    private Reply getEmvData(Params p) {
        Card c = card;
        if (c == null) {
            return new Reply(6);
        }
        byte[] tags = p.ll();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (i < tags.length) {
            int ts = i;
            if ((tags[i++] & 0x1F) == 0x1F) {
                while (i < tags.length && (tags[i] & 0x80) != 0) {
                    i++;
                }
                i++;
            }
            String tag = toHex(copy(tags, ts, i - ts));
            byte[] v = emvValue(tag, c);
            if (v != null) {
                byte[] t = fromHex(tag);
                out.write(t, 0, t.length);
                out.write(v.length);
                out.write(v, 0, v.length);
            }
        }
        byte[] data = out.toByteArray();
        return ok().ll(data).b(bcd(data.length / 100)).b(bcd(data.length % 100)).a(randomBytes(8));
    }

    private byte[] emvValue(String tag, Card c) {
        if (trade.containsKey(tag)) {
            return trade.get(tag);
        }
        if ("5A".equals(tag)) {
            return pack(c.pan);
        } else if ("57".equals(tag)) {
            return pack(c.track2.replace('=', 'D'));
        } else if ("5F24".equals(tag)) {
            return pack(c.expiry + "31");
        } else if ("5F34".equals(tag)) {
            return new byte[]{0x01};
        } else if ("9F26".equals(tag)) {
            return cryptogram(c);
        } else if ("9F27".equals(tag)) {
            return new byte[]{(byte) 0x80};
        } else if ("9F10".equals(tag)) {
            return fromHex("07010103A0A000010A01000000000000000000");
        } else if ("9F36".equals(tag)) {
            return new byte[]{(byte) (atc >> 8), (byte) atc};
        } else if ("95".equals(tag)) {
            return new byte[5];
        } else if ("5F2A".equals(tag) || "9F1A".equals(tag)) {
            return fromHex("0156");
        } else if ("82".equals(tag)) {
            return fromHex("7C00");
        } else if ("9F33".equals(tag)) {
            return fromHex("E0F1C8");
        } else if ("9F34".equals(tag)) {
            return fromHex("420300");
        } else if ("9F35".equals(tag)) {
            return new byte[]{0x22};
        } else if ("84".equals(tag) || "4F".equals(tag)) {
            return fromHex("A000000333010101");
        } else if ("9F09".equals(tag)) {
            return fromHex("0030");
        } else if ("9F41".equals(tag)) {
            sequence++;
            return new byte[]{0, 0, (byte) (sequence >> 8), (byte) sequence};
        } else if ("9F1E".equals(tag)) {
            return "00000001".getBytes();
        } else if ("9F63".equals(tag)) {
            return new byte[16];
        } else if ("9F02".equals(tag) || "9F03".equals(tag)) {
            return new byte[6];
        }
        return null;
    }

    private byte[] cryptogram(Card c) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(c.pan.getBytes());
            for (String t : new String[]{"9F02", "9A", "9F37"}) {
                byte[] v = trade.get(t);
                if (v != null) {
                    md.update(v);
                }
            }
            md.update(new byte[]{(byte) (atc >> 8), (byte) atc});
            return copy(md.digest(), 0, 8);
        } catch (Exception e) {
            return new byte[8];
        }
    }

    private Reply loadMainKey(Params p) {
        int encrypt = p.u8();
        int index = p.u8();
        int type = p.u8();
        byte[] d1 = p.bytes(8);
        byte[] d2 = p.bytes(8);
        byte[] key = type == 1 ? concat(d1, d1) : concat(d1, d2);
        if (encrypt == 0 || encrypt == 3 || encrypt == 4) {
            key = des3(Cipher.DECRYPT_MODE, kek, key);
        } else if (encrypt == 1) {
            byte[] current = mainKeys.get(index);
            if (current == null) {
                return ok().b(1);
            }
            key = des3(Cipher.DECRYPT_MODE, current, key);
        }
        mainKeys.put(index, key);
        return ok().b(0);
    }

    private Reply loadWorkKey(Params p) {
        int index = p.u8();
        int keyLen = p.u8();
        byte[] main = mainKeys.get(index);
        if (main == null) {
            return ok().b(1);
        }
        byte[] pin = concat(p.bytes(8), p.bytes(8));
        p.bytes(4);
        byte[] mac = concat(p.bytes(8), p.bytes(8));
        p.bytes(4);
        byte[] trk = concat(p.bytes(8), p.bytes(8));
        if (keyLen == 1) {
            System.arraycopy(pin, 0, pin, 8, 8);
            System.arraycopy(mac, 0, mac, 8, 8);
        }
        pinKey = des3(Cipher.DECRYPT_MODE, main, pin);
        macKey = des3(Cipher.DECRYPT_MODE, main, mac);
        if (!isZero(trk)) {
            trackKey = des3(Cipher.DECRYPT_MODE, main, trk);
        }
        return ok().b(0);
    }

    private Reply inputPin(Params p) {
        p.u8();
        p.u8();
        String pan = new String(p.ll());
        if (pinKey == null) {
            return new Reply(8);
        }
        Card c = card;
        String pin = c == null ? null : c.pin;
        if (pin == null || pin.length() == 0) {
            return ok().b(0).b(0).a(fromHex("FFFFFFFFFFFFFFFF"));
        }
        return ok().b(0).b(pin.length()).a(des3(Cipher.ENCRYPT_MODE, pinKey, pinBlock(pin, pan.length() > 0 ? pan : c.pan)));
    }

    // ---- crypto and codecs ----

    /** Hex digits (D for a separator) packed two per byte; an odd count ends with an F nibble. */
    private static byte[] pack(String digits) {
        return fromHex(digits.length() % 2 == 0 ? digits : digits + "F");
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = new byte[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    private static boolean isZero(byte[] b) {
        for (byte x : b) {
            if (x != 0) {
                return false;
            }
        }
        return true;
    }

    private static byte bcd(int v) {
        return (byte) (((v / 10) << 4) | (v % 10));
    }

    private static int unbcd(byte b) {
        return ((b >> 4) & 0x0F) * 10 + (b & 0x0F);
    }
}
