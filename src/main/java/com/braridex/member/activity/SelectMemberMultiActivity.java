/*
 * Shows a searchable, paged list of members with checkboxes and returns the checked ones to the
 * caller. Member IDs passed in as "alreadySelectedMember" are pre-checked when matching rows load.
 * getListByCondition posts the search code, page and merchant ID to a member query service. Each
 * successful response appends a page to the adapter's memberList and records check state in the
 * static SendCouponAdapter.map, keyed by row position in the whole list. Scrolling to the bottom
 * while idle requests the next page, and a footer shows whether more remain; confirm returns the
 * checked members as "selectMember".
 */
package com.braridex.member.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.braridex.member.adapter.SendCouponAdapter;
import com.braridex.member.lib.PullToRefreshBase;
import com.braridex.member.lib.PullToRefreshListView;
import com.braridex.member.model.Member;
import com.braridex.member.utils.CommonMethod;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectMemberMultiActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ib_back;
    private InputMethodManager manager;
    private EditText et_member_code;
    private ImageView ib_search;
    private Button bt_cancel, bt_confirm;

    /**
     * True while the last visible row is the last item in the list; onScroll sets it on every
     * scroll event.
     */
    private boolean isRefreshFoot = false;
    /**
     * True when the server reported another page; addBottomLoading also sets it when it attaches
     * the footer.
     */
    private boolean footloading = false;
    private PullToRefreshListView mpullListView;
    private ListView lvMember;
    private TextView tv_query_nodata;
    private LinearLayout loadingLayout;
    private SendCouponAdapter sendCouponAdapter;
    /**
     * Page counter for paging. getListByCondition has a parameter of the same name that shadows
     * it, so its callbacks reach this field through SelectMemberMultiActivity.this.
     */
    private int currentPage = 0;
    private String merchantID;
    /**
     * Search code shared by the first load, refresh and paging; it is empty on the first load and
     * getMemberList replaces it.
     */
    private String code = "";
    /**
     * Set true in the response's finally block; it gates the scroll trigger for the next page.
     */
    private boolean isAlreadyFinishLoading = false;
    /**
     * After the first successful load this is the same object as sendCouponAdapter.memberList, so
     * indexes in onClick match the map keys.
     */
    private ArrayList<Member> listMember = new ArrayList<>();
    /**
     * Message 1000 refreshes the adapter; this handler is passed to SendCouponAdapter when it is
     * created.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    sendCouponAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };
    private CheckBox cb_allBox;
    /**
     * Member IDs from the intent; they are compared with getMemID of each loaded member to
     * pre-check rows.
     */
    private ArrayList<String> arrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        arrayList = intent.getStringArrayListExtra("alreadySelectedMember");
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_select_members);
        ib_back = (LinearLayout) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(this);
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        cb_allBox = (CheckBox) findViewById(R.id.cb_all);
        cb_allBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // No adapter exists before the first successful response, so toggling the box then
                // does nothing.
                if (sendCouponAdapter == null) {
                    return;
                }
                // Writes every loaded position, so select-all covers all pages loaded so far, not
                // only the visible rows.
                for (int i = 0; i < sendCouponAdapter.memberList.size(); i++) {
                    SendCouponAdapter.map.put(i, isChecked);
                }
                sendCouponAdapter.notifyDataSetChanged();
            }
        });
        et_member_code = (EditText) findViewById(R.id.et_member_code);
        ib_search = (ImageView) findViewById(R.id.ib_search);
        ib_search.setOnClickListener(this);
        mpullListView = (PullToRefreshListView) findViewById(R.id.lv_data);
        tv_query_nodata = (TextView) findViewById(R.id.tv_query_nodata);
        // Inflated once and reused; addBottomLoading attaches it to the list as a footer.
        loadingLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.loading_more_progressbar_footer, null);
        mpullListView = (PullToRefreshListView) findViewById(R.id.lv_data);
        lvMember = mpullListView.getRefreshableView();
        bt_cancel = (Button) findViewById(R.id.bt_cancel);
        bt_cancel.setOnClickListener(this);
        bt_confirm = (Button) findViewById(R.id.bt_confirm);
        bt_confirm.setOnClickListener(this);
        initListener();
        // First load: empty code, page 0.
        getListByCondition(code, currentPage, 10);
    }

    private void initListener() {
        mpullListView.setPullToRefreshEnabled(false);
        mpullListView.setOnDownPullRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 0 and puts the footer back into its loading state
                // before fetching again.
                currentPage = 0;
                initBottomLoading();
                isAlreadyFinishLoading = false;
                getListByCondition(code, currentPage, 10);
            }
        });

        lvMember.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // scrollState 0 is SCROLL_STATE_IDLE. The next page loads only when the list is
                // idle at the bottom, another page exists and the previous response was handled;
                // for example, with pages 0 and 1 shown and hasNextPage true, stopping at the
                // bottom requests page 2.
                if (scrollState == 0 && isRefreshFoot && footloading && isAlreadyFinishLoading) {
                    currentPage++;
                    getListByCondition(code, currentPage, 10);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    isRefreshFoot = true;
                } else {
                    isRefreshFoot = false;
                }
            }
        });

        lvMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    /**
     * 根据会员号查找会员
     */
    private void getMemberList() {
        // The code is taken untrimmed here, while the emptiness check in onClick trims it.
        code = et_member_code.getText().toString();
        if (CommonMethod.isEmpty(code)) {
            Toast.makeText(this, getString(R.string.null_search_box), Toast.LENGTH_SHORT).show();
            return;
        }
        // A new search restarts paging; the page 0 response then clears both the adapter list and
        // the map.
        currentPage = 0;
        isAlreadyFinishLoading = false;
        getListByCondition(code, currentPage, 10);
    }

    /**
     * 根据条件查找会员信息
     *
     * @param code
     * @param currentPage
     * @param max
     */
    private void getListByCondition(String code, final int currentPage, int max) {
        showProgressDialog("");
        VolleySingleton.getInstance(this).getRequestQueue();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.d("zwl", "response getListByCondition:" + response);
                try {
                    hideProgressDialog();
                    String status = response.getString("status");
                    if (status.equals("1")) {
                        Gson gson = new Gson();
                        // pageMembers holds only this page. listMember is the adapter's list of every
                        // page shown so far, so the confirm button also returns earlier selections.
                        ArrayList<Member> pageMembers = gson.fromJson(response.getString("memberList"), new TypeToken<ArrayList<Member>>() {
                        }.getType());
                        createAdapter();
                        // This tests the field, not the parameter, so clearing happens only if the
                        // field is still 0 when the response arrives.
                        if (SelectMemberMultiActivity.this.currentPage == 0) {
                            sendCouponAdapter.memberList.clear();
                            if (mpullListView.isRefreshing()) {
                                mpullListView.onRefreshComplete();
                            }
                            mpullListView.onRefreshComplete();
                        }

                        boolean hasNextPage = response.getBoolean("hasNextPage");
                        // hasNextPage drives the footer: the loading spinner while more pages
                        // exist, "all loaded" text otherwise.
                        if (hasNextPage) {
                            footloading = true;
                            addBottomLoading();
                        } else {
                            footloading = false;
                            changeBottomLoading();
                        }

                        //判断SendCouponAdapter中的挡板中是否有已经选中的会员，如果有，则标记记下
                        if (SelectMemberMultiActivity.this.currentPage == 0) {
                            // Page 0 starts a fresh selection map; later pages keep the keys of
                            // earlier pages.
                            SendCouponAdapter.map.clear();
                        }
                        // Read before addAll below, so it equals the number of rows from earlier
                        // pages: if page 0 brought 3 members (keys 0 to 2), page 1's rows start at
                        // key 3.
                        int offset = sendCouponAdapter.memberList.size();
                        // Rows whose member ID appears in the preselected list get checked. The
                        // keys are positions within the whole list, so rows of a later page follow
                        // on from the rows already shown.
                        if (arrayList.size() > 0) {
                            for (int i = 0; i < arrayList.size(); i++) {
                                for (int j = 0; j < pageMembers.size(); j++) {
                                    String memberID = pageMembers.get(j).getMemID();
                                    if (arrayList.get(i).equals(memberID)) {
                                        SendCouponAdapter.map.put(offset + j, true);
                                    }
                                }
                            }
                        } else {
                            // With no preselected IDs each new row is explicitly unchecked; in the
                            // branch above, rows that don't match get no entry, which confirm
                            // treats as unchecked.
                            for (int i = 0; i < pageMembers.size(); i++) {
                                SendCouponAdapter.map.put(offset + i, false);
                            }
                        }

                        sendCouponAdapter.memberList.addAll(pageMembers);
                        listMember = sendCouponAdapter.memberList;
                        sendCouponAdapter.notifyDataSetChanged();
                    } else if (status.equals("3")) {
                        Toast toast = Toast.makeText(SelectMemberMultiActivity.this, R.string.not_data_search, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                        toast.show();
                        mpullListView.setVisibility(View.GONE);
                        lvMember.setVisibility(View.GONE);
                        tv_query_nodata.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs even when parsing fails, so the scroll trigger does not wait forever on
                    // a broken response.
                    isAlreadyFinishLoading = true;
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("error");
                hideProgressDialog();
                // Rolls the counter back only when the failed request is still the latest page: if
                // page 2 fails while the field is 2, it becomes 1, so the next idle scroll at the
                // bottom asks for page 2 again.
                if (currentPage > 0 && SelectMemberMultiActivity.this.currentPage == currentPage) {
                    SelectMemberMultiActivity.this.currentPage--;
                }
                Toast.makeText(SelectMemberMultiActivity.this, getString(R.string.poor_network), Toast.LENGTH_LONG).show();
            }
        };

        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("code", code);
            jsonRequest.put("page", currentPage);
            jsonRequest.put("rowsPerPage", 5000);
            merchantID = SharedPreferencesUtil.getInstance(this).getKey("merchantID");
            // A missing merchant ID is sent as an empty string.
            if (CommonMethod.isEmpty(merchantID)) {
                jsonRequest.put("merchantID", "");
            } else {
                jsonRequest.put("merchantID", merchantID);
            }
            LogUtils.d("zwl", jsonRequest.toString());
            VolleySingleton.getInstance(this).addJsonObjectRequest(listener, errorListener, jsonRequest,
                    "https://mpos.example/CubeMPOSConsole/merchant/membermanage/querymember.do");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 创建会员列表适配器
     */
    private void createAdapter() {
        // The adapter is created once, on the first successful response; later calls only make the
        // list visible again, undoing the status "3" hiding.
        if (sendCouponAdapter == null) {
            sendCouponAdapter = new SendCouponAdapter(this, handler);
            addBottomLoading();
            lvMember.setAdapter(sendCouponAdapter);
        }
        mpullListView.setVisibility(View.VISIBLE);
        lvMember.setVisibility(View.VISIBLE);
    }

    private void addBottomLoading() {
        // Attaches the footer only if none is attached and no next page is already flagged, then
        // marks footloading true.
        if (!footloading && lvMember.getFooterViewsCount() == 0) {
            lvMember.addFooterView(loadingLayout, null, false);
            footloading = true;
        }
        initBottomLoading();
    }

    private void initBottomLoading() {
        loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.VISIBLE);
        TextView tv = (TextView) loadingLayout.findViewById(R.id.emptyText);
        tv.setText(R.string.loading);
    }

    private void changeBottomLoading() {
        // Final footer state: hides the spinner and shows the all-loaded text in gray.
        loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.GONE);
        TextView tv = (TextView) loadingLayout.findViewById(R.id.emptyText);
        tv.setText(R.string.all_data_loaded);
        tv.setTextColor(Color.GRAY);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ib_back:
                finish();
            case R.id.bt_cancel:
                // The map is a static field that outlives this activity, so every loaded row is
                // unchecked before leaving.
                for (int i = 0; i < listMember.size(); i++) {
                    SendCouponAdapter.map.put(i, false);
                }
                finish();
                break;
            case R.id.ib_search:
                if (CommonMethod.isEmpty(et_member_code.getText().toString().trim())) {
                    Toast.makeText(getApplicationContext(), R.string.null_search_box, Toast.LENGTH_LONG).show();
                } else {
                    getMemberList();
                }
                // Hides the soft keyboard after each search attempt, whether or not the search box
                // was empty.
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.bt_confirm:
                Intent dataIntent = new Intent();
                ArrayList<Member> arrayList = new ArrayList<>();
                for (int i = 0; i < listMember.size(); i++) {
                    // A row with no map entry counts as unchecked.
                    if (SendCouponAdapter.map.get(i) != null && SendCouponAdapter.map.get(i) == true) {
                        arrayList.add(listMember.get(i));
                    }
                }
                // The checked Member objects are returned as a parcelable list under
                // "selectMember".
                dataIntent.putParcelableArrayListExtra("selectMember", arrayList);
                setResult(RESULT_OK, dataIntent);
                finish();
                break;
        }

    }

}
