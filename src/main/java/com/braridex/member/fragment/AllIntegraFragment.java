/*
 * Tab that lists the current merchant's members page by page, with pull-to-refresh and load-more
 * at the bottom. getListByCondition posts a paged query, using the search URL when a code is
 * given. Its response handler writes the total into AddIntegralActivity.tv_count, clears the rows
 * on page 0 and then appends the new ones, and switches the footer between loading and all-loaded.
 * Loading the next page needs three flags: the list is scrolled to the end, the server reported a
 * next page, and the previous response has arrived. Tapping a row opens AddPointsActivity for that
 * member.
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

public class AllIntegraFragment extends AddIntegraFragment {
	private View rootView;
	/**
	 * Public static total taken from the last status "1" or "3" response.
	 */
	public static String allCount = "0";
	private IntegraAdapter mIntegraAdapter;
	private static final String TAG = AllIntegraFragment.class.getSimpleName();
	private boolean isRefreshFoot = false;
	private boolean footloading = false;
	private LinearLayout loadingLayout;
	private TextView emptyText;
	/**
	 * Page number the server last returned; load-more requests currentPage + 1.
	 */
	private int currentPage = 0;
	private TextView tv_nodata;
	/**
	 * Set by both listeners and cleared before each load-more request, so scrolling starts no
	 * second request while one is pending. It starts false, so load-more waits for the first
	 * response.
	 */
	private boolean responseArrived = false;
	/**
	 * When non-empty, refresh and load-more pass it to getListByCondition, which then uses the
	 * search URL.
	 */
	private String code = null;
	String merchantID;
	private ListView lvQueryRecord;
	private  PullToRefreshListView mpullListView;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// rootView outlives view recreation; on reuse it is detached from its old parent and no
		// new request is made.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.listview_activity_addpoint,null);
			tv_nodata = (TextView) rootView.findViewById(R.id.tv_addpoint_record_nodata);
			
			loadingLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.loading_more_progressbar_footer, null);
			
			mpullListView = (PullToRefreshListView) rootView.findViewById(R.id.lv_addpoint_data);
			lvQueryRecord = mpullListView.getRefreshableView();
			initListener();
            // The first load asks for page 0 with 10 rows.
            getListByCondition(null, currentPage, 10);
		} else {
			ViewGroup group = (ViewGroup) rootView.getParent();
			if (group != null) {
				group.removeView(rootView);
			}
		}
		return rootView;
	}

	private void initListener() {
		mpullListView.setPullToRefreshEnabled(true);
		mpullListView.setOnDownPullRefreshListener(new PullToRefreshBase.OnRefreshListener(){

			@Override
			public void onRefresh() {
				// Pull-to-refresh restarts at page 0, which makes the response handler clear the
				// old rows.
				currentPage = 0;
				initBottomLoading();
				if(!CommonMethod.isEmpty(code)){
					getListByCondition(code, currentPage, 10);
				}else{
					getListByCondition(null, currentPage, 10);
				}
			
			}
			
		});
		
		lvQueryRecord.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Example: the list is at its end, the last reply had hasNextPage true and it has
				// arrived, so page currentPage + 1 is requested when scrolling stops.
				if (scrollState == SCROLL_STATE_IDLE && isRefreshFoot&& footloading) {
					if(!CommonMethod.isEmpty(code)){
						if(responseArrived){
							responseArrived = false;
							getListByCondition(code, currentPage + 1, 10);
						}
					}else{
						if(responseArrived){
							responseArrived = false;
							getListByCondition(null, currentPage + 1, 10);
						}
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				// The footer is counted in totalItemCount, so with 20 rows plus the footer, first
				// visible 15 and 6 visible gives 21 and marks the end.
				if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
					isRefreshFoot = true;
				} else {
					isRefreshFoot = false;
				}

			}
		});
		
		lvQueryRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
				Intent pointIntent = new Intent();
				pointIntent.setClass(getActivity(), AddPointsActivity.class);
				// The member ID for the tapped row is read from the adapter's listBean at that
				// position.
				String memID = mIntegraAdapter.listBean.get(position).getMemID();
				pointIntent.putExtra("memID", memID);
				startActivity(pointIntent);
	
			}

		});

	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void getListByCondition(String code, int page, int rows) {
		// The overlay is shown for every request and hidden by both listeners.
		showProgressDialog(null);
		VolleySingleton.getInstance(getActivity()).getRequestQueue();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				hideProgressDialog();
				LogUtils.d(TAG, "response getListByCondition:" + response);
				try {
					String status = response.getString("status");
					// Set only after "status" parses; if it is missing, responseArrived stays
					// false and load-more stays blocked.
					responseArrived = true;
					if (status.equals("1")) {
						allCount = response.getString("count");
						AddIntegralActivity.tv_count.setText(allCount);
						Gson gson = new Gson();
						ArrayList<ZeroBean> listMember = (ArrayList<ZeroBean>) gson.fromJson(response.getString("memberList"),new TypeToken<ArrayList<ZeroBean>>() {}.getType());
						// The page in the reply overrides currentPage, so the next load-more
						// follows the server's numbering.
						currentPage = response.getInt("page");
						createAdapter();
						// Page 0 replaces the list: old rows are cleared before this page's rows
						// are appended below.
						if (currentPage == 0) {
							mIntegraAdapter.listBean.clear();
							if(mpullListView.isRefreshing()){
								mpullListView.onRefreshComplete();
							}
							mpullListView.onRefreshComplete();
						}
						// hasNextPage true keeps the footer spinning and allows load-more; false
						// shows "all loaded" and stops it.
						boolean hasNext = response.getBoolean("hasNextPage");
						if (hasNext) {
							initBottomLoading();
							LogUtils.d(TAG, "hasNext:" + hasNext);
							footloading = true;
						} else {
							footloading = false;
							changeBottomLoading();
						}

						mIntegraAdapter.listBean.addAll(listMember);
						mIntegraAdapter.notifyDataSetChanged();
					} else if (status.equals("3")) {
						allCount = response.getString("count");
						AddIntegralActivity.tv_count.setText(allCount+""+AddIntegralActivity.tv_count.getContext().getString(R.string.people));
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
				// The fragment may be detached when the reply comes; without an activity there is
				// no context for the toast.
				if (getActivity() == null) {
					return;
				}
				System.out.println("error");
				Toast.makeText(getActivity(),getString(R.string.poor_network), Toast.LENGTH_LONG).show();
			}
		};
		try {
			String url = "https://mpos.example/CubeMPOSConsole/merchant/membermanage/queryAllMember.do";
			JSONObject jsonRequest = new JSONObject();
			// A non-null code adds it to the body and switches to the member search URL.
			if (code != null) {
				jsonRequest.put("code", code);
				url = "https://mpos.example/CubeMPOSConsole/merchant/membermanage/querymember.do";
			}
			jsonRequest.put("page", page);
			jsonRequest.put("rowsPerPage", rows);
			merchantID = SharedPreferencesUtil.getInstance(getActivity()).getKey("merchantID");
			// A missing merchant ID is sent as an empty string instead of being left out.
			if (CommonMethod.isEmpty(merchantID)) {
				jsonRequest.put("merchantID", "");
			} else {
				jsonRequest.put("merchantID", merchantID);
			}

			VolleySingleton.getInstance(getActivity()).addJsonObjectRequest(listener, errorListener, jsonRequest, url);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The adapter is created on the first successful reply. The footer is added before setAdapter,
	 * which older Android versions require for addFooterView.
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
		// The footer is added once; getFooterViewsCount guards against a second copy.
		if (footloading == false) {
			if (lvQueryRecord.getFooterViewsCount() == 0) {
				lvQueryRecord.addFooterView(loadingLayout, null, false);
				footloading = true;
			}
		}
		initBottomLoading();
	}

	/**
	 * Footer end state: the spinner is hidden and the text says all data is loaded.
	 */
	private void changeBottomLoading() {
		loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.GONE);
		TextView tv = (TextView) loadingLayout.findViewById(R.id.emptyText);
		tv.setText(R.string.all_data_loaded);
	}

	/**
	 * Footer loading state: the spinner is shown with grey "loading" text.
	 */
	private void initBottomLoading() {
		loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.VISIBLE);
		TextView tv = (TextView) loadingLayout.findViewById(R.id.emptyText);
		tv.setTextColor(Color.GRAY);
		tv.setText(R.string.loading);
	}

}
