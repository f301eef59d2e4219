// Stand-in for the Landi M35/M18S card reader itself (hardware; not served by any registry): a
// simulated reader that answers the requests of the CommandBuilder stand-in over the
// CommunicationManagerBase link. It holds the keys the app loads (master key in the clear, working
// keys delivered 3DES-encrypted under the master key) and the card a test hands over through
// CommunicationManagerBase.insertCard / insertChipCard / tapCard. Reply = data (BER-TLV) + SW1 SW2.
//
// Reply data tags (this stand-in's own, EMV tags where one fits):
//   DF20 result / card type (01 magnetic, 02 IC, 04 contactless) / EMV step result
//   DF21 PAN (ASCII)     DF22/DF23/DF24 track 1/2/3 (ASCII, '=' separator)
//   DF25 track-2 cipher: 3DES-ECB(track key, track 2 as packed hex digits, '=' as 'D', F-padded)
//   DF26 random (ASCII hex)   DF27 PAN cipher (same scheme as DF25)
//   99   PIN block: 3DES-ECB(PIN key, ISO 9564 format 0 block), FF..FF when the PIN is bypassed
//   DF28 MAC: ANSI X9.19 (DES-CBC with the key's left half, last block 3DES), zero padding
//   DF29 cardholder verification (01 online PIN)   DF2A DOL data (one leading status byte + TLVs)
//   5A/57/5F20/5F24/5F34 PAN, track 2 ('D' separator; once a track key is loaded the DF25 cipher as hex
//   text), name, expiry YYMM, PAN sequence (ASCII)
//   DF2B offline record count   DF2C manufacturer code (15, the one HrtpaymentMPOS asks for)   DF2D serial
//   number   DF2E battery level
// Status words: 9000 ok, 8E14 no card, 8E15 key missing, 6A82 no record, 6A80 bad data.
package com.landicorp.robert.comm.api;

import static com.braridex.stub.reader.CardReaderKit.copy;
import static com.braridex.stub.reader.CardReaderKit.fromHex;
import static com.braridex.stub.reader.CardReaderKit.padF;
import static com.braridex.stub.reader.CardReaderKit.pinBlock;
import static com.braridex.stub.reader.CardReaderKit.x919;

import com.braridex.stub.reader.CardReaderKit;
import com.braridex.stub.reader.CardReaderKit.Card;
import com.landicorp.mpos.reader.BasicReaderController;
import com.landicorp.mpos.reader.CommandBuilder;
import com.landicorp.mpos.util.BERTLV;
import com.landicorp.mpos.util.StringUtil;
import com.landicorp.mpos.util.TlvUtils;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

class ReaderDevice {

    private static final ReaderDevice INSTANCE = new ReaderDevice();

    static ReaderDevice getInstance() {
        return INSTANCE;
    }

    private static final byte[] SW_OK = {(byte) 0x90, 0x00};
    private static final byte[] SW_NO_CARD = {(byte) 0x8E, 0x14};
    private static final byte[] SW_NO_KEY = {(byte) 0x8E, 0x15};
    private static final byte[] SW_NO_RECORD = {0x6A, (byte) 0x82};
    private static final byte[] SW_BAD_DATA = {0x6A, (byte) 0x80};

    private volatile Card card;
    private final Map<Integer, byte[]> masterKeys = new HashMap<Integer, byte[]>();
    private byte[] pinKey;
    private byte[] macKey;
    private byte[] trackKey;
    private final Map<Integer, byte[]> dolTags = new HashMap<Integer, byte[]>();
    private final Map<String, byte[]> trade = new HashMap<String, byte[]>();
    private int atc = 0;
    private int sequence = 0;

    void setCard(Card c) {
        card = c;
    }

    /** Answers one request; null when it timed out (or the exchange was dropped). */
    synchronized byte[] process(byte[] request, int timeoutMs) {
        if (request.length < 8) {
            return reply(SW_BAD_DATA);
        }
        long code = 0;
        for (int i = 0; i < 8; i++) {
            code = (code << 8) | (request[i] & 0xFF);
        }
        byte[] p = new byte[request.length - 8];
        System.arraycopy(request, 8, p, 0, p.length);
        Hashtable<String, BERTLV> in = TlvUtils.parseTLV(p);
        try {
            return handle(code, in, timeoutMs);
        } catch (InterruptedException e) {
            return null;
        }
    }

    private byte[] handle(long code, Hashtable<String, BERTLV> in, int timeoutMs) throws InterruptedException {
        if (code == BasicReaderController.LOAD_MASTER_KEY) {
            byte[] k = val(in, CommandBuilder.T_KEY_DATA);
            if (k == null || k.length < 16) {
                return reply(SW_BAD_DATA);
            }
            byte[] key = copy(k, 0, 16);
            masterKeys.put(intVal(in, CommandBuilder.T_KEY_INDEX), key);
            return reply(SW_OK, tlv("DF20", copy(des3(key, new byte[8], true), 0, 4)));
        } else if (code == BasicReaderController.LOAD_PIN_KEY || code == BasicReaderController.LOAD_MAC_KEY
                || code == BasicReaderController.LOAD_TRACK_KEY || code == BasicReaderController.LOAD_SESSION_KEY) {
            byte[] master = masterKeys.get(intVal(in, CommandBuilder.T_KEY_INDEX));
            byte[] k = val(in, CommandBuilder.T_KEY_DATA);
            if (master == null) {
                return reply(SW_NO_KEY);
            }
            if (k == null || k.length < 16) {
                return reply(SW_BAD_DATA);
            }
            byte[] key = des3(master, copy(k, 0, 16), false);
            if (code == BasicReaderController.LOAD_PIN_KEY) {
                pinKey = key;
            } else if (code == BasicReaderController.LOAD_MAC_KEY) {
                macKey = key;
            } else if (code == BasicReaderController.LOAD_TRACK_KEY) {
                trackKey = key;
            }
            return reply(SW_OK);
        } else if (code == BasicReaderController.QUERRY_KEY_INFO) {
            byte idx = (byte) 0xFF;
            for (Integer i : masterKeys.keySet()) {
                idx = (byte) i.intValue();
                break;
            }
            return reply(SW_OK, new byte[]{idx});
        } else if (code == BasicReaderController.WAITING_CARD) {
            int accept = intVal(in, CommandBuilder.T_WAIT_TYPE);
            int secs = intVal(in, CommandBuilder.T_TIMEOUT);
            long wait = timeoutMs;
            if (secs > 0 && secs * 1000L < wait) {
                wait = secs * 1000L;
            }
            long end = System.currentTimeMillis() + wait;
            while (true) {
                Card c = card;
                if (c != null && (c.type & accept) != 0) {
                    return reply(SW_OK, tlv("DF20", new byte[]{(byte) c.type}));
                }
                if (System.currentTimeMillis() >= end) {
                    return null;
                }
                Thread.sleep(50);
            }
        } else if (code == BasicReaderController.CHECK_IC_CARD_ON) {
            Card c = card;
            return reply(c != null && c.type == 0x02 ? SW_OK : SW_NO_CARD);
        } else if (code == BasicReaderController.GET_PAN) {
            Card c = card;
            if (c == null) {
                return reply(SW_NO_CARD);
            }
            return reply(SW_OK, tlv("DF21", c.pan.getBytes()));
        } else if (code == BasicReaderController.GET_PAN_CIPHER) {
            Card c = card;
            if (c == null) {
                return reply(SW_NO_CARD);
            }
            if (trackKey == null) {
                return reply(SW_NO_KEY);
            }
            return reply(SW_OK, tlv("DF27", encryptDigits(trackKey, c.pan)));
        } else if (code == BasicReaderController.GET_TRACK_DATA_PLAIN) {
            Card c = card;
            if (c == null) {
                return reply(SW_NO_CARD);
            }
            return reply(SW_OK, tlv("DF22", new byte[0]), tlv("DF23", c.track2.getBytes()), tlv("DF24", new byte[0]));
        } else if (code == BasicReaderController.GET_TRACK_DATA_CIPHER || code == BasicReaderController.GET_TRACK_DATA_CIPHER_ALT) {
            Card c = card;
            if (c == null) {
                return reply(SW_NO_CARD);
            }
            if (trackKey == null) {
                return reply(SW_NO_KEY);
            }
            return reply(SW_OK, tlv("DF25", encryptDigits(trackKey, c.track2)),
                    tlv("DF26", CardReaderKit.randomHex(4).getBytes()));
        } else if (code == BasicReaderController.INPUT_PIN) {
            if (pinKey == null) {
                return reply(SW_NO_KEY);
            }
            Card c = card;
            String pin = c == null ? null : c.pin;
            if (pin == null || pin.length() == 0) {
                return reply(SW_OK, tlv("99", StringUtil.hexStringToBytes("FFFFFFFFFFFFFFFF")));
            }
            byte[] panField = val(in, CommandBuilder.T_PAN);
            String pan = panField != null ? new String(panField) : c.pan;
            return reply(SW_OK, tlv("99", des3(pinKey, pinBlock(pin, pan), true)));
        } else if (code == BasicReaderController.CALC_MAC) {
            if (macKey == null) {
                return reply(SW_NO_KEY);
            }
            byte[] data = val(in, CommandBuilder.T_RAW);
            return reply(SW_OK, tlv("DF28", x919(macKey, data == null ? new byte[0] : data)));
        } else if (code == BasicReaderController.CONFIG_DOL) {
            byte[] tags = val(in, CommandBuilder.T_RAW);
            dolTags.put(intVal(in, CommandBuilder.T_SUB_OP), tags == null ? new byte[0] : tags);
            return reply(SW_OK);
        } else if (code == BasicReaderController.GET_DOL_DATA) {
            return reply(SW_OK, dolData(intVal(in, CommandBuilder.T_SUB_OP)));
        } else if (code == BasicReaderController.START_EMV_TRADE || code == BasicReaderController.QPBOC_START) {
            Card c = card;
            int need = code == BasicReaderController.START_EMV_TRADE ? 0x02 : 0x04;
            if (c == null || c.type != need) {
                return reply(SW_NO_CARD);
            }
            trade.clear();
            for (String t : new String[]{"9C", "9F02", "9F03", "9A", "9F21"}) {
                byte[] v = val(in, t);
                if (v != null) {
                    trade.put(t, v);
                }
            }
            atc++;
            trade.put("9F37", CardReaderKit.randomBytes(4));
            if (code == BasicReaderController.QPBOC_START) {
                return reply(SW_OK, tlv("DF20", new byte[]{0x02}));
            }
            return reply(SW_OK, tlv("DF20", new byte[]{(byte) 0xA0}));
        } else if (code == BasicReaderController.EMV_PROCESS) {
            Card c = card;
            if (c == null || c.type != 0x02) {
                return reply(SW_NO_CARD);
            }
            return reply(SW_OK, tlv("DF20", new byte[]{(byte) 0xA0}), tlv("DF29", new byte[]{0x01}),
                    tlv("5A", c.pan.getBytes()), tlv("57", track2Data(c)),
                    tlv("5F20", new byte[0]), tlv("5F24", (c.expiry + "31").getBytes()), tlv("5F34", "001".getBytes()));
        } else if (code == BasicReaderController.EMV_CONTINUE_TRADE) {
            if (card == null) {
                return reply(SW_NO_CARD);
            }
            return reply(SW_OK, tlv("DF20", new byte[]{0x02}), tlv("DF2A", prefixed(dolData(1))));
        } else if (code == BasicReaderController.EMV_COMPLETE) {
            byte[] arc = val(in, "8A");
            // Approval here depends only on the response code being ASCII "00". Issuer
            // authentication data and scripts in the request are neither checked nor run. Under
            // EMV, the card itself makes the final decision in the second GENERATE AC.
            boolean approved = arc != null && arc.length == 2 && arc[0] == '0' && arc[1] == '0';
            trade.put("8A", arc == null ? new byte[0] : arc);
            return reply(SW_OK, tlv("DF20", new byte[]{(byte) (approved ? 0x00 : 0x01)}), tlv("DF2A", prefixed(dolData(2))));
        } else if (code == BasicReaderController.GET_OFFLINE_FLOW_NUM) {
            return reply(SW_OK, tlv("DF2B", new byte[]{0x00}));
        } else if (code == BasicReaderController.READ_OFFLINE_FLOW) {
            return reply(SW_NO_RECORD);
        } else if (code == BasicReaderController.GET_DEVICE_INFO) {
            return reply(SW_OK, tlv("DF2C", new byte[]{0x0F}), tlv("DF2D", "00000001".getBytes()));
        } else if (code == BasicReaderController.GET_DATE_TIME) {
            return reply(SW_OK, new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()).getBytes());
        } else if (code == BasicReaderController.GET_DEVICE_ELECTRICITY) {
            // The battery level is a fixed 05 here, whereas a real reader reports its actual
            // charge.
            return reply(SW_OK, tlv("DF2E", new byte[]{0x05}));
        }
        return reply(SW_OK);
    }

    // ---- EMV data ----

    /** The tags configured for the DOL type, with this trade's values. */
    private byte[] dolData(int dolType) {
        byte[] tags = dolTags.get(dolType);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (tags == null) {
            return out.toByteArray();
        }
        int i = 0;
        while (i < tags.length) {
            int start = i;
            if ((tags[i++] & 0x1F) == 0x1F) {
                while (i < tags.length && (tags[i] & 0x80) != 0) {
                    i++;
                }
                i++;
            }
            String tag = StringUtil.bytesToHexString(copy(tags, start, i - start), i - start);
            byte[] v = emvValue(tag);
            if (v != null) {
                byte[] b = TlvUtils.pack(tag, v);
                out.write(b, 0, b.length);
            }
        }
        return out.toByteArray();
    }

    private byte[] emvValue(String tag) {
        Card c = card;
        if (trade.containsKey(tag)) {
            return trade.get(tag);
        }
        if ("9F26".equals(tag)) {
            return cryptogram(c);
        } else if ("9F27".equals(tag)) {
            // Once any response code is stored, the stub reports a TC (40), even for a declined
            // trade; before that it reports an ARQC (80). An EMV card answers a decline with an
            // AAC (00) instead.
            return new byte[]{(byte) (trade.containsKey("8A") ? 0x40 : 0x80)};
        } else if ("9F36".equals(tag)) {
            // The ATC is a single counter on the simulated reader, shared by every card handed to
            // it and raised by each START_EMV_TRADE or QPBOC_START. On a real card, the ATC is
            // kept by the card itself.
            return new byte[]{(byte) (atc >> 8), (byte) atc};
        } else if ("9F10".equals(tag)) {
            return StringUtil.hexStringToBytes("07010103A0A000010A01000000000000000000");
        } else if ("95".equals(tag)) {
            // The TVR is always five zero bytes here, whereas a real terminal sets its bits from
            // the checks it runs on the card.
            return new byte[5];
        } else if ("5F2A".equals(tag) || "9F1A".equals(tag)) {
            return StringUtil.hexStringToBytes("0156");
        } else if ("82".equals(tag)) {
            return StringUtil.hexStringToBytes("7C00");
        } else if ("9F33".equals(tag)) {
            return StringUtil.hexStringToBytes("E0F1C8");
        } else if ("9F34".equals(tag)) {
            return StringUtil.hexStringToBytes("420300");
        } else if ("9F35".equals(tag)) {
            return new byte[]{0x22};
        } else if ("9F1E".equals(tag)) {
            return "00000001".getBytes();
        } else if ("84".equals(tag) || "4F".equals(tag)) {
            return StringUtil.hexStringToBytes("A000000333010101");
        } else if ("9F09".equals(tag)) {
            return StringUtil.hexStringToBytes("0030");
        } else if ("9F41".equals(tag)) {
            // The sequence counter rises each time this tag is read, so a trade whose DOLs ask for
            // 9F41 twice gets two different values. An EMV terminal increments it once per
            // transaction.
            sequence++;
            return new byte[]{0, 0, (byte) (sequence >> 8), (byte) sequence};
        } else if ("9B".equals(tag)) {
            return StringUtil.hexStringToBytes("E800");
        } else if ("50".equals(tag)) {
            return "PBOC DEBIT".getBytes();
        } else if ("5F34".equals(tag)) {
            return new byte[]{0x01};
        } else if ("9F03".equals(tag) || "9F02".equals(tag)) {
            return new byte[6];
        }
        return null;
    }

    /** Application cryptogram: 8 bytes of SHA-1 over PAN, amount, date, ATC and unpredictable number. */
    private byte[] cryptogram(Card c) {
        try {
            // An EMV card derives its cryptogram with its own secret key. This stub instead hashes
            // the PAN and trade values with SHA-1, so the result can be recomputed by anyone and
            // no issuer key checks it.
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update((c == null ? "" : c.pan).getBytes());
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

    /** Track 2 of the chip as the EMV step hands it over: in clear, or once a track key is loaded its cipher in hex. */
    private byte[] track2Data(Card c) {
        if (trackKey == null) {
            return c.track2.replace('=', 'D').getBytes();
        }
        return CardReaderKit.toHex(encryptDigits(trackKey, c.track2)).getBytes();
    }

    private static byte[] prefixed(byte[] data) {
        byte[] out = new byte[data.length + 1];
        System.arraycopy(data, 0, out, 1, data.length);
        return out;
    }

    // ---- crypto ----

    /** Hex digits (and 'D') packed two per byte, padded with F to 8-byte blocks, 3DES-ECB. */
    static byte[] encryptDigits(byte[] key, String digits) {
        return des3(key, fromHex(padF(digits)), true);
    }

    static byte[] des3(byte[] key16, byte[] data, boolean encrypt) {
        return CardReaderKit.des3(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, key16, data);
    }

    // ---- helpers ----

    private static byte[] val(Hashtable<String, BERTLV> in, String tag) {
        BERTLV t = in.get(tag);
        return t == null ? null : t.getValueBytes();
    }

    private static int intVal(Hashtable<String, BERTLV> in, String tag) {
        byte[] v = val(in, tag);
        int r = 0;
        if (v != null) {
            for (byte b : v) {
                r = (r << 8) | (b & 0xFF);
            }
        }
        return r;
    }

    private static byte[] tlv(String tag, byte[] value) {
        return TlvUtils.pack(tag, value);
    }

    private static byte[] reply(byte[] sw, byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        out.write(sw, 0, 2);
        return out.toByteArray();
    }
}
