/*
 * Sends an existing mid to the server after checking it together with its password. onCreate reads
 * merchantID and a stored mid from shared preferences and wires the submit button and back bar.
 * onClick validates the typed values and starts uplodInformation, which posts them as form fields
 * and parses success and flag. Only when both are true does onPostExecute call uplod, which sends
 * merchantID and the typed mid as JSON through the Volley singleton and toasts the server's msg.
 * The fields mid, mid_password, success and flag are shared across these steps, so onClick must
 * set them before the task runs.
 */
package com.braridex.hrtpayment.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.member.utils.CommonMethod;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;
import com.braridex.reconciliation.utils.Constant;
import com.braridex.reconciliation.utils.MyHttp;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加已有mid
 */

public class TraditionActivity extends BaseActivity implements View.OnClickListener {

    private Button bt_mid;
    private EditText et_mid, et_mid_password;
    private LinearLayout hrt_set_back;
    /**
     * Holds the raw text returned by the last credential check.
     */
    String resule;
    SharedPreferencesUtil sharedPreferencesUtil;
    private String merchantID, mid, mid_password;
    private String url;
    /**
     * success and flag are written in doInBackground on the background thread, and flag is then
     * read in onPostExecute, so both describe only the latest check.
     */
    private boolean success;
    private boolean flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_mid);
        sharedPreferencesUtil = SharedPreferencesUtil.getInstance(this);
        merchantID = sharedPreferencesUtil.getKey("merchantID");
        sharedPreferencesUtil = SharedPreferencesUtil.getInstance(this);
        // This stored mid is replaced by the typed value in onClick before any request uses it.
        mid = sharedPreferencesUtil.getKey("mid");
        et_mid = (EditText) findViewById(R.id.et_mid);
        et_mid_password = (EditText) findViewById(R.id.et_mid_password);
        bt_mid = (Button) findViewById(R.id.bt_mid);
        bt_mid.setOnClickListener(this);

        hrt_set_back = (LinearLayout) findViewById(R.id.hrt_set_back);
        hrt_set_back.setOnClickListener(this);


    }

    /**
     * Called only after a successful check. It sends merchantID and the mid last typed in onClick,
     * then shows the server's msg whichever status comes back.
     */
    public void uplod() {
        VolleySingleton singleton = VolleySingleton.getInstance(this);
        singleton.getRequestQueue();

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The progress dialog is hidden on both the response path and the error path.
                hideProgressDialog();
                Log.i("lyj",response+"");
                try {
                    // A reply without status or msg throws JSONException, which is only printed,
                    // so no toast appears.
                    String status = response.getString("status");
                    Log.i("lyj",status+"status");
                    String msg = response.getString("msg");
                    if (status.equals("1")) {
                        Toast.makeText(TraditionActivity.this, msg, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(TraditionActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener errorlistener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                hideProgressDialog();
                System.out.println("error");
                // Any Volley failure, including timeouts and HTTP error codes, shows the same
                // network message.
                Toast.makeText(getApplicationContext(), R.string.poor_network, Toast.LENGTH_LONG).show();
            }
        };

        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("merchantID", merchantID);
            Log.i("lyj",merchantID+"merchantID");
            jsonRequest.put("mid", mid);
            Log.i("lyj",mid+"mid");
            singleton.addJsonObjectRequest(listener,
                    errorlistener, jsonRequest, "https://mpos.example/CubeMPOSConsole/migrateMpos/setMID.do");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_mid:
                // Both fields are trimmed, so input made only of spaces counts as empty.
                mid = et_mid.getText().toString().trim();
                mid_password = et_mid_password.getText().toString().trim();
                if (CommonMethod.isEmpty(mid)) {
                    Toast.makeText(this, getString(R.string.input_is_null), Toast.LENGTH_LONG).show();
                } else if (CommonMethod.isEmpty(mid_password)) {
                    Toast.makeText(this, getString(R.string.input_is_null), Toast.LENGTH_LONG).show();
                } else if (mid.length() < 15) {
                    Toast.makeText(this, R.string.words, Toast.LENGTH_LONG).show();
                } else {
                    // A new task instance is created on each tap because an AsyncTask can execute
                    // only once.
                    new uplodInformation().execute();
                }
                break;
            case R.id.hrt_set_back:
                finish();
                break;
                default:break;

        }
    }

    /**
     * Checks the typed mid and password against the server before binding. Results are kept in the
     * success and flag fields, which are cleared at the start of each attempt.
     */
    public  class  uplodInformation extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(getResources().getString(R.string.loading));
        }
        @Override
        protected Boolean doInBackground(Void... voids) {
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            // Sent as form parameters: the typed mid as loginName and the typed password as
            // password.
            list.add(new BasicNameValuePair("loginName", mid));
            Log.i("lyj",mid);
            list.add(new BasicNameValuePair("password", mid_password));
            try {
                url = Constant.getMerchantPasswordInfo(TraditionActivity.this);
                success = false;
                flag = false;
                resule = MyHttp.httpPost(url, list);
                // A null response leaves success and flag false.
                if (resule != null) {
                    Log.i("lyj",resule+"返回：");
                    JSONObject jsonObject = new JSONObject(resule);
                    success = jsonObject.getBoolean("success");
                    Log.i("lyj",success+"");


                    // Only the first element of obj is read. An empty or missing array throws,
                    // which is caught, so flag stays false while success may already
                    // be set.
                    JSONArray jsonArray = jsonObject.getJSONArray("obj");
                    flag = jsonArray.getJSONObject(0).getBoolean("flag");
                    Log.i("lyj",flag+"");

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only success is returned, and onPostExecute reads flag separately from the field.
            return success;
        }


        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            hideProgressDialog();
            // If success is false, including after a null or unparseable response, the network
            // message is shown. If success is true but flag is false, the incorrect-credentials
            // message is shown instead.
            if(aBoolean){
                if(flag){
                    uplod();
                }else{
                    Toast.makeText(TraditionActivity.this,R.string.password_mid_incorrect,Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(TraditionActivity.this,R.string.poor_network,Toast.LENGTH_SHORT).show();
            }
        }
    }

}
