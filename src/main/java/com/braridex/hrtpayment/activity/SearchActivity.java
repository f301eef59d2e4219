/*
 * Menu screen for transaction lookup. The close image finishes it, and the two rows open
 * SearchPersonActivity (one transaction by number) or SearchAllActivity (the full list), leaving
 * this screen beneath.
 */
package com.braridex.hrtpayment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.braridex.R;
import com.braridex.base.BaseActivity;

public class SearchActivity extends BaseActivity implements View.OnClickListener {
    private ImageView hrt_home_sale_cancel;
    private LinearLayout searchperson,searchall;
    /**
     * Holds the last Intent built in onClick; each tap overwrites it.
     */
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mpos_activity_search);

        searchperson = (LinearLayout) findViewById(R.id.searchperson);
        hrt_home_sale_cancel = (ImageView) findViewById(R.id.hrt_home_sale_cancel);
        hrt_home_sale_cancel.setOnClickListener(this);

        searchall=(LinearLayout) findViewById(R.id.searchall);
        searchperson.setOnClickListener(this);
        searchall.setOnClickListener(this);
    }

    /**
     * Row taps start a new activity without finishing this one, so Back returns here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hrt_home_sale_cancel:// 返回
                finish();
                break;
            case R.id.searchperson:// 查询交易
                intent = new Intent(SearchActivity.this, SearchPersonActivity.class);
                startActivity(intent);
                break;
            case R.id.searchall:
                intent = new Intent(SearchActivity.this,SearchAllActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

}
