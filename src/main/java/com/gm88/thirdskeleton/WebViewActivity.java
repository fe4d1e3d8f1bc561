package com.gm88.thirdskeleton;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gm88.gmutils.SDKLog;

public class WebViewActivity extends Activity {
    private static final String TAG = WebViewActivity.class.getName();

    /**
     * Extra key written by startH5 and read back in onCreate.
     */
    private static final String INTENT_URL = "url";

    private WebView mWebView;

    private String mUrl;

    public static void startH5(Context context, String url){
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(INTENT_URL, url);
        context.startActivity(intent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        setContentView(mWebView);

        // The settings and the JavaScript bridge are applied before loadUrl, so the first page
        // already has them.
        doWebViewSetting();

        mUrl = getIntent().getStringExtra(INTENT_URL);

        mWebView.loadUrl(mUrl);

    }


    @SuppressLint("SetJavaScriptEnabled")
    private void doWebViewSetting(){
        mWebView.getSettings().setJavaScriptEnabled(true);//与js交互
        mWebView.getSettings().setDomStorageEnabled(true); //启用或禁用DOM缓存
        mWebView.getSettings().setGeolocationEnabled(true);//启用地理定位
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);//允许js弹窗
        mWebView.getSettings().setAllowFileAccess(true);//允许读取文件

        mWebView.getSettings().setLoadWithOverviewMode(false);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWebView.getSettings().setUseWideViewPort(true);//将图片调整到适合webview的大小
        mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        WebViewClient wvc = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                SDKLog.d(TAG, "override url:" + url);

                // Returning false lets the WebView load the URL itself.
                if(url == null) return false;

                try {
                    // Only these two schemes leave the WebView. If no app can handle the intent,
                    // startActivity throws, the catch returns false and the WebView tries the URL
                    // itself.
                    if(url.startsWith("weixin://") || url.startsWith("alipays://"))
                    {
                        Intent intent  = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    return false;
                }
                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load, and the page is not shown.
                handler.cancel();
            }
        };

        mWebView.setWebViewClient(wvc);
        mWebView.setWebChromeClient(new WebChromeClient());
        // LOAD_CACHE_ELSE_NETWORK serves cached content even when it is stale and uses the network
        // only when nothing is cached; it is set only on API 19 and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //优先使用缓存
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        // Exposed to page scripts as window.GMPayResult; only the methods marked
        // @JavascriptInterface can be called from JavaScript.
        mWebView.addJavascriptInterface(new GMPayResult(), "GMPayResult");
    }

    @Override
    public void onBackPressed() {
        // Steps back through the page history first, and finishes only when there is no earlier
        // page.
        if(mWebView.canGoBack()){
            mWebView.goBack();
        }else{
        finish();
        }
    }

    /**
     * Each method reports one result code and then finishes, so the first result the page sends
     * closes it.
     */
    public class GMPayResult{

        @JavascriptInterface
        public void paySucc(){
            SDKLog.d(TAG, "get pay result succ");

            SDKCentral.makeCallBack(400, "pay success...");
            finish();
        }

        @JavascriptInterface
        public void payFailed(){
            SDKLog.d(TAG, "get pay result failed");

            SDKCentral.makeCallBack(401, "pay failed...");
            finish();
        }

        @JavascriptInterface
        public void payCancel(){
            SDKLog.d(TAG, "get pay result cancel");

            SDKCentral.makeCallBack(402, "pay cancel...");
            finish();
        }
    }
}
