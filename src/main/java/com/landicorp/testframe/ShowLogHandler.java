package com.landicorp.testframe;

import android.os.Handler;
import android.os.Looper;

import com.landicorp.poslog.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 把测试线程的输出交给主线程显示在 LogView 上，需要时也写入日志文件。
 */
public class ShowLogHandler extends Handler {
    private static final String TAG = "landi_tag_andcomlib_ShowLogHandler";

    private LogView logView;

    public ShowLogHandler(LogView logView) {
        super(Looper.getMainLooper());
        this.logView = logView;
    }

    /**
     * 显示一条信息（任意线程可调用）
     *
     * @param strMsg      信息
     * @param isWriteFile 是否同时写入日志文件（应用目录下的 testlog.txt）
     */
    public void showMessage(final String strMsg, boolean isWriteFile) {
        Log.i(TAG, strMsg);
        if (isWriteFile) {
            File file = new File(logView.getContext().getFilesDir(), "testlog.txt");
            try {
                FileWriter writer = new FileWriter(file, true);
                writer.write(strMsg + "\r\n");
                writer.close();
            } catch (IOException e) {
                Log.i(TAG, "write " + file + " failed: " + e);
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                logView.append(strMsg + "\n");
            }
        });
    }
}
