/*
 * Screen that lists test labels and runs work on a HandlerThread. onCreate starts the thread,
 * binds MyHandler to its looper and sends one message carrying an age and a name. MyHandler
 * handles it on that thread: it opens a Tcp socket, starts a second thread that logs forever and
 * logs the two values. Tapping the first list item quits the handler thread's looper; other items
 * do nothing.
 */
package com.landicorp.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.landicorp.communication.Tcp;
import com.landicorp.poslog.Log;
import com.landicorp.sleeper.Sleeper;

import java.util.ArrayList;
import java.util.List;

public class THandlerThread extends Activity {

    private static final String TAG = "landi_tag_THandlerThread";


    ListView listView;
    MyHandler myHandler;

    HandlerThread handlerThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        listView = new ListView(this);
        setContentView(listView);

        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_expandable_list_item_1, getData()));

        Log.i(TAG, "Activity-->" + Thread.currentThread().getId());

        // start must come before getLooper, which waits for the started thread's looper and
        // returns null if the thread is not alive.
        handlerThread = new HandlerThread("handler_thread");
        handlerThread.start();
        myHandler = new MyHandler(handlerThread.getLooper());


        // obtainMessage sets myHandler as the target, which is what lets sendToTarget deliver it
        // without naming a handler.
        Message msg = myHandler.obtainMessage();
        Bundle b = new Bundle();
        b.putInt("age", 20);
        b.putString("name", "Jhon");
        msg.setData(b);

        msg.sendToTarget();


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            Class testClass;
            Intent intent = new Intent();

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                testClass = null;


                // Only position 0 is handled; any other tap falls through with no effect.
                switch (position) {

                    case 0://停止
                        stop();
                        break;

                }

            }


        });
    }

    private void stop() {


        // Stops the handler thread's looper; the endless logging thread started in handleMessage
        // is a separate Thread and keeps running.
        handlerThread.quit();
    }


    /**
     * Builds the list's twenty labels in display order; a label's index is the position that
     * onItemClick receives.
     */
    private List<String> getData() {
        List<String> data = new ArrayList<String>();
        data.add("GPS测试");
        data.add("MMS测试");
        data.add("Dial测试");
        data.add("SD卡测试");
        data.add("U盘测试");
        data.add("蓝牙测试");
        data.add("照相测试");
        data.add("文件测试");
        data.add("多媒体测试");
        data.add("传感器测试");
        data.add("系统测试");
        data.add("FTP测试");
        data.add("Test");
        data.add("BLE");
        data.add("蓝牙连接测试");
        data.add("NFC");
        data.add("FTP");
        data.add("ServerTest");
        data.add("外场测试");
        data.add("THandlerThread");
        return data;

    }

    private void test() {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {

            }
        };

        Handler handler = new MyHandler(getMainLooper());

        handler.post(runnable);
    }


    class MyHandler extends Handler {
        /**
         * With no Looper, the handler binds to the looper of the thread constructing it.
         */
        public MyHandler() {
        }

        public MyHandler(Looper looper) {
            super(looper);
        }


        @Override
        public void handleMessage(Message msg) {

            Bundle b = msg.getData();

            int age = b.getInt("age");
            String name = b.getString("name");

            // Runs on the handler thread, so this socket call stays off the main thread.
            new Tcp().connectSocket("203.0.113.10", 5000, 10000);

            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // The loop has no exit, so this thread logs a line roughly every second until
                    // the process ends.
                    while (true) {
                        Log.i(TAG, "#########");
                        Sleeper.sleep(1000);
                    }
                }
            }.start();


            Log.i(TAG, "age is " + age + ", name is" + name);


        }
    }
}
