/*
 * Shows the contact phone handed over by the previous screen, requests an SMS verification code
 * for it, checks the code the user types, and on a match adds a bank card and opens the bank card
 * list. onClick sends taps to getCode or submitCode. Both send JSON through Volley and treat a
 * "status" of "0" as accepted. Sends are limited by the count field plus the "smscount" and
 * "smstime" preference keys, which block sending for thirty minutes once five replies have
 * arrived. After a checked code, addBankCard posts the stored "mid" with the card number and name
 * taken from the intent.
 */
package com.braridex.hrtpayment.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.member.utils.CommonMethod;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;
import com.braridex.reconciliation.utils.Constant;
import com.braridex.reconciliation.utils.MyHttp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WriteIdentifyCodeActivity extends BaseActivity implements View.OnClickListener {
    private Button btnGetidentifyCode;
    private Button btnNext;
    private EditText etIdentifyingCode;/** 验证码*/
    private TextView etPhoneNumber;/** 手机号*/
    private String contactPhone;
    private RequestQueue requestQueue;
    private TextView tvGetCall;
    private LinearLayout ibBack;/** 返回*/
    /**
     * Countdown that keeps the send button disabled for about a minute after each send request.
     */
    private TimeCount time;
    /**
     * Number of send replies received by this instance. It feeds the five-send limit and is reset
     * to 0 only when an expired lockout is cleared.
     */
    private int count=0;
    /**
     * Card account number from the "bank" extra, posted as bankAccNo.
     */
    private String bank;
    private String bankCardName;
    /**
     * Holds the "bankCardName" extra and is posted as bankAccName.
     */
    private String  name;
    private String merchantID;
    /**
     * Raw reply body from the add-card post.
     */
    private  String resule;
    /**
     * msg and success are written on the background thread and read in onPostExecute. If the reply
     * is null or unparsable, they keep their previous values; success starts as false.
     */
    private  String msg;
    private  boolean success;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identifying_code);
        btnGetidentifyCode = (Button) findViewById(R.id.btn_get_identifying_code);
        btnNext = (Button) findViewById(R.id.btn_next);
        etIdentifyingCode = (EditText) findViewById(R.id.et_identifying_code);
        etPhoneNumber = (TextView) findViewById(R.id.et_phone_number);
        ibBack = (LinearLayout) findViewById(R.id.ib_back);
        tvGetCall = (TextView) findViewById(R.id.tv_get_call);

        btnGetidentifyCode.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        etIdentifyingCode.setOnClickListener(this);
        ibBack.setOnClickListener(this);
        requestQueue = VolleySingleton.getInstance(this).getRequestQueue();
        // 60000 ms total with a tick every 1000 ms, so the button label counts down in whole
        // seconds.
        time = new TimeCount(60000, 1000);
       Intent intent =getIntent();
       bank= intent.getStringExtra("bank");
        name = intent.getStringExtra("bankCardName");
        contactPhone =intent.getStringExtra("contactPhone");
        Log.i("lyj", contactPhone);
        // The phone is only displayed; the value sent to the server is contactPhone itself.
        etPhoneNumber.setText("手机号码:"+contactPhone);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.btn_get_identifying_code:
                 // The same pattern both writes and parses "smstime", so the two must stay in
                 // step.
                 SimpleDateFormat s = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
                    try {
                        if (SharedPreferencesUtil.getInstance(this).getKey("smscount").equals("5")) {
                            String tempdate = SharedPreferencesUtil.getInstance(this).getKey("smstime");
                            if (!tempdate.equals("")) {
                                Date d = s.parse(tempdate);
                                // Minutes since the lockout began, using integer division. For
                                // example, a stamp 12 minutes old gives 12, which is at most 30,
                                // so the toast reports 30 - 12 = 18 minutes left. From minute 31
                                // the lock is cleared.
                                if ((System.currentTimeMillis()-d.getTime())/1000/60 <=30){
                                    Toast.makeText(this, getResources().getString(R.string.send_msg_hint1)+(30-(System.currentTimeMillis()-d.getTime())/1000/60)+getResources().getString(R.string.send_msg_hint2), Toast.LENGTH_LONG).show();
                                    // Leaves the switch, so no code is requested while the lockout
                                    // lasts.
                                    break;
                                }else{
                                    // Clearing both keys and the counter lets sending start over
                                    // with a fresh allowance of five.
                                    SharedPreferencesUtil.getInstance(this).putKey("smscount", "0");
                                    SharedPreferencesUtil.getInstance(this).putKey("smstime", "");
                                    count=0;
                                }
                            }
                        }
                        // Reached once five replies have come in. The tap that hits the limit
                        // records the current time as the start of the thirty-minute block and
                        // sends nothing.
                        if (count>=5){
                            Toast.makeText(this, getResources().getString(R.string.send_msg_hint3), Toast.LENGTH_LONG).show();
                            SharedPreferencesUtil.getInstance(this).putKey("smscount", "5");
                            String smsdate = s.format(new Date());
                            SharedPreferencesUtil.getInstance(this).putKey("smstime", smsdate);
                            break;
                        }
                    } catch (Exception e) {
                        // Any failure here, such as an unparsable stored time, is only printed,
                        // and control falls through to getCode, so the request is still sent.
                        e.printStackTrace();
                    }                getCode();
                break;
            case R.id.btn_next:
                submitCode();
                break;
        }
    }
    private void getCode() {
        // Without a phone number, nothing is sent and the countdown does not start.
        if (CommonMethod.isEmpty(contactPhone)) {
            hideProgressDialog();
            Toast.makeText(this,getResources().getString(R.string.null_phone_number),Toast.LENGTH_LONG).show();
        } else {
            // The countdown starts before the request goes out, so the button stays locked even if
            // the request fails.
            time.start();
            showProgressDialog("");
            VolleySingleton.getInstance(this).getRequestQueue();
            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Counted for every reply that arrives, whatever its status, but not for
                    // network errors. Only answered requests count toward the limit of five.
                    count++;
					Log.d("lyj", "response getCode:" + response);
                    try {
                        String status = response.getString("status");
                        String message = response.getString("msg");
                        // Status "0" shows a fixed confirmation; any other status shows the
                        // server's own msg text.
                        if (status.equals("0")) {
                            hideProgressDialog();
                            Toast.makeText(getApplicationContext(),getResources().getString(R.string.send_code_hint),Toast.LENGTH_LONG).show();
                        }else if (status.equals("1")) {
                            hideProgressDialog();
                            Toast.makeText(getApplicationContext(),message,Toast.LENGTH_LONG).show();
                        }else{
                            hideProgressDialog();
                            Toast.makeText(getApplicationContext(),message,Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    // Also covers the path where status or msg is missing and parsing throws.
                    hideProgressDialog();
                }
            };

            // Network failures only hide the dialog and report; count is left unchanged.
            Response.ErrorListener errorlistener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    hideProgressDialog();
					Log.d("lyj", arg0.toString());
            		Toast.makeText(getApplicationContext(),getResources().getString(R.string.poor_network),Toast.LENGTH_LONG).show();
                }
            };
            try {
                JSONObject jsonRequest = new JSONObject();
                // The send request carries only the phone number.
                jsonRequest.put("phone", contactPhone);
                VolleySingleton.getInstance(this).addJsonObjectRequest(listener, errorlistener, jsonRequest,"https://mpos.merchantpay.example/CubeMPOSConsole/captcha/getCaptcha.do");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    private void submitCode() {
        // Trimmed, so a code of only spaces counts as empty.
        String validateCode = etIdentifyingCode.getText().toString().trim();
         // The phone is checked before the code, so a missing phone hides any missing-code
         // message.
         if (CommonMethod.isEmpty(contactPhone)){
                 Toast.makeText(this,getResources().getString(R.string.null_phone_number),Toast.LENGTH_LONG).show();
             }else if (CommonMethod.isEmpty(validateCode)) {
             Toast.makeText(this,getResources().getString(R.string.null_verification_code),Toast.LENGTH_LONG).show();
            }else {
            showProgressDialog("");
            VolleySingleton.getInstance(this).getRequestQueue();
            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
					Log.d("lyj", "response:" + response);
                    try {
                        String status = response.getString("status");
                        response.getString("msg");
                        // The dialog is hidden before branching, so the add-card task runs without
                        // the progress dialog.
                        hideProgressDialog();
                               if (status.equals("0")) {
                                    // A new task object is needed for each run, because an
                                    // AsyncTask instance can execute only once.
                                    new addBankCard().execute();

                                        }else if (status.equals("1")) {
                            hideProgressDialog();
                            Toast.makeText(getApplicationContext(),getResources().getString(R.string.incorrect_verification_code),Toast.LENGTH_LONG).show();

                        }else{
                            hideProgressDialog();
                            Toast.makeText(getApplicationContext(),getResources().getString(R.string.an_exception_occurred),Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            };
            Response.ErrorListener errorlistener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    hideProgressDialog();
                    System.out.println("error");
            		Toast.makeText(getApplicationContext(),getResources().getString(R.string.poor_network),Toast.LENGTH_LONG).show();
                }
            };
            try {
                JSONObject jsonRequest = new JSONObject();
                jsonRequest.put("phone", contactPhone);
				// The check request pairs the same phone with the typed code.
				jsonRequest.put("validateCode", validateCode);
                VolleySingleton.getInstance(this).addJsonObjectRequest(listener, errorlistener, jsonRequest,"https://mpos.merchantpay.example/CubeMPOSConsole/migrateMpos/checkCaptcha.do");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 计时器
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restores the label and lets the user request another code.
            btnGetidentifyCode.setText(getResources().getString(R.string.get_code));
            btnGetidentifyCode.setClickable(true);

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Disabled again on every tick, so the button stays unclickable for the whole
            // countdown.
            btnGetidentifyCode.setClickable(false);
            btnGetidentifyCode.setText(millisUntilFinished / 1000 + getResources().getString(R.string.seconds));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Clears any progress dialog still showing when the screen returns to the foreground.
        hideProgressDialog();
    }
    /**
     * Posts the card details off the main thread and, if the server reports success, moves to the
     * bank card list.
     */
    public class addBankCard extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            // The merchant id comes from preferences, not from the intent.
            list.add(new BasicNameValuePair("mid", SharedPreferencesUtil.getInstance(WriteIdentifyCodeActivity.this).getKey("mid")));
            list.add(new BasicNameValuePair("bankAccNo", bank));
            list.add(new BasicNameValuePair("bankAccName", name));

            try {
                String     url =Constant.getAddBankCard(WriteIdentifyCodeActivity.this);
                resule = MyHttp.httpPost(url, list);
                // Only a non-null reply updates success and msg; otherwise the values from the
                // last run, or false for success, are returned.
                if (resule != null) {
                    JSONObject jsonObject = new JSONObject(resule);
                    success = jsonObject.getBoolean("success");
                    Log.i("lyj", success + "success");
                    msg = jsonObject.getString("msg");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns the shared field, which onPostExecute receives as its parameter.
            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (success) {
                Toast.makeText(WriteIdentifyCodeActivity.this, msg, Toast.LENGTH_SHORT).show();
                // On success the card list opens and this screen finishes, so Back does not return
                // to code entry.
                Intent intent = new Intent(WriteIdentifyCodeActivity.this, MyBankBookActivity.class);
                startActivity(intent);
                finish();
            } else {
                // On failure the user stays on this screen to retry; the message is the server's
                // msg or the one kept from an earlier reply.
                Toast.makeText(WriteIdentifyCodeActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
