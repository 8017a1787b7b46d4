/*
 * Opens the URL passed as the "address" extra in an in-app WebView; back closes the screen, and
 * the title bar shows each page's title as the WebChromeClient receives it.
 */
package com.veltera.im;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.veltera.im.activity.BaseActivity;

/**
 * Shows the page of the Bundle's "address" (notice links, home plugins and banners), with the
 * page's title in the title bar.
 */
public class WebViewActivity extends BaseActivity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        addActivity(this);
        final TextView title = (TextView) findViewById(R.id.title);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        WebView webView = (WebView) findViewById(R.id.webView);
        // JavaScript and DOM storage are on for pages that rely on scripts and localStorage.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // With a WebViewClient set, links open inside this WebView rather than handing off to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String text) {
                // Runs again for each page loaded, so the title follows navigation.
                title.setText(text);
            }
        });
        webView.loadUrl(getIntent().getStringExtra("address"));
    }
}
