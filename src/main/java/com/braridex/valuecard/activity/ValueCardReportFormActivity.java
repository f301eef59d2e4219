/*
 * Shows the value card report menu as a list and opens the matching report screen when a row is
 * tapped. initView builds two parallel lists, one of icon drawables and one of name strings, and
 * passes them to ValueCardReportFormAdp. A -1 entry in both lists marks a blank separator row.
 * onItemClick reads the adapter's value for the tapped row and matches it against the same
 * drawable IDs to pick the target activity and its "type" extra. onCreate adds nothing of its own;
 * all view setup is in initView.
 */
package com.braridex.valuecard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.common.util.CommonUtil;
import com.braridex.member.fragment.TransFlowActivity;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.utils.ToastUtil;
import com.braridex.valuecard.adapter.ValueCardReportFormAdp;

import java.util.ArrayList;

public class ValueCardReportFormActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView lv_report;
    private LinearLayout ib_back;
    private ValueCardReportFormAdp valueCardReportFormAdp;

    /**
     * Extra key read by the report screens. The "_consume" drawables send 1 and the "_recharge"
     * drawables send 0.
     */
    private final String TYPE = "type";
    /**
     * Read once in initView, so a permission change is not seen until this screen is rebuilt.
     */
    private String permission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.layout_report_form);
        ib_back = (LinearLayout) findViewById(R.id.ib_back);
        lv_report = (ListView) findViewById(R.id.lv_report);
        // Entries are added in pairs, and the adapter relies on icons and names lining up index by
        // index.
        ArrayList<Integer> icons = new ArrayList<>();
        ArrayList<Integer> names = new ArrayList<>();


        icons.add(R.drawable.valuecard_report_forms_week_consume);
        names.add(R.string.week_recharge_form);

        icons.add(R.drawable.valuecard_report_forms_time_consume);
        names.add(R.string.time_recharge_form);

        icons.add(R.drawable.valuecard_report_forms_date_consume);
        names.add(R.string.date_form);

        //空白一行
        icons.add(-1);
        names.add(-1);

        icons.add(R.drawable.valuecard_report_forms_week_recharge);
        names.add(R.string.week_consume_form);

        icons.add(R.drawable.valuecard_report_forms_time_recharge);
        names.add(R.string.time_consume_form);

        icons.add(R.drawable.valuecard_report_forms_date_recharge);
        names.add(R.string.date_consume_form);

        icons.add(R.drawable.valuecard_report_forms_member_balance);
        names.add(R.string.valuecard_report_forms_member_balance);

        icons.add(R.drawable.hrt_trans_flow);
        names.add(R.string.card_transaction);

        //空白一行
        icons.add(-1);
        names.add(-1);

        icons.add(R.drawable.iv_valuecardhui_rechanrge);
        names.add(R.string.iv_valuecardhui_rechanrge);

        valueCardReportFormAdp = new ValueCardReportFormAdp(this, names, icons);
        lv_report.setAdapter(valueCardReportFormAdp);
        ib_back.setOnClickListener(this);
        permission = SharedPreferencesUtil.getInstance(this).getKey("permission");
        lv_report.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's value is compared to drawable IDs, so a separator row (-1) or an unlisted
        // ID falls through the switch and does nothing.
        int type = (int) (valueCardReportFormAdp.getItem(position));
        Intent intent;
        switch (type) {
            // The weekly, time and date reports each use one activity for both directions and are
            // told apart only by the TYPE extra.
            case R.drawable.valuecard_report_forms_week_consume:
                intent = new Intent(this, WeekRechargeFormActivity.class);
                intent.putExtra(TYPE, 1);
                startActivity(intent);
                break;
            case R.drawable.valuecard_report_forms_time_consume:
                intent = new Intent(this, TimeRechargeActivity.class);
                intent.putExtra(TYPE, 1);
                startActivity(intent);
                break;
            case R.drawable.valuecard_report_forms_date_consume:
                intent = new Intent(this, DateRechargeActivity.class);
                intent.putExtra(TYPE, 1);
                startActivity(intent);
                break;
            case R.drawable.valuecard_report_forms_time_recharge:
                intent = new Intent(this, TimeRechargeActivity.class);
                intent.putExtra(TYPE, 0);
                startActivity(intent);
                break;
            case R.drawable.valuecard_report_forms_week_recharge:
                intent = new Intent(this, WeekRechargeFormActivity.class);
                intent.putExtra(TYPE, 0);
                startActivity(intent);
                break;
            case R.drawable.valuecard_report_forms_date_recharge:
                intent = new Intent(this, DateRechargeActivity.class);
                intent.putExtra(TYPE, 0);
                startActivity(intent);
                break;
            case R.drawable.valuecard_report_forms_member_balance:
                intent = new Intent(this, MemberBalanceReport.class);
                startActivity(intent);
                break;
            case R.drawable.hrt_trans_flow:
                // Access is allowed when the CommonUtil.regex check finds this feature name in the
                // permission string, or when permission is exactly "-". Otherwise a toast is shown
                // and nothing opens.
                if (!CommonUtil.regex("储值卡交易流水", permission) && !"-".equals(permission)){
                    ToastUtil.shortShow(this,"您没有此权限");
                    return;
                }
                intent= new Intent(this, TransFlowActivity.class);
                startActivity(intent);
                break;
            case R.drawable.iv_valuecardhui_rechanrge:
                Intent rechargeIntent = new Intent(this, ValueHuiCardChargeReport.class);
                startActivity(rechargeIntent);
                break;
            case R.drawable.iv_valuecardhui_cashback:
                Intent intent1 = new Intent(this, ValuecardhuiCashbackAty.class);
                startActivity(intent1);
                break;
        }
    }

}
