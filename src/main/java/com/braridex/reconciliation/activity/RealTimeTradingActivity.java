/*
 * Shows a paged list of real-time transaction records fetched from a server. Pull-down refresh
 * reloads from the first page, and scrolling to the bottom fetches the next page.
 * getRealTimeTrading posts the page number and page size, then parses the reply into records and a
 * total count. It compares the records held against that total to set the footloading flag and the
 * footer state. Each page received is appended to temp_mRealTimeInfos, which backs the adapter
 * built on the first successful load. Tapping a row copies that record's fields into an Intent for
 * RealTimeInformationActivity, and the Task inner class runs the same request and merge as an
 * AsyncTask over a blocking MyHttp call.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.common.net.BrariDexAsyncHttp;
import com.braridex.member.lib.PullToRefreshBase;
import com.braridex.member.lib.PullToRefreshListView;
import com.braridex.reconciliation.adapter.RealTimeAdapter;
import com.braridex.reconciliation.model.RealTimeInfo;
import com.braridex.reconciliation.utils.Constant;
import com.braridex.reconciliation.utils.JsonUtil;
import com.braridex.reconciliation.utils.MyHttp;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;

public class RealTimeTradingActivity extends BaseActivity implements View.OnClickListener {
    private ListView listview;
    private PullToRefreshListView mpullListView;
    /**
     * Holds only the records parsed from the latest response; each fetch replaces it, so it never
     * accumulates pages.
     */
    private List<RealTimeInfo> mRealTimeInfos;
    private RealTimeAdapter mRealTimeAdapter;
    /**
     * The record last tapped; its fields are copied into the string fields below before the detail
     * screen starts.
     */
    RealTimeInfo info;
    private ImageView hrt_home_sale_cancel;
    private Context mContext;
    private TextView emptyText;
    private LinearLayout loadingLayout;//底部的layout
    private Handler mHandler = new Handler();
    /**
     * Set by onScroll while the last row is visible; combined with footloading, it gates the
     * next-page fetch.
     */
    private boolean isRefreshFoot = false;//是否刷新（滑到最底部）
    /**
     * True while the server's total exceeds the records held, so reaching the end triggers another
     * page. addBottomLoading also reads it before adding the footer.
     */
    private boolean footloading = false;//是否有更多的
    /**
     * 1-based page index sent to the server. It is raised before a next-page fetch and lowered
     * again if that fetch fails, so a retry asks for the same page.
     */
    private int page = 1;//页数
    private int rows = Constant.PAGE_SIZE;//每页显示的数目
    /**
     * Record count reported by the server, compared with the records held to decide whether more
     * pages exist.
     */
    private int total;//一共的数据数目
    private String pkid;
    private String mid;
    private String tid;
    private String cardpan;
    private String txnamount;
    private String day;
    private String txdate;
    private String type;
    private String authcard;
    private String stan;
    private String rrn;
    private String respcord;
    private String proccode;
    /**
     * Accumulates every page received; the adapter is built on this list, and item clicks index
     * into it by position.
     */
    private List<RealTimeInfo> temp_mRealTimeInfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.real_time_trading);
        mContext = this;
        mRealTimeInfos = new ArrayList<RealTimeInfo>();
        temp_mRealTimeInfos = new ArrayList<RealTimeInfo>();
        hrt_home_sale_cancel = (ImageView) findViewById(R.id.hrt_home_sale_cancel);
        hrt_home_sale_cancel.setOnClickListener(this);
        // Footer inflated once without a parent; it is attached to the list only when more data
        // exists, and later calls only change its spinner and text.
        loadingLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.loading_more_progressbar_footer, null);
        mpullListView = (PullToRefreshListView) findViewById(R.id.lv_query_consume_data);
        listview = mpullListView.getRefreshableView();

        // First load is issued with page still 1, before the refresh and scroll listeners are
        // attached.
        getRealTimeTrading();
        initListener();
    }

    /**
     * 监听
     */
    private void initListener() {
        mpullListView.setPullToRefreshEnabled(true);
        mpullListView.setOnDownPullRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets the footer to its loading look, restarts at page 1 and clears the
                // adapter's record list before refetching.
                initBottomLoading();
                page = 1;
                if (mRealTimeAdapter != null)
                    mRealTimeAdapter.realTimeInfos.clear();
                getRealTimeTrading();
            }
        });

        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The next page is fetched only when scrolling stops, the last row is visible and
                // the last reply said more records remain. With a total of 25 and rows of 10,
                // pages 2 and 3 are fetched; after page 3, 20 + 5 is not below 25, so footloading
                // turns false and no further fetch happens.
                if (scrollState == SCROLL_STATE_IDLE && isRefreshFoot && footloading) {
                    page++;
                    getRealTimeTrading();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    isRefreshFoot = true;
                } else {
                    isRefreshFoot = false;
                }
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // The clicked row position is used as the index into the accumulated list.
                RealTimeTradingActivity.this.info = RealTimeTradingActivity.this.temp_mRealTimeInfos.get(position);
                Intent intent = new Intent(RealTimeTradingActivity.this, RealTimeInformationActivity.class);
                pkid = info.getPKID();
                mid = info.getMID();
                tid = info.getTID();
                cardpan = info.getCARDPAN();
                txnamount = info.getTXNAMOUNT();
                day = info.getTXNDAY();
                txdate = info.getTXNDATE();
                type = info.getTXNTYPE();
                authcard = info.getAUTHCODE();
                stan = info.getSTAN();
                rrn = info.getRRN();
                respcord = info.getRESPCODE();
                proccode = info.getPROCCODE();
                // Extra keys mix upper and lower case, and the detail screen must read exactly
                // these names.
                intent.putExtra("PKID", pkid);
                intent.putExtra("MID", mid);
                intent.putExtra("TID", tid);
                intent.putExtra("CARDPAN", cardpan);
                intent.putExtra("TXNAMOUNT", txnamount);
                intent.putExtra("DAY", day);
                intent.putExtra("TXNDATE", txdate);
                intent.putExtra("TYPE", type);
                intent.putExtra("AUTHCARD", authcard);
                intent.putExtra("stan", stan);
                intent.putExtra("rrn", rrn);
                intent.putExtra("respcord", respcord);
                intent.putExtra("PROCCODE", proccode);
                startActivity(intent);
            }
        });

    }

    /**
     * 拿到数据
     */
    public void getRealTimeTrading() {
        // The dialog stays up until onSuccess or onFailed hides it.
        showProgressDialog("正在获取交易记录");
        RequestParams params=new RequestParams();
        // 页数
        params.put("page", String.valueOf(page));
        // 每页条数
        params.put("rows", String.valueOf(rows));
        // The request body carries only the paging values; the URL comes from Constant using this
        // activity as context.
        String url = Constant.getRealTimeUrl(this);
        BrariDexAsyncHttp.uploadFiles_post(this, url, params, new BrariDexAsyncHttp.AsyncHttpResponseHandleInterface() {
            @Override
            public void onSuccess(String result) {
                hideProgressDialog();
                // A null parse result counts as a bad reply and goes to the else branch below.
                mRealTimeInfos = JsonUtil.getRealTime(RealTimeTradingActivity.this, result);
                if (mRealTimeInfos != null) {
                    total = JsonUtil.getRealTimeInfo(RealTimeTradingActivity.this, result);
                    if (mRealTimeAdapter != null && mRealTimeAdapter.realTimeInfos != null) {
                        // Once an adapter exists, the rows already shown plus this page are
                        // compared with total; on the first load only this page is compared. For
                        // example, 10 shown + 10 new < 25 keeps the footer loading, while 20 + 5
                        // marks everything loaded.
                        if (mRealTimeInfos.size() + mRealTimeAdapter.realTimeInfos.size() < total) {
                            addBottomLoading();
                            footloading = true;
                        } else {
                            changeBottomLoading();
                            footloading = false;
                        }
                    } else {
                        if (mRealTimeInfos.size() < total) {
                            addBottomLoading();
                            footloading = true;
                        } else {
                            changeBottomLoading();
                            footloading = false;
                        }
                    }
                    if (mpullListView.isRefreshing()) {
                        mpullListView.onRefreshComplete();
                    }
                    // Ends the pull indicator whether this fetch came from a pull, a scroll or the
                    // first load.
                    mpullListView.onRefreshComplete();
                    temp_mRealTimeInfos.addAll(mRealTimeInfos);
                    // The adapter is created once on the accumulating list, so later pages need
                    // only notifyDataSetChanged.
                    if (mRealTimeAdapter == null) {//首次加载，创建适配器
                        mRealTimeAdapter = new RealTimeAdapter(mContext, temp_mRealTimeInfos);//拿到所有的数据，并将其显示
                        listview.setAdapter(mRealTimeAdapter);
                    }
                    mRealTimeAdapter.notifyDataSetChanged();
                } else {
                    // Rolls back the page so the next bottom scroll retries it; page 1 is never
                    // lowered below 1.
                    if (page > 1) {
                        page--;
                    }
                    mpullListView.onRefreshComplete();
                    Toast.makeText(getApplicationContext(), R.string.poor_network, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailed(String errorMessage) {
                // Same rollback and message as a bad reply, so a failed next-page fetch can be
                // retried by scrolling again.
                hideProgressDialog();
                if (page > 1) {
                    page--;
                }
                mpullListView.onRefreshComplete();
                Toast.makeText(getApplicationContext(), R.string.poor_network, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs the same paged request as getRealTimeTrading but through a blocking HTTP call off the
     * main thread, merging the results in onPostExecute.
     */
    public class Task extends AsyncTask<Void, Void, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(getString(R.string.logging_in));
        }

        @Override
        protected Integer doInBackground(Void... params) {
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            // 页数
            list.add(new BasicNameValuePair("page", String.valueOf(page)));
            // 每页条数
            list.add(new BasicNameValuePair("rows", String.valueOf(rows)));

            String result;
            try {
                // MyHttp.httpPost blocks until the reply arrives. On a protocol or IO exception,
                // mRealTimeInfos and total keep their earlier values, and null is still returned.
                result = MyHttp.httpPost(
                        Constant.getRealTimeUrl(RealTimeTradingActivity.this),  list);
                mRealTimeInfos = JsonUtil.getRealTime(RealTimeTradingActivity.this, result);
                total = JsonUtil.getRealTimeInfo(RealTimeTradingActivity.this, result);
                if (mRealTimeAdapter != null && mRealTimeAdapter.realTimeInfos != null) {
                    if (mRealTimeInfos.size() + mRealTimeAdapter.realTimeInfos.size() < total) {//如果总的数目大于记录项，则就有更多
                        addBottomLoading();
                        footloading = true;
                    } else {
                        changeBottomLoading();
                        footloading = false;
                    }
                } else {
                    if (mRealTimeInfos.size() < total) {
                        addBottomLoading();
                        footloading = true;
                    } else {
                        changeBottomLoading();
                        footloading = false;
                    }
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
            hideProgressDialog();
            if (mpullListView.isRefreshing()) {
                mpullListView.onRefreshComplete();
            }
            mpullListView.onRefreshComplete();
            // A null record list here only shows the network message; page is not rolled back in
            // this path.
            if (mRealTimeInfos != null) {
                temp_mRealTimeInfos.addAll(mRealTimeInfos);
                if (mRealTimeAdapter == null) {//首次加载，创建适配器
                    mRealTimeAdapter = new RealTimeAdapter(mContext, temp_mRealTimeInfos);//拿到所有的数据，并将其显示
                    listview.setAdapter(mRealTimeAdapter);
                }
                mRealTimeAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(RealTimeTradingActivity.this, R.string.poor_network, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 进行列表的底部显示
     */
    private void addBottomLoading() {
        // The footer is added only when footloading is false and the list has no footer, so
        // repeated calls don't stack footers.
        if (!footloading) {
            if (listview.getFooterViewsCount() == 0) {
                listview.addFooterView(loadingLayout, null, false);
                footloading = true;
            }
        }
        // Every call, including one that adds nothing, resets the footer to its spinner and
        // loading text.
        initBottomLoading();
    }

    /**
     * 数据全部加载完毕，修改状态
     */
    private void changeBottomLoading() {
        // Posted through mHandler one second later; the footer stays attached and only its spinner
        // and text change.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Hides the spinner and shows the all-loaded message in place of the loading text.
                loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.GONE);
                ((TextView) (loadingLayout.findViewById(R.id.emptyText))).setText(R.string.all_data_loaded);
            }
        }, 1000);
    }

    /**
     * 初始化底部的提示语句
     */
    private void initBottomLoading() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.VISIBLE);
                TextView tv = (TextView) loadingLayout.findViewById(R.id.emptyText);
                tv.setTextColor(Color.GRAY);
                tv.setText(R.string.loading);
            }
        }, 1000);
    }

    @Override
    public void onClick(View v) {
        // Only the cancel image is handled, and it closes this screen.
        switch (v.getId()) {
            case R.id.hrt_home_sale_cancel:
                finish();
                break;

            default:
                break;
        }
    }



}
