/*
 * Shows a paged, pull-to-refresh list of members with their consumption figures, and pushes the
 * overall total and member count into static text views of ConsumeManageActivity. onCreateView
 * builds the views once and reuses them, wires listeners in initListener and requests page 0.
 * getListByCondition sends page, rowsPerPage and merchantID, and its callbacks either replace the
 * adapter's rows (page 0) or append to them. Paging runs on shared state: currentPage, footloading
 * (from the server's hasNextPage), isRefreshFoot (from scroll position) and responseArrived.
 * Together these let an idle scroll at the list end request one next page at a time. Tapping a row
 * opens ConsumeActivity with that member's ID.
 */
package com.braridex.member.fragment;

import android.app.Activity;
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
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TotalConsumeFragment extends QueryMemberFragment {

	private static final String TAG = TotalConsumeFragment.class
			.getSimpleName();
	/**
	 * Static, so the last totals received are shared by all instances and outlive this one. Both
	 * read "0" until a status "1" reply overwrites them from "memPointSum" and "count".
	 */
	public static String allCount = "0" ;
	public static String  all_number = "0" ;
	private PullToRefreshListView mpullListView;
	private ListView lvQueryRecord; // 消费列表view
	private MembersAdapter membersAdapter; // 消费记录查询适配器
	private View rootView;
	private TextView tv_nodata;
	/**
	 * True while the last list item is visible; recomputed on every onScroll.
	 */
	private boolean isRefreshFoot = false;
	/**
	 * Set true when the loading footer is first added, and afterwards mirrors the server's
	 * hasNextPage flag. Next-page loads only happen while it is true.
	 */
	private boolean footloading = false;
	private LinearLayout loadingLayout;
	ArrayList<Members> listMember;
	/**
	 * Zero-based index of the page last requested. It is advanced before a next-page request and
	 * stepped back on failure.
	 */
	private int currentPage = 0;
	/**
	 * Despite its name, this is a one-shot flag: set when any response is parsed or the request
	 * fails, and cleared when a next-page request starts, so one idle scroll cannot fire two page
	 * loads before the reply comes back.
	 */
	private boolean responseArrived = false;
	String merchantID;
	private String code = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	 @Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
	 // rootView is kept across view recreations, so layout inflation, listener setup and the first
	 // request happen only on the first call. Later calls hand back the same view with its loaded
	 // rows.
	 if(rootView == null){
		 rootView = inflater.inflate(R.layout.activity_today_consume, null);
		 tv_nodata = (TextView) rootView
					.findViewById(R.id.tv_consume_record_nodata);
		 loadingLayout = (LinearLayout) LayoutInflater.from(getActivity())
					.inflate(R.layout.loading_more_progressbar_footer,
							null);
		 mpullListView = (PullToRefreshListView) rootView
					.findViewById(R.id.lv_query_consume_data);
		 lvQueryRecord = mpullListView.getRefreshableView();
		 initListener();
		 getListByCondition("", currentPage,10);
	 }else{
		 // 复用已创建的视图前先从旧父容器中移除
		 ViewGroup parent = (ViewGroup) rootView.getParent();
		 // Android throws IllegalStateException when a view that still has a parent is added to
		 // another container, so the cached view must be detached first.
		 if (parent != null) {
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
						// A pull restarts at page 0 and resets the footer to its spinner text,
						// because an earlier load may have switched it to the all-loaded message.
						currentPage = 0;
						initBottomLoading();
						if(!CommonMethod.isEmpty(code)){
							getListByCondition(code, currentPage,10);
						}else{
							getListByCondition(null, currentPage,10);
						}
					}
				});
		lvQueryRecord.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& isRefreshFoot && footloading) {
					if(!CommonMethod.isEmpty(code)){
						// The guard is cleared before the request, so further idle events cannot
						// advance currentPage again. For example, with page 1 loaded, the first
						// idle scroll requests page 2, and later idle scrolls do nothing until
						// that reply or its error sets responseArrived again.
						if(responseArrived){
							responseArrived = false;
							currentPage ++ ;
							getListByCondition(code, currentPage,10);
						}
					}else{
					if (responseArrived) {
						responseArrived = false;
						currentPage++;
						getListByCondition(null, currentPage,10);
					}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// totalItemCount includes the footer view. With 10 rows plus the footer,
				// firstVisibleItem 3 and visibleItemCount 8 give 11, equal to the total, so the
				// end is reached.
				if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
					isRefreshFoot = true;
				} else {
					isRefreshFoot = false;
				}
			}
		});
		lvQueryRecord
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent consumeIntent = new Intent(getActivity(),ConsumeActivity.class);
						// The clicked position indexes listData directly. The footer was added
						// with isSelectable false, so taps on it do not arrive here.
						String memId = membersAdapter.listData.get(position).getMemberID();						
						consumeIntent.putExtra("memId", memId);
						startActivity(consumeIntent);
					}
				});
	}
	/**
	 * Shows the progress dialog and queues one request for the given page and page size. The
	 * listener captures page, so it decides between replacing and appending by the page this
	 * request asked for, not by currentPage at reply time.
	 */
	private void getListByCondition(final String code,final int page,final int Size) {
		showProgressDialog(null);
		VolleySingleton.getInstance(getActivity())
				.getRequestQueue();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				hideProgressDialog();
				try {
					String status = response.getString("status");
					// Set as soon as status is read, whatever its value, so a status "2" or any
					// other reply also re-arms the next-page guard.
					responseArrived = true;
					if (status.equals("1")) {
						allCount = response.getString("memPointSum");
						all_number = response.getString("count");
						ConsumeManageActivity.allconsume.setText(allCount);
						ConsumeManageActivity.all_number.setText(all_number);
						Gson gson = new Gson();
						listMember = (ArrayList<Members>) gson
								.fromJson(response
										.getString("memberList"),
										new TypeToken<ArrayList<Members>>() {
										}.getType());
						// createAdapter must run first: on the very first reply it creates the
						// adapter and adds the footer, which the clear and addAll below rely on.
						createAdapter();
					// Page 0 means a first load or a pull refresh, so old rows are dropped before
					// this page's rows are appended. A page 2 reply instead adds its rows after
					// those of pages 0 and 1.
					if (page == 0) {
						membersAdapter.listData.clear();
						if (mpullListView.isRefreshing()) {
							mpullListView.onRefreshComplete();
						}
						mpullListView.onRefreshComplete();
					}
				
					// hasNextPage overrides the footloading value createAdapter may have just set.
					// Once the server reports the last page, the scroll listener stops requesting
					// and the footer shows the all-loaded text.
					boolean hasNext = response.getBoolean("hasNextPage");
					if (hasNext) {
						
						initBottomLoading();
						footloading = true;
					} else {
						footloading = false;
						changeBottomLoading();
					}
					membersAdapter.listData.addAll(listMember);
					  membersAdapter.notifyDataSetChanged();
				
				} else if(status.equals("2")) {
					mpullListView.setVisibility(View.GONE);
					lvQueryRecord.setVisibility(View.GONE);
					tv_nodata.setVisibility(View.VISIBLE);
				}	
				}catch (NumberFormatException e) {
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
				hideProgressDialog();
				responseArrived = true;
				// Undoes the increment made before a next-page request, so the next idle scroll
				// asks for the same page again. If page 3 fails, currentPage drops back to 2 and
				// the retry requests 3. The check keeps a failed page 0 load from going negative.
				if (currentPage > 0) {
					currentPage--;
				}
				if (mpullListView.isRefreshing()) {
					mpullListView.onRefreshComplete();
				}
				// getResources throws once the fragment is detached, so the toast is skipped if
				// the error arrives after that.
				if (getActivity() == null) {
					return;
				}
				Toast.makeText(
						getActivity(),
						getResources().getString(R.string.poor_network),
						Toast.LENGTH_LONG).show();
			}
		};
		String url = "https://mpos.console.example/CubeMPOSConsole/MemberConsume/querySumConsume.do";
		JSONObject jsonRequest = null;
		try {
			jsonRequest = new JSONObject();
			jsonRequest.put("page", page);
			jsonRequest.put("rowsPerPage", Size);
			merchantID = SharedPreferencesUtil.getInstance(getActivity())
					.getKey("merchantID");
			// merchantID is re-read from preferences on every request. An empty value is sent as
			// an empty string, so the key is present in both branches.
			if (CommonMethod.isEmpty(merchantID)) {
				jsonRequest.put("merchantID", "");
			} else {
				jsonRequest.put("merchantID", merchantID);
			}
			VolleySingleton.getInstance(getActivity())
			.addJsonObjectRequest(listener, errorListener,
									jsonRequest, url);
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
	

	}
	/**
	 * Creates the adapter and footer on the first call only. Every call makes the list visible
	 * again, which undoes an earlier status "2" that hid it.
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

		// The footer-count check keeps the footer from being added twice. Adding it here, before
		// setAdapter, keeps the order some ListView releases require.
		if (!footloading
				&& lvQueryRecord.getFooterViewsCount() == 0) {
			lvQueryRecord.addFooterView(loadingLayout, null,
					false);
			footloading = true;
		}
			initBottomLoading();
	}
	/**
	 * 自定义方法：将底部变为正在刷新转圈等待效果
	 */
	private void initBottomLoading() {
		loadingLayout.findViewById(R.id.emptyProgress)
				.setVisibility(View.VISIBLE);
		TextView tv = (TextView) loadingLayout
				.findViewById(R.id.emptyText);
		tv.setText(R.string.loading);

	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
	}
	private void changeBottomLoading() {
		// Runs from a network callback, which can arrive while the activity is finishing or after
		// detach, when getResources would fail; in that case the footer is left unchanged.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		loadingLayout.findViewById(R.id.emptyProgress)
				.setVisibility(View.GONE);
		TextView tv = (TextView) loadingLayout
				.findViewById(R.id.emptyText);
		tv.setText(getResources().getString(
				R.string.all_data_loaded));
		tv.setTextColor(Color.GRAY);
	}


	
}
