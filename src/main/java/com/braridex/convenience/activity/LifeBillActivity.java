/*
 * Shows the user's bill history, 20 rows per page, in a MySwipe list that supports pull-to-refresh
 * and load-more. Pulling resets page to 0 and loads again, and reaching the footer requests the
 * current page. The shared page field is read by the handler when a response arrives. On a
 * first-page response the handler clears the old rows, and after every successful response it
 * moves page on by one. When the server reports hasData false, the handler marks the list as fully
 * loaded so no further page is requested.
 */
package com.braridex.convenience.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
import com.braridex.common.view.MySwipe;
import com.braridex.convenience.adapter.LifeBillAdp;
import com.braridex.convenience.model.LifeBillBean;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LifeBillActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_back;
    private TextView tv_head;
    private MySwipe refresh_layout;
    private ListView lv_list;

    /**
     * The index of the next page to request. Refresh sets it to 0 and the handler advances it, so
     * page == 0 in the handler means the response answers a first-page request.
     */
    private int page = 0;
    private LifeBillAdp lifeBillAdp;
    private final int SUCCESS = 10;
    private final int FAILE = 11;

    private Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_life_bill);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_head = (TextView) findViewById(R.id.tv_head);
        lv_list = (ListView) findViewById(R.id.lv_list);

        tv_head.setText("账单");

        ll_back.setOnClickListener(this);

        lifeBillAdp = new LifeBillAdp(LifeBillActivity.this, -1);
        lv_list.setAdapter(lifeBillAdp);

        refresh_layout = (MySwipe) findViewById(R.id.refresh_layout);
        refresh_layout.setChildView(lv_list);
        refresh_layout.addFooterView();
        // Load-more requests whatever page currently holds, which is the one after the last page
        // that loaded.
        refresh_layout.setOnLoadListener(refresh_layout.new MyLoad(LifeBillActivity.this) {

            @Override
            public void onLoad() {
                super.onLoad();
                queryTrans(page);
            }

            @Override
            public void onLoadEnd() {
                // The footer animation is cleared before the parent class finishes the load.
                refresh_layout.clearFootAnimation();
                super.onLoadEnd();
            }

        });
        refresh_layout.startOnRefresh(new MySwipe.MyOnRefresh() {

            @Override
            public void onRefresh() {
                // Resetting page to 0 makes the handler clear the old rows when the fresh first
                // page arrives.
                page = 0;
                queryTrans(page);
            }
        });
        // The first page is loaded when the screen opens, with page still 0.
        queryTrans(page);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideProgressDialog();
            JSONObject jsonObject = null;
            // FAILE messages carry no object and are handled in the switch below
            if (msg.obj == null && msg.what != FAILE) {
                sendEmptyMessage(FAILE);
            } else {
                if (msg.obj != null) {
                    try {
                        jsonObject = new JSONObject(msg.obj.toString());
                    } catch (JSONException e) {
                        sendEmptyMessage(FAILE);
                    }
                }
                switch (msg.what) {
                    case SUCCESS:
                        try {
                            String status = jsonObject.getString("status");
                            if ("0".equals(status)) {
                                JSONArray jsonArray = jsonObject.getJSONArray("array");
                                ArrayList<LifeBillBean> lifeBeans = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<LifeBillBean>>() {
                                }.getType());
                                // Rows are cleared only for the first page. For example, after a
                                // refresh page 0 clears the list, adds up to 20 rows and moves
                                // page to 1. The next load-more then requests page 1 and appends.
                                if (page == 0) {
                                    lifeBillAdp.clear();
                                }
                                refresh_layout.setRefreshing(false);
                                refresh_layout.setLoading(false);
                                lifeBillAdp.addAll(lifeBeans);
                                lifeBillAdp.notifyDataSetChanged();
                                page++;
                                // A missing "hasData" key throws only after the rows were added
                                // and page moved on. The catch then posts FAILE, which shows the
                                // network toast.
                                if (!jsonObject.getBoolean("hasData")) {
                                    refresh_layout.loadAllData();
                                }
                            } else {
                                // Only the indicator that belongs to this request is stopped:
                                // refreshing for the first page, loading for later pages.
                                if (page == 0) {
                                    refresh_layout.setRefreshing(false);
                                } else {
                                    refresh_layout.setLoading(false);
                                }
                                String message = jsonObject.getString("message");
                                CommonUtil.showToask(LifeBillActivity.this, message);
                            }
                        } catch (JSONException e) {
                            sendEmptyMessage(FAILE);
                        }
                        break;
                    case FAILE:
                        // A network failure follows the same split. On the first page the adapter
                        // is also refreshed so the list redraws with the rows it still holds.
                        if (page == 0) {
                            refresh_layout.setRefreshing(false);
                            lifeBillAdp.notifyDataSetChanged();
                        } else {
                            refresh_layout.setLoading(false);
                        }
                        CommonUtil.showToask(LifeBillActivity.this, getString(R.string.poor_network));
                        break;
                }
            }
        }
    };

    private void queryTrans(int page) {
        showProgressDialog("");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", SharedPreferencesUtil.getInstance(this).getKey("merchantID"));
            // Each request sends the page index and a fixed page size of 20 rows.
            jsonObject.put("page", page);
            jsonObject.put("rowsPerPage", 20);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BrariDexVolleyApi.queryTrans(LifeBillActivity.this, jsonObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                LogUtils.d("queryTrans==" + response);
                Message msg = new Message();
                msg.what = SUCCESS;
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
        }
    }
}
