/*
 * Shows a paged list of cash-withdrawal records for the merchant id kept in shared preferences,
 * optionally filtered by start and end dates chosen in date dialogs. Every fetch posts page, rows,
 * dates and mid; the response handling appends the parsed rows to a single adapter and compares
 * the running count with the returned total to decide whether the footer offers another page or
 * reports that all rows are loaded. Pull-down refresh and the confirm button reset page to 1 and
 * empty the adapter before fetching, while stopping a scroll at the bottom fetches the next page.
 * Tapping a row with a failed or successful status shows a tooltip that a delayed handler message
 * removes five seconds later. Task runs the same request and result handling on a background
 * thread.
 */
package com.braridex.hrtpayment.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.common.net.BrariDexAsyncHttp;
import com.braridex.hrtpayment.adapter.CashTransationAdapter;
import com.braridex.hrtpayment.data.CashTransactionInfo;
import com.braridex.member.lib.PullToRefreshBase;
import com.braridex.member.lib.PullToRefreshListView;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.view.ToolTip;
import com.braridex.member.view.ToolTipRelativeLayout;
import com.braridex.member.view.ToolTipView;
import com.braridex.reconciliation.utils.Constant;
import com.braridex.reconciliation.utils.JsonUtil;
import com.braridex.reconciliation.utils.MyHttp;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 提现记录
 */
public class CashTransactionRrecordsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These fields display the chosen dates as year-month-day text, and setDatetime parses that
     * text back through sdf.
     */
    private EditText date_start_et;
    private EditText date_end_et;
    private Button sure_bt;
    /**
     * These hold the parsed start and end dates and tempDate, the end date minus six days, which
     * is the earliest start setDatetime accepts.
     */
    private Date startTimeDate, endTimeDate, tempDate;
    private ImageView hrt_home_sale_cancel;
    private Context mContext;
    private ListView listview;
    /**
     * Holds only the rows parsed from the latest response; the adapter's own list is what
     * accumulates across pages.
     */
    private List<CashTransactionInfo> cashinfo;

    private SharedPreferencesUtil sharedPreferencesUtil;
    private String mid;
    private PullToRefreshListView mpullListView;
    private CashTransationAdapter cashTransationAdapter;
    /**
     * Used only to delay footer text changes by one second; tooltip removal goes through the
     * separate handler field.
     */
    private Handler mHandler = new Handler();
    /**
     * isRefreshFoot is true while the last item is on screen. footloading is true while the total
     * exceeds the rows loaded so far, and it gates fetching the next page.
     */
    private boolean isRefreshFoot = false;
    private boolean footloading = false;

    /**
     * page is 1-based and is sent with every request together with a fixed page size of 10.
     */
    private int page = 1, rows = 10;
    private LinearLayout loadingLayout;

    /**
     * Sent as startdate and enddate, and null until a date is picked, so the first load in
     * onCreate uses no chosen dates.
     */
    private String endDate = null,startDate = null;
    private TextView tv_nodata;
    private String result,total;
    private Date timeDate;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private ToolTipView mGreenToolTipView;
    private ToolTipRelativeLayout mToolTipFrameLayout;
    private Calendar calendar;
    long srartTime;
    long endTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_cash_transaction);
        mContext = this;
        mpullListView = (PullToRefreshListView) findViewById(R.id.lv_query_consume_data);
        mToolTipFrameLayout = (ToolTipRelativeLayout) findViewById(R.id.activity_main_tooltipframelayout);
        listview = mpullListView.getRefreshableView();
        // The footer is inflated once here and reused; it is attached to the list only when a
        // response shows it is needed.
        loadingLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.loading_more_progressbar_footer, null);
        // Views and click listeners must exist before initListener and the first fetch use them.
        init();
        initListener();
        getCashTransactionRrecords();
    }

    private void init() {
        date_start_et = (EditText) findViewById(R.id.date_start_et);
        date_end_et = (EditText) findViewById(R.id.date_end_et);
        sure_bt = (Button) findViewById(R.id.sure_bt);
        hrt_home_sale_cancel = (ImageView) findViewById(R.id.hrt_home_sale_cancel);
        tv_nodata = (TextView) findViewById(R.id.tv_consume_record_nodata);
        hrt_home_sale_cancel.setOnClickListener(this);
        date_start_et.setOnClickListener(this);
        date_end_et.setOnClickListener(this);
        sure_bt.setOnClickListener(this);
    }


    private void initListener() {
        mpullListView.setPullToRefreshEnabled(true);
        mpullListView.setOnDownPullRefreshListener(new PullToRefreshBase.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Resetting to page 1 and emptying the adapter makes the refreshed first page
                // replace the rows instead of being appended after them.
                page = 1;
                initBottomLoading();
                if (cashTransationAdapter != null) {
                    cashTransationAdapter.cashTransactionInfos.clear();
                    cashTransationAdapter.notifyDataSetChanged();
                }
                getCashTransactionRrecords();
            }
        });

        listview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // More rows are fetched only when scrolling stops with the last row visible and
                // footloading says more remain. The page counter is incremented before the
                // request and stepped back if the request fails.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && isRefreshFoot && footloading) {
                    page++;
                    getCashTransactionRrecords();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // The bottom is reached when the first visible index plus the visible count equals
                // the item count, e.g. 5 + 5 == 10.
                if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                    isRefreshFoot = true;
                } else {
                    isRefreshFoot = false;
                }
            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Status "3" shows the row's INFO text, or a generic failure text when INFO is
                // blank; "2" and "4" show a success text; any other status shows no tooltip.
                String status = cashTransationAdapter.cashTransactionInfos.get(position).getCASHSTATUS();
                String msg;
                if (status.equals("3")) {
                    msg = cashTransationAdapter.cashTransactionInfos.get(position).getINFO();
                    if (msg == null || msg.trim().equals("")) {
                        msg = "提现失败";
                    }
                } else if (status.equals("2") || status.equals("4")) {
                    msg = "提现成功";
                } else {
                    return;
                }
                // Removing the old tooltip and its pending removal message gives the new tooltip a
                // full five seconds.
                if (mGreenToolTipView != null) {
                    mGreenToolTipView.remove();
                }
                handler.removeMessages(0);
                // The tooltip is anchored to the status icon inside the tapped row.
                mGreenToolTipView = mToolTipFrameLayout.showToolTipForView(new ToolTip()
                                .withText(msg)
                                .withTextColor(CashTransactionRrecordsActivity.this.getResources().getColor(R.color.tool_tip_text_color))
                                .withAnimationType(ToolTip.AnimationType.FROM_TOP)
                                .withColor(CashTransactionRrecordsActivity.this.getResources().getColor(R.color.tool_tip_bg_color))
                        , view.findViewById(R.id.iv_cashstatus));
                handler.sendEmptyMessageDelayed(0, 5000);
            }
        });
    }

    /**
     * A message with what 0 removes the tooltip currently shown; it is posted five seconds after
     * each tap.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (mGreenToolTipView != null) {
                        mGreenToolTipView.remove();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    // 获取提现记录
    public void getCashTransactionRrecords() {
        // The merchant id is read again on every call, and the current page, rows and date fields
        // are sent as they stand at that moment.
        showProgressDialog("正在获取提现记录");
        sharedPreferencesUtil = SharedPreferencesUtil.getInstance(mContext);
        mid = sharedPreferencesUtil.getKey("mid");
        final RequestParams params = new RequestParams();
        params.put("page", String.valueOf(page));
        params.put("rows", String.valueOf(rows));
        params.put("startdate", startDate);
        params.put("enddate", endDate);
        params.put("mid", mid);
        String url = Constant.getCashwith(mContext);
        BrariDexAsyncHttp.uploadFiles_post(CashTransactionRrecordsActivity.this,url,params,new BrariDexAsyncHttp.AsyncHttpResponseHandleInterface() {
            @Override
            public void onSuccess(String result) {
                hideProgressDialog();
                cashinfo = JsonUtil.getcashtransaction(CashTransactionRrecordsActivity.this,result);
                total = JsonUtil.Result(CashTransactionRrecordsActivity.this,result);
                // A null list is treated as a failed response; stepping page back means the next
                // bottom scroll requests the same page again.
                if (cashinfo == null) {
                    if (page > 1) {
                        page--;
                    }
                    Toast.makeText(CashTransactionRrecordsActivity.this, R.string.poor_network, Toast.LENGTH_SHORT).show();
                } else if (total.equals("0") && cashinfo.size() == 0) {
                    tv_nodata.setVisibility(View.VISIBLE);
                } else {
                    // When a single response holds exactly the total, e.g. 7 of 7, everything is
                    // loaded, so the footer switches to the all-loaded text and paging stops.
                    if (cashinfo.size() == Integer.parseInt(total)) {//当等于消息总数时
                        if (listview.getFooterViewsCount() == 0) {
                            listview.addFooterView(loadingLayout, null, false);
                        }
                        changeBottomLoading();
                        footloading = false;
                    } else {
                        if (cashTransationAdapter != null && cashTransationAdapter.cashTransactionInfos != null) {//适配不为空
                            // Otherwise rows already shown plus this page are compared with the
                            // total: with 10 shown, 10 new and a total of 25, 20 < 25 so more
                            // remain; with a total of 20 paging ends.
                            if ((cashinfo.size() + cashTransationAdapter.cashTransactionInfos.size()) < Integer.parseInt(total)) {
                                addBottomLoading();
                                footloading = true;
                            } else {
                                changeBottomLoading();
                                footloading = false;
                            }
                        } else if (cashinfo.size() < Integer.parseInt(total)) {//适配为空
                            addBottomLoading();
                            footloading = true;
                        }
                    }
                }
                if (mpullListView.isRefreshing()) {
                    mpullListView.onRefreshComplete();
                }
                // onRefreshComplete also runs when no refresh is in progress, which ends every
                // pull-refresh or load cycle.
                mpullListView.onRefreshComplete();
                // The first non-empty response creates and sets the adapter, and later ones append
                // to its list; an empty list leaves the rows as they were.
                if (cashinfo != null && cashinfo.size() != 0) {
                    if (cashTransationAdapter == null) {
                        cashTransationAdapter = new CashTransationAdapter(mContext, cashinfo);
                        listview.setAdapter(cashTransationAdapter);
                    } else {
                        cashTransationAdapter.cashTransactionInfos.addAll(cashinfo);
                    }
                    tv_nodata.setVisibility(View.GONE);
                    cashTransationAdapter.notifyDataSetChanged();

                }
            }
            @Override
            public void onFailed(String string) {
                hideProgressDialog();
                // The page is stepped back so a retry asks for the page that failed rather than
                // skipping it.
                if (page > 1) {
                    page--;
                }
                mpullListView.onRefreshComplete();
                Toast.makeText(getApplicationContext(), R.string.poor_network, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The footer is attached at most once, and after one second it is reset to its spinner and
     * loading text.
     */
    private void addBottomLoading() {
        if (!footloading && listview.getFooterViewsCount() == 0) {
            listview.addFooterView(loadingLayout, null, false);
            footloading = true;
        }
        initBottomLoading();
    }

    /**
     * After one second this hides the spinner and shows the all-loaded text. It and
     * initBottomLoading use the same delay, so whichever was called last determines the final
     * footer state.
     */
    private void changeBottomLoading() {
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hrt_home_sale_cancel:
                finish();
                break;
            case R.id.sure_bt:
                // Both dates must have been picked before a filtered query is sent.
                if(startDate == null || endDate == null){
                    Toast.makeText(mContext,"请选择时间",Toast.LENGTH_SHORT).show();
                }else {
                    // Clearing the rows and resetting page to 1 lets the filtered results replace
                    // the list instead of appending to it.
                    if (cashTransationAdapter != null) {
                        cashTransationAdapter.cashTransactionInfos.clear();
                        if (cashinfo != null) {
                            cashinfo.clear();
                        }
                        cashTransationAdapter.notifyDataSetChanged();
                    }
                    page = 1;
                    // setDatetime may move startDate before the request goes out, so it has to run
                    // before the fetch.
                    setDatetime();
                    getCashTransactionRrecords();
                }
                break;
            case R.id.date_start_et:
                showTimeDialog(date_start_et);
                break;
            case R.id.date_end_et:
                showTimeDialog(date_end_et);
                break;
        }
    }

    /**
     * Limits the query to at most seven days, counting both ends: with an end on day 20 the
     * earliest start is day 14, so a start on day 10 is moved to day 14 and the field text is
     * updated to match.
     */
    private void setDatetime(){
        try{
            startTimeDate = sdf.parse(date_start_et.getText().toString().trim());
            endTimeDate = sdf.parse(date_end_et.getText().toString().trim());
            Calendar tempCal = Calendar.getInstance();
            tempCal.setTime(endTimeDate);
            tempCal.add(tempCal.DATE, -6);
            tempDate = tempCal.getTime();
            if (startTimeDate.compareTo(tempDate) < 0) {
                startDate = null;
                Toast.makeText(mContext, "请求不能大于7天", Toast.LENGTH_SHORT).show();
                date_start_et.setText(sdf.format(tempDate));
                startDate =  sdf.format(tempDate);
            } else if (startTimeDate.compareTo(endTimeDate) > 0) {
                Toast.makeText(mContext, "起始时间不能大于截止时间", Toast.LENGTH_SHORT).show();
                date_start_et.setText(sdf.format(tempDate));
                startDate = sdf.format(tempDate);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }




   /**
    * The dialog opens on today's date. DatePicker months are 0-based, hence the + 1, and no zero
    * padding is added, so March 5 gives "year-3-5".
    */
   public void showTimeDialog(final EditText ed_tText) {
       calendar = Calendar.getInstance();
           DatePickerDialog datePicker = new DatePickerDialog(CashTransactionRrecordsActivity.this, new DatePickerDialog.OnDateSetListener() {
               @Override
               public void onDateSet(android.widget.DatePicker view, int year, int monthOfYear,
                                     int dayOfMonth) {
                   ed_tText.setText(year + "-" + (monthOfYear + 1) + "-"+ dayOfMonth);
                   // The id of the field that was tapped decides whether the picked value updates
                   // startDate or endDate.
                   if (ed_tText.getId() == R.id.date_start_et){
                       startDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                   }
                   if (ed_tText.getId() == R.id.date_end_et){
                       endDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                   }
               }
           }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
           datePicker.show();
   }

    /**
     * Builds the same form fields with NameValuePair and posts them through MyHttp off the main
     * thread. The parsed rows and total are stored in the activity fields, which onPostExecute
     * then handles the same way as the asynchronous success callback, except that page is never
     * stepped back.
     */
    public class Task extends AsyncTask<Void, Void, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("");
        }
        @Override
        protected Integer doInBackground(Void... params) {
            sharedPreferencesUtil = SharedPreferencesUtil.getInstance(mContext);
            mid = sharedPreferencesUtil.getKey("mid");
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(new BasicNameValuePair("page", String.valueOf(page)));
            list.add(new BasicNameValuePair("rows", String.valueOf(rows)));
            list.add(new BasicNameValuePair("startdate", startDate));
            list.add(new BasicNameValuePair("enddate", endDate));
            list.add(new BasicNameValuePair("mid", mid));
            try {
                // If the post or parsing throws, cashinfo and total keep whatever values they held
                // before this run.
                result = MyHttp.httpPost(Constant.getCashwith(mContext), list);
                cashinfo = JsonUtil.getcashtransaction(CashTransactionRrecordsActivity.this, result);
                total = JsonUtil.Result(CashTransactionRrecordsActivity.this, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The return value carries nothing; onPostExecute works only from the fields set
            // above.
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // From here this repeats the success callback's logic, including the footer decisions
            // and appending rows to the adapter.
            hideProgressDialog();
            if (cashinfo == null) {
                Toast.makeText(CashTransactionRrecordsActivity.this, R.string.poor_network, Toast.LENGTH_SHORT).show();
            } else if (total.equals("0") && cashinfo.size() == 0) {
                tv_nodata.setVisibility(View.VISIBLE);
            } else {
                if (cashinfo.size() == Integer.parseInt(total)) {//当等于消息总数时
                    if (listview.getFooterViewsCount() == 0) {
                        listview.addFooterView(loadingLayout, null, false);
                    }
                    changeBottomLoading();
                    footloading = false;
                } else {
                    if (cashTransationAdapter != null && cashTransationAdapter.cashTransactionInfos != null) {//适配不为空
                        if ((cashinfo.size() + cashTransationAdapter.cashTransactionInfos.size()) < Integer.parseInt(total)) {
                            addBottomLoading();
                            footloading = true;
                        } else {
                            changeBottomLoading();
                            footloading = false;
                        }
                    } else if (cashinfo.size() < Integer.parseInt(total)) {//适配为空
                        addBottomLoading();
                        footloading = true;
                    }
                }
            }
            if (mpullListView.isRefreshing()) {
                mpullListView.onRefreshComplete();
            }
            mpullListView.onRefreshComplete();
            if (cashinfo != null && cashinfo.size() != 0) {
                if (cashTransationAdapter == null) {
                    cashTransationAdapter = new CashTransationAdapter(mContext, cashinfo);
                    listview.setAdapter(cashTransationAdapter);
                } else {
                    cashTransationAdapter.cashTransactionInfos.addAll(cashinfo);
                }
                tv_nodata.setVisibility(View.GONE);
                cashTransationAdapter.notifyDataSetChanged();
            }
        }
    }
}
