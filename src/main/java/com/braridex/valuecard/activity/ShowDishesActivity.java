/*
 * Lists the dishes of one dish class, ten per page, with pull-to-refresh, load-more and a name
 * search, and opens the dish screen to change a dish or add one. Every request goes through
 * getDishList, whose reply or failure is posted to a handler that fills the adapter and advances
 * the page field. The page field is shared state: refresh, search, editor actions, a returned
 * result and onResume reset it to 0, while load-more sends whatever page the last successful reply
 * left. The class id arrives as an intent extra and is sent as the dishClass filter.
 */
package com.braridex.valuecard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.common.net.BrariDexVolleyApi;
import com.braridex.common.view.MySwipe;
import com.braridex.member.adapter.ShowDishAdapter;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.valuecard.model.DishBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 单个菜品列表
 */
public class ShowDishesActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_back;
    private TextView tv_head;
    private ImageView iv_head_right_plus;
    private MySwipe mySwipe;
    private ListView lv_dish;
    private ShowDishAdapter showDishAdapter;
    private ImageButton ib_search;
    private EditText et_input_dishname;

    /**
     * Next page to request; set to 0 by every reload and to one past the page of each successful
     * reply.
     */
    private int page = 0;
    private final int RETURN_SUCEESS = 10086;
    private final int RETURN_FAILE = 10000;
    /**
     * Refreshed from the search box on every request, so the filter is whatever the box holds at
     * send time, not only after a search tap.
     */
    private String dishSearch = "";//搜索的字段
    private String dishId;
    private String count;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_show_dish);
        tv_head = (TextView) findViewById(R.id.tv_head);
        String title = getIntent().getStringExtra("dishName");
        tv_head.setText(title);
        iv_head_right_plus = (ImageView) findViewById(R.id.iv_head_right_plus);
        iv_head_right_plus.setVisibility(View.VISIBLE);
        iv_head_right_plus.setOnClickListener(this);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);
        ib_search = (ImageButton) findViewById(R.id.ib_search);
        ib_search.setOnClickListener(this);
        lv_dish = (ListView) findViewById(R.id.lv_dish);
        mySwipe = (MySwipe) findViewById(R.id.dishSwipe);
        mySwipe.setChildView(lv_dish);
        mySwipe.addFooterView();
        et_input_dishname = (EditText) findViewById(R.id.et_input_dishname);

    }

    @Override
    protected void initData() {
        // The intent key is "dishiD" in that casing; the value is sent as the dishClass filter and
        // passed on to the dish screen as "dishId".
        dishId = getIntent().getStringExtra("dishiD");
        showDishAdapter = new ShowDishAdapter(this);
        lv_dish.setAdapter(showDishAdapter);
        lv_dish.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows at positions beyond the adapter's items, such as a footer, are ignored.
                if (showDishAdapter.getCount() > position) {
                    Intent handleDishes = new Intent(ShowDishesActivity.this, HandleDishActivity.class);
                    // Type "1" carries the tapped dish's fields; the plus button sends type "2"
                    // with only the class id.
                    handleDishes.putExtra("type", "1");
                    handleDishes.putExtra("dishName", showDishAdapter.list.get(position).getDishName());
                    handleDishes.putExtra("inventory", showDishAdapter.list.get(position).getInventory());
                    handleDishes.putExtra("presentPrice", showDishAdapter.list.get(position).getPresentPrice());
                    handleDishes.putExtra("isDiscount", showDishAdapter.list.get(position).getIsDiscount());
                    handleDishes.putExtra("dishImg", showDishAdapter.list.get(position).getDishImg());
                    handleDishes.putExtra("id", showDishAdapter.list.get(position).getId());
                    handleDishes.putExtra("dishClass", showDishAdapter.list.get(position).getDishClass());
                    handleDishes.putExtra("dishId", dishId);
                    startActivity(handleDishes);
                    overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
                }
            }
        });
        mySwipe.setOnLoadListener(mySwipe.new MyLoad(this) {

            @Override
            public void onLoad() {
                super.onLoad();
                // Sends the page the last successful reply left: after page 0 arrives the field is
                // 1, so this requests "1", and that reply sets it to 2.
                getDishList(page);

            }

            @Override
            public void onLoadEnd() {
                //移除脚布局
                mySwipe.clearFootAnimation();
                super.onLoadEnd();
            }
        });

        mySwipe.startOnRefresh(new MySwipe.MyOnRefresh() {
            @Override
            public void onRefresh() {
                dishSearch = et_input_dishname.getText().toString().trim();
                // Resetting to 0 makes the reply replace the list instead of appending to it.
                page = 0;
                getDishList(page);
            }
        });

        et_input_dishname.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action, such as the keyboard's search or done key, reloads from page
                // 0 with the current text; returning false lets the default action run as well.
                page = 0;
                getDishList(page);

                return false;
            }
        });

    }

    /**
     * Requests 10 rows per page. The parameter shadows the field: the page is sent as a string,
     * and is carried to the handler, which uses it to decide whether to clear the list.
     */
    private void getDishList(final int page) {
        // Both handler cases close this dialog.
        showProgressDialog("");
        JSONObject jsonObject = new JSONObject();
        try {
            dishSearch = et_input_dishname.getText().toString().trim();
            jsonObject.put("merId", SharedPreferencesUtil.getInstance(ShowDishesActivity.this).getKey("merchantID"));
            jsonObject.put("rowsPage", 10);
            jsonObject.put("page", String.valueOf(page));
            jsonObject.put("dishClass", dishId);
            jsonObject.put("dishName", TextUtils.isEmpty(dishSearch) ? "" : dishSearch);
        } catch (Exception e) {
            e.printStackTrace();
        }
        BrariDexVolleyApi.dishShowList(ShowDishesActivity.this, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Message message = new Message();
                message.obj = jsonObject;
                message.what = RETURN_SUCEESS;
                // The listener captures the page parameter, so each reply is tagged with the page
                // it asked for even if the field changes while it is in flight.
                message.arg1 = page;
                handler.sendMessage(message);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                handler.sendEmptyMessage(RETURN_FAILE);
            }
        });
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case RETURN_SUCEESS:
                    hideProgressDialog();
                    // Only the response listener sends this code, and it always attaches the reply
                    // as obj.
                    JSONObject response = (JSONObject) msg.obj;
                    LogUtils.d("response==" + response.toString());

                    try {
                        String status = response.getString("status");
                        count = response.optString("count");
                        // Only status "0" updates the list and the swipe indicators.
                        if ("0".equals(status)) {
                            // A missing or non-array data value throws here, and the catch skips
                            // the whole update.
                            JSONArray dishList = response.getJSONArray("data");
                            Gson gson = new Gson();
                            ArrayList<DishBean> dishBeanList = gson.fromJson(dishList.toString(), new TypeToken<ArrayList<DishBean>>() {
                            }.getType());
                            // Page 0 replaces the list, later pages append. The page each reply
                            // was requested for decides this, so repeated first-page replies
                            // each replace the list rather than append to it.
                            if (msg.arg1 == 0) {
                                showDishAdapter.list.clear();
                            }
                            mySwipe.setLoading(false);
                            mySwipe.setRefreshing(false);
                            showDishAdapter.list.addAll(dishBeanList);
                            showDishAdapter.notifyDataSetChanged();
                            // The next page comes from the reply's page, not the field: a reply
                            // for page 2 sets it to 3.
                            page = msg.arg1 + 1;
                            // getBoolean throws if hasData is missing, after the rows are already
                            // shown; false tells MySwipe there is nothing more to load.
                            Boolean hasmore = response.getBoolean("hasData");
                            if (!hasmore) {
                                mySwipe.loadAllData();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case RETURN_FAILE:
                    hideProgressDialog();
                    // Failures carry no page, so the field decides: 0 means a first load or
                    // refresh was in flight and stops the refresh indicator, otherwise load-more
                    // stops.
                    if (page == 0) {
                        mySwipe.setRefreshing(false);
                        showDishAdapter.notifyDataSetChanged();
                    } else {
                        mySwipe.setLoading(false);
                    }
                    Toast.makeText(ShowDishesActivity.this, getString(R.string.poor_network), Toast.LENGTH_SHORT).show();

                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_search:
                page = 0;
                getDishList(page);
                break;
            case R.id.ll_back:
                finish();
                // Closes with the slide-out animation, matching the slide-in used when dish
                // screens open.
                overridePendingTransition(0, R.anim.base_slide_right_out);
                break;
            case R.id.iv_head_right_plus:
                Intent handleDishInent = new Intent(this, HandleDishActivity.class);
                handleDishInent.putExtra("dishId", dishId);
                handleDishInent.putExtra("type", "2");
                startActivity(handleDishInent);
                overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);

                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returned result reloads from page 0, whatever the request or result code.
        page = 0;
        getDishList(page);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display after initData and again on every return to the screen, so the
        // list is reloaded from page 0 each time.
        page = 0;
        getDishList(page);
    }
}
