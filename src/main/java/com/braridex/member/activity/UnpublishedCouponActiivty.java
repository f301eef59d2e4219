/*
 * Shows the merchant's coupon templates as a paged, pull-to-refresh list, fetched with Volley from
 * the coupon query endpoint and filtered by the search box text and a fixed visibility grade. A
 * load starts from page 0 on every resume, on pull-down and on the search button. A next page is
 * requested when scrolling stops with the footer in view. Each response replaces the list on page
 * 0 or appends later pages, and sets the footer to loading or all-loaded from hasNextPage. Tapping
 * a row opens CouponCreateMainActivity for that coupon.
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

//已发布优惠券列表
public class UnpublishedCouponActiivty extends BaseActivity implements View.OnClickListener{

    private PullToRefreshListView pullRefreshListView;//下拉提示刷新
    private ListView lvMember;
    private CouponAreadyPublishAdapter couponAdapter;
    private LinearLayout loadingLayout;
    /**
     * True while the last row or the footer is on screen; set by onScroll and read when scrolling
     * stops.
     */
    private boolean isRefreshFoot = false;
    /**
     * True while the server reports more pages; together with isRefreshFoot and isfinishloading it
     * gates the next-page request.
     */
    private boolean footloading = false;
    /**
     * Page index sent with each request; replaced by the page number the server returns, and
     * stepped back one when a next-page load fails.
     */
    private int currentPage = 0;
    private boolean hasNextPage = false;
    /**
     * Set after a response is parsed without an exception or a request fails. Cleared just before
     * a next-page request, so only one page request runs at a time from scrolling.
     */
    protected boolean isfinishloading = false;
    private TextView emptyText;
    private TextView tv_nodata;
    private LinearLayout ib_back;
    private ImageButton ib_search;
    private EditText et_coupon_name;
    private String merchantID;
    private ArrayList<CouponTemplate> couponList;
    private CouponTemplate couponTemplate;
    private int visiableGrade=1;//优惠券可见度

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unpublished_coupon);
        ib_back= (LinearLayout) findViewById(R.id.ib_back);
        ib_search= (ImageButton) findViewById(R.id.ib_search);
        ib_search.setOnClickListener(this);
        ib_back.setOnClickListener(this);
        et_coupon_name= (EditText) findViewById(R.id.et_coupon_name);
        // Read once per creation; every request sends this merchant ID.
        merchantID= SharedPreferencesUtil.getInstance(UnpublishedCouponActiivty.this).getKey("merchantID");
        //对ListView初始化
        pullRefreshListView= (PullToRefreshListView) findViewById(R.id.lv_data);
        tv_nodata= (TextView) findViewById(R.id.tv_coupon_nodata);
        lvMember = pullRefreshListView.getRefreshableView();
        // Inflated without a parent; it is attached as the list footer only when the adapter is
        // first built.
        loadingLayout = (LinearLayout) LayoutInflater.from(UnpublishedCouponActiivty.this).inflate(R.layout.loading_more_progressbar_footer,null);
        initListener();

    }

    //初始化监听
    private void initListener() {
        pullRefreshListView.setPullToRefreshEnabled(true);
        pullRefreshListView.setOnDownPullRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restarting from page 0 makes the response handler clear the list before adding
                // rows.
                currentPage = 0;
                initBottomLoading();
                getMerAreadyPublishCouponList();
            }
        });
        lvMember.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // All three flags must hold: footer visible, more pages reported, and the
                    // previous response handled. Clearing isfinishloading here stops a second idle
                    // event from requesting another page before this one returns. Example: with
                    // page 1 loaded, stopping at the footer moves currentPage to 2 and requests
                    // page 2.
                    if (isRefreshFoot && footloading && isfinishloading) {
                        isfinishloading=false;
                        currentPage++;
                        getMerAreadyPublishCouponList();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Equality means the last adapter position, which includes the footer, is visible.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    isRefreshFoot = true;
                } else {
                    isRefreshFoot = false;
                }
            }
        });

        lvMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions at or past the coupon count belong to the footer view, which has no
                // coupon.
                if(position < couponAdapter.list.size()) {//排除底部加载视图
                    CouponTemplate coupon= (CouponTemplate) couponAdapter.getItem(position);
                    String couponID =coupon.getTemplateID();//获取item的优惠券ID到详情界面
                    Intent intent =new Intent(UnpublishedCouponActiivty.this,CouponCreateMainActivity.class);
                    intent.putExtra("from","ALREADY_PUBLISH");
                    intent.putExtra("couponID",couponID);
                    startActivity(intent);

                }
            }
        });
    }


    //查询已发布优惠券列表
    protected void getMerAreadyPublishCouponList() {
        showProgressDialog(null);
        VolleySingleton.getInstance(this).getRequestQueue();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.dlyj(response+"数据返回");
                hideProgressDialog();
                try {
                    String status=response.getString("status");
                    if(status.equals("1")){//成功
                        Gson gson=new Gson();
                        couponList=gson.fromJson(response.getString("couponList"), new TypeToken<ArrayList<CouponTemplate>>() {
                        }.getType());
                        // The server's page number replaces the local one, so the clear-or-append
                        // choice below follows the page that was actually returned.
                        currentPage=response.getInt("page");//当前页数
                        // Must run before the list is touched: on the first response it creates
                        // the adapter that the following lines use.
                        createAdapter();
                        if (currentPage == 0) {//刷新数据
                            // Page 0 replaces the whole list; later pages skip the clear and are
                            // appended below, so two pages of 10 rows give 20 items.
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
                        couponAdapter.list.addAll(couponList);
                        couponAdapter.notifyDataSetChanged();
                    }else if(status.equals("2")){//无数据
                        // Status 2 hides the list and shows the no-data text; createAdapter on a
                        // later status-1 response reverses this.
                        tv_nodata.setVisibility(View.VISIBLE);
                        pullRefreshListView.setVisibility(View.GONE);
                        lvMember.setVisibility(View.GONE);
                    }

                    // Reached for any status once parsing did not throw; if parsing throws, the
                    // flag keeps its old value and scroll paging stays blocked until a later
                    // response or error sets it.
                    isfinishloading=true;//加载完成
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
                // Only a next-page request, which cleared the flag before sending, is rolled back,
                // so scrolling can retry the same page. Example: a failed request for page 3
                // returns currentPage to 2.
                if (currentPage > 0 && !isfinishloading) {
                    currentPage--;
                }
                isfinishloading = true;
                if (pullRefreshListView.isRefreshing()) {
                    pullRefreshListView.onRefreshComplete();
                }
            }
        };
        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("page",currentPage);  //当前页
            jsonRequest.put("rowsPerPage", 10);//每页行数
            jsonRequest.put("merchantID", merchantID);//商户号
            jsonRequest.put("visiableGrade", visiableGrade);//优惠券可见
            // Non-empty text is sent trimmed; empty or whitespace-only text sends an empty
            // couponName.
            if(!"".equals(et_coupon_name.getText().toString().trim())){//搜索
                jsonRequest.put("couponName",et_coupon_name.getText().toString().trim());//优惠券名称
            }else {
                jsonRequest.put("couponName","");
            }
            VolleySingleton.getInstance(this).addJsonObjectRequest(listener, errorlistener, jsonRequest,"https://mpos.merchant-console.example/CubeMPOSConsole/merchant/coupon/queryCouponByGrade.do");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //创建适配器
    private void createAdapter() {
        // The adapter and footer are built only once; later calls just show the list and hide the
        // no-data text.
        if(couponAdapter== null){
            couponAdapter= new CouponAreadyPublishAdapter(this);
            addBottomLoading();
            lvMember.setAdapter(couponAdapter);
        }
        pullRefreshListView.setVisibility(View.VISIBLE);
        lvMember.setVisibility(View.VISIBLE);

        tv_nodata.setVisibility(View.GONE);
    }

    //添加底部加载动画
    private void addBottomLoading() {
        isRefreshFoot=false;
        // The footer is added only when none exists, so repeated calls do not stack footers.
        if (lvMember.getFooterViewsCount() == 0) {
            lvMember.addFooterView(loadingLayout);
            footloading = true;
        }
        initBottomLoading();
    }

    //底部加载中字样
    protected void initBottomLoading() {
        loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.VISIBLE);
        ((TextView) loadingLayout.findViewById(R.id.emptyText)).setText(R.string.loading);
    }
    //底部加载完成字样
    private void changeBottomLoading() {
        loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.GONE);
        ((TextView) loadingLayout.findViewById(R.id.emptyText)).setText(R.string.all_data_loaded);

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, including the first start. It restarts from page 0
        // and reuses the search text.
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
                // Searching resets to page 0 so the filtered results replace the current rows
                // instead of being appended.
                currentPage = 0;
                getMerAreadyPublishCouponList();
                break;
            default:
                break;
        }
    }
}
