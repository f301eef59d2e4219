/*
 * Looks up a member's value cards by phone number on a server and loads them a page at a time into
 * a pull-to-refresh list. The operator taps cards to set an amount for each one, asks the server
 * to send the member a code, and then submits every chosen card in one consumption request. All
 * three requests depend on a search having loaded the list first, because the member ID is read
 * from the first loaded card. The selected amounts live in consumeMap, keyed by card ID, and the
 * adapter, the dialogs and both requests share it. A separate card-reader path swipes a card and
 * writes its number into the card field.
 */
package com.braridex.valuecard.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.braridex.hrtpayment.activity.ProxySignInActivity;
import com.braridex.hrtpayment.connection.HYBConnectMethod;
import com.braridex.hrtpayment.data.DataFromCard;
import com.braridex.hrtpayment.data.PosTransactionInfo;
import com.braridex.hrtpayment.utils.PubString;
import com.braridex.member.lib.PullToRefreshBase;
import com.braridex.member.lib.PullToRefreshListView;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click listener for every button, and it is also what the countdown
 * reattaches to the code button when the countdown ends.
 */
public class ValueCardConsumeMultiActivity extends BaseActivity implements View.OnClickListener{

    private PullToRefreshListView pullRefreshListView;
    private ListView lvValueCard;
    private LinearLayout loadingLayout;
    /**
     * Zero-based page index sent with each list request. After every successful response it is
     * overwritten with the server's "page" value, and a value of 0 clears the list before the new
     * rows are appended.
     */
    private int currentPage;
    /**
     * True while the last row of the list, the loading footer, is on screen. onScroll sets it, and
     * it is one of the conditions for loading the next page.
     */
    private boolean isRefreshFoot;
    /**
     * True while the server has reported more pages. When the last page arrives it is set to
     * false, which stops further paging.
     */
    private boolean footLoading;
    private LayoutInflater layoutInflater;
    private List<ValueCard> valueCardList;
    /**
     * Guards against duplicate next-page requests. It is cleared when a next-page request starts
     * and set again once a response has been parsed.
     */
    private boolean isFinishLoading;
    private EditText etPhone, etCode, et_card;
    private Context context;
    private String merchantID, memberID;
    /**
     * Maps each selected card ID to the amount to consume. The dialog only stores values above
     * zero and no higher than the card's balance.
     */
    private HashMap<String, Double> consumeMap = new HashMap<>();
    private View.OnClickListener vccListener;
    private boolean hasNextPage;
    private ValueCardToConsumeAdapter valueCardAdapter;
    private Button btnGetCode, btnSwipeCard;
    /**
     * Track data and card number from the last successful swipe. Only pan is shown on screen.
     */
    private String track2, pan;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_value_card_consume_multi);
        context = this;
        vccListener = this;
        layoutInflater = LayoutInflater.from(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_search).setOnClickListener(this);
        findViewById(R.id.btn_get_code).setOnClickListener(this);
        findViewById(R.id.btn_consume).setOnClickListener(this);
        pullRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_value_card_list);
        lvValueCard = pullRefreshListView.getRefreshableView();
        // The footer is inflated once here and attached only when the first list response creates
        // the adapter.
        loadingLayout = (LinearLayout) layoutInflater.inflate(R.layout.loading_more_progressbar_footer, null);
        // The merchant ID is read from preferences and sent with both the list request and the
        // consume request.
        merchantID = SharedPreferencesUtil.getInstance(this).getKey("merchantID");
        // This call must come after pullRefreshListView and lvValueCard are assigned, because
        // initListener registers listeners on both of them.
        initListener();
        etPhone = (EditText) findViewById(R.id.et_phone);
        etCode = (EditText) findViewById(R.id.et_code);
        et_card = (EditText) findViewById(R.id.et_card);
        btnGetCode = (Button) findViewById(R.id.btn_get_code);
        btnSwipeCard = (Button) findViewById(R.id.btn_swipe_card);
        btnSwipeCard.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_search:
                // The pattern needs one or more digits and nothing else, so empty input or input
                // with spaces is rejected.
                if (etPhone.getText().toString().matches("\\d+")) {
                    // A new search restarts at page 0 and drops earlier selections, because those
                    // belong to the cards of the previous search.
                    currentPage = 0;
                    consumeMap.clear();
                    getValueCardList();
                } else {
                    Toast.makeText(context, R.string.input_mobile_to_search, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_consume:
                if (consumeMap.isEmpty()) {
                    Toast.makeText(this, R.string.no_card_selected_to_consume, Toast.LENGTH_SHORT).show();
                } else {
                    confirmConsume();
                }
                break;
            case R.id.btn_get_code:
                if (etPhone.getText().toString().matches("\\d+")) {
                    if (consumeMap.isEmpty()) {
                        Toast.makeText(this, R.string.no_card_selected_to_consume, Toast.LENGTH_SHORT).show();
                    } else {
                        // The member ID comes from the first loaded card, so the code can only be
                        // requested once a search has returned at least one card.
                        if (valueCardAdapter.list != null && valueCardAdapter.list.size() >= 1) {
                            // A 60-second countdown that ticks every second. With 59,000 ms left,
                            // integer division shows "59" on the button. onFinish restores the
                            // label and the listener.
                            new CountDownTimer(60000, 1000) {
                                public void onFinish() {
                                    // 完成
                                    btnGetCode.setText(R.string.get_code);
                                    btnGetCode.setOnClickListener(vccListener);
                                }

                                public void onTick(long millisUntilFinished) {
                                    // 每隔1s执行
                                    btnGetCode.setText(millisUntilFinished / 1000 + "");
                                }
                            }.start();
                            memberID = valueCardAdapter.list.get(0).memberID;
                            sendCode(memberID);
                            // Removing the listener keeps the button from sending another code
                            // while the countdown runs.
                            btnGetCode.setOnClickListener(null);
                        } else {
                            Toast.makeText(this, R.string.an_exception_occurred, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.input_mobile_to_search, Toast.LENGTH_SHORT).show();
                }
                break;
            //刷卡
            case R.id.btn_swipe_card:
                // If the reader is not bound, the bind screen is opened and the connection is
                // checked again right after the launch. When that second check also fails, the
                // swipe is abandoned.
                boolean isConnected = HYBConnectMethod.getInstance(this).bindConnect();
                if (!isConnected) {
                    // 如果没有连接设备，则跳转到绑定设备界面
                    Intent intent2Bind = new Intent(this, ProxySignInActivity.class);
                    intent2Bind.putExtra("bind_type", "value_card_bind");
                    startActivity(intent2Bind);
                    isConnected = HYBConnectMethod.getInstance(this).bindConnect();
                    if (!isConnected) {
                        break;
                    }
                }
                showProgressDialog(getString(R.string.swipe_card));

                // A reader transaction of type 3 with a zero amount in twelve digits. The date and
                // time are formatted from the same Date, so the two always agree.
                PosTransactionInfo posTransactionInfo = new PosTransactionInfo();
                Date dt = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                posTransactionInfo.transType = 3;
                posTransactionInfo.stanNUM = PubString.getParamValue(this, 2, 0);
                posTransactionInfo.transAmt = "000000000000";
                posTransactionInfo.transDate = sdf.format(dt);
                SimpleDateFormat sdf1 = new SimpleDateFormat("HHmmss");
                posTransactionInfo.transTime = sdf1.format(dt);
                HYBConnectMethod.getInstance(this).setTransactionInfo(posTransactionInfo);
                // The reader reports its results through messages to handler, which also hides the
                // swipe progress dialog.
                HYBConnectMethod.getInstance(this).swipeOrInsertCard(handler);
                break;
        }
    }

    /**
     * Posts {"memberID": memID} to the code endpoint. A status of "1" means the code was sent. Any
     * other status shows the server's message, and a network error shows a generic error toast.
     */
    private void sendCode(String memID) {
        showProgressDialog(null);
        VolleySingleton.getInstance(this).getRequestQueue();
        JSONObject rqJson = new JSONObject();
        try {
            rqJson.accumulate("memberID", memID);
        } catch (Exception e) {
            Toast.makeText(context, R.string.an_exception_occurred, Toast.LENGTH_SHORT).show();
            return;
        }
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                hideProgressDialog();
                String status;
                String message;
                try {
                    // If either key is missing, a generic error toast is shown in place of the
                    // server's message.
                    status = jsonObject.getString("status");
                    message = jsonObject.getString("message");
                } catch (Exception e) {
                    Toast.makeText(context, R.string.an_exception_occurred, Toast.LENGTH_SHORT).show();
                    return;
                }
                if ("1".equals(status)) {
                    Toast.makeText(context, R.string.code_already_sent, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideProgressDialog();
                Toast.makeText(context, R.string.an_exception_occurred, Toast.LENGTH_SHORT).show();
            }
        };
        VolleySingleton.getInstance(this).addJsonObjectRequest(listener, errorListener, rqJson,
                "https://console.example/CubeMPOSConsole/merchant/consumeVC/callConsume.do");
    }

    /**
     * Sends the merchant, member, typed code and one entry per selected card in a single request.
     * On status "1" the selection is cleared, page 0 is requested again and the screen closes. Any
     * other status shows the server's message.
     */
    private void confirmConsume() {
        showProgressDialog(null);
        VolleySingleton.getInstance(this).getRequestQueue();
        JSONObject rqJson = new JSONObject();
        // This local variable shadows the field and again takes the member from the first loaded
        // card.
        String memberID = valueCardAdapter.list.get(0).memberID;
        String code = etCode.getText().toString();
        JSONArray valueCardArray = new JSONArray();
        // Builds one JSON object per selected card. Fields are filled only when the cardID is
        // found in the adapter's list, which holds all loaded pages. Otherwise an empty
        // object is still appended.
        for (String cardID : consumeMap.keySet()) {
            try {
                JSONObject card = new JSONObject();
                if (valueCardAdapter.list.size() > 0) {
                    for (int i = 0; i < valueCardAdapter.list.size(); i++) {
                        if (valueCardAdapter.list.get(i).cardID.equals(cardID)) {
                            // The amount is sent as the string form of the Double, so 12.5 becomes
                            // "12.5" and 10 becomes "10.0".
                            card.accumulate("accountID", cardID)
                                    .accumulate("money", "" + String.valueOf(consumeMap.get(cardID)))
                                    .accumulate("cardType", valueCardAdapter.list.get(i).cardType).accumulate("cardName", valueCardAdapter.list.get(i).cardName);
                            break;
                        }
                    }
                }
                valueCardArray.put(card);
            } catch (Exception e) {
                // If building one card fails, the error is only logged, and the other cards are
                // still processed.
                e.printStackTrace();
            }
        }
        try {
            rqJson.accumulate("merchantID", merchantID).accumulate("memberID", memberID)
                    .accumulate("code", code)
                    .accumulate("valueCardArray", valueCardArray);
        } catch (Exception e) {
            Toast.makeText(context, R.string.an_exception_occurred, Toast.LENGTH_SHORT).show();
            return;
        }
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                hideProgressDialog();
                String status;
                String message;
                try {
                    status = jsonObject.getString("status");
                    message = jsonObject.getString("message");
                } catch (Exception e) {
                    Toast.makeText(context, R.string.an_exception_occurred, Toast.LENGTH_SHORT).show();
                    return;
                }
                if ("1".equals(status)) {
                    Toast.makeText(context, R.string.consumption_success, Toast.LENGTH_SHORT).show();
                    consumeMap.clear();
                    currentPage = 0;
                    getValueCardList();
                    etCode.setText("");
                    finish();
                } else {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideProgressDialog();
                Toast.makeText(context, R.string.an_exception_occurred, Toast.LENGTH_SHORT).show();
            }
        };
        VolleySingleton.getInstance(this).addJsonObjectRequest(listener, errorListener, rqJson,
                "https://console.example/CubeMPOSConsole/merchant/consumeVC/confirmConsumMultiCard.do");
    }

    private void initListener() {
        // Pulling down restarts at page 0. The response handler then sees page 0, clears the old
        // rows and ends the refresh animation.
        pullRefreshListView.setPullToRefreshEnabled(true);
        pullRefreshListView.setOnDownPullRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                currentPage = 0;
                initBottomLoading();
                getValueCardList();
            }
        });
        lvValueCard.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A next page is requested only when scrolling has stopped, the footer is visible,
                // the server reported more pages and the previous load has finished. Scrolling to
                // the bottom of page 0 when hasNextPage is true therefore asks for page 1 once.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && isRefreshFoot && footLoading) {
                    if (isFinishLoading) {
                        isFinishLoading = false;
                        currentPage++;
                        getValueCardList();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // The last visible index reaches the total count only when the bottom row, the
                // footer, is on screen.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    isRefreshFoot = true;
                } else {
                    isRefreshFoot = false;
                }
            }
        });
        lvValueCard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows past the end of the card list, such as the loading footer, are ignored.
                if (position < valueCardAdapter.list.size()) {
                    final ValueCard vc = valueCardAdapter.list.get(position);
                    String cardID = vc.cardID;
                    final Double balance = Double.valueOf(vc.balance);
                    final String unit;
                    // Card type "1" counts uses, so the dialog title asks for a number of times.
                    // Every other type asks for an amount.
                    if("1".equals(vc.cardType)){
                        unit = getString(R.string.times);
                    }else{
                        unit = getString(R.string.amount);
                    }
                    final EditText etAmount = new EditText(context);
                    etAmount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    // Opening a card that already has an amount pre-fills that amount so it can be
                    // edited.
                    if (consumeMap.containsKey(vc.cardID)) {
                        etAmount.setText("" + consumeMap.get(vc.cardID));
                    }

                    new AlertDialog.Builder(context)
                            .setTitle(getString(R.string.get_sales_amount_hint1) + vc.cardName + getString(R.string.get_sales_amount_hint2) + unit)
                            .setView(etAmount).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String amount = etAmount.getText().toString();
                                    if (!amount.equals("")) {
                                        if(amount.contains(".")){
                                            // Truncates to at most two decimals, without rounding.
                                            // For "3.14159" the dot is at index 1, 1+3=4 is less
                                            // than the length 7, so the result is "3.14". "3.1" is
                                            // kept as it is.
                                            amount = amount.substring(0,amount.length()>amount.indexOf(".")+3?amount.indexOf(".")+3:amount.length());
                                        }
                                        double consumeAmount;
                                        try {
                                            // Input that cannot be parsed, such as a lone ".",
                                            // shows a format toast and leaves the selection
                                            // unchanged.
                                            consumeAmount = Double.valueOf(amount);
                                        } catch (NumberFormatException e) {
                                            Toast.makeText(context, R.string.incorrect_format, Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        // A zero or negative amount, like empty input, removes the
                                        // card from the selection.
                                        if (consumeAmount <= 0) {
                                            consumeMap.remove(vc.cardID);
                                            valueCardAdapter.notifyDataSetChanged();
                                        } else if (consumeAmount > 0 && consumeAmount <= balance) {
                                            consumeMap.put(vc.cardID, consumeAmount);
                                            valueCardAdapter.notifyDataSetChanged();
                                        }else if(consumeAmount > balance){
                                            Toast.makeText(context, getString(R.string.insufficient_balance), Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        consumeMap.remove(vc.cardID);
                                        valueCardAdapter.notifyDataSetChanged();
                                    }
                                }
                            }).setNegativeButton(R.string.cancel, null)
                            .show();
                }
            }
        });
    }

    /**
     * Requests one page of ten cards for the typed phone number and merchant. A status of "0"
     * counts as success here, while the code and consume requests treat "1" as success.
     */
    protected void getValueCardList() {
        showProgressDialog(null);
        VolleySingleton.getInstance(this).getRequestQueue();
        com.android.volley.Response.Listener<JSONObject> listener = new com.android.volley.Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                hideProgressDialog();
                try {
                    if (response.getString("status").equals("0")) {
                        Gson gson = new Gson();
                        // Gson turns the "cardList" string into ValueCard objects that are
                        // appended to the adapter. The "page" value from the server then decides
                        // whether old rows are cleared first.
                        valueCardList = gson.fromJson(response.getString("cardList"),
                                new TypeToken<ArrayList<ValueCard>>() {
                                }.getType());
                        currentPage = response.getInt("page");
                        createAdapter();
                        // 第一页时清空列表并结束下拉刷新
                        if (currentPage == 0) {
                            valueCardAdapter.list.clear();
                            if (pullRefreshListView.isRefreshing()) {
                                pullRefreshListView.onRefreshComplete();
                            }
                            pullRefreshListView.onRefreshComplete();
                        }

                        hasNextPage = response.getBoolean("hasNextPage");
                        // When more pages exist, the footer shows a spinner. On the last page it
                        // shows the all-loaded text instead, and paging stops.
                        if(hasNextPage){
                            footLoading = true;
                            initBottomLoading();
                        }else{
                            footLoading = false;
                            changeBottomLoading();
                        }
                        // Rows are appended after any clear, so the adapter holds every page
                        // loaded since the last page-0 response.
                        valueCardAdapter.list.addAll(valueCardList);
                        valueCardAdapter.notifyDataSetChanged();
                    } else {
                        // For any other status the list is left as it is, and only the
                        // pull-to-refresh animation ends.
                        pullRefreshListView.onRefreshComplete();
                    }
                    // Set only when parsing gets this far. A thrown exception or a network error
                    // leaves it unchanged.
                    isFinishLoading = true;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        com.android.volley.Response.ErrorListener errorlistener = new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressDialog();
                pullRefreshListView.onRefreshComplete();
            }
        };
        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("page", currentPage);
            jsonRequest.put("rowsPerPage", 10);
            jsonRequest.put("cellPhone", etPhone.getText().toString());
            jsonRequest.put("merchantID", merchantID);
            VolleySingleton.getInstance(this).addJsonObjectRequest(listener,
                    errorlistener, jsonRequest, "https://console.example/CubeMPOSConsole/merchant/queryVC/myValueCard.do");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createAdapter() {
        // The adapter is built once, on the first successful response. Later responses reuse it
        // and change only its list.
        if(valueCardAdapter == null) {
            valueCardAdapter = new ValueCardToConsumeAdapter();
            // The footer is added before setAdapter, which older ListView implementations require
            // for footers to appear.
            addBottomLoading();
            lvValueCard.setAdapter(valueCardAdapter);
        }
    }

    private void addBottomLoading(){
        isRefreshFoot = false;
        // The footer is attached at most once, even if this method is called again.
        if(lvValueCard.getFooterViewsCount() == 0){
            lvValueCard.addFooterView(loadingLayout);
            footLoading = true;
        }
        initBottomLoading();
    }

    /**
     * Spinner state of the footer, shown while more pages may load.
     */
    protected void initBottomLoading(){
        loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.VISIBLE);
        ((TextView)loadingLayout.findViewById(R.id.emptyText)).setText(R.string.loading);
    }

    /**
     * Final state of the footer, shown once the server reports no next page.
     */
    private void changeBottomLoading(){
        loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.GONE);
        ((TextView)loadingLayout.findViewById(R.id.emptyText)).setText(R.string.all_data_loaded);
    }

    /**
     * Shows each loaded card with its balance and any chosen amount. The click handler reads list
     * directly, which is why getItem and getItemId return placeholders.
     */
    class ValueCardToConsumeAdapter extends BaseAdapter {

        /**
         * Accumulates every loaded page. It is cleared only when a page-0 response arrives.
         */
        private List<ValueCard> list = new ArrayList<>();

        public ValueCardToConsumeAdapter() {
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so every field is set again below to avoid showing the
            // values of another card.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_value_card_to_consume, null);
            }
            final ValueCard vc = list.get(position);
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(vc.cardName);
            String unit;
            // Type "1" shows balances and amounts in times, and every other type in yuan, so 12.5
            // appears as 12.5 followed by the yuan unit.
            if (vc.cardType.equals("1")) {
                unit = getString(R.string.times_unit);
            } else {
                unit = getString(R.string.yuan);
            }
            ((TextView) convertView.findViewById(R.id.tv_balance)).setText(vc.balance + unit);
            TextView consumeAmount = (TextView) convertView.findViewById(R.id.tv_consume_amount);
            if (consumeMap.containsKey(vc.cardID)) {
                Double amount = consumeMap.get(vc.cardID);
                // Non-positive amounts are dropped from the selection while rendering, so they are
                // never sent to the server.
                if (amount > 0) {
                    consumeAmount.setText(amount + unit);
                } else {
                    consumeMap.remove(vc.cardID);
                    consumeAmount.setText("");
                }
            } else {
                consumeAmount.setText("");
            }
            return convertView;
        }
    }

    /**
     * Created as a field on the UI thread, so reader callbacks run on the main looper and can
     * update views directly.
     */
    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            // The progress dialog is hidden for every message. A plain SHOW_MESSAGE then shows it
            // again with the new text.
            hideProgressDialog();
            LogUtils.d("king", "what = " + msg.what);
            switch (msg.what)
            {
                // Both completion events read the card data the same way. The card number goes
                // into the card field, and the track data is stored for later use.
                case PubString.READ_CARD_COMPLETE:
                case PubString.EMV_AND_PASSWORD_COMPLETE:
                    // 取刷卡数据
                    DataFromCard dataFromCard = HYBConnectMethod.getInstance(ValueCardConsumeMultiActivity.this)
                            .getDataFromCard();
                    track2 = dataFromCard.tracks;
                    pan = dataFromCard.pan;
                    et_card.setText(pan);
                    break;

                case PubString.TRANS_CANCEL:
                    // When the reader reports a cancel, the pending transaction is cancelled on
                    // the device as well.
                    HYBConnectMethod.getInstance(ValueCardConsumeMultiActivity.this).cancelTransaction();
                    break;

                case PubString.SHOW_MESSAGE:
                    int messageType = msg.getData().getInt("message_type");
                    // 106、107 类型的消息需取消交易并提示
                    if((PubString.SHOW_ERROR_MESSAGE == messageType) || (PubString.SHOW_TIMEOUT_MESSAGE == messageType))
                    {
                        HYBConnectMethod.getInstance(ValueCardConsumeMultiActivity.this).cancelTransaction();
                        // Error and timeout texts use a long toast centred on the screen. The
                        // return after it skips super.handleMessage.
                        Toast toast = Toast.makeText(ValueCardConsumeMultiActivity.this, (String) msg.getData().get("message"), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return;
                    }else{
                        showProgressDialog((String) msg.getData().get("message"));
                    }
                    break;

                case PubString.READ_CARD_ERROR:
                    // A read failure only shows a toast, and track2 and pan keep their earlier
                    // values.
                    Toast.makeText(ValueCardConsumeMultiActivity.this, R.string.card_parse_error, Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
