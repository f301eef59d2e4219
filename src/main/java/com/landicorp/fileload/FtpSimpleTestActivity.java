/*
 * Test screen that drives an FTP client by hand and shows each result in a text box. Each button
 * click starts its own background thread, which calls one FtpUtils operation on the shared
 * ftpUtils instance and passes a text line to writeLog. writeLog wraps the line in a Message for
 * the handler field, which appends it to et_show on the thread that owns the handler's looper.
 * Clicks are not ordered or serialised, so two operations can run on ftpUtils at the same time. No
 * listener is set on the download button.
 */
package com.landicorp.fileload;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.braridex.R;
import com.landicorp.poslog.Log;
import com.landicorp.system.ProductInfo;

/**
 * 简单测试
 */
public class FtpSimpleTestActivity extends Activity {
    /**
     * Used both as the log tag and as the Bundle key that carries a line from writeLog to the
     * handler.
     */
    private static final String TAG = "landi_tag_test_andcomlib_FtpSimpleTestActivity";
    /**
     * Fixed connection and login values that the click handlers pass to ftpUtils; fileName is the
     * local file that upload sends.
     */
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
        // Created before setListener, because every click handler dereferences this field.
        ftpUtils = new FtpUtils(true);
        initView();
        setListener();


    }

    private void initView() {
        // The screen's buttons and text box are built here and put into its layout.
        LinearLayout layout = (LinearLayout) View.inflate(this, R.layout.abc_action_mode_close_item_material, null);
        btn_connect = addButton(layout, "connect");
        btn_disconnect = addButton(layout, "disconnect");
        btn_login = addButton(layout, "login");
        btn_logout = addButton(layout, "logout");
        btn_upload = addButton(layout, "upload");
        btn_download = addButton(layout, "download");
        et_show = new EditText(this);
        layout.addView(et_show);
        setContentView(layout);


    }

    private Button addButton(LinearLayout layout, String text) {
        Button button = new Button(this);
        button.setText(text);
        layout.addView(button);
        return button;
    }

    private void setListener() {
        btn_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The FTP call runs off the main thread, and its result reaches the screen only
                // through writeLog, never by touching et_show here.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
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

                        // The remote path is built from the device model: a model "ABC" gives
                        // "/ABC/readCharacteristicNotification.exe".
                        int isTrue = ftpUtils.upLoadFile(fileName, "/" + ProductInfo.getModel() + "/readCharacteristicNotification.exe");
                        writeLog("upload:" + isTrue);
                    }
                }.start();


            }
        });
    }

    /**
     * Can be called from any thread; only the handler touches the view.
     */
    public void writeLog(String log) {
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putString(TAG, log);// 往Bundle中存放数据
        msg.setData(b);// mes利用Bundle传递数据
        handler.sendMessage(msg);


    }

    /**
     * Built with no Looper argument during field initialisation, so it binds to the looper of the
     * thread creating the activity, normally the main thread, where handleMessage then runs.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String messageStr = msg.getData().getString(TAG);
            messageStr = messageStr + "\r\n";
            // Moves the cursor to the current end before appending, so the newest line follows the
            // caret.
            et_show.setSelection(et_show.length());
            Log.i(TAG, messageStr);
            et_show.append(messageStr);
            et_show.invalidate();

        }


    };
}
