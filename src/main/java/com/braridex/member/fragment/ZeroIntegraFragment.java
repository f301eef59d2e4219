/*
 * Shows a paged list of members in a pull-to-refresh list, loading ten rows per request from a
 * merchant member service. onCreateView inflates the view once and starts the first load of page
 * 0. Pulling down reloads page 0, and scrolling to the bottom while idle asks for the page after
 * currentPage. getListByCondition posts the request, and its response listener either replaces or
 * extends the adapter's rows and switches the footer between loading and all-loaded. The flags
 * isRefreshFoot, footloading and responseArrived together make scroll paging wait for the previous
 * reply, and tapping a row opens the points screen for that member.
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
import com.braridex.member.activity.AddIntegralActivity;
import com.braridex.member.activity.AddPointsActivity;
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

public class ZeroIntegraFragment extends AddIntegraFragment {

    private static final String TAG = ZeroIntegraFragment.class.getSimpleName();
    private View rootView;
    private PullToRefreshListView mpullListView;
    /**
     * True while the list is scrolled so that its last item is visible; set by onScroll.
     */
    private boolean isRefreshFoot = false;
    /**
     * True when the server reported another page, which lets an idle scroll at the bottom fetch
     * it; addBottomLoading also sets it.
     */
    private boolean footloading = false;
    private LinearLayout loadingLayout;
    private TextView emptyText;
    private TextView tv_nodata;
    private String merchantID;
    private IntegraAdapter mIntegraAdapter;
    /**
     * Page number last returned by the server, not the one requested; the next scroll load asks
     * for currentPage + 1.
     */
    private int currentPage = 0;
    private ListView lvQueryRecord;
    /**
     * Member count from the latest successful reply, shared statically and shown in
     * AddIntegralActivity's counter; it stays "0" until a reply arrives.
     */
    public static String allCont = "0";
    /**
     * Cleared before each scroll-triggered load and set again by either listener, so no further
     * page is requested while one is pending; it starts false, so scrolling cannot page before the
     * first reply.
     */
    private boolean responseArrived = false;
    /**
     * Search code; when non-empty, loads go to the member query endpoint with this code instead of
     * the zero-point list.
     */
    private String code = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built and the first page loaded only once; later calls reuse it, so the
        // loaded rows survive.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.listview_activity_addpoint, null);
            tv_nodata = (TextView) rootView.findViewById(R.id.tv_addpoint_record_nodata);
            loadingLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.loading_more_progressbar_footer, null);
            mpullListView = (PullToRefreshListView) rootView.findViewById(R.id.lv_addpoint_data);
            lvQueryRecord = mpullListView.getRefreshableView();
            initListener();
            getListByCondition(null, currentPage, 10);
        } else {
            // A reused view may still be attached to the previous container, and adding a view
            // that already has a parent throws, so it is detached first.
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
                // Pull-down restarts from page 0, and the footer goes back to its loading look in
                // case it showed that all data was loaded.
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
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Loads the next page only when scrolling stops with the last row in view, the
                // server reported more pages, and no earlier request is pending.
                if (scrollState == SCROLL_STATE_IDLE && isRefreshFoot && footloading) {
                    if (!CommonMethod.isEmpty(code))
                    {
                        if (responseArrived)
                        {
                            responseArrived = false;
                            getListByCondition(code,currentPage + 1,10);
                        }
                    }
                    else {
                        if (responseArrived) {
                            responseArrived = false;
                            getListByCondition(null, currentPage + 1, 10);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, with rows 20 to 29 visible (first 20, count 10) out of 30 total, 20
                // + 10 equals 30, so the bottom is reached.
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
                Intent intent = new Intent(getActivity(), AddPointsActivity.class);
                String memID=mIntegraAdapter.listBean.get(position).getMemID();
                intent.putExtra("memID",memID);
                startActivity(intent);
            }
        });
    }


    private void getListByCondition(String code, int page, int pageSize) {

        // A progress dialog is shown for every request, and both listeners hide it.
        showProgressDialog(null);

        VolleySingleton.getInstance(getActivity()).getRequestQueue();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressDialog();
                LogUtils.d("response getListByCondition:" + response);
                try {
                    String status = response.getString("status");
                    responseArrived = true;

                    if (status.equals("1")) {
                        // The total count is written to both the static field and
                        // AddIntegralActivity's counter view.
                        allCont = response.getString("count");
                        AddIntegralActivity.tv_count.setText(allCont);
                        Gson gson = new Gson();
                        java.lang.reflect.Type listType = new TypeToken<ArrayList<ZeroBean>>() {
                        }.getType();
                        ArrayList<ZeroBean> listMember = gson.fromJson(response.getString("memberList"), listType);
                        // The page is taken from the reply, so currentPage follows what the server
                        // actually returned.
                        currentPage = response.getInt("page");
                        createAdapter();
                        // Page 0 means a fresh load or a pull-down refresh, so existing rows are
                        // dropped before the new ones are appended below.
                        if (currentPage == 0) {
                            mIntegraAdapter.listBean.clear();
                            if (mpullListView.isRefreshing()) {
                                mpullListView.onRefreshComplete();
                            }
                            mpullListView.onRefreshComplete();
                        }
                        // hasNextPage decides the footer: either a spinner with the loading text
                        // and paging enabled, or no spinner and the all-data-loaded text with
                        // paging stopped.
                        boolean hasNext = response.getBoolean("hasNextPage");
                        if (hasNext) {
                            initBottomLoading();
                            footloading = true;
                        } else {
                            footloading = false;
                            changeBottomLoading();
                        }
                        // Rows are appended, so page 1 after page 0 shows 20 rows when each page
                        // holds 10.
                        mIntegraAdapter.listBean.addAll(listMember);
                        mIntegraAdapter.notifyDataSetChanged();
                    } else if (status.equals("3")) {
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
                responseArrived = true;
                if (mpullListView.isRefreshing()) {
                    mpullListView.onRefreshComplete();
                }
                // A detached fragment has no activity and getString would throw then, so the toast
                // is skipped.
                if (getActivity() == null) {
                    return;
                }
                System.out.println("error");
                Toast.makeText(getActivity(), getString(R.string.poor_network), Toast.LENGTH_LONG).show();
            }
        };
        try {
        String url = "https://mpos.merchant-api.example/CubeMPOSConsole/merchant/membermanage/queryZeroPointMember.do";

        JSONObject jsonObject = new JSONObject();
        // A non-null code switches to the member query endpoint and adds the code to the body;
        // otherwise the zero-point member list is requested.
        if (code!=null) {
            jsonObject.put("code", code);
            url = "https://mpos.merchant-api.example/CubeMPOSConsole/merchant/membermanage/querymember.do";
        }
        // For page 2 and size 10, the body holds page 2, rowsPerPage 10 and merchantID, plus code
        // when searching.
        jsonObject.put("page", page);
        jsonObject.put("rowsPerPage", pageSize);

            merchantID = SharedPreferencesUtil.getInstance(getActivity()).getKey("merchantID");
            // A missing merchant ID is sent as an empty string rather than left out.
            if (CommonMethod.isEmpty(merchantID)) {
                jsonObject.put("merchantID", "");
            } else {
                jsonObject.put("merchantID", merchantID);
            }
            VolleySingleton.getInstance(getActivity()).addJsonObjectRequest(listener, errorListener, jsonObject, url);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void createAdapter() {
        // The adapter is created once, and the footer is added before setAdapter because older
        // ListView versions reject footers added after an adapter is set.
        if (mIntegraAdapter == null) {
            mIntegraAdapter = new IntegraAdapter(getActivity());
            addBottomLoading();
            lvQueryRecord.setAdapter(mIntegraAdapter);
        }
        // Visibility is restored each time because status 3 hides the list.
        mpullListView.setVisibility(View.VISIBLE);
        lvQueryRecord.setVisibility(View.VISIBLE);
    }

    private void addBottomLoading() {
        // Adds the non-selectable footer only when none is present, then marks paging as
        // available.
        if (!footloading && lvQueryRecord.getFooterViewsCount() == 0) {
            lvQueryRecord.addFooterView(loadingLayout, null, false);
            footloading = true;
        }
        initBottomLoading();
    }

    private void changeBottomLoading() {
        // Used when the server has no further pages: the spinner is hidden and the all-data-loaded
        // text is shown.
        View loadMoreProgress = loadingLayout.findViewById(R.id.emptyProgress);
        loadMoreProgress.setVisibility(View.GONE);
        TextView loadingInfor = (TextView) loadingLayout.findViewById(R.id.emptyText);
        loadingInfor.setText(R.string.all_data_loaded);
    }

    private void initBottomLoading() {
        // Restores the footer's loading look: a visible spinner and gray loading text.
        View loadMoreProgress = loadingLayout.findViewById(R.id.emptyProgress);
        loadMoreProgress.setVisibility(View.VISIBLE);
        TextView loadingInfor = (TextView) loadingLayout.findViewById(R.id.emptyText);
        loadingInfor.setTextColor(Color.GRAY);
        loadingInfor.setText(R.string.loading);
    }
}
