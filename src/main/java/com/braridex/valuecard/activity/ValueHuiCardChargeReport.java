/*
 * Shows a merchant's recharge report as a paged list of ten rows per page, fetched from a JSON
 * endpoint, with an optional start and end date filter. onCreate wires the views and listeners,
 * then asks for page 0 with no filter. Pull-to-refresh, the query button and scrolling to the
 * bottom all lead to getListByCondition, which posts the request. On success it replaces the
 * adapter's rows when on page 0 and appends them otherwise. The fields currentPage and footloading
 * carry the paging state between the scroll listener, the response handler and the error handler.
 * The list footer serves as both the loading indicator and the end-of-data indicator.
 */
package com.braridex.valuecard.activity;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braridex.HRTApplication;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.member.lib.PullToRefreshBase;
import com.braridex.member.lib.PullToRefreshListView;
import com.braridex.member.utils.CommonMethod;
import com.braridex.member.utils.Constant;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;
import com.braridex.valuecard.adapter.HuiRechargeReportAdapter;
import com.braridex.valuecard.model.HuiRechargeBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ValueHuiCardChargeReport extends BaseActivity implements View.OnClickListener, TextWatcher {

    private LinearLayout ll_back;
    private TextView tv_head;
    private TextView tv_reset;
    private ListView huiRechargeList;
    private PullToRefreshListView mpullListView;
    private LinearLayout loadingLayout;
    private EditText startTime;
    private EditText endTime;
    private TextView tv_hui_recharge_query;
    private HuiRechargeReportAdapter huiRechargeReportAdapter;
    /**
     * True while the last item, footer included, is on screen; onScroll sets it, and it is read
     * when scrolling stops to decide whether to fetch the next page.
     */
    private boolean isRefreshFoot = false;
    /**
     * Set when the footer is added and again whenever the server reports more data; cleared when
     * hasData is false, which stops the scroll listener from requesting further pages.
     */
    private boolean footloading = false;
    /**
     * Zero-based page of the latest request; reset to 0 on refresh or a new filter, incremented
     * before each next-page request, and stepped back by the error handler when that request
     * fails.
     */
    private int currentPage = 0;
    private boolean responseArrived = false;
    /**
     * Stays two empty strings and is passed for unfiltered requests, so getListByCondition sends
     * empty dates.
     */
    private String[] currentData = {"", ""};
    /**
     * Used only in setDatetime, to parse both fields and compare start with end.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private String startDate;
    private String yesterday;
    private String start;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_huicharge_report);
        tv_reset = (TextView)findViewById(R.id.tv_reset);
        tv_reset.setOnClickListener(this);
        tv_head = (TextView)findViewById(R.id.tv_head);
        tv_head.setText("惠买单充值报表");
        ll_back = (LinearLayout)findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);
        startTime = (EditText)findViewById(R.id.et_starttime);
        startTime.addTextChangedListener(this);
        startTime.setOnClickListener(this);
        tv_hui_recharge_query = (TextView)findViewById(R.id.tv_hui_recharge_query) ;
        tv_hui_recharge_query.setOnClickListener(this);
        endTime = (EditText)findViewById(R.id.et_endtime);
        endTime.setOnClickListener(this);
        // Inflated once and reused as the list footer; initBottomLoading, hideBottomLoading and
        // changeBottomLoading switch what it shows rather than adding it again.
        loadingLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.loading_more_progressbar_footer, null);
        mpullListView = (PullToRefreshListView)findViewById(R.id.lv_hui_recharge);
        huiRechargeList = mpullListView.getRefreshableView();

        initListener();
        // The first load sends empty dates, so the server returns the unfiltered report.
        String[] defaultDate={"",""};
        getListByCondition(defaultDate,currentPage,10);//惠买单查询列表

    }

    private void initListener() {
            mpullListView.setPullToRefreshEnabled(true);
        mpullListView.setOnDownPullRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
               // Refresh restarts at page 0. With both date fields filled it goes through save,
               // which also clears the current rows; otherwise it reloads without a filter.
               currentPage = 0;
                if( !TextUtils.isEmpty(startTime.getText().toString() ) && !TextUtils.isEmpty(endTime.getText().toString())  )
                {//条件
                    save();
                }
                else
                {
                    getListByCondition(currentData,currentPage,10);//惠买单查询列表
                }
            }
        });
        huiRechargeList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A next page is fetched only when scrolling comes to rest with the last item
                // visible and the last response said more data exists.
                if (scrollState == SCROLL_STATE_IDLE && isRefreshFoot && footloading  )
                {
                    if( !TextUtils.isEmpty(startTime.getText().toString() ) && !TextUtils.isEmpty(endTime.getText().toString())  )
                    {
                        // These values only decide whether a filter is sent; the request body
                        // reads the text fields themselves.
                        String[] currentArray={startTime.getText().toString(),endTime.getText().toString()};
                        // The counter is advanced before the request; if the request fails, the
                        // error handler rolls it back so the same page is requested again.
                        currentPage++;
                        getListByCondition(currentArray,currentPage,10);//惠买单查询列表
                    }
                    else
                    {
                        currentPage++;
                        getListByCondition(currentData,currentPage,10);//惠买单查询列表
                    }
                }

            }


            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: first visible 5, 6 visible, 11 in total gives 5 + 6 = 11, so the end is
                // reached; the footer counts as one of the items.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    isRefreshFoot = true;
                } else {
                    isRefreshFoot = false;
                }
            }
        });

    }
    //筛选保存
    private void save(){
        // Clears the shown rows at once, before any response arrives, then restarts paging from
        // page 0 with the current field text.
        String[] currentArray={startTime.getText().toString(),endTime.getText().toString()};
        if( huiRechargeReportAdapter !=null )
        {
            huiRechargeReportAdapter.listData.clear();
            huiRechargeReportAdapter.notifyDataSetChanged();
        }
        currentPage = 0;
        getListByCondition(currentArray,currentPage,10);//惠买单查询列表
    }
    /**
     * Loading state of the footer: visible, with the spinner and the loading text.
     */
    private void initBottomLoading()
    {
        loadingLayout.findViewById(R.id.ll_footer).setVisibility(View.VISIBLE);
        loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.VISIBLE);
        ((TextView)loadingLayout.findViewById(R.id.emptyText)).setText(R.string.loading);
    }
    /**
     * Creates the adapter only on the first successful response and attaches the footer before
     * setAdapter. Later calls only make the list visible again, which undoes the hiding done for
     * status 1.
     */
    private void createAdapter() {
        if (huiRechargeReportAdapter == null) {
            huiRechargeReportAdapter = new HuiRechargeReportAdapter(this);
            addBottomLoading();
            huiRechargeList.setAdapter(huiRechargeReportAdapter);
        }
        mpullListView.setVisibility(View.VISIBLE);
        huiRechargeList.setVisibility(View.VISIBLE);
    }
    private void addBottomLoading() {
        // The footer is added at most once; the footer-count check stops a second copy from being
        // added after footloading has been cleared.
        if( !footloading && huiRechargeList.getFooterViewsCount() ==0 )
        {
            huiRechargeList.addFooterView(loadingLayout, null, false);
            footloading = true;
        }
        initBottomLoading();
    }
    private void hideBottomLoading()
    {
        loadingLayout.findViewById(R.id.ll_footer).setVisibility(View.GONE);
    }
    /**
     * End-of-data state of the footer: visible, spinner hidden, grey all-loaded text.
     */
    private void changeBottomLoading() {
        loadingLayout.findViewById(R.id.ll_footer).setVisibility(View.VISIBLE);
        loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.GONE);
        TextView tv = (TextView) loadingLayout.findViewById(R.id.emptyText);
        tv.setText(R.string.all_data_loaded);
        tv.setTextColor(Color.GRAY);
    }
    /**
     * currentData only decides whether a filter is sent: when both entries are empty the dates go
     * out empty, otherwise the live text of the two fields is sent. page goes into the body, and
     * size becomes rowsPerPage.
     */
    private void getListByCondition( String[] currentData,final int page,int size  ) {
        showProgressDialog(null);
        initBottomLoading();
        VolleySingleton.getInstance(this).getRequestQueue();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressDialog();
                hideBottomLoading();
                try {
                    String status =response.getString("status");
                    String meg = response.getString("message");
                    responseArrived=true;
                    // Status 0 carries the rows as a JSON string under body.data, which Gson
                    // parses into HuiRechargeBean items.
                    if(status.equals("0")){

                        Gson gson = new Gson();

                        JSONObject res = response.getJSONObject("body");
                        String data =res.getString("data");
                        ArrayList<HuiRechargeBean> HuiRechargeInfos = gson.fromJson(data, new TypeToken<ArrayList<HuiRechargeBean>>(){}.getType());
                            createAdapter();
                            // The field currentPage, not the page argument, decides whether the
                            // rows are replaced. On page 0 the old rows are dropped and the
                            // pull-to-refresh header is closed before the new rows are appended.
                            if ( currentPage == 0 )
                            {
                                huiRechargeReportAdapter.listData.clear();
                                if( mpullListView.isRefreshing() )
                                {
                                    mpullListView.onRefreshComplete();
                                }
                                mpullListView.onRefreshComplete();
                            }
                            // hasData is read from the top level of the response, not from body.
                            // True keeps the footer loading and allows the next scroll fetch;
                            // false shows the all-loaded text.
                            boolean hasNext=response.getBoolean("hasData");
                            if( hasNext )
                            {
                                initBottomLoading();
                                footloading = true;
                            }
                            else{
                                footloading = false;
                                changeBottomLoading();
                            }
                        huiRechargeReportAdapter.listData.addAll(HuiRechargeInfos);
                        huiRechargeReportAdapter.notifyDataSetChanged();


                    }else if(status.equals("1")){

                        // Status 1 means no matching rows, and the list stays hidden until a later
                        // status 0 response runs createAdapter. Any other status changes nothing
                        // beyond the dialog and footer already hidden.
                        Toast.makeText(ValueHuiCardChargeReport.this,"未查询到相关数据",0).show();
                        mpullListView.setVisibility(View.GONE);
                        huiRechargeList.setVisibility(View.GONE);

                    }

                } catch (Exception e) {
                    // A missing key or malformed data ends handling here, after the dialog and
                    // footer have already been hidden.
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network errors close the dialog and the refresh header and step the page back;
                // the footer keeps showing its loading text.
                hideProgressDialog();
                if( mpullListView.isRefreshing() )
                {
                    mpullListView.onRefreshComplete();
                }
                // Rolls back only if no later request has moved currentPage since. For example,
                // page 3 failing while currentPage is still 3 sets it to 2, so the next scroll
                // asks for page 3 again. Page 0 is never decremented.
                if ( page > 0 && currentPage == page )
                {
                    currentPage = page - 1;
                }
            }
        };

        try {
            JSONObject header = new JSONObject();
            header.put("channel", "android");
            header.put("agent_id", Constant.AGENT_ID);
            header.put("version_no", HRTApplication.versionName);

            JSONObject body = new JSONObject();
            body.put("page", page);
            body.put("rowsPerPage", size);
            if (CommonMethod.isEmpty(currentData[0]) && CommonMethod.isEmpty(currentData[1])) {
                body.put("startDate", "");
                body.put("endDate", "");
            }
            else {
                body.put("startDate",startTime.getText().toString() );
                body.put("endDate",endTime.getText().toString());
            }
            // The merchant id comes from the stored merchantID preference.
            body.put("merId", SharedPreferencesUtil.getInstance(getApplicationContext()).getKey("merchantID"));

            JSONObject jsonObj_request = new JSONObject();
            jsonObj_request.put("header", header);
            jsonObj_request.put("body", body);

            VolleySingleton.getInstance(this).addJsonObjectRequest(listener, errorListener, jsonObj_request,
                    "https://mpos.example/CubeMPOSConsole/report/merHMD/hmdRechargeReport.do");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_starttime:
                showTimeDialog(startTime);
                break;
            case R.id.et_endtime:
                showTimeDialog(endTime);
                break;
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_hui_recharge_query:
                // setDatetime returns false for only one date or for a start after the end, and
                // that blocks the query. With both fields empty it returns true, and save sends an
                // unfiltered request.
                if (setDatetime()) {
                    save();
                }
                break;
            case R.id.tv_reset:
                // Reset only empties the fields; the list keeps its rows until the next query or
                // refresh.
                startTime.setText("");
                endTime.setText("");
                break;
            default:
                break;
        }
    }
    /**
     * The parameter hides the startTime field, so the same dialog fills whichever field was
     * tapped. The picker opens on today's date and writes year-month-day without zero padding: the
     * month is zero-based and gets 1 added, so month index 0 and day 5 give year-1-5.
     */
    public void showTimeDialog(final EditText startTime) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(this,new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                startDate = year+"-"+(month+1)+"-"+dayOfMonth;
                startTime.setText(startDate);
            }
        },year,month,day);
        dialog.show();
    }
    /**
     * Returns true when both fields are empty, or when both parse and start is not after end. One
     * filled field or a reversed range shows a toast and returns false. A parse failure refills
     * both fields from yesterday and start and still returns true.
     */
    private boolean setDatetime() {
        boolean checkTime = true;
        if (!CommonMethod.isEmpty(startTime.getText().toString().trim()) ||
                !CommonMethod.isEmpty(endTime.getText().toString().trim())) {

            if (!CommonMethod.isEmpty(startTime.getText().toString().trim()) &&
                    !CommonMethod.isEmpty(endTime.getText().toString().trim())) {
                try {
                    Date startDate = sdf.parse(startTime.getText().toString().trim());
                    Date endDate = sdf.parse(endTime.getText().toString().trim());
                    Calendar tempCal = Calendar.getInstance();
                    tempCal.setTime(endDate);
                    if (startDate.compareTo(endDate) > 0) {
                        Toast toast = Toast.makeText(this, getString(R.string.time_start_end), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                        toast.show();
                        checkTime = false;

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    endTime.setText(yesterday);
                    startTime.setText(start);
                }

            }
        else {
                checkTime = false;
                Toast.makeText(this, "请选择起止时间", Toast.LENGTH_SHORT).show();
            }
        }
        return checkTime;

    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only startTime has this watcher, so any change to the start date reveals the query
        // button.
        tv_hui_recharge_query.setVisibility(View.VISIBLE);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
