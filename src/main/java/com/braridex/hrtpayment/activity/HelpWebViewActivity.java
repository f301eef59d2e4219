/*
 * Shows a fixed help page in a WebView. The system Back key first steps back through the page
 * history and closes the screen only when there is none left. The layout's back button closes it
 * at once.
 */
package com.braridex.hrtpayment.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.braridex.R;
import com.braridex.base.BaseActivity;

/**
 * 帮助页 (钱包右上角帮助): 在 WebView 中打开帮助页面。
 */
public class HelpWebViewActivity extends BaseActivity implements View.OnClickListener {
	private static final String HELP_URL = "http://help.example/help.html";
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_webview);
		findViewById(R.id.ll_back).setOnClickListener(this);
		webView = (WebView) findViewById(R.id.webview);
		// A WebViewClient keeps followed links inside this WebView instead of handing them to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(HELP_URL);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ll_back) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
