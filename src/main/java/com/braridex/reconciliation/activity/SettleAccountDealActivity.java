/*
 * Shows the detail records for one merchant, named by the MID and RNAME extras that
 * SettleAccountActivity passes, as a paged list with pull-down refresh and scroll-to-bottom
 * loading. Each inner Task posts page, rows and mid, parses the records and total, and decides in
 * its background step whether more pages exist, passing the footer change to the main thread
 * through mHandler. onPostExecute then appends the page to the adapter or, on failure, steps page
 * back. The page, total and footloading fields are shared by the listeners and Task, so page is
 * set before each Task starts.
 */
package com.braridex.reconciliation.activity;

import android.app.Dialog;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.member.lib.PullToRefreshBase;
import com.braridex.member.lib.PullToRefreshListView;
import com.braridex.reconciliation.adapter.SettleAccountDeailAdapter;
import com.braridex.reconciliation.model.SettleAccountDealInfo;
import com.braridex.reconciliation.utils.Constant;
import com.braridex.reconciliation.utils.JsonUtil;
import com.braridex.reconciliation.utils.MyHttp;
import com.braridex.reconciliation.view.LoadingDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;

public class SettleAccountDealActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Holds only the latest parsed page and is null after a failed fetch; loaded rows accumulate
	 * in the adapter's list.
	 */
	private List<SettleAccountDealInfo>listinfo;
	private Context mContext;
	/**
	 * A loading dialog is created fresh in each onPreExecute and dismissed in onPostExecute.
	 */
	private Dialog dialog;
	private Handler mHandler = new Handler();
	private LinearLayout loadingLayout;
	private int total;
	private TextView emptyText;
	private boolean isRefreshFoot = false;
	private boolean footloading = false;
	private int page = 1;
	private int rows = Constant.PAGE_SIZE;
	/**
	 * Both come from the caller's intent: MID is sent as the mid parameter and RNAME is shown in
	 * tv_rname.
	 */
	private String MID,RNAME;
	private Intent intent;
	private PullToRefreshListView mpullListView;
	private ListView listview;
	private SettleAccountDeailAdapter mSettleAccountDeailAdapter;
	private ImageView hrt_home_sale_cancel;
	private TextView tv_rname;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_settle_deal);
		mpullListView=(PullToRefreshListView)this.findViewById(R.id.lv_query_consume_data);
		listview=mpullListView.getRefreshableView();
		hrt_home_sale_cancel = (ImageView) this.findViewById(R.id.hrt_home_sale_cancel);
		hrt_home_sale_cancel.setOnClickListener(this);
		loadingLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.loading_more_progressbar_footer, null);
		mContext=this;
		listinfo=new ArrayList<>();
		intent=getIntent();
		MID=intent.getStringExtra("MID");
		RNAME=intent.getStringExtra("RNAME");
		tv_rname=(TextView)this.findViewById(R.id.tv_rname);
		tv_rname.setText(RNAME);
		// The first page is fetched at once; results reach onPostExecute on the main thread after
		// onCreate has returned.
		new Task().execute();
		initListener();
	}
	private void initListener() {
		mpullListView.setPullToRefreshEnabled(true);
		mpullListView.setOnDownPullRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Resets the footer to its loading state, restarts at page 1 and clears the
				// adapter rows so the reply replaces the list.
				initBottomLoad();
				page=1;
				if (mSettleAccountDeailAdapter != null) {
					mSettleAccountDeailAdapter.mSettleAccountDealInfos.clear();
				}
				new Task().execute();
			}
		});
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView v, int scrollState) {
				// The next page is requested only when scrolling stops at the bottom while more
				// rows remain; page is advanced before Task reads it.
				if (scrollState == SCROLL_STATE_IDLE && isRefreshFoot && footloading) {
					page++;
					
					new Task().execute();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The bottom counts as reached when the last visible position equals the item
				// count, which includes the footer.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					isRefreshFoot = true;
				} else {
					isRefreshFoot = false;
				}
			}
		});
	}
	/**
	 * One request per instance, as an AsyncTask runs only once; it always returns null and passes
	 * results through listinfo and total.
	 */
	public class Task extends AsyncTask<Void, Void, Integer>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown before the background request starts, so the user sees progress for the whole
			// fetch.
			dialog=new LoadingDialog(SettleAccountDealActivity.this, "正在获取...");
			dialog.show();
		}
		@Override
		protected Integer doInBackground(Void... params) {
			List<NameValuePair> list = new ArrayList<>();
			list.add(new BasicNameValuePair("page", String.valueOf(page)));
			list.add(new BasicNameValuePair("rows", String.valueOf(rows)));
			// mid selects the merchant whose records are returned.
			list.add(new BasicNameValuePair("mid", MID));
			System.out.println("list++++++++++++"+list);
			// Reset so that an exception before parsing leaves null, which onPostExecute reports
			// as failure.
			listinfo = null;
			try {
				String result = MyHttp.httpPost(Constant.getSettleAccountDeailUrl(SettleAccountDealActivity.this), list);
				System.out.println("resule222222"+result);
				listinfo = JsonUtil.getDeailInfo(SettleAccountDealActivity.this, result);
				total=JsonUtil.getUserDeailInfo(SettleAccountDealActivity.this, result);
				// More pages are assumed while the rows covered so far are fewer than the total. For
				// example, with total 12, the first 10 rows set footloading so page 2 can be
				// requested.
				if (page * rows < total) {
					// addBottomLoad changes the list view, so it is posted to the main thread;
					// changeBottomLoad only posts a delayed runnable, so it is called here
					// directly.
					mHandler.post(new Runnable() {
						public void run() {
							addBottomLoad();
							footloading = true;
						}
					});
				} else {
					changeBottomLoad();
					footloading = false;
				}
				
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Closes the dialog and ends the refresh animation whatever the outcome.
			dialog.dismiss();
			if (mpullListView.isRefreshing()) {
				mpullListView.onRefreshComplete();
			}
			mpullListView.onRefreshComplete();
			if (listinfo!= null){
				// The first successful page becomes the adapter's list; later pages are appended
				// to it.
				if (mSettleAccountDeailAdapter == null) {
					mSettleAccountDeailAdapter = new SettleAccountDeailAdapter(mContext, listinfo);
					listview.setAdapter(mSettleAccountDeailAdapter);
				} else {
					mSettleAccountDeailAdapter.mSettleAccountDealInfos.addAll(listinfo);
					}
				mSettleAccountDeailAdapter.notifyDataSetChanged();
				Toast.makeText(SettleAccountDealActivity.this, "请求成功", 0).show();
			}else{
				// On failure the shown rows stay; page steps back, never below 1, so the next
				// scroll asks for the same page again.
				if (page > 1) {
					page--;
				}
				Toast.makeText(SettleAccountDealActivity.this, "请求失败", 0).show();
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
				// The footer is attached once, only when footloading is false and no footer
				// exists, and it is not selectable.
				if (!footloading && listview.getFooterViewsCount() == 0) {
					listview.addFooterView(loadingLayout, null, false);

					footloading = true;
				}

				initBottomLoad();
			}

			private void changeBottomLoad() {
				// After one second, hides the spinner and shows the end-of-data message.
				mHandler.postDelayed(new Runnable() {
					public void run() {
						loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.GONE);
						((TextView) loadingLayout.findViewById(R.id.emptyText)).setText("以上是全部数据");
					}
				}, 1000);
			}

			private void initBottomLoad() {
				// After one second, shows the spinner and the gray loading text again.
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
