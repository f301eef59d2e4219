/*
 * Runs the screen that finds, connects and binds a card terminal, then fetches its settings.
 * onCreate does one of three things: it requests terminal data at once over an existing Bluetooth
 * bind, gives up in unconnected audio mode, or starts a device search that fills the list.
 * Connection and device results reach the shared handler as messages, and the handler either ends
 * the screen or posts the parameter request. ResponseHandler or ErrorResponseHandler takes the
 * reply, checks it, saves server values into PubString's parameter slots and passes the keys to
 * loadKey. Outcomes are also kept in static PubString flags.
 */
package com.braridex.hrtpayment.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.hrtpayment.adapter.BluetoothAdapter;
import com.braridex.hrtpayment.connection.HYBConnectMethod;
import com.braridex.hrtpayment.data.MposInfo;
import com.braridex.hrtpayment.utils.PubString;
import com.braridex.hrtpayment.utils.ShowBuilderPointer;
import com.braridex.hrtpayment.utils.SyncDownloadHandlePointer;
import com.braridex.hrtpayment.utils.SyncDownloadHelper;
import com.braridex.hrtpayment.utils.UIHelper;
import com.braridex.member.utils.Constant;
import com.braridex.member.utils.SharedPreferencesUtil;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ProxySignInActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, ShowBuilderPointer, SyncDownloadHandlePointer {

    private BluetoothAdapter bluetoothAdapter;
    private ListView lvBluetooth;
    private Button stopsearchbtn;
    private LinearLayout ll_back;
    private TextView tv_head;
    private String bind_type;
    private SharedPreferencesUtil sharedPreferencesUtil;

    private boolean searchLasttimeBluetooth = false;
    /**
     * Copies of the saved "is_first_connect" and "bluetoothName" preferences; when both are
     * non-empty onCreate shows the searching-last-connected progress, and NegativeButtonClick
     * clears both.
     */
    private String firstConnect = "";
    private String bluetoothName = "";
    private Intent intent;
    /**
     * Created in onCreate before any search starts; the handler's connection cases call
     * stopProgressDialog on it, so it must exist before those messages arrive.
     */
    private MainFrameTask mMainFrameTask = null;

    /**
     * Keys taken from the download reply; ResponseHandler requires each to be exactly 40
     * characters before loadKey receives them.
     */
    private String masterKey = "";
    private String macKey = "";
    private String pinKey = "";

    /**
     * Each message first hides the BaseActivity progress dialog; the connection cases also stop
     * mMainFrameTask's dialog, which is a separate one.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideProgressDialog();

            switch (msg.what) {
                case PubString.BLUETOOTH4_NOT_SUPPORT:
                    mMainFrameTask.stopProgressDialog();
                    AlertDialog.Builder dialog = new AlertDialog.Builder(ProxySignInActivity.this);
                    dialog.setTitle(R.string.hint);
                    dialog.setMessage(R.string.NOT_SUPPORT_BLUETOOTH4);
                    dialog.setNegativeButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ProxySignInActivity.this.finish();
                        }
                    });
                    dialog.create().show();
                    break;
                case PubString.CONNECT_BLUETOOTH_SUCCESS:
                    mMainFrameTask.stopProgressDialog();
                    // Static flag, set here on success and cleared in the not-found case.
                    PubString.BLUETOOTH_CONNECT = true;
                    // Value-card binding only needs the connection, so the screen ends here; the
                    // return also skips super.handleMessage.
                    if (bind_type != null && bind_type.equals("value_card_bind")) {
                        Toast.makeText(ProxySignInActivity.this, R.string.bind_success, Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }
                    // Builds and sends the same request as DownloadMposData; this activity is the
                    // callback, so the reply lands in ResponseHandler or ErrorResponseHandler.
                    JSONObject jsonRequest1 = PackageJsonRequest();
                    showProgressDialog(null);
                    SyncDownloadHelper.DownloadDate(ProxySignInActivity.this, jsonRequest1, Constant.GET_MPOS_DATA, ProxySignInActivity.this);

                    break;
                case PubString.CONNECT_BLUETOOTH_FAILED:
                    mMainFrameTask.stopProgressDialog();
                    Toast.makeText(getApplicationContext(), R.string.phone_and_bluetooth_pairing_fails, Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case PubString.CONNECT_BLUETOOTH_NOT_FOUND:
                    mMainFrameTask.stopProgressDialog();
                    PubString.BLUETOOTH_CONNECT = false;
                    // This activity is passed as the ShowBuilderPointer whose callbacks below act
                    // on the choice: PositiveButtonClick searches again, NegativeButtonClick
                    // forgets the saved device and searches anew, NeutralButtonClick leaves.
                    UIHelper.showDialog(ProxySignInActivity.this, getString(R.string.connect_failed), getString(R.string.connect_again), getString(R.string.search_new_device), getString(R.string.cancel_connect), ProxySignInActivity.this);
                    break;
                case 117://绑定成功，下载参数成功
                    hideProgressDialog();
                    // Static, so the outcome stays available after this screen closes.
                    PubString.downloadParamSuccess = true;
                    Toast.makeText(ProxySignInActivity.this, R.string.bind_success, Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 118://绑定成功，下载参数失败
                    hideProgressDialog();
                    PubString.downloadParamSuccess = false;
                    // The error text is forwarded to DevBindFailActivity under "msg"; on the
                    // JSONException path no obj is set, so it is null.
                    String errMsg = (String) msg.obj;
                    Intent intent = new Intent(ProxySignInActivity.this, DevBindFailActivity.class);
                    intent.putExtra("msg", errMsg);
                    startActivity(intent);
                    finish();
                    break;
                case PubString.AUTO_CONFIG:
                    String result = (String) msg.obj;
                    Toast.makeText(ProxySignInActivity.this, result, Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case PubString.GET_SN_CODE_COMPLETE:
                    String sn = msg.getData().getString("sncode");
                    if (sn == null || sn.equals("")) {//如果sn号为空,自动搜索代理商
                        // The script file decides the outcome. If it is absent, autoConfig runs
                        // with this handler, and the AUTO_CONFIG case shows the returned text and
                        // closes the screen. If it is present, the device-unplugged toast shows.
                        File scriptFile = new File(PubString.path + PubString.fileName);
                        if (!scriptFile.exists()) {//如果脚本文件不存在
                            HYBConnectMethod.getInstance(ProxySignInActivity.this).autoConfig(ProxySignInActivity.this, handler);
                        } else {//存在，提示测试失败
                            Toast.makeText(ProxySignInActivity.this, R.string.device_unplugged, Toast.LENGTH_SHORT).show();
                        }
                    } else {//sn号不为空
                        Toast.makeText(ProxySignInActivity.this, R.string.test_success, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }

            // Reached by every case except the value-card return above.
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去除标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mpos_signin);
        bluetoothAdapter = new BluetoothAdapter(this);
        lvBluetooth = (ListView) findViewById(R.id.listview);
        lvBluetooth.setAdapter(bluetoothAdapter);
        lvBluetooth.setOnItemClickListener(this);
        stopsearchbtn = (Button) findViewById(R.id.stopsearchbtn);
        stopsearchbtn.setOnClickListener(this);
        tv_head = (TextView) this.findViewById(R.id.tv_head);
        tv_head.setText("搜索设备");

        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);

        mMainFrameTask = new MainFrameTask(this);

        sharedPreferencesUtil = SharedPreferencesUtil.getInstance(this);

        // A missing extra becomes "", so the equals calls below can't hit null.
        bind_type = getIntent().getStringExtra("bind_type");
        if (bind_type == null) {
            bind_type = "";
        }
        // Without a value in parameter slot (0,1), which PackageJsonRequest sends as mid, only
        // value-card binding may go on.
        if (PubString.getParamValue(ProxySignInActivity.this, 0, 1).equals("") && !bind_type.equals("value_card_bind")) {
            Toast.makeText(ProxySignInActivity.this, R.string.unavailable_function, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // Because of short-circuiting, bindConnect is only called in Bluetooth mode; when it
            // returns true the download starts without any search.
            if ((PubString.currentConnectMode == PubString.CONNECT_MODE.BLUETOOTH_MODE) && (HYBConnectMethod.getInstance(ProxySignInActivity.this).bindConnect())) {
                DownloadMposData();
            } else if (PubString.currentConnectMode == PubString.CONNECT_MODE.AUDIO_MODE && !PubString.AUDIO_CONNECT) {
                HYBConnectMethod.getInstance(ProxySignInActivity.this).showConnectFailedMsg();
                finish();
            } else {
                firstConnect = sharedPreferencesUtil.getKey("is_first_connect");
                bluetoothName = sharedPreferencesUtil.getKey("bluetoothName");
                if (PubString.currentConnectMode == PubString.CONNECT_MODE.AUDIO_MODE) {
                    showProgressDialog("");
                }
                // The adapter also backs the list view, so devices placed in it appear on screen;
                // the handler receives the search and connection messages.
                HYBConnectMethod.getInstance(ProxySignInActivity.this).startSearchDevice(bluetoothAdapter, mMainFrameTask, handler);

                // The last-device message shows only when both saved values are present; after
                // NegativeButtonClick both are "", so this dialog is skipped.
                if (!"".equals(firstConnect) && !"".equals(bluetoothName)) {
                    mMainFrameTask.startProgressDialog(getString(R.string.searching_last_connected));
                }
            }
        }
    }

    /**
     * arg2 is the tapped row; that row's adapter entry goes to openDevice, and the connecting
     * dialog stays until a handler case stops it. bluetoothName changes only in memory; the
     * preference isn't written here.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        String deviceInfo = bluetoothAdapter.getDeviceInfo(arg2);
        mMainFrameTask.startProgressDialog(getString(R.string.connecting));
        HYBConnectMethod.getInstance(this).openDevice(deviceInfo);
        bluetoothName = deviceInfo;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.stopsearchbtn:
                HYBConnectMethod.getInstance(ProxySignInActivity.this).stopSearchDevice();
                Toast.makeText(getApplicationContext(), R.string.stop_searching, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    /**
     * Back stops the device search before the screen finishes; super still receives the event.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            HYBConnectMethod.getInstance(ProxySignInActivity.this).stopSearchDevice();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds the request from mid (parameter slot 0,1) and posSN (getNativeSNCode). The text round
     * trip removes the quotes around bracketed values, so a string "[1,2]" becomes an array, and
     * drops every backslash, escapes included. If the edited text fails to parse, the exception
     * fires before reassignment and the unedited object is returned.
     */
    private JSONObject PackageJsonRequest() {
        JSONObject jsonRequest = new JSONObject();
        try {
            String sn = HYBConnectMethod.getInstance(ProxySignInActivity.this).getNativeSNCode();
            Log.d("king", "sn = " + sn);
            jsonRequest.put("mid", PubString.getParamValue(ProxySignInActivity.this, 0, 1));
            jsonRequest.put("posSN", HYBConnectMethod.getInstance(ProxySignInActivity.this).getNativeSNCode());

            String tmpRequest = jsonRequest.toString();
            Log.d("king", tmpRequest);
            tmpRequest = tmpRequest.replace("\"[", "[");
            tmpRequest = tmpRequest.replace("]\"", "]");
            tmpRequest = tmpRequest.replace("\\", "");
            jsonRequest = new JSONObject(tmpRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonRequest;
    }

    /**
     * Shows the progress dialog, then posts the request to Constant.GET_MPOS_DATA; the reply comes
     * back through ResponseHandler or ErrorResponseHandler.
     */
    private void DownloadMposData() {
        JSONObject jsonRequest = PackageJsonRequest();
        showProgressDialog(null);
        SyncDownloadHelper.DownloadDate(this, jsonRequest, Constant.GET_MPOS_DATA, this);
    }

    /**
     * The choice that only leaves: the screen closes with no further search.
     */
    @Override
    public void NeutralButtonClick() {
        finish();
    }

    /**
     * Searches again and keeps the saved device, so the searching-last-connected message fits.
     */
    @Override
    public void PositiveButtonClick() {
        mMainFrameTask.startProgressDialog(getString(R.string.searching_last_connected));
        HYBConnectMethod.getInstance(ProxySignInActivity.this).startSearchDevice(bluetoothAdapter, mMainFrameTask, handler);
    }

    /**
     * Forgets the saved device in both preferences and fields, then restarts the search; stopping
     * first ends any search still running.
     */
    @Override
    public void NegativeButtonClick() {
        sharedPreferencesUtil.putKey("bluetoothName", "");
        sharedPreferencesUtil.putKey("is_first_connect", "");
        bluetoothName = "";
        firstConnect = "";
        HYBConnectMethod.getInstance(ProxySignInActivity.this).stopSearchDevice();
        HYBConnectMethod.getInstance(ProxySignInActivity.this).startSearchDevice(bluetoothAdapter, mMainFrameTask, handler);
    }

    /**
     * Handles the download reply. Status "0" must carry every terminal field and three keys, which
     * are checked, stored and passed to loadKey. Any other status, or a missing field that raises
     * JSONException, goes to the handler as message 118, the failed-download case.
     */
    @Override
    public void ResponseHandler(JSONObject response) {
        try {
            String status = response.getString("status");
            Log.i("king", status);
            if (status.equals("0")) {
                MposInfo posInfo = new MposInfo();
                posInfo.ip = response.getString("ip");
                posInfo.port = response.getString("port");
                posInfo.tpdu = response.getString("tpdu");
                posInfo.batachNo = response.getString("batachNo");
                posInfo.transFlowNo = response.getString("transFlowNo");
                posInfo.invNum = response.getString("invnum");
                posInfo.tid = response.getString("tid");
                posInfo.agentId = response.getString("agentId");
                masterKey = response.getString("masterKey");
                pinKey = response.getString("pinKey");
                macKey = response.getString("macKey");
                // Rejects the reply when a field is empty or the text "null" (what getString gives
                // for a JSON null), or has the wrong length. Port must be 1-5 characters;
                // batachNo, transFlowNo and invNum 1-6; tid exactly 8; each key exactly 40. For
                // example, tid "1234567" fails.
                if (posInfo.ip == null || "null".equals(posInfo.ip) || posInfo.ip.length() < 1 ||
                        posInfo.port == null || "null".equals(posInfo.port) || posInfo.port.length() > 5 || posInfo.port.length() < 1 ||
                        posInfo.tpdu == null || "null".equals(posInfo.tpdu) || posInfo.tpdu.length() < 1 ||
                        posInfo.batachNo == null || "null".equals(posInfo.batachNo) || posInfo.batachNo.length() > 6 || posInfo.batachNo.length() < 1 ||
                        posInfo.transFlowNo == null || "null".equals(posInfo.transFlowNo) || posInfo.transFlowNo.length() > 6 || posInfo.transFlowNo.length() < 1 ||
                        posInfo.invNum == null || "null".equals(posInfo.invNum) || posInfo.invNum.length() > 6 || posInfo.invNum.length() < 1 ||
                        posInfo.tid == null || "null".equals(posInfo.tid) || posInfo.tid.length() != 8 ||
                        masterKey == null || masterKey.length() != 40 || pinKey == null || pinKey.length() != 40 || macKey == null || macKey.length() != 40) {
                    Toast.makeText(this, R.string.fail_to_download_merchant_info,
                            Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }

                // "[0-9]*" alone would accept "", but the length checks above already require a
                // character. Passing here keeps the parseInt calls below from throwing, and six
                // digits fit an int. For example, batachNo "00012a" fails.
                Pattern pattern = Pattern.compile("[0-9]*");
                Matcher isNum1 = pattern.matcher(posInfo.batachNo);
                Matcher isNum2 = pattern.matcher(posInfo.transFlowNo);
                Matcher isNum3 = pattern.matcher(posInfo.invNum);
                Matcher isNum4 = pattern.matcher(posInfo.port);
                if (!isNum1.matches() || !isNum2.matches() || !isNum3.matches() || !isNum4.matches()) {
                    Toast.makeText(this, R.string.fail_to_download_merchant_info,
                            Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }

                // When the stored terminal id (slot 0,0) differs from the server's, the address
                // and port slots are cleared and all three counters reset to "000001", so a new
                // terminal takes the server counters.
                String tid = PubString.getParamValue(this, 0, 0);
                if (!tid.equals(posInfo.tid)) {
                    PubString.savaParamValue(this, 1, 0, "");
                    PubString.savaParamValue(this, 1, 1, "0");
                    PubString.savaParamValue(this, 2, 0, "000001");
                    PubString.savaParamValue(this, 2, 1, "000001");
                    PubString.savaParamValue(this, 2, 2, "000001");
                }
                // Saved only after the comparison, so the reset above sees the old id.
                PubString.savaParamValue(this, 0, 0, posInfo.tid);
                // Counters are read after any reset, and a server value replaces one only when it
                // is larger. For example, with stored batch "000005" and server "000003", 3 > 5 is
                // false and 5 stays; after a reset the stored value is 1, so 3 is written.
                int batchNum = Integer.parseInt(PubString.getParamValue(this, 2, 1));
                int stanNum = Integer.parseInt(PubString.getParamValue(this, 2, 0));
                int invNum = Integer.parseInt(PubString.getParamValue(this, 2, 2));
                if (posInfo.ip != null && !posInfo.ip.equals(""))
                    PubString.savaParamValue(this, 1, 0, posInfo.ip);
                if (posInfo.port != null && !posInfo.port.equals(""))
                    PubString.savaParamValue(this, 1, 1, posInfo.port);
                if (posInfo.tpdu != null && !posInfo.tpdu.equals(""))
                    PubString.savaParamValue(this, 1, 4, posInfo.tpdu);
                if (posInfo.batachNo != null && posInfo.batachNo.length() <= 6 && Integer.parseInt(posInfo.batachNo) > batchNum)
                    PubString.savaParamValue(this, 2, 1, posInfo.batachNo);
                if (posInfo.transFlowNo != null && posInfo.transFlowNo.length() <= 6 && Integer.parseInt(posInfo.transFlowNo) > stanNum) {
                    PubString.savaParamValue(this, 2, 0, posInfo.transFlowNo);
                }
                if (posInfo.invNum != null && posInfo.invNum.length() <= 6 && Integer.parseInt(posInfo.invNum) > invNum)
                    PubString.savaParamValue(this, 2, 2, posInfo.invNum);
                // Any agentId other than "0" or "1" leaves currentProxy as it was.
                if (posInfo.agentId.equals("0")) {//汉融通
                    PubString.currentProxy = PubString.PROXY.PROXY_HRT;
                } else if (posInfo.agentId.equals("1")) {
                    PubString.currentProxy = PubString.PROXY.PROXY_JIUJIU;
                }
                // This path doesn't finish the screen; the three checked keys and the handler go
                // to loadKey.
                HYBConnectMethod.getInstance(this).loadKey(handler, masterKey, pinKey, macKey);
            } else {
                // A missing "message" makes getString throw and lands in the catch; an empty one
                // falls back to the generic text.
                String errMsg = response.getString("message");
                if (errMsg == null || errMsg.equals("")) {
                    errMsg = getString(R.string.fail_to_download_merchant_info);
                }
                Message message = new Message();
                message.what = 118;
                message.obj = errMsg;
                handler.sendMessage(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.fail_to_download_merchant_info,
                    Toast.LENGTH_SHORT).show();
            Message message = new Message();
            message.what = 118;
            handler.sendMessage(message);
        }
    }

    /**
     * A network failure takes the same route as a failed download: a toast, then message 118,
     * which opens the failure screen.
     */
    @Override
    public void ErrorResponseHandler(VolleyError arg0) {
        hideProgressDialog();
        Toast.makeText(this, R.string.fail_to_download_merchant_info,
                Toast.LENGTH_SHORT).show();
        Message message = new Message();
        message.what = 118;
        handler.sendMessage(message);
    }


}
