/*
 * Queries member report data for a merchant page by page and shows it in a pull-to-refresh list.
 * The radio group picks between a conditional query (flag 1, filter fields enabled) and an
 * all-members query (flag 2, fields cleared and disabled); either change empties the list.
 * getListByCondition builds the request for the current flag. Its handler updates the count,
 * replaces the rows on page 0 or appends them on later pages, and sets footloading from
 * hasNextPage. Scrolling to the end while footloading is set asks for currentPage + 1.
 * isLoadingMore keeps only one such request in flight.
 */
package com.braridex.member.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.member.adapter.ReportFormAdapter;
import com.braridex.member.lib.PullToRefreshBase;
import com.braridex.member.lib.PullToRefreshListView;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.ReporFormBean;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报表获取
 */
public class ReportFormsActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ib_back;
    private RadioGroup rg_compile;
    private RadioButton rb_compile, rb_all;
    /**
     * Sent only in flag 2 requests, and always as 1 once rb_all has been picked.
     */
    private int all;
    private EditText et_year, et_month, et_day, et_money, et_number;
    private Button bt_search;
    private TextView tv_numpeople, tv_consume_record_nodata;
    /**
     * Holds the page number from the last answer, not the one requested; load-more always asks for
     * this plus one.
     */
    private int currentPage;
    private int flag = 1;
    private TextView tv, emptyText;
    private Context context;
    private String merchantID;
    private PullToRefreshListView mpullListView;
    private ListView lvQueryRecord;
    private boolean isRefreshFoot = false;
    /**
     * True while the server reports more pages; addBottomLoading also sets it when it first
     * attaches the footer.
     */
    private boolean footloading = false;
    /**
     * Set just before a load-more request and cleared by both the response and the error handler,
     * so repeated idle scroll events do not send duplicate requests.
     */
    private boolean isLoadingMore = false;
    private ReportFormAdapter mReportFormAaapter;
    /**
     * Footer inflated once and attached once; initBottomLoading and changeBottomLoading only
     * switch its progress bar and text.
     */
    private LinearLayout loadingLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repor_form);
        context = this;
        ib_back = (LinearLayout) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(this);
        rg_compile = (RadioGroup) findViewById(R.id.rg_compile);
        rb_compile = (RadioButton)findViewById(R.id.rb_compile);
        rb_all = (RadioButton)findViewById(R.id.rb_all);
        et_year = (EditText)findViewById(R.id.et_year);
        et_month = (EditText)findViewById(R.id.et_month);
        et_day = (EditText)findViewById(R.id.et_day);
        et_money = (EditText)findViewById(R.id.et_money);
        et_number = (EditText)findViewById(R.id.et_number);
        bt_search = (Button)findViewById(R.id.bt_search);
        bt_search.setOnClickListener(this);
        tv_numpeople = (TextView)findViewById(R.id.tv_numpeople);
        tv_consume_record_nodata = (TextView)findViewById(R.id.tv_consume_record_nodata);
        loadingLayout = (LinearLayout) LayoutInflater.from(ReportFormsActivity.this).inflate(R.layout.loading_more_progressbar_footer, null);
        mpullListView = (PullToRefreshListView) findViewById(R.id.lv_query_consume_data);
        lvQueryRecord = mpullListView.getRefreshableView();
        rg_compile.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching mode sets the footer to its end text and drops the rows already shown,
                // so results of the two query kinds never mix in one list.
                if (checkedId == rb_compile.getId()) {
                    flag = 1;
                    et_year.setEnabled(true);
                    et_month.setEnabled(true);
                    et_day.setEnabled(true);
                    et_money.setEnabled(true);
                    et_number.setEnabled(true);
                    if (mReportFormAaapter != null) {
                        changeBottomLoading();
                        mReportFormAaapter.listBean.clear();
                        mReportFormAaapter.notifyDataSetChanged();
                    }
                }
                if (checkedId == rb_all.getId()) {
                    flag = 2;
                    all = 1;
                    // Fields are cleared as well as disabled, so a later validation in onClick
                    // sees them empty and lets the all-members search through.
                    et_year.setEnabled(false);
                    et_year.setText("");
                    et_month.setEnabled(false);
                    et_month.setText("");
                    et_day.setEnabled(false);
                    et_day.setText("");
                    et_money.setEnabled(false);
                    et_money.setText("");
                    et_number.setEnabled(false);
                    et_number.setText("");
                    if (mReportFormAaapter != null) {
                        changeBottomLoading();
                        mReportFormAaapter.listBean.clear();
                        mReportFormAaapter.notifyDataSetChanged();
                    }
                }
            }
        });
        initListener();
    }

    private void initListener() {
        mpullListView.setPullToRefreshEnabled(true);
        mpullListView.setOnDownPullRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-down restarts from page 0; the response handler then clears the old rows
                // before adding the new ones.
                currentPage = 0;
                initBottomLoading();
                getListByCondition(currentPage, 10);

            }
        });

        lvQueryRecord.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A next page is fetched only when scrolling stops, the last row is visible, the
                // server reported more pages, and no load-more request is pending.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isRefreshFoot && footloading && !isLoadingMore) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isRefreshFoot) {
                        isLoadingMore = true;
                        getListByCondition(currentPage + 1, 10);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // The footer counts in totalItemCount. For example, firstVisibleItem 5 with 10
                // visible and 15 in total counts as reaching the end.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    isRefreshFoot = true;
                } else {
                    isRefreshFoot = false;
                }
            }
        });
    }

    private void getListByCondition(final int page, int size) {
        VolleySingleton.getInstance(context).getRequestQueue();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>(){
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.d("lyj","response getListByCondition:"+response);
                // Cleared before the status is read, so even a failed or unparsable answer lets
                // the next scroll retry.
                isLoadingMore = false;
                try {
                    String status =  response.getString("status");
                    // Status "1" means data follows and "2" means no records; any other status
                    // leaves the screen as it was.
                    if (status.equals("1")) {
                        tv_numpeople.setText(response.getString("count")+"人");
                        Gson gson = new Gson();
                        ArrayList<ReporFormBean> listMember = gson.fromJson(response.getString("data"),new TypeToken<ArrayList<ReporFormBean>>() {}.getType());
                        currentPage =  response.getInt("page");
                        createAdapter();
                        // Page 0 is a fresh search or a refresh, so the old rows are dropped.
                        // onRefreshComplete is called whether or not a refresh is showing.
                        if (currentPage == 0) {
                            mReportFormAaapter.listBean.clear();
                            if (mpullListView.isRefreshing()) {
                                mpullListView.onRefreshComplete();
                            }
                            mpullListView.onRefreshComplete();
                        }
                        // hasNextPage decides footloading, which the scroll listener needs before
                        // it will ask for more; on the last page the footer shows the all-loaded
                        // text.
                        boolean hasNext =  response.getBoolean("hasNextPage");
                        if (hasNext) {
                            initBottomLoading();
                            footloading = true;
                        } else {
                            footloading = false;
                            changeBottomLoading();
                        }
                        mReportFormAaapter.listBean.addAll(listMember);
                        mReportFormAaapter.notifyDataSetChanged();
                        tv_consume_record_nodata.setVisibility(View.GONE);
                    } else if (status.equals("2")) {
                        // Both views are hidden here; createAdapter makes them visible again on
                        // the next successful answer.
                        mpullListView.setVisibility(View.GONE);
                        lvQueryRecord.setVisibility(View.GONE);
                        tv_consume_record_nodata.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                System.out.println("error");
                isLoadingMore = false;
                // On failure the refresh indicator is stopped and the rows and currentPage are
                // kept. Because footloading is unchanged, the next idle scroll at the end retries
                // the same page.
                if (mpullListView.isRefreshing()) {
                    mpullListView.onRefreshComplete();
                }
                Toast.makeText(context, "网络连接不佳", Toast.LENGTH_LONG).show();

            }
        };

        try {
            String url = "https://mpos.service.example/CubeMPOSConsole/memberCount/queryMemInfo.do";
            JSONObject jsonRequest = new JSONObject();
            // Read again for every request, so a merchant ID changed elsewhere applies to the next
            // query.
            merchantID= SharedPreferencesUtil.getInstance(context).getKey("merchantID");
            // Flag 1 sends the filter texts exactly as typed, with blank fields as empty strings.
            // Flag 2 sends only paging, the merchant and all. Page and size go as strings in both
            // cases.
            if (flag == 1) {
                jsonRequest.put("page", String.valueOf(page));
                jsonRequest.put("perPage", String.valueOf(size));
                jsonRequest.put("merchantID", merchantID);
                jsonRequest.put("years", et_year.getText().toString());
                jsonRequest.put("month", et_month.getText().toString());
                jsonRequest.put("day", et_day.getText().toString());
                jsonRequest.put("consumeAmount", et_money.getText().toString());
                jsonRequest.put("consumeCount", et_number.getText().toString());

            } else if (flag == 2) {
                jsonRequest.put("page", String.valueOf(page));
                jsonRequest.put("perPage", String.valueOf(size));
                jsonRequest.put("merchantID", merchantID);
                jsonRequest.put("all", String.valueOf(all));

            }
            VolleySingleton.getInstance(this).addJsonObjectRequest(listener, errorListener, jsonRequest, url);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.bt_search:
                // A month needs a year, and a day needs both year and month. For example, a day of
                // 5 with year and month blank shows "请输入年,月" and marks both fields. Amount and
                // count are not checked. A valid search always starts at page 0 with 10 rows.
                if (et_month.getText().toString().length()!=0&&et_year.getText().toString().length()==0){
                    Toast.makeText(context,"请输入年",Toast.LENGTH_SHORT).show();
                    et_year.setError("请输入年");
                }else if (et_day.getText().toString().length()!=0&&et_year.getText().toString().length()==0&&et_month.getText().toString().length()==0){
                    Toast.makeText(context,"请输入年,月",Toast.LENGTH_SHORT).show();
                    et_year.setError("请输入年");
                    et_month.setError("请输入月");
                }else if (et_day.getText().toString().length()!=0&&et_year.getText().toString().length()==0&&et_month.getText().toString().length()!=0){
                    Toast.makeText(context,"请输入年",Toast.LENGTH_SHORT).show();
                    et_year.setError("请输入年");
                }else if (et_day.getText().toString().length()!=0&&et_year.getText().toString().length()!=0&&et_month.getText().toString().length()==0){
                    Toast.makeText(context,"请输入月",Toast.LENGTH_SHORT).show();
                    et_month.setError("请输入月");
                }else{
                    getListByCondition(0, 10);
                }

                break;
        }

    }

    private void createAdapter() {
        // The adapter is created on the first successful answer. The footer is added before
        // setAdapter, which older Android versions require for footer views to work.
        if (mReportFormAaapter == null) {
            mReportFormAaapter = new ReportFormAdapter(context);
            addBottomLoading();
            lvQueryRecord.setAdapter(mReportFormAaapter);
        }
        mpullListView.setVisibility(View.VISIBLE);
        lvQueryRecord.setVisibility(View.VISIBLE);

    }

    private void addBottomLoading() {
        // The footer-count check stops a second footer from being attached; initBottomLoading then
        // always resets its look to loading.
        if (!footloading && lvQueryRecord.getFooterViewsCount() == 0) {
            lvQueryRecord.addFooterView(loadingLayout,null,false);
            footloading=true;
        }
        initBottomLoading();

    }

    private void changeBottomLoading() {
        // Hides the progress bar and shows that all data has been loaded; used on the last page
        // and when the query mode changes.
        loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.GONE);
        tv = (TextView) loadingLayout.findViewById(R.id.emptyText);
        tv.setText("以上是全部数据");
    }
    private void initBottomLoading() {
        // Shows the progress bar and the gray loading text; used when more pages are expected or a
        // refresh starts.
        loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.VISIBLE);
        TextView tv = (TextView) loadingLayout.findViewById(R.id.emptyText);
        tv.setTextColor(Color.GRAY);
        tv.setText("努力加载中");
    }
}
