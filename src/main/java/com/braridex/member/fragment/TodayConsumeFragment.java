/*
 * Shows a paged list of member consumption records in a pull-to-refresh list, fetched as JSON
 * through the shared Volley queue. onCreateView builds the view once and requests page 0.
 * initListener makes a pull-down reload page 0, and stopping the scroll at the last row request
 * the next page; both go through getListByCondition. Each reply updates currentPage, the adapter
 * rows, the footer's loading or finished state and a running total shown in ConsumeManageActivity.
 * The scroll listener and the response callbacks share isRefreshFoot, footloading and
 * responseArrived, and together these decide when another page may be requested.
 */
package com.braridex.member.fragment;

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
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.braridex.R;
import com.braridex.member.activity.ConsumeActivity;
import com.braridex.member.activity.ConsumeManageActivity;
import com.braridex.member.adapter.MembersAdapter;
import com.braridex.member.lib.PullToRefreshBase;
import com.braridex.member.lib.PullToRefreshListView;
import com.braridex.member.model.Members;
import com.braridex.member.utils.CommonMethod;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:消费管理(今日消费)
 */
public class TodayConsumeFragment extends QueryMemberFragment {
    private static final String TAG = TodayConsumeFragment.class.getSimpleName();
    /**
     * Running total from the server's "allconsume" field. It is public and static, so the last
     * value outlives this instance, and the status "2" branch writes it back to the total view.
     */
    public static String allCount = "0";
    /**
     * Holds only the rows of the most recent page; the adapter's listData holds the accumulated
     * rows.
     */
    ArrayList<Members> listMember;
    private MembersAdapter membersAdapter;
    private PullToRefreshListView mpullListView;
    private ListView lvQueryRecord;
    private LinearLayout loadingLayout;//底部布局
    /**
     * True while the last row the list holds is on screen, footer included; onScroll sets it on
     * every scroll.
     */
    private boolean isRefreshFoot = false;//是否能上拉加载
    /**
     * Means another page may be loaded. It is first set when the footer is added, then by each
     * reply's hasNextPage.
     */
    private boolean footloading = false;//是否加载过
    /**
     * Page index the server last returned; a load-more asks for currentPage + 1, so with
     * currentPage 2 the request is for page 3.
     */
    private int currentPage = 0;
    private TextView tv_nodata;
    private View rootView;
    /**
     * Starts true so the first load-more can fire. It is reset to true once "status" is read in
     * onResponse, or when the request fails, so one next-page request is in flight at a time.
     */
    private boolean responseArrived = true;//处理上拉加载更多的重复执行问题,一旦执行过true变为false,再次加载变为true
    /**
     * When non-empty, refresh and load-more pass it as a search code; when empty, they use the
     * default list query.
     */
    private String code = null;
    String merchantID;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is built and page 0 requested only on the first call; later calls return the
        // cached rootView, so rows and paging state survive view recreation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_today_consume, null);
            tv_nodata = (TextView) rootView
                    .findViewById(R.id.tv_consume_record_nodata);
            loadingLayout = (LinearLayout) LayoutInflater.from(getActivity())
                    .inflate(R.layout.loading_more_progressbar_footer, null);
            mpullListView = (PullToRefreshListView) rootView
                    .findViewById(R.id.lv_query_consume_data);
            lvQueryRecord = mpullListView.getRefreshableView();
            initListener();
            getListByCondition(null, currentPage,10);
        } else {
            // A reused view can still be attached to its previous container, and Android refuses
            // to add a view that already has a parent, so it is detached first.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (null != parent) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }
    private void initListener() {
        mpullListView.setPullToRefreshEnabled(true);
        mpullListView
                .setOnDownPullRefreshListener(new PullToRefreshBase.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Setting page 0 makes the response branch clear the adapter before adding
                        // rows, so a refresh replaces the list instead of appending to it.
                        currentPage = 0;
                        initBottomLoading();// 初始化加载中
                        if(!CommonMethod.isEmpty(code)){
                            getListByCondition(code, currentPage, 10);//刷新数据
                        }else{
                            getListByCondition(null, currentPage, 10);//刷新数据
                        }
                    }
                });
        lvQueryRecord.setOnScrollListener(new AbsListView.OnScrollListener() {//ListView的滚动监听
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Requests more only when scrolling has stopped, the last row is visible and the
                // last reply reported another page.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && isRefreshFoot && footloading) {
                    if(!CommonMethod.isEmpty(code)){
                        if (responseArrived) {
                            responseArrived = false;
                            getListByCondition(code, currentPage + 1, 10);
                        }
                    }else{
                        if (responseArrived) {
                            responseArrived = false;
                            getListByCondition(null, currentPage + 1, 10);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // totalItemCount counts the footer row too, so this holds once the footer is in
                // view.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    isRefreshFoot = true;
                } else {
                    isRefreshFoot = false;
                }
            }
        });
        lvQueryRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                Intent consumeIntent = new Intent(getActivity(),
                        ConsumeActivity.class);
                // The clicked position indexes the adapter's listData directly, and that row's
                // member ID is passed on as "memId".
                String memId=membersAdapter.listData.get(position).getMemberID();
                consumeIntent.putExtra("memId", memId);
                startActivity(consumeIntent);
            }
        });
    }

    /**
     * Sends one page request and installs callbacks that merge the reply into the list. A non-null
     * code selects the member search endpoint; the response callback checks the same code to read
     * either the "memberList" or the "couponList" array.
     */
    private void getListByCondition(String code, int page, int size) {
        showProgressDialog(null);
        VolleySingleton.getInstance(getActivity()).getRequestQueue();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressDialog();
                LogUtils.d(TAG, "response getListByCondition:" + response);
                try {
                    String status = response.getString("status");
                    // Set before status is compared, so every reply that carries a status
                    // re-enables load-more, including status "2".
                    responseArrived = true;
                    if(status.equals("1")){
                        allCount=response.getString("allconsume");
                        // The total view is written only while ConsumeManageActivity's
                        // currposition is 1.
                        if(ConsumeManageActivity.currposition == 1){
                            ConsumeManageActivity.allconsume.setText(allCount+"元");
                        }
                        Gson gson = new Gson();
                        if(code != null){
                            listMember = gson.fromJson(response.getString("memberList"),
                                    new TypeToken<ArrayList<Members>>(){}.getType());
                        }else{
                            listMember = gson.fromJson(response.getString("couponList"),
                                    new TypeToken<ArrayList<Members>>(){}.getType());
                        }
                        // currentPage takes the server's page number rather than the one
                        // requested, so the next load-more follows what actually arrived.
                        currentPage = response.getInt("page");
                        // Must come before the clear and addAll below, because it creates
                        // membersAdapter on first use; it also re-shows the list if a status "2"
                        // reply hid it.
                        createAdapter();
                        // Page 0 is a first load or a refresh: the old rows are dropped and the
                        // pull-down indicator is stopped.
                        if (currentPage == 0) {
                            membersAdapter.listData.clear();
                            if (mpullListView.isRefreshing()) {
                                mpullListView.onRefreshComplete();
                            }

                            mpullListView.onRefreshComplete();
                        }

                        // createAdapter may have just set footloading while adding the footer;
                        // assigning it here lets the server's flag win.
                        boolean hasNext = response.getBoolean("hasNextPage");
                        if (hasNext) {
                            initBottomLoading();// 初始化加载中
                            footloading = true;
                        } else {// 所有数据加载完成
                            footloading = false;
                            changeBottomLoading();// 初始化加载完毕
                        }
                        // Appended after the page 0 clear, so page 0 replaces the rows and later
                        // pages extend them.
                        membersAdapter.listData.addAll(listMember);
                        membersAdapter.notifyDataSetChanged();
                    }else if (status.equals("2")){
                        // Status "2" hides both list views and shows the empty message; the total
                        // view gets the stored allCount without the currency suffix.
                        mpullListView.setVisibility(View.GONE);
                        lvQueryRecord.setVisibility(View.GONE);
                        tv_nodata.setVisibility(View.VISIBLE);
                        ConsumeManageActivity.allconsume.setText(allCount);
                        LogUtils.d(TAG, "allCountabcdefg:" + ConsumeManageActivity.allconsume);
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
            public void onErrorResponse(VolleyError arg0) {
                System.out.println("error");
                hideProgressDialog();
                // Resetting the flag after a failure lets the user retry load-more; otherwise
                // paging would stay blocked.
                responseArrived = true;
                if (mpullListView.isRefreshing()) {
                    mpullListView.onRefreshComplete();
                }
                // The reply can arrive after the fragment is detached; getActivity() is then null
                // and resources cannot be read, so the toast is skipped.
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(
                        getActivity(),
                        getResources()
                                .getString(R.string.poor_network),
                        Toast.LENGTH_LONG).show();
            }
        };

        try {
            String url =  "https://mpos.merchant-console.example/CubeMPOSConsole/MemberConsume/queryTodayConsume.do";
            JSONObject jsonRequest = new JSONObject();
            if(code != null){
                jsonRequest.put("code", code);
                url = "https://mpos.merchant-console.example/CubeMPOSConsole/MemberConsume/querymember.do";
            }
            jsonRequest.put("page", page);
            jsonRequest.put("rowsPerPage", size);
            // The merchant ID is read afresh for each request, and a missing one is sent as an
            // empty string rather than left out.
            merchantID = SharedPreferencesUtil.getInstance(getActivity()).getKey("merchantID");
            if(CommonMethod.isEmpty(merchantID)){
                jsonRequest.put("merchantID", "");
            }else {
                jsonRequest.put("merchantID",merchantID);
            }
            VolleySingleton volleySingleton = VolleySingleton.getInstance(getActivity());
            volleySingleton.addJsonObjectRequest(listener, errorListener, jsonRequest,
                    url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The adapter and footer are created once, with the footer added before setAdapter. Every call
     * re-shows both list views.
     */
    private void createAdapter() {
        if (membersAdapter == null) {
            membersAdapter = new MembersAdapter(getActivity());
            addBottomLoading();// 添加底部加载
            lvQueryRecord.setAdapter(membersAdapter);
        }
        mpullListView.setVisibility(View.VISIBLE);
        lvQueryRecord.setVisibility(View.VISIBLE);
    }
    /**
     * @Description: 添加加载更多页脚
     */
    private void addBottomLoading() {
        // The footer-count check keeps the footer from being added twice. The footloading value
        // set here is overwritten by hasNextPage later in the same reply.
        if (!footloading && lvQueryRecord.getFooterViewsCount() == 0) {// 为0就是没加载
            lvQueryRecord.addFooterView(loadingLayout, null, false);
            footloading = true;
        }
        initBottomLoading();// 初始化加载页
    }

    /**
     * Loading state for the footer: the spinner is shown and the loading text is set.
     */
    private void initBottomLoading() {
        loadingLayout.findViewById(R.id.emptyProgress).setVisibility(
                View.VISIBLE);
        TextView tv = (TextView) loadingLayout.findViewById(R.id.emptyText);
        tv.setText(R.string.loading);
    }

    /**
     * Finished state for the footer: the spinner is hidden and the text turns gray.
     * initBottomLoading does not reset the color.
     */
    private void changeBottomLoading() {
        loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.GONE);
        TextView tv = (TextView) loadingLayout.findViewById(R.id.emptyText);
        tv.setText(R.string.all_data_loaded);
        tv.setTextColor(Color.GRAY);
    }

}
