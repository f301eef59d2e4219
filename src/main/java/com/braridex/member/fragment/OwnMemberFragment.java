/*
 * Shows a paged, pull-to-refresh list of a merchant's members, fetched as JSON through Volley.
 * getListByCondition posts page, rowsPerPage, merchantID and an optional code to one of two
 * endpoints. Its success listener replaces the list when the server answers with page 0 and
 * appends rows otherwise. The scroll listener asks for currentPage + 1 once the last row is
 * visible. The flags responseArrived, footloading and isRefreshFoot are shared between these
 * listeners to pace requests. Tapping a row opens MemberRecordActivity, and a name returned from
 * it is written back into the same row.
 */
package com.braridex.member.fragment;

import android.app.Activity;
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

public class OwnMemberFragment extends SearchMemberFragment {

    private static final String TAG = OwnMemberFragment.class.getSimpleName();

    private ListView lvQueryRecord;
    private IntegraAdapter mIntegraAdapter;
    private LinearLayout loadingLayout;
    /**
     * True while the last list row, including the footer, is on screen; set by onScroll and read
     * when scrolling goes idle.
     */
    private boolean isRefreshFoot = false;
    /**
     * True while the server reports a further page; it gates scroll-triggered loads, and false
     * means the footer shows the all-loaded text.
     */
    private boolean footloading = false;
    /**
     * Page number from the last successful response, not from the request; the next scroll load
     * asks for this value plus one.
     */
    private int currentPage = 0;
    private PullToRefreshListView mpullListView;
    // Set once a response arrives; cleared when the next page is requested so it is not requested twice
    private boolean responseArrived = false;
    private TextView emptyText;
    public static final int REQUEST_SHOP_DETAIL = 1731;
    /**
     * Row index of the last tapped member, used by onActivityResult to update that same row.
     */
    private int currentPosition = 0;
    /**
     * Static, so it holds the last total reported by any instance, as the raw string from the
     * response's count field.
     */
    public static String allCount = "";
    String merchantID;
    private View rootView;
    private TextView tv_nodata;
    /**
     * When non-empty, both refresh and paging send it and use the querymember endpoint instead of
     * queryAllMember.
     */
    private String code = null;

    /**
     * Replaced with the attached activity in onAttach; used as the Context for inflating,
     * requests, toasts and intents.
     */
    private Context instance = this.getActivity();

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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached: the first call inflates it and requests page 0, and later
        // calls reuse it. A view can have only one parent, so the cached view is detached from its
        // old container before being returned.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_today_consume, null);
            tv_nodata = (TextView) rootView.findViewById(R.id.tv_coupon_record_nodata);
            // The footer is inflated here but added to the list only in addBottomLoading, when the
            // adapter is first created.
            loadingLayout = (LinearLayout) LayoutInflater.from(instance).inflate(R.layout.loading_more_progressbar_footer, null);
            mpullListView = (PullToRefreshListView) rootView.findViewById(R.id.lv_query_consume_data);
            lvQueryRecord = mpullListView.getRefreshableView();
            initListener();
            // The first load asks for page 0 with 10 rows per page; every later request uses the
            // same page size.
            getListByCondition(null, currentPage, 10);
        }else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private void initListener() {
        mpullListView.setPullToRefreshEnabled(true);
        mpullListView.setOnDownPullRefreshListener(new PullToRefreshBase.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Resetting to page 0 makes the success listener clear the list before adding
                // rows, so a refresh replaces the list instead of extending it.
                currentPage = 0;
                initBottomLoading();
                if (!CommonMethod.isEmpty(code)) {
                    getListByCondition(code, currentPage, 10);
                } else {
                    getListByCondition(null, currentPage, 10);
                }
            }

        });

        lvQueryRecord.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The next page is loaded only when scrolling stops with the last row visible, the
                // server has reported more pages, and the previous response has arrived. Clearing
                // responseArrived before the request keeps repeated idle events from asking for the same
                // page twice.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (isRefreshFoot && footloading) {
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isRefreshFoot) {
                            if (!CommonMethod.isEmpty(code)) {
                                if (responseArrived) {
                                    responseArrived = false;
                                    getListByCondition(code, currentPage + 1, 10);
                                }

                            } else {
                                if (responseArrived) {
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
                // For example, with first visible row 5, 5 visible rows and 10 in total, 5 + 5 ==
                // 10, so the bottom counts as reached.
                if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                    isRefreshFoot = true;
                } else {
                    isRefreshFoot = false;
                }
            }
        });

        lvQueryRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Remembered so the result of MemberRecordActivity can be applied to this row.
                currentPosition = position;
                Intent mIntent = new Intent();
                mIntent.setClass(instance, MemberRecordActivity.class);
                // The click position is used directly as an index into the adapter's listBean.
                mIntent.putExtra("memberId", mIntegraAdapter.listBean.get(position).getMemID());
                mIntent.putExtra("alias", mIntegraAdapter.listBean.get(position).getUserName());
                // The result comes back to onActivityResult under REQUEST_SHOP_DETAIL.
                startActivityForResult(mIntent, REQUEST_SHOP_DETAIL);
            }
        });
    }

    /**
     * A null code selects the all-members endpoint; the callers pass null whenever code is empty.
     * Page numbers start at 0. The request is asynchronous, and both listeners run when it
     * finishes.
     */
    private void getListByCondition(String code, final int page, int rowsPerPage) {
        showProgressDialog(null);
        VolleySingleton.getInstance(instance).getRequestQueue();
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressDialog();
                LogUtils.d(TAG, "response getListByCondition:" + response);
                try {
                    String status = response.getString("status");
                    // Set before the status is examined, so both a data response and a no-data
                    // response unblock the next scroll load.
                    responseArrived = true;
                    // Status "1" carries data and status "2" means no members; any other status
                    // only hides the progress dialog.
                    if (status.equals("1")) {
                        allCount = response.getString("count");
                        SearchMemberActivity.tv_count.setText(allCount);
                        Gson gson = new Gson();
                        ArrayList<ZeroBean> listMember = gson.fromJson(response.getString("memberList"), new TypeToken<ArrayList<ZeroBean>>() {
                        }.getType());
                        // Trace of a refresh: the request asks for page 0, and the server answers
                        // page 0 with 10 rows. The list is cleared, then those 10 rows are added.
                        // A later scroll load requests page 1 and appends to them.
                        currentPage = response.getInt("page");
                        // The adapter is created lazily on the first data response; this call also
                        // makes the list visible again after a no-data response hid it.
                        createAdapter();
                        if (currentPage == 0) {
                            mIntegraAdapter.listBean.clear();
                            if (mpullListView.isRefreshing()) {
                                mpullListView.onRefreshComplete();
                            }
                            mpullListView.onRefreshComplete();
                        }
                        // When hasNextPage is false, scroll loads stop and the footer shows the
                        // all-loaded text; when it is true, the footer shows the spinner.
                        boolean hasNext = response.getBoolean("hasNextPage");
                        if (hasNext) {
                            initBottomLoading();
                            footloading = true;
                        } else {
                            footloading = false;
                            changeBottomLoading();
                        }
                        mIntegraAdapter.listBean.addAll(listMember);
                        mIntegraAdapter.notifyDataSetChanged();
                    }else if (status.equals("2")){
                        // The list stays hidden until a later status "1" response calls
                        // createAdapter.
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


        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                hideProgressDialog();
                // Setting this on failure lets the user retry by scrolling to the bottom again; an
                // active pull refresh is also closed.
                responseArrived = true;
                if (mpullListView.isRefreshing()) {
                    mpullListView.onRefreshComplete();
                }
                System.out.println("error");
                Toast.makeText(instance, R.string.poor_network, Toast.LENGTH_LONG).show();
            }
        };
        try {
            String utl = "https://api.example/CubeMPOSConsole/merchant/membermanage/queryAllMember.do";
            JSONObject jsonRequest = new JSONObject();
            // The presence of a code decides both the body field and the endpoint.
            if (code != null) {
                jsonRequest.put("code", code);
                utl = "https://api.example/CubeMPOSConsole/merchant/membermanage/querymember.do";
            }
            jsonRequest.put("page", page);
            jsonRequest.put("rowsPerPage", rowsPerPage);
            // The merchant ID is read from shared preferences on every request; if it is missing
            // or empty, an empty string is sent.
            merchantID = SharedPreferencesUtil.getInstance(instance).getKey("merchantID");
            if(!CommonMethod.isEmpty(merchantID)){
                jsonRequest.put("merchantID", merchantID);
            }else {
                jsonRequest.put("merchantID", "");
            }
            VolleySingleton.getInstance(getActivity()).addJsonObjectRequest(successListener, errorListener, jsonRequest, utl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getActivity();
        // Only a RESULT_OK from the member record screen is handled; the "name" extra holds the
        // name edited there.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_SHOP_DETAIL:
                    String reName = data.getExtras().getString("name");
                    ZeroBean zeroBean = (ZeroBean) mIntegraAdapter.getItem(currentPosition);
                    // An empty returned name keeps the existing one; otherwise the row's bean gets
                    // the new name before it is put back into the adapter at the same position.
                    if (CommonMethod.isEmpty(reName)) {
                        reName = zeroBean.getUserName();
                    } else
                        zeroBean.setUserName(reName);
                    mIntegraAdapter.setItem(currentPosition, zeroBean);

                    break;
            }
        }
    }

    /**
     * Runs on each data response, but the adapter and footer are created only once. The footer is
     * added before setAdapter, which older Android versions require.
     */
    private void createAdapter() {
        if (mIntegraAdapter == null) {
            mIntegraAdapter = new IntegraAdapter(instance);
            addBottomLoading();
            lvQueryRecord.setAdapter(mIntegraAdapter);
        }
        mpullListView.setVisibility(View.VISIBLE);
        lvQueryRecord.setVisibility(View.VISIBLE);
    }

    private void addBottomLoading() {
        // The footer-count check keeps the footer from being added twice. footloading is set here,
        // but the success listener then overwrites it from hasNextPage.
        if (!footloading && lvQueryRecord.getFooterViewsCount() == 0) {
            lvQueryRecord.addFooterView(loadingLayout, null, false);
            footloading = true;
        }
        initBottomLoading();
    }

    /**
     * Ends paging visually: the spinner is hidden and the footer text switches to the all-loaded
     * message.
     */
    private void changeBottomLoading() {
        loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.GONE);
        TextView tv = (TextView) loadingLayout.findViewById(R.id.emptyText);
        tv.setText(R.string.all_data_loaded);
    }

    /**
     * Restores the footer's spinner and gray loading text after an all-loaded state, as on refresh
     * or when more pages remain.
     */
    private void initBottomLoading() {
        loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.VISIBLE);
        TextView tv = (TextView) loadingLayout.findViewById(R.id.emptyText);
        tv.setTextColor(Color.GRAY);
        tv.setText(R.string.loading);
    }
}
