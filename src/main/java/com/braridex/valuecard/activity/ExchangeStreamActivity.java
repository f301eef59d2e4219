/*
 * Lists a merchant's exchange records page by page, ten rows at a time: onCreate requests page 0,
 * pulling down resets currentPage to 0 and reloads, and stopping at the bottom of the list while
 * more pages exist requests currentPage again. Each successful reply is parsed with Gson, clears
 * the adapter's list when currentPage is 0, appends the new rows and advances currentPage. The
 * footloading flag, set from the reply's hasNextPage, and the footer text track whether another
 * page can be fetched, and isRefreshFoot records whether the last row is on screen.
 */
package com.braridex.valuecard.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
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
import com.braridex.member.adapter.ExchangeStreamAdapter;
import com.braridex.member.lib.PullToRefreshBase;
import com.braridex.member.lib.PullToRefreshListView;
import com.braridex.member.utils.EcahangeStreamBean;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeStreamActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ib_back;
    private LinearLayout loadingLayout;
    private TextView tv_addpoint_record_nodata;
    private String merchantID;
    /**
     * Set by onScroll while the last row is visible; onScrollStateChanged needs it true to load
     * more.
     */
    private boolean isRefreshFoot = false;
    private Context mContext;
    private ExchangeStreamAdapter exchangeStreamAdapter;
    private PullToRefreshListView mpullListView; // 下拉刷新控件
    private ListView listview;
    private TextView emptyText;
    /**
     * True while the server reports more pages; addBottomLoading also sets it when it adds the
     * footer.
     */
    private boolean footloading = false;
    private int currentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.value_exchange_stream);
        mContext = this;
        tv_addpoint_record_nodata = (TextView) findViewById(R.id.tv_addpoint_record_nodata);
        // Footer inflated once with no parent and attached later by addBottomLoading.
        loadingLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.loading_more_progressbar_footer, null);
        mpullListView = (PullToRefreshListView) findViewById(R.id.lv_addpoint_data);
        listview = mpullListView.getRefreshableView();
        ib_back = (LinearLayout) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(this);
        initListener();
        getExchangeStram(currentPage, 10);
    }

    /**
     * 设置监听
     */
    private void initListener() {
        mpullListView.setPullToRefreshEnabled(true);
        mpullListView.setOnDownPullRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                currentPage = 0;
                // Resets the footer to its loading text, since an earlier reply may have switched
                // it to the all-loaded message.
                initBottomLoading();
                getExchangeStram(currentPage, 10);
            }
        });
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads only when scrolling has stopped, the last row is visible and more pages
                // exist.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isRefreshFoot && footloading) {
                    getExchangeStram(currentPage, 10);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the visible rows reach the final position, e.g. first 5 + 10 visible =
                // 15 total.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    isRefreshFoot = true;
                } else {
                    isRefreshFoot = false;
                }

            }
        });
    }

    /**
     * 获取兑换流水
     */
    private void getExchangeStram(int page, int pagesize) {
        showProgressDialog(null);
        VolleySingleton.getInstance(mContext).getRequestQueue();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressDialog();
                try {
                    // Only status "0" counts as success; other statuses just end a running pull
                    // refresh.
                    if (response.getString("status").equals("0")) {
                        Gson gson = new Gson();
                        ArrayList<EcahangeStreamBean> listMember = gson.fromJson(response.getString("data"), new TypeToken<ArrayList<EcahangeStreamBean>>() {
                        }.getType());
                        // An empty page still goes down the list path when rows are already
                        // loaded; the no-data view appears only when this page and the adapter are
                        // both empty.
                        if (listMember != null && (listMember.size() != 0
                                || (exchangeStreamAdapter != null && exchangeStreamAdapter.list.size() != 0))) {
                            mpullListView.setVisibility(View.VISIBLE);
                            listview.setVisibility(View.GONE);
                            // Creates the adapter and footer on the first success; must run before
                            // the footloading assignment below, since adding the footer sets that
                            // flag.
                            createAdapter();
                            // Uses the field, not the page argument; 0 here means this reply
                            // answers the first page or a pull refresh, so old rows are dropped.
                            if (currentPage == 0) {
                                exchangeStreamAdapter.list.clear();
                                if (mpullListView.isRefreshing()) {
                                    mpullListView.onRefreshComplete();
                                }
                                mpullListView.onRefreshComplete();
                            }
                            // A reply without hasNextPage throws into the catch, so its rows are
                            // not added and currentPage stays.
                            boolean hasNext = response.getBoolean("hasNextPage");
                            if (hasNext) {
                                footloading = true;
                                initBottomLoading();
                            } else {
                                footloading = false;
                                changeBottomLoading();
                            }
                            exchangeStreamAdapter.list.addAll(listMember);
                            exchangeStreamAdapter.notifyDataSetChanged();
                            // Counts loaded pages; the next load-more asks for currentPage,
                            // while pull-to-refresh resets it to 0.
                            currentPage++;
                        } else {
                            mpullListView.setVisibility(View.GONE);
                            listview.setVisibility(View.VISIBLE);
                            tv_addpoint_record_nodata.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mpullListView.onRefreshComplete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                hideProgressDialog();
                mpullListView.onRefreshComplete();
                System.out.println("error");
                // Duration 1 equals Toast.LENGTH_LONG.
                Toast.makeText(mContext, getString(R.string.poor_network), 1).show();
            }
        };
        try {
            // The merchant id is re-read from the shared settings for every page request.
            merchantID = SharedPreferencesUtil.getInstance(mContext).getKey("merchantID");
            String url = "https://mpos.payments.example/CubeMPOSConsole/mer/item/memExcHistoryGoodsInfo.do";
            JSONObject jsonRequest = new JSONObject();
            // page is the zero-based counter from currentPage and rowsPage the page size, 10 from
            // every caller.
            jsonRequest.put("page", page);
            jsonRequest.put("rowsPage", pagesize);
            jsonRequest.put("memId", "");
            jsonRequest.put("merId", merchantID);
            VolleySingleton.getInstance(this)
                    .addJsonObjectRequest(listener, errorListener, jsonRequest, url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void createAdapter() {
        // The footer is added before setAdapter, the order older ListView versions require for
        // footers.
        if (exchangeStreamAdapter == null) {
            exchangeStreamAdapter = new ExchangeStreamAdapter(mContext);
            addBottomLoading();
            listview.setAdapter(exchangeStreamAdapter);
        }
        mpullListView.setVisibility(View.VISIBLE);
        listview.setVisibility(View.VISIBLE);
    }

    private void addBottomLoading() {
        // Adds the footer at most once: it is skipped when footloading is already true or a footer
        // exists.
        if (!footloading && listview.getFooterViewsCount() == 0) {
            listview.addFooterView(loadingLayout, null, false);
            footloading = true;
        }
        initBottomLoading();
    }

    private void initBottomLoading() {
        loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.VISIBLE);
        TextView tv = (TextView) loadingLayout.findViewById(R.id.emptyText);
        tv.setText(getResources().getString(R.string.loading));
    }

    private void changeBottomLoading() {
        // Hides the spinner and shows the all-loaded text in gray; initBottomLoading restores the
        // spinner and loading text but not the colour.
        loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.GONE);
        TextView tv = (TextView) loadingLayout.findViewById(R.id.emptyText);
        tv.setText(getResources().getString(R.string.all_data_loaded));
        tv.setTextColor(Color.GRAY);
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
