/*
 * Shows a member's exchange history for a merchant in a pull-to-refresh list and lets the user
 * exchange one goods item picked from a spinner. The member and merchant ids come from the
 * launching intent extras memId and merId, and all three requests send both. onCreate asks for the
 * exchangeable goods, and that reply starts the first history page whether it succeeds or fails,
 * so goods are always requested before history. getListByCondition loads history in pages of ten
 * rows. currentPage and footloading are shared between the scroll listener and the reply handler
 * to decide when the next page is fetched. A successful exchange reloads the history from page 0.
 */
package com.braridex.member.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.member.adapter.CasherInfomationAdapter;
import com.braridex.member.lib.PullToRefreshBase;
import com.braridex.member.lib.PullToRefreshListView;
import com.braridex.member.model.ExchangeInfor;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.volley.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsumeDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ConsumeDetailActivity.class.getSimpleName();
    private Spinner goodsSpinner;
    private Button btn_seedetail;
    private LinearLayout btn_back;
    private Button btn_Exchange;
    private ArrayList<String> getGoods;
    private ArrayAdapter<String> adapter;
    /**
     * Zero-based page index sent as page. Pull-down and a successful exchange reset it to 0, and
     * it rises by one each time the user stops scrolling at the bottom while more pages exist.
     */
    private int currentPage = 0;
    private LinearLayout loadingLayout;// 尾部

    private ListView lvQueryRecord;//查询记录列表
    private TextView tv_addpoint_record_nodata;
    private PullToRefreshListView mpullListView;
    /**
     * True while the last row is on screen, as computed in onScroll; together with footloading it
     * decides whether the next page is fetched.
     */
    private boolean isRefreshFoot = false;
    /**
     * Holds the server's hasNextPage flag from the last successful history reply; while it is
     * false, reaching the bottom loads nothing more.
     */
    private boolean footloading = false;
    private boolean responseArrived = false;
    /**
     * Spinner position of the chosen goods, used as an index into list, whose entries are in the
     * same order as the spinner names in getGoods.
     */
    private int itemUnit;
    private CasherInfomationAdapter casherInfomationAdapter = new CasherInfomationAdapter(this);
    /**
     * The goods reply handler replaces this reference, so exchangeSubmit always reads the entries
     * from the latest goods reply.
     */
    private List<ExchangeInfor> list = new ArrayList<ExchangeInfor>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashier_desk);

        list.clear();
        btn_seedetail = (Button) findViewById(R.id.btn_see_detail);
        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        btn_Exchange = (Button) findViewById(R.id.btn_exchange);
        btn_Exchange.setOnClickListener(this);
        goodsSpinner = (Spinner) findViewById(R.id.sn_goods_name);
        tv_addpoint_record_nodata = (TextView) findViewById(R.id.tv_addpoint_record_nodata);

        mpullListView = (PullToRefreshListView) findViewById(R.id.lv_query_consume_data);
        lvQueryRecord = mpullListView.getRefreshableView();
        // The adapter is attached before any data arrives; the history reply handler later adds
        // rows through its mExchangeInfo list.
        lvQueryRecord.setAdapter(casherInfomationAdapter);
        loadingLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.loading_more_progressbar_footer, null);

        initListener();
        btn_back.setOnClickListener(this);
        btn_seedetail.setOnClickListener(this);
        getGoods = new ArrayList<String>();
        //初始化适配器
        adapter = new ArrayAdapter<String>(ConsumeDetailActivity.this, android.R.layout.simple_spinner_item, getGoods);
        goodsSpinner.setAdapter(adapter);
        goodsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The saved position is the only link between the visible name and the item id
                // sent on exchange.
                itemUnit = position;
                TextView tv = (TextView) view;
                tv.setTextColor(getResources().getColor(R.color.text_black));
                tv.setGravity(Gravity.CENTER_HORIZONTAL);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Starts the goods request; its listeners then request the first history page, so history
        // loading is chained after it rather than started here.
        goodsSpinner();
        createAdapter();
    }

    /**
     * 开启/关闭 下拉刷新
     */
    private void initListener() {
        mpullListView.setPullToRefreshEnabled(true);
        //下拉刷新事件
        mpullListView.setOnDownPullRefreshListener(new PullToRefreshBase.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-down always restarts at the first page, and the reply for page 0 clears the
                // old rows before adding new ones.
                currentPage = 0;
                getListByCondition(currentPage, 10);
            }
        });
        lvQueryRecord.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Example: the page 0 reply has hasNextPage true, and the user scrolls until
                    // the last row shows and stops; currentPage becomes 1, and page 1 is requested
                    // and appended. If scrolling stops short of the bottom, nothing is fetched.
                    if (isRefreshFoot && footloading) {
                        currentPage++;
                        getListByCondition(currentPage, 10);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                    isRefreshFoot = true;
                } else {
                    isRefreshFoot = false;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            // Re-requests the goods list, whose reply in turn reloads the current history page.
            case R.id.sn_goods_name:
                goodsSpinner();
                break;
            case R.id.btn_exchange:
                exchangeSubmit();

                break;
            default:
                break;
        }
    }

    //查询消费记录
    private void getListByCondition(int page, int pageSize) {
        // Both the success and error listeners hide this dialog.
        showProgressDialog(null);
        VolleySingleton.getInstance(this).getRequestQueue();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressDialog();
                try {
                    // Any status other than "0" leaves the list unchanged; a missing field or
                    // malformed data throws, and the exception is only printed.
                    String status = response.getString("status");
                    responseArrived = true;
                    if (status.equals("0")) {
                        Gson gson = new Gson();
                        ArrayList<ExchangeInfor> listMember = gson.fromJson(response.getString("data"), new TypeToken<ArrayList<ExchangeInfor>>() {
                        }.getType());
                        createAdapter();
                        // Page 0 replaces the rows instead of appending, so a pull-down or
                        // post-exchange reload does not duplicate entries; it also ends a running
                        // pull-down.
                        if (currentPage == 0) {
                            casherInfomationAdapter.mExchangeInfo.clear();
                            if (mpullListView.isRefreshing()) {
                                mpullListView.onRefreshComplete();
                            }
                            mpullListView.onRefreshComplete();
                        }
                        // hasNextPage decides whether scrolling can fetch more; when it is false,
                        // the footer text switches to the all-loaded message.
                        boolean hasMorePage = response.getBoolean("hasNextPage");
                        response.getString("count");
                        if (hasMorePage) {
                            footloading = true;
                        } else {
                            footloading = false;
                            changeBottomLoading();
                        }
                        // Rows are appended after any page-0 clear, so later pages extend the list
                        // in the order the server sends them.
                        casherInfomationAdapter.mExchangeInfo.addAll(listMember);
                        casherInfomationAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressDialog();
                // Only ends a running pull-down; the rows already shown stay as they are.
                if (mpullListView.isRefreshing()) {
                    mpullListView.onRefreshComplete();
                }
            }
        };
        // Request body: the page index, the member and merchant ids from the intent extras, and
        // rowsPage as the page size, which is 10 at every call site.
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("page", page);
            jsonRequest.put("memId", getIntent().getStringExtra("memId"));
            jsonRequest.put("merId", getIntent().getStringExtra("merId"));
            jsonRequest.put("rowsPage", pageSize);
            VolleySingleton.getInstance(this).addJsonObjectRequest(listener,
                    errorListener, jsonRequest, "https://mpos.merchant-console.example/CubeMPOSConsole/mer/item/memExcHistoryGoodsInfo.do");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an adapter and starts a load only when the field is null; since the field is set when
     * the activity is constructed, the calls in onCreate and the history reply only make the list
     * visible.
     */
    private void createAdapter() {
        //如果没有加载的数据就重新加载
        if (casherInfomationAdapter == null) {
            casherInfomationAdapter = new CasherInfomationAdapter(this);
            addBottomLoading();
            lvQueryRecord.setAdapter(casherInfomationAdapter);
        }

        mpullListView.setVisibility(View.VISIBLE);
        lvQueryRecord.setVisibility(View.VISIBLE);

    }

    /**
     * Puts the footer into its loading state: progress indicator shown and loading text set.
     */
    private void initBottomLoading() {
        loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.VISIBLE);
        TextView loadmore = (TextView) loadingLayout.findViewById(R.id.emptyText);
        loadmore.setText(R.string.loading);
    }

    /**
     * Puts the footer into its final state once the server reports no further page: progress
     * indicator hidden and grey all-loaded text.
     */
    private void changeBottomLoading() {
        loadingLayout.findViewById(R.id.ll_footer).setVisibility(View.VISIBLE);
        loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.GONE);
        TextView loadmore = (TextView) loadingLayout.findViewById(R.id.emptyText);
        loadmore.setText(R.string.all_data_loaded);
        loadmore.setTextColor(Color.GRAY);
    }

    /**
     * Adds the footer only when the list has no footer yet and footloading is false, then shows it
     * as loading and requests currentPage.
     */
    private void addBottomLoading() {
        if (!footloading) {
            if (lvQueryRecord.getFooterViewsCount() == 0) {
                lvQueryRecord.addFooterView(loadingLayout, null, false);
                footloading = true;
            }
        }
        initBottomLoading();
        getListByCondition(currentPage, 10);
    }

    /**
     * Fetches the goods that can be exchanged and fills the spinner names. Both listeners request
     * history first, so history loads even when the goods call fails.
     */
    private void goodsSpinner() {
        VolleySingleton.getInstance(this).getRequestQueue();
        JSONObject spannerJson = new JSONObject();
        try {
            spannerJson.put("pointExchantOrMoneyBuy", 0);
            spannerJson.put("memId", getIntent().getStringExtra("memId"));
            spannerJson.put("merId", getIntent().getStringExtra("merId"));

        } catch (Exception e) {

            // If the body cannot be built, no request is sent, and so the history load that the
            // listeners would trigger does not start either.
            return;
        }
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                getListByCondition(currentPage, 10);
                JSONObject jsonResult = jsonObject;
                hideProgressDialog();
                try {
                    String status = jsonResult.getString("status");
                    if ("0".equals(status)) {
                        Gson gson = new Gson();
                        list = gson.fromJson(jsonResult.getString("data"), new TypeToken<ArrayList<ExchangeInfor>>() {
                        }.getType());
                        // Names are copied in order, so spinner position i maps to list.get(i). A
                        // null or empty reply keeps the previous names and shows a toast.
                        if (null != list && list.size() != 0) {
                            getGoods.clear();
                            for (int i = 0; i < list.size(); i++) {
                                getGoods.add(list.get(i).getItemName());

                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(ConsumeDetailActivity.this, R.string.no_exchange_goods, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(ConsumeDetailActivity.this, R.string.commodity_information_query_failed, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                getListByCondition(currentPage, 10);
                hideProgressDialog();
                Toast.makeText(ConsumeDetailActivity.this, getString(R.string.poor_network), Toast.LENGTH_SHORT).show();
            }
        };
        VolleySingleton.getInstance(this).addJsonObjectRequest(listener,
                errorListener, spannerJson, "https://mpos.merchant-console.example/CubeMPOSConsole/mer/item/getExchangeGoods.do");

    }

    /**
     * Sends an exchange for the one goods item at the spinner position and reloads history from
     * page 0 when the server reports success.
     */
    private void exchangeSubmit() {
        VolleySingleton.getInstance(this).getRequestQueue();
        JSONObject exchange = new JSONObject();
        try {
            // The flag goes as the string "0" here, while the goods request sends it as the number
            // 0.
            exchange.put("pointExchantOrMoneyBuy", "0");
            exchange.put("memId", getIntent().getStringExtra("memId"));
            exchange.put("merId", getIntent().getStringExtra("merId"));
            JSONArray itemData = new JSONArray();
            JSONObject itemDatas = new JSONObject();
            // If list is null or has no entry at itemUnit, this line throws, the catch below shows
            // the failure toast, and nothing is sent.
            itemDatas.put("itemId", list.get(itemUnit).getItemId());
            itemData.put(itemDatas);
            exchange.put("itemData", itemData);

        } catch (Exception e) {
            Toast.makeText(this, R.string.exchange_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                LogUtils.dlyj(jsonObject + "返回信息");
                JSONObject jsonResult = jsonObject;
                hideProgressDialog();
                try {
                    String status = jsonResult.getString("status");
                    String message = jsonResult.getString("msg");
                    // Status "0" means success; any other status shows the server's msg text as a
                    // toast.
                    if ("0".equals(status)) {
                        Toast.makeText(ConsumeDetailActivity.this, R.string.exchange_successful, Toast.LENGTH_SHORT).show();
                        // The history reloads from the first page after a successful exchange,
                        // so the old rows are replaced rather than appended.
                        currentPage = 0;
                        getListByCondition(currentPage, 10);
                    } else {
                        Toast.makeText(ConsumeDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Reached when status or msg is missing from the reply.
                    Toast.makeText(ConsumeDetailActivity.this, R.string.returned_information_failed, Toast.LENGTH_SHORT).show();


                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideProgressDialog();
                Toast.makeText(ConsumeDetailActivity.this, getString(R.string.poor_network), Toast.LENGTH_SHORT).show();
            }
        };
        VolleySingleton.getInstance(this).addJsonObjectRequest(listener,
                errorListener, exchange, "https://mpos.merchant-console.example/CubeMPOSConsole/mer/item/getGoods.do");

    }

}
