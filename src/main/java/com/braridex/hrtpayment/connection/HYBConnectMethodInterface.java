/*
 * Lists the operations each card-reader connection offers: finding and opening the device, loading
 * keys, reading a card, PIN entry, MAC calculation, reading the SN and closing. Methods that take
 * a Handler report their results through Handler messages instead of return values.
 */
package com.braridex.hrtpayment.connection;

import android.app.Activity;
import android.os.Handler;

import com.braridex.hrtpayment.activity.MainFrameTask;
import com.braridex.hrtpayment.adapter.BluetoothAdapter;
import com.braridex.hrtpayment.data.DataFromCard;

public interface HYBConnectMethodInterface {

    void stopSearchDevice();

    void startSearchDevice(BluetoothAdapter bluetoothAdapter, MainFrameTask mMainFrameTask, Handler handler);

    void openDevice(String deviceName);

    /**
     * Answers whether the device is ready for transactions; HYBConnectMethod also requires the
     * parameter download, not only the link.
     */
    boolean connect();

    boolean isFirstConnect();

    void loadKey(Handler handler, String masterKey, String pinKey, String macKey);

    void calculateMAC(byte[] data, String szField64, Handler handler);

    boolean closeDevice();

    void inputPwd(Handler handler, Activity context, String pan);

    void downloadPBOCandPKI(Handler handler);

    void swipeOrInsertCard(Handler handler);

    void getDeviceSNCode(Handler handler);

    void showMessage(int posX, int posY, String message, int time);

    DataFromCard getDataFromCard();

    void showConnectFailedMsg();

    String getNativeSNCode();

    boolean cancelTransaction();

}
