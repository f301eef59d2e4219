/*
 * Screen for adding a goods item (name, price, points and optional exchange points) that posts the
 * form to the server, with a paged pull-to-refresh list of the merchant's items below it. Every
 * list load goes through getListByCondition, which requests ten rows for currentPage. Page 0
 * replaces the adapter's rows, and later pages are appended. The fields currentPage, footloading
 * and isRefreshFoot are shared by the scroll listener, the pull-down refresh and the response
 * handler to decide when the next page is fetched. A successful save, a pull-down, or a return
 * from the detail screen resets to page 0 and reloads.
 */
package com.braridex.member.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.member.adapter.AddGoodsInfoAdapter;
import com.braridex.member.lib.PullToRefreshBase;
import com.braridex.member.lib.PullToRefreshListView;
import com.braridex.member.model.AddGoodsInfor;
import com.braridex.member.utils.CommonMethod;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCommodity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private EditText goods_Name;
    private EditText goods_Price;
    private EditText et_goods_integral;//商品积分
    private EditText et_exchange_integral;//商品兑换积分
    private  RadioGroup radioGroup;
    private RadioButton rb_yes;
    private RadioButton rb_no;
    private String goodsName;//商品名称
    private String goodsPrice;//商品价格
    private String goodsInfor;//商品积分
    private String exchangeIntegral;//商品兑换积分
    private LinearLayout btn_back;//返回
    private Button btn_addgoods;//保存商品
    private InputMethodManager manager;
    private static final String TAG = AddCommodity.class.getSimpleName();
    private PullToRefreshListView mpullListView;
    private ListView listView;
    private ListView lvQueryRecord;//查询结果
    private LinearLayout loadingLayout;
    private TextView tv_addpoint_record_nodata;
    ArrayList<AddGoodsInfor> mSreachObjInfos;
    /**
     * Created here, so createAdapter's null branch, with its footer setup and extra load, is
     * skipped while this field stays set.
     */
    private AddGoodsInfoAdapter addInfomationAdapter = new AddGoodsInfoAdapter(this);
    /**
     * Set to true when any list response with a "status" key is parsed.
     */
    private boolean responseArrived = false;
    /**
     * Zero-based page index sent as "page". Setting it to 0 makes the next response clear the list
     * before adding rows.
     */
    private int currentPage = 0;
    /**
     * True when the last response reported hasNextPage. Scrolling to the end fetches another page
     * only while this is set.
     */
    private boolean footloading = false;
    /**
     * True while the last row of the list is on screen, as recomputed by onScroll.
     */
    private boolean isRefreshFoot = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_add_commodity);
        goods_Name = (EditText) findViewById(R.id.et_goods_name);
        goods_Price = (EditText) findViewById(R.id.et_goods_price);
        et_exchange_integral = (EditText) findViewById(R.id.et_exchange_integral);
        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        btn_addgoods = (Button) findViewById(R.id.btn_addgoods_save);
        btn_back.setOnClickListener(this);
        btn_addgoods.setOnClickListener(this);
        et_goods_integral = (EditText) findViewById(R.id.et_goods_integral);
        tv_addpoint_record_nodata = (TextView) findViewById(R.id.tv_addpoint_record_nodata);
        mpullListView = (PullToRefreshListView) findViewById(R.id.lv_query_consume_data);

        // listView and lvQueryRecord both hold the same refreshable ListView, so the click
        // listener and the adapter sit on one view.
        listView = mpullListView.getRefreshableView();
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent showIntent = new Intent(AddCommodity.this,
                        ShoppingDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data",
                        addInfomationAdapter.mSreachCasherInfo.get(position));
                showIntent.putExtras(bundle);
                // The result of this call arrives in onActivityResult, which reloads page 0
                // whatever the result code is.
                startActivityForResult(showIntent, 0);

            }
        });
        lvQueryRecord = mpullListView.getRefreshableView();
        lvQueryRecord.setAdapter(addInfomationAdapter);
        loadingLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.loading_more_progressbar_footer, null);
        initListener();
        // First load of page 0 with ten rows per page. The progress dialog is shown until the
        // reply or error arrives.
        getListByCondition(currentPage, 10);
        createAdapter();

        radioGroup = (RadioGroup) findViewById(R.id.rg_integral);

        rb_yes = (RadioButton) findViewById(R.id.rb_yes);
        rb_yes.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Choosing "yes" re-enables the exchange-points field that choosing "no" disabled.
                if (isChecked == true) {
                    et_exchange_integral.setEnabled(true);
                }
            }

        });
        rb_no = (RadioButton) findViewById(R.id.rb_no);
        rb_no.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked == true) {
                    // Clearing the field as well as disabling it means save sends an empty
                    // purchasePoints when "no" is chosen.
                    et_exchange_integral.setText("");
                    et_exchange_integral.setEnabled(false);
                }
            }
        });

    }

    /**
     * 键盘隐藏
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN can hide the keyboard. The touch is still dispatched afterwards, so
        // taps outside an EditText also reach their target.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 获得当前得到焦点的View，一般情况下就是EditText
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its bounds
     * in window coordinates. For example, with the field at left 20, top 100, width 200 and height
     * 50, the bounds are 20..220 by 100..150. A touch at (230, 120) returns true. Because the
     * comparisons are strict, a touch exactly on an edge also counts as outside.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Reset to page 0 so the reply replaces the list, showing any change made on the detail
        // screen.
        currentPage = 0;
        getListByCondition(currentPage, 10);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initListener() {
        mpullListView.setPullToRefreshEnabled(true);
        mpullListView
                .setOnDownPullRefreshListener(new PullToRefreshBase.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        currentPage = 0;
                        // The footer is switched back to its loading state, since it may still
                        // read "all data loaded" from the previous last page.
                        initBottomLoading();
                        getListByCondition(currentPage, 10);
                    }
                });

        lvQueryRecord.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The next page is requested only when scrolling has stopped, the last row is
                // visible, and the server said more pages exist.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isRefreshFoot && footloading) {
                    // 加载下一页
                    currentPage = currentPage + 1;
                    getListByCondition(currentPage, 10);
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                isRefreshFoot = (firstVisibleItem + visibleItemCount == totalItemCount);

            }
        });

        lvQueryRecord.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {
                lvQueryRecord.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                mpullListView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                lvQueryRecord.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                mpullListView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

            }
        });
    }


    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_addgoods_save://保存商品信息
                if (compare()) {//判断输入信息是否为空
                    save();//信息提交服务器
                }

                break;

            default:
                break;
        }
    }

    private boolean compare() {
        boolean result = true;
        // Name, price and points are required after trimming. Exchange points are required unless
        // "no" is checked. For example, with the first three fields filled, "yes" checked and
        // exchange points blank, a toast is shown and the method returns false.
        if (TextUtils.isEmpty(goods_Name.getText().toString().trim()) || TextUtils.isEmpty(goods_Price.getText().toString().trim()) ||
                TextUtils.isEmpty(et_goods_integral.getText().toString().trim()) ||
                ((!rb_no.isChecked())&&TextUtils.isEmpty(et_exchange_integral.getText().toString().trim()))) {
            Toast toast = Toast.makeText(AddCommodity.this, R.string.not_null, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();
            result = false;
        }
        return result;
    }


    private void save() {
        goodsName = goods_Name.getText().toString().trim();
        goodsPrice = goods_Price.getText().toString().trim();
        goodsInfor = et_goods_integral.getText().toString().trim();
        exchangeIntegral = et_exchange_integral.getText().toString().trim();
        VolleySingleton.getInstance(this).getRequestQueue();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // Any parse failure, including a missing "msg" key, ends in the generic failure
                // toast in the catch block.
                hideProgressDialog();
                String status;
                try {
                    status = jsonObject.getString("status");
                    String message = jsonObject.getString("msg");
                    // Status "0" means the item was added. The form is cleared and page 0 is
                    // reloaded so the new item appears. Any other status shows the server's "msg".
                    if ("0".equals(status)) {

                        Toast.makeText(context, R.string.add_success, Toast.LENGTH_SHORT).show();
                        goods_Name.setText("");
                        goods_Price.setText("");
                        et_goods_integral.setText("");
                        et_exchange_integral.setText("");
                        currentPage = 0;
                        getListByCondition(currentPage, 10);
                    } else {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(context, R.string.returned_information_failed, Toast.LENGTH_SHORT).show();
                }

            }
        };

        Response.ErrorListener errorlistener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideProgressDialog();
                Toast.makeText(context, getString(R.string.poor_network), Toast.LENGTH_SHORT).show();
            }
        };

        JSONObject jsonRequest = new JSONObject();
        String reqUrl;
        try {
            jsonRequest.put("itemName", goodsName);
            jsonRequest.put("itemPrice", goodsPrice);
            jsonRequest.put("itemDesc", goodsInfor);
            // "0" is sent when "yes" is checked. "1" is sent otherwise, including when neither
            // button is checked.
            jsonRequest.put("whetherPointPurchase", radioGroup.getCheckedRadioButtonId()==R.id.rb_yes ? "0" : "1" );
            jsonRequest.put("purchasePoints", exchangeIntegral);
            // The merchant id comes from the "merchantID" key read through SharedPreferencesUtil.
            jsonRequest.put("merId", SharedPreferencesUtil.getInstance(getApplicationContext()).getKey("merchantID"));

            reqUrl = "https://mpos.example/CubeMPOSConsole/mer/item/addItem.do";
        } catch (Exception e) {
            Toast.makeText(context, R.string.get_fail, Toast.LENGTH_SHORT).show();
            return;
        }

        VolleySingleton.getInstance(this).addJsonObjectRequest(listener, errorlistener, jsonRequest,
                reqUrl);
    }

    /**
     * Posts page, rowsPage and merId, then updates the list from the reply. The progress dialog is
     * hidden on both the success and the error path.
     */
    private void getListByCondition(final int page, final int size) {
        showProgressDialog(null);
        VolleySingleton.getInstance(this).getRequestQueue();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                hideProgressDialog();
                CommonMethod.log("tjj", "response getListByCondition:" + response);
                try {
                    String status = response.getString("status");
                    responseArrived = true;
                    // Only status "0" carries rows. Any other status just ends a pull-down refresh
                    // that is still in progress.
                    if (status.equals("0")) {
                        Gson gson = new Gson();
                        ArrayList<AddGoodsInfor> listMember = gson.fromJson(response.getString("data"),
                                new TypeToken<ArrayList<AddGoodsInfor>>() {
                                }.getType());

                        // The list stays visible if this page has rows or earlier rows are already
                        // shown. The "no data" text appears only when both are empty or the parsed
                        // list is null.
                        if (listMember != null && (listMember.size() != 0 || addInfomationAdapter.mSreachCasherInfo.size() != 0)) {
                            mpullListView.setVisibility(View.VISIBLE);
                            lvQueryRecord.setVisibility(View.VISIBLE);
                            tv_addpoint_record_nodata.setVisibility(View.GONE);

                                createAdapter();
                                // On page 0 the old rows are dropped before appending, so
                                // reloading does not duplicate items.
                                if (currentPage == 0) {
                                    addInfomationAdapter.mSreachCasherInfo.clear();
                                    if (mpullListView.isRefreshing())
                                        mpullListView.onRefreshComplete();
                                    mpullListView.onRefreshComplete();
                                }
                                // Both "hasNextPage" and "count" must be present. If either is
                                // missing, JSONException skips the append, and the exception is
                                // only printed.
                                boolean hasNextPage = response.getBoolean("hasNextPage");

                                String count = response.getString("count");
                                // The footer shows loading text while more pages exist, and
                                // otherwise a grey "all data loaded".
                                if (hasNextPage) {
                                    footloading = true;
                                    initBottomLoading();
                                } else {
                                    footloading = false;
                                    changeBottomLoading();
                                }
                                addInfomationAdapter.mSreachCasherInfo.addAll(listMember);
                                addInfomationAdapter.notifyDataSetChanged();


                        } else {
                            mpullListView.setVisibility(View.GONE);
                            lvQueryRecord.setVisibility(View.GONE);
                            tv_addpoint_record_nodata.setVisibility(View.VISIBLE);

                        }
                    } else if (mpullListView.isRefreshing()) {
                        mpullListView.onRefreshComplete();
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressDialog();
                // Ends the pull-down indicator so it does not keep spinning after a network
                // failure.
                if (mpullListView.isRefreshing())
                    mpullListView.onRefreshComplete();
                Toast.makeText(context, getString(R.string.poor_network), Toast.LENGTH_SHORT).show();
            }
        };

        JSONObject jsonRequest;
        try {
            jsonRequest = new JSONObject();
            jsonRequest.put("page", page);
            // Request fields are "page", "merId" and "rowsPage". A JSONException here is only
            // printed, so no request is sent.
            jsonRequest.put("merId", SharedPreferencesUtil.getInstance(getApplicationContext()).getKey("merchantID"));
            jsonRequest.put("rowsPage", size);
            String Url = "https://mpos.example/CubeMPOSConsole/mer/item/getGoodsInfByMer.do";


            VolleySingleton.getInstance(AddCommodity.this)
                    .addJsonObjectRequest(listener, errorListener,
                            jsonRequest, Url);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds an adapter only when none exists. It then makes the list visible whether or not one
     * was built.
     */
    private void createAdapter() {
        if (addInfomationAdapter == null) {
            addInfomationAdapter = new AddGoodsInfoAdapter(this);
            addBottomLoading();
            lvQueryRecord.setAdapter(addInfomationAdapter);
        }
        mpullListView.setVisibility(View.VISIBLE);
        lvQueryRecord.setVisibility(View.VISIBLE);
    }

    private void initBottomLoading() {
        // These updates act on loadingLayout, which is attached as the list footer only by
        // addBottomLoading.
        loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.VISIBLE);
        ((TextView) loadingLayout.findViewById(R.id.emptyText)).setText(R.string.loading);
    }

    private void changeBottomLoading() {
        loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.GONE);
        TextView tv = (TextView) loadingLayout.findViewById(R.id.emptyText);
        tv.setText(R.string.all_data_loaded);
        tv.setTextColor(Color.GRAY);
    }

    private void addBottomLoading() {
        // The footer is added at most once, checked through getFooterViewsCount. Adding it also
        // sets footloading so scrolling may request further pages.
        if (!footloading && lvQueryRecord.getFooterViewsCount() == 0) {
            lvQueryRecord.addFooterView(loadingLayout, null, false);
            footloading = true;
        }
        initBottomLoading();
        // Requests whatever page currentPage currently holds.
        getListByCondition(currentPage, 10);
    }
}
