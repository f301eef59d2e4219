/*
 * Shows members whose birthdays fall in a chosen date range, loaded from the server ten rows per
 * page into a pull-to-refresh list. getListByCondition builds the request; its response listener
 * fills the adapter, keeps currentPage in step with the page the server returns, and uses hasData
 * to decide whether scrolling to the end may request another page. The two date fields are filled
 * through a date picker. The search button runs compare, setDatetime and save in that order, since
 * save sends the startDate and endDate that compare stores. The first page is requested on
 * creation with empty dates.
 */
package com.braridex.member.activity;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.braridex.member.adapter.MemberRemindAdapter;
import com.braridex.member.lib.PullToRefreshBase;
import com.braridex.member.lib.PullToRefreshListView;
import com.braridex.member.model.MemberRemindInfor;
import com.braridex.member.utils.Constant;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberBirthdayRemindActivity extends BaseActivity implements View.OnClickListener {
  private ListView memberList;
  private LinearLayout ib_back;
  private PullToRefreshListView mpullListView;
  private TextView tv_search_member_remind;
  private MemberRemindAdapter mAdapter;
  private LinearLayout loadingLayout;
  private EditText startTime, endTime;
  private TextView tv_nodata;

  // request datas
  private boolean isRefreshFoot = false;// list is scrolled to the last item or not
  private boolean footloading = false;// footerView is added to list or not
  /**
   * Page of the last handled response; a page-0 response replaces the list rather than extending
   * it.
   */
  private int currentPage = 0;
  private boolean responseArrived = false;// is there hasData and loading data yet
  private String startDate;
  private String endDate;
  // the conditions of current list data
  private String currentData[] = {"", ""};
  private String start;
  private String yesterday;
  private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_member_birthday_remind);
    ib_back = (LinearLayout) findViewById(R.id.ib_back);
    ib_back.setOnClickListener(this);
    startTime = (EditText) findViewById(R.id.et_starttime);
    startTime.setOnClickListener(this);
    tv_search_member_remind = (TextView) findViewById(R.id.tv_search_member_remind);
    tv_search_member_remind.setOnClickListener(this);
    endTime = (EditText) findViewById(R.id.et_endtime);
    endTime.setOnClickListener(this);
    tv_nodata = (TextView) findViewById(R.id.tv_member_remind_nodata);
    // The footer is inflated once here and reused; it is attached to the list when the adapter is
    // first created.
    loadingLayout = (LinearLayout) LayoutInflater.from(this).inflate(
            R.layout.loading_more_progressbar_footer, null);
    mpullListView = (PullToRefreshListView) findViewById(R.id.lv_member_birthday_remind);
    memberList = mpullListView.getRefreshableView();
    initListener();
    String[] defaultDate = {"", ""};
    // The first request uses empty start and end dates and page 0.
    getListByCondition(defaultDate, currentPage, 10);
  }

  private void initListener() {
    // load more and drop down to refresh listen event
    mpullListView.setPullToRefreshEnabled(true);// enable refresh and load
    // more
    mpullListView.setOnDownPullRefreshListener(new PullToRefreshBase.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // Pulling down always restarts at page 0. With both dates filled it reuses save, which
        // also clears the list; otherwise it sends currentData, whose two entries are empty.
        currentPage = 0;
        if (!TextUtils.isEmpty(startTime.getText().toString()) && !TextUtils.isEmpty(endTime.getText().toString())) {
          save();
        } else {
          getListByCondition(currentData, currentPage, 10);
        }
      }
    });
    memberList.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Another page is requested only when scrolling stops at the end of the list and the last
        // response reported more data, which footloading records.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && isRefreshFoot && footloading) {
          if (!TextUtils.isEmpty(startTime.getText().toString())
                  && !TextUtils.isEmpty(endTime.getText().toString())) {
            String[] currentArray = {startDate, endDate};
            // With dates set, currentPage is advanced before the request so the error listener can
            // step it back. Without dates the next page is passed directly, and currentPage
            // changes only when a response arrives.
            currentPage++;
            getListByCondition(currentArray, currentPage, 10);
          } else {
            getListByCondition(currentData, currentPage + 1, 10);
          }
        }
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem,
                           int visibleItemCount, int totalItemCount) {
        // True when the last visible row, footer included, is the last row the list holds; e.g.
        // first row 5 with 6 visible and 11 in total gives 5 + 6 = 11, so true.
        isRefreshFoot = ((firstVisibleItem + visibleItemCount) == totalItemCount);
      }
    });
  }

  /**
   * show the loading state in the footerView
   */
  private void initBottomLoading() {
    loadingLayout.findViewById(R.id.ll_footer).setVisibility(View.VISIBLE);
    loadingLayout.findViewById(R.id.emptyProgress).setVisibility(
            View.VISIBLE);
    ((TextView) loadingLayout.findViewById(R.id.emptyText))
            .setText(R.string.loading);
  }

  /**
   * create the adapter on first use and show the list
   */
  private void createAdapter() {
    // The adapter is created once; the footer is added before setAdapter, as older ListView
    // versions require for footers.
    if (mAdapter == null) {
      mAdapter = new MemberRemindAdapter(this);
      addBottomLoading();
      memberList.setAdapter(mAdapter);
    }
    mpullListView.setVisibility(View.VISIBLE);
    memberList.setVisibility(View.VISIBLE);
    tv_nodata.setVisibility(View.GONE);
  }

  /**
   * add footerView to list
   */
  private void addBottomLoading() {
    // Both checks keep the footer from being added twice, which would show two loading rows.
    if (!footloading && memberList.getFooterViewsCount() == 0) {
      memberList.addFooterView(loadingLayout, null, false);
      footloading = true;
    }
    initBottomLoading();
  }

  /**
   * hide footerView
   */
  private void hideBottomLoading() {
    // Only the footer's content is hidden; the footer view itself stays in the list.
    loadingLayout.findViewById(R.id.ll_footer).setVisibility(View.GONE);
  }

  /**
   * change footerView info for no more data to load
   */
  private void changeBottomLoading() {
    loadingLayout.findViewById(R.id.ll_footer)
            .setVisibility(View.VISIBLE);
    loadingLayout.findViewById(R.id.emptyProgress).setVisibility(
            View.GONE);
    TextView tv = ((TextView) loadingLayout.findViewById(R.id.emptyText));
    tv.setText(R.string.all_data_loaded);
    tv.setTextColor(Color.GRAY);
  }

  private void getListByCondition(String[] currentData, int page, int size) {
    // Callers must pass a start and an end value; a shorter array sends nothing.
    if (currentData.length < 2)
      return;
    showProgressDialog(null);
    initBottomLoading();

    VolleySingleton.getInstance(this)
            .getRequestQueue();
    Response.Listener<JSONObject> response = new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        hideProgressDialog();
        hideBottomLoading();
        LogUtils.d("response======", "response getListByCondition:" + response);
        ArrayList<MemberRemindInfor> transFlowInfos = null;
        try {
          String status = response.getString("status");
          responseArrived = true;
          if (status.equals("0")) {
            Gson gson = new Gson();
            transFlowInfos =
                    gson.fromJson(
                            response
                                    .getJSONObject("body")
                                    .getString(
                                            "birthdayResult"),
                            new TypeToken<ArrayList<MemberRemindInfor>>() {
                            }.getType());
            // The page number comes back from the server and overrides whatever the caller set, so
            // later load-more requests count from it.
            currentPage = response.getInt("page");
            createAdapter();
            // A page-0 response replaces the list content and ends any pull-to-refresh in
            // progress; later pages are appended.
            if (currentPage == 0) {
              mAdapter.listData.clear();
              if (mpullListView.isRefreshing()) {
                mpullListView.onRefreshComplete();
              }
              mpullListView.onRefreshComplete();
            }
            // hasData decides between two footer states: the spinner stays and further scroll
            // loads are allowed, or the footer switches to the all-loaded text and stops them.
            boolean hasNext = response.getBoolean("hasData");
            if (hasNext) {
              initBottomLoading();
              footloading = true;
            } else {
              footloading = false;
              changeBottomLoading();
            }

            mAdapter.listData.addAll(transFlowInfos);
            mAdapter.notifyDataSetChanged();
          } else if (status.equals("1")) {
            mpullListView.onRefreshComplete();
            mpullListView.setVisibility(View.GONE);
            memberList.setVisibility(View.GONE);
            tv_nodata.setVisibility(View.VISIBLE);
          }
        } catch (Exception e) {
          // Parsing errors are only logged; the list stays as it was.
          e.printStackTrace();
        }
      }
    };
    Response.ErrorListener error = new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError arg0) {
        // On network failure the dialog, the refresh header and the footer are hidden, and a
        // page advanced for this request is given back.
        hideProgressDialog();
        hideBottomLoading();
        mpullListView.onRefreshComplete();
        // Example: a load-more that moved currentPage from 1 to 2 and then failed sets it back to
        // 1. Page 0 is never stepped back, and a page already replaced by a later response is left
        // alone.
        if (page > 0 && currentPage == page) {
          currentPage = page - 1;
        }
      }
    };
    JSONObject jsonRequest = null;
    try {
      // The request wraps a header with channel, agent id and app version, and a body with paging,
      // the date range and the merchant id.
      JSONObject headParam = new JSONObject();
      headParam.put("channel", "android");
      headParam.put("agent_id", Constant.AGENT_ID);
      headParam.put("version_no", HRTApplication.versionName);
      JSONObject dataParam = new JSONObject();
      dataParam.put("page", page);
      dataParam.put("rowsPerPage", size);
      dataParam.put("startTime", currentData[0]);
      dataParam.put("endTime", currentData[1]);
      dataParam.put("merchantId",  SharedPreferencesUtil.getInstance(getApplicationContext()).getKey("merchantID"));
      jsonRequest = new JSONObject();
      jsonRequest.put("header", headParam);
      jsonRequest.put("body", dataParam);
      VolleySingleton.getInstance(this).addJsonObjectRequest(response, error,
              jsonRequest, "https://mpos.example/CubeMPOSConsole/MerMemStatement/queryMemBirthday.do");
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }


  public void showTimeDialog(final EditText startTime) {
    Calendar calendar = Calendar.getInstance();
    DatePickerDialog datePicker = new DatePickerDialog(
            this,
            new DatePickerDialog.OnDateSetListener() {

              @Override
              public void onDateSet(DatePicker arg0, int year, int month,
                                    int day) {
                // DatePicker months start at 0, hence month + 1. The parts are not zero-padded, so
                // the 5th of March in year Y becomes Y-3-5.
                String date = year + "-" + (month + 1) + "-" + day;
                // The parameter may be either field; comparing it with the endTime field decides
                // whether the picked date is stored as endDate or startDate.
                if (startTime == MemberBirthdayRemindActivity.this.endTime) {
                  endDate = date;
                } else {
                  startDate = date;
                }
                startTime.setText(date);
              }
            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH));
    datePicker.show();
  }

  /**
   * 判断开始日期是否晚于结束日期
   *
   * @return
   */
  private boolean setDatetime() {
    try {
      // Returns false only when the start date is later than the end date; equal dates pass.
      Date startDate = sdf.parse(startTime.getText().toString()
              .trim());
      Date endDate = sdf.parse(endTime.getText().toString().trim());

      Calendar tempCal = Calendar.getInstance();
      tempCal.setTime(endDate);
      if (startDate.compareTo(endDate) > 0) {
        Toast toast = Toast.makeText(this,
                getString(R.string.time_start_end),
                Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
        return false;
      }
    } catch (Exception e) {
      // If either date cannot be parsed, the fields are reset from start and yesterday and the
      // method still returns true, so the search goes on.
      e.printStackTrace();
      endTime.setText(yesterday);
      startTime.setText(start);
    }
    return true;
  }

  /**
   * 验证是否填写日期
   *
   * @return
   */
  private boolean compare() {
    try {
      // Besides checking, this stores the trimmed field text in startDate and endDate, which save
      // sends next.
      startDate = startTime.getText().toString().trim();

      endDate = endTime.getText().toString().trim();
    } catch (Exception e) {
      return false;
    }
    if (TextUtils.isEmpty(startDate) || TextUtils.isEmpty(endDate)) {
      Toast toast = Toast.makeText(this,
              getString(R.string.must_write_date),
              Toast.LENGTH_SHORT);
      toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
      toast.show();
      return false;
    }

    return true;
  }

  /**
   * 查询方法
   */
  private void save() {
    // 查询起始页
    String currentArray[] = {startDate, endDate};
    // Existing rows are cleared before the request so a new range does not mix with the old one.
    if (mAdapter != null) {
      mAdapter.listData.clear();
    }
    currentPage = 0;
    getListByCondition(currentArray, currentPage, 10);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.ib_back:
        finish();
        break;
      case R.id.et_starttime:
        showTimeDialog(startTime);
        break;
      case R.id.et_endtime:
        showTimeDialog(endTime);
        break;
      case R.id.tv_search_member_remind:
        // The order matters: compare fills startDate and endDate, setDatetime rejects a start
        // after the end, and only then does save query page 0.
        if (!compare()) {
          return;
        }
        if (!setDatetime()) {
          return;
        }
        save();
        break;
    }
  }


}
