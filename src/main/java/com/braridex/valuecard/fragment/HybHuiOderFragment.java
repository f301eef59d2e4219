/*
 * Shows a paged list of orders fetched from a server and lets the user search, pull down to reload
 * and scroll to the bottom for more pages. Every load goes through getListByCondition, which posts
 * a JSON request and, in its callbacks, fills the adapter, updates the footer and writes the order
 * count and paid total into static views of ValueCardHuiPay. The fields currentPage, code,
 * footloading and isRefreshFoot are shared between the listeners and the response handlers. Row
 * actions come back through the handler, which opens a detail screen.
 */
package com.braridex.valuecard.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.braridex.HRTApplication;
import com.braridex.R;
import com.braridex.member.lib.PullToRefreshBase;
import com.braridex.member.lib.PullToRefreshListView;
import com.braridex.member.utils.CommonMethod;
import com.braridex.member.utils.Constant;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;
import com.braridex.valuecard.activity.MenuDetailActivity;
import com.braridex.valuecard.activity.ValueCardHuiPay;
import com.braridex.valuecard.adapter.MemberHuiorderAdapter;
import com.braridex.valuecard.model.MemberHuiorder;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HybHuiOderFragment extends HuiOrderMainFragment {

    private ListView lvQueryRecord;
    private View rootView;
    private TextView tv_nodata;
    public MemberHuiorderAdapter memberHuiorderAdapter;
    private PullToRefreshListView mpullListView;
    public ArrayList<MemberHuiorder> listMember;
    /**
     * Replaced by the attaching activity in onAttach; used as the context for inflating the
     * footer, building the adapter and showing toasts.
     */
    private Context instance = getActivity();
    private LinearLayout loadingLayout;
    /**
     * Set by onScroll when the last row is visible; together with footloading it decides whether
     * an idle scroll asks for the next page.
     */
    private boolean isRefreshFoot = false;
    /**
     * True while the server reports more pages (hasData), so it gates loading more;
     * addBottomLoading also sets it when it first adds the footer.
     */
    private boolean footloading = false;
    /**
     * Zero-based page index sent as "page"; reset to 0 by pull-down, search and resume, and raised
     * by one per load-more.
     */
    private int currentPage = 0;
    private boolean responseArrived = false;
    private String code = null;
    /**
     * Adapter position taken from the last handler message.
     */
    private int samePosition;
    private String allCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        instance = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated once and kept; on later calls it is detached from its old parent
        // first, because a view that already has a parent cannot be added to a new one.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_hybpay_order, null);
            tv_nodata = (TextView) rootView.findViewById(R.id.tv_member_hui_fragment);
            // The footer is inflated here but only added to the list by addBottomLoading when the
            // adapter is first created.
            loadingLayout = (LinearLayout) LayoutInflater.from(instance).inflate(R.layout.loading_more_progressbar_footer, null);
            mpullListView = (PullToRefreshListView) rootView.findViewById(R.id.lv_member_hyb_data);
            // The inner ListView gets the scroll listener, the click listener and the adapter.
            lvQueryRecord = mpullListView.getRefreshableView();
            initListener();
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        return rootView;
    }

    private void initListener() {


        mpullListView.setPullToRefreshEnabled(true);
        mpullListView.setOnDownPullRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-down always restarts at page 0 and puts the footer back into its loading
                // state.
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
                // load the next page once scrolling stops at the bottom
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isRefreshFoot && footloading && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isRefreshFoot) {
                    if (!CommonMethod.isEmpty(code)) {
                        // The page is raised before the request; the error listener lowers it
                        // again if that page fails, so the next idle scroll retries it.
                        currentPage++;
                        getListByCondition(code, currentPage, 10);
                    } else {
                        currentPage++;
                        getListByCondition("", currentPage, 10);
                    }
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, rows 20 to 29 visible out of 30 gives 20 + 10 == 30, so the list
                // counts as scrolled to the end.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    isRefreshFoot = true;
                } else {
                    isRefreshFoot = false;
                }
            }
        });

        // Row clicks do nothing here; the detail screen is opened from the handler below.
        lvQueryRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    //查询订单
    public void doSearch(String code) {
        // The search text is kept so that pull-down, load-more and onResume repeat the same query.
        this.code = code;
        currentPage = 0;
        getListByCondition(code, currentPage, 10);
    }

    //查询订单请求方法
    private void getListByCondition(final String condition, final int currentPage, final int num) {
        showProgressDialog(null);
        VolleySingleton.getInstance(instance).getRequestQueue();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                hideProgressDialog();
                // Ends the pull-down spinner whichever branch follows.
                if (mpullListView.isRefreshing()) {
                    mpullListView.onRefreshComplete();
                }
                try {
                    String status = response.getString("status");
                    responseArrived = true;
                    // Only status "0" is handled; any other status leaves the list, footer and
                    // totals as they were.
                    if (status.equals("0")) {
                        // A successful status with no "body" means no orders; for a later page it
                        // only ends paging, otherwise the list is emptied and both totals are shown
                        // as zero.
                        if (!response.has("body") && HybHuiOderFragment.this.currentPage > 0) {
                            // For example, a body-less reply to page 2 marks the footer as fully
                            // loaded and keeps the rows of pages 0 and 1.
                            footloading = false;
                            changeBottomLoading();
                        } else if (!response.has("body")) {

                            // listMember is only set just before createAdapter runs, so a non-null
                            // list means the adapter exists.
                            if (listMember != null) {
                                memberHuiorderAdapter.listBean.clear();
                                memberHuiorderAdapter.notifyDataSetChanged();
                                changeBottomLoading();
                                mpullListView.onRefreshComplete();
                            }
                            ValueCardHuiPay.tv_allcount.setText("0 笔");
                            ValueCardHuiPay.tv_hybpay_all.setText("0 元");

                        } else {

                            Gson gson = new Gson();


                            // Each response replaces listMember with just that page's orders; the
                            // adapter's own list holds all the rows shown.
                            listMember = gson.fromJson(response.getString("body"), new TypeToken<ArrayList<MemberHuiorder>>() {
                            }.getType());
                            // Builds the adapter on the first successful page and makes the list
                            // visible.
                            createAdapter();

                            // Page 0 replaces what is shown: after three loaded pages of 10, a
                            // refresh clears the 30 rows before the new 10 are added below.
                            if (HybHuiOderFragment.this.currentPage == 0) {
                                memberHuiorderAdapter.listBean.clear();
                                if (mpullListView.isRefreshing()) {
                                    mpullListView.onRefreshComplete();
                                }
                                mpullListView.onRefreshComplete();
                            }
                            // A missing hasData counts as false, so the footer then says all data
                            // is loaded and load-more stops.
                            boolean hasNext = response.optBoolean("hasData", false);
                            // Both totals are read as strings with "0" as the default and written
                            // straight into the host activity's views.
                            String transCount = response.optString("transCount", "0");
                            ValueCardHuiPay.tv_allcount.setText(transCount + " 笔");
                            String totalPaid = response.optString("totalPaid", "0");
                            ValueCardHuiPay.tv_hybpay_all.setText(totalPaid + " 元");
                            if (hasNext) {
                                initBottomLoading();
                                footloading = true;
                            } else {
                                footloading = false;
                                changeBottomLoading();
                            }
                            // Rows are appended only after the footer state is set, so the footer
                            // text matches what the list now holds.
                            memberHuiorderAdapter.listBean.addAll(listMember);
                            memberHuiorderAdapter.notifyDataSetChanged();
                        }
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        };
        com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                hideProgressDialog();
                // Any network or server error hides the progress dialog and shows a toast; the list
                // is left as it was, a failed next page is given back and a pull-down is ended.
                if (currentPage > 0 && HybHuiOderFragment.this.currentPage == currentPage) {
                    HybHuiOderFragment.this.currentPage--;
                }
                if (mpullListView.isRefreshing()) {
                    mpullListView.onRefreshComplete();
                }
                Toast.makeText(instance, getString(R.string.poor_network), Toast.LENGTH_LONG).show();

            }
        };
        try {
            // The header carries the channel, the agent id and the app version name.
            JSONObject header = new JSONObject();
            header.put("channel", "android");
            header.put("agent_id", Constant.AGENT_ID);
            header.put("version_no", HRTApplication.versionName);
            JSONObject json = new JSONObject();
            // Callers always pass 10 rows per page.
            json.put("page", currentPage);
            json.put("rowsPerPage", num);
            json.put("searchContent", condition);
            // With flag 0 the host activity's date range limits the query; any other flag sends
            // empty dates.
            if (ValueCardHuiPay.flag == 0) {
                json.put("startDate", ValueCardHuiPay.startDate);
                json.put("endDate", ValueCardHuiPay.endDate);
            } else {
                json.put("startDate", "");
                json.put("endDate", "");
            }
            // The merchant id is read from shared preferences under the key "merchantID".
            json.put("merchantId", SharedPreferencesUtil.getInstance(getActivity()).getKey("merchantID"));
            JSONObject parms = new JSONObject();
            parms.put("header", header);
            parms.put("body", json);
            VolleySingleton.getInstance(getActivity()).addJsonObjectRequest(listener,
                    errorListener, parms, "https://mpos.payments.example/CubeMPOSConsole/huimaidan/merchant/queryHYBHuiDingDan.do");



        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * The adapter is created only once, with the handler so rows can send messages back; the
     * footer is added before setAdapter because older ListView versions do not accept footers
     * added after an adapter is set.
     */
    private void createAdapter() {
        if (memberHuiorderAdapter == null) {
            memberHuiorderAdapter = new MemberHuiorderAdapter(instance, 2, handler);
            addBottomLoading();
            lvQueryRecord.setAdapter(memberHuiorderAdapter);
        }
        mpullListView.setVisibility(View.VISIBLE);
        lvQueryRecord.setVisibility(View.VISIBLE);
    }

    private void addBottomLoading() {
        // The footer is added at most once: only while footloading is false and the list has no
        // footer yet.
        if (!footloading) {
            if (lvQueryRecord.getFooterViewsCount() == 0) {
                lvQueryRecord.addFooterView(loadingLayout, null, false);
                footloading = true;
            }
        }
        initBottomLoading();
    }

    /**
     * Switches the footer to its end state: spinner hidden and the all-loaded text shown.
     */
    private void changeBottomLoading() {
        loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.GONE);
        TextView tv = (TextView) loadingLayout.findViewById(R.id.emptyText);
        tv.setText(getString(R.string.all_data_loaded));
    }

    /**
     * Switches the footer to its loading state: spinner shown and grey loading text.
     */
    private void initBottomLoading() {
        loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.VISIBLE);
        TextView tv = (TextView) loadingLayout.findViewById(R.id.emptyText);
        tv.setTextColor(Color.GRAY);
        tv.setText(getString(R.string.loading));

    }

    /**
     * Messages must carry the row position as an Integer in obj, since the cast runs before the
     * switch for every message.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            samePosition = (Integer) msg.obj;
            switch (msg.what) {
                // Opens MenuDetailActivity with the order at that position passed as the
                // serializable "data" extra and type "1".
                case 1002:
                    Intent it = new Intent(getActivity(), MenuDetailActivity.class);
                    Bundle b = new Bundle();
                    b.putSerializable("data", memberHuiorderAdapter.listBean.get(samePosition));
                    b.putString("type", "1");
                    it.putExtras(b);
                    startActivity(it);
                    // Plays the slide-in animation for the detail screen.
                    getActivity().overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads page 0 with the current search text, or an empty condition if none
        // was set.
        currentPage = 0;
        getListByCondition(CommonMethod.isEmpty(code) ? "" : code, currentPage, 10);
    }
}
