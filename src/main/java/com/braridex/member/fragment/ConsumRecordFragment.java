/*
 * Shows a member's consumption records as a paged pull-to-refresh list filled from a JSON endpoint
 * through Volley. onCreateView builds the view once, wires the listeners and requests page 0;
 * later calls only detach the cached view. Pulling down resets to page 0 and reloads, and stopping
 * at the list's end requests currentPage when the footer is active and the last reply has been
 * handled. Each successful reply replaces or extends the adapter's rows and sets the footer to a
 * loading or all-loaded state from hasNextPage. The flags isRefreshFoot, footloading and
 * responseArrived together gate the next page request.
 */
package com.braridex.member.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braridex.R;
import com.braridex.member.activity.ConsumeRecordDetailActivity;
import com.braridex.member.activity.MemberRecordActivity;
import com.braridex.member.adapter.ConsumeRecordAdapter;
import com.braridex.member.lib.PullToRefreshBase;
import com.braridex.member.lib.PullToRefreshListView;
import com.braridex.member.model.ConsumeRecord;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsumRecordFragment extends SuperRecordFragment {
    private static final String TAG = ConsumRecordFragment.class.getSimpleName();

    private View rootView;
    private PullToRefreshListView mPullListView;
    private ListView lvRecord;
    private boolean isRefreshFoot = false;   // 特别标记：当前当表滚动到底时，为true，否则为false
    private boolean footloading = false;    // 标记：当footerview添加到listview后，为ture，删除后为false
    private boolean responseArrived = false;   // 标记：当列表加载判断滚动状态时，为真，否则为false,
    private LinearLayout loadingLayout;
    /**
     * Index of the next page to request; onResponse takes the server's page and adds one, so after
     * page 0 arrives it holds 1.
     */
    private int currentPage = 0;
    public ConsumeRecordAdapter adapter;
    private ArrayList<ConsumeRecord> listRecord;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the view and fires the first request only once; a reused view must be removed
        // from its old parent before it is returned again, or adding it to the new container
        // fails.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_consume_record, null);
            LayoutInflater.from(getActivity());
            tv_consume_record_nodata = (TextView) rootView.findViewById(R.id.tv_consume_record_nodata);
            initListener();
            // The footer is inflated here but attached to the list only in createAdapter, after
            // the first successful reply.
            loadingLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.loading_more_progressbar_footer, null);
            getConsumeRecordList();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }


    private void initListener() {
        mPullListView = (PullToRefreshListView) rootView.findViewById(R.id.lv_consume_record_data);
        lvRecord = mPullListView.getRefreshableView();
        // 给listView设定监听器
        mPullListView.setOnDownPullRefreshListener(new PullToRefreshBase.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Resetting to 0 makes onResponse clear the old rows before adding the fresh ones.
                currentPage = 0;
                initBottomLoading();
                getConsumeRecordList();
            }
        });
        lvRecord.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Requests more only when idle at the bottom, while the footer says more data
                // exists, and after the previous reply; clearing responseArrived stops a second
                // request until this one returns.
                if (scrollState == SCROLL_STATE_IDLE && isRefreshFoot && footloading) { // 判断滚动到底部
                    if (responseArrived == true) {
                        responseArrived = false;
                        getRecordListByCondition(MemberRecordActivity.memberId, currentPage, 10);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 当所有的条目==当前首个可见条目+可见条目数的时候，就认为其触底
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    isRefreshFoot = true;
                } else {
                    isRefreshFoot = false;
                }
            }
        });

        lvRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < adapter.listRecord.size()) {   // 防止点击齐平脚布局时跳转    
                    Intent intent = new Intent();
                    intent.putExtra("record", adapter.listRecord.get(position));
                    intent.setClass(getActivity(), ConsumeRecordDetailActivity.class);
                    startActivity(intent);
                }
            }
        });
    }


    // 获取会员消费记录
    private void getConsumeRecordList() {
        getRecordListByCondition(MemberRecordActivity.memberId, currentPage, 10);
    }

    /**
     * Shows the loading overlay, then posts the query as JSON; ROWSPERPAGE is the page size, 10
     * from both callers. Both listeners hide the overlay and set responseArrived, so scroll paging
     * can resume after success or failure.
     */
    private void getRecordListByCondition(String memberId, int page, int ROWSPERPAGE) {
        showProgressDialog(null);
        VolleySingleton.getInstance(getActivity()).getRequestQueue();
        Response.Listener<JSONObject> succeedListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.d(TAG, "response:" + response);
                hideProgressDialog();
                try {
                    // status comes as a string; a non-numeric value goes to the catch below before
                    // responseArrived is set.
                    int state = Integer.parseInt(response.getString("status"));
                    responseArrived = true;
                    if (1 == state) {
                        // For example a reply with page 2 leaves currentPage at 3 after the
                        // increment below, and the next bottom scroll sends 3.
                        currentPage = response.getInt("page");
                        String jsonStr = response.getString("consumeList");
                        Gson gson = new Gson();
                        ArrayList<ConsumeRecord> listRecord = gson.fromJson(jsonStr, new TypeToken<ArrayList<ConsumeRecord>>() {
                        }.getType());
                        // Creates the adapter and attaches the footer on the first success only;
                        // later calls do nothing.
                        createAdapter();
                        // Page 0 means a fresh load, so earlier rows are dropped and the no-data
                        // text is hidden.
                        if (currentPage == 0) {
                            adapter.listRecord.clear();
                            tv_consume_record_nodata.setVisibility(View.GONE);
                            lvRecord.setVisibility(View.VISIBLE);
                            if (mPullListView.isRefreshing()) {
                                mPullListView.onRefreshComplete();
                            }
                        }
                        currentPage++;
                        mPullListView.onRefreshComplete();
                        // true keeps the spinner and allows scroll loading; false shows the
                        // all-loaded text and stops further scroll requests.
                        boolean hasNext = response.getBoolean("hasNextPage");
                        if (hasNext) {
                            footloading = true;
                            initBottomLoading();
                        } else {
                            footloading = false;
                            changeBottomLoading();
                        }

                        // Rows are appended after the page-0 clear above, so a refresh never mixes
                        // old and new pages.
                        adapter.listRecord.addAll(listRecord);
                        adapter.notifyDataSetChanged();
                    } else if (2 == state) {
                        // Status 2 on the first page shows the no-data text instead of the list.
                        if (currentPage == 0) {
                            tv_consume_record_nodata.setVisibility(View.VISIBLE);
                            lvRecord.setVisibility(View.GONE);
                        }
                        mPullListView.onRefreshComplete();
                    } else if (state == 3) {
                        // Status 3 only ends the refresh and logs the server's message; the list
                        // stays as it was.
                        mPullListView.onRefreshComplete();
                        LogUtils.d(TAG, response.getString("message"));
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
        Response.ErrorListener errorlistener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressDialog();
                responseArrived = true;
                // On failure the rows and currentPage are unchanged, so the same page can be
                // requested again on the next bottom scroll.
                if (mPullListView.isRefreshing()) {
                    mPullListView.onRefreshComplete();
                }
            }

        };
        try {
            SharedPreferencesUtil sharedPreferencesUtil = SharedPreferencesUtil
                    .getInstance(getActivity());
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("memberID", memberId);
            jsonRequest.put("page", page);
            jsonRequest.put("rowsPerPage", ROWSPERPAGE);
            // merchantID is read from shared preferences, not passed in by the caller.
            jsonRequest.put("merchantID", sharedPreferencesUtil.getKey("merchantID"));
            LogUtils.d(TAG, "消费记录：request json:" + jsonRequest.toString());
            VolleySingleton.getInstance(getActivity()).addJsonObjectRequest(succeedListener,
                    errorlistener, jsonRequest,
                    "https://mpos.console.example/CubeMPOSConsole/merchant/membermanage/memberConsumeList.do");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void createAdapter() {
        if (adapter == null) {
            adapter = new ConsumeRecordAdapter((getActivity()));
            addBottomLoading();
            lvRecord.setAdapter(adapter);
        }
    }

    private void addBottomLoading() {
        // The footer is added at most once and before setAdapter in createAdapter; isSelectable
        // false keeps it from acting as a row, and the click handler also ignores positions past
        // the data.
        if (!footloading && lvRecord.getFooterViewsCount() == 0) {

            lvRecord.addFooterView(loadingLayout, null, false);

            footloading = true;
        }
        initBottomLoading();
    }

    private void initBottomLoading() {
        // Loading state: spinner visible with the loading text.
        loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.VISIBLE);
        ((TextView) loadingLayout.findViewById(R.id.emptyText)).setText(R.string.loading);
    }

    private void changeBottomLoading() {
        // End state once hasNextPage is false: spinner hidden, all-loaded text shown.
        loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.GONE);
        ((TextView) loadingLayout.findViewById(R.id.emptyText)).setText(R.string.all_data_loaded);
    }
}
