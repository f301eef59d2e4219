/*
 * Shows a paged list of recent members in a pull-to-refresh list, loading ten rows at a time as
 * JSON through Volley, and lets a tapped member's record screen send back a changed name.
 * onCreateView builds the view once and requests page 0. Pulling down requests page 0 again, and
 * stopping a scroll at the bottom requests the page after the last one received. Each successful
 * reply sets currentPage from the server, clears the adapter on page 0, appends the rows, and sets
 * the footer from hasNextPage. currentPosition ties a tap to the later onActivityResult that edits
 * that row.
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
import com.braridex.member.activity.MemberRecordActivity;
import com.braridex.member.activity.SearchMemberActivity;
import com.braridex.member.adapter.IntegraAdapter;
import com.braridex.member.lib.PullToRefreshBase;
import com.braridex.member.lib.PullToRefreshListView;
import com.braridex.member.model.ZeroBean;
import com.braridex.member.utils.CommonMethod;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RecentMemberFragment extends SearchMemberFragment {
    private static final String TAG = RecentMemberFragment.class.getSimpleName();
    /**
     * Request code for the member record screen; onActivityResult acts only on this code.
     */
    public static final int REQUEST_SHOP_DETAIL = 1731;
    private View rootView;// 缓存Fragment view

    private ListView lvQueryRecord;
    private IntegraAdapter mIntegraAdapter;
    /**
     * Member count text from the last successful reply; static, so it is shared by all instances.
     */
    public static String allCount = "0";
    private PullToRefreshListView mpullListView;
    /**
     * True while the visible window ends at the final item, as set in onScroll.
     */
    private boolean isRefreshFoot = false;
    /**
     * True while more pages may be loaded: set when the footer is added, then replaced by each
     * reply's hasNextPage.
     */
    private boolean footloading = false;
    private LinearLayout loadingLayout;
    private TextView tv_nodata;
    private TextView emptyText;
    /**
     * Page last reported by the server, starting at 0; scroll loads ask for currentPage + 1.
     */
    private int currentPage = 0;
    /**
     * Position of the last tapped row, used when the record screen returns a new name.
     */
    private int currentPosition = 0;
    /**
     * Gates next-page loads: cleared before a scroll request and set again on any response,
     * an error included.
     */
    private boolean responseArrived = false;
    /**
     * Search code; when non-empty, requests carry it and go to the member query endpoint.
     */
    private String code = null;
    String merchantID;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 判断RootView是否为空，若为空，重新从onInflater()中加载
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.activity_today_consume, null);
            tv_nodata=(TextView)rootView.findViewById(R.id.tv_coupon_record_nodata);
            loadingLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.loading_more_progressbar_footer, null);
            mpullListView = (PullToRefreshListView) rootView.findViewById(R.id.lv_query_consume_data);
            lvQueryRecord = mpullListView.getRefreshableView();
            // Draws a divider above the loading footer.
            lvQueryRecord.setFooterDividersEnabled(true);
            initListener();
            // First load: page 0, ten rows, no search code.
            getListByCondition(null, currentPage, 10);
        } else {
            //从父类中移除当前视图
            ViewGroup parent = (ViewGroup) rootView.getParent();
            // A view can have only one parent, so the cached view is detached before it is
            // returned again.
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private void initListener() {
        // 下拉刷新,设置为允许下拉刷新
        mpullListView.setPullToRefreshEnabled(true);
        mpullListView.setOnDownPullRefreshListener(new PullToRefreshBase.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Page 0 makes the reply clear old rows, so the list is replaced.
                currentPage = 0;
                // Resets the footer to loading in case the last page had set it to all-loaded.
                initBottomLoading();
                if(!CommonMethod.isEmpty(code)){
                    getListByCondition(code, currentPage, 10);
                }else {
                    getListByCondition(null, currentPage, 10);
                }
            }
        });

        lvQueryRecord.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // A next page is requested only when scrolling stops at the bottom, more pages
                    // remain and the previous request has been answered. The gate is cleared first
                    // so repeated idle events send no duplicates; it starts false, so nothing
                    // loads before the first reply.
                    if (isRefreshFoot) {
                        if (isRefreshFoot && footloading) {
                            if (!CommonMethod.isEmpty(code)) {
                                if (responseArrived) {
                                    responseArrived = false;
                                    getListByCondition(code, currentPage + 1, 10);
                                }
                            } else {
                                if(responseArrived) {
                                    responseArrived = false;
                                    getListByCondition(null, currentPage + 1, 10);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Bottom when the window ends at the last item, e.g. first 5 plus 5 visible equals
                // a total of 10; header and footer views count in the total.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    isRefreshFoot = true;
                } else {
                    isRefreshFoot = false;

                }
            }

        });

        /**
         * 为 listview 设置监听
         */
        lvQueryRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Kept so onActivityResult knows which row to update.
                currentPosition = position;
                Intent intent = new Intent();
                intent.setClass(getActivity(), MemberRecordActivity.class);
                intent.putExtra("memberId",mIntegraAdapter.listBean.get(position).getMemID());
                intent.putExtra("alias",mIntegraAdapter.listBean.get(position).getUserName());
                // Opens the member record screen with the member's id and name; its result returns
                // to onActivityResult under REQUEST_SHOP_DETAIL.
                startActivityForResult(intent,REQUEST_SHOP_DETAIL);
            }
        });
    }

    /**
     * Sends one page request: without a code to the recent-member endpoint, with a code to the
     * member query endpoint.
     */
    private void getListByCondition(String code, int page, int rowsPerPage) {
        showProgressDialog(null);
        VolleySingleton.getInstance(getActivity()).getRequestQueue();
        Response.Listener<JSONObject> lis = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressDialog();
                LogUtils.d(TAG, "response getListByCondition:" + response);
                try {
                    String status = response.getString("status");
                    // Set once a status is read, whatever its value, reopening the scroll gate.
                    responseArrived = true;
                    if (status.equals("1")) {
                        LogUtils.d(TAG,"会员请求成功");
                            allCount = response.getString("count");
                            // Writes the count into a static view held by the search activity.
                            SearchMemberActivity.tv_count.setText(allCount);
                            Gson gson = new Gson();
                            // Rows are read from memberList whether or not a code was sent.
                            ArrayList<ZeroBean> listMember = gson.fromJson(response.getString("memberList"), new TypeToken<ArrayList<ZeroBean>>() {
                            }.getType());
                            // The server's page, not the requested one, drives the next scroll
                            // load.
                            currentPage = response.getInt("page");//当前页数
                            // Creates the adapter and footer on first use and shows the list again
                            // if a status-2 reply hid it.
                            createAdapter();
                        // A page-0 reply clears old rows before the new ones are added, and ends
                        // any refresh animation.
                        if (currentPage == 0) {
                            mIntegraAdapter.listBean.clear();
                            if(mpullListView.isRefreshing()) {
                                mpullListView.onRefreshComplete();
                            }
                            mpullListView.onRefreshComplete();
                        }
                            boolean b = response.getBoolean("hasNextPage");
                            // With more pages the footer shows loading; otherwise it shows
                            // all-loaded and footloading is false, which stops scroll loads.
                            if (b) {
                                initBottomLoading();
                                footloading = true;
                            } else {
                                footloading = false;
                                changeBottomLoading();
                            }
                            mIntegraAdapter.listBean.addAll(listMember);
                        mIntegraAdapter.notifyDataSetChanged();



                    } else if (status.equals("2")) {
                        // Status 2 means no records: the list is hidden and the no-data text
                        // shown.
                        mpullListView.setVisibility(View.GONE);
                        lvQueryRecord.setVisibility(View.GONE);
                        tv_nodata.setVisibility(View.VISIBLE);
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

        Response.ErrorListener err = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // When the fragment is detached, getActivity is null and the error is ignored,
                // because the toast and getResources need an attached activity; the gate then
                // stays closed.
                if(getActivity() != null ) {
                    hideProgressDialog();
                    // Reopens the gate so a later scroll retries the same page, since currentPage
                    // was not advanced.
                    responseArrived = true;
                    if (mpullListView.isRefreshing()) {
                        mpullListView.onRefreshComplete();
                    }
                    System.out.println("error");
                    Toast.makeText(getActivity(), getResources().getString(R.string.poor_network), Toast.LENGTH_LONG).show();
                }
            }
        };

        try {
            String reqUrl ="https://mpos.example/CubeMPOSConsole/merchant/membermanage/queryRecentlyMember.do";
            JSONObject req = new JSONObject();
            if (code != null) {
                req.put("code", code);
                reqUrl="https://mpos.example/CubeMPOSConsole/merchant/membermanage/querymember.do";
            }

            req.put("page", page);
            req.put("rowsPerPage", rowsPerPage);
            // Merchant id from shared preferences; an empty string is sent when
            // CommonMethod.isEmpty reports it empty.
            merchantID = SharedPreferencesUtil.getInstance(getActivity()).getKey("merchantID");
            if (!CommonMethod.isEmpty(merchantID)) {
                req.put("merchantID", merchantID);
            } else {
                req.put("merchantID", "");
            }
            VolleySingleton.getInstance(getActivity()).addJsonObjectRequest(lis, err, req, reqUrl);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for the record request changes the list.
        if (resultCode == getActivity().RESULT_OK) {
            switch (requestCode) {
                case REQUEST_SHOP_DETAIL:
                    // When CommonMethod.isEmpty reports the returned name empty, the row keeps its
                    // current user name; otherwise the new name is written into the tapped row and
                    // passed to setItem.
                    String reName = data.getExtras().getString("name");
                    ZeroBean zeroBean = (ZeroBean)mIntegraAdapter.getItem(currentPosition);
                if(CommonMethod.isEmpty(reName)){
                    reName = zeroBean.getUserName();
                }
                    zeroBean.setUserName(reName);
                    mIntegraAdapter.setItem(currentPosition, zeroBean);
                    break;
            }
        }
    }
    /**
     * Creates the adapter once, adding the footer before setAdapter; each call makes the list
     * visible.
     */
    private void createAdapter() {
        if (mIntegraAdapter == null) {
            mIntegraAdapter = new IntegraAdapter(getActivity());
            addBottomLoading();
            lvQueryRecord.setAdapter(mIntegraAdapter);
        }
        mpullListView.setVisibility(View.VISIBLE);
        lvQueryRecord.setVisibility(View.VISIBLE);
    }

    private void addBottomLoading() {

        // The footer-count check keeps the non-selectable footer from being added twice.
        if (footloading == false && lvQueryRecord.getFooterViewsCount() == 0) {
            lvQueryRecord.addFooterView(loadingLayout, null, false);
            footloading = true;
        }
        initBottomLoading();
    }

    /**
     * End state: spinner hidden and all-loaded text, with the grey colour left as
     * initBottomLoading set it.
     */
    private void changeBottomLoading() {
        View view = loadingLayout.findViewById(R.id.emptyProgress);
        view.setVisibility(View.GONE);
        TextView tv = (TextView) loadingLayout.findViewById(R.id.emptyText);
        tv.setText(R.string.all_data_loaded);
    }

    /**
     * Loading state: spinner visible and grey loading text, set on every call.
     */
    private void initBottomLoading() {
        View view = loadingLayout.findViewById(R.id.emptyProgress);
        view.setVisibility(View.VISIBLE);
        TextView tv = (TextView) loadingLayout.findViewById(R.id.emptyText);
        tv.setTextColor(Color.GRAY);
        tv.setText(R.string.loading);
    }



}
