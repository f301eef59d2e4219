/*
 * Shows the vouchers passed in by the caller as a checkable list and, on confirm, returns the
 * per-voucher check states. The vouchers and mChecked extras go into ConsumeVoucherAdapter
 * together with handler. A handler message with what 1 swaps mChecked for the list the message
 * carries. Confirm returns whatever mChecked holds at that moment under result code 200, while
 * cancel and back close without setting a result.
 */
package com.braridex.member.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.member.adapter.ConsumeVoucherAdapter;
import com.braridex.member.model.Voucher1;

import java.util.ArrayList;

public class VoucherModeActivity extends BaseActivity {


    private Button btn_confirm_voucher;
    private Button btn_cancel_voucher;
    private ArrayList<Voucher1> checkVouchers;
    private ArrayList<Voucher1> vouchers;
    private ListView lv_voucher;
    private LinearLayout ib_back;
    private ConsumeVoucherAdapter adapter;

    private ArrayList<Boolean> checked = new ArrayList<Boolean>();

    private int checkCount = 0;
    public static int CLICK_VOUCHER = 1;
    private ArrayList<String> mChecked = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher_mode);
        btn_confirm_voucher = (Button) findViewById(R.id.btn_confirm_voucher);
        btn_cancel_voucher = (Button) findViewById(R.id.btn_cancel_voucher);
        checkVouchers = new ArrayList<Voucher1>();
        lv_voucher = (ListView) findViewById(R.id.lv_coupon1);
        Intent intent = getIntent();
        ib_back = (LinearLayout) findViewById(R.id.ib_back);
        // mChecked is taken from the extras, replacing the empty list assigned at declaration.
        mChecked = intent.getStringArrayListExtra("mChecked");
        vouchers = intent.getParcelableArrayListExtra("vouchers");
        // An empty list means no earlier selection, so it is padded with one "false" per voucher
        // to keep positions aligned with vouchers; e.g. 3 vouchers give [false, false, false].
        if (mChecked.size() == 0) {
            for (int i = 0; i < vouchers.size(); i++) {
                mChecked.add("false");
            }
        }
        // handler is a field initializer, so it already exists when onCreate hands it to the
        // adapter here.
        adapter = new ConsumeVoucherAdapter(VoucherModeActivity.this, vouchers, mChecked, handler);
        lv_voucher.setAdapter(adapter);

        btn_confirm_voucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The list goes back under the same "mChecked" key that onCreate reads from the
                // launching intent.
                bundle.putStringArrayList("mChecked", mChecked);
                intent.putExtras(bundle);
                setResult(200, intent);
                finish();
            }
        });

        btn_cancel_voucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves the caller with RESULT_CANCELED and no data.
                finish();
            }
        });
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Bundle bundle = msg.getData();
                    // Replaces the mChecked reference with the list carried in the message, and
                    // that list is what confirm later returns.
                    mChecked = bundle.getStringArrayList("mChecked");
                    break;
            }
        }
    };
}
