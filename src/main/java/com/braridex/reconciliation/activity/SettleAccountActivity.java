/*
 * Shows a paged list of settlement records fetched by HTTP POST, with pull-down refresh that
 * restarts at page 1 and a scroll-to-bottom load that asks for the next page. Each fetch runs in
 * the inner Task: its background step posts page and rows and parses the records and total from
 * the reply, and its UI step appends them to liAccountInfos and the adapter, then uses total to
 * decide whether the footer offers more. The page, total and footloading fields are shared between
 * the listeners and Task, so page must be set before a Task starts. Tapping a row opens
 * SettleAccountDealActivity with that row's MID and RNAME.
 */
package com.braridex.reconciliation.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.member.lib.PullToRefreshBase;
import com.braridex.member.lib.PullToRefreshListView;
import com.braridex.reconciliation.adapter.SettleAccountAdapter;
import com.braridex.reconciliation.model.SettleAccountInfo;
import com.braridex.reconciliation.utils.Constant;
import com.braridex.reconciliation.utils.JsonUtil;
import com.braridex.reconciliation.utils.MyHttp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;

public class SettleAccountActivity extends BaseActivity implements View.OnClickListener{
	private Context mContext;
	/**
	 * Holds only the page most recently parsed by Task, and is null after a failed fetch.
	 */
	private List<SettleAccountInfo>listinfo;
	private ImageView hrt_home_sale_cancel;
	private PullToRefreshListView mpullListView;
	private ListView listview;
	private TextView tv,tv_num;
	private SettleAccountAdapter mSettleAccountAdapter;
	private Handler mHandler = new Handler();
	private LinearLayout loadingLayout;
	/**
	 * Record count reported by the server, compared with the size of liAccountInfos to decide
	 * whether more pages remain.
	 */
	private int total;
	private TextView emptyText;
	/**
	 * Collects every page loaded since the last refresh; row clicks index into this list.
	 */
	private List<SettleAccountInfo>liAccountInfos;
	/**
	 * True while the last item, counting the footer, is on screen; set by onScroll.
	 */
	private boolean isRefreshFoot = false;
	/**
	 * True while more pages remain; it gates the next-page request and the one-time footer add.
	 */
	private boolean footloading = false;
	private int page = 1;
	private int rows = Constant.PAGE_SIZE;

	private Intent intent;
	private String numString;
	private static final String TAG = SettleAccountActivity.class.getCanonicalName();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_settle_accounts);
		mContext=this;
		listinfo = new ArrayList<>();
		liAccountInfos=new ArrayList<>();
		hrt_home_sale_cancel = (ImageView) this.findViewById(R.id.hrt_home_sale_cancel);
		hrt_home_sale_cancel.setOnClickListener(this);
		// Footer view inflated once and reused; only addBottomLoad attaches it, and initBottomLoad
		// and changeBottomLoad switch its spinner and text.
		loadingLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.loading_more_progressbar_footer, null);
		tv=(TextView)loadingLayout.findViewById(R.id.emptyText);
		tv_num=(TextView)this.findViewById(R.id.tv_num);
		mpullListView = (PullToRefreshListView) this.findViewById(R.id.lv_query_consume_data);
		listview = mpullListView.getRefreshableView();
		intent=getIntent();
		numString =intent.getStringExtra("num");
		// Shows the amount from the "num" extra after a currency sign; a missing extra is
		// concatenated as the text "null".
		tv_num.setText("￥"+numString);
		// The first page is fetched at once; onPostExecute runs on the main thread, so it cannot
		// run before onCreate returns and the listeners are in place.
		new Task().execute();
		initListener();
	}

	private void initListener() {
		mpullListView.setPullToRefreshEnabled(true);
		mpullListView.setOnDownPullRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Refresh restarts at page 1 and empties both lists so the reply replaces the rows
				// instead of being appended; before the first adapter exists there is nothing to
				// clear.
				page=1;
				initBottomLoad();
				if (mSettleAccountAdapter != null) {
					mSettleAccountAdapter.mSettleAccountInfos.clear();
					liAccountInfos.clear();
				}
				new Task().execute();
			}
		});
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView v, int scrollState) {
				// The next page is requested only when scrolling stops with the last item visible
				// and the previous reply reported more rows; page is advanced first so Task posts
				// the new number.
				if (scrollState == SCROLL_STATE_IDLE && isRefreshFoot && footloading) {
					page++;
					
					new Task().execute();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The bottom is reached when the visible window ends at the last item.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					isRefreshFoot = true;
				} else {
					isRefreshFoot = false;
				}
			}
		});
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2, the clicked position, is used directly as an index into liAccountInfos;
				// the two extras are the ones SettleAccountDealActivity reads in its onCreate.
				SettleAccountInfo mAccountInfo=liAccountInfos.get(arg2);
				Intent mIntent=new Intent(SettleAccountActivity.this,SettleAccountDealActivity.class);
				mIntent.putExtra("MID", mAccountInfo.getMID());
				mIntent.putExtra("RNAME", mAccountInfo.getRNAME());
				startActivity(mIntent);
			}
		});
	}

	/**
	 * One fetch of the current page; a new instance is made for each request because an AsyncTask
	 * can run only once. It always returns null, and results travel through listinfo and total.
	 */
	public class Task extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("正在登录...");
		}

		@Override
		protected Integer doInBackground(Void... params) {
			List<NameValuePair> list = new ArrayList<>();
			list.add(new BasicNameValuePair("page", String.valueOf(page)));
			list.add(new BasicNameValuePair("rows", String.valueOf(rows)));
			// Cleared first so that an exception before parsing leaves null, which onPostExecute
			// treats as a failed request.
			listinfo = null;
			try {
				String result = MyHttp.httpPost(Constant.getUserSettleAccountUrl(SettleAccountActivity.this), list);
				System.out.println("result1111111aaaaa"+result);
				listinfo = JsonUtil.getSettleInfo(SettleAccountActivity.this, result);
				// Both parses read the same reply string; request exceptions are only printed.
				total=JsonUtil.getTotalInfo(SettleAccountActivity.this, result);

				
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Hides the progress dialog from onPreExecute and ends any pull-to-refresh animation,
			// whether or not the fetch worked.
			hideProgressDialog();
			if (mpullListView.isRefreshing()) {
				mpullListView.onRefreshComplete();
			}
			mpullListView.onRefreshComplete();

			if (listinfo!= null) {
				liAccountInfos.addAll(listinfo);
				// Fewer loaded rows than the reported total counts as "more to load". For
				// example, with total 25 and rows 10, after the first page 10 < 25, so the
				// footer is shown and footloading lets scrolling fetch page 2.
				if (liAccountInfos.size() < total) {
					addBottomLoad();
					footloading = true;
				} else {
					changeBottomLoad();
					footloading = false;
				}
					// The first successful page creates the adapter over listinfo; later pages are
					// appended to the adapter's own list.
					if (mSettleAccountAdapter == null) {
						mSettleAccountAdapter = new SettleAccountAdapter(mContext, listinfo);
						listview.setAdapter(mSettleAccountAdapter);
					} else {
						mSettleAccountAdapter.mSettleAccountInfos.addAll(listinfo);
						}
					mSettleAccountAdapter.notifyDataSetChanged();
			} else {
				// A null list from parsing shows the failure toast and leaves the current rows
				// unchanged; page goes back so a later scroll asks for it again.
				if (page > 1) {
					page--;
				}
				Toast.makeText(SettleAccountActivity.this, "请求失败", 0).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hrt_home_sale_cancel:
			finish();
			break;
		default:
			break;
		}
	}
	// 增加底部加载
		private void addBottomLoad() {
			// Adds the footer once, only while footloading is false and the list has no footer;
			// passing false keeps the footer from being selectable.
			if (!footloading && listview.getFooterViewsCount() == 0) {
				listview.addFooterView(loadingLayout, null, false);

				footloading = true;
			}

			initBottomLoad();
		}

		private void changeBottomLoad() {
			// After a one-second delay, hides the spinner and shows the end-of-data message.
			mHandler.postDelayed(new Runnable() {
				public void run() {
					loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.GONE);
					((TextView) loadingLayout.findViewById(R.id.emptyText)).setText("以上是全部数据");
				}
			}, 1000);
		}

		private void initBottomLoad() {
			// After a one-second delay, restores the spinner and gray loading text; refresh calls
			// this so a footer that showed end-of-data shows loading again.
			mHandler.postDelayed(new Runnable() {
				public void run() {
					loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.VISIBLE);
					TextView tv = (TextView) loadingLayout.findViewById(R.id.emptyText);
					tv.setTextColor(Color.GRAY);
					tv.setText("努力加载中.......");
				}
			}, 1000);
		}
}
