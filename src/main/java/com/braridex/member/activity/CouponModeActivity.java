/*
 * Lets the user pick one coupon from a list handed in by the caller, then reports whether the
 * choice was confirmed. onCreate reads the coupons, the member id and the current coupon code from
 * the launching intent. It builds an index-to-checked map from them and gives both to
 * ConsumeCouponAdapter. Row taps and handler messages both change the adapter's check state, and
 * the confirm and cancel buttons close the screen with result code 300.
 */
package com.braridex.member.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.member.adapter.ConsumeCouponAdapter;
import com.braridex.member.model.Voucher1;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class CouponModeActivity extends BaseActivity implements View.OnClickListener {

    private ListView lv_coupon1;

    private ConsumeCouponAdapter adapter;

    private Button btn_confirm_voucher, btn_cancel_voucher;

    private LinearLayout ib_back;
    public static final int CLICK_VOUCHER = 0;

    /**
     * Checked state keyed by row index as a string ("0", "1", ...), in list order; onCreate marks
     * each row whose code matches codeNum.
     */
    private LinkedHashMap<String, Boolean> map = new LinkedHashMap<String, Boolean>();

    private ArrayList<Voucher1> coupons;

    private Intent intent;

    private String codeNum;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The launching intent is saved so that a recreated activity reads the same coupon extras.
        outState.putParcelable("intent", intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_consume_coupon_list);

        btn_confirm_voucher = (Button) findViewById(R.id.btn_confirm_voucher);

        btn_cancel_voucher = (Button) findViewById(R.id.btn_cancel_voucher);

        lv_coupon1 = (ListView) findViewById(R.id.lv_coupon1);

        ib_back = (LinearLayout) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(this);
        btn_confirm_voucher.setOnClickListener(this);
        btn_cancel_voucher.setOnClickListener(this);
        // After recreation the saved copy is used instead of getIntent(), so the extras come from
        // the same intent either way.
        if (savedInstanceState != null) {
            intent = savedInstanceState.getParcelable("intent");
        } else {
            intent = getIntent();
        }
        coupons = intent.getParcelableArrayListExtra("coupons");
        String couponMemberID = intent.getStringExtra("couponMemberID");
        codeNum = intent.getStringExtra("codeNum");
        // Example: codeNum "B" with coupon codes A, B, C gives {"0"=false, "1"=true, "2"=false};
        // an empty codeNum marks every row false.
        for(int i=0;i<coupons.size();i++){
            if(!"".equals(codeNum)){
                if(codeNum.equals(coupons.get(i).getCouponCode())){
                    map.put(i+"",true);
                }else{
                    map.put(i+"",false);
                }
            }else{
                map.put(i+"",false);
            }
        }
        // The handler field's initializer runs when the activity is constructed, so it is already
        // set when passed to the adapter here.
        adapter = new ConsumeCouponAdapter(CouponModeActivity.this, handler,couponMemberID,map);
        adapter.listCoupon1.addAll(coupons);
        lv_coupon1.setAdapter(adapter);
        lv_coupon1.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Tapping row 2 of 4 writes true for "2" and false for the other three keys in the
                // adapter's map, then redraws; with no coupons nothing happens.
                if(coupons.size()>0){
                    for(int i=0;i<coupons.size();i++){
                        if(position==i){
                            adapter.map.put(position+"",true);
                        }else{
                            adapter.map.put(i+"",false);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    protected int position;

    private Handler handler = new Handler() {
        // The row index arrives in arg1 and is kept in position before the adapter's check
        // position is set.
        public void handleMessage(Message msg) {
            position = msg.arg1;
            adapter.setCheckPosition(position);
            adapter.notifyDataSetChanged();
        }

        ;
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.btn_cancel_voucher:
                Intent cancelIntent = new Intent();
                cancelIntent.putExtra("isconfirm",false);
                // Cancel and confirm both return result code 300 and differ only in the boolean
                // isconfirm extra; back finishes without setting a result.
                setResult(300, cancelIntent);
                finish();
                break;
            case R.id.btn_confirm_voucher:
                Intent confirmiIntent = new Intent();
                confirmiIntent.putExtra("isconfirm",true);
                setResult(300, confirmiIntent);
                finish();
                break;
        }
    }

}
