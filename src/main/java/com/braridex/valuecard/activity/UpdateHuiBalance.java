/*
 * Screen for topping up a merchant's recharge card. Each time it resumes, it asks the server for
 * the merchant's card number and current balance and fills the two display fields. The submit
 * button sends the entered amount and an optional bonus amount to a second endpoint. Both requests
 * use the same JSON shape: a header with channel, agent id and app version, and a body keyed by
 * the merchant ID stored in shared preferences. A successful recharge shows the server message and
 * closes the screen, status 1 shows the server message, and a network failure shows the
 * poor-network string.
 */
package com.braridex.valuecard.activity;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braridex.HRTApplication;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.member.utils.CommonMethod;
import com.braridex.member.utils.Constant;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateHuiBalance extends BaseActivity implements View.OnClickListener{

    private LinearLayout btn_back;
    /**
     * Filled by the balance query with the card number, or with placeholder text when the server
     * returns an empty number; its trimmed text is sent as cardNo on recharge.
     */
    private EditText et_huipay_num;
    /**
     * Shows the balance string returned by the query; nothing in this class reads it back.
     */
    private EditText et_huipay_balance;
    /**
     * Amount to recharge; onClick requires it to be non-empty before a request is sent.
     */
    private EditText et_input_hui_pay;
    private TextView tv_title;
    private Button btn_submit_recharge;
    /**
     * Optional bonus amount, sent as zsAmount in the recharge body.
     */
    private EditText et_give_money;
    private  int flags=0;
    /**
     * Only wires views and listeners; the card number and balance are filled later by the query
     * that onResume starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updatehuibalance);
        et_huipay_num = (EditText) findViewById(R.id.et_huipay_num);
        et_huipay_balance = (EditText) findViewById(R.id.et_huipay_balance);
        et_input_hui_pay = (EditText) findViewById(R.id.et_input_hui_pay);
        et_input_hui_pay.setFilters(new InputFilter[]{new CommonMethod.DecimalDigitsInputFilter(10, 2)});//只能输入数字，并且限制只能够两位小数
        tv_title = (TextView) findViewById(R.id.tv_title);
        et_give_money = (EditText) findViewById(R.id.et_give_money);
        et_give_money.setFilters(new InputFilter[]{new CommonMethod.DecimalDigitsInputFilter(10, 2)});//只能输入数字，并且限制只能够两位小数
        tv_title.setText("惠买单卡充值");
        btn_submit_recharge = (Button) findViewById(R.id.btn_submit_recharge);
        btn_submit_recharge.setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
    }
   

    /**
     * Back finishes with a slide-out animation. Submit only checks that the card number and amount
     * are non-empty. The placeholder text written when no card exists would pass that check, so it
     * is the query disabling the button that stops a recharge in that case.
     */
    @Override
    public void onClick(View v) {
        switch((v.getId())){
            case  R.id.btn_back:
                finish();
                overridePendingTransition(0, R.anim.base_slide_right_out);
                break;
            case  R.id.btn_submit_recharge:
                String cardNo = et_huipay_num.getText().toString().trim();
                String amount = et_input_hui_pay.getText().toString().trim();
                if(CommonMethod.isEmpty(cardNo)||CommonMethod.isEmpty(amount)){
                    Toast.makeText(this,"请您查看是否是惠商户或者充值金额未填写完整!",Toast.LENGTH_SHORT).show();
                }else{
                    RechrgeHuiBalance();
                }
                break;
        }
    }
    /**
     * 查询惠余额
     */
    private  void queryRechrgeHuiBalance(){
        // The dialog is hidden at the start of both the success and the error listener, so either
        // network outcome dismisses it.
        showProgressDialog(null);
        VolleySingleton.getInstance(this).getRequestQueue();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(final JSONObject response) {
                LogUtils.d("response===",response+"返回数据");
                hideProgressDialog();
                try {
                    String status = response.getString("status");
                    String message = response.getString("message");
                    // Only status "0" is treated as success; status "1" shows the server message,
                    // and any other status leaves the fields as they were.
                    if(status.equals("0")){
                       JSONArray  cards = response.getJSONArray("body") ;
                        // Every entry in the body array writes the same two fields, so after the
                        // loop the screen holds the number and balance of the last entry.
                        for (int i=0;i<cards.length();i++){
                            JSONObject card = cards.getJSONObject(i);
                           String  cardNo  = card.getString("cardNo");
                            // An empty card number means there is nothing to recharge, so the
                            // field shows a notice and the submit button is disabled.
                            if(CommonMethod.isEmpty(cardNo)){
                                et_huipay_num.setText("无可用充值卡");
                                btn_submit_recharge.setEnabled(false);
                            }else{
                                et_huipay_num.setText(cardNo);
                            }
                            String amount= card.getString("amount");
                            et_huipay_balance.setText(amount);
                        }
                    }else if(status.equals("1")){
                        Toast.makeText(UpdateHuiBalance.this, message, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                hideProgressDialog();
                Toast.makeText(UpdateHuiBalance.this,getString(R.string.poor_network), Toast.LENGTH_SHORT).show();
            }
        };
        try {
            // The same header fields are built again for the recharge request, so both endpoints
            // receive identical client identification.
            JSONObject headParam = new JSONObject();
            headParam.put("channel", "android");
            headParam.put("agent_id", Constant.AGENT_ID);
            headParam.put("version_no", HRTApplication.versionName);
            JSONObject displayParam = new JSONObject();
            // The merchant ID is read from shared preferences under "merchantID" on every request
            // rather than cached.
            displayParam.put("merId",SharedPreferencesUtil.getInstance(getApplicationContext()).getKey("merchantID"));
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("header", headParam);
            jsonRequest.put("body", displayParam);
            VolleySingleton.getInstance(this).addJsonObjectRequest(listener,
                    errorListener, jsonRequest, "https://mpos.payconsole.example/CubeMPOSConsole/huimaidan/merchant/queryHuiBalance.do");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 惠商户充值
     */
    private  void  RechrgeHuiBalance(){
        showProgressDialog(null);
        VolleySingleton.getInstance(this).getRequestQueue();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(final JSONObject response) {
                hideProgressDialog();
                try {
                    String status = response.getString("status");
                    String message = response.getString("message");
                    // Success shows the server's message and finishes the activity, returning to
                    // the previous screen.
                    if(status.equals("0")){
                        Toast.makeText(UpdateHuiBalance.this, message, Toast.LENGTH_SHORT).show();
                        finish();
                    }else if(status.equals("1")){
                        Toast.makeText(UpdateHuiBalance.this, message, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                hideProgressDialog();
                Toast.makeText(UpdateHuiBalance.this,getString(R.string.poor_network), Toast.LENGTH_SHORT).show();
            }
        };
        try {
            JSONObject headParam = new JSONObject();
            headParam.put("channel", "android");
            headParam.put("agent_id", Constant.AGENT_ID);
            headParam.put("version_no", HRTApplication.versionName);
            JSONObject displayParam = new JSONObject();
            String cardNo = et_huipay_num.getText().toString().trim();
            String amount = et_input_hui_pay.getText().toString().trim();
            String giveMoney = et_give_money.getText().toString().trim();
            if(CommonMethod.isEmpty(cardNo)){
                btn_submit_recharge.setEnabled(false);
            }
            displayParam.put("cardNo", cardNo);
            displayParam.put("amount", amount);
            // A blank bonus field is sent as an empty string, so zsAmount is always present in the
            // body.
            if(CommonMethod.isEmpty(giveMoney)){
                displayParam.put("zsAmount", "");
            }else{
                displayParam.put("zsAmount", giveMoney);
            }
            displayParam.put("merId",SharedPreferencesUtil.getInstance(getApplicationContext()).getKey("merchantID"));
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("header", headParam);
            jsonRequest.put("body", displayParam);
            VolleySingleton.getInstance(this).addJsonObjectRequest(listener,
                    errorListener, jsonRequest, "https://mpos.payconsole.example/CubeMPOSConsole/huimaidan/merchant/updateHuiBalance.do");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Runs on first display and on every return to this screen, so the card number and balance are
     * requested again each time the user comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        queryRechrgeHuiBalance();
    }
}
