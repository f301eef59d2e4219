/*
 * Picks and holds the one active card-reader connection object for the app, and supplies default
 * behavior that each device-specific connection class builds on. getInstance reads the stored POS
 * type, falling back to a default chosen by Constant.AGENT_ID. It then sets the shared mode and
 * device in PubString, constructs the matching class and calls initController, which registers a
 * headset-plug receiver and loads the saved first-connect flag and device name. Connection state
 * lives in PubString flags that connect(), the plug receiver, onStop and onDestroy read or reset.
 * Many device operations here are empty or only send message code 117 to the caller's Handler.
 */
package com.braridex.hrtpayment.connection;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.braridex.hrtpayment.activity.MainFrameTask;
import com.braridex.hrtpayment.adapter.BluetoothAdapter;
import com.braridex.hrtpayment.connection.audio.BBAudioConnectMethod;
import com.braridex.hrtpayment.connection.audio.ElvotroAudioConnectMethod;
import com.braridex.hrtpayment.connection.bluetooth.A80BluetoothConnectMethod;
import com.braridex.hrtpayment.connection.bluetooth.AnFuBuletoothConnectMethod;
import com.braridex.hrtpayment.connection.bluetooth.BBBluetoothConnectMethod;
import com.braridex.hrtpayment.connection.bluetooth.ElvotroBuletoothNotPwdConnectMethod;
import com.braridex.hrtpayment.connection.bluetooth.ElvotroNewBluetoothActivityMethod;
import com.braridex.hrtpayment.connection.bluetooth.LandiM18SBluetoothConnectMethod;
import com.braridex.hrtpayment.connection.bluetooth.LandiM35BluetoothConnectMethod;
import com.braridex.hrtpayment.connection.bluetooth.M60BluetoothConnectMethod;
import com.braridex.hrtpayment.connection.bluetooth.ME15CBluetoothConnectMethod;
import com.braridex.hrtpayment.connection.bluetooth.MoFangBluetoothConnectMethod;
import com.braridex.hrtpayment.connection.bluetooth.P27BuletoothConnectMethod;
import com.braridex.hrtpayment.connection.source.BlueToothDeviceReceiver;
import com.braridex.hrtpayment.connection.source.DeviceSearchListener;
import com.braridex.hrtpayment.data.DataFromCard;
import com.braridex.hrtpayment.data.PosTransactionInfo;
import com.braridex.hrtpayment.utils.DESUtil;
import com.braridex.hrtpayment.utils.PubString;
import com.braridex.member.utils.CommonMethod;
import com.braridex.member.utils.Constant;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.landicorp.robert.comm.api.DeviceInfo;

/***
 * 该类为蓝牙和音频设备的基类，获取对应设备的通讯类实体
 *
 */

public class HYBConnectMethod implements HYBConnectMethodInterface, DeviceSearchListener {
    /**
     * Static and set only by a getInstance call made while no instance exists. Toasts, preferences
     * and the Bluetooth receiver all use it, so it must be set before any instance method runs.
     */
    private static Context mcontext;
    /**
     * The single shared connection. It is null after onStop or onDestroy, which makes the next
     * getInstance rebuild it from the stored POS type.
     */
    private static HYBConnectMethod hybConnectMethod = null;
    private BluetoothAdapter bluetoothAdapter;
    private ListView lvBluetooth;
    private PosTransactionInfo info;
    private boolean thrun = false;
    protected BlueToothDeviceReceiver blueToothDeviceReceiver;
    private DeviceInfo deviceInfo;
    private SharedPreferencesUtil sharedPreferencesUtil;
    /**
     * Cached copies of the two preference values; each method that reads them reloads them from
     * preferences first.
     */
    private String firstConnect = "";
    private String bluetoothName = "";
    /**
     * Assigned only while still null, so the headset receiver stays bound to the first context
     * ever passed to getInstance, even after the instance is rebuilt.
     */
    private static Context serviceContext;
    /**
     * Static, so at most one headset-plug receiver is registered across all instances. It survives
     * onStop and is cleared only by unregisterServiceReceiver.
     */
    private static ServiceReceiver serviceReceiver;
    public HYBConnectMethod(Context context) {
    }
    /**
     * getInstance calls this right after construction, and it relies on mcontext already being
     * set. sharedPreferencesUtil stays null until here, so the preference methods below cannot
     * work before this runs.
     */
    public void initController() {
        registerServiceReceiver();
        sharedPreferencesUtil = SharedPreferencesUtil.getInstance(mcontext);
        firstConnect = sharedPreferencesUtil.getKey("is_first_connect");
        bluetoothName = sharedPreferencesUtil.getKey("bluetoothName");

    }

    /***
     * 开始搜索蓝牙设备
     */
    @Override
    public void startSearchDevice(BluetoothAdapter bluetoothAdapter, MainFrameTask mMainFrameTask, Handler handler) {

    }

    /**
     * @param deviceName 打开设备
     */
    @Override
    public void openDevice(String deviceName) {

    }

    /***
     * 停止搜索蓝牙设备，startSearchDevice()的停止方法
     */
    @Override
    public void stopSearchDevice() {

    }

    /***
     * 判断是否第一次连接设备，未保存过连接标志或设备名称时返回true
     */
    @Override
    public boolean isFirstConnect() {
        // Both keys are re-read so that a flag or name saved since initController is seen. For
        // example, a flag of "1" with an empty name still returns true.
        firstConnect = sharedPreferencesUtil.getKey("is_first_connect");
        bluetoothName = sharedPreferencesUtil.getKey("bluetoothName");
        if (firstConnect.equals("") || bluetoothName.equals("")) {
            return true;
        }
        return false;
    }

    public String getFirstConnect() {
        firstConnect = sharedPreferencesUtil.getKey("is_first_connect");
        return firstConnect;
    }

    /**
     * 下载主密钥
     */
    @Override
    public void loadKey(Handler handler, String tmk, String pinKey, String macKey) {
        // Touches no device and only reports completion with code 117, so the caller's Handler
        // must handle that code.
        Message msg = new Message();
        msg.what = 117;
        handler.sendMessage(msg);
    }

    /**
     * 下载工作密钥
     */
    public void loadPinKey(Handler handler, byte[] pinKey, byte[] macKey) {
        Message msg = new Message();
        msg.what = 117;
        handler.sendMessage(msg);
    }

    /**
     * 获取设备名称
     */
    public String getBluetoothName() {
        bluetoothName = sharedPreferencesUtil.getKey("bluetoothName");
        return bluetoothName;
    }

    /**
     * 保存设备名称
     */
    public void setBluetoothName(String currentConnectName) {
        // isFirstConnect and getNativeSNCode read this value back; saving an empty string makes
        // isFirstConnect return true again.
        sharedPreferencesUtil.putKey("bluetoothName", currentConnectName);
    }

    /**
     * 更改设备第一次连接标志
     */
    public void setFirstConnect(String b) {
        sharedPreferencesUtil.putKey("is_first_connect", b);
    }

    /**
     * 获取SN号码，默认返回保存的设备名称
     */
    @Override
    public String getNativeSNCode() {
        // Until setBluetoothName has stored a name, this returns whatever the empty preference
        // yields.
        return getBluetoothName();
    }

    /***
     * 第一次绑定设备使用
     */
    public boolean bindConnect() {
        // Reports only the raw link flag for the current mode, whereas connect() also requires the
        // parameter download; any other mode returns true.
        if (PubString.currentConnectMode == PubString.CONNECT_MODE.BLUETOOTH_MODE) {
            return PubString.BLUETOOTH_CONNECT;
        } else if (PubString.currentConnectMode == PubString.CONNECT_MODE.AUDIO_MODE) {
            return PubString.AUDIO_CONNECT;
        }
        return true;
    }

    /**
     * 判断设备是否連接
     */
    @Override
    public boolean connect() {
        // Both the link flag and downloadParamSuccess must be true. For example, an audio reader
        // that is plugged in (AUDIO_CONNECT true) but has no parameters downloaded yet gives
        // false; modes other than these two return true.
        if (PubString.currentConnectMode == PubString.CONNECT_MODE.BLUETOOTH_MODE) {
            if (!PubString.BLUETOOTH_CONNECT || !PubString.downloadParamSuccess)
                return false;
        } else if (PubString.currentConnectMode == PubString.CONNECT_MODE.AUDIO_MODE) {
            if (!PubString.AUDIO_CONNECT || !PubString.downloadParamSuccess)
                return false;
        }
        return true;
    }


    /**
     * 删除离线交易
     */
    public void deleteOfflineFlow() {

    }

    /**
     * 初始化转账工具类实体
     */
    public static HYBConnectMethod getInstance(Context mContext) {
        // Only the first call builds an instance. Later calls return the existing one and ignore
        // their argument, even if it is a different context.
        if (hybConnectMethod == null) {
            mcontext = mContext;
            if(serviceContext == null){
                serviceContext = mcontext;
            }
            String postype = SharedPreferencesUtil.getInstance(mcontext).getKey(PubString.POSTYPE);
            // The default when nothing is stored depends on the agent: 1 gives "0"; 0, 12 and 2
            // give "1"; 11 gives "2". For any other agent, an empty or null value passes through
            // unchanged and fails parsing below.
            if (Constant.AGENT_ID == 1) {
                postype = postype == null || postype.equals("") ? "0" : postype;
            } else if (Constant.AGENT_ID == 0 || Constant.AGENT_ID == 12 || Constant.AGENT_ID == 2) {
                postype = postype == null || postype.equals("") ? "1" : postype;
            } else if (Constant.AGENT_ID == 11) {
                postype = postype == null || postype.equals("") ? "2" : postype;
            }
            int type;
            // Any parse failure, including null, falls back to type 1 and writes "1" back so later
            // starts read a valid value. For example, a stored "abc" becomes type 1, which is M35
            // Bluetooth.
            try {
                type = Integer.parseInt(postype);
            } catch (Exception e) {
                type = 1;
                SharedPreferencesUtil.getInstance(mcontext).putKey(PubString.POSTYPE, type + "");
            }
            // Maps the number to a connection mode and device: 0 and 2 are audio, every other
            // value is Bluetooth, and unknown numbers fall to M35 Bluetooth. For example, AGENT_ID
            // 11 with nothing stored gives "2", which means audio mode with BB_AUDIO.
            switch (type) {
                case 0:
                    PubString.currentConnectMode = PubString.CONNECT_MODE.AUDIO_MODE;
                    PubString.currentDevice = PubString.DEVICE.ELVOTRO_AUDIO;
                    break;
                case 1:
                    PubString.currentConnectMode = PubString.CONNECT_MODE.BLUETOOTH_MODE;
                    PubString.currentDevice = PubString.DEVICE.M35_BLUETOOTH;
                    break;
                case 2:
                    PubString.currentConnectMode = PubString.CONNECT_MODE.AUDIO_MODE;
                    PubString.currentDevice = PubString.DEVICE.BB_AUDIO;
                    break;
                case 3:
                    PubString.currentConnectMode = PubString.CONNECT_MODE.BLUETOOTH_MODE;
                    PubString.currentDevice = PubString.DEVICE.BB_BLUETOOTH;
                    break;
                case 4:
                    PubString.currentConnectMode = PubString.CONNECT_MODE.BLUETOOTH_MODE;
                    PubString.currentDevice = PubString.DEVICE.ELVOTRO_BLUETOOTH;
                    break;
                case 5:
                    PubString.currentConnectMode = PubString.CONNECT_MODE.BLUETOOTH_MODE;
                    PubString.currentDevice = PubString.DEVICE.ME15C_BLUETOOTH;
                    break;
                case 6:
                    PubString.currentConnectMode = PubString.CONNECT_MODE.BLUETOOTH_MODE;
                    PubString.currentDevice = PubString.DEVICE.M18S_BLUETOOTH;
                    break;
                case 7:
                    PubString.currentConnectMode = PubString.CONNECT_MODE.BLUETOOTH_MODE;
                    PubString.currentDevice = PubString.DEVICE.ANFU_BLUETOOTH;
                    break;
                case 8:
                    PubString.currentConnectMode = PubString.CONNECT_MODE.BLUETOOTH_MODE;
                    PubString.currentDevice = PubString.DEVICE.A80_BLUETOOTH;
                    break;
                case 9:
                    PubString.currentConnectMode = PubString.CONNECT_MODE.BLUETOOTH_MODE;
                    PubString.currentDevice = PubString.DEVICE.M60_BLUETOOTH;
                    break;
                case 10:
                    PubString.currentConnectMode = PubString.CONNECT_MODE.BLUETOOTH_MODE;
                    PubString.currentDevice = PubString.DEVICE.P27_BLUETOOTH;
                    break;
                case 11:
                    PubString.currentConnectMode = PubString.CONNECT_MODE.BLUETOOTH_MODE;
                    PubString.currentDevice = PubString.DEVICE.MOFANG_BLUETOOTH;
                    break;
                case 12:
                    PubString.currentConnectMode = PubString.CONNECT_MODE.BLUETOOTH_MODE;
                    PubString.currentDevice = PubString.DEVICE.ELVOTRO_M7A;
                    break;
                default:
                    PubString.currentConnectMode = PubString.CONNECT_MODE.BLUETOOTH_MODE;
                    PubString.currentDevice = PubString.DEVICE.M35_BLUETOOTH;
                    break;
            }
            // Picks the concrete class from the device just set. The constructor receives the
            // caller's context, while shared state uses mcontext.
            if (PubString.currentDevice == PubString.DEVICE.ELVOTRO_AUDIO) {
                hybConnectMethod = new ElvotroAudioConnectMethod(mContext);
            } else if (PubString.currentDevice == PubString.DEVICE.M35_BLUETOOTH) {
                hybConnectMethod = new LandiM35BluetoothConnectMethod(mContext);
            } else if (PubString.currentDevice == PubString.DEVICE.BB_AUDIO) {
                hybConnectMethod = new BBAudioConnectMethod(mContext);
            } else if (PubString.currentDevice == PubString.DEVICE.ELVOTRO_BLUETOOTH) {
                hybConnectMethod = new ElvotroBuletoothNotPwdConnectMethod(mContext);
            } else if (PubString.currentDevice == PubString.DEVICE.BB_BLUETOOTH) {
                hybConnectMethod = new BBBluetoothConnectMethod(mContext);
            } else if (PubString.currentDevice == PubString.DEVICE.ME15C_BLUETOOTH) {
                hybConnectMethod = new ME15CBluetoothConnectMethod(mContext);
            } else if (PubString.currentDevice == PubString.DEVICE.M18S_BLUETOOTH) {
                hybConnectMethod = new LandiM18SBluetoothConnectMethod(mContext);
            } else if (PubString.currentDevice == PubString.DEVICE.ANFU_BLUETOOTH) {
                hybConnectMethod = new AnFuBuletoothConnectMethod(mContext);
            } else if (PubString.currentDevice == PubString.DEVICE.A80_BLUETOOTH) {
                hybConnectMethod = new A80BluetoothConnectMethod(mContext);
            } else if (PubString.currentDevice == PubString.DEVICE.M60_BLUETOOTH) {
                hybConnectMethod = new M60BluetoothConnectMethod(mContext);
            } else if (PubString.currentDevice == PubString.DEVICE.P27_BLUETOOTH) {
                hybConnectMethod = new P27BuletoothConnectMethod(mContext);
            } else if (PubString.currentDevice == PubString.DEVICE.MOFANG_BLUETOOTH) {
                hybConnectMethod = new MoFangBluetoothConnectMethod(mContext);
            }  else if (PubString.currentDevice == PubString.DEVICE.ELVOTRO_M7A) {
                hybConnectMethod = new ElvotroNewBluetoothActivityMethod(mContext);
            } else {
                hybConnectMethod = new LandiM35BluetoothConnectMethod(mContext);
            }
            // Runs after hybConnectMethod is assigned, so the receiver and preferences are ready
            // before the instance is returned.
            hybConnectMethod.initController();
        }
        return hybConnectMethod;
    }

    /**
     * 回写卡片数据
     */
    public void writeBack(String issuerScript, String authorization) {

    }

    /***
     * 提示设备未连接上
     */
    @Override
    public void showConnectFailedMsg() {
        // The prompt depends on the mode; if the mode is neither one, no message is shown.
        if (PubString.currentConnectMode == PubString.CONNECT_MODE.BLUETOOTH_MODE) {
            Toast.makeText(mcontext, PubString.BIND_POS, Toast.LENGTH_SHORT).show();
        } else if (PubString.currentConnectMode == PubString.CONNECT_MODE.AUDIO_MODE) {
            Toast.makeText(mcontext, PubString.BIND_AUDIO, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 刷卡方法
     */
    @Override
    public void swipeOrInsertCard(Handler handler) {

    }

    /**
     * 获取交易订单信息
     */
    public PosTransactionInfo getTransactionInfo() {
        // Returns the order passed to setTransactionInfo, or null if none has been set.
        return info;
    }

    /**
     * 保存交易订单信息
     */
    public void setTransactionInfo(PosTransactionInfo infoCurrent) {
        info = infoCurrent;
    }

    /**
     * 获取刷卡后卡片信息
     */
    @Override
    public DataFromCard getDataFromCard() {
        return null;
    }

    /**
     * 获取刷卡后设备SN
     */
    @Override
    public void getDeviceSNCode(Handler handler) {

    }

    public void autoConfig(Context Context, Handler handler) {

    }

    /**
     * 输入密码方法
     */
    @Override
    public void inputPwd(Handler handler, Activity context, String cardNo) {
        // Only audio mode and the listed Bluetooth devices get the on-screen PIN pad; for any
        // other device this method shows nothing and sends no message.
        if (PubString.currentConnectMode == PubString.CONNECT_MODE.AUDIO_MODE
                || PubString.currentDevice == PubString.DEVICE.ELVOTRO_BLUETOOTH
                || PubString.currentDevice == PubString.DEVICE.ME15C_BLUETOOTH
                || PubString.currentDevice == PubString.DEVICE.M18S_BLUETOOTH
                || PubString.currentDevice == PubString.DEVICE.ANFU_BLUETOOTH
                || PubString.currentDevice == PubString.DEVICE.A80_BLUETOOTH
                || PubString.currentDevice == PubString.DEVICE.P27_BLUETOOTH
                || PubString.currentDevice == PubString.DEVICE.MOFANG_BLUETOOTH) { // 这些设备在手机上弹出密码键盘输入
            EditText editView;
            editView = new EditText(context);
            final CommonMethod method = new CommonMethod();
            method.setOnConfirmListener(new CommonMethod.ConfirmListener() {
                @Override
                public void confirm(String inputString) {
                    Message msg = new Message();
                    // The keys are read when the user confirms rather than when the pad opens, so
                    // keys saved in the meantime are used.
                    String masterKey = SharedPreferencesUtil.getInstance(mcontext).getKey(PubString.MASTER_KEY);
                    String pinkey = SharedPreferencesUtil.getInstance(mcontext).getKey(PubString.PIN_KEY);
                    String pass;
                    // Non-empty input is encrypted through DESUtil.des3EncodePwd with the card
                    // number, master key and PIN key. Empty or null input is sent as an empty
                    // password, not as a cancel.
                    if (inputString != null && !inputString.equals("")) {
                        pass = DESUtil.des3EncodePwd(inputString, cardNo, masterKey, pinkey);
                    } else {
                        pass = "";
                    }
                    Bundle data = new Bundle();
                    data.putString("password", pass);
                    // INPUT_PASSWORD_COMPLETE carries the result in the "password" key of the bundle;
                    // TRANS_CANCEL below means the user cancelled.
                    msg.what = PubString.INPUT_PASSWORD_COMPLETE;
                    msg.setData(data);
                    handler.sendMessage(msg);
                }

                @Override
                public void cancel() {
                    // Cancelling sends TRANS_CANCEL with no bundle, so no "password" key is
                    // present.
                    Message msg = new Message();
                    msg.what = PubString.TRANS_CANCEL;
                    handler.sendMessage(msg);
                }

            });
            // The pad uses a new EditText made from the given Activity, and results come back
            // later through the listener above.
            method.showPassWdPadView(context, editView);
        }

    }

    /**
     * 下载PBOC
     */
    @Override
    public void downloadPBOCandPKI(Handler handler) {

    }

    /**
     * 显示信息
     */
    @Override
    public void showMessage(int posX, int posY, String message, int time) {

    }

    /**
     * 计算MAC，传递进64域信息
     */
    @Override
    public void calculateMAC(byte[] apdubyte, String szField64, Handler handler) {
        // Computes no MAC; it only sends code 117 so that the caller's flow continues.
        Message msg = Message.obtain();
        msg.what = 117;
        handler.sendMessage(msg);

    }


    /***
     * 取消交易
     */
    @Override
    public boolean cancelTransaction() {

        return true;
    }

    /**
     * 注册插拔线广播
     */
    public void registerServiceReceiver() {
        // Because this field is static and survives onStop, instances built later skip
        // registration.
        if (serviceReceiver == null) {
            serviceReceiver = new ServiceReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.HEADSET_PLUG");
            serviceContext.registerReceiver(serviceReceiver, filter);
        }
    }

    /**
     * 解除注册插拔线广播
     */
    public void unregisterServiceReceiver() {
        if (serviceReceiver != null) {
            // Unregisters from serviceContext, the same context used for registration, and
            // clearing the field lets a later registerServiceReceiver register again.
            serviceContext.unregisterReceiver(serviceReceiver);
            serviceReceiver = null;
        }
    }

    /***
     * 注册蓝牙广播
     */
    public void registerBluetoothServiceReceiver() {
        // The receiver reports back to this object through the DeviceSearchListener callbacks
        // (discoverOneDevice, discoverComplete, Connected, disConnected), which do nothing in this
        // class.
        if (blueToothDeviceReceiver == null) {
            blueToothDeviceReceiver = new BlueToothDeviceReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_FOUND);// 用BroadcastReceiver来取得搜索结果
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            filter.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
            // Registered on mcontext rather than serviceContext;
            // unregisterBluetoothServiceReceiver uses the same mcontext.
            mcontext.registerReceiver(blueToothDeviceReceiver, filter);
        }
    }

    /**
     * 注销蓝牙广播
     */
    public void unregisterBluetoothServiceReceiver() {
        if (blueToothDeviceReceiver != null) {
            mcontext.unregisterReceiver(blueToothDeviceReceiver);
            blueToothDeviceReceiver = null;
        }
    }

    /**
     * 关闭设备
     */
    @Override
    public boolean closeDevice() {
        return true;
    }

    /**
     * 交易完成
     */
    public void transactionCompleted() {

    }

    /**
     * 清空连接实例
     */
    public void onStop() {
        // Clears only the instance and PubString.mposConnect. The flags and the headset receiver
        // stay, so the next getInstance builds a fresh object while connect() can still report the
        // earlier state.
        hybConnectMethod = null;
        PubString.mposConnect = null;
    }

    /**
     * 注销插拔线广播并清空连接状态和实例
     */
    public void onDestroy() {
        // Unlike onStop, this also drops the headset receiver and resets all three flags.
        // connect() then returns false in both modes until the device relinks and parameters are
        // downloaded again.
        unregisterServiceReceiver();
        PubString.downloadParamSuccess = false;
        PubString.BLUETOOTH_CONNECT = false;
        PubString.AUDIO_CONNECT = false;
        hybConnectMethod = null;
        PubString.mposConnect = null;
    }

    /***
     * BlueToothDeviceReceiver接收后的回调函数
     */
    @Override
    public void discoverOneDevice(BluetoothDevice device) {
    }

    /**
     * 结束搜索
     */
    @Override
    public void discoverComplete() {

    }

    /**
     * 设备断开连接
     */
    @Override
    public void disConnected() {
    }

    /***
     * 设备已连接
     */
    @Override
    public void Connected() {
    }

    /**
     * Treats headset-jack plug events as the link signal for audio readers; in Bluetooth mode it
     * ignores them.
     */
    private class ServiceReceiver extends android.content.BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.HEADSET_PLUG")) {
                // A "state" of 0 means unplugged and 1 means plugged in; any other value changes
                // nothing.
                int state = intent.getExtras().getInt("state");
                int microphone = intent.getExtras().getInt("microphone");
                if (state == 0) {
                    if (PubString.currentConnectMode == PubString.CONNECT_MODE.AUDIO_MODE) {
                        PubString.AUDIO_CONNECT = false;
                        PubString.downloadParamSuccess = false;
                        // On unplug the instance is dropped through onStop, so the next
                        // getInstance builds a new one.
                        if (hybConnectMethod != null)
                            hybConnectMethod.onStop();
                        Toast.makeText(mcontext, "设备拔出", Toast.LENGTH_SHORT).show();
                    }
                } else if (state == 1) {
                    if (PubString.currentConnectMode == PubString.CONNECT_MODE.AUDIO_MODE) {
                        // Plugging in sets only the link flag. After an unplug,
                        // downloadParamSuccess stays false, so connect() keeps returning false
                        // until parameters are downloaded again.
                        PubString.AUDIO_CONNECT = true;
                        Toast.makeText(mcontext, "设备插入", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
}
