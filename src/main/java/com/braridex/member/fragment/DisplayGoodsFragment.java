/*
 * Shows a merchant's goods as a pull-to-refresh list that loads ten rows per page from a JSON
 * endpoint and lets the host screen pick rows. Pull-down, onResume, onActivityResult and doSearch
 * reset currentPage to 0 and call getListByCondition, so the reply replaces the rows; stopping a
 * scroll at the bottom asks for the next page, and that reply is appended. The server's
 * hasNextPage flag and the bottom-of-list scroll position together gate further paging, and a
 * footer row shows whether more is loading or all is loaded. Row selection lives in the adapter's
 * static map keyed by row index, which the host activity drives through the listener returned by
 * getListener.
 */
package com.braridex.member.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.google.gson.reflect.TypeToken;
import com.braridex.R;
import com.braridex.member.activity.ConsumeActivity;
import com.braridex.member.activity.DisplayGoodsActivity;
import com.braridex.member.activity.SolveGoodsShowActivitity;
import com.braridex.member.adapter.GoodsShowAdapter;
import com.braridex.member.lib.PullToRefreshBase;
import com.braridex.member.lib.PullToRefreshListView;
import com.braridex.member.model.GoodsShow;
import com.braridex.member.utils.CommonMethod;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DisplayGoodsFragment extends DisplayMianFramgment {
	
	/**
	 * Context used to inflate the footer, create the adapter and show the network toast; onAttach
	 * replaces it with the attaching activity.
	 */
	private Context instance = getActivity();
	private View rootView;
	private TextView tv_nodata;
	private GoodsShowAdapter goodsAdapter;
	private PullToRefreshListView mpullListView;
	private ListView lvQueryRecord;
	/**
	 * True while the last row is on screen; onScroll recomputes it on every scroll event.
	 */
	private boolean isRefreshFoot = false;
	/**
	 * True when the last successful reply reported hasNextPage, or when the footer is first
	 * attached; together with isRefreshFoot it allows the next-page request.
	 */
	private boolean footloading = false;
	private int currentPage = 0;
	private boolean responseArrived = false;
	private String code = null;//搜索条件
	private LinearLayout loadingLayout;
	/**
	 * Last total count from the server; being static it outlives this instance, and each resume
	 * writes it back to the activity's counter.
	 */
	public static String allCount="";
	private MyFragmentLinstener linstener = new MyFragmentLinstener();
	/**
	 * Holds only the rows of the most recent reply until they are added to the adapter.
	 */
	ArrayList<GoodsShow> listMember = new ArrayList<GoodsShow>();
	private String flag,merchantID;
	/**
	 * Read from the arguments with a default of 1 and passed to the adapter when it is created.
	 */
	private int type = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle=getArguments();
		if (bundle != null) {
			// A flag of "1" makes a row tap return the item to the caller; with no flag a tap
			// opens the detail screen instead.
			flag = bundle.getString("flag");
			type = bundle.getInt("type", 1);
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		 instance = activity;
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across view recreation; on reuse it is first removed from its
		// old parent, since a view can have only one parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.activity_display_goods_fragment, null);
			tv_nodata = (TextView)rootView.findViewById(R.id.tv_display_fragment);			
			// The footer is inflated once here but attached to the list only when the adapter is
			// first created.
			loadingLayout=(LinearLayout)LayoutInflater.from(instance).inflate(R.layout.loading_more_progressbar_footer, null);
			mpullListView = (PullToRefreshListView)rootView.findViewById(R.id.lv_display_goods_data);
			lvQueryRecord = mpullListView.getRefreshableView();
			// The selection map is static and keyed by row index, so it is cleared here and again
			// whenever a search replaces the rows.
			GoodsShowAdapter.map.clear();
			initListener();//监听
		} else {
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
				// A pull-down always restarts from page 0, so the reply replaces the rows rather
				// than extending them.
				currentPage = 0;
				initBottomLoading();
				// Without a search term, an empty string is sent as itemName.
				if (!CommonMethod.isEmpty(code)) {
					getListByCondition(code,currentPage,10);
				} else {
					getListByCondition("",currentPage,10);
				}
			}
		});
		
		lvQueryRecord.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Paging starts only when scrolling comes to rest with the last row visible and
				// the last reply said more pages exist; e.g. after page 0 arrives with hasNextPage
				// true, stopping at the bottom requests page 1.
				if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) && isRefreshFoot && footloading) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isRefreshFoot) {
                    	if (!CommonMethod.isEmpty(code)) {
                    		// The page index advances before the request is sent; a failed request
                    		// moves it back, so the next scroll asks for the same page again.
                    		currentPage++;
                    		getListByCondition(code,currentPage,10);
                    	} else {
                    		currentPage++;
							getListByCondition("",currentPage,10);
                    	}
                   }
                }
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Example: 30 items, first visible 22 and 8 visible gives 22 + 8 = 30, so the
				// bottom is reached.
				if(totalItemCount == (firstVisibleItem + visibleItemCount)) {
					isRefreshFoot = true;
				} else {
					isRefreshFoot = false;
				}
			}
		});
		
		lvQueryRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Picker mode: the tapped item's id, name and price go back to the calling screen,
				// which is then closed.
				if (flag != null && flag.equals("1")) {
					Intent intent = new Intent(getActivity(), ConsumeActivity.class);
					intent.putExtra("itemId", goodsAdapter.listBean.get(position).getItemId());
					intent.putExtra("itemName", goodsAdapter.listBean.get(position).getItemName());
					intent.putExtra("itemPrice", goodsAdapter.listBean.get(position).getItemPrice());
					getActivity().setResult(Activity.RESULT_OK,intent);
					getActivity().finish();
				} else if (flag == null) {
					Intent solveGoodsInforIntent = new Intent(getActivity(), SolveGoodsShowActivitity.class);
					solveGoodsInforIntent.putExtra("itemId", goodsAdapter.listBean.get(position).getItemId());
					solveGoodsInforIntent.putExtra("itemName", goodsAdapter.listBean.get(position).getItemName());
					solveGoodsInforIntent.putExtra("itemPrice", goodsAdapter.listBean.get(position).getItemPrice());
					solveGoodsInforIntent.putExtra("purchasePoints", goodsAdapter.listBean.get(position).getPurchasePoints());
					solveGoodsInforIntent.putExtra("itemDesc", goodsAdapter.listBean.get(position).getItemDesc());
					solveGoodsInforIntent.putExtra("type", com.braridex.member.utils.Enum.GoodsProcess.cash.ordinal());	
					// When that screen closes, onActivityResult reloads the first page.
					startActivityForResult(solveGoodsInforIntent, 0);
				}
			}	
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads from page 0 whatever the result code, so the list reflects the server's state
		// after the detail screen closes.
		currentPage = 0;
		getListByCondition(code,currentPage,10);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 商品搜索方法实现
	 * @param info:输入条件
	 */
	public void doSearch(String info) {
		// The term is stored so that later refreshes, resumes and page loads keep using it.
		code = info;
		currentPage = 0;
		GoodsShowAdapter.map.clear();
		getListByCondition(code,currentPage,10);
	}
	
	/**
	 * 根据条件查询商品信息
	 * @param curPage:当前页
	 * @param limit:每页的条数
	 */
	private void getListByCondition(String code,int curPage,int limit) {
		// Both the success and the error listener hide this progress dialog.
		showProgressDialog(null);
		VolleySingleton.getInstance(instance).getRequestQueue();
		
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject response) {
				hideProgressDialog();
				try {
					String status = response.getString("status");
					responseArrived = true;		
						// Only status "0" counts as success; any other status leaves the list
						// unchanged.
						if (status.equals("0")) {
							allCount=response.getString("count");
							DisplayGoodsActivity.tv_count.setText(allCount);
							Gson gson = new Gson();
							String listStr = response.getString("data");
							listMember = gson.fromJson(listStr, new TypeToken<ArrayList<GoodsShow>>() {}.getType());
							createAdapter();
							// The currentPage field, not the curPage argument, decides whether the
							// reply replaces or extends the rows.
							if (currentPage == 0) {
								goodsAdapter.listBean.clear();
							if (mpullListView.isRefreshing()) {
								mpullListView.onRefreshComplete();
							}
								mpullListView.onRefreshComplete();
							}
							// When hasNextPage is true, the footer keeps spinning and paging stays
							// enabled. When it is false, the footer shows the all-loaded text and
							// further page requests stop.
							boolean lastPage=response.getBoolean("hasNextPage");
							if(lastPage){
								initBottomLoading();
								footloading = true;
							} else {
								footloading = false;
								changeBottomLoading();
							}
							// Rows are appended after the clear above, so page 0 replaces the list
							// and later pages extend it; e.g. pages 0 and 1 of ten rows each leave
							// twenty rows.
							goodsAdapter.listBean.addAll(listMember);
							goodsAdapter.notifyDataSetChanged();				
					}
				} catch (Exception e) {
					// Missing keys or malformed data end up here and leave the list as it was.
					e.printStackTrace();
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				hideProgressDialog();
				// Page 0 is left alone, so the index never goes below zero.
				if (currentPage > 0) {
					currentPage--;
				}
				// Ends a pull-down that is in progress, so the header does not stay in its
				// refreshing state after the error.
				if (mpullListView.isRefreshing()) {
					mpullListView.onRefreshComplete();
				}
				Toast.makeText(instance, R.string.poor_network, Toast.LENGTH_LONG).show();
			}
		};

		try {
			JSONObject jsonRequest = new JSONObject();
			// Request body: zero-based page, rows per page, a fixed type of "2", the search text
			// as itemName and the merchant id kept in shared preferences.
			jsonRequest.put("page", curPage);
			jsonRequest.put("rowsPage", limit);
			jsonRequest.put("type", "2");
			jsonRequest.put("itemName", code);
			jsonRequest.put("merId",SharedPreferencesUtil.getInstance(getActivity()).getKey("merchantID"));
			VolleySingleton.getInstance(getActivity()).addJsonObjectRequest(listener, errorListener, jsonRequest, "https://mpos.example/CubeMPOSConsole/mer/item/getGoodsInfByMer.do");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the adapter only on first use; the footer is attached before setAdapter so that the
	 * list includes it.
	 */
	private void createAdapter() {
		if (goodsAdapter == null) {
			goodsAdapter = new GoodsShowAdapter(instance,type);
			addBottomLoading();
			lvQueryRecord.setAdapter(goodsAdapter);
		}
		mpullListView.setVisibility(View.VISIBLE);
		lvQueryRecord.setVisibility(View.VISIBLE);
	}
	
	private void addBottomLoading() {
		// The footer is attached at most once; the footer count check prevents a second copy.
		if (!footloading && lvQueryRecord.getFooterViewsCount() == 0) {
			lvQueryRecord.addFooterView(loadingLayout,null,false);
			footloading = true;
		}
		initBottomLoading();
	}
	
	private void changeBottomLoading(){
		// Hides the spinner and shows the all-loaded text in the footer.
		loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.GONE);
		TextView tv=(TextView) loadingLayout.findViewById(R.id.emptyText);
		tv.setText(getString(R.string.all_data_loaded));
	}
	
	private void initBottomLoading(){
		// Returns the footer to its loading state, undoing changeBottomLoading.
		loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.VISIBLE);
		TextView tv=(TextView) loadingLayout.findViewById(R.id.emptyText);
		tv.setTextColor(Color.GRAY);
		tv.setText(getString(R.string.loading));	
	}
	
	/**
	 * The host activity calls select-all, confirm and cancel through this listener.
	 */
	public DisplayGoodsActivity.FragmentLinstener getListener() {
		return linstener;
	}
	
	/**
	 * 点击事件监听类
	 *
	 */
	private class MyFragmentLinstener implements DisplayGoodsActivity.FragmentLinstener {
		@Override
		public void selectAll(boolean isChecked) {
			quanxuan(isChecked);
		}
		@Override
		public void sure() {
			queding();
		}
	    @Override
		public void cancel() {
		     quxiao();		
		}
	}
	
	/**
	 * 全选/全不选
	 * @param isChecked
	 * @return
	 */
	private boolean quanxuan(boolean isChecked){
		// Marks every loaded row, by index, as checked or unchecked, redraws the list and returns
		// the given state.
		for (int i=0; i<goodsAdapter.listBean.size(); i++) {
			GoodsShowAdapter.map.put(i, isChecked);
		}
		goodsAdapter.notifyDataSetChanged();
		return isChecked;
	}
	
    /**
     * 取消
     * @return
     */
    private boolean quxiao(){
    	// Sets every loaded row's map entry to false and returns false.
    	for (int i=0; i<goodsAdapter.listBean.size(); i++) {
			GoodsShowAdapter.map.put(i, false);
		}
    	return false;    	
    }
    
    /**
     * 确定
     * @return
     */
    private boolean queding(){
    	Intent dataIntent = new Intent();
    	ArrayList<GoodsShow> selectList = new ArrayList<GoodsShow>();
    	// Rows with no map entry count as unselected; e.g. with entries 0→true and 2→true among
    	// five rows, rows 0 and 2 are returned.
    	for (int i=0; i<goodsAdapter.listBean.size(); i++) {
    		if (GoodsShowAdapter.map.get(i) != null && GoodsShowAdapter.map.get(i)) {
    			selectList.add(goodsAdapter.listBean.get(i));
    		}
    	}
    	dataIntent.putParcelableArrayListExtra("selectMember", selectList);
		// Sets the result without finishing the activity.
		getActivity().setResult(Activity.RESULT_OK, dataIntent);
		return true;
    }

	@Override
	public void onResume() {
		super.onResume();
		// Each resume reloads page 0 with the current search text, so a search typed before leaving
		// stays applied on return.
		currentPage = 0;
		// Shows the last known total in the activity's counter before the new reply arrives.
		DisplayGoodsActivity.tv_count.setText(allCount);
		getListByCondition(CommonMethod.isEmpty(code) ? "" : code,currentPage,10);
	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only message code 0x3e8 is handled; it redraws the list, and other codes are
			// ignored.
			switch (msg.what) {
			case 0x3e8:	
				goodsAdapter.notifyDataSetChanged();	
             break;	
			}
		}
	};

}
