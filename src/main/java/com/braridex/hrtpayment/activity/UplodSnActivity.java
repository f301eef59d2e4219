/*
 * Lets the user pick a device from a list that a search fills, then opens a connection to it.
 * onCreate wires up the list adapter, the stop button and a task object, checks the audio connect
 * flag when in audio mode, and starts the search with the adapter, task and handler. Tapping a row
 * saves its name in shared preferences, shows the task's progress dialog and opens the device by
 * that name. The handler closes the dialogs on each result message, finishes the screen on
 * success, and keeps it open with a toast on failure.
 */
package com.braridex.hrtpayment.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.braridex.R;
import com.braridex.hrtpayment.adapter.BluetoothAdapter;
import com.braridex.hrtpayment.connection.HYBConnectMethod;
import com.braridex.hrtpayment.utils.PubString;
import com.braridex.reconciliation.view.SharedPreferencesManager;
import com.landicorp.robert.comm.api.DeviceInfo;

public class UplodSnActivity extends com.braridex.member.activity.BaseActivity
		implements AdapterView.OnItemClickListener, View.OnClickListener {

	private static final String DEBUG_TAG = "UplodSnActivity";
	private BluetoothAdapter mAdapter;
	private ListView lvBluetooth;
    private Context context;
    private MainFrameTask mMainFrameTask = null;
    private DeviceInfo deviceInfo;
    private Button stopsearchbtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_bond_blue_activity);
		mAdapter = new BluetoothAdapter(this);
		lvBluetooth = (ListView) findViewById(R.id.listview);
		lvBluetooth.setAdapter(mAdapter);
		lvBluetooth.setOnItemClickListener(this);
        context=this;
        stopsearchbtn= (Button) findViewById(R.id.stopsearchbtn);
        stopsearchbtn.setOnClickListener(this);
        mMainFrameTask = new MainFrameTask(this);
        // In audio mode with no device attached, the screen shows a toast and finishes before any
        // search starts; the return stops the search calls below from running on a finishing
        // activity.
        if(PubString.currentConnectMode==
                PubString.CONNECT_MODE.AUDIO_MODE){
            if( !PubString.AUDIO_CONNECT ) {
                Toast.makeText( this, "请插入设备", Toast.LENGTH_SHORT ).show();
                finish();
                return;
            }
            showProgressDialog("");
        }
		HYBConnectMethod.getInstance(this).setBluetoothName("");
		HYBConnectMethod.getInstance(this).setFirstConnect("");
		// The handler field is already set here, because field initializers run before onCreate.
		HYBConnectMethod.getInstance(this).startSearchDevice(mAdapter, mMainFrameTask,handler);

	}
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
            // Runs for every message, including codes the switch below does not handle.
            UplodSnActivity.this.hideProgressDialog();
			switch (msg.what) {
			// 连接成功
			case PubString.CONNECT_BLUETOOTH_SUCCESS:
				mMainFrameTask.stopProgressDialog();
				finish();
				break;
			// 连接失败
			case PubString.CONNECT_BLUETOOTH_FAILED:
			    mMainFrameTask.stopProgressDialog();
				Toast.makeText(getApplicationContext(),
                        R.string.phone_and_bluetooth_pairing_fails, Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onClick(View v) {
       if(v.getId()==R.id.stopsearchbtn){
           HYBConnectMethod.getInstance(context).stopSearchDevice();
           Toast.makeText(getApplicationContext(),"停止搜索",Toast.LENGTH_SHORT).show();
       }
	}
    @Override
	public void onItemClick(android.widget.AdapterView<?> parent, View view,
			int position, long itemId) {
        String name=mAdapter.getDeviceInfo(position);
        // The name is saved before opening, so it stays stored even when the connection fails.
        SharedPreferencesManager.setString(context,"bluetoothName",name);
        mMainFrameTask.startProgressDialog("正在链接。。。");
		HYBConnectMethod.getInstance(context).openDevice(name);
	}
}
