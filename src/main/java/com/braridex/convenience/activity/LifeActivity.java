/*
 * Builds a hub screen with a header of shortcuts above a list of the user's latest payment
 * records. The shortcuts are card repayment, utility payment (hidden) and phone top-up, and the
 * header's right button opens the bill list. initData requests the records once. The response
 * comes back through a Handler that parses the JSON, appends the records to LifeAdp on status "0",
 * or shows a toast. Tapping a record opens a screen chosen by its transType and passes the record
 * along under "lifebean".
 */
package com.braridex.convenience.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.common.net.BrariDexVolleyApi;
import com.braridex.common.util.CommonUtil;
import com.braridex.convenience.adapter.LifeAdp;
import com.braridex.convenience.model.LifeBean;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LifeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private LinearLayout ll_back;
    private Button btn_head_right;
    private ListView lv_life;
    private LifeAdp lifeAdp;

    private Gson gson = new Gson();
    /**
     * Counts successful loads; the handler adds one after each batch of records is appended.
     */
    private int page = 0;

    private static final int QUERY_LATESTUSERNO_SUCCESS = 10;
    private static final int FAILE = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_life);
        lv_life = (ListView) findViewById(R.id.lv_life);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);

        TextView tv_head = (TextView) findViewById(R.id.tv_head);
        tv_head.setText("生活");

        btn_head_right = (Button) findViewById(R.id.btn_head_right);
        btn_head_right.setVisibility(View.VISIBLE);
        btn_head_right.setText("账单");
        btn_head_right.setOnClickListener(this);

        // The three entries in the header share the tv_title and iv_icon ids. Each lookup is
        // therefore done on its own entry layout rather than on head.
        View head = getLayoutInflater().inflate(R.layout.activity_life_head, null);

        View layout_life1 = head.findViewById(R.id.layout_life1);
        layout_life1.setOnClickListener(this);

        TextView tv_title = (TextView) layout_life1.findViewById(R.id.tv_title);
        ImageView iv_icon = (ImageView) layout_life1.findViewById(R.id.iv_icon);
        tv_title.setText(getString(R.string.card_repayment));
        iv_icon.setImageResource(R.drawable.xinyongkahuankuan);

        View layout_life2 = head.findViewById(R.id.layout_life2);
        // The utility-payment entry is hidden, but its listener is still set, so it works again if
        // it is shown.
        layout_life2.setVisibility(View.GONE);
        layout_life2.setOnClickListener(this);
        tv_title = (TextView) layout_life2.findViewById(R.id.tv_title);
        iv_icon = (ImageView) layout_life2.findViewById(R.id.iv_icon);
        tv_title.setText(getString(R.string.shenghuojiaofei));
        iv_icon.setImageResource(R.drawable.shenghuojiaofei);

        View layout_life3 = head.findViewById(R.id.layout_life3);
        tv_title = (TextView) layout_life3.findViewById(R.id.tv_title);
        iv_icon = (ImageView) layout_life3.findViewById(R.id.iv_icon);
        View view_line = layout_life3.findViewById(R.id.view_line);
        layout_life3.setOnClickListener(this);
        // The divider of the last entry is hidden so no line shows under the header's final row.
        view_line.setVisibility(View.GONE);
        tv_title.setText(getString(R.string.shoujichongzhi));
        iv_icon.setImageResource(R.drawable.shoujichongzhi);

        // The header takes list position 0, which is why onItemClick shifts positions by one
        // before reading the adapter.
        lv_life.addHeaderView(head);
        lifeAdp = new LifeAdp(LifeActivity.this, 0, new ArrayList());
        lv_life.setAdapter(lifeAdp);
        lv_life.setOnItemClickListener(this);

    }

    @Override
    protected void initData() {
        super.initData();
        queryLatestUserNo(page);
    }

    @Override
    public void onClick(View v) {
        // One Intent is reused, and each case sets its target class. A click on a view not listed
        // in the switch starts nothing.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.layout_life1:
                intent.setClass(LifeActivity.this, CardListActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_life2:
                intent.setClass(LifeActivity.this, LifePayActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_life3:
                intent.setClass(LifeActivity.this, LifePhoneActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_back:
                LifeActivity.this.finish();
                break;
            case R.id.btn_head_right:
                intent.setClass(LifeActivity.this, LifeBillActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void queryLatestUserNo(int page) {
        showProgressDialog("");
        JSONObject jsonObject = new JSONObject();
        try {
            // The user is identified by the value stored under "merchantID". A JSONException is
            // only printed, and the request is still sent.
            jsonObject.put("userId", SharedPreferencesUtil.getInstance(this).getKey("merchantID"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BrariDexVolleyApi.queryLatestUserNo(LifeActivity.this, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.d("queryLatestUserNo==" + response);
                Message msg = new Message();
                msg.what = QUERY_LATESTUSERNO_SUCCESS;
                msg.obj = response;
                handler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.sendEmptyMessage(FAILE);
            }
        });
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideProgressDialog();
            JSONObject jsonObject = null;
            // FAILE messages carry no object and are handled in the switch below
            if (msg.obj == null && msg.what != FAILE) {
                // A non-FAILE message without a payload is turned into FAILE by posting it again,
                // so the network toast shows on a second pass. The FAILE check on the condition
                // stops this from repeating forever.
                sendEmptyMessage(FAILE);
            } else {
                if (msg.obj != null) {
                    try {
                        jsonObject = new JSONObject(msg.obj.toString());
                    } catch (JSONException e) {
                        // If the payload cannot be parsed as JSON, a FAILE is queued so a network
                        // toast follows.
                        sendEmptyMessage(FAILE);
                    }
                }
                switch (msg.what) {
                    case QUERY_LATESTUSERNO_SUCCESS:
                        try {
                            String status = jsonObject.getString("status");
                            if ("0".equals(status)) {
                                // On status "0" the records are read from "array" and appended
                                // with addAll, without clearing. Any other status shows the
                                // server's "message" instead.
                                JSONArray jsonArray = jsonObject.getJSONArray("array");
                                ArrayList<LifeBean> lifeBeans = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<LifeBean>>() {
                                }.getType());
                                lifeAdp.addAll(lifeBeans);
                                page++;
                            } else {
                                String message = jsonObject.getString("message");
                                CommonUtil.showToask(LifeActivity.this, message);
                            }
                        } catch (JSONException e) {
                            sendEmptyMessage(FAILE);
                        }
                        break;

                    case FAILE:
                        CommonUtil.showToask(LifeActivity.this, getString(R.string.poor_network));
                        break;
                }
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtils.d("onItemClick");
        // Taps on the header row are ignored. Subtracting one works because exactly one header
        // view was added.
        if (position < lv_life.getHeaderViewsCount()) {
            return;
        }
        LifeBean lifeBean = lifeAdp.getItem(position - 1);
        Intent intent = new Intent();
        // The record is routed by transType. "0" opens the card list with no extra, "3" or "4"
        // opens the water/gas screen, and any other value, including null, opens the phone screen.
        if ("0".equals(lifeBean.getTransType())) {
            intent.setClass(LifeActivity.this, CardListActivity.class);
        } else if ("3".equals(lifeBean.getTransType()) || "4".equals(lifeBean.getTransType())) {
            intent.putExtra("lifebean", lifeBean);
            intent.setClass(LifeActivity.this, LifeWater2GasActivity.class);
        } else {
            intent.putExtra("lifebean", lifeBean);
            intent.setClass(LifeActivity.this, LifePhoneActivity.class);
        }
        startActivity(intent);
    }

}
