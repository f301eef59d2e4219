/*
 * Shows a paged list of recent member consumption records in a pull-to-refresh list, loading ten
 * rows at a time as JSON through Volley. onCreateView builds the view once and requests page 0.
 * Pulling down requests page 0 again, and stopping a scroll at the bottom requests the page after
 * the last one received. Each successful reply sets currentPage from the server, clears the
 * adapter on page 0, appends the parsed rows, and sets the footer to loading or all-loaded from
 * hasNextPage. The listeners and reply callbacks share the responseArrived and footloading flags,
 * which keep scroll loads to one at a time and stop them after the last page.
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

public class RecentConsumeFragment extends QueryMemberFragment {
    private static final String TAG = RecentConsumeFragment.class.getSimpleName();

    private View rootView;// 缓存Fragment view

    private ListView lvQueryRecord;
    private MembersAdapter membersAdapter;
    /**
     * Total consumption text from the last successful reply; being static, it is shared by every
     * instance of this fragment.
     */
    public static String allCount = "0";
    private PullToRefreshListView mpullListView;
    /**
     * True while the visible window ends at the list's final item, as worked out in onScroll; it
     * is read when scrolling stops.
     */
    private boolean isRefreshFoot = false;
    /**
     * True while more pages can be loaded: set when the footer is first added, then overwritten
     * from each reply's hasNextPage, so a final page turns scroll loading off.
     */
    private boolean footloading = false;
    private LinearLayout loadingLayout;
    private TextView tv_nodata;
    private TextView emptyText;
    /**
     * Page number last reported by the server, starting at 0; the next scroll load asks for
     * currentPage + 1.
     */
    private int currentPage = 0;
    /**
     * Acts as a gate so only one page request is in flight from scrolling: cleared before a
     * next-page request and set again when any response, an error included, arrives.
     */
    private boolean responseArrived = false;
    /**
     * Search code; when non-empty, refresh and scroll requests pass it, which sends them to the
     * member query endpoint instead of the recent-consumption one.
     */
    private String code = null;
    String merchantID;
    /**
     * Rows parsed from the latest reply, appended to the adapter's data.
     */
    ArrayList<Members> listMember;
    String results;
    public static boolean success = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 判断RootView是否为空，若为空，重新从onInflater()中加载
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.activity_today_consume, null);
            tv_nodata=(TextView)rootView.findViewById(R.id.tv_consume_record_nodata);
            // Footer shown below the rows; it is attached to the list only when the adapter is
            // first created.
            loadingLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.loading_more_progressbar_footer, null);
            mpullListView = (PullToRefreshListView) rootView.findViewById(R.id.lv_query_consume_data);
            lvQueryRecord = mpullListView.getRefreshableView();

            initListener();
            // First load: page 0, ten rows, no search code.
            getListByCondition(null, currentPage, 10);
        } else {
            //从父类中移除当前视图
            ViewGroup parent = (ViewGroup) rootView.getParent();
            // A view can have only one parent, so the cached view is detached from its old
            // container before it is returned again.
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
                // Resetting to page 0 makes the reply clear the adapter before adding rows, so the
                // list is replaced rather than extended.
                currentPage = 0;
                // Returns the footer to its loading state in case an earlier last page switched it
                // to all-loaded.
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
                // Loads only when scrolling stops at the bottom while more pages remain and no
                // earlier request is pending. Clearing responseArrived first blocks repeat loads
                // until a reply or an error arrives. Because responseArrived starts false, no
                // scroll load can happen before the first request is answered.
                if (scrollState == SCROLL_STATE_IDLE) {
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

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The bottom is reached when the visible window ends at the last item, e.g. first
                // 5 plus 5 visible equals a total of 10; the total also counts header and footer
                // views.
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
                // Opens the consumption screen for the tapped member and finishes the host
                // activity.
                Intent intent = new Intent(getActivity(), ConsumeActivity.class);
               String memId = membersAdapter.listData.get(position).getMemberID();
                intent.putExtra("memId", memId);
                getActivity().startActivity(intent);
                getActivity().finish();
            }
        });
    }

    /**
     * Sends one page request. With a null code it goes to the recent-consumption endpoint;
     * otherwise it goes to the member query endpoint with the code added. The callbacks run later
     * on the main thread and update the list in place.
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
                    // Set as soon as a status is read, whatever its value, which reopens the gate
                    // for scroll loads.
                    responseArrived = true;
                    // Status 1 carries rows; status 2 swaps the list for the no-data text; any
                    // other status changes nothing but the gate.
                    if (status.equals("1")) {
                        allCount = response.getString("allconsume");
                        // Writes the total into a static view held by the hosting activity.
                        ConsumeManageActivity.allconsume.setText(allCount);
                                Gson gson = new Gson();
                                // This code is the method's parameter, not the field: search
                                // replies carry rows under memberList, recent ones under
                                // couponList.
                                if(code!=null){
                                    listMember = gson.fromJson(response.getString("memberList"), new TypeToken<ArrayList<Members>>() {
                                    }.getType());
                                }else {
                                    listMember = gson.fromJson(response.getString("couponList"), new TypeToken<ArrayList<Members>>() {
                                    }.getType());
                                }

                        // Taken from the reply rather than the request, so the next scroll load
                        // follows the server's page count.
                        currentPage = response.getInt("page");//当前页数
                        // Ensures the adapter and footer exist, and makes the list visible again
                        // if a status-2 reply hid it.
                        createAdapter();
                        // A page-0 reply replaces the list: old rows are cleared before the new
                        // ones are appended below, and any pull-to-refresh animation ends.
                        if (currentPage == 0) {
                            membersAdapter.listData.clear();
                            if(mpullListView.isRefreshing()) {
                                mpullListView.onRefreshComplete();
                            }
                            mpullListView.onRefreshComplete();
                        }
                        boolean b = response.getBoolean("hasNextPage");
                        LogUtils.d("hasNextPage==" + b);
                        // With more pages the footer shows loading; otherwise it reads all-loaded
                        // and footloading is false, so scrolling no longer requests.
                        if (b) {
                            initBottomLoading();
                            footloading = true;
                        } else {
                            footloading = false;
                            changeBottomLoading();
                        }
                        membersAdapter.listData.addAll(listMember);
                           membersAdapter.notifyDataSetChanged();
                    } else if (status.equals("2")) {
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
                hideProgressDialog();
                // Reopens the gate so a later scroll can retry the same page, since currentPage
                // was not advanced.
                responseArrived = true;
                if (mpullListView.isRefreshing()) {
                    mpullListView.onRefreshComplete();
                }

            }
        };

        try {
            String reqUrl ="https://mpos.example/CubeMPOSConsole/MemberConsume/queryRecentlyConsume.do";
            JSONObject req = new JSONObject();
            if (code != null) {
                req.put("code", code);
                reqUrl="https://mpos.example/CubeMPOSConsole/MemberConsume/querymember.do";
            }

            req.put("page", page);
            req.put("rowsPerPage", rowsPerPage);


            // Merchant id read from shared preferences; when CommonMethod.isEmpty reports it
            // empty, an empty string is sent so the field is always present.
            merchantID = SharedPreferencesUtil.getInstance(getActivity()).getKey("merchantID");
            if (!CommonMethod.isEmpty(merchantID)) {
                req.put("merchantID", merchantID);
            } else {
                req.put("merchantID", "");
            }

            // Queued on the shared Volley queue; lis or err runs when the reply or failure
            // arrives.
            VolleySingleton.getInstance(getActivity()).addJsonObjectRequest(lis, err, req, reqUrl);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the adapter on the first successful reply only, adding the footer before setAdapter;
     * every call also shows the list.
     */
    private void createAdapter() {
        if (membersAdapter == null) {
            membersAdapter = new MembersAdapter(getActivity());
            addBottomLoading();
            lvQueryRecord.setAdapter(membersAdapter);
        }
        mpullListView.setVisibility(View.VISIBLE);
        lvQueryRecord.setVisibility(View.VISIBLE);
    }

    private void addBottomLoading() {

        // Adds the footer once, as a non-selectable view; the footer-count check stops a second
        // call from adding it again.
        if (footloading == false && lvQueryRecord.getFooterViewsCount() == 0) {
            lvQueryRecord.addFooterView(loadingLayout, null, false);
            footloading = true;
        }
        initBottomLoading();
    }

    /**
     * Loading state: spinner visible and loading text.
     */
    private void initBottomLoading() {
        View view = loadingLayout.findViewById(R.id.emptyProgress);
        view.setVisibility(View.VISIBLE);
        TextView tv = (TextView) loadingLayout.findViewById(R.id.emptyText);
        tv.setText(R.string.loading);
    }

    /**
     * End state: spinner hidden and grey all-loaded text. initBottomLoading does not reset the
     * colour, so the grey remains after a refresh.
     */
    private void changeBottomLoading() {
        View view = loadingLayout.findViewById(R.id.emptyProgress);
        view.setVisibility(View.GONE);
        TextView tv = (TextView) loadingLayout.findViewById(R.id.emptyText);
        tv.setText(R.string.all_data_loaded);
        tv.setTextColor(Color.GRAY);
    }


}
