/*
 * Shows a merchant's rebate report as totals plus a paged list of 20 rows per page, inside a swipe
 * container that handles pull-to-refresh and load-more. initView builds the layout. initData
 * attaches the adapter, sends the first request and registers the load and refresh callbacks.
 * huiRebateReport posts the request and forwards both success and failure as messages to a
 * Handler, which updates the totals, replaces or appends rows and advances the shared page
 * counter. The page field is the only paging state: the load callback requests it as it is, and
 * refresh resets it to 0.
 */
package com.braridex.valuecard.activity;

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
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.valuecard.adapter.ValuecardhuiCashbackAdp;
import com.braridex.valuecard.model.ValuecardhuiCashbackBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ValuecardhuiCashbackAty extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_back;
    private MySwipe mySwipe;
    private TextView tv_head;
    private ListView lv_tab;
    private ValuecardhuiCashbackAdp cashbackAdp;
    private TextView tv_info_num;
    private TextView tv_info_cashback;
    /**
     * Message codes that tell the handler whether the request returned a response or failed.
     */
    private final int SUCEESS = 10;
    private final int FAILE = 11;
    /**
     * Next page to request; advanced only after a successful status 0 response, so a failed load
     * is retried with the same number.
     */
    private int page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only the base call here; view and data setup are in the initView and initData overrides.
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_valuecardhui_cashback);
        ll_back = (LinearLayout)findViewById(R.id.ll_back);
        mySwipe = (MySwipe)findViewById(R.id.mySwipe);
        tv_head = (TextView)findViewById(R.id.tv_head);
        lv_tab = (ListView)findViewById(R.id.lv_tab);
        tv_info_cashback = (TextView)findViewById(R.id.tv_info_cashback);
        tv_info_num = (TextView)findViewById(R.id.tv_info_num);
        tv_head.setText("惠买单返利报表");
        mySwipe.setChildView(lv_tab);
        // The swipe container takes the list as its child and adds its own load-more footer.
        mySwipe.addFooterView();
    }

    @Override
    protected void initData() {
        ll_back.setOnClickListener(this);
        // The adapter starts with an empty list; rows arrive only through the handler.
        cashbackAdp = new ValuecardhuiCashbackAdp(this, R.layout.activity_valuecardhui_cashback_item, new ArrayList<ValuecardhuiCashbackBean>());
        lv_tab.setAdapter(cashbackAdp);
        huiRebateReport(page);
        mySwipe.setOnLoadListener(mySwipe.new MyLoad(this) {
            @Override
            public void onLoad() {
                // No increment here: the page requested is whatever the last success left. For
                // example, after pages 0 and 1 succeed, this asks for page 2.
                super.onLoad();
                LogUtils.d("page=="+page);
                huiRebateReport(page);
            }

            @Override
            public void onLoadEnd() {
                mySwipe.clearFootAnimation();
                super.onLoadEnd();
                LogUtils.d("onLoadEnd");
            }
        });
        mySwipe.startOnRefresh(new MySwipe.MyOnRefresh() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 0; the old rows stay until the response handler clears
                // them.
                page = 0;
                huiRebateReport(page);
            }
        });
    }

    private void huiRebateReport(final int page) {
        JSONObject jsonObject = new JSONObject();
        try {
            // page and rowsPerPage are sent as strings, not numbers.
            jsonObject.put("page",String.valueOf(page));
            jsonObject.put("rowsPerPage","20");
            jsonObject.put("merId", SharedPreferencesUtil.getInstance(this).getKey("merchantID"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BrariDexVolleyApi.huiRebateReport(this, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // Both outcomes are passed to the handler instead of being handled in the
                // callbacks, so every list and indicator update runs in handleMessage.
                Message msg = new Message();
                msg.obj = jsonObject;
                msg.what = SUCEESS;
                handler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                handler.sendEmptyMessage(FAILE);
            }
        });
    }

    /**
     * Built as a field with the no-argument constructor, so handleMessage runs on the looper of
     * the thread that creates the activity.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case SUCEESS:
                    JSONObject jsonObject = (JSONObject)msg.obj;
                    try {
                        // The totals come from the top level of the response and replace the
                        // header texts on every successful page.
                        if ("0".equals(jsonObject.getString("status"))) {
                            String totalCount = jsonObject.getString("totalCount");
                            String totalRebate = jsonObject.getString("totalRebate");
                            tv_info_num.setText("总笔数:"+totalCount);
                            tv_info_cashback.setText("总返利金额(元):"+totalRebate);
                            JSONArray jsonArray = jsonObject.getJSONArray("body");
                            LogUtils.d("jsonArray=="+jsonArray.toString());
                            Gson gson = new Gson();
                            final ArrayList<ValuecardhuiCashbackBean> valuecardhuiCashbackBeans = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<ValuecardhuiCashbackBean>>(){}.getType());
                            // page here is the field, so a page-0 response clears the old rows
                            // before appending; any other page appends.
                            if(page==0) {
                                //刷新时 先清除下数据
                                cashbackAdp.clear();
                            }
                            mySwipe.setRefreshing(false);
                            mySwipe.setLoading(false);
                            //成功 则增加数据
                            cashbackAdp.addAll(valuecardhuiCashbackBeans);
                            //只有加载成功了才能加1
                            ValuecardhuiCashbackAty.this.page++;
                            // When hasData is false, the container is told that all data is
                            // loaded.
                            if(!jsonObject.getBoolean("hasData")){
                                mySwipe.loadAllData();
                            }
                        } else {
                            // A non-zero status shows the server message and stops the refresh
                            // and loading indicators.
                            mySwipe.setRefreshing(false);
                            mySwipe.setLoading(false);
                            String message = jsonObject.getString("message");
                            CommonUtil.showToask(ValuecardhuiCashbackAty.this,message);
                        }
                        break;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // an unreadable response is handled like a failed request
                case FAILE:
                    // The page field decides which indicator stops: the refresh spinner at 0, the
                    // load-more footer otherwise. The poor-network toast shows in both cases,
                    // including for a JSON error that fell through from the success case.
                    if(page==0){
                        LogUtils.d("FAILE"+page);
                        mySwipe.setRefreshing(false);
                        cashbackAdp.notifyDataSetChanged();
                    }else{
                        LogUtils.d("FAILE"+page);
                        mySwipe.setLoading(false);
                    }
                    CommonUtil.showToask(ValuecardhuiCashbackAty.this,getString(R.string.poor_network));
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ll_back:
                finish();
                break;
        }
    }
}
