/*
 * Shows the user agreement page, whose URL comes from a string resource, in a WebView and closes
 * when the back control is tapped.
 */
package com.braridex.member.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.braridex.R;

public class MerchantPactActivity extends BaseActivity implements View.OnClickListener{

    private LinearLayout ibBack;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_pact);
        // The cast requires the ib_back view in activity_merchant_pact to be a LinearLayout; any
        // other view type throws ClassCastException here.
        ibBack = (LinearLayout) findViewById(R.id.ib_back);
        ibBack.setOnClickListener(this);

        webView = (WebView) findViewById(R.id.wv_userInfo);
        webView.loadUrl(getString(R.string.user_agreement_url));
        WebSettings webSettings= webView.getSettings();
        //webView自适应屏幕
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    }

    @Override
    public void onClick(View v) {
        // Only the back control registers this listener, so any other id falls through with no
        // action.
        switch (v.getId()){
            case R.id.ib_back:
                finish();
                break;
        }
    }
}
