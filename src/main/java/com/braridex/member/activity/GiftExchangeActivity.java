/*
 * Searches members by code and shows the matches, page by page, in a pull-to-refresh list with a
 * loading footer. onResume, pull-down refresh and the search button all restart at page 0. The
 * scroll listener asks for the next page only when the footer is on screen, the server reported
 * more pages and the previous reply has arrived. getListByCondition posts code, page, rowsPerPage
 * 10 and the stored merchantID. Its listener replaces the rows for page 0 and appends them for
 * other pages. Tapping a row opens ConsumeDetailActivity, and touching outside the focused
 * EditText hides the keyboard.
 */
package com.braridex.member.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.member.adapter.IntegraAdapter;
import com.braridex.member.lib.PullToRefreshBase;
import com.braridex.member.lib.PullToRefreshListView;
import com.braridex.member.model.ZeroBean;
import com.braridex.member.utils.CommonMethod;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftExchangeActivity extends BaseActivity implements
        View.OnClickListener {

    private static final String TAG = GiftExchangeActivity.class
            .getSimpleName();
    private TextView tv_query_nodata;
    private ImageView ib_search;
    private LinearLayout ib_back;
    private EditText et_member_code;
    private boolean isRefreshFoot = false; // 是否最底部
    private boolean footloading = false; // 底部的提示是否存在
    private boolean responseArrived = false; // 控制下一页
    /**
     * code keeps the last search text; it starts empty, so the first load from onResume sends an
     * empty code.
     */
    private String merchantID, code = "";
    /**
     * Set from the "from" extra in onCreate; only "valuecard" or "vcactive" change it from empty.
     */
    private String flag = "";
    private LinearLayout loadingLayout;
    /**
     * Replaced by the "page" value the server echoes back, so the next-page request is built from
     * the server's page and not from a local count.
     */
    private int currentPage = 0;
    private ListView lvMember;
    private IntegraAdapter mIntegraAdapter;
    private PullToRefreshListView mpullListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_find);
        ib_back = (LinearLayout) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(this);
        et_member_code = (EditText) findViewById(R.id.et_member_code);
        ib_search = (ImageView) findViewById(R.id.ib_search);
        ib_search.setOnClickListener(this);
        mpullListView = (PullToRefreshListView) findViewById(R.id.lv_data);
        tv_query_nodata = (TextView) findViewById(R.id.tv_query_nodata);
        // Inflated without a parent; addBottomLoading attaches it as the list footer at most once.
        loadingLayout = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.loading_more_progressbar_footer, null);
        mpullListView = (PullToRefreshListView) findViewById(R.id.lv_data);
        lvMember = mpullListView.getRefreshableView();
        Intent intent = getIntent();
        // Any other "from" value, or none, leaves flag empty.
        if (intent != null && intent.getStringExtra("from") != null) {
            if (intent.getStringExtra("from").equals("valuecard")) {
                flag = "valuecard";
            } else if (intent.getStringExtra("from").equals("vcactive")) {
                flag = "vcactive";
            }
        }
        // No data is requested here; onResume runs right after onCreate and makes the first
        // request.
        initListener();

    }

    /**
     * 每次回显到该页面都加载刷新数据
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Every return to this screen, for example back from ConsumeDetailActivity, reloads page 0
        // with the last submitted code and does not re-read the edit box.
        currentPage = 0;
        getListByCondition(code, currentPage, 10);
    }

    private void initListener() {
        mpullListView.setPullToRefreshEnabled(true);
        mpullListView
                .setOnDownPullRefreshListener(new PullToRefreshBase.OnRefreshListener() {

                    public void onRefresh() {

                        // Pull-down refresh re-reads the edit box and accepts an empty code,
                        // unlike the search button, which rejects it.
                        currentPage = 0;
                        // Puts the footer back to its spinner and loading text in case it last
                        // showed the all-loaded message.
                        initBottomLoading();
                        code = et_member_code.getText().toString();
                        getListByCondition(code, currentPage,
                                10);
                    }
                });

        lvMember.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // responseArrived is cleared before the request and set again only when a response
                // or an error arrives. Repeated idle events at the bottom therefore cannot queue
                // duplicate page requests while one is in flight.
                if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState
                        && isRefreshFoot && footloading && responseArrived) {
                    responseArrived = false;
                    getListByCondition(code, currentPage + 1, 10);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // True only while the last row, including the footer, is on screen. Together with
                // footloading and responseArrived this gates the next-page load.
                isRefreshFoot = (firstVisibleItem + visibleItemCount == totalItemCount);
            }
        });
        // position indexes listBean directly; the footer was added as non-selectable, so ListView
        // does not dispatch item clicks for it.
        lvMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                Intent memberIntent = new Intent(GiftExchangeActivity.this,
                        ConsumeDetailActivity.class);
                memberIntent.putExtra("memId",
                        mIntegraAdapter.listBean.get(position).getMemID());
                memberIntent.putExtra("merId",
                        mIntegraAdapter.listBean.get(position).getMerID());
                startActivity(memberIntent);
                memberIntent.putExtra("memberId", mIntegraAdapter.listBean.get(position).getMemID());
            }
        });
    }

    /**
     * Sends the text as typed, without trimming. onClick has already rejected blank input, so the
     * empty check here only repeats that guard.
     */
    private void getMemberList() {
        code = et_member_code.getText().toString();
        if (CommonMethod.isEmpty(code)) {
            Toast.makeText(GiftExchangeActivity.this,
                    getResources().getString(R.string.null_search_box),
                    Toast.LENGTH_SHORT).show();
        } else {
            currentPage = 0;
            getListByCondition(code, currentPage, 10);
        }

    }

    /**
     * The code parameter shadows the field. The two listeners below capture page and write their
     * results back into the shared fields currentPage, footloading and responseArrived.
     */
    private void getListByCondition(String code, final int page,
                                    final int rowsPerPage) {
        VolleySingleton.getInstance(GiftExchangeActivity.this)
                .getRequestQueue();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                CommonMethod.log(TAG, "response getListByCondition:" + response);
                String status;
                try {
                    // If "status" is missing, getString throws and responseArrived stays false, so
                    // scrolling cannot request another page until a later request gets a reply.
                    status = response.getString("status");
                    // Set before the status is checked, so an empty or unknown status also allows
                    // paging again.
                    responseArrived = true;

                    if (status.equals("1")) { // 查询成功
                        Gson gson = new Gson();
                        ArrayList<ZeroBean> listMember = gson.fromJson(
                                response.getString("memberList"),
                                new TypeToken<ArrayList<ZeroBean>>() {
                                }.getType());
                        // Example: the server answers page 2, so the next idle scroll at the
                        // bottom requests page 3.
                        currentPage = response.getInt("page");
                        // Creates the adapter and footer on the first successful reply. It also
                        // makes the list visible again after a status "3" reply hid it.
                        createAdapter();
                        // Page 0 means a fresh search or refresh, so the old rows are cleared
                        // before the new ones are added below.
                        if (currentPage == 0) { // 如果是刷新
                            mIntegraAdapter.listBean.clear();
                            if (mpullListView.isRefreshing()) {
                                mpullListView.onRefreshComplete();
                            }
                            mpullListView.onRefreshComplete();
                        }
                        // When there is a next page, footloading stays true so the scroll listener
                        // can fetch it. When there is none, footloading is cleared, which stops
                        // paging, and the footer shows the all-loaded text.
                        boolean hasNext = response.getBoolean("hasNextPage");

                        if (hasNext) {
                            footloading = true;
                            initBottomLoading();
                        } else {
                            footloading = false;
                            changeBottomLoading();
                        }
                        mIntegraAdapter.listBean.addAll(listMember);
                        mIntegraAdapter.notifyDataSetChanged();

                    } else if (status.equals("3")) { // 查询会员为空
                        Toast toast = Toast.makeText(
                                GiftExchangeActivity.this,
                                R.string.not_data_search, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                        toast.show();
                        mpullListView.setVisibility(View.GONE);
                        lvMember.setVisibility(View.GONE);
                        tv_query_nodata.setVisibility(View.VISIBLE);
                    }

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };
        Response.ErrorListener errorlistener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                System.out.println("error");
                // Restoring the flag without changing currentPage lets the next idle scroll at the
                // bottom retry the same page.
                responseArrived = true;
                // Stops the pull-down spinner if the failed request came from a refresh.
                if (mpullListView.isRefreshing()) {
                    mpullListView.onRefreshComplete();
                }
                Toast.makeText(
                        GiftExchangeActivity.this,
                        getResources().getString(R.string.poor_network),
                        Toast.LENGTH_LONG).show();
            }
        };
        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("code", code);
            jsonRequest.put("page", page);
            jsonRequest.put("rowsPerPage", rowsPerPage);
            merchantID = SharedPreferencesUtil.getInstance(this).getKey(
                    "merchantID");

            // When CommonMethod.isEmpty reports the stored merchantID empty, the key is still
            // sent, with an empty string.
            if (CommonMethod.isEmpty(merchantID)) {
                jsonRequest.put("merchantID", "");
            } else {
                jsonRequest.put("merchantID", merchantID);
            }
            VolleySingleton.getInstance(GiftExchangeActivity.this)
                    .addJsonObjectRequest(
                            listener,
                            errorlistener,
                            jsonRequest,
                            "https://mpos.example/CubeMPOSConsole/merchant/membermanage/querymember.do");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on every status "1" reply. Only the first call builds the adapter, and it adds the
     * footer before setAdapter.
     */
    private void createAdapter() {
        if (mIntegraAdapter == null) {
            mIntegraAdapter = new IntegraAdapter(this);
            addBottomLoading();
            lvMember.setAdapter(mIntegraAdapter);
        }
        mpullListView.setVisibility(View.VISIBLE);
        lvMember.setVisibility(View.VISIBLE);
        tv_query_nodata.setVisibility(View.GONE);
    }

    // 添加底部的刷新提醒
    private void addBottomLoading() {
        // Adds the footer only when the list has none and marks it present through footloading.
        if (!footloading) {
            if (lvMember.getFooterViewsCount() == 0) {
                lvMember.addFooterView(loadingLayout, null, false);
                footloading = true;
            }
        }
        initBottomLoading();
    }

    // 更新底部提示信息
    private void initBottomLoading() {
        loadingLayout.findViewById(R.id.emptyProgress).setVisibility(
                View.VISIBLE);
        TextView tv = (TextView) loadingLayout.findViewById(R.id.emptyText);
        tv.setText(getResources().getString(R.string.loading));
    }

    /**
     * Footer state for the last page: the spinner is hidden and the all-loaded text is shown in
     * gray.
     */
    private void changeBottomLoading() {
        loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.GONE);
        TextView tv = (TextView) loadingLayout.findViewById(R.id.emptyText);
        tv.setText(getResources().getString(R.string.all_data_loaded));
        tv.setTextColor(Color.GRAY);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, so the keyboard closes when a touch begins outside the
        // focused input. The event is still passed on normally.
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
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true when the focused view is an EditText and the touch lies outside its window
     * bounds. Example: a box at (20,100) that is 300×60 spans x 20–320 and y 100–160. A touch at
     * (50,130) returns false, and one at (50,200) returns true. The edges count as outside because
     * the comparisons are strict.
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
        // With no focus, or focus on something other than an EditText, the keyboard is left alone.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            // The trimmed check rejects whitespace-only input before getMemberList reads the
            // untrimmed text.
            case R.id.ib_search:
                if (CommonMethod
                        .isEmpty(et_member_code.getText().toString().trim())) {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.null_search_box),
                            Toast.LENGTH_LONG).show();
                } else {
                    getMemberList();
                }
                break;
        }
    }

}
