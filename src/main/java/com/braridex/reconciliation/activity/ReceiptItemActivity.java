/*
 * Shows a paged list of receipt records from the server, or of risk trades when started with
 * UPLOAD_PICTURE_TYPE set to 1, and opens ReceiptActivity for a tapped record. getReceiptItem
 * posts page and rows, parses the reply through JsonUtil, appends the rows to listinfo and
 * compares its size with the server total to decide whether more pages remain. page, footloading
 * and isRefreshFoot are shared by the pull-down refresh, the scroll listener and the response
 * callbacks: refresh resets page to 1, a scroll stopping at the end increments it, and a failure
 * rolls it back.
 */
package com.braridex.reconciliation.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.braridex.common.net.BrariDexAsyncHttp;
import com.braridex.member.lib.PullToRefreshBase;
import com.braridex.member.lib.PullToRefreshListView;
import com.braridex.member.utils.LogUtils;
import com.braridex.reconciliation.adapter.HistertorAdapter;
import com.braridex.reconciliation.model.HistertorInfo;
import com.braridex.reconciliation.utils.Constant;
import com.braridex.reconciliation.utils.JsonUtil;
import com.braridex.reconciliation.utils.MyHttp;
import com.braridex.reconciliation.view.LoadingDialog;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;

public class ReceiptItemActivity extends BaseActivity implements View.OnClickListener {
    private ListView listview;
    /**
     * Rows parsed from the latest response only; a null value after parsing is reported to the
     * user as a network problem.
     */
    private List<HistertorInfo> listInfos;
    /**
     * All rows loaded so far, accumulated page by page; the adapter is built on this list and item
     * clicks index into it.
     */
    private List<HistertorInfo> listinfo;
    private ImageView hrt_home_sale_cancel;
    private HistertorAdapter mHistertorAdapter;
    private Context mContext;
    private TextView emptyText;
    private Dialog dialog;
    /**
     * Row count the server reports for the whole query, compared with listinfo's size to tell
     * whether further pages exist.
     */
    private int total;
    private Handler mHandler = new Handler();
    /**
     * True while the last list item, including the footer once it is added, is on screen; set by
     * onScroll.
     */
    private boolean isRefreshFoot = false;
    /**
     * True while more pages remain; together with isRefreshFoot it gates the next-page request.
     */
    private boolean footloading = false;
    /**
     * Page number sent with each request, starting at 1.
     */
    private int page = 1;
    private int rows = Constant.PAGE_SIZE;
    private String endDate = null;
    private String startDate = null;

    private Calendar calendar;
    HistertorInfo info;
    private String cardpan, stan, mount, pkid, txnday, minfo1, ifupioad;
    /**
     * List position of the record opened in ReceiptActivity, used to remove that row when the
     * screen reports success.
     */
    private int tempPosition;

    private PullToRefreshListView mpullListView;

    /**
     * Footer view holding a progress bar and a text, switched between the loading and all-loaded
     * states.
     */
    private LinearLayout loadingLayout;
    /**
     * Intent extra key: 0, the default, lists receipts; 1 lists risk trades for picture upload and
     * also selects the risk-trade endpoint.
     */
    public static final String UPLOAD_PICTURE_TYPE = "upload_picture_type";

    /***** 风控报文上传图片 ******************/
    private int uploadPictureType = 0;
    /**
     * Read from the intent in onCreate, where it defaults to 1 when the extra is absent, and
     * passed on unchanged to ReceiptActivity.
     */
    private int isM35=-1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_receipt_list);
        isM35 = getIntent().getIntExtra("isM35",1);
        uploadPictureType = getIntent().getIntExtra(UPLOAD_PICTURE_TYPE, 0);
        // Risk-trade mode retitles the screen and shows a one-button hint dialog over the list.
        if (uploadPictureType == 1) {
            ((TextView) findViewById(R.id.hrt_home_tv_name)).setText(R.string.upload_card_pict);
            new AlertDialog.Builder(this).setTitle("提示").setMessage(R.string.upload_risk_trade_hint).setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
        }
        mContext = this;
        listInfos = new ArrayList<HistertorInfo>();
        listinfo = new ArrayList<HistertorInfo>();

        // Inflated without a parent; it is attached to the list only after a response shows that
        // more pages remain.
        loadingLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.loading_more_progressbar_footer, null);
        mpullListView = (PullToRefreshListView) findViewById(R.id.lv_query_consume_data);
        hrt_home_sale_cancel = (ImageView) findViewById(R.id.hrt_home_sale_cancel);
        hrt_home_sale_cancel.setOnClickListener(this);
        listview = mpullListView.getRefreshableView();
        // Page 1 is requested before the refresh and scroll listeners are registered.
        getReceiptItem();
        initListener();
    }

    private void initListener() {
        mpullListView.setPullToRefreshEnabled(true);
        mpullListView.setOnDownPullRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Puts the footer back into its loading state one second later.
                initBottomLoading();
                page = 1;
                // Both lists are emptied so the fresh page 1 replaces the old rows instead of
                // being appended after them; nothing is cleared before the adapter exists.
                if (mHistertorAdapter != null) {
                    mHistertorAdapter.histertorInfos.clear();
                    listinfo.clear();
                }
                getReceiptItem();
            }
        });
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A new page is requested only when scrolling stops at the end and the last
                // response reported fewer loaded rows than the total.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isRefreshFoot
                        && footloading) { //当滚动到最后一行且停止滚动时，执行加载
                    page++;
                    getReceiptItem();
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
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // position is used directly as an index into listinfo.
                info = listinfo.get(position);
                tempPosition = position;
                Intent intent = new Intent(ReceiptItemActivity.this, ReceiptActivity.class);
                cardpan = info.getCARDPAN();
                stan = info.getSTAN();
                mount = info.getTXNAMOUNT();
                pkid = info.getPKID();
                txnday = info.getTXNDAY();
                minfo1 = info.getMINFO1();
                ifupioad = info.getIFUPLOAD();
                intent.putExtra("cardpan", cardpan);
                intent.putExtra("stan", stan);
                intent.putExtra("mount", mount);
                intent.putExtra("pkid", pkid);
                intent.putExtra("txnday", txnday);
                intent.putExtra("ifupioad", ifupioad);
                intent.putExtra("minfo1", minfo1);
                intent.putExtra(UPLOAD_PICTURE_TYPE, uploadPictureType);
                intent.putExtra("isM35", isM35);
                // Request code 1 is the one onActivityResult checks before removing the row.
                startActivityForResult(intent, 1);
            }
        });
    }

    public void getReceiptItem() {
        showProgressDialog("正在获取银行卡");
        RequestParams params = new RequestParams();
        params.put("page", String.valueOf(page));
        params.put("rows", String.valueOf(rows));
        // The date range is sent only in receipt mode; risk-trade queries carry page and rows
        // alone.
        if (uploadPictureType == 0) {
            params.put("startDay", startDate);
            params.put("endDay", endDate);
        }
        // uploadPictureType picks the endpoint: the receipts URL for 0, the risk-trade query URL
        // otherwise.
        BrariDexAsyncHttp.uploadFiles_post(this, uploadPictureType == 0 ? Constant.getReceiptsuploadUrl(this) : Constant.getQueryRiskTrade(this), params,
                new BrariDexAsyncHttp.AsyncHttpResponseHandleInterface() {
                    @Override
                    public void onSuccess(String s) {
                        hideProgressDialog();
                        listInfos = JsonUtil.getReceiptor(ReceiptItemActivity.this, s);
                        total = JsonUtil.getReceipTotalInfo(ReceiptItemActivity.this, s);
                        if (mpullListView.isRefreshing()) {
                            mpullListView.onRefreshComplete();
                        }
                        mpullListView.onRefreshComplete();
                        // Rows are appended to listinfo, so after a refresh it must already be
                        // empty for page 1 to replace the old content.
                        if (listInfos != null) {
                            listinfo.addAll(listInfos);
                            if (mHistertorAdapter == null) {
                                mHistertorAdapter = new HistertorAdapter(mContext, listinfo);
                                listview.setAdapter(mHistertorAdapter);
                            }
                            // With rows of 10 and a total of 25: after page 2 listinfo holds 20,
                            // which differs from 25, so the footer stays active and the next
                            // end-of-list scroll loads page 3; once it holds 25 the footer
                            // switches to the all-loaded text.
                            if (listinfo.size() != total) {
                                addBottomLoading();
                                footloading = true;
                            } else {
                                changeBottomLoading();
                                footloading = false;
                            }
                            mHistertorAdapter.notifyDataSetChanged();
                        } else {
                            // A null parse result is treated as a network failure. The page
                            // counter is rolled back, so a later scroll fetches the same page again.
                            if (page > 1) {
                                page--;
                            }
                            Toast.makeText(ReceiptItemActivity.this, R.string.poor_network, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailed(String s) {
                        hideProgressDialog();
                        // Undoes the scroll listener's increment so the same page is requested
                        // again; page 1 is never decremented.
                        if (page > 1) {
                            page--;
                        }
                        mpullListView.onRefreshComplete();
                        Toast.makeText(getApplicationContext(), R.string.poor_network, Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    private void addBottomLoading() {
        // The footer is added at most once, as a non-selectable view, only while footloading is
        // false and the list has no footer yet.
        if (!footloading) {
            if (listview.getFooterViewsCount() == 0) {
                listview.addFooterView(loadingLayout, null, false);
                footloading = true;
            }
        }
        initBottomLoading();
    }

    private void changeBottomLoading() {
        // Runs one second after posting; initBottomLoading uses the same delay, so whichever of
        // the two was posted later sets the final footer state.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.GONE);
                ((TextView) loadingLayout.findViewById(R.id.emptyText)).setText(R.string.all_data_loaded);
            }
        }, 1000);
    }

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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK and a "result" extra of "ok" removes the record at
        // tempPosition from the adapter's list and redraws it.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                if (data.getStringExtra("result").equals("ok")) {
                    mHistertorAdapter.histertorInfos.remove(tempPosition);
                    mHistertorAdapter.notifyDataSetChanged();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The header cancel icon closes this screen.
            case R.id.hrt_home_sale_cancel:
                ReceiptItemActivity.this.finish();
                break;
            default:
                break;
        }
    }

    public class Task extends AsyncTask<Void, Void, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new LoadingDialog(ReceiptItemActivity.this, getString(R.string.loading));
            dialog.show();
        }

        List<NameValuePair> list;

        @Override
        protected Integer doInBackground(Void... params) {
            list = new ArrayList<NameValuePair>();
            list.add(new BasicNameValuePair("page", String.valueOf(page)));
            list.add(new BasicNameValuePair("rows", String.valueOf(rows)));
            if (uploadPictureType == 0) {
                list.add(new BasicNameValuePair("startDay", startDate));
                list.add(new BasicNameValuePair("endDay", endDate));
            }

            String result;
            try {
                result = MyHttp.httpPost(uploadPictureType == 0 ? Constant.getReceiptsuploadUrl(ReceiptItemActivity.this) : Constant.getQueryRiskTrade(ReceiptItemActivity.this), list);
                LogUtils.iking("result = " + result);
                listInfos = JsonUtil.getReceiptor(ReceiptItemActivity.this, result);
                total = JsonUtil.getReceipTotalInfo(ReceiptItemActivity.this, result);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            dialog.dismiss();

            if (mpullListView.isRefreshing()) {
                mpullListView.onRefreshComplete();
            }
            mpullListView.onRefreshComplete();
            if (listInfos != null) {
                listinfo.addAll(listInfos);
                if (mHistertorAdapter == null) {
                    mHistertorAdapter = new HistertorAdapter(mContext, listinfo);
                    listview.setAdapter(mHistertorAdapter);
                }
                if (listinfo.size() != total) {
                    addBottomLoading();
                    footloading = true;
                } else {
                    changeBottomLoading();
                    footloading = false;
                }
                mHistertorAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(ReceiptItemActivity.this, R.string.poor_network, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
