/*
 * Lists coupons for a member in one of two modes chosen at launch. When the sendCoupon extra
 * equals "isSingleSend" it queries the merchant's send-coupon endpoint; otherwise it queries the
 * after-consumption coupon endpoint. Both loaders post page, row count and merchant ID, parse the
 * data array as Voucher objects into the adapter, and share the page counter, footer flags and
 * pull-to-refresh control. The adapter receives the member ID, mode flag and a Handler. A message
 * to that Handler finishes the activity, returning the chosen coupon's ID, name and amount as the
 * result when its code is 10.
 */
package com.braridex.member.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.braridex.member.adapter.VoucherModeAdapter;
import com.braridex.member.lib.PullToRefreshBase;
import com.braridex.member.lib.PullToRefreshListView;
import com.braridex.member.model.MemberInfo;
import com.braridex.member.model.Voucher;
import com.braridex.member.model.VoucherMode;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VoucherActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = VoucherActivity.class.getSimpleName();
    private LinearLayout ibBack;
    private PullToRefreshListView pullRefreshListView;//下拉提示刷新
    private ListView lvVoucherMode;
    private VoucherModeAdapter adapter;
    private LinearLayout loadingLayout;
    private boolean isRefreshFoot = false;
    private boolean footloading = false;
    private int currentPage = 0;
    private TextView emptyText;

    /**
     * Kept so createAdapter can read the memberID extra after onCreate.
     */
    private Intent intent;
    private Context context;
    private ArrayList<VoucherMode> listVocherMode;
    //选择优惠券
    private TextView tv_availableCoupon_num,tv_availableVoucher_num,tv_history_point;
    private TextView tvAlias, tvPhone, tvCouponAmount, tvMemLevel, tvTotalPoint, tvTotalSummoney, tvCouponCount,
            tvHisTotalPoint, tvJoinDate;//基本信息信息
    private MemberInfo memberInfo;
    /**
     * Set once in onCreate; refresh and scroll paging check it to call the same loader as the
     * first load, and the adapter receives it too.
     */
    private String flag = "";//替单发送优惠券
    private String url="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher);
        context = this;
        ibBack = (LinearLayout) findViewById(R.id.ib_back);
        ibBack.setOnClickListener(this);
        pullRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_voucher_mode);
        lvVoucherMode = pullRefreshListView.getRefreshableView();
        intent = getIntent();
        // Listeners are registered before the footer is inflated on the next line; they fire only
        // on later user gestures, by which time loadingLayout exists.
        initListener();
        loadingLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.loading_more_progressbar_footer, null);
        Intent intent = getIntent();
        if (intent != null) {
            String isSingleSend = intent.getStringExtra("sendCoupon");
            // Any other value, or no extra, selects the after-consumption list.
            if (isSingleSend != null && isSingleSend.equals("isSingleSend")) {
                flag = "isSingleSend";
                // The first load asks for page 0 with 10 rows per page.
                getSendCouponList(currentPage, 10);
            } else {
                getListByVoucherMode(currentPage, 10);
            }
        }
    }

    //替单消费发送优惠券
    private void getSendCouponList(final int page, final int size) {
        VolleySingleton.getInstance(VoucherActivity.this).getRequestQueue();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.d(TAG + "getSendCouponList," + response);
                try {
                    if (response.getString("status").equals("1")) {
                        hideProgressDialog();
                        String jsonStr = response.getString("data");
                        Gson gson = new Gson();
                        // This local list shadows the field of the same name; only the parsed page
                        // is added to the adapter.
                        ArrayList<Voucher> listVocherMode = gson.fromJson(jsonStr, new TypeToken<ArrayList<Voucher>>() {
                        }.getType());
                        // Builds the adapter and footer on the first successful response; it must
                        // come before the clear and addAll that use the adapter.
                        createAdapter();
                        // Page 0 means a first load or a refresh, so existing rows are dropped
                        // before the new page is added; later pages append.
                        if (currentPage == 0) {
                            adapter.listVoucherMode.clear();
                            if (pullRefreshListView.isRefreshing()) {
                                pullRefreshListView.onRefreshComplete();
                            }
                            pullRefreshListView.onRefreshComplete();
                        }
                        // This endpoint reports more pages under hasNextPage, while the
                        // after-consumption endpoint uses isHasNextPage.
                        boolean hasNext = response.getBoolean("hasNextPage");
                        if (hasNext) {
                            footloading = true;
                            initBottomLoading();
                        } else {
                            footloading = false;
                            changeBottomLoading();
                        }
                        adapter.listVoucherMode.addAll(listVocherMode);
                        adapter.notifyDataSetChanged();
                    } else {
                        hideProgressDialog();
                        // A status other than 1 leaves the list and the page counter unchanged and
                        // only ends the refresh state.
                        pullRefreshListView.onRefreshComplete();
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
                pullRefreshListView.onRefreshComplete();
                // The counter is stepped back only if it still equals the failed page, so a newer
                // request that already changed the counter is not undone. Example: scrolling from
                // page 1 sends page 2; if it fails, currentPage returns to 1 and the next scroll
                // asks for page 2 again.
                if (page > 0 && currentPage == page) {
                    currentPage--;
                }
                System.out.println("error");
                Toast.makeText(getApplicationContext(), R.string.poor_network, Toast.LENGTH_LONG).show();// 网络异常
            }
        };

        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("page", page);
            // The row count goes under rowsPage; the merchant ID is read from shared preferences
            // on each request.
            jsonRequest.put("rowsPage", size);
            jsonRequest.put("merchantID", SharedPreferencesUtil.getInstance(getApplicationContext()).getKey("merchantID"));
            VolleySingleton.getInstance(VoucherActivity.this).addJsonObjectRequest(listener, errorlistener, jsonRequest,"https://mpos.merchant-console.example/CubeMPOSConsole/merchant/coupon/queryMerSendCoupon.do");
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

    private void initListener() {
        pullRefreshListView.setOnDownPullRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 0 makes the response handler clear the adapter list before
                // adding rows.
                currentPage = 0;
                initBottomLoading();
                if (flag.equals("isSingleSend")) {
                    getSendCouponList(currentPage, 10);
                } else {
                    getListByVoucherMode(currentPage, 10);
                }
            }
        });
        lvVoucherMode.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Each idle stop at the footer while more pages are reported sends a request,
                    // and the page is incremented before the call.
                    if (isRefreshFoot && footloading) {
                        if (flag.equals("isSingleSend")) {
                            // The pre-increment updates the field first, so the request and the
                            // error handler's page parameter both see the new page.
                            getSendCouponList(++currentPage, 10);
                        } else {
                            getListByVoucherMode(++currentPage, 10);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last adapter position, which includes the footer, is on screen.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    isRefreshFoot = true;
                } else {
                    isRefreshFoot = false;
                }
            }
        });

        lvVoucherMode.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    //消费后增送优惠券
    private void getListByVoucherMode(final int page, final int size) {

        VolleySingleton.getInstance(VoucherActivity.this).getRequestQueue();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.d(TAG, "response queryCoupon:" + response);

                try {
                    if (response.getString("status").equals("1")) {
                        hideProgressDialog();
                        String jsonStr = response.getString("data");
                        Gson gson = new Gson();
                        ArrayList<Voucher> listVocherMode = gson.fromJson(jsonStr, new TypeToken<ArrayList<Voucher>>() {
                        }.getType());
                        createAdapter();
                        if (currentPage == 0) {
                            adapter.listVoucherMode.clear();
                            if (pullRefreshListView.isRefreshing()) {
                                pullRefreshListView.onRefreshComplete();
                            }
                            pullRefreshListView.onRefreshComplete();
                        }

                        // Apart from this key name and the endpoint, handling matches the
                        // send-coupon loader.
                        boolean hasNext = response.getBoolean("isHasNextPage");
                        if (hasNext) {
                            footloading = true;
                            initBottomLoading();
                        } else {
                            footloading = false;
                            changeBottomLoading();
                        }
                        adapter.listVoucherMode.addAll(listVocherMode);
                        adapter.notifyDataSetChanged();
                    } else {
                        hideProgressDialog();
                        pullRefreshListView.onRefreshComplete();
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
                pullRefreshListView.onRefreshComplete();
                // Same rollback rule as the send-coupon loader: only a failed page still matching
                // the counter is undone.
                if (page > 0 && currentPage == page) {
                    currentPage--;
                }
                System.out.println("error");
                Toast.makeText(getApplicationContext(), R.string.poor_network, Toast.LENGTH_LONG).show();// 网络异常
            }
        };

        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("page", page);
            jsonRequest.put("rowsPage", size);

            jsonRequest.put("merchantID", SharedPreferencesUtil.getInstance(getApplicationContext()).getKey("merchantID"));
            VolleySingleton.getInstance(VoucherActivity.this).addJsonObjectRequest(listener, errorlistener, jsonRequest,"https://mpos.merchant-console.example/CubeMPOSConsole/MemConsume/queryCouponIsAfterConsume.do");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void createAdapter() {
        if (adapter == null) {

            // The member ID comes from the launching intent; the handler and mode flag let the
            // adapter report a chosen voucher back here.
            adapter = new VoucherModeAdapter(this, intent.getStringExtra("memberID"),handler,flag);
            addBottomLoading();
            lvVoucherMode.setAdapter(adapter);

        }
        pullRefreshListView.setVisibility(View.VISIBLE);
        lvVoucherMode.setVisibility(View.VISIBLE);
    }

    //添加底部加载动画
    private void addBottomLoading() {
        // footloading starts false, so the first adapter build adds the footer; the false last
        // argument makes the footer not selectable.
        if (!footloading && lvVoucherMode.getFooterViewsCount() == 0) {
            lvVoucherMode.addFooterView(loadingLayout, null, false);
            footloading = true;
        }
        initBottomLoading();
    }

    //添加底部加载中动画
    private void initBottomLoading() {
        loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.VISIBLE);
        ((TextView) loadingLayout.findViewById(R.id.emptyText)).setText(R.string.loading);
    }

    //底部加载完成
    private void changeBottomLoading() {
        loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.GONE);
        ((TextView) loadingLayout.findViewById(R.id.emptyText)).setText(R.string.all_data_loaded);
    }
    /**
     * Built with the no-argument constructor while the activity is constructed, so messages run on
     * that thread's looper, the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The cast runs before the switch, so every message sent here must carry a Voucher or
            // null in obj.
            Voucher voucher = (Voucher) msg.obj;

            switch (msg.what) {

                case 10:
                    Intent data = new Intent();
                    data.putExtra("couponID", voucher.getTemplateID());
                    data.putExtra("couponName", voucher.getCouponName());
                    data.putExtra("couponAmount", voucher.getCurrAmount());
                    // Only code 10 sets RESULT_OK with coupon data; any other code finishes with
                    // no result set.
                    setResult(RESULT_OK, data);
                    break;
                default:
                    break;
            }

            // Runs for every message, so any message from the adapter closes this screen.
            finish();
        }

    };




}
