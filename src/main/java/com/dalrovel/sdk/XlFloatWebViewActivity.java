package com.dalrovel.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the SDK page of the "weburl" extra; links open in the same view.
 */
public class XlFloatWebViewActivity extends Activity {
    WebView m_WebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_WebView = new WebView(this);
        m_WebView.getSettings().setJavaScriptEnabled(true);
        m_WebView.setWebViewClient(new WebViewClient());
        setContentView(m_WebView);
        m_WebView.loadUrl(getIntent().getStringExtra("weburl"));
    }
}
