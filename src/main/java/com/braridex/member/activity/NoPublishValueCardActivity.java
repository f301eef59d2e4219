/*
 * Shows a merchant's stored-value card templates that the server returns for publishtype "0", in
 * pages of 10, and opens ValueCardTemplateModifyActivity when a row is tapped. Every load goes
 * through getMerNoPublishValueList: the first load comes from onCreate, and later loads come from
 * pull-down refresh, the search button and scrolling to the end. A page 0 response replaces the
 * list, while later pages are appended. Paging by scroll is gated by shared flags: isRefreshFoot
 * means the list is at its bottom, footloading means the server reported a next page, and
 * isfinishloading means the previous request has finished.
 */
package com.braridex.member.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.member.lib.PullToRefreshBase;
import com.braridex.member.lib.PullToRefreshListView;
import com.braridex.member.model.ValueCardTemplate;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;
import com.braridex.valuecard.activity.ValueCardTemplateModifyActivity;
import com.braridex.valuecard.adapter.ValueCardAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

public class NoPublishValueCardActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ib_back;
    private EditText et_coupon_name;
    private ImageButton ib_search;
    private ListView lvMember;
    private PullToRefreshListView pullRefreshListView;
    // 尾部加载
    private boolean isRefreshFoot = false;//第一次不刷新
    private LinearLayout loadingLayout;
    private TextView tv_nodata;
    private TextView emptyText;
    private String merchantID;
    private ValueCardAdapter valueCardAdapter;
    //卡券列表
    private ArrayList<ValueCardTemplate> valueCardList;
    private ValueCardTemplate valueCardTemplate;

    /**
     * Sent as the "from" extra when a template is opened for editing.
     */
    public static final int VC_NOT_PUBLISHED = 0xEF;
    private boolean footloading = false;
    /**
     * Zero-based page sent with each request. It is overwritten by the "page" value in a
     * successful response.
     */
    private int currentPage = 0;
    private boolean hasNextPage = false;
    /**
     * Starts false, so scrolling cannot request a page before the first response arrives. It is
     * also cleared when a scroll load begins, which prevents duplicate page requests.
     */
    protected boolean isfinishloading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_already_publish_valuecard);

        TextView tv_head=(TextView)findViewById(R.id.title);
        //设置标题
        tv_head.setText(getString(R.string.value_card_not_published));
        ib_back = (LinearLayout) findViewById(R.id.ib_back);
        et_coupon_name = (EditText) findViewById(R.id.et_valuecard_name);
        ib_search = (ImageButton) findViewById(R.id.ib_search);
        ib_back.setOnClickListener(this);
        ib_search.setOnClickListener(this);
        // Read once here and sent with every list request.
        merchantID = SharedPreferencesUtil.getInstance(this).getKey("merchantID");
        pullRefreshListView = (PullToRefreshListView)findViewById(R.id.lv_data);
        tv_nodata = (TextView) findViewById(R.id.tv_valuecard_nodata);
        lvMember = pullRefreshListView.getRefreshableView();
        // Inflated once and attached as the list footer by addBottomLoading.
        loadingLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.loading_more_progressbar_footer, null);

        initListener();
        getMerNoPublishValueList();
    }

    /**
     * 设置监听事件监听
     */
    private void initListener(){
        pullRefreshListView.setPullToRefreshEnabled(true);
        // A pull-down restarts from page 0; the page 0 response then clears the old rows.
        pullRefreshListView.setOnDownPullRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //下拉刷新
                currentPage = 0;
                initBottomLoading();
                getMerNoPublishValueList();
            }
        });
        //滑动到底部加载下一页
        lvMember.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Example: page 0 arrives with hasNextPage true, so footloading and
                // isfinishloading are both true. The user scrolls to the end, so isRefreshFoot is
                // true. When scrolling stops, currentPage becomes 1 and that page is requested.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isRefreshFoot && footloading && isfinishloading ) {
                    isfinishloading = false;
                    currentPage++;
                    getMerNoPublishValueList();

                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The footer counts as an item here, so the bottom is reached when the footer row
                // becomes visible.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {//滑动到底部
                    isRefreshFoot = true;
                } else {
                    isRefreshFoot = false;
                }

            }
        });

        //ListView条目点击事件
        lvMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Excludes the footer row, whose position equals the size of the data list.
                if(position < valueCardAdapter.list.size()){
                        ValueCardTemplate valueCardTemplate =  (ValueCardTemplate)valueCardAdapter.getItem(position);
                        String cardTemplateID = valueCardTemplate.getCardID();
                        Intent intent = new Intent(NoPublishValueCardActivity.this, ValueCardTemplateModifyActivity.class);
                        intent.putExtra("from",VC_NOT_PUBLISHED);
                        intent.putExtra("cardTemplateID", cardTemplateID);
                        startActivity(intent);

                }
            }
        });

    }


    /**
     * 获取商家未发布的储值卡
     */
    protected void getMerNoPublishValueList() {
        showProgressDialog(null);
        VolleySingleton.getInstance(this).getRequestQueue();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                    hideProgressDialog();
                LogUtils.d("zwl","返回数据："+response.toString());
                try {
                    //状态为3时 无数据
                    String status = response.getString("status");
                    if(status.equals("1")){
                        Gson gson = new Gson();
                        // The rows are read from the "publishedList" field, parsed as a JSON array
                        // of ValueCardTemplate.
                        valueCardList = gson.fromJson(response.getString("publishedList"), new TypeToken<ArrayList<ValueCardTemplate>>() {
                        }.getType());
                        //将查询结果的当前的页数的值赋给当前页
                        currentPage = response.getInt("page");

                        createAdapter();
                        // On page 0 the existing rows are cleared before the new ones are added,
                        // so a refresh or search replaces the list instead of extending it.
                        if (currentPage == 0) {
                            //初始化数据
                            valueCardAdapter.list.clear();
                            if(pullRefreshListView.isRefreshing()){
                                pullRefreshListView.onRefreshComplete();
                            }
                            pullRefreshListView.onRefreshComplete();
                        }

                        // hasNextPage decides whether the footer shows the loading text or the
                        // end-of-data text, and whether scrolling may load more.
                        hasNextPage = response.getBoolean("hasNextPage");
                        if (hasNextPage) {
                            footloading = true;
                            initBottomLoading();//初始化底部(还有下一页)
                        } else {
                            footloading = false;
                            changeBottomLoading();//改变底部（以上是全部数据）
                        }
                        valueCardAdapter.list.addAll(valueCardList);
                        valueCardAdapter.notifyDataSetChanged();

                    }
                    else if (status.equals("3"))
                    {
                        // Hides the list and shows the no-data text; createAdapter restores the
                        // list on the next status "1" response.
                        tv_nodata.setVisibility(View.VISIBLE);
                        pullRefreshListView.setVisibility(View.GONE);
                        lvMember.setVisibility(View.GONE);
                    }

                    // Reopens scroll paging after any response whose parsing completed.
                    isfinishloading = true;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorlistener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed load-more gives its page back and unblocks paging by scroll.
                hideProgressDialog();
                if(pullRefreshListView.isRefreshing()){
                    pullRefreshListView.onRefreshComplete();
                }
                // Example: loading page 1 fails while isfinishloading is false, so currentPage
                // drops back to 0 and the next scroll requests page 1 again. A failure on page 0
                // leaves the page at 0.
                if(!isfinishloading && currentPage > 0){
                    currentPage--;
                }
                isfinishloading = true;
            }
        };

        try {
            // Each request asks for 10 rows of the current page for this merchant, filtered by
            // publishtype "0".
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("page", currentPage);
            jsonRequest.put("rowsPerPage", 10);
            jsonRequest.put("merchantID", merchantID);
            jsonRequest.put("publishtype", "0");
            LogUtils.d("zwl","请求参数："+jsonRequest.toString());
            VolleySingleton.getInstance(this).addJsonObjectRequest(listener, errorlistener, jsonRequest, "https://mpos.example/CubeMPOSConsole/merchant/published/queryValueCardList.do");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 创建listview对应的adapter
     */
    private void createAdapter() {
        // The adapter is created on the first successful response, and the footer is added before
        // setAdapter, which is the order ListView needs on older Android versions.
        if (valueCardAdapter == null) {
            valueCardAdapter = new ValueCardAdapter(this);
            addBottomLoading();
            lvMember.setAdapter(valueCardAdapter);
        }
        pullRefreshListView.setVisibility(View.VISIBLE);
        lvMember.setVisibility(View.VISIBLE);
        tv_nodata.setVisibility(View.GONE);
    }


    private void addBottomLoading() {
        isRefreshFoot = false;//第一次不刷新
        // The footer count check keeps the single inflated footer from being added twice.
        if (lvMember.getFooterViewsCount() == 0) {
            lvMember.addFooterView(loadingLayout);
            footloading = true;
        }
        initBottomLoading();//初始化底部
    }

    /**
     * 初始化底部ListView显示内容
     */
    protected void initBottomLoading() {
        // Footer state shown while more pages remain.
        loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.VISIBLE);
        ((TextView) loadingLayout.findViewById(R.id.emptyText)).setText("努力加载中");
    }

    /**
     * 改变底部ListView显示内容
     */
    private void changeBottomLoading() {
        // Footer state shown once the server reports no next page.
        loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.GONE);
        ((TextView) loadingLayout.findViewById(R.id.emptyText)).setText("以上是全部数据");

    }




    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                //返回
                finish();
                break;
            case R.id.ib_search:
                //搜索
                et_coupon_name.getText().toString().trim();
                // A search restarts from page 0, so its response clears the list before filling
                // it.
                currentPage = 0;
                getMerNoPublishValueList();
                break;
            default:
                break;
        }
    }
}
