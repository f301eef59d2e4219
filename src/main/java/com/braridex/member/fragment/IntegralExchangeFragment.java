/*
 * Shows a paged, pull-to-refresh list of the merchant's point-exchange goods, fetched ten rows at
 * a time from a JSON endpoint through the shared Volley queue. Every load goes through
 * getListByCondition, whose response listener clears the adapter on page 0, otherwise appends the
 * page, and reads hasNextPage to decide whether the footer keeps offering more. State shared by
 * the listeners (currentPage, code, isRefreshFoot, footloading) turns a scroll that stops on the
 * last row into the next page request. Pull-to-refresh, doSearch, onResume and a return from the
 * item screen each restart at page 0. The server's total count is kept in a static field and shown
 * in a static TextView of DisplayGoodsActivity.
 */
package com.braridex.member.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.braridex.member.activity.DisplayGoodsActivity;
import com.braridex.member.activity.SolveGoodsShowActivitity;
import com.braridex.member.adapter.IntegralAdapter;
import com.braridex.member.lib.PullToRefreshBase;
import com.braridex.member.lib.PullToRefreshListView;
import com.braridex.member.model.GoodsShow;
import com.braridex.member.utils.CommonMethod;
import com.braridex.member.utils.Enum.GoodsProcess;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegralExchangeFragment extends DisplayMianFramgment {
    @SuppressWarnings("unused")
	private static final String TAG = IntegralExchangeFragment.class
            .getSimpleName();
    private ListView lvQueryRecord;
    private View rootView;
    private PullToRefreshListView mpullListView;
    /**
     * Set by onScroll whenever the last row is visible; together with footloading it decides
     * whether an idle scroll fetches the next page.
     */
    private boolean isRefreshFoot = false;
    /**
     * True while the server reports more pages, and also set when the footer is first added; false
     * once hasNextPage comes back false, which stops further paging.
     */
    private boolean footloading = false;
    private LinearLayout loadingLayout;
    private TextView emptyText;
    private boolean responseArrived = false;
    private TextView tv_nodata;
    private Context instance = getActivity();
    /**
     * Static, so the last "count" from the server outlives this fragment's view, and onResume can
     * show it before the new response arrives.
     */
    public static String allCount = "0";
    /**
     * Search text from doSearch; null or empty means no filter, and requests then send "" as
     * itemName.
     */
    private String code = null;
    String merchantID;

    private IntegralAdapter integalAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Zero-based page index. It is incremented before a next-page request and decremented again if
     * that request fails.
     */
    private int currentPage = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is cached, so only the first creation wires listeners and requests
        // page 0; later calls reuse the same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_integral, null);
            tv_nodata = (TextView) rootView.findViewById(R.id.tv_integral_record_nodata);
            // The footer is inflated once and reused; addBottomLoading attaches it when the
            // adapter is first created.
            loadingLayout = (LinearLayout) LayoutInflater.from(getActivity())
                    .inflate(R.layout.loading_more_progressbar_footer, null);
            mpullListView = (PullToRefreshListView) rootView.findViewById(R.id.lv_integral);
            lvQueryRecord = mpullListView.getRefreshableView();
            initListener();
            getListByCondition("", currentPage, 10);
        }
        // The cached view may still be attached to an earlier container, and returning a view that
        // already has a parent makes the framework throw IllegalStateException.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    private void initListener() {
        mpullListView.setPullToRefreshEnabled(true);// 下拉刷新
        mpullListView.setOnDownPullRefreshListener(new PullToRefreshBase.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A refresh restarts at page 0, puts the footer back to its loading state, and
                // keeps any current search text.
                currentPage = 0;
                initBottomLoading();
                    if (!CommonMethod.isEmpty(code)) {
                        getListByCondition(code, currentPage, 10);

                    } else {
                        getListByCondition("", currentPage, 10);
                    }
            }
        });
        lvQueryRecord.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fetches the next page only when scrolling has stopped, the last row is visible,
                // and the previous response said more pages exist.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && isRefreshFoot && footloading) {
                    if (!CommonMethod.isEmpty(code)) {
                        currentPage++;
                        getListByCondition(code, currentPage, 10);
                    } else {
                        currentPage++;
                        getListByCondition("", currentPage, 10);
                    }

                }

            }

            @Override
            public void onScroll(AbsListView arg0, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Example: firstVisibleItem 5 and visibleItemCount 6 with totalItemCount 11 gives
                // 11 == 11, so the bottom has been reached.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    isRefreshFoot = true;
                } else {
                    isRefreshFoot = false;
                }
            }
        });
        lvQueryRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent solveIntegralInforIntent = new Intent(
                        getActivity(), SolveGoodsShowActivitity.class);
                // Copies the tapped item's fields into the extras, and marks the launch with the
                // ordinal of GoodsProcess.integral.
                solveIntegralInforIntent.putExtra("itemId", integalAdapter.listBean.get(position).getItemId());
                solveIntegralInforIntent.putExtra("itemName", integalAdapter.listBean.get(position).getItemName());
                solveIntegralInforIntent.putExtra("itemPrice", integalAdapter.listBean.get(position).getItemPrice());
                solveIntegralInforIntent.putExtra("purchasePoints", integalAdapter.listBean.get(position).getPurchasePoints());
                solveIntegralInforIntent.putExtra("itemDesc", integalAdapter.listBean.get(position).getItemDesc());
                solveIntegralInforIntent.putExtra("type", GoodsProcess.integral.ordinal());
                startActivityForResult(solveIntegralInforIntent,1);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Reloads page 0 whatever the request or result code, using the current search text.
            currentPage = 0;
            getListByCondition(code, currentPage, 10);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stores the search text so that later refreshes, paging and resumes keep the same filter.
     */
    public void doSearch(String code) {
        this.code = code;
        currentPage = 0;
        getListByCondition(code, currentPage, 10);
    }

    private void getListByCondition(String code, int page, int rowspage) {
        // The dialog is hidden in the success listener and, on error, only while the fragment is
        // still attached.
        showProgressDialog(null);
        VolleySingleton.getInstance(getActivity())
                .getRequestQueue();
            Response.Listener<JSONObject> response = new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject jsonObject) {
                    hideProgressDialog();
                    try {
                        String status = jsonObject.getString("status");
                        responseArrived = true;

                        // "0" carries data; "1" hides the list and shows the no-data text; any
                        // other status changes nothing.
                        if (status.equals("0")) {
                            allCount = jsonObject.getString("count");
                            // Assumes DisplayGoodsActivity has already assigned its static
                            // tv_count.
                            DisplayGoodsActivity.tv_count.setText(IntegralExchangeFragment.allCount);
                            Gson gson = new Gson();
                            TypeToken<ArrayList<GoodsShow>> typeToken = new TypeToken<ArrayList<GoodsShow>>() {
                            };
                            ArrayList<GoodsShow> listMember = gson.fromJson(
                                    jsonObject.getString("data"), typeToken.getType());
                            // Called before the adapter is touched, because the first successful
                            // response is what creates it; it also shows the list again if a
                            // status "1" had hidden it.
                            createAdapter();
                            // Page 0 replaces the list instead of extending it, so a refresh or
                            // search does not pile onto old rows; it also ends the pull-to-refresh
                            // indicator.
                            if (currentPage == 0) {
                                integalAdapter.listBean.clear();
                                if (mpullListView.isRefreshing()) {
                                    mpullListView.onRefreshComplete();
                                }
                                mpullListView.onRefreshComplete();
                            }
                            // true keeps the spinner footer and allows paging; false switches the
                            // footer to the all-data-loaded text and stops paging.
                            boolean hasOrNo = jsonObject.getBoolean("hasNextPage");
                            if (hasOrNo) {
                                initBottomLoading();
                                footloading = true;
                            } else {
                                footloading = false;
                                changeBottomLoading();
                            }
                            // Example: page 0 returns 10 rows, giving 10 rows after the clear;
                            // page 1 then returns 4, and the list grows to 14.
                            integalAdapter.listBean.addAll(listMember);
                            integalAdapter.notifyDataSetChanged();
                        } else if (status.equals("1")) {
                            mpullListView.setVisibility(View.GONE);
                            lvQueryRecord.setVisibility(View.GONE);
                            tv_nodata.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    // Undoes the page increment so the same page is asked for again. Example: page
                    // 2 fails, currentPage goes back to 1, and the next idle scroll at the bottom
                    // requests page 2 again. Page 0 stays at 0.
                    if (currentPage > 0) {
                        currentPage--;
                    }
                    if (mpullListView.isRefreshing()) {
                        mpullListView.onRefreshComplete();
                    }
                    // Once the fragment is detached, getActivity returns null and getResources
                    // would throw, so the toast is skipped.
                    if (getActivity() != null) {
                        hideProgressDialog();
                        System.out.println("error");
                        Toast.makeText(getActivity(), getResources().getString(R.string.poor_network), Toast.LENGTH_LONG).show();
                    }
                }
            };

            try {
                JSONObject jsonObject = new JSONObject();
                // page is sent zero-based as the fragment counts it; type is always "1"; itemName
                // carries the search text; merId comes from shared preferences.
                jsonObject.put("page", page);
                jsonObject.put("rowsPage", rowspage);
                jsonObject.put("type", "1");
                jsonObject.put("itemName", code);
                jsonObject.put("merId", SharedPreferencesUtil.getInstance(getActivity()).getKey("merchantID"));
                VolleySingleton
                        .getInstance(getActivity())
                        .addJsonObjectRequest(
                                response,
                                errorListener,
                                jsonObject,
                                "https://pay-console.example/CubeMPOSConsole/mer/item/getGoodsInfByMer.do");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }


    }
    
	/**
	 * Builds the adapter once and adds the footer before setAdapter, because older Android
	 * versions require addFooterView to come before setAdapter.
	 */
	private void createAdapter() {
		if (integalAdapter == null) {
			integalAdapter = new IntegralAdapter(getActivity());
			addBottomLoading();
			lvQueryRecord.setAdapter(integalAdapter);
		}
		mpullListView.setVisibility(View.VISIBLE);
		lvQueryRecord.setVisibility(View.VISIBLE);
	}

    private void addBottomLoading() {
        // Adds the footer only when the list has no footer yet and footloading is still false, so
        // it is never added twice.
        if (!footloading && lvQueryRecord.getFooterViewsCount() == 0) {
            lvQueryRecord.addFooterView(loadingLayout, null, false);
            footloading = true;
        }
        initBottomLoading();
    }

    /**
     * Keeps the footer in the list but hides its spinner and shows the all-data-loaded message.
     */
    private void changeBottomLoading() {
        loadingLayout.findViewById(R.id.emptyProgress).setVisibility(
                View.GONE);
        emptyText = (TextView) loadingLayout.findViewById(R.id.emptyText);
        emptyText.setText(getResources()
                .getString(R.string.all_data_loaded));
    }

    /**
     * Restores the footer's spinner and grey loading text, undoing changeBottomLoading.
     */
    private void initBottomLoading() {
        loadingLayout.findViewById(R.id.emptyProgress).setVisibility(
                View.VISIBLE);
        emptyText = (TextView) loadingLayout.findViewById(R.id.emptyText);
        emptyText.setTextColor(Color.GRAY);
        emptyText.setText(getString(R.string.loading));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads page 0 with the current search text, so a search typed earlier
        // stays applied.
        currentPage = 0;
        // Shows the last known count right away; the request below replaces it when its response
        // arrives.
        DisplayGoodsActivity.tv_count.setText(allCount);
        getListByCondition(CommonMethod.isEmpty(code) ? "" : code, currentPage, 10);
    }
}
