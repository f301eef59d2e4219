/*
 * Activity that lists six Bluetooth actions against one fixed MAC address; each tap runs one
 * action on a new thread and reports through the log view. Connect stores the same socket in both
 * socket and bluetoothSocket. Send and receive then use socket, while disconnect and send&receive
 * use bluetoothSocket, so connect has to succeed before the other socket actions have a socket to
 * work with.
 */
package com.landicorp.bluetooth.test;

import android.app.Activity;
import android.bluetooth.BluetoothSocket;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.braridex.R;
import com.landicorp.bluetooth.Bluetooth;
import com.landicorp.file.FileCfg;
import com.landicorp.file.TestPreference;
import com.landicorp.testframe.LogView;
import com.landicorp.testframe.ShowLogHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙测试接口
 * */
public class BluetoothTransTest extends Activity {
	private static final String TAG="landi_tag_andcomlib_BluetoothTransTest";
    /**
     * Target device address used by both connect and bond.
     */
    String mac="8C:DE:52:3C:6D:8B";
	LogView logView;
	ListView listView;
	TestPreference testPreference;
	ShowLogHandler showLogHandler;
	Bluetooth bluetooth;
	/**
	 * Set only by connect and read by the send and receive actions.
	 */
	BluetoothSocket socket;
	int mode;
	String pin;
	/**
	 * Set by connect and used by disconnect and send&receive; it refers to the same object as
	 * socket.
	 */
	BluetoothSocket bluetoothSocket;
	int writeResultTime=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		testPreference=new TestPreference(this);
		
		// initView must run before setListener, because setListener attaches its listener to the
		// listView created there.
		initView();
		setListener();
		
		bluetooth=new Bluetooth(this);
		// The receiver is registered here and unregistered in onDestroy.
		bluetooth.registerBluetoothReceiver();
		
	}

	
	private void initView() {
		// Views are added in order, so the action list sits above the log view.
		LinearLayout layout=(LinearLayout) View.inflate(this, R.layout.abc_screen_content_include, null);
		listView=new ListView(this);
		layout.addView(listView);
		// List positions follow the order in getData, and the switch in setListener uses the same
		// indexes, so the two must be changed together.
		listView.setAdapter(new ArrayAdapter(this, android.R.layout.simple_expandable_list_item_1, getData()));
		
		logView=new LogView(this, null);
		layout.addView(logView);
		// Worker threads call showMessage, which forwards to this handler, so it must exist before
		// any item can be tapped.
		showLogHandler=new ShowLogHandler(logView);
		setContentView(layout);
	}
	
	
	private void setListener(){
		listView.setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Each case starts its own thread, so the Bluetooth calls never block the
						// UI thread, and a second tap can run while an earlier action is still
						// going.
						switch (position) {
						case 0:
							new Thread(){
								public void run() {
									super.run();
									// A null result is reported as "connect false".
									bluetoothSocket=bluetooth.createInsecureRfcommSocketToServiceRecord(mac, 3000);
									showMessage("connect "+(bluetoothSocket!=null), false);
									socket=bluetoothSocket;
								};

							}.start();
							break;
						case 1:
							new Thread(){
								public void run() {
									super.run();
									bluetooth.closeBluetoothSocket(bluetoothSocket);
								};

							}.start();
							break;
						case 2:
							new Thread(){
								public void run() {
									super.run();
									bluetooth.send(socket, FileCfg.createBuf(512, 1));
								};

							}.start();
							break;
						case 3:
							new Thread(){
								public void run() {
									super.run();
									// A 10240-byte buffer is allocated on each tap; the read's
									// return value is ignored, so nothing is reported.
									byte[] buf=new byte[1024*10];
									bluetooth.read(socket, buf);
								};

							}.start();
							break;
						
						case 4:
							// 发送接收数据
							new Thread(){
								public void run() {
									super.run();
									byte[] buf=new byte[512];
									byte[] data=FileCfg.createBuf(512, 1);
									// Repeats a send and read 100 times, reusing the same 512-byte
									// buffer; the read is attempted only when that iteration's
									// send returned true.
									for (int i = 0; i < 100; i++) {
										boolean b=bluetooth.send(bluetoothSocket, data);
										showMessage("send data "+b, false);
										if(b){
											int iLength = bluetooth.read(
													bluetoothSocket, buf);
											showMessage("receive length "
													+ iLength, false);
										}
									}
								};

							}.start();
							break;
						case 5:
							// 配对
							new Thread(){
								public void run() {
									bluetooth.bondDevice(mac, false);
								};

							}.start();
							break;

						default:
							break;
						}
					}
				});
	}
	
	/**
	 * Labels shown in the list; their order defines the positions the click switch relies on.
	 */
	private List<String> getData() {
        List<String> data = new ArrayList<String>();
        data.add("connect");
        data.add("disconnect");
        data.add("send");
        data.add("receive");
        data.add("send&receive");
        data.add("bond");
        return data;
    }

	
	/**
	 * All calls in this class pass false for isWriteFile.
	 */
	public void showMessage(String strMsg, boolean isWriteFile){
		showLogHandler.showMessage(strMsg, isWriteFile);
	}

	
	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy().
		bluetooth.unregisterBluetoothReceiver();
		super.onDestroy();
	}
	
}
