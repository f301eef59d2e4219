/*
 * Shows the merchant's published coupon templates as a paged list fetched from a server, filtered
 * by the optional name typed in the search field. Every load goes through
 * getMerAreadyPublishCouponList, which is started by onResume, the search button and pull-down
 * refresh (each resetting the page to 0) and by scrolling that stops at the list's end (page
 * incremented). The response handler takes the page number from the server, clears the rows when
 * it is 0, appends the new rows, and switches the footer between loading and all-loaded from
 * hasNextPage. The flags isRefreshFoot, footloading and isfinishloading are shared between the
 * scroll listener and the callbacks, so a scroll does not request another page until the previous
 * request has answered.
 */
package com.braridex.member.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.member.adapter.CouponAreadyPublishAdapter;
import com.braridex.member.lib.PullToRefreshBase;
import com.braridex.member.lib.PullToRefreshListView;
import com.braridex.member.model.CouponTemplate;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONObject;

public class OpenCouponActiivty extends BaseActivity implements
        View.OnClickListener {

    private LinearLayout ib_back;
    private ImageButton ib_search;
    private EditText et_coupon_name;
    private ListView lvMember;
    private PullToRefreshListView pullRefreshListView;
    private TextView emptyText, tv_nodata;
    private CouponAreadyPublishAdapter couponAdapter;
    /**
     * True while the last item, footer included, is on screen; onScroll rewrites it on every
     * scroll event.
     */
    private boolean isRefreshFoot = false;
    /**
     * True while the server reports another page, so a scroll to the end is allowed to fetch it.
     */
    private boolean footloading = false;
    private LinearLayout loadingLayout;
    /**
     * Zero-based page to request; each successful response overwrites it with the page the server
     * returned.
     */
    private int currentPage = 0;
    private boolean hasNextPage = false;
    /**
     * Cleared just before a scroll-triggered request and set again when it answers or fails. It
     * starts false, so no scroll loading can happen before the first response.
     */
    protected boolean isfinishloading = false;
    /**
     * Holds the status of the latest response; "1" means rows follow and "2" means no data.
     */
    private String merchantID, status;
    /**
     * Sent as visiableGrade in every request; the shown code never changes it from 0.
     */
    private int visiableGrade = 0;
    private CouponTemplate couponTemplate;
    private ArrayList<CouponTemplate> couponList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_coupon);
        ib_back = (LinearLayout) findViewById(R.id.ib_back);
        ib_search = (ImageButton) findViewById(R.id.ib_search);
        ib_search.setOnClickListener(this);
        ib_back.setOnClickListener(this);
        et_coupon_name = (EditText) findViewById(R.id.et_coupon_name);
        // Read once here and sent with every request.
        merchantID = SharedPreferencesUtil.getInstance(this).getKey("merchantID");
        pullRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_data);
        tv_nodata = (TextView) findViewById(R.id.tv_coupon_nodata);
        lvMember = pullRefreshListView.getRefreshableView();
        // Inflated once without a parent; createAdapter attaches it as the list footer when the
        // first response arrives.
        loadingLayout = (LinearLayout) LayoutInflater.from(OpenCouponActiivty.this).inflate(
                R.layout.loading_more_progressbar_footer, null);
        // No load is started here, because onResume runs right after creation and performs the
        // first load.
        initListener();
    }

    private void initListener() {
        pullRefreshListView.setPullToRefreshEnabled(true);
        pullRefreshListView.setOnDownPullRefreshListener(new PullToRefreshBase.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Page 0 makes the response handler clear the old rows before appending.
                currentPage = 0;
                initBottomLoading();
                getMerAreadyPublishCouponList();
            }
        });
        lvMember.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A next page is fetched only when scrolling has stopped at the end, more pages
                // exist and the previous request has finished. Clearing isfinishloading first
                // stops repeated idle events from sending the same request twice.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (isRefreshFoot) {
                        if (footloading && isfinishloading) {
                            isfinishloading = false;
                            currentPage++;
                            getMerAreadyPublishCouponList();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // totalItemCount includes the footer, so with 10 rows plus the footer, first
                // visible 5 and 6 visible gives 11, which means the end is reached.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    isRefreshFoot = true;
                } else {
                    isRefreshFoot = false;
                }
            }
        });
        lvMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                // The footer sits at position list.size(), for example 10 with 10 rows, so tapping
                // it opens nothing.
                if (position < couponAdapter.list.size()) {
                    CouponTemplate coupon = (CouponTemplate) couponAdapter
                            .getItem(position);
                    String couponID = coupon.getTemplateID();
                    String status = coupon.getStatus();
                    Intent intent = new Intent(OpenCouponActiivty.this,
                            CouponCreateMainActivity.class);
                    // The detail screen receives the source tag, the template ID and that row's
                    // status.
                    intent.putExtra("from", "ALREADY_PUBLISH");
                    intent.putExtra("couponID", couponID);
                    intent.putExtra("status", status);
                    startActivity(intent);
                }
            }
        });
    }

    protected void getMerAreadyPublishCouponList() {
        // The dialog is hidden again by both the success and the error listener.
        showProgressDialog(null);

        VolleySingleton mVolleySingleton = VolleySingleton
                .getInstance(OpenCouponActiivty.this);
        mVolleySingleton.getRequestQueue();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                hideProgressDialog();
                LogUtils.d("dbg", "返回数据：" + response.toString());
                try {
                    status = response.getString("status");
                    if (status.equals("1")) {
                        Gson gson = new Gson();
                        // The rows arrive as a JSON string under couponList and are parsed by Gson
                        // into a typed list.
                        couponList = gson.fromJson(
                                response.getString("couponList"),
                                new TypeToken<ArrayList<CouponTemplate>>() {
                                }.getType());

                        // Later scroll loads increment from the page the server actually returned.
                        currentPage = response.getInt("page");
                        // Must run before the clear below, because the adapter is null until the
                        // first successful response.
                        createAdapter();

                        // Page 0 replaces the content: rows are cleared here and the new page is
                        // added below, so a refresh or search does not keep old rows.
                        if (currentPage == 0){
                            couponAdapter.list.clear();
                            if (pullRefreshListView.isRefreshing()) {
                                pullRefreshListView.onRefreshComplete();
                            }
                            pullRefreshListView.onRefreshComplete();
                        }

                        hasNextPage = response.getBoolean("hasNextPage");
                        if (hasNextPage) {
                            footloading = true;
                            initBottomLoading();
                        } else {
                            footloading = false;
                            changeBottomLoading();
                        }
                        // Rows are appended after any clear, so pages 0, 1 and 2 accumulate as 30
                        // rows at 10 per page.
                        couponAdapter.list.addAll(couponList);
                        couponAdapter.notifyDataSetChanged();

                    } else if (status.equals("2")) {
                        // Only the views are switched here; the adapter keeps its previous rows.
                        tv_nodata.setVisibility(View.VISIBLE);
                        pullRefreshListView.setVisibility(View.GONE);
                        lvMember.setVisibility(View.GONE);
                    }
                    // Set for both statuses and for any other status. It is skipped when parsing
                    // throws, and then the flag keeps its earlier value.
                    isfinishloading = true;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorlistener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                hideProgressDialog();
                if (pullRefreshListView.isRefreshing()) {
                    pullRefreshListView.onRefreshComplete();
                }
                // A failed scroll load rolls the page back, for example from 2 to 1, so the next
                // scroll asks for page 2 again. Loads started while the flag is already true keep
                // their page.
                if (!isfinishloading && currentPage > 0) {
                    currentPage--;
                }
                isfinishloading = true;
            }
        };
        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("page", currentPage);
            // Pages hold 10 rows each.
            jsonRequest.put("rowsPerPage", 10);
            jsonRequest.put("merchantID", merchantID);
            jsonRequest.put("visiableGrade", visiableGrade);
            // A blank field sends an empty couponName; otherwise the trimmed text is sent.
            if (!"".equals(et_coupon_name.getText().toString().trim())) {
                jsonRequest.put("couponName", et_coupon_name.getText().toString().trim());
            } else {
                jsonRequest.put("couponName", "");
            }
            LogUtils.d("dbg", "请求参数：" + jsonRequest.toString());
            mVolleySingleton.addJsonObjectRequest(
                    listener,
                    errorlistener,
                    jsonRequest,
                    "https://console.merchant.example/CubeMPOSConsole/merchant/coupon/queryCouponByGrade.do");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @Title: createAdapter
     * @Description: 创建优惠券adapter
     */
    private void createAdapter() {
        // The adapter and footer are created only once; the footer is added before setAdapter,
        // which older Android versions require.
        if (this.couponAdapter == null) {
            this.couponAdapter = new CouponAreadyPublishAdapter(
                    OpenCouponActiivty.this);
            addBottomLoading();
            lvMember.setAdapter(this.couponAdapter);
        }
        // Every successful response makes the list visible again after an earlier "no data"
        // status.
        pullRefreshListView.setVisibility(View.VISIBLE);
        lvMember.setVisibility(View.VISIBLE);
        tv_nodata.setVisibility(View.GONE);
    }

    /**
     * @Title: addBottomLoading
     * @Description: TODO(增加底部加载更多)
     */
    private void addBottomLoading() {
        isRefreshFoot = false;
        // Guards against adding the footer twice.
        if (lvMember.getFooterViewsCount() == 0) {
            lvMember.addFooterView(loadingLayout);
            footloading = true;
        }
        initBottomLoading();
    }

    /**
     * Puts the footer in its loading state with a spinner and a loading message.
     */
    protected void initBottomLoading() {
        loadingLayout.findViewById(R.id.emptyProgress).setVisibility(
                View.VISIBLE);
        ((TextView) loadingLayout.findViewById(R.id.emptyText))
                .setText(R.string.loading);
    }

    /**
     * Puts the footer in its end state: the spinner is hidden and an all-loaded message is shown.
     */
    private void changeBottomLoading() {
        loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.GONE);
        ((TextView) loadingLayout.findViewById(R.id.emptyText))
                .setText(R.string.all_data_loaded);
    }

    /**
     * Reloads on every return to this screen, so edits made in the detail screen show up. The page
     * number is reset here, so a reload replaces the rows with the first page.
     */
    @Override
    protected void onResume() {
        super.onResume();
        currentPage = 0;
        getMerAreadyPublishCouponList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.ib_search:
                // Searching starts again at page 0, so the filtered first page replaces the
                // current rows.
                currentPage = 0;
                getMerAreadyPublishCouponList();
                break;
        }
    }
}
