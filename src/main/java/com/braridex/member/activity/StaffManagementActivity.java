/*
 * Lists a merchant's staff in a pull-to-refresh list fetched in pages of 10, with a keyword search
 * box and an add button. getListByCondition posts a header/body JSON envelope, and its listener
 * either replaces the adapter's list (page 0) or appends to it. footloading and isRefreshFoot
 * together decide when scrolling to the end requests the next page. The "flag" extra chooses what
 * a row tap does, and onResume and onActivityResult both reload from page 0 with the current
 * search text.
 */
package com.braridex.member.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.braridex.member.adapter.DisplayGoodsAdapter;
import com.braridex.member.lib.PullToRefreshBase;
import com.braridex.member.lib.PullToRefreshListView;
import com.braridex.member.model.DisplayGoods;
import com.braridex.member.utils.CommonMethod;
import com.braridex.member.utils.Constant;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 员工管理
 *
 */
public class StaffManagementActivity extends BaseActivity implements View.OnClickListener {


    private LinearLayout btn_back;
    private ImageView add_staff_management;
    private TextView all_staff_num, tv_nodata;
    private DisplayGoodsAdapter mAdapter;
    private ListView listvDisplayGoods;
    private PullToRefreshListView mpullListView;
    private TextView emptyText;


    /**
     * Footer view inflated once in onCreate and attached by addBottomLoading; its ll_footer,
     * emptyProgress and emptyText children switch between the loading and all-loaded states.
     */
    private LinearLayout loadingLayout;
    /**
     * True while the last list item, which is the footer once attached, is on screen; onScroll
     * keeps it updated.
     */
    private boolean isRefreshFoot = false;
    /**
     * True while more pages may exist. Together with isRefreshFoot it gates the next-page request
     * when scrolling stops.
     */
    private boolean footloading = false;
    private boolean responseArrived = false;
    /**
     * Zero-based page last requested; when it is 0, the next successful reply replaces the list
     * instead of appending.
     */
    private int currentPage = 0;
    /**
     * Keyword sent with every request. It starts empty and keeps the last searched text, so
     * pull-refresh, onResume and onActivityResult all reuse it.
     */
    private String search = "";
    private String flag;


    private EditText et_member_code;
    private ImageButton ib_search;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_management);

        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);

        add_staff_management = (ImageView) findViewById(R.id.add_staff_management);
        add_staff_management.setOnClickListener(this);

        all_staff_num = (TextView) findViewById(R.id.all_staff_num);
        tv_nodata = (TextView) findViewById(R.id.tv_display_record_nodata);
        loadingLayout = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.loading_more_progressbar_footer, null);

        flag = getIntent().getStringExtra("flag");
        mpullListView = (PullToRefreshListView) findViewById(R.id.iv_staff_management_listview);
        listvDisplayGoods = mpullListView.getRefreshableView();
        listvDisplayGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {

                // With flag "0" the screen acts as a picker and returns the row's empId and name
                // to the caller as RESULT_OK. With no flag, a tap opens the detail screen with
                // type "1" and the row's fields, for a result, so onActivityResult reloads
                // afterwards. Any other flag value ignores taps.
                if (flag != null && flag.equals("0")) {

                    Intent intent = new Intent(StaffManagementActivity.this, ConsumeActivity.class);
                    intent.putExtra("empId", mAdapter.displayGoods.get(position).getEmpId());
                    intent.putExtra("name", mAdapter.displayGoods.get(position).getName());

                    setResult(RESULT_OK, intent);
                    finish();

                }else if (flag == null){

                    Intent solveStaffInforIntent = new Intent(StaffManagementActivity.this, StaffManagementDetailActivitity.class);
                    solveStaffInforIntent.putExtra("empId", mAdapter.displayGoods.get(position).getEmpId());
                    solveStaffInforIntent.putExtra("name", mAdapter.displayGoods.get(position).getName());
                    solveStaffInforIntent.putExtra("position", mAdapter.displayGoods.get(position).getPosition());
                    solveStaffInforIntent.putExtra("prePhone", mAdapter.displayGoods.get(position).getPhone());
                    solveStaffInforIntent.putExtra("type", "1");
                    startActivityForResult(solveStaffInforIntent, 0);
                }

            }

        });

        ib_search = (ImageButton) findViewById(R.id.ib_search);
        ib_search.setOnClickListener(this);
        et_member_code = (EditText) findViewById(R.id.et_member_code);
        initListener();
    }


    /**
     * 初始化监听器
     */
    private void initListener() {
        mpullListView.setPullToRefreshEnabled(true);
        mpullListView
                .setOnDownPullRefreshListener(new PullToRefreshBase.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A pull-down resets to page 0, so the reply clears the list and refills
                        // it.
                        currentPage = 0;
                        getListByCondition(search, currentPage, 10);
                    }
                });

        listvDisplayGoods.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Example: page 0 came back with hasData true, and the user scrolls until the
                // footer shows and stops, so page 1 is requested. If that request fails, the error
                // listener steps currentPage back to 0.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

                    if (isRefreshFoot && footloading) {
                        currentPage++;
                        getListByCondition(search, currentPage, 10);
                    }

                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // totalItemCount includes the footer view, so this becomes true once the footer
                // row is visible.
                isRefreshFoot = firstVisibleItem + visibleItemCount == totalItemCount;

            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from a started activity reloads page 0 with the current search, whatever the
        // result code.
        currentPage = 0;
        getListByCondition(search, currentPage, 10);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 底部加载效果
     */
    private void initBottomLoading() {
        // Puts the footer into its loading state: row and spinner visible, "loading" text.
        loadingLayout.findViewById(R.id.ll_footer).setVisibility(View.VISIBLE);
        loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.VISIBLE);
        emptyText = (TextView) loadingLayout.findViewById(R.id.emptyText);
        emptyText.setText(R.string.loading);
    }


    /**
     * 创建Adapter
     */
    private void createAdapter() {
        // The adapter is created, and the footer attached, only on the first successful reply.
        // Attaching the footer before setAdapter matters on older ListView versions, which
        // accepted footers only before an adapter was set.
        if (mAdapter == null) {
            mAdapter = new DisplayGoodsAdapter(this);
            addBottomLoading();
            listvDisplayGoods.setAdapter(mAdapter);
        }
        mpullListView.setVisibility(View.VISIBLE);
        listvDisplayGoods.setVisibility(View.VISIBLE);
    }

    /**
     * 添加Footer
     */
    private void addBottomLoading() {

        // The footer-count check keeps the footer from being added twice. footloading is set so
        // that paging is possible before any hasData value arrives.
        if (!footloading && listvDisplayGoods.getFooterViewsCount() == 0) {
            listvDisplayGoods.addFooterView(loadingLayout, null, false);
            footloading = true;
        }
        initBottomLoading();
    }

    /**
     * 隐藏加载
     */
    private void hideBottomLoading() {
        // Hides the whole footer row while a reply is being processed.
        loadingLayout.findViewById(R.id.ll_footer).setVisibility(View.GONE);
    }

    /**
     * 加载完成
     */
    private void changeBottomLoading() {
        // End-of-list state used when hasData is false: row visible, spinner hidden, grey "all
        // data loaded" text.
        loadingLayout.findViewById(R.id.ll_footer).setVisibility(View.VISIBLE);
        loadingLayout.findViewById(R.id.emptyProgress).setVisibility(
                View.GONE);

        emptyText = (TextView) loadingLayout.findViewById(R.id.emptyText);
        emptyText.setText(R.string.all_data_loaded);

        emptyText.setTextColor(Color.GRAY);
    }


    /**
     * 获取员工列表
     *
     * @param currentPage
     * @param pageSize
     */
    private void getListByCondition(String search, int currentPage, int pageSize) {

        // The currentPage parameter shadows the field. Every caller passes the field itself, and
        // the listener reads the field explicitly through StaffManagementActivity.this.
        showProgressDialog(null);
        initBottomLoading();

        VolleySingleton requestQueue = VolleySingleton.getInstance(this);
        requestQueue.getRequestQueue();

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressDialog();
                hideBottomLoading();
                try {
                    String status = response.getString("status");
                    responseArrived = true;
                    if (status.equals("0")) {
                        Gson gson = new Gson();
                        // On status "0", the "body" key holds the employee array as a JSON string,
                        // which Gson turns into DisplayGoods objects.
                        ArrayList<DisplayGoods> staffDisplay = gson.fromJson(response.getString("body"), new TypeToken<ArrayList<DisplayGoods>>() {
                        }.getType());
                        createAdapter();
                        // Page 0 replaces the current rows and ends any running pull-refresh;
                        // later pages only append.
                        if (StaffManagementActivity.this.currentPage == 0) {
                            mAdapter.displayGoods.clear();
                            if (mpullListView.isRefreshing()) {
                                mpullListView.onRefreshComplete();
                            }
                            mpullListView.onRefreshComplete();
                        }
                        boolean hasData = response
                                .getBoolean("hasData");



                        // count is the total shown in the header, not the size of this page, and
                        // it is drawn in a fixed ARGB colour.
                        String count = response.getString("count");
                        all_staff_num.setText(count);
                        all_staff_num.setTextColor(0xFFFF6633);

                        // hasData true keeps the footer loading and paging enabled; false stops
                        // paging and shows the end message.
                        if (hasData) {
                            initBottomLoading();
                            footloading = true;
                        } else {
                            footloading = false;
                            changeBottomLoading();
                        }

                        mAdapter.displayGoods.addAll(staffDisplay);
                        mAdapter.notifyDataSetChanged();

                    } else if (status.equals("1")) {
                        // Status "1" hides the list and shows the no-data text. Any other status
                        // leaves the screen unchanged.
                        mpullListView.setVisibility(View.GONE);
                        listvDisplayGoods.setVisibility(View.GONE);
                        tv_nodata.setVisibility(View.VISIBLE);


                    }


                } catch (Exception e) {
                    // Parse failures are only printed; both loading indicators were already hidden
                    // above.
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                hideProgressDialog();
                // Undoes the increment made by the scroll listener, so the same page is requested
                // next time; page 0 is never decremented.
                if (StaffManagementActivity.this.currentPage > 0) {
                    StaffManagementActivity.this.currentPage--;
                }
                if (mpullListView.isRefreshing()) {
                    mpullListView.onRefreshComplete();
                }
            }
        };
        try {
            // Envelope sent: a header with channel, agent id and app version, and a body with
            // page, rowsPerPage, search and the merchant id from preferences. Example: the first
            // search for "cashier" sends page 0, rowsPerPage 10 and search "cashier".
            JSONObject header = new JSONObject();
            header.put("channel", "android");
            header.put("agent_id", Constant.AGENT_ID);
            header.put("version_no", HRTApplication.versionName);
            JSONObject body = new JSONObject();
            body.put("page", currentPage);
            body.put("rowsPerPage", pageSize);
            body.put("search", search);
            body.put("merId", SharedPreferencesUtil.getInstance(getApplicationContext()).getKey("merchantID"));
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("header", header);
            jsonRequest.put("body", body);
            requestQueue.addJsonObjectRequest(listener, errorListener,
                    jsonRequest, "https://mpos.console.example/CubeMPOSConsole/employee/query.do");
        } catch (JSONException e) {
            // If the JSON cannot be built, no request is queued.
            e.printStackTrace();
        }

    }


    /**
     * 根据关键字查询员工列表
     */
    private void getMemberList() {
        // Stores the untrimmed box text as the new search, so later refreshes and reloads keep
        // filtering by it; page 0 is then requested.
        search = et_member_code.getText().toString();
        if (CommonMethod.isEmpty(search)) {
            Toast.makeText(this, "请输入员工姓名或岗位", Toast.LENGTH_SHORT).show();
        } else {
            currentPage = 0;
            getListByCondition(search, currentPage, 10);
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.ib_search:
                // The trimmed text is checked here first, so the empty prompt also shows when the
                // box holds only spaces.
                String searchstr = et_member_code.getText().toString().trim();
                if (CommonMethod.isEmpty(searchstr)) {

                    Toast.makeText(getApplicationContext(), "请输入员工姓名或岗位", Toast.LENGTH_LONG).show();
                } else {
                    getMemberList();
                }
                break;
            case R.id.add_staff_management:
                // Opened with plain startActivity, not for a result; the list still reloads
                // through onResume on return.
                Intent addStaffManagementIntent = new Intent(this, StaffManagementDetailActivitity.class);
                startActivity(addStaffManagementIntent);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On ACTION_DOWN, if focus is in an EditText and the touch lands outside it, the keyboard
        // is hidden before normal dispatch. Other actions go to the window first and fall back to
        // onTouchEvent.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch falls outside its
     * window rectangle. The bounds are strict, so a touch on the edge counts as outside.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on the first launch as well as on each return, so the initial list comes from here.
        currentPage = 0;
        getListByCondition(search, currentPage, 10);
    }
}
