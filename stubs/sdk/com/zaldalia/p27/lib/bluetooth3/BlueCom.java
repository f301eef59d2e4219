// Stand-in for the P27 reader SDK's Bluetooth 3.0 (SPP) link (not served by any registry), written from
// ConnectDevice's calls. The far end of the link behaves as the P27 reader with a card in it: it answers
// the frames that BlueManager sends ("LK", BCD length, '/', command id, SSC, TLV data, ETX, LRC) with
// frames BlueManager parses (2 head bytes, binary length, '/', id, SSC, status "00", TLV data, ETX, LRC).
// Reader commands answered: 1E03 load main key, 1E04 load work keys, D121 wait for a card, D122 read the
// magnetic stripe, 1C05 chip (PBOC) transaction, 1D08 cancel. Other commands are refused (status "01").
//
// Handing over the reader and the card (test or start):
//   BlueCom.setTransportKey(hex)                 - the reader's factory transport key (16 bytes hex) under
//                                                  which the app sends the main key;
//   BlueCom.insertCard(pan, track2, expiry, pin) - a chip card goes in (track2 "6222...D2512101...");
//   BlueCom.swipeCard(pan, track2, expiry, pin)  - a magnetic-stripe card is swiped;
//   BlueCom.removeCard().
// The app asks the PIN on the phone, so pin is not used. Connecting always succeeds; the device name is
// the one Android knows for the address. (Finding the reader is BlueManager's own Bluetooth discovery:
// a test delivers BluetoothDevice.ACTION_FOUND.) With no card, D121 waits its timeout and answers
// status "07" (timeout); a cancel (1D08) ends the wait with card type 04.
// Keys: the main key is decrypted with the transport key; the PIN, MAC and track (DES) keys with the main
// key (first 16 of each 20 bytes). Track 2 (hex nibbles, 'D' separator, padded with 'F') goes out 3DES-ECB
// encrypted under the track key.
package com.zaldalia.p27.lib.bluetooth3;

import static com.braridex.stub.reader.CardReaderKit.des3;
import static com.braridex.stub.reader.CardReaderKit.fromHex;
import static com.braridex.stub.reader.CardReaderKit.padF;
import static com.braridex.stub.reader.CardReaderKit.randomHex;
import static com.braridex.stub.reader.CardReaderKit.tlv;
import static com.braridex.stub.reader.CardReaderKit.toHex;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.braridex.stub.reader.CardReaderKit;
import com.braridex.stub.reader.CardReaderKit.Card;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;

public class BlueCom {
    private static final Object LOCK = new Object();
    private static String transportKey;
    private static Card card;
    // the reader's key store survives reconnections
    private static byte[] mainKey;
    private static byte[] pinKey;
    private static byte[] macKey;
    private static byte[] trackKey;
    private static boolean cancelled;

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
        synchronized (LOCK) {
            card = c;
            LOCK.notifyAll();
        }
    }

    private final String mac;
    private volatile boolean connected;
    private volatile boolean killed;
    private final ByteArrayOutputStream in = new ByteArrayOutputStream();
    private byte[] request;

    public BlueCom() {
        this.mac = null;
    }

    public BlueCom(String mac, Context context) {
        this.mac = mac;
    }

    public BlueCom(String mac, posReceived received) {
        this.mac = mac;
    }

    public boolean createConn(long timeout) {
        connected = mac != null && mac.length() > 0;
        killed = false;
        return connected;
    }

    public boolean isConnect() {
        return connected;
    }

    /** 3 while connected, 0 otherwise. */
    public int getState() {
        return connected ? 3 : 0;
    }

    public void closeConn() {
        connected = false;
        synchronized (LOCK) {
            LOCK.notifyAll();
        }
    }

    public void onKeepWrite() {
    }

    public String getBlueName() {
        try {
            BluetoothAdapter a = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice d = a == null ? null : a.getRemoteDevice(mac);
            String n = d == null ? null : d.getName();
            return n == null ? mac.replace(":", "") : n;
        } catch (RuntimeException e) {
            return mac == null ? "" : mac.replace(":", "");
        }
    }

    public String getBlueAddress() {
        return mac;
    }

    public String getBlueRssi() {
        return "";
    }

    /** Sends bytes to the reader; returns the count sent, or -1 when not connected. */
    public int SendData(byte[] data, int timeout) {
        if (!connected || data == null) {
            return -1;
        }
        synchronized (LOCK) {
            in.write(data, 0, data.length);
            byte[] buf = in.toByteArray();
            while (buf.length >= 4) {
                int len = bcd(buf[2]) * 100 + bcd(buf[3]);
                int total = 2 + 2 + len + 2;
                if (buf.length < total) {
                    break;
                }
                byte[] frame = new byte[total];
                System.arraycopy(buf, 0, frame, 0, total);
                if ((frame[5] & 0xFF) == 0x1D && (frame[6] & 0xFF) == 0x08) {
                    cancelled = true;
                    LOCK.notifyAll();
                } else {
                    request = frame;
                }
                byte[] rest = new byte[buf.length - total];
                System.arraycopy(buf, total, rest, 0, rest.length);
                in.reset();
                in.write(rest, 0, rest.length);
                buf = rest;
            }
        }
        return data.length;
    }

    /** Waits for the reader's answer to the last command; null when the link is closed or killed. */
    public byte[] ReceiveData_StopFlg() {
        byte[] req;
        synchronized (LOCK) {
            req = request;
            request = null;
        }
        if (req == null || !connected) {
            return null;
        }
        try {
            return answer(req);
        } catch (Exception e) {
            return frame(req, "01", "");
        }
    }

    public void killReceiveData_StopFlg() {
        killed = true;
        synchronized (LOCK) {
            LOCK.notifyAll();
        }
    }

    // ---- the reader ----

    private byte[] answer(byte[] req) throws Exception {
        int id1 = req[5] & 0xFF;
        int id2 = req[6] & 0xFF;
        int apduLen = bcd(req[2]) * 100 + bcd(req[3]) - 4;
        byte[] apdu = new byte[Math.max(0, apduLen)];
        System.arraycopy(req, 8, apdu, 0, apdu.length);
        Map<String, byte[]> t = parse(apdu);
        if (id1 == 0x1E && id2 == 0x03) {
            byte[] k = t.get("01");
            String tk;
            synchronized (LOCK) {
                tk = transportKey;
            }
            if (k == null || k.length < 16 || tk == null) {
                return frame(req, "01", "");
            }
            synchronized (LOCK) {
                mainKey = des3(Cipher.DECRYPT_MODE, fromHex(tk), copy(k, 0));
            }
            return frame(req, "00", "");
        }
        if (id1 == 0x1E && id2 == 0x04) {
            byte[] k = t.get("01");
            synchronized (LOCK) {
                if (k == null || k.length < 56 || mainKey == null) {
                    return frame(req, "01", "");
                }
                pinKey = des3(Cipher.DECRYPT_MODE, mainKey, copy(k, 0));
                macKey = des3(Cipher.DECRYPT_MODE, mainKey, copy(k, 20));
                trackKey = des3(Cipher.DECRYPT_MODE, mainKey, copy(k, 40));
            }
            return frame(req, "00", "");
        }
        if (id1 == 0xD1 && id2 == 0x21) {
            byte[] to = t.get("02");
            int seconds = to == null || to.length == 0 ? 30 : (to[0] & 0xFF);
            long deadline = System.currentTimeMillis() + seconds * 1000L;
            synchronized (LOCK) {
                cancelled = false;
                while (card == null && !cancelled && !killed && connected) {
                    long left = deadline - System.currentTimeMillis();
                    if (left <= 0) {
                        break;
                    }
                    LOCK.wait(left);
                }
                if (killed || !connected) {
                    return null;
                }
                if (cancelled) {
                    cancelled = false;
                    return frame(req, "00", tlv("01", "04"));
                }
                if (card == null) {
                    return frame(req, "07", "");
                }
                return frame(req, "00", tlv("01", card.chip ? "02" : "01"));
            }
        }
        Card c;
        byte[] tkey;
        synchronized (LOCK) {
            c = card;
            tkey = trackKey;
        }
        if (id1 == 0xD1 && id2 == 0x22) {
            if (c == null) {
                return frame(req, "06", "");
            }
            if (tkey == null) {
                return frame(req, "01", "");
            }
            String track = padF(c.track2);
            String pan = c.pan.length() % 2 == 0 ? c.pan : c.pan + "F";
            return frame(req, "00", tlv("01", "00") + tlv("05", pan) + tlv("06", c.expiry)
                    + tlv("08", String.format(Locale.US, "%02X", c.track2.length()))
                    + tlv("0A", toHex(des3(Cipher.ENCRYPT_MODE, tkey, fromHex(track)))));
        }
        if (id1 == 0x1C && id2 == 0x05) {
            if (c == null || !c.chip) {
                return frame(req, "06", "");
            }
            if (tkey == null) {
                return frame(req, "01", "");
            }
            Map<String, byte[]> in = parse(t.get("01"));
            String date = new SimpleDateFormat("yyMMdd", Locale.US).format(new Date());
            String pan = c.pan.length() % 2 == 0 ? c.pan : c.pan + "F";
            String inner = tlv("9F33", "E0E1C8") + tlv("95", "0000000000") + tlv("9F1A", "0156")
                    + tlv("9A", hexOr(in.get("9A"), date)) + tlv("9F37", randomHex(4)) + tlv("82", "7C00")
                    + tlv("9F36", "0001") + tlv("9F26", randomHex(8)) + tlv("9F10", "07010103A00000")
                    + tlv("9C", hexOr(in.get("9C"), "00")) + tlv("9F02", hexOr(in.get("9F02"), "000000000000"))
                    + tlv("5F2A", "0156") + tlv("9F03", "000000000000") + tlv("9F34", "1F0302")
                    + tlv("9F27", "80") + tlv("84", "A000000333010101") + tlv("DF75", "03")
                    + tlv("5A", pan) + tlv("57", toHex(des3(Cipher.ENCRYPT_MODE, tkey, fromHex(padF(c.track2)))))
                    + tlv("5F24", c.expiry + "31") + tlv("5F34", "01") + tlv("9F35", "22") + tlv("9F41", "00000001");
            return frame(req, "00", tlv("01", inner));
        }
        return frame(req, "01", "");
    }

    /** Answer frame: head, binary length, '/', id, SSC, status, TLV data, ETX, LRC. */
    private static byte[] frame(byte[] req, String status, String tlvHex) {
        byte[] data = fromHex(tlvHex);
        int dataLen = 6 + data.length;
        byte[] out = new byte[2 + 2 + dataLen + 2];
        out[0] = 0x4C;
        out[1] = 0x4B;
        out[2] = (byte) (dataLen >> 8);
        out[3] = (byte) dataLen;
        out[4] = 0x2F;
        out[5] = req[5];
        out[6] = req[6];
        out[7] = req[7];
        out[8] = (byte) status.charAt(0);
        out[9] = (byte) status.charAt(1);
        System.arraycopy(data, 0, out, 10, data.length);
        out[out.length - 2] = 0x03;
        int x = 0;
        for (int i = 2; i < out.length - 2; i++) {
            x ^= out[i] & 0xFF;
        }
        out[out.length - 1] = (byte) x;
        return out;
    }

    private static Map<String, byte[]> parse(byte[] b) {
        Map<String, byte[]> m = new LinkedHashMap<String, byte[]>();
        if (b == null) {
            return m;
        }
        int i = 0;
        while (i < b.length) {
            int start = i;
            if ((b[i++] & 0x1F) == 0x1F && i < b.length) {
                i++;
            }
            if (i >= b.length) {
                break;
            }
            String tag = toHex(copyRange(b, start, i));
            int l = b[i++] & 0xFF;
            if (l == 0x81 && i < b.length) {
                l = b[i++] & 0xFF;
            } else if (l == 0x82 && i + 1 < b.length) {
                l = ((b[i] & 0xFF) << 8) | (b[i + 1] & 0xFF);
                i += 2;
            }
            if (i + l > b.length) {
                break;
            }
            m.put(tag, copyRange(b, i, i + l));
            i += l;
        }
        return m;
    }

    private static String hexOr(byte[] v, String dflt) {
        return v == null || v.length == 0 ? dflt : toHex(v);
    }

    private static int bcd(byte b) {
        return ((b >> 4) & 0x0F) * 10 + (b & 0x0F);
    }

    private static byte[] copy(byte[] b, int off) {
        return CardReaderKit.copy(b, off, 16);
    }

    private static byte[] copyRange(byte[] b, int from, int to) {
        return CardReaderKit.copy(b, from, to - from);
    }
}
