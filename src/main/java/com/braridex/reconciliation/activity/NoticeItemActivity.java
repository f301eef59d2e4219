/*
 * Shows a paged list of notices fetched from the server. Task posts the page number and page size,
 * parses one page of AccountInfo rows and the server total, and onPostExecute appends the page to
 * listinfos and to the adapter. Item clicks read listinfos to open NoticeActivity. Pulling down
 * resets page to 1 and clears both lists, while stopping a scroll at the bottom with footloading
 * set increments page and runs a new Task. A failed request steps page back and shows a toast.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.member.lib.PullToRefreshBase;
import com.braridex.member.lib.PullToRefreshListView;
import com.braridex.reconciliation.adapter.AccountAdapter;
import com.braridex.reconciliation.model.AccountInfo;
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

public class NoticeItemActivity extends BaseActivity implements OnClickListener {


	/**
	 * Activity context kept for building the adapter inside the Task callbacks.
	 */
	private Context mContext;

	/**
	 * A fresh loading dialog is created in each Task's onPreExecute and dismissed in its
	 * onPostExecute.
	 */
	private Dialog dialog;

	/**
	 * The page returned by the latest request, or null after a network failure.
	 */
	private List<AccountInfo> listinfo;

	boolean isExit;

	/**
	 * One-based page number sent to the server.
	 */
	private int page = 1;//pages
	private int rows = Constant.PAGE_SIZE;//pageSize
	/**
	 * Created during field initialisation on the main thread, so runnables posted to it from
	 * Task's background thread run on the UI thread.
	 */
	private Handler mHandler = new Handler();
	private PullToRefreshListView mpullListView;
	/**
	 * True while the last row of the list is on screen, as computed in onScroll.
	 */
	private boolean isRefreshFoot = false;
	/**
	 * True while the server total has not yet been reached, and gates loading the next page.
	 */
	private boolean footloading = false;
	/**
	 * The footer view is inflated once and reused, and its progress bar and text are switched
	 * between loading and all-loaded states.
	 */
	private LinearLayout loadingLayout;
	private AccountAdapter accountAdapter;
	private ListView listview;
	private RelativeLayout hrt_home_sale_cancel;

	/**
	 * Every row loaded so far, in display order, which the item click handler indexes by position.
	 */
	private List<AccountInfo> listinfos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_notice_item);
		mContext = this;
		mpullListView=(PullToRefreshListView) findViewById(R.id.lv_query_consume_data);
		hrt_home_sale_cancel = (RelativeLayout) findViewById(R.id.hrt_home_sale_cancel);
		hrt_home_sale_cancel.setOnClickListener(this);
		listinfo= new ArrayList<AccountInfo>();
		listinfos= new ArrayList<AccountInfo>();
		listview= mpullListView.getRefreshableView();

		loadingLayout= (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.loading_more_progressbar_footer,null);
		initListener();
		new Task().execute();

	}


	/**
	 * Wires the pull-down refresh and the scroll-to-bottom paging that both drive Task.
	 */
	private void initListener() {
		mpullListView.setPullToRefreshEnabled(true);
		mpullListView.setOnDownPullRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				initBottomLoad();
				// Page is reset before the new Task runs so that it requests the first page.
				page=1;
				// Without an adapter no page has been appended yet, so there is nothing to clear.
				if (accountAdapter!=null){
					accountAdapter.accountInfo.clear();
					listinfos.clear();
				}
				new Task().execute();
			}
		});
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The next page is requested only when scrolling stops, the last row is visible
				// and more rows remain.
				if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					if(isRefreshFoot && footloading){
						page++;
						new Task().execute();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				// For example, with 10 rows scrolled past and 10 on screen out of 20, 10 + 10 =
				// 20, so the list is at its bottom.
				if(firstVisibleItem+visibleItemCount==totalItemCount){
					isRefreshFoot=true;
				}else {
					isRefreshFoot=false;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.hrt_home_sale_cancel:
				finish();
				break;
		}
	}

	public class Task extends AsyncTask<Void, Void, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground, so the dialog shows before the request
			// starts.
			dialog = new LoadingDialog(NoticeItemActivity.this, getString(R.string.loading));
			dialog.show();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			List<NameValuePair> list= new ArrayList<NameValuePair>();
			// Page and page size go to the server as form fields.
			list.add(new BasicNameValuePair("page",String.valueOf(page)));
			list.add(new BasicNameValuePair("rows",String.valueOf(rows)));
			try {
				String result= MyHttp.httpPost(Constant.getUserNoticeUrl(NoticeItemActivity.this), list);
				System.out.println("resultaaaaa"+result);
				// Network or IO failures clear listinfo, so onPostExecute shows the network message
				// instead of re-appending the previous page.
				listinfo=JsonUtil.getAccountInfo(NoticeItemActivity.this,result);
				int total= JsonUtil.getIntFromJson(result,"total");
				// Compares the rows loaded so far, including this page, with the server total.
				if(listinfos.size() + listinfo.size() < total){
					// The footer is added on the main thread through the main Handler.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							addBottomLoad();
							footloading = true;
						}
					});
				}else {
					// With rows 10 and a total of 25, the third page gives 20 + 5 = 25, which is
					// not below the total, so footloading becomes false and scrolling requests no
					// more pages. changeBottomLoad only posts to mHandler, so the footer text
					// still changes on the main thread.
					footloading = false;
					changeBottomLoad();
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				listinfo = null;
			} catch (IOException e) {
				e.printStackTrace();
				listinfo = null;
			}

			// The result value is not used, because onPostExecute decides on success from listinfo
			// alone.
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// onRefreshComplete runs after every load, not only a pull-down, so the refresh header
			// always closes.
			dialog.dismiss();
			if (mpullListView.isRefreshing()){
				mpullListView.onRefreshComplete();
			}
			mpullListView.onRefreshComplete();
			if(listinfo != null ){


				// The page is appended to listinfos first so that click positions line up with the
				// rows the adapter shows.
				listinfos.addAll(listinfo);

				// The first successful page creates the adapter around listinfo, and later pages
				// are added to the adapter's accountInfo list instead.
				if (accountAdapter == null){
					accountAdapter = new AccountAdapter(mContext, listinfo);
					listview.setAdapter(accountAdapter);
				}else{
					accountAdapter.accountInfo.addAll(listinfo);
				}
				accountAdapter.notifyDataSetChanged();



				//详情查询
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
						Intent intent_acItem = new Intent(NoticeItemActivity.this, NoticeActivity.class);
						//传递选中公告的内容
						AccountInfo accountInfo = listinfos.get(arg2);
						intent_acItem.putExtra("msgTopic",accountInfo.getMsgTopic());
						intent_acItem.putExtra("msgSendDate",accountInfo.getMsgSendDate());
						intent_acItem.putExtra("msgDesc",accountInfo.getMsgDesc());
						startActivity(intent_acItem);
					}
				});
			}else {
				// This undoes the increment made by the scroll listener, so the next attempt asks
				// for the same page again; page never drops below 1.
				if (page > 1) {
					page--;
				}
				Toast.makeText(NoticeItemActivity.this,R.string.poor_network,Toast.LENGTH_SHORT).show();
			}
		}
	}


	/**
	 * The footer is added only once, and passing false for isSelectable keeps it from responding
	 * to clicks. It is then set back to its loading look.
	 */
	private void addBottomLoad() {
		if (!footloading && listview.getFooterViewsCount() == 0) {

			listview.addFooterView(loadingLayout,null,false);
			footloading=true;
		}
		initBottomLoad();
	}


	/**
	 * After a one-second delay, the progress bar is hidden and the footer says all data has
	 * loaded.
	 */
	private void changeBottomLoad(){
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {

				loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.GONE);

				TextView tv=(TextView) loadingLayout.findViewById(R.id.emptyText);
				tv.setText(R.string.all_data_loaded);
			}
		},1000);

	}

	/**
	 * After the same one-second delay, the progress bar is shown again with gray loading text.
	 * Because both footer updates use equal delays, whichever is posted later wins.
	 */
	private void initBottomLoad() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {


				loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.VISIBLE);

				TextView tv=(TextView) loadingLayout.findViewById(R.id.emptyText);
				tv.setTextColor(Color.GRAY);
				tv.setText(R.string.loading);
			}
		},1000);


	}




}
