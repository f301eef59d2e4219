/*
 * Shows the device-binding failure message passed in the "msg" extra and offers a go-home link
 * that opens MainActivity.
 */
package com.braridex.hrtpayment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.braridex.MainActivity;
import com.braridex.R;
import com.braridex.base.BaseActivity;

public class DevBindFailActivity extends BaseActivity implements View.OnClickListener {

    TextView textReason;
    TextView textResult;
    private TextView return_to_home;
    private String errMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_bindfail);
        init();


    }

    private void init() {


        textReason = (TextView) findViewById(R.id.text_reason);
        textResult = (TextView) findViewById(R.id.text_reuslt);
        return_to_home = (TextView) findViewById(R.id.go_home);
        return_to_home.setOnClickListener(this);

        // The message goes into textResult; textReason is looked up but not filled here.
        errMsg = getIntent().getStringExtra("msg");
        textResult.setText(errMsg);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.go_home:
                // This screen is not finished, so it stays in the task beneath MainActivity.
                Intent intent1 = new Intent(this, MainActivity.class);
                startActivity(intent1);
                break;

        }

    }
}
