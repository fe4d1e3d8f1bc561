/*
 * onCreate builds the WebView and the progress dialog, sets up sharing, registers the GM listener
 * and then calls GM.init, so the listener is already in place for the first callback. Callback
 * codes drive the flow: 100, 201 and 300 start GM.login, 200 shows the dialog and loads the game
 * URL from msg.obj, and 500 ends the process. Each overridden lifecycle method forwards to the GM
 * call of the same name after super, and Back opens the SDK's quit dialog instead of closing the
 * screen.
 */
package com.tencent.tmgp.xmjgm1;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gm88.gmcore.GM;
import com.gm88.gmcore.GmListener;
import com.gm88.gmcore.SDKUtil;
import com.gm88.gmutils.SDKLog;
import com.tencent.tmgp.xmjgm1.share.WXShareUtil;

/**
 * Game screen: the SDK logs the player in, then the game runs in the WebView from the URL that
 * the login hands over.
 */
public class OverSeaGameActivity extends BaseActivity {
    private static final String TAG = OverSeaGameActivity.class.getName();

    private WebView mWebView;
    private CustomProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setGameActivity(this);
        setContentView(R.layout.activity_webview);
        mWebView = findViewById(R.id.webview_wv);
        // The game page needs JavaScript. A plain WebViewClient keeps link loads inside this
        // WebView instead of handing them to a browser.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // mProgressDialog is assigned further down in onCreate, before any page can start
                // loading, so it is set by the time this runs. Progress only updates the dialog
                // while it is showing.
                if (!mProgressDialog.isShowing()) {
                    return;
                }
                mProgressDialog.setContent(newProgress);
                // At 100 the dialog closes, and later progress events for the same page return
                // early.
                if (newProgress == 100) {
                    mProgressDialog.dismiss();
                }
            }
        });
        // On restart, asks for the game URL again with the current access token and reloads the
        // WebView with the result.
        mProgressDialog = new CustomProgressDialog(this, new DoRestart() {
            @Override
            public void doRes() {
                GmHttpManager.doGetGameURL(SDKUtil.getSDKUser().getUserInfo().getAccessToken(), new HttpRequestCallback() {
                    @Override
                    public void onSuccess(String result) {
                        mWebView.loadUrl(result);
                    }
                });
            }
        });

        // 分享前需先初始化
        WXShareUtil.getInstance().initShare(this);

        GM.setListener(new GmListener() {
            @Override
            public void onCallBack(Message msg) {
                SDKLog.d(TAG, "callback " + msg.what + ": " + msg.obj);
                // Codes not listed here are only logged.
                switch (msg.what) {
                    case 100:
                    case 201:
                    case 300:
                        GM.login();
                        break;
                    case 200:
                        mProgressDialog.show();
                        // For code 200, msg.obj must be the URL as a String; any other type throws
                        // ClassCastException.
                        mWebView.loadUrl((String) msg.obj);
                        break;
                    case 500:
                        // as BannedActivity's exit: finish alone would leave the process running
                        finish();
                        System.exit(0);
                        break;
                }
            }
        });
        GM.init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GM.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GM.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        GM.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        GM.onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GM.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GM.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GM.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back never finishes the activity by itself;
        // leaving goes through the SDK's quit dialog.
        GM.showQuitDialg();
    }
}
