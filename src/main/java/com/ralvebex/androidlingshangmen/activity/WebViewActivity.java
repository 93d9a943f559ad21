/*
 * Shows a web page full-screen in a WebView. The URL and the title come from intent extras.
 * JavaScript is on, and in-page links stay inside the view. Back steps through the page history
 * before closing the screen, and the WebView is destroyed with the activity.
 */
package com.ralvebex.androidlingshangmen.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralvebex.androidlingshangmen.activity.base.BaseActivity;

/**
 * 网页：打开 "WebViewUrl"，标题为 "WebViewTitle"
 */
public class WebViewActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        setTitle(getIntent().getStringExtra("WebViewTitle"));

        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this page instead of an outside browser.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("WebViewUrl");
        if (TextUtils.isEmpty(url)) {
            // With no URL, the base class's no-data state is shown instead of a blank page.
            showNoDataTxt();
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's own history; only at its first page does it close the
        // activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Destroyed before super.onDestroy so the view is released while the activity is still
        // being torn down.
        webView.destroy();
        super.onDestroy();
    }
}
