/*
 * Shows one member's points records in a pull-to-refresh list that is filled page by page from a
 * JSON endpoint. onCreateView inflates the layout once and caches it. On that first call it wires
 * the listeners and requests page 0. The reply callback updates currentPage, footloading and
 * responseArrived, and the scroll listener reads those same fields to decide whether to request
 * the next page. The adapter and the "loading more" footer are created lazily on the first
 * successful reply, and hasNextPage switches the footer between its loading and all-loaded states.
 */
package com.braridex.member.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braridex.R;
import com.braridex.member.activity.MemberRecordActivity;
import com.braridex.member.adapter.ScoreRecordAdapter;
import com.braridex.member.lib.PullToRefreshBase;
import com.braridex.member.lib.PullToRefreshListView;
import com.braridex.member.model.ScoreRecord;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分记录
 *
 */
public class ScoreRecordFragment extends SuperRecordFragment{

    private static final String TAG = ScoreRecordFragment.class.getSimpleName();
    /**
     * Cached across onCreateView calls, so the inflated list and the rows already loaded survive
     * when the fragment's view is recreated.
     */
    private View rootView;
    private PullToRefreshListView mPullListView;
    private ListView lvRecord;
    private LinearLayout loadingLayout;
    public ScoreRecordAdapter adapter;
    /**
     * True while the last row is visible, as computed in onScroll; the idle-scroll check reads it.
     */
    private boolean isRefreshFoot = false;
    /**
     * Acts as the "another page exists" flag: it is set from hasNextPage in each successful reply,
     * and addBottomLoading also sets it when the footer is first attached.
     */
    private boolean footloading = false;
    /**
     * Starts false and becomes true on each reply or error. The scroll listener clears it when it
     * sends a request, so at most one scroll-triggered request is pending.
     */
    private boolean responseArrived = false;
    /**
     * Page to request next: after a successful reply it is the server's page plus one, e.g. reply
     * page 0 leaves 1. Pull-to-refresh sets it back to 0.
     */
    private int currentPage = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // First call: inflate, wire listeners, build the footer and start loading. The footer is
        // only attached to the list later, when the adapter is created.
        if(null == rootView) {

            rootView = inflater.inflate(R.layout.fragment_score_record,null);
            tv_consume_record_nodata = (TextView) rootView.findViewById(R.id.tv_score_record_nodata);
            initListener();
            loadingLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.loading_more_progressbar_footer, null);

            getRecordList();
            
        } else {

            // Later calls reuse the cached view, which must first leave its previous parent,
            // because a view that already has a parent cannot be added to another container.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if(null != parent) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    private void initListener() {
        mPullListView = (PullToRefreshListView) rootView.findViewById(R.id.lv_score_record_data);
        // The pull wrapper hosts an inner ListView: the scroll listener, footer and adapter go on
        // that inner list, and the refresh listener goes on the wrapper.
        lvRecord = mPullListView.getRefreshableView();
        mPullListView.setOnDownPullRefreshListener(new PullToRefreshBase.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Refresh restarts at page 0, so that reply clears the old rows. The footer is
                // reset to its loading look in case it last showed the all-loaded text.
                currentPage = 0;
                initBottomLoading();
                getRecordList();
            }
        });

        lvRecord.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Loads the next page only when scrolling stops at the bottom, another page
                // exists, and the last reply has arrived. Clearing responseArrived at once keeps a second
                // idle event from sending a duplicate request.
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isRefreshFoot && footloading && responseArrived) {
                    responseArrived = false;
                    getRecordListByCondition(MemberRecordActivity.memberId, currentPage, 10);
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Worked case: first visible 7, 3 visible and 10 in total gives 7 + 3 = 10, so the
                // list is at its end; any other sum clears the flag.
                if(firstVisibleItem + visibleItemCount == totalItemCount) {
                    isRefreshFoot = true;
                }else {
                    isRefreshFoot = false;
                }
            }
        });
    }

    private void getRecordList() {

        // Uses the member id held statically by MemberRecordActivity and a fixed page size of 10.
        getRecordListByCondition(MemberRecordActivity.memberId, currentPage, 10);
    }

    // Query the number of points of detailed records interface
    private void getRecordListByCondition(String memberId, int page, int size) {

        showProgressDialog("");

        VolleySingleton.getInstance(getActivity()).getRequestQueue();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                LogUtils.d(TAG, "response:" + response);

                hideProgressDialog();
                try {
                    // status arrives as a string and is parsed to an int; a non-numeric value
                    // throws NumberFormatException, which is caught and printed below.
                    int state = Integer.parseInt(response.getString("status"));
                    responseArrived = true;
                    if(1 == state) {
                        // The server's page is stored here and then incremented further down, so
                        // after this branch currentPage names the page to fetch next.
                        currentPage = response.getInt("page");
                        String jsonStr = response.getString("pointList");
                        Gson gson = new Gson();
                        ArrayList<ScoreRecord> listRecord = gson.fromJson(jsonStr, new TypeToken<ArrayList<ScoreRecord>>(){}.getType());

                        // Builds the adapter and attaches the footer on the first successful reply
                        // only; later replies reuse them.
                        createAdapter();

                        // Page 0 means a first load or a refresh: earlier rows are dropped, and
                        // the no-data text left by an earlier empty reply is hidden again.
                        if(currentPage == 0) {
                            // 清空集合
                            adapter.listRecord.clear();
                            tv_consume_record_nodata.setVisibility(View.GONE);
                            lvRecord.setVisibility(View.VISIBLE);
                            if (mPullListView.isRefreshing()) {
                                mPullListView.onRefreshComplete();
                            }
                        }

                        currentPage++;

                        mPullListView.onRefreshComplete();
                        // 是否还存在下一页 用于更改加载更多状态
                        boolean hasNext = response.getBoolean("hasNextPage");
                        // hasNextPage sets both the footer look and footloading. When it is false,
                        // the footer shows the all-loaded text and idle scrolls send no further
                        // requests.
                        if(hasNext) {
                            footloading = true;
                            initBottomLoading();
                        } else {
                            footloading = false;
                            changeBottomLoading();
                        }
                        // Rows are appended after the footer state is set; notifyDataSetChanged
                        // redraws the list with the new total.
                        adapter.listRecord.addAll(listRecord);
                        adapter.notifyDataSetChanged();
                    } else if(state == 2) {
                        // Status 2 is an empty result. The list is swapped for the no-data text
                        // only when currentPage is still 0, so an empty later page leaves the
                        // loaded rows on screen.
                        mPullListView.onRefreshComplete();
                        // 空数据处理：用于只有一页并且查询数据为空的情况
                        if(currentPage == 0) {
                            tv_consume_record_nodata.setVisibility(View.VISIBLE);
                            lvRecord.setVisibility(View.GONE);
                        }

                    } else if(state == 3){
                        // Status 3 only ends the refresh animation and logs the server's message;
                        // the rows already shown stay as they are.
                        mPullListView.onRefreshComplete();
                        // 显示异常信息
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
                LogUtils.d(TAG, error.toString());
                hideProgressDialog();
                // Setting responseArrived on failure lets the same page be requested again by
                // scrolling to the bottom once more, since currentPage and footloading are
                // unchanged.
                responseArrived = true;
                mPullListView.onRefreshComplete();
            }
        };

        try {
			// merchantID is read from shared preferences on each request and sent in the JSON body
			// together with the member id, page and page size.
			String merchantID = SharedPreferencesUtil.getInstance(getActivity()).getKey("merchantID");
			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put("memberID", memberId);
			jsonRequest.put("page", page);
			jsonRequest.put("rowsPerPage", size);
			jsonRequest.put("merchantID", merchantID);

			LogUtils.d(TAG, "积分记录：request json:" + jsonRequest.toString());
			// Only queues the request; the listener or the error listener above runs later with
			// its reply, after this method has returned.
			VolleySingleton.getInstance(getActivity()).addJsonObjectRequest(listener,
			        errorlistener, jsonRequest, "https://mpos.memberpay.example/CubeMPOSConsole/merchant/membermanage/memberPointList.do");
		} catch (JSONException e) {
			e.printStackTrace();
		}

    }

    private void createAdapter() {
        // adapter is null only before the first successful reply. The footer is added before
        // setAdapter, the order that older ListView versions require.
        if(adapter == null){
            adapter = new ScoreRecordAdapter(getActivity());
            addBottomLoading();
            lvRecord.setAdapter(adapter);
        }
    }

    private void addBottomLoading() {
        // The footer-count check keeps a second copy of the footer from being attached; the false
        // argument makes the footer row unselectable.
        if(!footloading && lvRecord.getFooterViewsCount() == 0) {
            lvRecord.addFooterView(loadingLayout, null, false);
            footloading = true;
        }
        initBottomLoading();
    }

    /**
     * Loading look: spinner shown and the loading text set. It is used on refresh, on first attach
     * and whenever a reply reports another page.
     */
    private void initBottomLoading() {
        // 底部loading
        loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.VISIBLE);
        TextView textView = (TextView) loadingLayout.findViewById(R.id.emptyText);
        textView.setText(R.string.loading);
    }

    /**
     * Used when hasNextPage is false: hides the spinner and shows the all-loaded text in the same
     * footer.
     */
    private void changeBottomLoading() {
        // 底部loading
        loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.GONE);
        TextView textView = (TextView) loadingLayout.findViewById(R.id.emptyText);
        textView.setText(R.string.all_data_loaded);
    }
}
