/*
 * Shows a ranked list that is fetched from the server page by page. onCreate attaches an empty
 * adapter and starts the first Task. The scroll listener starts the next Task when the list comes
 * to rest on its last row, no Task is running, and fewer rows are shown than total. Each Task
 * posts page and rows, reads total and the page's entries from the reply, and appends the entries
 * to the adapter. The page, total and loading fields are shared between the listener and the Task.
 */
package com.braridex.reconciliation.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.reconciliation.adapter.TowTwentyAdapter;
import com.braridex.reconciliation.model.TowTwentyInfo;
import com.braridex.reconciliation.utils.Constant;
import com.braridex.reconciliation.utils.JsonUtil;
import com.braridex.reconciliation.utils.MyHttp;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 收款达人 (二十强) 排行: 分页读取 <tow_twentys> 的 obj.rows, 滚到底部加载下一页, 直到读满 obj.total 条。
 */
public class TopTwentyActivity extends BaseActivity implements View.OnClickListener {
	private ListView listview;
	private TextView tv_nodata;
	private TowTwentyAdapter mAdapter;
	private int page = 1;
	private int rows = Constant.PAGE_SIZE;
	private int total;
	private boolean loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before content is set, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.top_twenty_activity);
		ImageView back = (ImageView) findViewById(R.id.hrt_home_sale_cancel);
		back.setOnClickListener(this);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		listview = (ListView) findViewById(R.id.lv_top_twenty);
		mAdapter = new TowTwentyAdapter(this, new ArrayList<TowTwentyInfo>());
		listview.setAdapter(mAdapter);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Three conditions guard the load: it waits for the list to rest on its last row,
				// loading stops a second request while one runs, and the count check stops once
				// everything is shown. For example, with 10 rows per page and total 25, no request
				// follows the third page. page is raised before execute, so the new Task reads the
				// next page number.
				if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1
						&& !loading && mAdapter.getCount() < total) {
					page++;
					new Task().execute();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		new Task().execute();
	}

	private class Task extends AsyncTask<Void, Void, List<TowTwentyInfo>> {
		@Override
		protected void onPreExecute() {
			// loading is set on the main thread when execute is called, so a scroll event right
			// after cannot start a second Task.
			loading = true;
			showProgressDialog("正在加载...");
		}

		@Override
		protected List<TowTwentyInfo> doInBackground(Void... params) {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("page", String.valueOf(page)));
			list.add(new BasicNameValuePair("rows", String.valueOf(rows)));
			try {
				String result = MyHttp.httpPost(Constant.getTowTwentyUrl(TopTwentyActivity.this), list);
				// A null reply counts as a failure, the same as an exception.
				if (result == null) {
					return null;
				}
				// total is refreshed from every page's reply, so it follows the server if the
				// count changes while paging.
				total = JsonUtil.getTopTwentyTotalInfo(TopTwentyActivity.this, result);
				return JsonUtil.getTowTwentyInfos(TopTwentyActivity.this, result);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<TowTwentyInfo> infos) {
			hideProgressDialog();
			loading = false;
			if (infos == null) {
				// Stepping page back after a failed later page makes the next scroll to the bottom
				// ask for the same page again; the first page stays at 1.
				if (page > 1) {
					page--;
				}
				Toast.makeText(TopTwentyActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
				return;
			}
			// Entries are appended to the adapter's own list, so rows from all pages build up in
			// order.
			mAdapter.towTwentyInfos.addAll(infos);
			mAdapter.notifyDataSetChanged();
			// The no-data text shows only when no row has been loaded at all.
			tv_nodata.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.hrt_home_sale_cancel:
				finish();
				break;
		}
	}
}
