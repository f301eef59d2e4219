/*
 * Lists today's birthday members, or the results of a member search by code, in a pull-to-refresh
 * list loaded page by page. The first view creation requests page 0 of the birthday list.
 * Pull-to-refresh and idle scrolling at the bottom request pages using shared fields: currentPage
 * holds the page the server last returned, footloading mirrors hasNextPage, and responseArrived
 * allows one pending request. A successful reply also writes the total count into
 * AddIntegralActivity's static count view. Tapping a row opens AddPointsActivity for that member.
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

/**
 * 今日生日会员
 *
 */
public class TodayBrMemberFragment extends AddIntegraFragment{
	
	private static final String TAG = TodayBrMemberFragment.class.getSimpleName();
	private View rootView; 
	private ListView lvQueryRecord;
    private LinearLayout loadingLayout;
    private IntegraAdapter mIntegraAdapter;
    private boolean isRefreshFoot = false;
    private boolean footloading = false;
    private PullToRefreshListView mpullListView;
    /**
     * Holds the page the server last returned, not the next one; paging adds 1, so a reply with
     * page 2 makes the next scroll request page 3.
     */
    private int currentPage = 0;
    private TextView emptyText;
    private TextView tv_nodata;
    /**
     * Starts false and becomes true on every reply or error; the scroll listener clears it when
     * sending, which keeps a second idle event from sending a duplicate request.
     */
    private boolean responseArrived = false;
    /**
     * Reloaded from shared preferences on every request.
     */
    String merchantID;
    /**
     * Static, so the last member count is shared by every instance and reused when a later reply
     * has status 3; it is "0" until a successful reply arrives.
     */
    public static String allCount  = "0";
    /**
     * When non-empty, refresh and paging query the member-search endpoint with this code instead
     * of the birthday list.
     */
    private String code = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        if(null == rootView) {

        	// First call: inflate the layout and footer, find the list and request page 0 of the
        	// birthday list. Later calls only detach the cached view from its old parent.
        	rootView = inflater.inflate(R.layout.listview_activity_addpoint, null);
        	tv_nodata = (TextView) rootView.findViewById(R.id.tv_addpoint_record_nodata);
            loadingLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.loading_more_progressbar_footer, null);
            mpullListView = (PullToRefreshListView) rootView.findViewById(R.id.lv_addpoint_data);
            lvQueryRecord = mpullListView.getRefreshableView();
            initListener();
            getListByCondition(null, currentPage, 10);

        } else {

            ViewGroup parent = (ViewGroup) rootView.getParent();
            if(null != parent) {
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

                currentPage = 0;
                initBottomLoading();
                // Only a non-empty code is passed on, so an empty string behaves like null and
                // selects the birthday endpoint in getListByCondition.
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

                // Requests currentPage + 1 because here currentPage holds the server's last
                // returned page and is not advanced on success. The responseArrived flag is cleared first
                // so only one next-page request is in flight.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isRefreshFoot && footloading) {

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

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Worked case: first visible 6, 4 visible and 10 in total gives 6 + 4 = 10, so the
                // list is at its end; any other sum clears the flag.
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

                // Opens AddPointsActivity for the tapped row, passing that member's memID from the
                // adapter's list as an extra.
                Intent intent = new Intent(getActivity(), AddPointsActivity.class);
                String memID = mIntegraAdapter.listBean.get(position).getMemID();
                intent.putExtra("memID", memID);
                startActivity(intent);
            }
        });
    }

    // 今日生日会员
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
                    responseArrived = true;
                    // status is compared as a string: "1" is success and "3" is no data. Any other
                    // value changes nothing except responseArrived.
                    if (status.equals("1")) {

                        // On every success the count is stored in allCount and written into
                        // AddIntegralActivity's static count view.
                        allCount = response.getString("count");
                        AddIntegralActivity.tv_count.setText(allCount);
                        
                        String jsonStr = response.getString("memberList");
                        Gson gson = new Gson();
                        ArrayList<ZeroBean> listMember = gson.fromJson(jsonStr, new TypeToken<ArrayList<ZeroBean>>() {
                        }.getType());
                        // currentPage is taken from the reply and not advanced here; the scroll
                        // listener adds 1 when it asks for the next page.
                        currentPage = response.getInt("page");
                        createAdapter();

                        // Page 0 means a first load or a refresh: old rows are dropped and the
                        // refresh animation is ended before the new rows are added.
                        if (currentPage == 0) {

                            // 清空集合
                        	mIntegraAdapter.listBean.clear();
                            if (mpullListView.isRefreshing()) {
                                mpullListView.onRefreshComplete();
                            }
                            mpullListView.onRefreshComplete();
                        }

                        boolean hasNext = response.getBoolean("hasNextPage");
                        // hasNextPage sets footloading and the footer look. When it is false, the
                        // footer shows the all-loaded text and idle scrolls request nothing more.
                        if (hasNext) {
                            initBottomLoading();
                            footloading = true;
                        } else {
                            footloading = false;
                            changeBottomLoading();
                        }
                        // Rows are appended after the footer state is set, and
                        // notifyDataSetChanged redraws the list with the new total.
                        mIntegraAdapter.listBean.addAll(listMember);
                        mIntegraAdapter.notifyDataSetChanged();
                    } else if (status.equals("3")) {
                    	
                    	// No data: both the pull wrapper and its inner list are hidden and the
                    	// no-data text is shown; createAdapter makes the list visible again on the
                    	// next success.
                    	mpullListView.setVisibility(View.GONE);
                    	lvQueryRecord.setVisibility(View.GONE);
                    	tv_nodata.setVisibility(View.VISIBLE);
                        // The count view is updated only while tab 1 is current, and then with the
                        // last stored allCount, e.g. "0" if no successful reply has arrived yet.
                        if(AddIntegralActivity.currposition == 1){
                        	AddIntegralActivity.tv_count.setText(allCount);
                        }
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
            public void onErrorResponse(VolleyError error) {
            	System.out.println("error");
                hideProgressDialog();
                // Setting the flag on failure lets the same page be retried by scrolling to the
                // bottom again.
                responseArrived = true;
                if (mpullListView.isRefreshing()) {
                    mpullListView.onRefreshComplete();
                }
                // A detached fragment has no activity, and getString and Toast both need one, so
                // the handler stops after ending the refresh.
                if (getActivity() == null) {
                    return;
                }
                // 提示网络不佳
                Toast.makeText(getActivity(), getString(R.string.poor_network), Toast.LENGTH_LONG).show();
            }
        };

        try {
        	
        	// Default is the birthday endpoint; a non-null code switches to the member-search
        	// endpoint and adds the code to the body.
        	String url = "https://mpos.memberpay.example/CubeMPOSConsole/merchant/membermanage/queryBirthdayMember.do";

        	JSONObject jsonRequest = new JSONObject();
            if (code != null) {
                jsonRequest.put("code", code);
                url = "https://mpos.memberpay.example/CubeMPOSConsole/merchant/membermanage/querymember.do";
            }
			jsonRequest.put("page", page);
			jsonRequest.put("rowsPerPage", size);
			merchantID = SharedPreferencesUtil.getInstance(getActivity()).getKey("merchantID");
			// A missing or empty merchant id is sent as an empty string, so the merchantID key is
			// always present in the body.
			if(CommonMethod.isEmpty(merchantID)){
				jsonRequest.put("merchantID", "");
			} else{
				jsonRequest.put("merchantID", merchantID);
			}
			VolleySingleton.getInstance(getActivity()).addJsonObjectRequest(listener, errorListener, jsonRequest, url);
		} catch (JSONException e) {
			e.printStackTrace();
		}

    }

    private void createAdapter() {

        // The adapter and footer are created once. The footer is added before setAdapter, the
        // order that older ListView versions require.
        if (mIntegraAdapter == null) {
        	mIntegraAdapter = new IntegraAdapter(getActivity());
            addBottomLoading();
            lvQueryRecord.setAdapter(mIntegraAdapter);
        }
        // Runs on every success, which undoes the hiding done by a status 3 reply.
        mpullListView.setVisibility(View.VISIBLE);
        lvQueryRecord.setVisibility(View.VISIBLE);
    }

    private void addBottomLoading() {

        // The footer-count check keeps a second copy of the footer from being attached, and the
        // false argument makes the footer row unselectable.
        if (!footloading && lvQueryRecord.getFooterViewsCount() == 0) {
            lvQueryRecord.addFooterView(loadingLayout, null, false);
            footloading = true;
        }
        initBottomLoading();
    }

    /**
     * Used when hasNextPage is false: hides the spinner and shows the all-loaded text in the
     * footer.
     */
    private void changeBottomLoading() {
        // 底部loading
        loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.GONE);
        TextView emptyText = (TextView) loadingLayout.findViewById(R.id.emptyText);
        emptyText.setText(R.string.all_data_loaded);
    }

    /**
     * Loading look for refresh, first attach, and replies that report another page; it also sets
     * the footer text color to gray.
     */
    private void initBottomLoading() {
        // 底部loading
        loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.VISIBLE);
        TextView emptyText = (TextView) loadingLayout.findViewById(R.id.emptyText);
        emptyText.setTextColor(Color.GRAY);
        emptyText.setText(R.string.loading);
    }
}
