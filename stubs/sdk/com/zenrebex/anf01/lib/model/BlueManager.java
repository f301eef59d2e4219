// Stand-in for the AnFu reader SDK's device manager (not served by any registry), written from the calls
// of CAFSwiperController. It behaves as the AnFu reader with a card in it; results come as the maps
// CAFSwiperController reads ("0000" status: "0000" ok, "0001" failed, "0002" timeout, "0006" cancel key;
// the other keys are the reader's TLV tags). Commands block the calling thread, as the real ones.
//
// Handing over the reader and the card (test or start):
//   - the reader is a paired Bluetooth device: startDiscovery() reports the bonded devices of the default
//     BluetoothAdapter (name filter applied; Robolectric: shadowOf(adapter).setBondedDevices(...)), then
//     the end of the scan; startConnect(address) connects;
//   - BlueManager.insertCard(pan, track2, expiry, pin) - a chip card goes in (track2 "6222...D2512101...");
//   - BlueManager.swipeCard(pan, track2, expiry, pin)  - a magnetic-stripe card is swiped;
//   - BlueManager.removeCard().
// pin is what the card holder types on the reader's keypad (null or "" = cancel key). With no card,
// startCSwiper waits its timeout and reports "0002"; cancleTrans ends the wait with "0006".
// Keys: loadMainKey takes the main key in clear (first 16 bytes); loadWorkKey the PIN, MAC and (optional)
// track keys, each encrypted under the main key (20 bytes with check value, or 16). MACs are ANSI X9.19
// under the MAC key, PIN blocks ISO 9564 format 0 under the PIN key. Track 2 is returned in clear unless a
// track key was loaded (then 3DES-ECB, padded with 'F').
package com.zenrebex.anf01.lib.model;

import static com.braridex.stub.reader.CardReaderKit.des3;
import static com.braridex.stub.reader.CardReaderKit.padF;
import static com.braridex.stub.reader.CardReaderKit.pinBlock;
import static com.braridex.stub.reader.CardReaderKit.toHex;
import static com.braridex.stub.reader.CardReaderKit.x919;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.braridex.stub.reader.CardReaderKit;
import com.braridex.stub.reader.CardReaderKit.Card;
import com.zenrebex.anf01.lib.bluetooth4.AFBleDevice;
import com.zenrebex.anf01.lib.inter.BlueStateListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;

public class BlueManager {
    private static final Object LOCK = new Object();
    private static BlueManager blueManager;
    private static Card card;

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

    public static BlueManager creatBlueManager(Context context, BlueStateListener listener) {
        synchronized (LOCK) {
            if (blueManager == null) {
                blueManager = new BlueManager();
            }
            blueManager.listener = listener;
            return blueManager;
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private BlueStateListener listener;
    private List<String> nameFilter;
    private final List<AFBleDevice> devices = new ArrayList<AFBleDevice>();
    private boolean scanning;
    private volatile AFBleDevice connected;
    private boolean cancelled;
    private byte[] mainKey;
    private byte[] pinKey;
    private byte[] macKey;
    private byte[] trackKey;

    private BlueManager() {
    }

    public void setNameFilter(List<String> filter) {
        nameFilter = filter;
    }

    public List<AFBleDevice> getDeviceList() {
        return devices;
    }

    public void startDiscovery() {
        devices.clear();
        scanning = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                try {
                    Set<BluetoothDevice> bonded = adapter == null ? null : adapter.getBondedDevices();
                    if (bonded != null) {
                        for (BluetoothDevice d : bonded) {
                            String name = d.getName() == null ? d.getAddress().replace(":", "") : d.getName();
                            if (scanning && matches(name)) {
                                devices.add(new AFBleDevice(name, d.getAddress()));
                                listener.scanDeviceState(1, devices.get(devices.size() - 1));
                            }
                        }
                    }
                } catch (SecurityException e) {
                    // no permission: nothing found
                }
                stopDiscovery();
            }
        });
    }

    private boolean matches(String name) {
        if (nameFilter == null) {
            return true;
        }
        for (String f : nameFilter) {
            if (name.contains(f)) {
                return true;
            }
        }
        return false;
    }

    public void stopDiscovery() {
        if (scanning) {
            scanning = false;
            listener.scanDeviceState(0, null);
        }
    }

    public void startConnect(final String address, long timeout) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AFBleDevice dev = null;
                for (AFBleDevice d : new ArrayList<AFBleDevice>(devices)) {
                    if (d.getAddress().equals(address)) {
                        dev = d;
                    }
                }
                if (dev == null && address != null && address.length() > 0) {
                    dev = new AFBleDevice(address.replace(":", ""), address);
                }
                connected = dev;
                listener.conDeviceState(dev == null ? 0 : 1, dev);
            }
        }).start();
    }

    public boolean isConnected() {
        return connected != null;
    }

    public void disconnectDevice() {
        AFBleDevice d = connected;
        connected = null;
        if (d != null) {
            listener.conDeviceState(2, d);
        }
    }

    public void onDestroy() {
        connected = null;
        synchronized (LOCK) {
            if (blueManager == this) {
                blueManager = null;
            }
        }
    }

    public void cancleTrans() {
        synchronized (LOCK) {
            cancelled = true;
            LOCK.notifyAll();
        }
    }

    public boolean cancleTrans_onlySend() {
        if (connected == null) {
            return false;
        }
        cancleTrans();
        return true;
    }

    public Map<String, String> getDeviceInfo() {
        Map<String, String> m = status(connected == null ? "0001" : "0000");
        if (connected != null) {
            String sn = connected.getAddress().replace(":", "");
            m.put("01", sn);
            m.put("02", "00");
            m.put("06", sn);
        }
        return m;
    }

    public boolean loadMainKey(int index, byte[] data, byte[] checkValue) {
        if (connected == null || data == null || data.length < 16) {
            return false;
        }
        mainKey = copy(data, 0);
        return true;
    }

    public boolean loadWorkKey(int index, byte[] data, byte[] checkValue) {
        if (connected == null || mainKey == null || data == null || data.length < 16) {
            return false;
        }
        int step = data.length % 20 == 0 ? 20 : 16;
        try {
            pinKey = des3(Cipher.DECRYPT_MODE, mainKey, copy(data, 0));
            if (data.length >= 2 * step) {
                macKey = des3(Cipher.DECRYPT_MODE, mainKey, copy(data, step));
            }
            if (data.length >= 3 * step) {
                trackKey = des3(Cipher.DECRYPT_MODE, mainKey, copy(data, 2 * step));
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public Map<String, String> calcMac(int index, byte[] data, boolean isReversal) {
        if (connected == null || macKey == null || data == null) {
            return status("0001");
        }
        try {
            Map<String, String> m = status("0000");
            m.put("01", toHex(x919(macKey, data)));
            return m;
        } catch (Exception e) {
            return status("0001");
        }
    }

    /** Encrypts a PIN block made by the app under the PIN key. */
    public Map<String, String> getPinBlock(byte[] pinBlock, int cardType) {
        if (connected == null || pinKey == null || pinBlock == null || pinBlock.length != 8) {
            return status("0001");
        }
        try {
            Map<String, String> m = status("0000");
            m.put("01", toHex(des3(Cipher.ENCRYPT_MODE, pinKey, pinBlock)));
            return m;
        } catch (Exception e) {
            return status("0001");
        }
    }

    /** The card holder types the PIN on the reader's keypad. */
    public Map<String, String> getPinBlock(int timeout, int cardType, int transType, String amount) {
        Card c = current();
        if (connected == null || pinKey == null || c == null) {
            return status("0001");
        }
        if (c.pin == null || c.pin.length() == 0) {
            return status("0006");
        }
        try {
            Map<String, String> m = status("0000");
            m.put("01", toHex(des3(Cipher.ENCRYPT_MODE, pinKey, pinBlock(c.pin, c.pan))));
            return m;
        } catch (Exception e) {
            return status("0001");
        }
    }

    /** Amount entry on the reader's keypad: nobody types one, so it times out. */
    public Map<String, String> getMoney(int timeout) {
        return status(connected == null ? "0001" : "0002");
    }

    /** Waits for a card; "01" is 0x01 magnetic stripe or 0x02 chip. */
    public Map<String, String> startCSwiper(int type, String amount, int timeoutSeconds) {
        if (connected == null) {
            return status("0001");
        }
        long deadline = System.currentTimeMillis() + timeoutSeconds * 1000L;
        synchronized (LOCK) {
            cancelled = false;
            while (card == null && !cancelled && connected != null) {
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
                return status("0006");
            }
            if (card == null) {
                return status(connected == null ? "0001" : "0002");
            }
            Map<String, String> m = status("0000");
            m.put("01", String.valueOf((char) (card.chip ? 0x02 : 0x01)));
            return m;
        }
    }

    public Map<String, String> getCardNumber() {
        Card c = current();
        if (connected == null || c == null) {
            return status("0001");
        }
        Map<String, String> m = status("0000");
        m.put("01", "00");
        m.put("05", c.pan.length() % 2 == 0 ? c.pan : c.pan + "F");
        m.put("06", c.expiry);
        m.put("08", String.format(Locale.US, "%02X", c.track2.length()));
        m.put("0A", track(c));
        return m;
    }

    public Map<String, String> dealPBOCStandTrans(int transType, String amount) {
        Card c = current();
        if (connected == null || c == null) {
            return status("0001");
        }
        if (!c.chip) {
            return status("0003");
        }
        String date = new SimpleDateFormat("yyMMdd", Locale.US).format(new Date());
        Map<String, String> m = status("0000");
        m.put("57", track(c));
        m.put("5A", c.pan.length() % 2 == 0 ? c.pan : c.pan + "F");
        m.put("5F34", "01");
        m.put("5F24", c.expiry);
        m.put("DF75", "09");
        m.put("55", CardReaderKit.iccData(amount, date, transType == 3 ? "20" : "00"));
        return m;
    }

    public Map<String, String> dealPBOCStandTrans_RFCard(int transType, String amount) {
        return dealPBOCStandTrans(transType, amount);
    }

    /** The host's reply: tag 8A "3030" (00) accepted (DF75 0x01), anything else refused (0x04). */
    public Map<String, String> dealPBOCStandTrans_Two(Object extra, String tlv) {
        if (connected == null || current() == null) {
            return status("0001");
        }
        Map<String, String> m = status("0000");
        boolean ok = tlv != null && tlv.toUpperCase(Locale.US).contains("8A023030");
        m.put("DF75", String.valueOf((char) (ok ? 0x01 : 0x04)));
        return m;
    }

    // ---- reader-side helpers ----

    private static Card current() {
        synchronized (LOCK) {
            return card;
        }
    }

    private static Map<String, String> status(String s) {
        Map<String, String> m = new HashMap<String, String>();
        m.put("0000", s);
        return m;
    }

    private String track(Card c) {
        if (trackKey == null) {
            return c.track2.toUpperCase(Locale.US).replace('=', 'D');
        }
        return CardReaderKit.encryptHex(trackKey, padF(c.track2));
    }

    private static byte[] copy(byte[] b, int off) {
        return CardReaderKit.copy(b, off, 16);
    }
}
