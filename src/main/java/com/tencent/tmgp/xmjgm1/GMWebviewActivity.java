/*
 * Shows the page named by the intent's "url" extra in a WebView with JavaScript enabled. The extra
 * is read in onCreate and read again in initWebView, which loads that second value.
 */
package com.tencent.tmgp.xmjgm1;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class GMWebviewActivity extends BaseActivity {

	private WebView mWebView;
	private String mUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_webview);
		
		mWebView = findViewById(R.id.webview_wv);
		mUrl = getIntent().getStringExtra("url");
		
		initWebView();
		
		
	}

	private void initWebView() {
		WebSettings webSettings = mWebView.getSettings();
		// JavaScript is enabled before loadUrl so that scripts on the first page load run.
		webSettings.setJavaScriptEnabled(true);
		mUrl =  getIntent().getStringExtra("url");
		mWebView.loadUrl(mUrl);
	}
	

}
