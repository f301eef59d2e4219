/*
 * Builds the bill-payment menu: a header title and three entries that reuse one item layout, each
 * given its own title and icon. The first entry is hidden. The second and third open
 * LifeWater2GasActivity with a "type" extra that tells them apart, and the back area closes the
 * screen. Every click goes to the activity's own onClick.
 */
package com.braridex.convenience.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.base.BaseActivity;

/**
 * 生活缴费
 */
public class LifePayActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_head;

    private LinearLayout ll_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();

        // Every findViewById below depends on this layout having been set first.
        setContentView(R.layout.activity_life_pay);
        
        tv_head = (TextView) findViewById(R.id.tv_head);
        tv_head.setText(getString(R.string.shenghuojiaofei));

        // Each entry is a copy of the same item layout, so tv_title and iv_icon are looked up
        // inside the entry view to reach that entry's own children.
        View layout_life1 = findViewById(R.id.layout_life1);
        // Hidden, leaving the second and third entries as the only visible choices.
        layout_life1.setVisibility(View.GONE);
        layout_life1.setOnClickListener(this);
        TextView tv_title1 = (TextView) layout_life1.findViewById(R.id.tv_title);
        ImageView iv_icon1 = (ImageView) layout_life1.findViewById(R.id.iv_icon);
        tv_title1.setText(getString(R.string.dianfei));
        iv_icon1.setImageResource(R.drawable.dianfei);

        View layout_life2 = findViewById(R.id.layout_life2);
        layout_life2.setOnClickListener(this);
        TextView tv_title2 = (TextView) layout_life2.findViewById(R.id.tv_title);
        ImageView iv_icon2 = (ImageView) layout_life2.findViewById(R.id.iv_icon);
        tv_title2.setText(getString(R.string.shuifei));
        iv_icon2.setImageResource(R.drawable.shuifei);

        View layout_life3 = findViewById(R.id.layout_life3);
        layout_life3.setOnClickListener(this);
        TextView tv_title3 = (TextView) layout_life3.findViewById(R.id.tv_title);
        ImageView iv_icon3 = (ImageView) layout_life3.findViewById(R.id.iv_icon);
        View view_line = layout_life3.findViewById(R.id.view_line);
        // Only the third entry hides its view_line.
        view_line.setVisibility(View.GONE);
        tv_title3.setText(getString(R.string.ranqifei));
        iv_icon3.setImageResource(R.drawable.ranqifei);

        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    public void onClick(View v) {
        // Both entries open the same screen, and the "type" extra tells it which mode to use: 0
        // for layout_life2 and 1 for layout_life3.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.layout_life2:
                intent.setClass(this, LifeWater2GasActivity.class);
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
            case R.id.layout_life3:
                intent.setClass(this, LifeWater2GasActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;

            case R.id.ll_back:
                finish();
                break;

            default:
                break;
        }
    }

}
