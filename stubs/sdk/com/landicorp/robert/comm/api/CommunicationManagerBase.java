// Stand-in for the Landi communication library (not served by any registry): Bluetooth search and
// the link to an M35/M18S reader, written from AbstractReader, HrtpaymentMPOS and the app's Landi
// connection classes. Behind it sits a simulated reader (ReaderDevice) that answers the requests
// CommandBuilder builds.
//
// HOW A TEST HANDS A CARD TO THE READER:
//   CommunicationManagerBase.insertCard(pan, track2, expiry, pin)      magnetic stripe card
//   CommunicationManagerBase.insertChipCard(pan, track2, expiry, pin)  contact IC card (EMV flow)
//   CommunicationManagerBase.tapCard(pan, track2, expiry, pin)         contactless card (qPBOC flow)
//   CommunicationManagerBase.removeCard()
// track2 is the track-2 text with '=' as separator (e.g. "6222020200112233445=25122010000000000"),
// expiry is YYMM, pin the PIN digits the cardholder "types" (null or "" = PIN bypass).
// With no card handed over, a wait-for-card request runs until its timeout and is answered with a
// timeout, like the real reader.
// The search reports one reader, named by setSearchResult(name, address) (default "M35-00000001",
// "00:11:22:33:44:55"); set a name starting "HYB3" for the M18S connection class.
package com.landicorp.robert.comm.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.braridex.stub.reader.CardReaderKit.Card;
import com.landicorp.liu.comm.api.DownloadCallback;

import java.util.List;

public class CommunicationManagerBase {

    public enum CommunicationMode {
        MODE_MASTERSLAVE, MODE_DUPLEX
    }

    public enum DeviceCommunicationChannel {
        BLUETOOTH
    }

    public interface DeviceSearchListener {
        void discoverOneDevice(DeviceInfo deviceInfo);

        void discoverComplete();
    }

    private static String searchName = "M35-00000001";
    private static String searchAddress = "00:11:22:33:44:55";
    private static volatile boolean searching;
    private static CommunicationManagerBase instance;

    private final ReaderDevice device = ReaderDevice.getInstance();
    private volatile boolean connected;
    private volatile Thread exchangeThread;

    public static synchronized void insertCard(String pan, String track2, String expiry, String pin) {
        ReaderDevice.getInstance().setCard(new Card(pan, track2, expiry, pin, Card.MAGNETIC));
    }

    public static synchronized void insertChipCard(String pan, String track2, String expiry, String pin) {
        ReaderDevice.getInstance().setCard(new Card(pan, track2, expiry, pin, Card.CHIP));
    }

    public static synchronized void tapCard(String pan, String track2, String expiry, String pin) {
        ReaderDevice.getInstance().setCard(new Card(pan, track2, expiry, pin, Card.CONTACTLESS));
    }

    public static synchronized void removeCard() {
        ReaderDevice.getInstance().setCard(null);
    }

    public static synchronized void setSearchResult(String name, String address) {
        searchName = name;
        searchAddress = address;
    }

    public static synchronized CommunicationManagerBase getInstance(DeviceCommunicationChannel channel, Context context) {
        if (instance == null) {
            instance = new CommunicationManagerBase();
        }
        return instance;
    }

    /**
     * Reports the one reader in range on the main thread, then completes. isContinue and
     * isScanAll do not change that.
     */
    public static void searchDevices(final DeviceSearchListener listener, boolean isContinue, boolean isScanAll,
                                     long timeout, Context context) {
        searching = true;
        final DeviceInfo found = new DeviceInfo(searchName, searchAddress, DeviceCommunicationChannel.BLUETOOTH);
        Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                if (searching && listener != null) {
                    listener.discoverOneDevice(found);
                }
            }
        });
        main.post(new Runnable() {
            @Override
            public void run() {
                if (searching && listener != null) {
                    searching = false;
                    listener.discoverComplete();
                }
            }
        });
    }

    public static void stopSearchDevices() {
        searching = false;
    }

    /** 0 when the link is up; the simulated reader answers any address. */
    public int openDevice(String identifier) {
        if (identifier == null) {
            return -1;
        }
        connected = true;
        return 0;
    }

    public int openDevice(String identifier, CommunicationCallBack callBack, CommunicationMode mode) {
        return openDevice(identifier);
    }

    public void breakOpenProcess() {
    }

    public void closeDevice() {
        cancelExchange();
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /** Sends without waiting for a reply. */
    public int exchangeData(List<Byte> data, int timeout) {
        return connected ? 0 : -1;
    }

    /**
     * Sends one request; the reply (or the timeout) comes later through callBack, from the link's
     * own thread. Returns non-zero when the link is down.
     */
    public int exchangeData(List<Byte> data, final int timeout, final CommunicationCallBack callBack) {
        if (!connected) {
            return -1;
        }
        final byte[] request = new byte[data.size()];
        for (int i = 0; i < request.length; i++) {
            request[i] = data.get(i);
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] reply = device.process(request, timeout);
                if (Thread.currentThread() != exchangeThread) {
                    return;
                }
                exchangeThread = null;
                if (reply == null) {
                    callBack.onTimeout();
                } else {
                    callBack.onReceive(reply);
                }
            }
        }, "M35-link");
        exchangeThread = t;
        t.start();
        return 0;
    }

    /** Drops the exchange in progress; its reply is never delivered. */
    public void cancelExchange() {
        Thread t = exchangeThread;
        exchangeThread = null;
        if (t != null) {
            t.interrupt();
        }
    }

    /** Firmware download is not supported by the simulated reader; nothing is sent. */
    public void downLoad(String filePath, DownloadCallback callback) {
    }
}
