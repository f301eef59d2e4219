/*
 * Shows a merchant's member comments: a header with today's and all-time comment counts, and a
 * paged pull-to-refresh list below it. onCreate resolves the merchant ID from saved state or
 * shared preferences, then calls queryComment; its success and error callbacks both start loading
 * page 0 through getCommentListByCondition. That method's response sets currentPage, clears the
 * list on page 0, appends rows, and sets footloading and responseArrived. The scroll listener
 * checks those flags before it requests currentPage + 1. Pull-down refresh and the handler's
 * success messages reset to page 0 and reload, and every request goes through the VolleySingleton
 * queue.
 */
package com.braridex.member.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.member.adapter.CommentAdapter;
import com.braridex.member.lib.PullToRefreshBase;
import com.braridex.member.lib.PullToRefreshListView;
import com.braridex.member.model.Comment;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 评论
 */

public class CommentActivity extends BaseActivity {
    /**
     * Pull-to-refresh wrapper; lvRecord is the ListView inside it, and that ListView gets the
     * adapter, the footer and the scroll listener.
     */
    private PullToRefreshListView mPullListView;
    private ListView lvRecord;
    /**
     * Created lazily by createAdapter on the first response with status 1; its listComment holds
     * the rows that every later page is appended to.
     */
    public CommentAdapter adapter;

    /**
     * 列表是否已滚动到底部
     */
    private boolean isRefreshFoot = false;

    /**
     * 底部是否可显示"正在加载"和"没有更多数据"
     */
    private boolean footloading = false;

    /**
     * 上一次请求是否已返回，可以继续加载下一页
     */
    private boolean responseArrived = false;

    /**
     * 当前页数
     */
    private int currentPage = 0;

    private InputMethodManager manager;

    /**
     * Footer added to lvRecord; initBottomLoading and changeBottomLoading switch it between a
     * spinner with loading text and an all-loaded message.
     */
    private LinearLayout loadingLayout;    //正在加载布局

    private TextView tv_nodata;//暂无数据的显示布局

    /**
     * Sent as merchantID to the count request and as merId to the list request.
     */
    private String merchantID;

    private static final String TAG = CommentActivity.class.getSimpleName();

    private TextView tvHistoryCommentData;
    private TextView tvTodayCommentData;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the value held in shared preferences at save time, not the merchantID field, and
        // onCreate restores it from the bundle.
        outState.putString("merchantID", SharedPreferencesUtil.getInstance(this).getKey("merchantID"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        tv_nodata = (TextView)findViewById(R.id.tv_comment_nodata);
        LinearLayout ib_back = (LinearLayout) findViewById(R.id.ib_back);
        mPullListView = (PullToRefreshListView) findViewById(R.id.lv_comment_data);
        lvRecord = mPullListView.getRefreshableView();
        tvHistoryCommentData = (TextView) findViewById(R.id.tv_historyCommentData);
        tvTodayCommentData = (TextView) findViewById(R.id.tv_todayCommentData);

        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        // Inflated with no parent so it can be handed to addFooterView later, in createAdapter.
        loadingLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.loading_more_progressbar_footer, null);
        initListener();

        // A restored bundle wins over shared preferences; on a first launch the preferences supply
        // the ID.
        if(savedInstanceState != null) {
            merchantID = savedInstanceState.getString("merchantID");
        }else{
            merchantID = SharedPreferencesUtil.getInstance(this).getKey("merchantID");
        }

        // Counts are requested first; the list load is chained from queryComment's callbacks, so
        // it starts only after that request finishes one way or the other.
        queryComment();


    }
    private void queryComment(){
        VolleySingleton.getInstance(this).getRequestQueue();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // Fires before the counts are parsed, and the error listener does the same, so
                // page currentPage (0 on first load) is fetched whatever this response holds.
                getCommentListByCondition(currentPage, 10); // 加载数据
                try{
                    String status = response.getString("status");
                    LogUtils.d("cmt",status+"状态");
                    // Status is compared as a string; any value other than "1" shows the
                    // query-failed toast and leaves the labels unchanged, and a missing key lands
                    // in the JSONException catch.
                    if(status.equals("1")){
                        String todayMemberCommont = response.getString("todayMemberCommont");
                        String allMemberCommont = response.getString("allMemberCommont");
                        tvTodayCommentData.setText(getString(R.string.comments_today_with_quote)+todayMemberCommont);
                        tvHistoryCommentData.setText(getString(R.string.comments_all_with_quote)+allMemberCommont);
                    }else{
                        Toast.makeText(CommentActivity.this, getString(R.string.query_fail), Toast.LENGTH_LONG).show();
                    }

                }catch(JSONException e){
                    e.printStackTrace();
                }

            }
        };
        Response.ErrorListener errorlistener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                getCommentListByCondition(currentPage, 10); // 加载数据
                LogUtils.d(TAG,arg0.toString());
                Toast.makeText(CommentActivity.this, getString(R.string.poor_network), Toast.LENGTH_LONG).show();
            }
        };

        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("merchantID", merchantID);
            // The request body is {"merchantID": id}; listener receives the reply and
            // errorlistener receives the failure.
            VolleySingleton.getInstance(this).addJsonObjectRequest(listener, errorlistener, jsonRequest,
                    "https://mpos.console-host.example/CubeMPOSConsole/merchant/membercomment/queryTodayAndAllCommentCount.do");
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //Activity里点击空白处隐藏软键盘
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Activity.onTouchEvent only runs for touches that no view consumed, so this hides the
            // keyboard on a press in empty space; both checks avoid calling the manager without a
            // focused window token.
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                manager.hideSoftInputFromWindow(
                        getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 初始化监听器
     */
    private void initListener() {

        // Wires pull-down refresh, bottom-of-list paging and focus handling for the EditText in
        // the rows; onCreate calls it before any data is loaded.
        mPullListView.setPullToRefreshEnabled(true);
        mPullListView.setOnDownPullRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restarting at page 0 makes the response handler clear the adapter's list before
                // adding rows, and the footer goes back to its loading state.
                currentPage = 0;
                initBottomLoading();
                getCommentListByCondition(currentPage, 10); // 加载数据
            }
        });

        lvRecord.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 当不滚动时
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // 判断是否滚动到底部
                    if (isRefreshFoot&&footloading&&responseArrived) { // 已经滚动到底部
                        // Cleared before the request and set back to true when a response's status
                        // parses or the request fails, so one bottom hit sends one next-page request
                        // instead of one per idle scroll event.
                        responseArrived = false;
                        // Requests the page after the last one the server reported; for example,
                        // after page 2 has arrived, the next request is for page 3.
                        getCommentListByCondition(currentPage + 1, 10); // 加载数据
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 滚动到底部的条件是 firstVisibleItem + visibleItemCount == totalItemCount
                if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                    // totalItemCount includes the footer, so with 10 items, first visible 4 and 6
                    // visible, 4 + 6 == 10 means the footer is on screen.
                    isRefreshFoot = true;
                } else {
                    isRefreshFoot = false;
                }
            }
        });
        lvRecord.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {//设置listview item是的焦点，下面的代码可以使edittext依旧可以获取焦点
            @Override//避免了用户点击键盘右下角按钮隐藏不了键盘的问题
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                // FOCUS_AFTER_DESCENDANTS lets children take focus before the list itself;
                // findViewById on the activity returns the first view with this ID in the whole
                // window, not necessarily one inside the selected row.
                lvRecord.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                mPullListView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                EditText et = (EditText) findViewById(R.id.et_item_comment_content);
                et.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                // Puts the list back to taking focus before its children when no item is selected.
                lvRecord.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                mPullListView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            }
        });
    }


    /**
     * 获取评价列表
     */
    private void getCommentList() {
        getCommentListByCondition(currentPage, 10); // 加载数据
    }

    /**
     * 根据条件获取评价列表
     *
     * @param page     当前页
     * @param pageSize 每页显示多少条记录
     */
    private void getCommentListByCondition(int page, final int pageSize) {
        // Shows the progress dialog, which both listeners hide, then posts page, pageSize and
        // merId to the list endpoint.
        showProgressDialog(null);
        VolleySingleton.getInstance(this).getRequestQueue();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                hideProgressDialog();
                try {
                    // A non-numeric status throws NumberFormatException, so no branch below runs.
                    int state = Integer.parseInt(response.getString("status"));
                    responseArrived = true;
                    // comments is read and parsed for every status, so a response without it ends
                    // in the JSONException catch even for states 2 and 3.
                    String jsonStr = response.getString("comments");
                    Gson gson = new Gson();
                    ArrayList<Comment> listRecord = gson.fromJson(jsonStr,
                            new TypeToken<ArrayList<Comment>>() {
                            }.getType());
                    if (1 == state) { // 有数据
                        // currentPage follows the page the server reports, not the page that was
                        // requested.
                        currentPage = response.getInt("page");
                        createAdapter();
                        // Page 0 is a fresh load or a refresh: old rows are dropped before this
                        // page's rows are appended.
                        if (0 == currentPage) {
                            adapter.listComment.clear();
                            if (mPullListView.isRefreshing()) {
                                mPullListView.onRefreshComplete();
                            }
                        }
                        mPullListView.onRefreshComplete();
                        // nextPage true keeps footloading on so the scroll listener can request
                        // more; false turns paging off and shows the all-loaded footer text.
                        boolean hasNext = response.getBoolean("nextPage");
                        if (hasNext) { // 还有数据可以继续加载
                            footloading = true;
                            initBottomLoading();
                        } else { // 没有数据可以加载了
                            footloading = false;
                            changeBottomLoading();
                        }
                        // Rows are appended after the footer state is set, and
                        // notifyDataSetChanged redraws the combined list.
                        adapter.listComment.addAll(listRecord);
                        adapter.notifyDataSetChanged(); // 刷新界面
                    } else if (2 == state && 0 == currentPage &&
                            (null == listRecord || listRecord.size() == 0)) { // 查询首页数据时没有查到数据
                        // Only an empty first page with state 2 swaps the list for the no-data
                        // text; the check uses the currentPage field, which any non-1 response
                        // leaves unchanged.
                        tv_nodata.setVisibility(View.VISIBLE);
                        mPullListView.setVisibility(View.GONE);
                        lvRecord.setVisibility(View.GONE);
                    } else if (3 == state) {
                        // State 3 only logs the server message; other states take no action.
                        LogUtils.d(TAG, response.getString("message"));
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        };
        Response.ErrorListener errorlistener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                hideProgressDialog();
                // A failed request still re-enables paging and stops the refresh spinner;
                // currentPage is unchanged, so the next scroll to the bottom asks for the same
                // page again.
                responseArrived = true;
                mPullListView.onRefreshComplete();
            }
        };

        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("page", page);
            jsonRequest.put("pageSize", pageSize);
            jsonRequest.put("merId", merchantID);
            VolleySingleton.getInstance(this).addJsonObjectRequest(listener, errorlistener, jsonRequest,
                    "https://mpos.console-host.example/CubeMPOSConsole/merchant/membercomment/queryComment.do");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the adapter only once and passes it the handler; the footer is added before
     * setAdapter, which ListView requires before Android 4.4.
     */
    private void createAdapter() {
        if (adapter == null) {
            adapter = new CommentAdapter(CommentActivity.this, handler);
            addBottomLoading();
            lvRecord.setAdapter(adapter);
        }
    }

    private void addBottomLoading() {
        // Adds the footer only if footloading is off and no footer exists yet, then sets
        // footloading true; the calling response handler then overwrites it from nextPage.
        if (!footloading && lvRecord.getFooterViewsCount() == 0) { // 尚未添加
            // The last argument false makes the footer unselectable.
            lvRecord.addFooterView(loadingLayout, null, false);
            footloading = true;
        }
        initBottomLoading();
    }

    private void initBottomLoading() {
        loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.VISIBLE);
        ((TextView) loadingLayout.findViewById(R.id.emptyText)).setText(R.string.loading);
    }

    private void changeBottomLoading() {
        loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.GONE);
        ((TextView) loadingLayout.findViewById(R.id.emptyText)).setText(R.string.all_data_loaded);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Created with no Looper argument, so handleMessage runs on the thread that builds the
     * activity, normally the main thread; each case needs a non-null msg.obj for its toast text.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The success cases for a new comment and a deleted reply reload from page 0,
                // which replaces the list; the failure cases only show msg.obj.
                case COMMENT_SUCCESS:
                    // 评价成功
                    currentPage = 0;
                    getCommentListByCondition(currentPage, 10); // 加载数据
                    Toast.makeText(CommentActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;

                case COMMENT_FAIL:
                    // 评价失败
                    Toast.makeText(CommentActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;

                // Sends no request; it only redraws the list from the adapter's current rows.
                case DELETE_COMMENT_SUCCESS:
                    // 删除评论成功
                    Toast.makeText(CommentActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    adapter.notifyDataSetChanged();
                    break;

                case DELETE_COMMENT_FAIL:
                    // 删除评论失败
                    Toast.makeText(CommentActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;

                case DELETE_REPLY_SUCCESS:
                    // 删除回复成功
                    currentPage = 0;
                    getCommentListByCondition(currentPage, 10); // 加载数据
                    Toast.makeText(CommentActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;

                case DELETE_REPLY_FAIL:
                    // 删除回复失败
                    Toast.makeText(CommentActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Values of msg.what matched in handleMessage; they are public so other classes can build
     * messages for the handler passed to CommentAdapter.
     */
    public static final int COMMENT_SUCCESS = 1;// 评价成功

    public static final int COMMENT_FAIL = 2; // 评价失败

    public static final int DELETE_COMMENT_SUCCESS = 3;// 删除评论成功

    public static final int DELETE_COMMENT_FAIL = 4; // 删除评论失败

    public static final int DELETE_REPLY_SUCCESS = 5;// 删除回复成功

    public static final int DELETE_REPLY_FAIL = 6; // 删除回复失败

}
