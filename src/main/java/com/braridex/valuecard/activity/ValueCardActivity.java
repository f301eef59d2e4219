/*
 * Shows a merchant's stored-value card statistics, a card count and a money total, for today, this
 * month or this year. onCreate splits the current date into year, month and day strings and
 * requests the figures for that date. Each of the three filter buttons sets flag, restyles the
 * buttons and indicator lines, and calls DayNumerPopler again with the same date parts.
 * DayNumerPopler uses flag to decide which date parts are blanked in the request, and its listener
 * writes the count and sum with their unit strings. Back finishes the activity.
 */
package com.braridex.valuecard.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ValueCardActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ib_back;
    private SharedPreferencesUtil sharedPreferencesUtil;
    /**
     * Selected period: 0 before any button is pressed, 1 today, 2 this month, 3 this year;
     * DayNumerPopler reads it when building the request.
     */
    private int flag;
    JSONObject json;
    private TextView tv_vcCount;
    private TextView tv_vcSum;
    private String merchantID;
    /**
     * Set from the latest response; message is shown as a toast when status is "1".
     */
    private String status;
    private String message;
    /**
     * Zero-padded date parts cut once in onCreate and reused unchanged by every later request.
     */
    private String years;
    private String month;
    private String day;

    /*搜索条件的点击按钮*/
    private Button bt_today;
    private Button bt_month;
    private Button bt_yeah;

    /*搜索条件的变量*/
    private ImageView imageView1;
    private ImageView imageView2;
    /**
     * Raw strings from the latest response, shown with a unit string appended.
     */
    private String vcCount;
    private String vcSum;

    /**
     * The indicator lines start in the same state the today button sets, so the screen opens
     * looking like the today filter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_value_card);
        this.ib_back = (LinearLayout) this.findViewById(R.id.ib_back);
        this.ib_back.setOnClickListener(this);
        // 今天
        bt_today = (Button) findViewById(R.id.bt_today);
        bt_today.setOnClickListener(this);
        // 本月
        bt_month = (Button) findViewById(R.id.bt_month);
        bt_month.setOnClickListener(this);
        // 一年
        bt_yeah = (Button) findViewById(R.id.bt_yeah);
        bt_yeah.setOnClickListener(this);

        imageView1 = (ImageView) findViewById(R.id.hrt_consume_iv_line);
        imageView2 = (ImageView) findViewById(R.id.hrt_consume_iv_line2);
        imageView1.setVisibility(View.INVISIBLE);
        imageView2.setVisibility(View.VISIBLE);
        tv_vcCount = (TextView) findViewById(R.id.tv_vcCount);
        tv_vcSum = (TextView) findViewById(R.id.tv_vcSum);
         merchantID = SharedPreferencesUtil.getInstance(this).getKey("merchantID");
        // The yyyy-MM-dd pattern fixes positions: characters 0–3 are the year, 5–6 the month and
        // 8–9 the day. The substring calls below rely on those positions, so changing the pattern
        // means changing those indexes too.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String date = sDateFormat.format(new Date());
        LogUtils.d("lyj",date+"请求到的时间");
        if(date!=null){
            years = date.substring(0, 4);
            month = date.substring(5,7);
            day = date.substring(8, 10);
        }
        // flag is still 0 here, so the first request carries the full date, the same as the today
        // filter.
        DayNumerPopler(years,month,day);
    }

    /**
     * Every caller passes the fields themselves, so the parameters shadow fields holding identical
     * values.
     */
    private void DayNumerPopler(String years,String month,String day) {
        VolleySingleton.getInstance(this).getRequestQueue();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(final JSONObject response) {
                try {
                    // The count and sum are put on screen with their unit strings before status is
                    // checked; for example, a vcSum of "120.00" is displayed as "120.00" followed
                    // by the yuan string.
                    status = response.getString("status");
                    message = response.getString("message");
                    vcCount = response.getString("vcCount");
                    tv_vcCount.setText(vcCount+getString(R.string.card_unit));
                    vcSum = response.getString("vcSum");
                    tv_vcSum.setText(vcSum +getString(R.string.yuan));

                    if (status.equals("1")) {
                        Toast.makeText(ValueCardActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            // This screen shows no progress dialog, so a failure only produces the poor-network
            // toast.
            @Override
            public void onErrorResponse(VolleyError arg0) {
                System.out.println("error");
                Toast.makeText(ValueCardActivity.this, R.string.poor_network, Toast.LENGTH_LONG).show();

            }
        };
        try {
            String url = "https://mpos.payconsole.example/CubeMPOSConsole/merchant/vcReport/getVCDateCount.do";
            JSONObject jsonRequest = new JSONObject();
                  // The merchant ID is read again from shared preferences on each request.
                  merchantID = SharedPreferencesUtil.getInstance(this).getKey("merchantID");
                  // These defaults send the full date. The branches below only overwrite keys: the
                  // month filter (2) blanks day, and the year filter (3) blanks month and day.
                  // With flag 0 or 1 the full date stays in the request.
                  jsonRequest.put("merchantID", merchantID);
                  jsonRequest.put("years", years);
                  jsonRequest.put("month", month);
                  jsonRequest.put("day", day);
                  if(flag==1) {           //今天的日期
                      jsonRequest.put("merchantID", merchantID);
                      jsonRequest.put("years", years);
                      jsonRequest.put("month", month);
                      jsonRequest.put("day", day);
                  }else if(flag==2){    //本月
                      jsonRequest.put("merchantID", merchantID);
                      jsonRequest.put("years", years);
                      jsonRequest.put("month", month);
                      jsonRequest.put("day", "");
                  }else if(flag==3){    //一年的日期
                      jsonRequest.put("merchantID", merchantID);
                      jsonRequest.put("years", years);
                      jsonRequest.put("month", "");
                      jsonRequest.put("day", "");
                  }

            VolleySingleton.getInstance(this).addJsonObjectRequest(listener,
                    errorListener, jsonRequest, url);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }




    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_today:
                flag = 1;
                imageView1.setVisibility(View.INVISIBLE);
                imageView2.setVisibility(View.VISIBLE);
                bt_today.setBackgroundResource(R.drawable.hrt_consume_searchbtn1);
                bt_today.setTextColor(Color.parseColor("#FFFFFF"));
                bt_month.setBackgroundColor(Color.parseColor("#00000000"));
                bt_month.setTextColor(Color.parseColor("#FF5816"));
                bt_yeah.setBackgroundColor(Color.parseColor("#00000000"));
                bt_yeah.setTextColor(Color.parseColor("#FF5816"));
                // The date parts are the ones captured in onCreate; nothing here recomputes them.
                DayNumerPopler(years,month,day);
                break;
            case R.id.bt_month:
                flag = 2;
                imageView1.setVisibility(View.INVISIBLE);
                imageView2.setVisibility(View.INVISIBLE);
                bt_today.setBackgroundColor(Color.parseColor("#00000000"));
                bt_today.setTextColor(Color.parseColor("#FF5816"));
                bt_month.setBackgroundResource(R.drawable.hrt_consume_searchbtn2);
                bt_month.setTextColor(Color.parseColor("#FFFFFF"));
                bt_yeah.setBackgroundColor(Color.parseColor("#00000000"));
                bt_yeah.setTextColor(Color.parseColor("#FF5816"));
                DayNumerPopler(years,month,day);
                break;
            case R.id.bt_yeah:
                flag = 3;
                imageView1.setVisibility(View.VISIBLE);
                imageView2.setVisibility(View.INVISIBLE);
                bt_today.setBackgroundColor(Color.parseColor("#00000000"));
                bt_today.setTextColor(Color.parseColor("#FF5816"));
                bt_month.setBackgroundColor(Color.parseColor("#00000000"));
                bt_month.setTextColor(Color.parseColor("#FF5816"));
                bt_yeah.setBackgroundResource(R.drawable.hrt_consume_searchbtn3);
                bt_yeah.setTextColor(Color.parseColor("#FFFFFF"));
                DayNumerPopler(years,month,day);
                break;

            case R.id.ib_back:
                this.finish();
                break;
            default:
                break;
        }
    }

}
