/*
 * Stand-in for the APICloud SuperWebview SDK (com.uzmap.pkg), written for this app only; it is not
 * the real SDK. WebViewProvider is the handle on the page's web view that ExternalActivity passes
 * to onPageFinished and onHtml5AccessRequest.
 */
package com.uzmap.pkg.openapi;

import android.webkit.WebView;

public class WebViewProvider {

    private final WebView webView;

    public WebViewProvider(WebView webView) {
        this.webView = webView;
    }

    public WebView getWebView() {
        return webView;
    }

    public String getUrl() {
        return webView.getUrl();
    }
}
