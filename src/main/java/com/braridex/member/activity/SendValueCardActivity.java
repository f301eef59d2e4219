/*
 * Issues a chosen stored-value card template to a chosen set of members. The card picker (request
 * code 0) and the multi-member picker (request code 1) report back through onActivityResult, which
 * fills the card labels, title, hints and amount field, and replaces the member selection. Two
 * lists hold the selection: alreadySelectedMember, which feeds the count label and the request,
 * and the adapter's memberList, which feeds the rows; each path that changes one changes the
 * other. The adapter is handed the Handler and removes or clears rows through messages 1 and 2.
 * Confirm sends one JSON request through VolleySingleton and reports the outcome with toasts.
 */
package com.braridex.member.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.member.adapter.AlreadySelectedMemAdapter;
import com.braridex.member.lib.PullToRefreshListView;
import com.braridex.member.model.Member;
import com.braridex.member.utils.CommonMethod;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As the click listener for all five buttons, one onClick dispatches on the view id.
 */
public class SendValueCardActivity extends BaseActivity implements View.OnClickListener{

    // 返回按钮
    private LinearLayout ib_back;
    private TextView tv_title;
    private RadioGroup radioGroup;
    // 默认金额
    private RadioButton rb_default;
    // 自定义金额
    private RadioButton rb_defined;
    // 初始金额或者次数
    private EditText et_amount;
    // 储值卡名称
    private TextView tv_valuecard_name;

    private TextView tv_valuecard_content;

    private Button bt_select_valuecard;
    // 会员数加上角标
    private TextView tv_member_count;
    // 全选删除
    private CheckBox cb_all_delete;
    // 选择会员
    private Button bt_select_member;
    // 展示会员数据的ListView
    private PullToRefreshListView lv_data;
    private ListView listView;
    // 没有数据展示
    private TextView tv_query_nodata;

    // 取消发卡
    private Button bt_cancel;
    // 确认发卡
    private Button bt_confirm;

    /**
     * Set only from a successful card-picker result; sendValuecard refuses to send while it is
     * empty.
     */
    private String valuecardName;
    private String valuecardID;
    // 储值卡使用规则
    private String valuecardContent;
    // 储值卡初始金额或者次数
    private String valuecardAmt;
    private boolean isRefreshFoot = false;
    /**
     * Set once the loading footer is attached, so that addBottomLoading does not attach it a
     * second time.
     */
    private boolean footloading = false;
    private int currentPage = 0;
    /**
     * Inflated with no parent in initView and reused by the footer helpers, which only change its
     * spinner and text.
     */
    private LinearLayout loadingLayout;
    private boolean isAlreadyFinishLoading = false;

    /**
     * Created once in createAdapter and given the Handler so it can post remove and clear messages
     * back to this screen.
     */
    private AlreadySelectedMemAdapter alreadySelectedMemAdapter;
    // 用来保存选择的会员
    private ArrayList<Member> alreadySelectedMember = new ArrayList<Member>();

    /**
     * Created on the main thread, so messages from the adapter and the confirm dialog are handled
     * there. Message 1 removes one member by index; message 2 clears the whole selection.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // arg1 is used as an index, not as an ID. For example, with five members and
                    // arg1 = 2, the third member is removed and the label drops from 5 to 4.
                    alreadySelectedMember.remove(msg.arg1);
                    tv_member_count.setText(getString(R.string.selected_members_with_quote)
                            + alreadySelectedMember.size());
                    alreadySelectedMemAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    // Both lists are cleared because the adapter's list is a separate copy, filled
                    // by addAll in onActivityResult.
                    alreadySelectedMemAdapter.memberList.clear();
                    alreadySelectedMember.clear();
                    tv_member_count.setText(getString(R.string.selected_members_with_quote)
                            + alreadySelectedMember.size());
                    alreadySelectedMemAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        // 设置布局
        setContentView(R.layout.select_valuecard_and_member);

        loadingLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.loading_more_progressbar_footer, null);

        findViewById(R.id.ib_back).setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);

        tv_valuecard_name = (TextView) findViewById(R.id.tv_valuecard_name);
        tv_valuecard_content = (TextView) findViewById(R.id.tv_valuecard_content);

        et_amount = (EditText) findViewById(R.id.et_amount);
        // The field starts disabled because the default-amount choice is in effect until the
        // custom radio button is checked.
        et_amount.setEnabled(false);

        radioGroup = (RadioGroup) findViewById(R.id.rg_amount);
        rb_default = (RadioButton) findViewById(R.id.rb_default);
        rb_default.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_amount.setEnabled(false);
                    // Checking the default again overwrites any custom value with the template
                    // amount.
                    et_amount.setText(valuecardAmt);
                }
            }
        });
        rb_defined = (RadioButton) findViewById(R.id.rb_defined);
        rb_defined.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Only unlocks the field; the current text stays as the starting value to
                    // edit.
                    et_amount.setEnabled(true);
                }
            }
        });

        bt_select_valuecard = (Button) findViewById(R.id.bt_select_valuecard);
        bt_select_valuecard.setOnClickListener(this);

        bt_select_member = (Button) findViewById(R.id.bt_select_member);
        bt_select_member.setOnClickListener(this);
        tv_member_count = (TextView) findViewById(R.id.tv_member_count);
        cb_all_delete = (CheckBox) findViewById(R.id.cb_all_delete);
        // The count label is built as the quoted prefix followed by the size, so it starts at 0.
        tv_member_count.setText(getString(R.string.selected_members_with_quote) + "0");
        cb_all_delete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Acts only when there is a selection and the box is being checked; unchecking, or
                // checking with no members, shows no dialog.
                if (alreadySelectedMember.size() > 0) {
                    if (isChecked) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SendValueCardActivity.this);
                        builder.setTitle(R.string.whether_delete_all_members);
                        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Clearing goes through message 2 so that both lists, the label
                                // and the rows are reset in one place.
                                handler.sendEmptyMessage(2);
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                }
            }
        });

        lv_data = (PullToRefreshListView) findViewById(R.id.lv_data);
        tv_query_nodata = (TextView) findViewById(R.id.tv_query_nodata);
        bt_cancel = (Button) findViewById(R.id.bt_cancel);
        bt_cancel.setOnClickListener(this);
        bt_confirm = (Button) findViewById(R.id.bt_confirm);
        bt_confirm.setOnClickListener(this);
        // The inner ListView is the one that receives the adapter, the footer and the visibility
        // changes.
        listView = lv_data.getRefreshableView();
        initListener();
    }

    private void initListener() {
        // Pull-to-refresh is turned off because the list only shows the local selection.
        lv_data.setPullToRefreshEnabled(false);
        createAdapter();
    }

    /**
     * The null check keeps the existing adapter and its rows on repeated calls; the list is made
     * visible either way.
     */
    private void createAdapter() {
        if (alreadySelectedMemAdapter == null) {
            alreadySelectedMemAdapter = new AlreadySelectedMemAdapter(this, handler);
            // Puts the footer into its finished state before it is attached.
            changeBottomLoading();
            listView.setAdapter(alreadySelectedMemAdapter);
        }
        lv_data.setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);
    }

    private void addBottomLoading() {
        // The footer-count check and the flag together keep a second copy of the footer from being
        // added.
        if (!footloading && listView.getFooterViewsCount() == 0) {
            listView.addFooterView(loadingLayout, null, false);
            footloading = true;
        }
        initBottomLoading();
    }

    private void initBottomLoading() {
        loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.VISIBLE);
        ((TextView) loadingLayout.findViewById(R.id.emptyText)).setText(R.string.loading);
    }

    /**
     * Hides the spinner and shows the grey all-loaded text.
     */
    private void changeBottomLoading() {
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
                break;
            case R.id.bt_cancel:
                finish();
                break;
            case R.id.bt_confirm:
                sendValuecard();
                break;
            case R.id.bt_select_member:
                // 点击选择会员，跳转到选择会员界面，设置出入值为当前已选择的会员
                Intent memberIntent = new Intent(this, SelectMemberMultiActivity.class);
                ArrayList<String> arrayList = new ArrayList<String>();
                for (int i = 0; i < alreadySelectedMemAdapter.memberList.size(); i++) {
                    arrayList.add(alreadySelectedMemAdapter.memberList.get(i).getMemID());
                }
                memberIntent.putStringArrayListExtra("alreadySelectedMember", arrayList);
                // Request code 1 is handled by case 1 in onActivityResult.
                startActivityForResult(memberIntent, 1);
                break;
            case R.id.bt_select_valuecard:
                // 点击选择储值卡，跳转到选择储值卡，设置属性返回值
                Intent valuecardIntent = new Intent(this, SelectValueCardActivity.class);
                // Request code 0 is handled by case 0 in onActivityResult.
                startActivityForResult(valuecardIntent, 0);
                break;
        }
    }

    /**
     * The card is checked first and then the members; either check ends with a toast before any
     * dialog or request.
     */
    private void sendValuecard() {
        if (CommonMethod.isEmpty(valuecardID)) {
            Toast.makeText(this, R.string.please_select_cards_to_send, Toast.LENGTH_LONG).show();
            return;
        }
        if (alreadySelectedMember.size() == 0) {
            Toast.makeText(this, R.string.no_member_selected, Toast.LENGTH_LONG).show();
            return;
        }
        // Both the success listener and the error listener hide this dialog.
        showProgressDialog(getString(R.string.operating));
        VolleySingleton.getInstance(this)
                .getRequestQueue();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    hideProgressDialog();
                    // Status "1" reports success; any other or missing status reports failure,
                    // and the screen stays open in both cases.
                    if (response.getString("status").equals("1")) {
                        Toast.makeText(getApplicationContext(),R.string.send_success,Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(),R.string.send_fail,Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A missing or non-string status field ends up here and is reported as a
                    // failed send.
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),R.string.send_fail,Toast.LENGTH_LONG).show();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressDialog();
                // Every Volley error, whatever its cause, is shown as a poor-network message.
                Toast.makeText(SendValueCardActivity.this,R.string.poor_network,Toast.LENGTH_LONG).show();
            }
        };
        try {
            // Example body with two members: {"valueCardTemplateID":id, "initAmount":"100",
            // "memberIDList":[{"memberID":"a"},{"memberID":"b"}], "merchantID":m}. The amount is
            // the trimmed field text, sent as a string whichever radio button is checked.
            JSONObject jsonRequest = new JSONObject();
            JSONArray memberArray = new JSONArray();
            for (int i = 0; i < alreadySelectedMember.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("memberID", alreadySelectedMember.get(i).getMemID());
                memberArray.put(jsonObject);
            }
            jsonRequest.put("valueCardTemplateID",valuecardID);
            jsonRequest.put("initAmount",et_amount.getText().toString().trim());
            jsonRequest.put("memberIDList",memberArray);
            // The merchant ID is read from shared preferences under the key merchantID.
            jsonRequest.put("merchantID", SharedPreferencesUtil.getInstance(getApplicationContext()).getKey("merchantID"));
            VolleySingleton.getInstance(this).addJsonObjectRequest(listener, errorListener,jsonRequest,"https://mpos.payments.example/CubeMPOSConsole/merchant/published/merGiveValeCard.do");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than OK, such as leaving a picker with back, change nothing on this
        // screen.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // 处理选择的储值卡返回数据
                    valuecardName = data.getStringExtra("valuecardName");
                    valuecardID = data.getStringExtra("valuecardID");
                    valuecardContent = data.getStringExtra("valuecardContent");
                    valuecardAmt = data.getStringExtra("valuecardAmount");
                    // The labels are built as a localized prefix plus the returned name and usage
                    // rules.
                    tv_valuecard_name.setText(getString(R.string.name) + ":" + valuecardName);
                    tv_valuecard_content.setText(getString(R.string.specify) + valuecardContent);

                    // 0是金额储值卡，1是次数储值卡
                    String cardType = data.getStringExtra("cardType");


                    // A type of "0" switches the title and hints to amount wording and "1" to
                    // times wording; null or any other value leaves the current wording.
                    if (cardType != null) {
                        if (cardType.equals("0")) {
                            tv_title.setText(R.string.initial_amount);
                            rb_default.setHint(R.string.default_amount);
                            rb_defined.setHint(R.string.custom_amount);
                        }else if (cardType.equals("1")){
                            tv_title.setText(R.string.initial_times);
                            rb_default.setHint(R.string.default_times);
                            rb_defined.setHint(R.string.custom_times);
                        }
                    }

                    // Every card pick resets the field to the template amount, even when the
                    // custom radio button is checked.
                    et_amount.setText(data.getStringExtra("valuecardAmount"));
                    break;
                case 1:
                    // 处理选择的会员返回数据
                    ArrayList<Member> arrayList = data.getParcelableArrayListExtra("selectMember");
                    LogUtils.d("dev","返回的arrayList："+arrayList);
                    // The returned list replaces the selection rather than being merged with it;
                    // the adapter then receives a copy through addAll.
                    alreadySelectedMember = arrayList;
                    // 调整界面显示
                    if (alreadySelectedMember.size() == 0) {
                        alreadySelectedMemAdapter.memberList.clear();
                        lv_data.setVisibility(View.GONE);
                        listView.setVisibility(View.GONE);
                        tv_query_nodata.setVisibility(View.VISIBLE);
                    }else {
                        lv_data.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.VISIBLE);
                        tv_query_nodata.setVisibility(View.GONE);
                        alreadySelectedMemAdapter.memberList.clear();
                        alreadySelectedMemAdapter.memberList.addAll(alreadySelectedMember);
                    }
                    tv_member_count.setText(getString(R.string.selected_members_with_quote) + alreadySelectedMember.size());
                    alreadySelectedMemAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }
}
