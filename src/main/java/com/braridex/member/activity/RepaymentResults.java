/*
 * Shows a repayment result screen. onCreate loads the layout, sends clicks on the back view and
 * the button to this activity, and displays the text passed in the "messages" intent extra.
 * onClick either closes the screen or opens RepaymentActivity and then closes this one.
 */
package com.braridex.member.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.base.BaseActivity;

/**
 * 信用卡还款结果
 *
 */
public class RepaymentResults extends BaseActivity implements  View.OnClickListener{


    private LinearLayout ib_back;
    private TextView repayment_results_success;
    private Button bt_repayment_results;
    private String msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_repayment_results);
        ib_back = (LinearLayout) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(this);
        repayment_results_success = (TextView)findViewById(R.id.repayment_results_success);
        bt_repayment_results = (Button)findViewById(R.id.bt_repayment_results);
        bt_repayment_results.setOnClickListener(this);
        // The result text comes only from whoever started this activity; nothing here builds or
        // changes it.
        msg = getIntent().getStringExtra("messages");
        repayment_results_success.setText(msg);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            //返回
            case R.id.ib_back:
                finish();
                break;
            //再次还款
            case R.id.bt_repayment_results:
                Intent intent = new Intent(this,RepaymentActivity.class);
                startActivity(intent);
                // Finishing after starting the new screen removes this result page from the back
                // stack, so pressing back from the repayment screen does not land here again.
                finish();
                break;
        }
    }
}
