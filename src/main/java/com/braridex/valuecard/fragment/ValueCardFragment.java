/*
 * Shows the value card management screen and sends each tapped tile to its screen. onCreateView
 * inflates the layout once and keeps it in root_view, together with the permission string read
 * from shared preferences at that moment. It then makes this fragment the click listener for every
 * tile, and onClick maps the view id to a target activity. Most targets are gated by a permission
 * check, two open without one, and the ValueCardHuiPay tile first asks a server through
 * IsHuiMerchant whether the merchant qualifies.
 */
package com.braridex.valuecard.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braridex.HRTApplication;
import com.braridex.R;
import com.braridex.common.util.CommonUtil;
import com.braridex.hrtpayment.connection.HYBVCBluetoothConnect;
import com.braridex.member.activity.ActivityMemberTopRightDialog;
import com.braridex.member.fragment.BaseFramgment;
import com.braridex.member.fragment.TransFlowActivity;
import com.braridex.member.utils.Constant;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.utils.ToastUtil;
import com.braridex.member.volley.VolleySingleton;
import com.braridex.valuecard.activity.ValueCardHuiPay;
import com.braridex.valuecard.activity.ValueCardMakeActivity;
import com.braridex.valuecard.activity.ValueCardReportFormActivity;
import com.braridex.valuecard.activity.ValueCardSetUp;
import com.braridex.valuecard.activity.VcActiveCardListActivity;
import com.braridex.valuecard.activity.VcCardConsumeActivity;
import com.braridex.valuecard.activity.VcConsumeActivity;
import com.braridex.valuecard.activity.VcLockCardActivity;
import com.braridex.valuecard.activity.VcRechargeActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ValueCardFragment extends BaseFramgment implements View.OnClickListener{

    private ImageView hrt_setting;
    private LinearLayout ll_value_card_make;
    /**
     * Inflated view cached across onCreateView calls, so the layout is built only once per
     * fragment instance.
     */
    private View root_view;
    /**
     * Read only on the first inflation and never re-read when the cached view is reused, so a
     * permission stored later takes effect only in a new fragment instance.
     */
    private String permission;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // First call: inflate with a null parent and attachToRoot false, so the returned view is
        // not yet attached anywhere and the fragment attaches it.
        if (root_view == null) {
            root_view = inflater.inflate(R.layout.activity_value_card_management, null,false);
            permission = SharedPreferencesUtil.getInstance(getActivity()).getKey("permission");
        } else {
            // Later calls: the cached view may still sit in the container from the previous view
            // lifecycle, and Android throws if a view that already has a parent is added again, so
            // it is detached first.
            ViewGroup parent = (ViewGroup) root_view.getParent();
            if (parent != null) {
                parent.removeView(root_view);
            }
        }
        HYBVCBluetoothConnect.getInstance(getActivity());
        // Listeners are set again on each call, on the same cached views.
        root_view.findViewById(R.id.value_card_consume).setOnClickListener(this);
        root_view.findViewById(R.id.value_card_single_consume).setOnClickListener(this);
        root_view.findViewById(R.id.value_card_recharge).setOnClickListener(this);
        root_view.findViewById(R.id.value_card_lock).setOnClickListener(this);
        root_view.findViewById(R.id.value_card_active).setOnClickListener(this);
        root_view.findViewById(R.id.value_card_report).setOnClickListener(this);
        root_view.findViewById(R.id.value_card_trans_flow).setOnClickListener(this);
        root_view.findViewById(R.id.hrt_setting).setOnClickListener(this);
        root_view.findViewById(R.id.ll_value_card_make).setOnClickListener(this);
        root_view.findViewById(R.id.value_card_setting).setOnClickListener(this);
        root_view.findViewById(R.id.value_card_hui_pay).setOnClickListener(this);
        return root_view;
    }

    @Override
    public void onClick(View view) {
        // Every gated case follows one rule: start the activity if CommonUtil.regex accepts the
        // feature name against the stored permission, or if the stored permission is exactly "-";
        // otherwise show a short refusal toast. For example, a stored value of "-" opens every
        // gated screen without consulting regex.
        switch (view.getId()){
            // Opens the top-right dialog activity for every user, with no permission check.
            case R.id.hrt_setting:
                Intent setRightIntent3 = new Intent(getActivity(), ActivityMemberTopRightDialog.class);
                startActivity(setRightIntent3);
                break;
            case R.id.value_card_consume:
                if (CommonUtil.regex("储值卡消费", permission)||"-".equals(permission) ) {
                    Intent intent = new Intent(getActivity(), VcConsumeActivity.class);
                    startActivity(intent);
                } else {
                    ToastUtil.shortShow(getActivity(), "您没有此权限");
                }

                break;
            case R.id.ll_value_card_make:
                if (CommonUtil.regex("储值卡制卡", permission)||"-".equals(permission) ) {
                    Intent setRightIntent4 = new Intent(getActivity(), ValueCardMakeActivity.class);
                    startActivity(setRightIntent4);
                } else {
                    ToastUtil.shortShow(getActivity(), "您没有此权限");
                }
                break;
            case R.id.value_card_recharge:
                if (CommonUtil.regex("储值卡充值", permission)||"-".equals(permission) ) {
                    Intent intent = new Intent(getActivity(), VcRechargeActivity.class);
                    startActivity(intent);
                } else {
                    ToastUtil.shortShow(getActivity(), "您没有此权限");
                }

                break;
            case R.id.value_card_active:
                if (CommonUtil.regex("储值卡发卡", permission)||"-".equals(permission) ) {
                    Intent findMemIntent = new Intent(getActivity(), VcActiveCardListActivity.class);
                    startActivity(findMemIntent);
                } else {
                    ToastUtil.shortShow(getActivity(), "您没有此权限");
                }
                break;
            case R.id.value_card_lock:
                if (CommonUtil.regex("储值卡锁卡", permission)||"-".equals(permission) ) {
                    Intent intent1 = new Intent(getActivity(), VcLockCardActivity.class);
                    startActivity(intent1);
                } else {
                    ToastUtil.shortShow(getActivity(), "您没有此权限");
                }
                break;
            case R.id.value_card_report:
                if (CommonUtil.regex("储值卡报表", permission)||"-".equals(permission) ) {
                    Intent reportIntent = new Intent(getActivity(), ValueCardReportFormActivity.class);
                    startActivity(reportIntent);
                } else {
                    ToastUtil.shortShow(getActivity(), "您没有此权限");
                }
                break;
            case R.id.value_card_trans_flow:
                if (CommonUtil.regex("储值卡交易流水", permission)||"-".equals(permission) ) {
                    Intent transFlow = new Intent(getActivity(), TransFlowActivity.class);
                    startActivity(transFlow);
                } else {
                    ToastUtil.shortShow(getActivity(), "您没有此权限");
                }
                break;
            // No local permission check; whether the screen opens depends on the server reply
            // handled in IsHuiMerchant.
            case R.id.value_card_hui_pay:
                IsHuiMerchant();
                break;
            case R.id.value_card_single_consume:
                if (CommonUtil.regex("储值卡单卡消费", permission)||"-".equals(permission) ) {
                    Intent intent = new Intent(getActivity(), VcCardConsumeActivity.class);
                    startActivity(intent);
                } else {
                    ToastUtil.shortShow(getActivity(), "您没有此权限");
                }

                break;
            // Opens settings with no permission check.
            case R.id.value_card_setting:
                Intent huiPayIntent=new Intent(getActivity(),ValueCardSetUp.class);
                startActivity(huiPayIntent);
                // Must come right after startActivity, because that is when
                // overridePendingTransition replaces the default enter and exit animations.
                getActivity().overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
                break;
        }

    }

    /**
     * Shows a progress dialog, builds a JSON request with a header and a body holding the stored
     * merchantID, and queues it through VolleySingleton. Each of the two listeners hides the
     * dialog before doing anything else, and only a status of "0" opens ValueCardHuiPay.
     */
    private void IsHuiMerchant() {
        showProgressDialog(null);
        VolleySingleton
                .getInstance(getActivity())
                .getRequestQueue();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                // Hidden before parsing, so the dialog closes even when the reply cannot be read.
                hideProgressDialog();

                // 显示返回结果
                try {
                    // getString throws for a missing key, so a reply lacking either status or
                    // message falls into the catch below and opens nothing, even when status is
                    // "0".
                    String status = response.getString("status");
                    String message = response.getString("message");
                    // Status "0" opens the screen and "1" shows a long toast; any other status
                    // only closes the dialog.
                    if (status.equals("0")) {

                        Intent huipayBillIntent = new Intent(getActivity(), ValueCardHuiPay.class);
                        startActivity(huipayBillIntent);
                    } else if (status.equals("1")) {
                        Toast.makeText(getActivity(), "惠买单储值卡由会员宝预付费，想要开通业务获得更多客流量就赶快联系我们吧!", Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                hideProgressDialog();
                // The fragment may have been detached while the request was in flight, and both
                // the toast and getString need a Context.
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), getString(R.string.poor_network), Toast.LENGTH_SHORT).show();

            }
        };

        try {
            // The header carries the client channel, agent id and app version; the body carries
            // only the merchant id.
            JSONObject headParam = new JSONObject();
            headParam.put("channel", "android");
            headParam.put("agent_id", Constant.AGENT_ID);
            headParam.put("version_no", HRTApplication.versionName);

            JSONObject bodyParam = new JSONObject();
            bodyParam.put("merchantId", SharedPreferencesUtil.getInstance(getActivity()).getKey("merchantID"));
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("header", headParam);
            jsonRequest.put("body", bodyParam);

            // Queued as a JSON object request to a fixed endpoint; the reply arrives through
            // listener or errorListener above.
            VolleySingleton.getInstance(getActivity()).addJsonObjectRequest(listener, errorListener, jsonRequest,
                    "https://mpos.payments.example/CubeMPOSConsole/huimaidan/merchant/queryIsHuiShangHu.do");


        } catch (JSONException e) {
            // Reached only if building the JSON fails, in which case the request is never queued
            // and neither listener runs.
            e.printStackTrace();
        }


    }
}
