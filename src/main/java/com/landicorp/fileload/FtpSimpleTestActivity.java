package com.landicorp.fileload;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.braridex.R;
import com.landicorp.poslog.Log;
import com.landicorp.system.ProductInfo;

/**
 * 简单测试
 */
public class FtpSimpleTestActivity extends Activity {
    private static final String TAG = "landi_tag_test_andcomlib_FtpSimpleTestActivity";
    private String ip = "172.21.88.19";
    private int port = 8989;
    private String user = "readCharacteristicNotification";
    private String password = "readCharacteristicNotification";
    private String fileName = "/mnt/sdcard/tt.exe";


    Button btn_connect, btn_disconnect, btn_login, btn_logout, btn_upload, btn_download;
    EditText et_show;
    FtpUtils ftpUtils;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and view ids below are passed as they stand, so the screen's buttons and text
        // box come from those resource ids.
        setContentView(R.layout.abc_action_mode_close_item_material);
        // One FtpUtils instance is shared by every button, so connect, login, upload and logout
        // all act on the same session.
        ftpUtils = new FtpUtils(true);
        initView();
        setListener();


    }

    private void initView() {
        btn_connect = (Button) findViewById(R.string.IP);
        btn_disconnect = (Button) findViewById(R.string.IP_backup);
        btn_login = (Button) findViewById(R.string.In_the_withdrawal_period);
        btn_logout = (Button) findViewById(R.string.Increase_commodity);
        btn_upload = (Button) findViewById(R.string.Install_address);
        btn_download = (Button) findViewById(R.string.Integral_exchange_flow);
        et_show = (EditText) findViewById(R.string.MERCHANT_ORDER);


    }

    private void setListener() {
        btn_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FTP calls block on the network, so each click runs its call on a new thread
                // rather than the UI thread.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        // The third argument, 10000, is passed as the connect timeout; the
                        // returned code is only logged, not checked.
                        int iRet = ftpUtils.__ftpConnect(ip, port, 10000);

                        writeLog("connect:" + iRet);
                    }
                }.start();


            }
        });

        btn_disconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        boolean isTrue = ftpUtils.__ftpDisconnect();
                        writeLog("disconnect:" + isTrue);

                    }
                }.start();

            }
        });

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        // Login is sent even if connect has not run or failed; the result only
                        // shows up in the log box.
                        boolean isTrue = ftpUtils.__ftpLogin(user, password);
                        writeLog("Login:" + isTrue);
                    }
                }.start();


            }
        });

        btn_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        boolean isTrue = ftpUtils.__ftpLogOut();
                        writeLog("Logout:" + isTrue);
                    }
                }.start();


            }
        });

        btn_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                new Thread() {
                    @Override
                    public void run() {
                        super.run();

                        // The remote path is built from the device model, e.g. model "X1" gives
                        // "/X1/readCharacteristicNotification.exe".
                        int isTrue = ftpUtils.upLoadFile(fileName, "/" + ProductInfo.getModel() + "/readCharacteristicNotification.exe");
                        writeLog("upload:" + isTrue);
                    }
                }.start();


            }
        });
    }

    /**
     * This is called from worker threads, so the text is handed to the main-thread handler instead
     * of touching the EditText directly.
     */
    public void writeLog(String log) {
        Message msg = new Message();
        Bundle b = new Bundle();
        // The log text is stored under TAG, and handleMessage reads it back with the same key.
        b.putString(TAG, log);// 往Bundle中存放数据
        msg.setData(b);// mes利用Bundle传递数据
        handler.sendMessage(msg);


    }

    /**
     * This handler is created on the UI thread during construction, so handleMessage runs on the
     * UI thread and may update et_show.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String messageStr = msg.getData().getString(TAG);
            messageStr = messageStr + "\r\n";
            // The cursor is moved to the end first so the appended line lands after the existing
            // text.
            et_show.setSelection(et_show.length());
            Log.i(TAG, messageStr);
            et_show.append(messageStr);
            et_show.invalidate();

        }


    };
}
