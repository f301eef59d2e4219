/*
 * Shows a paged list of call-option records, fetching each page with a background Task that posts
 * page and rows and parses the reply through JsonUtil. A pull-down refresh resets page to 1 and
 * clears the adapter's list, while a scroll that stops at the end increments page when footloading
 * says rows remain. Each response sets footloading by comparing rows loaded so far with the server
 * total and updates the footer; a failed request rolls page back and shows a toast.
 */
package com.braridex.reconciliation.activity;

import android.content.Context;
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
import com.braridex.reconciliation.adapter.CallOPtionAdapter;
import com.braridex.reconciliation.model.CallOptionInfo;
import com.braridex.reconciliation.utils.Constant;
import com.braridex.reconciliation.utils.JsonUtil;
import com.braridex.reconciliation.utils.MyHttp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;

public class RoseActivity extends BaseActivity implements View.OnClickListener{
    private Context mContext;
    private ImageView hrt_home_sale_cancel;
    /**
     * Rows of the latest response only; set to null at the start of each request and left null if
     * the request fails.
     */
    private List<CallOptionInfo> mCallOptionInfos;
    private ListView listview;
    private CallOPtionAdapter mCallOPtionAdapter;
    /**
     * Server's total row count for the query, compared with the rows loaded so far.
     */
    private int total;
    private Handler mHandler = new Handler();
    private boolean isRefreshFoot = false;
    /**
     * True while more pages remain; the scroll listener requests the next page only while it is
     * set.
     */
    private boolean footloading = false;
    private int page = 1;
    private int rows = Constant.PAGE_SIZE;
    private PullToRefreshListView mpullListView;
    private LinearLayout loadingLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题
        setContentView(R.layout.rose_activity);
        mContext =this;
        mCallOptionInfos =new ArrayList<CallOptionInfo>();
        hrt_home_sale_cancel=(ImageView)findViewById(R.id.hrt_home_sale_cancel);
        hrt_home_sale_cancel.setOnClickListener(this);
        mpullListView =(PullToRefreshListView)findViewById(R.id.lv_query_consume_data);
        listview=mpullListView.getRefreshableView();
        loadingLayout = (LinearLayout) LayoutInflater.from(
                this).inflate(R.layout.loading_more_progressbar_footer, null);

        // Loads page 1, the initial page value, on creation.
        new Task().execute();
        initListener();
    }

    private void initListener(){
        mpullListView.setPullToRefreshEnabled(true);
        mpullListView.setOnDownPullRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initBottomLoading();
                // The adapter's list is cleared first so the new page 1 replaces the old rows
                // instead of being appended to them.
                page = 1;
                if (mCallOPtionAdapter!=null){
                    mCallOPtionAdapter.mcCallOptionInfos.clear();
                }
                new Task().execute();

            }
        });
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // footloading must also be true, so no request is made once all rows are loaded.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isRefreshFoot
                        && footloading) { //当滚动到最后一行且停止滚动时，执行加载
                    page++;
                    new Task().execute();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last item, the footer included, is at least partly visible.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    isRefreshFoot = true;
                } else {
                    isRefreshFoot = false;
                }
            }
        });
    }
    private void addBottomLoading() {
        // The footer is added once as a non-selectable view; afterwards only its text and progress
        // bar change.
        if (!footloading) {
            if (listview.getFooterViewsCount() == 0) {
                listview.addFooterView(loadingLayout, null, false);
                footloading = true;
            }
        }
        initBottomLoading();
    }
    private void changeBottomLoading() {
        // After one second, hides the progress bar and shows that all data is loaded.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingLayout.findViewById(R.id.emptyProgress).setVisibility(
                        View.GONE);
                TextView tv = (TextView) loadingLayout.findViewById(R.id.emptyText);
                tv.setText("以上是全部数据");
            }
        }, 1000);
    }
    private void initBottomLoading() {
        // After one second, shows the progress bar and the loading text in gray.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingLayout.findViewById(R.id.emptyProgress).setVisibility(
                        View.VISIBLE);
                TextView tv = (TextView) loadingLayout.findViewById(R.id.emptyText);
                tv.setTextColor(Color.GRAY);
                tv.setText("努力加载中.......");
            }
        }, 1000);
    }
    public class Task extends AsyncTask<Void, Void, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("正在登录...");
        }

        List<NameValuePair> list;

        @Override
        protected Integer doInBackground(Void... params) {
            list = new ArrayList<NameValuePair>();
            list.add(new BasicNameValuePair("page", String.valueOf(page)));
            list.add(new BasicNameValuePair("rows", String.valueOf(rows)));
            String result = null;
            // Cleared before each request so that a previous page's list cannot be taken for this
            // request's result.
            mCallOptionInfos = null;
            System.out.println("list++++++++++++"+list);
            try {
                result = MyHttp.httpPost(Constant.getRoseUrl(RoseActivity.this), list);
                System.out.println("result1111111aaaaa"+result);
                // If the post throws, mCallOptionInfos stays null and onPostExecute reports the
                // failure.
                mCallOptionInfos = JsonUtil.getCallOptionInfo(RoseActivity.this, result);
                total = JsonUtil.getCallOptionTotalInfo(RoseActivity.this, result);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            hideProgressDialog();

            if (mpullListView.isRefreshing()) {
                mpullListView.onRefreshComplete();
            }
            mpullListView.onRefreshComplete();
            if (mCallOptionInfos!=null) {
                // This compares the count loaded so far, earlier pages plus this one, to the
                // overall total. That flag, footloading, is read by the scroll listener to decide
                // whether to request the next page.
                if ((page - 1) * rows + mCallOptionInfos.size() < total) {
                    // Example with rows of 10, page 3 returning 5 items and a total of 25: 20 plus
                    // 5 is 25, not below 25, so the footer shows the end text and paging stops.
                    addBottomLoading();
                    footloading = true;
                } else {
                    changeBottomLoading();
                    footloading = false;
                }
                if (mCallOPtionAdapter==null){
                    // The first response becomes the adapter's backing list; later pages are
                    // appended to the adapter's own list.
                    mCallOPtionAdapter =new CallOPtionAdapter(mContext,mCallOptionInfos);
                    listview.setAdapter(mCallOPtionAdapter);
                }else {
                    mCallOPtionAdapter.mcCallOptionInfos.addAll(mCallOptionInfos);
                }
                mCallOPtionAdapter.notifyDataSetChanged();
            }else {
                // Undoes the scroll listener's increment so the same page is retried; page 1 is
                // never decremented.
                if (page > 1) {
                    page--;
                }
                Toast.makeText(RoseActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
            }

        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The header cancel icon closes this screen.
            case R.id.hrt_home_sale_cancel:
                this.finish();
                break;
            default:
                break;
        }
    }
}
