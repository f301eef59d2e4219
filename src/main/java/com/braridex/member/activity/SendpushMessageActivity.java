/*
 * Lets the user compose a push notification (title and body) and send it to a chosen set of
 * members. Members are picked in SelectMemberMultiActivity, returned through onActivityResult, and
 * shown in a pull-to-refresh list whose refresh is switched off. Two copies of the selection
 * exist, the alreadySelectedMember field and the adapter's memberList, and the code keeps them in
 * step by hand. Row removal and "delete all" are routed through the handler. Sending validates the
 * inputs, builds one JSON request and finishes the screen only when the server reports success.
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
 * 发送push消息Activity
 */
public class SendpushMessageActivity extends BaseActivity implements View.OnClickListener{
    private Button bt_cancel;
    private Button bt_confirm;
    private Button bt_select_member;
    private CheckBox cb_all_delete;
    private EditText et_push_content;
    private EditText et_push_title;
    private TextView tv_member_count;

    /**
     * The selection used for validation, the count label and the request payload; onActivityResult
     * replaces this reference wholesale rather than mutating it.
     */
    private ArrayList<Member> alreadySelectedMember = new ArrayList<>();//选择的会员



    /**
     * Used only as a container here: pull-to-refresh is disabled in initListener, and rows are
     * drawn by the inner listView.
     */
    private PullToRefreshListView lv_data;        //会员数据ListView
    private ListView listView;
    /**
     * Shown instead of the list when the picker returns an empty selection.
     */
    private TextView tv_query_nodata;           //查询的数据为空
    /**
     * Footer view inflated with a null parent; only its texts are changed, to read "all data
     * loaded".
     */
    private LinearLayout loadingLayout;         //底部加载条
    /**
     * Built once in createAdapter and given the handler, so code that holds the handler can post
     * what-1 and what-2 messages back to this screen.
     */
    private AlreadySelectedMemAdapter alreadySelectedMemAdapter;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initView() {
        // Must run before any findViewById call below, otherwise every lookup returns null.
        setContentView(R.layout.send_push_message);

        loadingLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.loading_more_progressbar_footer, null);

        findViewById(R.id.ib_back).setOnClickListener(this);

        //选择会员
        bt_select_member = (Button) findViewById(R.id.bt_select_member);
        bt_select_member.setOnClickListener(this);
        tv_member_count = (TextView) findViewById(R.id.tv_member_count);
        cb_all_delete = (CheckBox) findViewById(R.id.cb_all_delete);
        // Appends the int 0 through string concatenation, so the label starts as the localized
        // prefix followed by "0".
        tv_member_count.setText(getString(R.string.selected_members_with_quote)+0);
        tv_member_count.setTextColor(Color.parseColor("#FF6633"));

        //输入
        et_push_content = (EditText) findViewById(R.id.et_push_content);
        et_push_title = (EditText) findViewById(R.id.et_push_title);

        //全部删除
        cb_all_delete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // With no members selected, checking the box does nothing, and unchecking never
                // opens a dialog.
                if(alreadySelectedMember.size()>0){
                    if(isChecked){
                        AlertDialog.Builder builder = new AlertDialog.Builder(SendpushMessageActivity.this);
                        builder.setTitle(getString(R.string.whether_delete_all_members));
                        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Clearing is not done inline; what 2 makes the handler empty both
                                // member lists, refresh the count and uncheck the box.
                                handler.sendEmptyMessage(2);
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Unchecking re-enters this listener with isChecked false, which
                                // the inner check ignores, so no second dialog opens.
                                cb_all_delete.setChecked(false);
                                dialog.dismiss();
                            }
                        });
                        builder.show();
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


        // The adapter and visibility calls below target this inner ListView, so it must be fetched
        // before initListener.
        listView = lv_data.getRefreshableView();
        initListener();
    }

    private void initListener() {
        lv_data.setPullToRefreshEnabled(false);//不可下拉

        createAdapter();
    }


    /**
     * Guarded by the null check so the adapter is created only once; later calls only make the
     * list visible again.
     */
    private void createAdapter() {
        if (alreadySelectedMemAdapter == null) {
            alreadySelectedMemAdapter = new AlreadySelectedMemAdapter(this, handler);
            // The footer is given its final "all data loaded" text before the adapter is attached,
            // since nothing is paged in here.
            changeBottomLoading();
            listView.setAdapter(alreadySelectedMemAdapter);
        }
        lv_data.setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * 已加载完全部数据
     */
    private void changeBottomLoading() {
        loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.GONE);
        TextView tv = (TextView) loadingLayout.findViewById(R.id.emptyText);
        tv.setText(getString(R.string.all_data_loaded));
        tv.setTextColor(Color.GRAY);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //回退
            case R.id.ib_back:
                finish();
                break;
            //取消
            case R.id.bt_cancel:
                finish();
                break;
            //确认
            case R.id.bt_confirm:
                sendPushMessage();
                break;
            //选择会员
            case R.id.bt_select_member:
                // Reads the IDs from the adapter's memberList rather than the field, so the picker
                // can pre-mark what is currently on screen.
                Intent memberIntent = new Intent(this,SelectMemberMultiActivity.class);
                ArrayList<String> arrayList = new ArrayList<>();
                for (int i = 0;i<alreadySelectedMemAdapter.memberList.size();i++){
                    arrayList.add(alreadySelectedMemAdapter.memberList.get(i).getMemID());
                }
                memberIntent.putStringArrayListExtra("alreadySelectedMember",arrayList);
                // Request code 1 is what onActivityResult matches to accept the picker's result.
                startActivityForResult(memberIntent,1);

                break;
        }
    }

    /**
     * Created when the activity object is constructed, so it is already non-null when
     * createAdapter passes it to the adapter.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // arg1 is an int, so ArrayList.remove(int) removes by position; arg1 0 drops the
                // first selected member and the label count falls by one.
                case 1:
                    //删除指定已选中会员
                    alreadySelectedMember.remove(msg.arg1);
                    tv_member_count.setText(getString(R.string.selected_members_with_quote) + alreadySelectedMember.size());
                    alreadySelectedMemAdapter.notifyDataSetChanged();
                    break;
                // Empties the adapter's list as well as the field, because the adapter draws from
                // its own memberList.
                case 2:
                    //清空已选中会员
                    alreadySelectedMemAdapter.memberList.clear();
                    alreadySelectedMember.clear();
                    tv_member_count.setText(getString(R.string.selected_members_with_quote) + alreadySelectedMember.size());
                    alreadySelectedMemAdapter.notifyDataSetChanged();
                    // Resets the checkbox after a confirmed clear; the listener then sees
                    // isChecked false and takes no action.
                    cb_all_delete.setChecked(false);
                    break;
            }
        }
    };

    /*
    发送推送消息
     */
    private void sendPushMessage(){
        // Checks run in order (title, then content, then selection), so only the first missing
        // input is reported in each toast.
        if(CommonMethod.isEmpty(et_push_title.getText().toString().trim())){
            Toast.makeText(this,getString(R.string.null_push_title),Toast.LENGTH_LONG).show();
        }else if(CommonMethod.isEmpty(et_push_content.getText().toString().trim())){
            Toast.makeText(this,getString(R.string.null_push_content),Toast.LENGTH_LONG).show();
        }else if(alreadySelectedMember.size() == 0){
            Toast.makeText(this,getString(R.string.no_member_selected),Toast.LENGTH_LONG).show();
        }else{
            // The dialog is hidden in both the success and error listeners, so it stays up until
            // Volley calls back.
            showProgressDialog("");
            VolleySingleton.getInstance(this).getRequestQueue();
            Response.Listener<JSONObject> mListener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        hideProgressDialog();
                        // Only status "1" is treated as success; any other status shows the
                        // server's own "message" text and keeps the screen open for another try.
                        if (jsonObject.getString("status").equals("1")) {
                            Toast.makeText(getApplicationContext(), getString(R.string.push_msg_success), Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };

            // Any Volley failure, whatever its cause, shows the same poor-network toast.
            Response.ErrorListener mErrorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    hideProgressDialog();
                    Toast.makeText(SendpushMessageActivity.this,getString(R.string.poor_network),Toast.LENGTH_LONG).show();
                }
            };
            try {
                JSONObject requestData = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                // One object per member, e.g. two members with IDs A and B give memberList
                // [{"memberID":"A"},{"memberID":"B"}].
                for (int i=0;i<alreadySelectedMember.size();i++){
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("memberID",alreadySelectedMember.get(i).getMemID());
                    jsonArray.put(jsonObject);
                }
                requestData.put("title",et_push_title.getText().toString().trim());
                // The body text is sent under the key "message", the same key the failure reply
                // uses for its error text.
                requestData.put("message",et_push_content.getText().toString().trim());
                requestData.put("deviceType","1");
                requestData.put("memberList",jsonArray);
                // merchantID is read from SharedPreferences at send time, not held in a field.
                requestData.put("merchantID", SharedPreferencesUtil.getInstance(getApplicationContext()).getKey("merchantID"));
                // The request is only queued here; the result arrives later in mListener or
                // mErrorListener.
                VolleySingleton.getInstance(this).addJsonObjectRequest(mListener, mErrorListener, requestData, "https://merchant-api.example/console/pushMessage/sendMessage.do");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves both the selection and the list unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1://选择会员
                    // The picker's full current selection comes back under "selectMember", so it
                    // replaces the old selection rather than adding to it.
                    ArrayList<Member> arrayList = data.getParcelableArrayListExtra("selectMember");
                    LogUtils.d("dev","返回的arrayList："+arrayList);
                    alreadySelectedMember = arrayList;
                    // An empty return hides the list and shows the no-data text; the adapter's
                    // list is cleared so the two copies stay equal.
                    if (alreadySelectedMember.size() == 0) {
                        alreadySelectedMemAdapter.memberList.clear();
                        lv_data.setVisibility(View.GONE);
                        listView.setVisibility(View.GONE);
                        tv_query_nodata.setVisibility(View.VISIBLE);
                    } else {
                        lv_data.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.VISIBLE);
                        tv_query_nodata.setVisibility(View.GONE);
                        // Clearing before addAll keeps duplicates out: the adapter ends up holding
                        // exactly the returned members in the same order.
                        alreadySelectedMemAdapter.memberList.clear();
                        alreadySelectedMemAdapter.memberList.addAll(alreadySelectedMember);
                    }
                    // The count is set from the new selection in both branches, e.g. three
                    // returned members show the prefix followed by "3".
                    tv_member_count.setText(getString(R.string.selected_members_with_quote) + alreadySelectedMember.size());
                    alreadySelectedMemAdapter.notifyDataSetChanged();

                    break;
            }
        }
    }

}
