package com.veltera.im;

import android.os.Bundle;
import android.webkit.WebView;

import com.veltera.im.activity.BaseActivity;

/**
 * 网页 (minimal version for the friends screens; the HTML5 issue owns this class): shows the
 * Bundle "address" in a WebView.
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getExtras().getString("address"));
    }
}
