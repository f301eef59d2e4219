/*
 * Wraps one shared BlueToothService to scan for Bluetooth printers, connect to them and print a
 * receipt. getInstance must run first, because it builds the service with a static handler that
 * receives the service's state messages. Scan results go to the handler given to
 * startSearchDevice. When state 6 arrives, the ticket map set through setPrintTicketInfo is
 * printed and PRINT_COMPLETE is forwarded; states 5 and 4 forward CONNECT_FAILED. All fields are
 * static, so every caller shares one service, one callback handler, one device list and one ticket
 * map.
 */
package com.braridex.hrtpayment.connection;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.example.bluetoothprinter.BlueToothService;
import com.braridex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class HYBVCBluetoothConnect {
    /**
     * These codes go to the handler stored by startSearchDevice; connect's handler never receives
     * them, so connection results arrive only after a search has set the static handler.
     */
    public static final int SEARCH_DEVICE = 4097;
    public static final int SEARCH_STOP = 4098;
    public static final int PRINT_COMPLETE = 4099;
    public static final int CONNECT_FAILED = 4100;

    private static final int MESSAGE_STATE_CHANGE = 1;
    private static final int MESSAGE_READ = 2;
    private static final int MESSAGE_WRITE = 3;

    private static BlueToothService mBTService = null;
    private static Context mContext;
    private static Handler handler;
    private static HYBVCBluetoothConnect hybvcBluetoothConnect;
    private static List<BluetoothDevice> list;
    /**
     * Ticket fields keyed by name; while this is null, a state 6 message connects without printing
     * anything.
     */
    private static HashMap map = null;

    private static Handler mhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_STATE_CHANGE:
                    switch (msg.arg1) {
                        case 6:
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.str_succonnect), Toast.LENGTH_SHORT).show();
                            // Printing runs before the notification, so PRINT_COMPLETE is sent
                            // only after the text has been passed to the service.
                            PointValuesTicket();
                            // Uses the handler last passed to startSearchDevice; if no search ran
                            // first, there is no handler to notify.
                            if (handler != null) {
                                handler.sendEmptyMessage(PRINT_COMPLETE);
                            }
                            break;
                        case 5:
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.str_faileconnect), Toast.LENGTH_SHORT).show();
                            if (handler != null) {
                                handler.sendEmptyMessage(CONNECT_FAILED);
                            }
                            break;
                        case 4:
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.str_lose), Toast.LENGTH_SHORT).show();
                            if (handler != null) {
                                handler.sendEmptyMessage(CONNECT_FAILED);
                            }
                            break;
                        default:
                            break;
                    }
                default:
                    break;
            }
        }

    };


    private HYBVCBluetoothConnect() {
        map = null;
    }

    /**
     * Only the first call creates the service, the instance and the device list; later calls
     * return the same instance and ignore their Context.
     */
    public static HYBVCBluetoothConnect getInstance(Context mContext) {

        if (mBTService == null) {
            HYBVCBluetoothConnect.mContext = mContext;
            mBTService = new BlueToothService(mContext, mhandler);
            hybvcBluetoothConnect = new HYBVCBluetoothConnect();
            list = new ArrayList<>();
        }
        return hybvcBluetoothConnect;
    }

    /**
     * Reads eight keys from the map; a missing key prints as null, because string concatenation
     * renders null that way. The receipt text is appended twice in full, so two identical copies
     * are printed, each with blank lines left for a signature.
     */
    public static void PointValuesTicket() {
        if (map != null) {
            Object merName = map.get("merName");
            Object transDate = map.get("transDate");
            Object cardNo = map.get("cardNo");
            Object transType = map.get("transType");
            Object money = map.get("money");
            Object balance = map.get("balance");
            Object project = map.get("project");
            Object employee = map.get("employee");
            StringBuilder sb = new StringBuilder();
            sb.append("        储值卡消费明细\n");
            sb.append("******************************\n");
            sb.append("商户名称:" + merName + "\n");
            sb.append("交易时间:" + transDate + "\n");
            sb.append("卡    号:   " + cardNo + "\n");
            sb.append("交易类型:    " + transType + "\n");
            sb.append("金额/次数:    " + money + "\n");
            sb.append("可用余额/次数:  " + balance + "\n");
            sb.append("商品名称:" + project + "\n");
            sb.append("员工姓名:" + employee + "\n");
            sb.append("持卡人签名栏:" + "\n\n\n\n");
            sb.append("  " + "本人确认以上交易,同意将其记入本人账户" + "\n\n\n\n");

            sb.append("        储值卡消费明细\n");
            sb.append("******************************\n");
            sb.append("商户名称:" + merName + "\n");
            sb.append("交易时间:" + transDate + "\n");
            sb.append("卡    号:   " + cardNo + "\n");
            sb.append("交易类型:    " + transType + "\n");
            sb.append("金额/次数:    " + money + "\n");
            sb.append("可用余额/次数:  " + balance + "\n");
            sb.append("商品名称:" + project + "\n");
            sb.append("员工姓名:" + employee + "\n");
            sb.append("持卡人签名栏:" + "\n\n\n\n");
            sb.append("  " + "本人确认以上交易,同意将其记入本人账户" + "\n\n\n\n");

            // 打印前发送的控制指令 ESC 8 2
            byte[] bt = new byte[]{(byte) 0x1b, (byte) 0x38, (byte) 0x02};
            mBTService.write(bt);
            mBTService.PrintCharacters(sb.toString());
        }
    }

    /**
     * Writes the shared static map, so this ticket prints on every later state 6 message until it
     * is replaced; passing null turns printing off.
     */
    public void setPrintTicketInfo(HashMap map) {
        this.map = map;
    }

    public void stopScanDevice() {

        if (mBTService != null) {
            mBTService.StopScan();
        }
    }

    /**
     * Returns true only when the service state equals 3, and needs getInstance to have created the
     * service.
     */
    public boolean isConnect() {
        return mBTService.getState() == 3;
    }

    /**
     * The handler is kept in the static field, which also receives later connection results.
     * Clearing the list makes devices found in an earlier search get reported again.
     */
    public void startSearchDevice(final Handler handler) {
        this.handler = handler;
        list.clear();
        //扫描附近的设备
        new Thread() {
            // The scan runs on its own thread so the caller is not blocked.
            public void run() {
                mBTService.ScanDevice();
            }

        }.start();

        //将扫描到的设备放到list中
        mBTService.setOnReceive(new BlueToothService.OnReceiveDataHandleEvent() {
            @Override
            public void OnReceive(BluetoothDevice device) {
                // The list check reports each device only once per search; a null device is added
                // too, so a second null in the same search sends nothing.
                if (!list.contains(device)) {

                    list.add(device);
                    Message msg = Message.obtain();
                    if (device != null) {
                        msg.what = SEARCH_DEVICE;
                        msg.obj = device;
                    } else {
                        // A null device ends the results: scanning stops and SEARCH_STOP is sent
                        // with no object.
                        mBTService.StopScan();
                        msg.what = SEARCH_STOP;
                    }
                    handler.sendMessage(msg);
                }
            }
        });
    }

    public void openDevice() {
        if (!mBTService.IsOpen()) {
            mBTService.OpenDevice();
        }
    }

    /*************************************************************************
     * 功能： 连接目标设备
     ****************************************************************************/
    public void connect(String macAddr, Handler handler) {

        // If Bluetooth is off, this only opens it and returns without connecting, so the caller
        // has to call connect again.
        if (!mBTService.IsOpen()) {//蓝牙未打开
            mBTService.OpenDevice();
        } else {
            // When the scan state reads 0, the caller's handler gets a message with what set to 2
            // before the connect attempt.
            if (mBTService.GetScanState() == 0) {
                Message msg = new Message();
                msg.what = 2;
                handler.sendMessage(msg);
            }
            // In any state other than 2, the current link is dropped before connecting to the new
            // address; in state 2 no new connection is started.
            if (mBTService.getState() != 2) {
                mBTService.DisConnected();
                mBTService.ConnectToDevice(macAddr);
            }
        }
    }

    /*************************************************************************
     * 功能： 获取已配对的蓝牙设备
     ****************************************************************************/
    public Set<BluetoothDevice> GetBondedDevice() {
        return mBTService.GetBondedDevice();
    }


}
