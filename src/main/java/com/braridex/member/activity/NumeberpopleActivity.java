/*
 * Fetches member counts for today, the current month and the current year from one endpoint, and
 * shows them in three text views. Each query sends merchantID, years, month and day, and the scope
 * narrows by sending month or day as empty strings. The three requests run one after another: the
 * day response or error starts the month request, and the month response or error starts the year
 * request. The fields status, message and memCount are shared and overwritten by each response in
 * turn.
 */
package com.braridex.member.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class NumeberpopleActivity extends BaseActivity implements View.OnClickListener {
    private SharedPreferencesUtil sharedPreferencesUtil;
    JSONObject json;
    private String status;
    private String message;
    /**
     * A single endpoint serves all three counts; only the date fields in the request body differ.
     */
    String url = "https://console.example/CubeMPOSConsole/memberCount/getMemDateNumber.do";
    private LinearLayout ib_back;
    private TextView today;
    private TextView months;
    private String merchantID;
    private String day;
    private String years;
    private String month;
    private String memCount;
    private TextView yeah;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_numeber_people);
        today = (TextView) findViewById(R.id.today);
        months = (TextView) findViewById(R.id.months);
        yeah = (TextView) findViewById(R.id.yeah);
        ib_back = (LinearLayout) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(this);
        merchantID = SharedPreferencesUtil.getInstance(this).getKey("merchantID");
        // A yyyy-MM-dd string has fixed offsets: characters 0 to 3 are the year, 5 to 6 the month
        // and 8 to 9 the day, which is what the substring bounds 0–4, 5–7 and 8–10 select.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String date = sDateFormat.format(new Date());
        if (date != null) {
            years = date.substring(0, 4);
            month = date.substring(5, 7);
            day = date.substring(8, 10);
        }
        // Only the day request is started here; the month and year requests follow from its
        // callbacks.
        DayNumerPopler();
    }

    /**
     * First request in the chain, sending year, month and day all filled in.
     */
    private void DayNumerPopler() {
        VolleySingleton.getInstance(this).getRequestQueue();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The next request is started before parsing, so the month count is still
                // requested if this reply is missing a key.
                MonthNumberPopler();
                try {
                    status = response.getString("status");
                    message = response.getString("message");
                    memCount = response.getString("memCount");
                    // The count is displayed before status is checked, so whatever memCount comes
                    // back is shown.
                    today.setText(memCount);
                    if (status.equals("1")) {

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                // A failed day request still moves on to the month request, so each failed step
                // shows its own toast.
                MonthNumberPopler();
                System.out.println("error");
                Toast.makeText(NumeberpopleActivity.this, R.string.poor_network, Toast.LENGTH_LONG).show();
            }
        };
        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("merchantID", merchantID);
            jsonRequest.put("years", years);
            jsonRequest.put("month", month);
            jsonRequest.put("day", day);
            VolleySingleton.getInstance(this).addJsonObjectRequest(listener, errorListener, jsonRequest, url);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Second request in the chain, and the only one started by both callbacks of the day request.
     */
    private void MonthNumberPopler() {
        VolleySingleton.getInstance(this).getRequestQueue();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                YearsNumberPopler();
                try {
                    status = response.getString("status");
                    message = response.getString("message");
                    memCount = response.getString("memCount");
                    months.setText(memCount);
                    if (status.equals("1")) {

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                YearsNumberPopler();
                System.out.println("error");
                Toast.makeText(NumeberpopleActivity.this, R.string.poor_network, Toast.LENGTH_LONG).show();
            }
        };
        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("merchantID", merchantID);
            jsonRequest.put("years", years);
            jsonRequest.put("month", month);
            // Sending day as an empty string is the only difference from the day request.
            jsonRequest.put("day", "");
            VolleySingleton.getInstance(this).addJsonObjectRequest(listener, errorListener, jsonRequest, url);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Last request in the chain; neither of its callbacks starts another request.
     */
    private void YearsNumberPopler() {
        VolleySingleton.getInstance(this).getRequestQueue();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    status = response.getString("status");
                    message = response.getString("message");
                    memCount = response.getString("memCount");
                    yeah.setText(memCount);
                    if (status.equals("1")) {

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println("error");
                Toast.makeText(NumeberpopleActivity.this, R.string.poor_network, Toast.LENGTH_LONG).show();
            }
        };
        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("merchantID", merchantID);
            jsonRequest.put("years", years);
            // Here both month and day are sent empty, and only years is filled.
            jsonRequest.put("month", "");
            jsonRequest.put("day", "");
            VolleySingleton.getInstance(this).addJsonObjectRequest(listener, errorListener, jsonRequest, url);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
        }

    }
}
