package io.selvonix.lnjk.activity;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selredor.activity.BaseActivity;

import io.selvonix.lnjk.R;

/**
 * Shows a web page (agreements, rules, help) under a top bar carrying the given title.
 */
public class WebActivity extends BaseActivity {

    private WebView mWebView;

    /**
     * NEW_TASK lets callers start it from the application context.
     */
    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected void findviews() {
        mWebView = findViewById(R.id.webView);
    }

    @Override
    protected void setclick() {
    }

    @Override
    public void init() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Links open inside this view instead of the browser.
        mWebView.setWebViewClient(new WebViewClient());
        mTopBar.setPageTitle(getIntent().getStringExtra("title"));
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
