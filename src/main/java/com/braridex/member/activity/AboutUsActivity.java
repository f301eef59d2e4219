/*
 * Shows the about page: a title, the version from HRTApplication.versionName with a V prefix, a
 * back button that closes the screen, and a WebView loading Constant.getAboutUsUrl().
 */
package com.braridex.member.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.braridex.HRTApplication;
import com.braridex.R;
import com.braridex.member.utils.Constant;

/**
 * 关于我们: the about page of this partner (Constant.getAboutUsUrl()) and the app's version.
 */
public class AboutUsActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        ((TextView) findViewById(R.id.tv_head)).setText("关于我们");
        ((TextView) findViewById(R.id.tv_version)).setText("V" + HRTApplication.versionName);
        findViewById(R.id.ib_back).setOnClickListener(this);

        WebView webView = (WebView) findViewById(R.id.wv_about_us);
        // With a WebViewClient set, links clicked in the page load inside this WebView instead of
        // being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(Constant.getAboutUsUrl());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ib_back) {
            finish();
        }
    }
}
