/*
 * Builds and drives the settings screen of a card-payment terminal app. Each row's click is routed
 * through onClick by view id, and rows that need a result come back through onActivityResult by
 * request code. Server calls run in a fixed order: getMicroMerchantStatus finishes by calling
 * queryChangeT0Status. Their replies update the status texts, the isTraditional field and the
 * static PubString.certificateState, and onClick reads all of these to choose a screen or a toast.
 * Device work goes through the HYBConnectMethod singleton and reports back as messages to handler.
 * Terminal parameters are stored through PubString by group and child index.
 */
package com.braridex.hrtpayment.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braridex.HRTApplication;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.common.net.BrariDexAsyncHttp;
import com.braridex.common.net.BrariDexVolleyApi;
import com.braridex.common.util.CommonUtil;
import com.braridex.hrtpayment.SQLiteDBOpenHelper.DatabseDao;
import com.braridex.hrtpayment.adapter.DeviceTypeAdapter;
import com.braridex.hrtpayment.connection.HYBConnectMethod;
import com.braridex.hrtpayment.data.MposInfo;
import com.braridex.hrtpayment.data.T_TRANS_OBJECT;
import com.braridex.hrtpayment.utils.PubString;
import com.braridex.member.activity.CertificateActivity;
import com.braridex.member.activity.OldUserBDActivity;
import com.braridex.member.utils.CommonMethod;
import com.braridex.member.utils.Constant;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.utils.ToastUtil;
import com.braridex.member.volley.VolleySingleton;
import com.braridex.reconciliation.utils.MyHttp;
import com.braridex.reconciliation.view.SharedPreferencesManager;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 设置界面
 * 
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private ImageView imageHelp;// 帮助

	/**
	 * Clickable rows. Each one is registered with this activity as its click listener in onCreate
	 * and is told apart by view id in onClick.
	 */
	private LinearLayout ll_signout, imageBack, ll_card_param_download, ll_old_add_device, ll_disconnect_pos;
	/**
	 * Holds the merchant certificate status text. getMicroMerchantStatus writes it from the
	 * server's approval code, and it stays empty until that reply arrives.
	 */
	private TextView device_Activation;
	/**
	 * onWindowFocusChanged measures this view's window position each time focus changes and logs
	 * it.
	 */
	private TextView equipment_activation; // 设备激活
	private LinearLayout ll_my_bankbook_pos;// 我的账簿
	private LinearLayout ll_original_bind, ll_tid, ll_sync, ll_id_verify;// 原设备绑定
	private LinearLayout llBind;// 老设备添加
	private LinearLayout ll_mid;

	private LinearLayout ll_certificate_upload; // 证件上传
	private File pic;
	private File obj;
	T_TRANS_OBJECT object;
    
    private TextView text, text_readme; // POS设备类型
    private TextView tvReturn;// 退回原因
    private TextView syncTextView;
    
    private int position = 0; 
    /**
     * Index into PubString.type for the device-type dialog. It is a field, not a local, because
     * the dialog's nested click listeners both read and overwrite it after onClick has returned.
     */
    private int selectedIndex = 0; // 当前选择的下标
    /**
     * Merchant id cached from preferences. onCreate reads it, and the id-verify and old-device
     * branches read it again before checking it; the remaining branches and both status queries
     * use whatever value is cached.
     */
    private String mid;
    /**
     * Message from the most recent status reply. Both status queries and MicroMerchantStatus
     * overwrite it.
     */
    private String msg;
    private boolean success;
    /**
     * Raw reply text, written only by MicroMerchantStatus. Whether it is null decides which toast
     * the failure paths show.
     */
    String resule;
    private String url;
    /**
     * Parameter group and child indexes returned by SettingDialogActivity for request code 1. They
     * default to -1 when the extras are missing.
     */
    private int groupPosition;
    private int childPosition;
    private Context context;

    /**
     * Traditional-merchant verification status text. onClick treats an empty text as "status not
     * yet known" and queries again instead of opening the verify screen.
     */
    private TextView shiming_hint; // 认证状态提示
    private String verifyStatus;
    private LinearLayout ll_verified, ll_pos_type,ll_audio_test;// 需要认证,POS类型
    private LinearLayout ll_bankbook_manage_pos;
    
    /**
     * Mirrors the boolean preference "isTrack". It is restored in onCreate and saved on every
     * toggle through onCheckedChanged.
     */
    private Switch switch_track;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, because Android rejects window
        // feature requests once the content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mpos_activity_set);
        
        // The preferences helper has to be assigned first, because the switch restore and the
        // device-type label below both read through it.
        sharedPreferencesUtil = SharedPreferencesUtil.getInstance(this);
        SNCode = sharedPreferencesUtil.getKey("SNCode");
        version = sharedPreferencesUtil.getKey("version");
        mid = sharedPreferencesUtil.getKey("mid");
        context = this;
        
        ll_card_param_download = (LinearLayout) findViewById(R.id.ll_card_param_download);     
        ll_old_add_device = (LinearLayout) findViewById(R.id.ll_certificate_upload_old);
        ll_disconnect_pos = (LinearLayout) findViewById(R.id.ll_disconnect_pos);
        imageBack = (LinearLayout) findViewById(R.id.hrt_set_back);
        ll_signout = (LinearLayout) findViewById(R.id.ll_signout);
        device_Activation = (TextView) findViewById(R.id.jihuo_hint);// 设备激活
        ll_mid = (LinearLayout)findViewById(R.id.ll_mid);
        ll_mid.setOnClickListener(this);
        equipment_activation = (TextView) findViewById(R.id.equipment_activation);
        text = (TextView) findViewById(R.id.text_pos_type); // POS设备类型
        text_readme = (TextView) findViewById(R.id.text_read_me);
        ll_my_bankbook_pos = (LinearLayout) findViewById(R.id.ll_my_bankbook_pos);
        ll_my_bankbook_pos.setOnClickListener(this);// 我的账簿
        tvReturn = (TextView) findViewById(R.id.tv_return);
        imageHelp = (ImageView) findViewById(R.id.setting_help);
        switch_track = (Switch) findViewById(R.id.switch_track);
        shiming_hint = (TextView) findViewById(R.id.shiming_hint); // 实名认证
        // The listener is attached before setChecked, so restoring the saved state also passes
        // through onCheckedChanged and writes the same value back to "isTrack".
        switch_track.setOnCheckedChangeListener(this);
        switch_track.setChecked(sharedPreferencesUtil.getBooleanKey("isTrack",false));
        
        ll_tid = (LinearLayout) findViewById(R.id.ll_tid);
        ll_sync = (LinearLayout) findViewById(R.id.ll_sync);// 数据同步
        ll_id_verify = (LinearLayout) findViewById(R.id.ll_id_verify);
        ll_original_bind = (LinearLayout) findViewById(R.id.ll_original_bind_pos);// 原设备绑定
        ll_tid.setOnClickListener(this);
        ll_sync.setOnClickListener(this);
        ll_original_bind.setOnClickListener(this);
        ll_id_verify.setOnClickListener(this);
        ll_audio_test = (LinearLayout) findViewById(R.id.ll_audio_test);
        
        ll_pos_type = (LinearLayout) findViewById(R.id.ll_pos_type);
        
        
        /** 第一次打开时进行引导 */
        if (SharedPreferencesUtil.getInstance(SettingActivity.this).getBooleanKey("isFirstGuid2")) {
            // During the first-run guide, saves the device-type row's window coordinates as
            // strings under llSetLocationX2 and llSetLocationY2. The listener is never removed, so
            // the values are written again on every layout pass.
            ViewTreeObserver vto = ll_pos_type.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    int[] location = new int[2];
                    ll_pos_type.getLocationInWindow(location);
                    SharedPreferencesUtil.getInstance(SettingActivity.this).putKey("llSetLocationX2", String.valueOf(location[0]));
                    SharedPreferencesUtil.getInstance(SettingActivity.this).putKey("llSetLocationY2", String.valueOf(location[1]));
                }
            });
        }
        
        llBind = (LinearLayout) findViewById(R.id.ll_bind_m35);
        ll_audio_test.setOnClickListener(this);
        ll_pos_type.setOnClickListener(this);
        llBind.setOnClickListener(this);
        ll_old_add_device.setOnClickListener(this);
        ll_disconnect_pos.setOnClickListener(this);
        ll_verified = (LinearLayout) findViewById(R.id.ll_verified);
        ll_verified.setOnClickListener(this);
        imageHelp.setOnClickListener(this);
        
        
        // The auto-configure row is hidden unless the current device is BB_AUDIO. When hidden it
        // gets no click listener, so its onClick branch can only run for that device.
        if (PubString.currentDevice != PubString.DEVICE.BB_AUDIO) //只有蓝牙耳机模式才有自动配置
            findViewById(R.id.ll_audio_autoconfig).setVisibility(View.GONE);
        else
            findViewById(R.id.ll_audio_autoconfig).setOnClickListener(this);

        
        // Resets the shared certificate state to STATE_D before any query. Until the status reply
        // arrives, onClick sees STATE_D, and the certificate-upload branch then simply asks for
        // the status again.
        PubString.certificateState = PubString.CERTIFICATE_STATE.STATE_D;
        mid = SharedPreferencesUtil.getInstance(context).getKey("mid");
        // matches("^\\d+") requires the whole id to be digits. For example, "123456" is queried,
        // while "888123", "12a4" and an empty id are not.
        if (mid != null && !mid.startsWith("888") && mid.matches("^\\d+")) {
            getMicroMerchantStatus();
        }
        
     // 证件上传
        ll_certificate_upload = (LinearLayout) findViewById(R.id.ll_certificate_upload);
        // Same idea as the guide listener above, but registered on every launch. It stores the
        // certificate-upload row's position under llSetLocationX and llSetLocationY.
        ll_certificate_upload.setOnClickListener(this);
        ViewTreeObserver vto = ll_certificate_upload.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int[] location = new int[2];
                ll_certificate_upload.getLocationInWindow(location);
                SharedPreferencesUtil.getInstance(SettingActivity.this).putKey("llSetLocationX",String.valueOf(location[0]));
                SharedPreferencesUtil.getInstance(SettingActivity.this).putKey("llSetLocationY", String.valueOf(location[1]));
            }
        });
        findViewById(R.id.ll_view_mid).setOnClickListener(this); // 我的mid

        // The "my bankbook" row stays visible only when the has_mpos_main_setting_bank_card string
        // resource is exactly "0".
        if (!getString(R.string.has_mpos_main_setting_bank_card).equals("0")) { // 是否显示我的账簿
            ll_my_bankbook_pos.setVisibility(View.GONE);
        }
        
        // A stored POSTYPE is a decimal index into PubString.type, so "2" shows type[2]. Without
        // one, the default follows Constant.AGENT_ID: 0, 2 and 12 give index 1, 1 gives index 0,
        // and 11 gives index 2. Any other agent keeps the label from the layout. A stored value
        // that is not a number makes parseInt throw.
        String postype = sharedPreferencesUtil.getKey(PubString.POSTYPE);
        if (postype != null && !postype.equals("")) {
            text.setText(PubString.type[Integer.parseInt(postype)]);
        } else {
            if (Constant.AGENT_ID == 0 || Constant.AGENT_ID == 12||Constant.AGENT_ID == 2) {
                text.setText(PubString.type[1]);
            } else if(Constant.AGENT_ID == 1){
                text.setText(PubString.type[0]);
            }else if(Constant.AGENT_ID == 11) {
            	text.setText(PubString.type[2]);
            }
        }

        ll_card_param_download.setOnClickListener(this);// 下载IC卡参数
        imageBack.setOnClickListener(this);
        ll_signout.setOnClickListener(this);// 清除数据
        UplodUtil.initSdcard(context);


        LinearLayout ll_track = (LinearLayout) findViewById(R.id.ll_track);
        // The track switch row shows only when AGENT_ID is 0 and Constant.changed is non-zero. Any
        // other agent hides it.
        if (Constant.AGENT_ID != 0 || Constant.changed ==0) {
            ll_track.setVisibility(View.GONE);
        }
        // The flag is cleared before SettingDialogActivity starts, so the guide opens only once.
        // The first-run layout listener above was already registered because it tested the flag
        // earlier in this same onCreate.
        if (SharedPreferencesUtil.getInstance(this).getBooleanKey("isFirstGuid2")) {
            SharedPreferencesUtil.getInstance(this).putBooleanKey("isFirstGuid2", false);
            Intent ImageLocation = new Intent(SettingActivity.this, SettingDialogActivity.class);
            startActivity(ImageLocation);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // A new array is allocated on every focus change and filled with the x and y position in
        // the window.
        location = new int[2];
        equipment_activation.getLocationInWindow(location);
        Log.e("getLocationInWindow", "x" + location[0] + "y:" + location[1]);
    }

    private int[] location;

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        // Result of the TID row's SettingDialogActivity. A key of "1" means a value was entered.
        // The save is skipped only when both indexes are -1, so a result with just one index
        // missing still gets saved.
        case 1: {
            if (data == null)
                break;
            String keyStr = data.getStringExtra("key");
            if ("1".equals(keyStr)) {
                groupPosition = data.getIntExtra("group", -1);
                childPosition = data.getIntExtra("child", -1);
                if (groupPosition == -1 && childPosition == -1)
                    break;
                PubString.savaParamValue(this, groupPosition, childPosition, data.getStringExtra("value"));//存入TID
                // 重要-自动添充-初始化
                PubString.savaParamValue(this, 1, 0, ""); // ip
                PubString.savaParamValue(this, 1, 1, "0"); // port
                // The serial, batch and voucher counters restart at "000001" whenever a parameter
                // is entered. getMposData later raises them only when the server sends larger
                // numbers.
                PubString.savaParamValue(this, 2, 0, "000001"); // 流水号
                PubString.savaParamValue(this, 2, 1, "000001"); // 批次号
                PubString.savaParamValue(this, 2, 2, "000001"); // 凭证号
            } else if ("2".equals(keyStr)) {
               
            }
            break;
        }
        // Request code 10 fetches a TID for an entered SN. Any SN whose length is not 8 is dropped
        // without a message.
        case 10: { // 获取TID
            if (data == null || resultCode == RESULT_CANCELED)
                break;
            inputSNCode = data.getStringExtra("snCode");
            if (inputSNCode.length() != 8)
                break;
            showProgressDialog("");
            String merchant_ID = PubString.getParamValue(this, 0, 1);
            VolleySingleton.getInstance(this).getRequestQueue();

            Response.Listener<JSONObject> Listener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    hideProgressDialog();
                    try {
                        Log.i("king", "" + response);
                        // Status "1" stores the returned TID as parameter group 0, child 0. Any
                        // other status shows no_tid_hint. A reply missing "status" or "tid" throws
                        // JSONException, which shows BIND_FAILED.
                        String status = response.getString("status");
                        Log.i("king", status);
                        if (status.equals("1")) {
                            String tid = response.getString("tid");
                            PubString.savaParamValue(SettingActivity.this, 0, 0, tid);
                        } else {
                            Toast.makeText(SettingActivity.this, R.string.no_tid_hint, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(SettingActivity.this, PubString.BIND_FAILED, Toast.LENGTH_SHORT).show();
                    }
                }
            };
            Response.ErrorListener errorlistener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    Log.d("king", arg0.getMessage(), arg0);
                    // When the server sent a body with the error, it is logged as text, which
                    // helps tell an HTTP error page apart from a network failure.
                    if (arg0.networkResponse != null && arg0.networkResponse.data != null) {
                        byte[] htmlBodyBytes = arg0.networkResponse.data;
                        Log.e("king", new String(htmlBodyBytes), arg0);
                    }
                    hideProgressDialog();
                    Toast.makeText(SettingActivity.this, PubString.BIND_FAILED, Toast.LENGTH_SHORT).show();
                }
            };
            try {
                JSONObject jsonRequest = new JSONObject();
                // The merchant id comes from parameter group 0, child 1, and is sent with the
                // entered SN and fixed deviceId and deviceType values.
                jsonRequest.put("mid", merchant_ID);
                jsonRequest.put("terminateSn", inputSNCode);
                jsonRequest.put("deviceId", "1234567890");
                jsonRequest.put("deviceType", "0");

                String str = jsonRequest.toString();
                Log.d("king", str);
                // The JSON text is edited and parsed again: quotes around square brackets are
                // removed, so a string value "[1,2]" becomes a real array, and every backslash is
                // stripped. If anything throws JSONException, it is only printed and no request is
                // sent.
                String arraysUnquoted = str.replace("\"[", "[").replace("]\"", "]");

                String repl = arraysUnquoted.replace("\\", "");
                JSONObject Q_MPOS_REQUEST = new JSONObject(repl);
                VolleySingleton.getInstance(this).addJsonObjectRequest(Listener, errorlistener, Q_MPOS_REQUEST, Constant.QUERY_MPOS_TID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        }
        case 11: {
            /*
             * 传统商户认证 (认证中，则修改文本及状态)
             * 
             */
            if (data == null || resultCode == RESULT_CANCELED)
                break;
            // Result from TraditionalBusinessVerify, which is started with traditionalSuccess
            // (11). Any "traditional" extra other than the -1 default marks the status as pending
            // and disables the row.
            int go = data.getIntExtra("traditional", -1);
            if (go != -1) {
                shiming_hint.setText("*"+getString(R.string.Pending));
                ll_verified.setEnabled(false);
            }
            break;
        }
        case CERTIFICATION_REQUEST: {
            // CertificateActivity returning RESULT_OK closes settings as well. Any other result
            // code leaves this screen open.
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.hrt_set_back: // 返回
            finish();
            break;
        case R.id.setting_help: {
            // 帮助
            Uri uri = Uri.parse("http://help.example/help.html");
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(it);
            break;
        }
        case R.id.ll_tid: {
            // The clicked row's id is passed as the "id" extra. The entered value comes back
            // through request code 1 in onActivityResult.
            Intent intent = new Intent(this, SettingDialogActivity.class);
            intent.putExtra("id", v.getId());
            startActivityForResult(intent, 1);
            break;
        }
        case R.id.ll_sync: { // 数据同步
        	getMposData();
        }
            break;
        case R.id.ll_pos_type: {
            // Preselects the same entry that onCreate shows as the label, using the same
            // stored-index-or-agent-default rule.
            String postype = sharedPreferencesUtil.getKey(PubString.POSTYPE);
            if (postype != null && !postype.equals("")) {
                selectedIndex = Integer.parseInt(postype);
            } else {
                if (Constant.AGENT_ID == 0 || Constant.AGENT_ID == 12||Constant.AGENT_ID == 2) {
                    selectedIndex = 1;
                } else if(Constant.AGENT_ID == 1) {
                    selectedIndex = 0;
                }else if(Constant.AGENT_ID == 11) {
                	selectedIndex = 2;
                }
            }
            Dialog dialog = new AlertDialog.Builder(this).setTitle(R.string.which_type).setSingleChoiceItems(new DeviceTypeAdapter(this, selectedIndex), selectedIndex, new DialogInterface.OnClickListener() {
                // 弹出选项
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.d("king", "run here");
                    selectedIndex = which;
                    // The list index is offset from ELVOTRO_AUDIO in the DEVICE enum. Index i means
                    // the device whose ordinal is ELVOTRO_AUDIO.ordinal() + i, so picking the
                    // current device just closes the dialog.
                    if ((PubString.currentDevice.ordinal() == selectedIndex + PubString.DEVICE.ELVOTRO_AUDIO.ordinal()))
                        dialog.dismiss();
                    else {
                        new AlertDialog.Builder(SettingActivity.this).setTitle(R.string.hint).setMessage(R.string.sure_to_chang_pos_type).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The new index and the cleared Bluetooth keys are saved before
                                // all activities finish. The app is then relaunched from its
                                // launcher intent, so it starts again with the new device type and
                                // no remembered device.
                                sharedPreferencesUtil.putKey(PubString.POSTYPE, selectedIndex + "");
                                sharedPreferencesUtil.putKey("bluetoothName", "");
                                sharedPreferencesUtil.putKey("is_first_connect", "");
                                HYBConnectMethod.getInstance(SettingActivity.this).onDestroy();
                                HRTApplication.getInstance().finishAllActivities();// 结束所有activity
                                Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                return;
                            }

                        }).show();
                    }
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).create();
            dialog.show();
            // After show, the dialog window is resized to the full screen width and 70 percent of
            // the screen height. For example, a display 1920 pixels tall gives a height of 1344.
            Window dialogWindow = dialog.getWindow();
            Display d = SettingActivity.this.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
            WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
            // 高度设置为屏幕的
            lp.height = (int) (d.getHeight() * 0.7);
            lp.width = d.getWidth(); // 宽度设置为屏幕的
            dialogWindow.setAttributes(lp);
            break;
        }
        
        case R.id.ll_audio_test:
            // The audio test works only in AUDIO_MODE with the audio device plugged in. It asks
            // the device for its SN, and the reply arrives as GET_SN_CODE_COMPLETE in handler,
            // which also closes the progress dialog.
            if (PubString.currentConnectMode != PubString.CONNECT_MODE.AUDIO_MODE) {
                Toast toast = Toast.makeText(SettingActivity.this, R.string.testing_not_needed, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else if (PubString.AUDIO_CONNECT) {
                showProgressDialog(getString(R.string.communicating_with_the_device));
                HYBConnectMethod.getInstance(SettingActivity.this).getDeviceSNCode(handler);
            }else{
                Toast.makeText(SettingActivity.this, R.string.please_insert_audio_device, Toast.LENGTH_SHORT).show();
            }
            break;
            
        case R.id.ll_audio_autoconfig:
                /** 耳机配置文件不存在 且正在使用耳机时才弹出，否则默认配置 */
                if (!new File(PubString.path + PubString.fileName).exists() && PubString.currentDevice == PubString.DEVICE.BB_AUDIO) {
                    // Runs only when no configuration file exists at PubString.path plus fileName.
                    // Otherwise the click does nothing. The outcome text comes back as an
                    // AUTO_CONFIG message.
                    HYBConnectMethod.getInstance(SettingActivity.this).autoConfig(SettingActivity.this, handler);
                }
            break;

        case R.id.ll_bind_m35: // 老设备添加 M35
            Intent intent = new Intent(SettingActivity.this, ProxySignInActivity.class);
            startActivity(intent);
            break;
        case R.id.ll_card_param_download: { // 下载IC卡参数
            downLoadICCardParam();
            break;
        }
        case R.id.ll_signout: // 清除记录
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setTitle(R.string.hint);
            dialog.setMessage(R.string.clear_cookie);
            dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // After deleting the stored records, the batch number (group 2, child 1) moves
                    // to the next batch so later transactions start a new one.
                    DatabseDao dao = new DatabseDao(SettingActivity.this);
                    dao.DeleteInfoDao();
                    // The batch number is parsed, incremented and wraps from 999999 back to 1. It
                    // is saved without zero padding, so "000123" becomes "124".
                    int i = Integer.parseInt(PubString.getParamValue(SettingActivity.this, 2, 1)) + 1;
                    if (i > 999999) {
                        i = 1;
                    }
                    PubString.savaParamValue(SettingActivity.this, 2, 1, "" + i);
                    SharedPreferencesManager.setInt(SettingActivity.this, "get_total", 0);
                    Toast.makeText(SettingActivity.this, R.string.clear_success, Toast.LENGTH_SHORT).show();
                }
            });
            AlertDialog alert = dialog.create();
            alert.show();
            break;
        case R.id.ll_view_mid: // 我的MID
            String MID = SharedPreferencesUtil.getInstance(context).getKey("mid");
            String btnMessage = getString(R.string.ok);
            // A missing id, an empty one or the literal text "null" is replaced by the no_mid
            // text, and the copy button copies whatever text is shown, placeholder included.
            if (MID == null || "".equals(MID) || "null".equals(MID)) {
                MID = getString(R.string.no_mid);
                btnMessage = getString(R.string.ok);
            }
            // MID is reassigned above, so an unchanging copy is needed for the anonymous copy
            // listener to capture.
            String textMid = MID;
            AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
            builder1.setTitle(R.string.my_mid).setCancelable(true).setMessage(MID).setNegativeButton(R.string.copy_mid, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    copy(textMid, SettingActivity.this);
                    Toast.makeText(getBaseContext(), R.string.mid_copied, Toast.LENGTH_SHORT).show();
                }
            }).setPositiveButton(btnMessage, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    arg0.dismiss();
                }
            });
            AlertDialog create = builder1.create();
            create.show();
            break;
        case R.id.ll_mid:
            // The bind screen opens only when no mid is stored. An existing mid gets a toast
            // instead.
            if(CommonMethod.isEmpty(SharedPreferencesUtil.getInstance(context).getKey("mid"))) {
                Intent intent1 = new Intent(SettingActivity.this,TraditionActivity.class);
                startActivity(intent1);
            }else {
                Toast.makeText(SettingActivity.this, "您已经存在mid", Toast.LENGTH_SHORT).show();
            }
            break;
        case R.id.ll_verified: // 需要认证
            if(CommonMethod.isEmpty(SharedPreferencesUtil.getInstance(context).getKey("mid"))) {
                Toast.makeText(SettingActivity.this, "请使用'传统收单商户绑定MID'绑定mid", Toast.LENGTH_LONG).show();
            }else {
                // isTraditional 0 means not a traditional merchant, and 2 means no verification
                // record, which opens the verify screen. For -1 (not yet known) or 1, an empty
                // status text triggers a fresh query. Otherwise the verify screen opens with
                // request code 11.
                if (isTraditional == 0) {
                    ToastUtil.shortShow(SettingActivity.this, "您不是传统商户不需要此功能");
                } else if (isTraditional == 2) {
                    Intent intent3 = new Intent(SettingActivity.this, TraditionalBusinessVerify.class);
                    startActivityForResult(intent3, traditionalSuccess);
                } else if (TextUtils.isEmpty(shiming_hint.getText().toString())) { // 如果还没有查到传统商户信息，就查一次
                    showProgressDialog("");
                    queryChangeT0Status();
                }else {
                    Intent intent3 = new Intent(SettingActivity.this, TraditionalBusinessVerify.class);
                    startActivityForResult(intent3, traditionalSuccess);
                }
            }
            break;
        case R.id.ll_certificate_upload://证件上传
            // The upload screen opens when there is no usable mid or the certificate state is K, Z
            // or W. "888.+" needs at least one character after 888, so a mid of exactly "888"
            // counts as usable. A numeric mid still in STATE_D re-runs the status query.
            if (mid == null || "".equals(mid) || mid.matches("888.+")|| "null".equals(mid)
                  || PubString.certificateState == PubString.CERTIFICATE_STATE.STATE_K 
                  || PubString.certificateState == PubString.CERTIFICATE_STATE.STATE_Z
                  || PubString.certificateState == PubString.CERTIFICATE_STATE.STATE_W) {
                Intent certificateNext = new Intent(context, CertificateActivity.class);
                startActivityForResult(certificateNext, CERTIFICATION_REQUEST);
              }else if (PubString.certificateState == PubString.CERTIFICATE_STATE.STATE_C){
                Toast.makeText(context, context.getString(R.string.has_mid_c), Toast.LENGTH_SHORT).show();
              }else if (PubString.certificateState == PubString.CERTIFICATE_STATE.STATE_Y){
                Toast.makeText(context, context.getString(R.string.has_mid_hint), Toast.LENGTH_SHORT).show();         
              }else if(mid != null && !mid.startsWith("888")&&mid.matches("^\\d+")){              
                  getMicroMerchantStatus();
              }
            break;
        case R.id.ll_id_verify: // 需要认证
            // Verification is refused once PubString reports STATE_PASS. Otherwise the mid is read
            // fresh, and an absent, empty or "888…" id asks the user to activate the device first.
            if (PubString.currentVerificationState == PubString.VERIFICATION_STATE.STATE_PASS) { // 如果已经通过
                Toast.makeText(SettingActivity.this, "您已认证通过，无需认证", Toast.LENGTH_SHORT).show();
            } else {
                mid = SharedPreferencesUtil.getInstance(context).getKey("mid");
                if (mid == null || "".equals(mid) || mid.matches("888.+")) {
                    Toast.makeText(SettingActivity.this, "请先设备激活", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent8 = new Intent(SettingActivity.this, IdentityVerificationStart.class);
                    startActivity(intent8);
                }
            }
            break;
        case R.id.ll_certificate_upload_old: // 老设备添加
        	mid = SharedPreferencesUtil.getInstance(context).getKey("mid");
			// Adding an old device needs a real mid and certificate state Y. With any other state,
			// including STATE_D while the query is still pending, only the hint toast appears.
			if (mid != null && !"".equals(mid) && !mid.matches("888.+") && PubString.certificateState == PubString.CERTIFICATE_STATE.STATE_Y) {
				// 已经填写完信息
                Intent oldUser = new Intent(context,OldUserBDActivity.class);
                startActivity(oldUser);
				
	        } else {
	            Toast.makeText(context, context.getString(R.string.has_no_mid_hint), Toast.LENGTH_SHORT).show();
	        }
            break;
        case R.id.ll_disconnect_pos: // 断开设备
            // An empty recorded Bluetooth name means nothing is connected. On disconnect, the name
            // and the first-connect flag are cleared along with closing the device.
            if (TextUtils.isEmpty(HYBConnectMethod.getInstance(this).getBluetoothName())) {
                Toast.makeText(this, "您尚未连接设备", Toast.LENGTH_SHORT).show();
            } else {
                HYBConnectMethod.getInstance(this).closeDevice();
                HYBConnectMethod.getInstance(this).setBluetoothName("");
                sharedPreferencesUtil.putKey("is_first_connect", "");
                Toast.makeText(this, "设备已断开", Toast.LENGTH_SHORT).show();
            }
            break;
            
        case R.id.ll_my_bankbook_pos:
            flag = 0;
            // Uses the cached mid field with the same all-digits, not-888 test that onCreate uses
            // before querying the status.
            if (mid != null && !mid.startsWith("888") && mid.matches("^\\d+")) {
                Intent intentToMyBook = new Intent(SettingActivity.this, MyBankBookActivity.class);
                intentToMyBook.putExtra("flag", 0);
                startActivity(intentToMyBook);
            } else {
                Toast.makeText(this, "您没有mid，请先报单", Toast.LENGTH_SHORT).show();
            }
            break;
        default:
            break;
        }

    }       
    

    

    private static int flag = 0;
    /**
     * Starts as "" so the equals checks in getMicroMerchantStatus do not fail when a reply carries
     * no "obj". It holds the last approval code from whichever query ran most recently.
     */
    private String APPROVE = "";
    private String TEXT;
    private Date timeDate;

    /**
     * Request code for CertificateActivity. A RESULT_OK from it finishes this activity.
     */
    private static final int CERTIFICATION_REQUEST = 0x1001;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
        case R.id.switch_track:
            // Every toggle is saved at once, so the setting persists without a separate save step.
            sharedPreferencesUtil.putBooleanKey("isTrack",isChecked);
            break;
        default:
            break;
        }
    }
    
    /**
     * Assigned only inside queryChangeT0Status and read by the ll_verified branch of onClick.
     */
    private int isTraditional = -1; // - 1未确定 0 为非传统商户 1 为传统商户 2 无认证记录
    /**
     * Request code for TraditionalBusinessVerify. It matches case 11 in onActivityResult.
     */
    private final int traditionalSuccess = 11;
    
    /**
     * 查询传统商户认证状态
     */
    private void queryChangeT0Status() {
        HashMap<String, String> map = new HashMap<String, String>();
        // Sends the cached mid field, so a mid changed in preferences since it was last read is
        // not seen here.
        map.put("mid", mid);
        BrariDexVolleyApi.queryChangeT0Status(this, map, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                hideProgressDialog();
                LogUtils.d("queryChangeT0Status==" + response);
                // An empty reply is ignored and the progress dialog is closed, so isTraditional
                // keeps its previous value.
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject js = new JSONObject(response);
                        // A reply without "success" or "msg" throws JSONException, which shows
                        // poor_network. success false marks the merchant as non-traditional (0),
                        // and true marks it traditional (1) before the record check below.
                        success = js.getBoolean("success");
                        msg = js.getString("msg");
                        if (success) {
                            isTraditional = 1;
                            // optString returns null when "obj" is missing, so both a missing and
                            // an empty "obj" leave isTraditional at 1 with no status text shown.
                            String objText = js.optString("obj", null);
                            LogUtils.d("obj==" + objText);
                            if (!TextUtils.isEmpty(objText)) {
                                JSONArray obj = js.getJSONArray("obj");

                                if (!CommonMethod.isEmpty(mid)) {
                                    if (obj.length() == 0 ) { // 查询出此商户的传统商户信息状态为空
                                        isTraditional = 2;
                                    } else {
                                        // Only the first record is read. Z shows pending and
                                        // disables the row, K shows the return reason, and Y shows
                                        // approved in black and disables the row. Any other code
                                        // leaves the text empty, so the next click queries again.
                                        APPROVE = obj.getJSONObject(0).optString("APPROVESTATUS");
                                        TEXT = obj.getJSONObject(0).optString("PROCESSCONTEXT");
                                        if (APPROVE.equals("Z")) {
                                            shiming_hint.setText("*"+getString(R.string.Pending));
                                            ll_verified.setEnabled(false);
                                        } else if (APPROVE.equals("K")) {
                                            shiming_hint.setText(getString(R.string.be_return));
                                            tvReturn.setText(getResources().getString(R.string.be_return_reason) + TEXT);
                                            tvReturn.setVisibility(View.VISIBLE);
                                        } else if (APPROVE.equals("Y")) {
                                            shiming_hint.setText(getString(R.string.Approval));
                                            shiming_hint.setTextColor(Color.BLACK);
                                            ll_verified.setEnabled(false);
                                        }
                                    }
                                }
                            }
                        } else {
                            isTraditional = 0;
                        }

                    } catch (JSONException e) {
                        ToastUtil.shortShow(SettingActivity.this, getString(R.string.poor_network));
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                ToastUtil.shortShow(SettingActivity.this, getString(R.string.poor_network));
                hideProgressDialog();
            }
        });
    }

    private static final String VERSION = "version";
    private String version = "";
	private String SNCode;
	private String inputSNCode;
	private SharedPreferencesUtil sharedPreferencesUtil;

    public void getMicroMerchantStatus() {
        showProgressDialog("获取商户状态...");
        RequestParams requestParams = new RequestParams();
        // Posts the cached mid to the status URL that Constant builds for this context. The reply
        // comes back through onSuccess or onFailed.
        requestParams.put("mid", mid);
        url = com.braridex.reconciliation.utils.Constant.getMicroMerchantStatus(SettingActivity.this);
        LogUtils.iking("获取报单状态 URL：" + url);
        BrariDexAsyncHttp.uploadFiles_post(SettingActivity.this, url, requestParams, new BrariDexAsyncHttp.AsyncHttpResponseHandleInterface() {

            @Override
            public void onSuccess(String arg) {
                hideProgressDialog();
                try {
                    // A null reply skips parsing, but the code mapping below still runs, using
                    // whatever APPROVE held before.
                    if (arg != null) {
                        JSONObject js = new JSONObject(arg);
                        success = js.getBoolean("success");
                        msg = js.getString("msg");
                        String obj = null;
                        if (js.has("obj")) {
                            obj = js.getString("obj");
                        }
                        if (obj != null) {

                            // Takes the first record's APPROVESTATUS and PROCESSCONTEXT. An empty
                            // array or a missing key throws, and the catch below reports it.
                            JSONArray objArray = js.getJSONArray("obj");
                            APPROVE = objArray.getJSONObject(0).getString("APPROVESTATUS");
                            TEXT = objArray.getJSONObject(0).getString("PROCESSCONTEXT");
                        }
                    }

                    // Each approval code sets both the shared certificate state and the label. Z,
                    // W, C, K and Y are mapped. Any other code leaves the state as it was, which
                    // is STATE_D after onCreate.
                    if (!CommonMethod.isEmpty(mid)) {
                        if (APPROVE.equals("Z")) {
                            PubString.certificateState = PubString.CERTIFICATE_STATE.STATE_Z;
                            device_Activation.setText("*"+getString(R.string.To_be_linked_to_the_terminal));
                        } else if (APPROVE.equals("W")) { // 审核中
                            PubString.certificateState = PubString.CERTIFICATE_STATE.STATE_W;
                            device_Activation.setText("*"+getString(R.string.Pending));
                        } else if (APPROVE.equals("C")) {
                            PubString.certificateState = PubString.CERTIFICATE_STATE.STATE_C;
                            device_Activation.setText("*"+getString(R.string.Audit));
                            
                        } else if (APPROVE.equals("K")) { // 审核不通过被退回
                            PubString.certificateState = PubString.CERTIFICATE_STATE.STATE_K;
                            device_Activation.setText(getString(R.string.be_return));
                            tvReturn.setText(getResources().getString(R.string.be_return_reason) + TEXT);
                            tvReturn.setVisibility(View.VISIBLE);
                            
                        } else if (APPROVE.equals("Y")) {
                            PubString.certificateState = PubString.CERTIFICATE_STATE.STATE_Y;
                            device_Activation.setText(getString(R.string.Approval));
                            device_Activation.setTextColor(Color.BLACK);
                        }
                    }

                } catch (Exception e) {
                    hideProgressDialog();
                    e.printStackTrace();
                    // resule is written only by MicroMerchantStatus. A non-null value makes the
                    // toast show the server message instead of poor_network.
                    if (resule != null) {
                        Toast.makeText(SettingActivity.this, msg, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SettingActivity.this, R.string.poor_network, Toast.LENGTH_SHORT).show();
                    }
                }
                // The traditional-merchant query always follows, after a successful reply and
                // after a parse error alike, so both statuses refresh together.
                queryChangeT0Status();
            }

            @Override
            public void onFailed(String arg) {
                hideProgressDialog();
                Toast.makeText(SettingActivity.this, R.string.poor_network, Toast.LENGTH_SHORT).show();
                // A failed request still moves on to the traditional-merchant query.
                queryChangeT0Status();
            }
        });
    }

    /**
     * Sends the same status request as getMicroMerchantStatus, but through a blocking
     * MyHttp.httpPost inside doInBackground. onPostExecute applies the same code mapping and then
     * chains queryChangeT0Status.
     */
    public class MicroMerchantStatus extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(new BasicNameValuePair("mid", mid));
            showProgressDialog("获取商户状态...");
            try {
                success = false;

                url = com.braridex.reconciliation.utils.Constant.getMicroMerchantStatus(SettingActivity.this);
                resule = MyHttp.httpPost(url, list);

                if (resule != null) {
                    JSONObject js = new JSONObject(resule);
                    success = js.getBoolean("success");
                    msg = js.getString("msg");
                    String obj = null;
                    if (js.has("obj")) {
                        obj = js.getString("obj");
                    }
                    if (obj != null) {

                        JSONArray objArray = js.getJSONArray("obj");
                        APPROVE = objArray.getJSONObject(0).getString("APPROVESTATUS");
                        TEXT = objArray.getJSONObject(0).getString("PROCESSCONTEXT");
                    }
                }

            } catch (Exception e) {
                hideProgressDialog();
                e.printStackTrace();
                return false;
            }
            // Returns the server's "success" flag. It is false when no reply arrived, because
            // success is cleared before the request.
            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (success) {

                if (!CommonMethod.isEmpty(mid)) {
                    if (APPROVE.equals("Z")) {
                        PubString.certificateState = PubString.CERTIFICATE_STATE.STATE_Z;
                        device_Activation.setText("*"+getString(R.string.To_be_linked_to_the_terminal));
                    } else if (APPROVE.equals("W")) { // 审核中
                        PubString.certificateState = PubString.CERTIFICATE_STATE.STATE_W;
                        device_Activation.setText("*"+getString(R.string.Pending));
                    } else if (APPROVE.equals("C")) {
                        PubString.certificateState = PubString.CERTIFICATE_STATE.STATE_C;
                        device_Activation.setText("*"+getString(R.string.Audit));
                        
                    } else if (APPROVE.equals("K")) { // 审核不通过被退回
                        PubString.certificateState = PubString.CERTIFICATE_STATE.STATE_K;
                        device_Activation.setText(getString(R.string.be_return));
                        tvReturn.setText(getResources().getString(R.string.be_return_reason) + TEXT);
                        tvReturn.setVisibility(View.VISIBLE);
                        
                    } else if (APPROVE.equals("Y")) {
                        PubString.certificateState = PubString.CERTIFICATE_STATE.STATE_Y;
                        device_Activation.setText(getString(R.string.Approval));
                        device_Activation.setTextColor(Color.BLACK);
                    }
                    
                    queryChangeT0Status();
                }
            } else {
                // On failure, a non-null resule means a reply came back and its message is shown.
                // Otherwise the network hint appears.
                if (resule != null) {
                    Toast.makeText(SettingActivity.this, msg, Toast.LENGTH_SHORT).show();
                    
                } else {
                    Toast.makeText(SettingActivity.this, R.string.poor_network, Toast.LENGTH_SHORT).show();
                }
                queryChangeT0Status();
            }
        }
    }

    public static void copy(String content, Context context) {
        // The system clipboard service is an android.content.ClipboardManager, which extends the
        // older android.text class, so this cast succeeds. The text is trimmed before it is
        // stored.
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(content.trim());
    }    
    
    
    
    /**
     * 下载IC卡参数
     */
    private void downLoadICCardParam() {
        /** 先连接设备 */
        if (!HYBConnectMethod.getInstance(this).connect()) {
            // If the device is not connected, the sign-in screen is started and connect is tried
            // again at once. startActivity returns without waiting for that screen, so when this
            // second attempt fails, settings simply closes.
            Intent intent = new Intent(SettingActivity.this, ProxySignInActivity.class);
            startActivity(intent);
            if (!HYBConnectMethod.getInstance(this).connect()) {
                finish();
                return;
            }
        } 
        String s = getResources().getString(R.string.downloading_parameters);
        showProgressDialog(s);
        // The download result comes back to handler as DOWNLOAD_PARAMETER_SUCCESS or
        // DOWNLOAD_PARAMETER_FAILED.
        HYBConnectMethod.getInstance(this).downloadPBOCandPKI(handler);

    }

    private final Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 2:
                hideProgressDialog();
                Toast.makeText(SettingActivity.this, R.string.upload_fail, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Created during construction on the main thread, so its messages run there and may update
     * views. It closes the progress dialog before handling any message.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideProgressDialog();
            switch (msg.what) {
            case PubString.GET_SN_CODE_COMPLETE: { // 音频设备测试结果
                String snCode = msg.getData().getString("sncode");
                // A non-empty SN means the audio test passed. With an empty SN, a BB_AUDIO device
                // with no configuration file is configured automatically, and that result returns
                // to this same handler. Any other case reports the device as unplugged.
                if (snCode != null && !snCode.equals("")) {
                    Toast.makeText(SettingActivity.this, R.string.test_success, Toast.LENGTH_LONG).show();
                } else if (!new File(PubString.path + PubString.fileName).exists() && PubString.currentDevice == PubString.DEVICE.BB_AUDIO) {
                    HYBConnectMethod.getInstance(SettingActivity.this).autoConfig(SettingActivity.this, SettingActivity.this.handler);
                } else {
                    Toast.makeText(SettingActivity.this, R.string.device_unplugged, Toast.LENGTH_LONG).show();
                }
            }
                break;
            case PubString.DOWNLOAD_PARAMETER_SUCCESS:
            	Toast.makeText(SettingActivity.this, R.string.download_ic_card_parameters_success, Toast.LENGTH_SHORT).show();
            	break;
            case PubString.DOWNLOAD_PARAMETER_FAILED:
            	Toast.makeText(SettingActivity.this, R.string.download_ic_card_parameters_fail, Toast.LENGTH_SHORT).show();
            	break;
            case PubString.AUTO_CONFIG:
            	
            	// The auto-configure message carries its text in msg.obj.
            	Toast.makeText(SettingActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
            	break;
            default:
                break;
            }
        }
    };
    
    private void getMposData() {
        showProgressDialog(null);
        sharedPreferencesUtil.getKey("merchantID");
        VolleySingleton.getInstance(this).getRequestQueue();

        Response.Listener<JSONObject> Listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressDialog();
                try {
                    Log.i("king", "" + response);
                    String status = response.getString("status");
                    Log.i("king", status);
                    if (status.equals("1")) {
                        MposInfo posInfo = new MposInfo();
                        posInfo.ip = response.getString("ip");
                        posInfo.port = response.getString("port");
                        posInfo.tpdu = response.getString("tpdu");
                        posInfo.batachNo = response.getString("batachNo");
                        posInfo.transFlowNo = response.getString("transFlowNo");
                        posInfo.invNum = response.getString("invNum");
                        // Every field must be present and not the literal text "null". The port
                        // must be 1 to 5 characters, the batch, serial and invoice numbers 1 to 6
                        // characters, and the TPDU non-empty. Any failure shows the
                        // download-failed toast and saves nothing.
                        if ((posInfo.ip != null && !"null".equals(posInfo.ip) && posInfo.invNum.length() <= 15 && posInfo.invNum.length() >= 1)
                                && (posInfo.port != null && !"null".equals(posInfo.port) && posInfo.port.length() <= 5 && posInfo.port.length() >= 1)
                                && (posInfo.tpdu != null && !"null".equals(posInfo.tpdu) && posInfo.tpdu.length() >= 1)
                                && (posInfo.batachNo != null && !"null".equals(posInfo.batachNo) && posInfo.batachNo.length() <= 6 && posInfo.batachNo.length() >= 1)
                                && (posInfo.transFlowNo != null && !"null".equals(posInfo.transFlowNo) && posInfo.transFlowNo.length() <= 6 && posInfo.transFlowNo.length() >= 1)
                                && (posInfo.invNum != null && !"null".equals(posInfo.invNum) && posInfo.invNum.length() <= 6 && posInfo.invNum.length() >= 1)) {
                            // 数字是否合理
                            Pattern pattern = Pattern.compile("[0-9]*");
                            Matcher isNum1 = pattern.matcher(posInfo.batachNo);
                            Matcher isNum2 = pattern.matcher(posInfo.transFlowNo);
                            Matcher isNum3 = pattern.matcher(posInfo.invNum);
                            Matcher isNum4 = pattern.matcher(posInfo.port);
                            // "[0-9]*" with matches() requires the whole value to be digits. Empty
                            // values already failed the length checks, so each checked field holds
                            // at least one digit.
                            if (isNum1.matches() && isNum2.matches() && isNum3.matches() && isNum4.matches()) {
                                // 当前批次号 流水号 票据号
                                int batchNum = Integer.parseInt(PubString.getParamValue(SettingActivity.this, 2, 1));
                                int stanNum = Integer.parseInt(PubString.getParamValue(SettingActivity.this, 2, 0));
                                int invNum = Integer.parseInt(PubString.getParamValue(SettingActivity.this, 2, 2));
                                if (posInfo.ip != null && !posInfo.ip.equals("")) {
                                    PubString.savaParamValue(SettingActivity.this, 1, 0, posInfo.ip);
                                }
                                if (posInfo.port != null && !posInfo.port.equals("")) {
                                    PubString.savaParamValue(SettingActivity.this, 1, 1, posInfo.port);
                                }
                                if (posInfo.tpdu != null && !posInfo.tpdu.equals("")) {
                                    PubString.savaParamValue(SettingActivity.this, 1, 4, posInfo.tpdu);
                                }
                                /** 判断是否保存批次号,交易流水号,票据号 */
                                if (posInfo.batachNo != null && posInfo.batachNo.length() <= 6 && Integer.parseInt(posInfo.batachNo) > batchNum) {
                                    PubString.savaParamValue(SettingActivity.this, 2, 1, posInfo.batachNo);// 批次号
                                }
                                if (posInfo.transFlowNo != null && posInfo.transFlowNo.length() <= 6 && Integer.parseInt(posInfo.transFlowNo) > stanNum) {
                                    PubString.savaParamValue(SettingActivity.this, 2, 0, posInfo.transFlowNo);// 流水号
                                }
                                if (posInfo.invNum != null && posInfo.invNum.length() <= 6 && Integer.parseInt(posInfo.invNum) > invNum) {

                                    PubString.savaParamValue(SettingActivity.this, 2, 2, posInfo.invNum);// 票据号
                                }

                                // Once the data is accepted, the current proxy is switched to
                                // PROXY_HRT for later use through PubString.
                                PubString.currentProxy = PubString.PROXY.PROXY_HRT;
                                Toast.makeText(SettingActivity.this,
                                        R.string.download_merchant_info_success, Toast.LENGTH_SHORT).show();

                            } else {
                                Toast.makeText(SettingActivity.this,
                                        R.string.fail_to_download_merchant_info, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            /** 不成功 */
                            Toast.makeText(SettingActivity.this,
                                    R.string.fail_to_download_merchant_info, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        /** 不成功 */
                        Toast.makeText(SettingActivity.this,
                                R.string.fail_to_download_merchant_info, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    /** 不成功 */
                    Toast.makeText(SettingActivity.this,
                            R.string.fail_to_download_merchant_info, Toast.LENGTH_SHORT).show();
                }
            }
        };
        Response.ErrorListener errorlistener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                System.out.println("error");
                hideProgressDialog();
                Toast.makeText(SettingActivity.this, R.string.fail_to_download_merchant_info, Toast.LENGTH_SHORT).show();
            }
        };
        try {
            JSONObject jsonRequest = new JSONObject();
            // Sends the stored mid (group 0, child 1) and TID (group 0, child 0). The request text
            // is then edited and parsed again in the same way as the TID request.
            jsonRequest.put("mid", PubString.getParamValue(SettingActivity.this, 0, 1));
            jsonRequest.put("tid", PubString.getParamValue(SettingActivity.this, 0, 0));

            String str = jsonRequest.toString();
            Log.d("king", str);
            String arraysUnquoted = str.replace("\"[", "[").replace("]\"", "]");

            String repl = arraysUnquoted.replace("\\", "");
            JSONObject Q_MPOS_REQUEST = new JSONObject(repl);
            VolleySingleton.getInstance(this).addJsonObjectRequest(Listener, errorlistener, Q_MPOS_REQUEST, Constant.QUERY_MPOS_DATA);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume, so a "verify_status" value written while another screen was in
        // front shows up when the user returns.
        verifyStatus = sharedPreferencesUtil.getKey("verify_status");
        ((TextView) findViewById(R.id.mpos_setting_text_verfication_state)).setText(CommonUtil.loadVerfication(verifyStatus));
    }
}
