/*
 * Lets a member replace the phone number the previous screen passed in: the user types a new
 * number, asks for an SMS or voice verification code, then submits the code. Both code controls go
 * through getPhoneCode, which reads flag to pick the sendType, starts the shared 60-second
 * TimeCount that locks btn_new_number_code, and posts the encrypted new number. Submitting checks
 * that both fields are non-empty and calls updatePhoneSubmit, which sends member ID, old number,
 * new number and code and closes the screen on success.
 */
package com.braridex.member.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.hrtpayment.utils.OCJDesUtil;
import com.braridex.member.utils.CommonMethod;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改手机号界面，上个界面传入会员ID(memberID)和旧手机号(phone)
 */

public class updatePhoneActivity extends BaseActivity implements View.OnClickListener{
    private EditText et_new_number;
    private EditText et_new_number_code;
    private LinearLayout ib_back;
    //旧号码
    private String oldPhone;
    private String memberID;
    /**
     * Holds the trimmed new number; both getPhoneCode and the submit branch set it, and
     * updatePhoneSubmit sends whatever value it last got.
     */
    private String TellPhone;
    private String Code;

    private Intent intent;
    //0代表获取短信验证码，1代表获取语音验证码
    private int flag=0;
    private TextView tv_submit;
    private TextView tv_user_speech;
    private TextView tv_old_number;
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_phone);
        ib_back= (LinearLayout) findViewById(R.id.ib_back);
        tv_old_number= (TextView) findViewById(R.id.tv_old_number);
        tv_submit= (TextView) findViewById(R.id.tv_submit);
        btn_new_number_code= (Button) findViewById(R.id.btn_new_number_code);
        et_new_number= (EditText) findViewById(R.id.et_new_number);
        et_new_number_code= (EditText) findViewById(R.id.et_new_number_code);
        tv_user_speech= (TextView) findViewById(R.id.tv_user_speech);
        tv_user_speech.setOnClickListener(this);
        btn_new_number_code.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        ib_back.setOnClickListener(this);
        // One timer of 60,000 ms ticking every 1,000 ms, reused for every code request.
        time=new TimeCount(60000, 1000);
        intent=getIntent();
        oldPhone=intent.getStringExtra("phone");
        memberID=intent.getStringExtra("memberID");
        tv_old_number.setText(oldPhone);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ib_back:
                // While onclick is true, back asks for confirmation before discarding input; the
                // No button only closes the dialog.
                if(onclick){
                    AlertDialog.Builder builder = new AlertDialog.Builder(updatePhoneActivity.this);
                    builder.setTitle(R.string.hint);
                    builder.setMessage(R.string.not_submitted_give_up_changes);
                    builder.setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }

                    });

                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });


                    builder.show();
                }else{
                    finish();
                }
                break;
            case R.id.tv_user_speech:
                //flag=1代表获取语音验证码
                flag=1;
                getPhoneCode();
                break;
            case R.id.tv_submit:
                TellPhone = et_new_number.getText().toString().trim();
                Code=et_new_number_code.getText().toString().trim();
                // Both trimmed fields must be non-empty before the update request is built.
                if (TextUtils.isEmpty(Code)||TextUtils.isEmpty(TellPhone)){
                    Toast.makeText(this,"验证码或者新手机号不能为空",Toast.LENGTH_SHORT).show();
                }else{
                    //校验没问题，发送update请求
                    updatePhoneSubmit();
                }
                break;
            case R.id.btn_new_number_code:
                // Resets flag to SMS, because the voice link leaves it at 1.
                flag=0;
                SimpleDateFormat format2 = new SimpleDateFormat("yy-MM-dd HH:mm:ss");

                try {
                    // Local throttle: the time in smstime is checked only once the stored smscount
                    // reads exactly "5".
                    if (SharedPreferencesUtil.getInstance(
                            updatePhoneActivity.this)
                            .getKey("smscount").equals("5")) {

                        String tempdate = SharedPreferencesUtil
                                .getInstance(
                                        updatePhoneActivity.this)
                                .getKey("smstime");
                        // An empty smstime skips the wait check and the request goes ahead.
                        if (!tempdate.equals("")) {
                            Date d = format2.parse(tempdate);
                            // Elapsed whole minutes since smstime; e.g. 12 minutes gives 12 <= 30,
                            // so the toast says 30 - 12 = 18 minutes remain and no code is
                            // requested.
                            if ((System.currentTimeMillis() - d.getTime())
                                    / 1000 / 60 <= 30) {
                                Toast.makeText(updatePhoneActivity.this,
                                        getString(R.string.send_msg_hint1)
                                                + (30 - (System.currentTimeMillis() - d
                                                .getTime()) / 1000 / 60)


                                                + "分钟后再发送", Toast.LENGTH_LONG).show();


                                return;
                            } else {
                                // After more than 30 minutes the counter and timestamp are cleared
                                // before requesting.
                                SharedPreferencesUtil
                                        .getInstance(
                                                updatePhoneActivity.this)
                                        .putKey(
                                                "smscount",
                                                "0");
                                SharedPreferencesUtil
                                        .getInstance(
                                                updatePhoneActivity.this)
                                        .putKey(
                                                "smstime",
                                                "");
                            }
                        }

                    }
                } catch (Exception e) {
                    // Any failure here, such as smstime not matching the yy-MM-dd HH:mm:ss
                    // pattern, is printed and the request below still runs.
                    e.printStackTrace();
                }

                getPhoneCode();

                break;

        }
    }
    private Button btn_new_number_code;
    private TimeCount time;
    /**
     * 获取验证码
     */
    private void getPhoneCode() {
        // Re-read here because the voice link reaches this method without the submit branch having
        // set TellPhone.
        TellPhone = et_new_number.getText().toString().trim();
        //判断账号是否为空或者字符不等于11位
        if (CommonMethod.isEmpty(TellPhone)||TellPhone.length()!=11) {
            Toast.makeText(this, R.string.mobile_phone_number_must_be_11,
                    Toast.LENGTH_LONG).show();

        } else {

            if (TextUtils.isEmpty(TellPhone)) {

                Toast.makeText(this, this.getResources().getString(R.string.input_tele),
                        Toast.LENGTH_LONG).show();

            } else {

                // The timer starts before the request, so the button locks at once; the failure
                // branches below undo it.
                time.start();
                showProgressDialog(getResources().getString(R.string.get_code));
                VolleySingleton.getInstance(
                        updatePhoneActivity.this).getRequestQueue();
                Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // status "1" means the code was sent, "2" shows a fixed hint, and any
                            // other value shows the server's msg; a missing key throws
                            // JSONException, which is only printed.
                            String status = response.getString("status");
                            String message = response.getString("msg");
                            // 通过返回的结果status来判断是否成功获取验证码，1代表成功
                            if (status.equals("1")) {
                                hideProgressDialog();
                                Toast.makeText(getApplicationContext(),  R.string.send_code_hint,
                                        Toast.LENGTH_SHORT).show();

                            } else if (status.equals("2")) {
                                // cancel() does not call onFinish, so onFinish is called directly
                                // to restore the button text and clickability.
                                time.cancel();
                                time.onFinish();
                                hideProgressDialog();
                                Toast.makeText(getApplicationContext(),
                                        R.string.send_msg_hint3,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                time.cancel();
                                time.onFinish();
                                hideProgressDialog();
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after every response outcome, including a JSONException, so the
                        // progress dialog is closed.
                        hideProgressDialog();
                    }
                };
                Response.ErrorListener errorlistener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        hideProgressDialog();
                        Toast.makeText(updatePhoneActivity.this,R.string.The_server_is_abnormal, Toast.LENGTH_LONG).show();
                    }
                };
                try {
                    JSONObject jsonRequest = new JSONObject();
                    // flag 0 sends sendType "0" (SMS) and any other value sends "1" (voice).
                    if (flag == 0) {
                        jsonRequest.put("sendType", "0");
                    } else {
                        jsonRequest.put("sendType", "1");
                    }
                    // Only the phone value goes through OCJDesUtil.encryptThreeDESECB; sendType is
                    // sent as is.
                    jsonRequest.put("phone",
                            OCJDesUtil.encryptThreeDESECB(TellPhone));
                    VolleySingleton.getInstance(updatePhoneActivity.this)
                            .addJsonObjectRequest(
                                    listener,
                                    errorlistener,
                                    jsonRequest,
                                    "https://mpos.payserver.example/CubeMPOSConsole/migrateMpos/getCaptchaDES.do");
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void updatePhoneSubmit(){
        showProgressDialog(null);
        VolleySingleton.getInstance(
                updatePhoneActivity.this).getRequestQueue();
        JSONObject updatePhoneJson = new JSONObject();
        // Code is read again here, but TellPhone is not, so the number sent is the one read in the
        // submit branch.
        Code=et_new_number_code.getText().toString().trim();
        try{
            // memId and oriPhone come from the launching intent, and curPhone and verCode from the
            // inputs.
            updatePhoneJson.put("memId", memberID);
            updatePhoneJson.put("oriPhone", oldPhone);
            updatePhoneJson.put("curPhone", TellPhone);
            updatePhoneJson.put("verCode", Code);
        }catch (Exception e){
            return;
        }

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                hideProgressDialog();
                try {
                    // Unlike the code request, success here is status "0"; any other status shows
                    // msg and keeps the screen open.
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("msg");
                    //0代表成功 其他的均为失败
                    if ("0".equals(status)) {
                        Toast.makeText(updatePhoneActivity.this, message, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(updatePhoneActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                }catch (Exception e) {
                    // Reached when status or msg is missing from the response.
                    Toast.makeText(updatePhoneActivity.this, "未知错误", Toast.LENGTH_SHORT).show();
                }

            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network or server error only dismisses the dialog and shows a toast; the
                // inputs stay for another try.
                hideProgressDialog();
                Toast.makeText(updatePhoneActivity.this,
                        getString(R.string.poor_network), Toast.LENGTH_SHORT).show();
            }
        };

        VolleySingleton.getInstance(updatePhoneActivity.this)
                .addJsonObjectRequest(listener,errorListener,updatePhoneJson,"https://mpos.payserver.example/CubeMPOSConsole/merManagerMem/updateMemPhone.do");
    }


    /**
     * Drives btn_new_number_code: the button is disabled and shows the remaining seconds while the
     * timer ticks, and is re-enabled when the timer ends or when onFinish is called directly after
     * a failed request.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {

            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {

            // Puts back the retry label and makes the button clickable again.
            btn_new_number_code.setText("重新验证");
            btn_new_number_code.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {

            btn_new_number_code.setClickable(false);
            // Integer division gives whole seconds; e.g. 59,400 ms left shows "59秒".
            btn_new_number_code.setText(millisUntilFinished/1000+"秒");
        }
    }
    private int type;
    //返回时是否提示放弃修改
    private Boolean onclick=true;
}
