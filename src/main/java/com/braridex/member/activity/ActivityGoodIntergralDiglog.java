/*
 * Presents a dialog-styled activity with three ways to obtain goods: points exchange, cash
 * purchase, or points plus cash. Each choice opens SolveGoodsShowActivitity and sends the matching
 * GoodsProcess ordinal as "type". The activity closes itself on a tap inside or outside the dialog
 * and whenever it is paused. On destroy it also removes itself from the application's activies
 * list.
 */
package com.braridex.member.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.braridex.HRTApplication;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.member.utils.Enum.GoodsProcess;

public class ActivityGoodIntergralDiglog extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ActivityGoodIntergralDiglog.class.getSimpleName();

    private LinearLayout ll_goods_integral_exchange;
    private LinearLayout ll_cash_buy;
    private LinearLayout add_integral_cash_buy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before the content view is set, because Android
        // rejects window features requested afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_intergral_solve_dialog);
        ll_goods_integral_exchange = (LinearLayout) findViewById(R.id.ll_goods_integral_exchange);
        ll_goods_integral_exchange.setOnClickListener(this);
        ll_cash_buy = (LinearLayout) findViewById(R.id.ll_cash_buy);
        ll_cash_buy.setOnClickListener(this);
        add_integral_cash_buy = (LinearLayout) findViewById(R.id.add_integral_cash_buy);
        add_integral_cash_buy.setOnClickListener(this);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumes, such as those outside the dialog, reach this method
        // and close it.
        finish(); // 点击对话框外部,对话框消失
        return true;
    }

    @Override
    public void onClick(View v) {
        // Calling finish first does not stop this method, so the chosen screen still starts; an ID
        // that matches no case just closes the dialog.
        finish(); // 点击对话框内部,对话框消失
        switch (v.getId()) {
            default:
                break;
            case R.id.ll_goods_integral_exchange://积分兑换
                Intent GoodsIntegralIntent = new Intent(ActivityGoodIntergralDiglog.this,SolveGoodsShowActivitity.class);
                // Only the enum's ordinal is sent, so the receiver relies on the declaration order
                // of GoodsProcess, and reordering the constants would change what each value
                // means.
                GoodsIntegralIntent.putExtra("type", GoodsProcess.add_integral.ordinal());
                startActivity(GoodsIntegralIntent);
                break;
            case R.id.ll_cash_buy://现金购买
                Intent CashBuyIntent = new Intent(ActivityGoodIntergralDiglog.this,SolveGoodsShowActivitity.class);
                CashBuyIntent.putExtra("type", GoodsProcess.add_cash.ordinal());
                startActivity(CashBuyIntent);
                break;
            case R.id.add_integral_cash_buy://积分+现金
                Intent AddIntegralIntent = new Intent(ActivityGoodIntergralDiglog.this,SolveGoodsShowActivitity.class);
                AddIntegralIntent.putExtra("type", GoodsProcess.add_all.ordinal());
                startActivity(AddIntegralIntent);
                break;

        }

    }
    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause keeps the dialog from staying on the back stack once the next screen
        // covers it.
        finish();

    }
    @Override
    protected void onDestroy() {
        HRTApplication hrtApp = (HRTApplication) this.getApplication();
        // Removing itself keeps the application-wide list from holding a reference to a destroyed
        // activity.
        hrtApp.activies.remove(this);
        super.onDestroy();
    }

}
