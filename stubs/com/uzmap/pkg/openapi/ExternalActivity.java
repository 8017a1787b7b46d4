/*
 * Stand-in for the APICloud SuperWebview SDK (com.uzmap.pkg), written for this app only; it is not
 * the real SDK. ExternalActivity is a plain host: an Activity whose content is one
 * android.webkit.WebView.
 *
 * - The page loaded is the Intent extra "startUrl"; without it, the <content src="..."/> page of
 *   assets/widget/config.xml (default index.html), under file:///android_asset/widget/.
 *   A startUrl without a scheme is taken relative to that widget folder.
 * - When a page has loaded, a small script gives it window.api (unless the page has its own):
 *     api.accessNative({name, extra})         -> onHtml5AccessRequest(provider, UZModuleContext)
 *                                                on the UI thread
 *     api.addEventListener({name}, function(ret){...})   ret = {name, value: extra}
 *     api.removeEventListener({name})
 *     api.sendEvent({name, extra})            fires the page's listeners for name
 *   then calls window.apiready() if the page defines it, and then onPageFinished(provider, url).
 *   The script reaches Java through the JavaScript interface JS_INTERFACE_NAME (Bridge), whose
 *   accessNative(String json) may also be called directly (e.g. by a test).
 * - sendEventToHtml5(event, extra) may be called from any thread; on the UI thread it evaluates
 *   window.api.sendEvent({name: event, extra: extra}) in the page. Events sent before the page
 *   has first finished loading are held and delivered in order once it has.
 */
package com.uzmap.pkg.openapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ExternalActivity extends Activity {

    private static final String TAG = "ExternalActivity(stand-in)";

    public static final String EXTRA_START_URL = "startUrl";
    public static final String JS_INTERFACE_NAME = "uzmapNative";
    public static final String WIDGET_BASE = "file:///android_asset/widget/";

    private static final String API_SCRIPT =
            "(function(){"
            + "if(window.api&&window.api.__standin){return;}"
            + "var api=window.api||{};var ls={};api.__standin=true;"
            + "api.addEventListener=function(o,cb){var n=o&&o.name;if(!n||typeof cb!=='function'){return;}"
            + "(ls[n]=ls[n]||[]).push(cb);};"
            + "api.removeEventListener=function(o){if(o&&o.name){delete ls[o.name];}};"
            + "api.sendEvent=function(o){var n=o&&o.name;var l=(ls[n]||[]).slice();"
            + "for(var i=0;i<l.length;i++){try{l[i]({name:n,value:o.extra});}catch(e){}}};"
            + "api.accessNative=function(o){" + JS_INTERFACE_NAME + ".accessNative(JSON.stringify(o||{}));};"
            + "window.api=api;"
            + "if(typeof window.apiready==='function'){try{window.apiready();}catch(e){}}"
            + "})();";

    private WebView webView;
    private WebViewProvider provider;
    /** Scripts of the events sent before the page first finished loading; null after that. */
    private List<String> pending = new ArrayList<>();

    /** The object the page reaches as window.uzmapNative. */
    public class Bridge {
        @JavascriptInterface
        public void accessNative(final String json) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UZModuleContext ctx = new UZModuleContext(json);
                    boolean handled = onHtml5AccessRequest(provider, ctx);
                    Log.d(TAG, "accessNative: " + ctx.optString("name") + " handled " + handled);
                }
            });
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        provider = new WebViewProvider(webView);
        webView.addJavascriptInterface(new Bridge(), JS_INTERFACE_NAME);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                view.evaluateJavascript(API_SCRIPT, null);
                if (pending != null) {
                    for (String script : pending) {
                        view.evaluateJavascript(script, null);
                    }
                    pending = null;
                }
                ExternalActivity.this.onPageFinished(provider, url);
            }
        });
        setContentView(webView);
        String url = startUrl();
        Log.d(TAG, "onCreate: loading " + url);
        webView.loadUrl(url);
    }

    /** Called when the page has loaded (after window.api is in place). */
    protected void onPageFinished(WebViewProvider provider, String url) {
    }

    /** Called with each api.accessNative request of the page; true when handled. */
    protected boolean onHtml5AccessRequest(WebViewProvider provider, UZModuleContext moduleContext) {
        return false;
    }

    /** Fires event in the page (extra may be null); callable from any thread. */
    public void sendEventToHtml5(String event, JSONObject extra) {
        final String script = "window.api&&window.api.sendEvent&&window.api.sendEvent({name:"
                + JSONObject.quote(event) + ",extra:" + (extra == null ? "null" : extra.toString()) + "});";
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pending != null) {
                    pending.add(script);
                } else if (webView != null) {
                    webView.evaluateJavascript(script, null);
                }
            }
        });
    }

    /** The web view hosting the page (null after onDestroy). */
    public WebViewProvider getWebViewProvider() {
        return webView == null ? null : provider;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            WebView w = webView;
            webView = null;
            w.removeJavascriptInterface(JS_INTERFACE_NAME);
            w.destroy();
        }
        super.onDestroy();
    }

    private String startUrl() {
        String url = getIntent() == null ? null : getIntent().getStringExtra(EXTRA_START_URL);
        if (url == null || url.trim().length() == 0) {
            url = configContentSrc();
        }
        if (url.contains("://") || url.startsWith("javascript:") || url.startsWith("about:")) {
            return url;
        }
        if (url.startsWith("/")) {
            return "file://" + url;
        }
        return WIDGET_BASE + url;
    }

    /** The src of <content> in assets/widget/config.xml, or "index.html". */
    private String configContentSrc() {
        InputStream in = null;
        try {
            in = getAssets().open("widget/config.xml");
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG && "content".equals(parser.getName())) {
                    String src = parser.getAttributeValue(null, "src");
                    if (src != null && src.trim().length() > 0) {
                        return src.trim();
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "no usable widget/config.xml: " + e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
        return "index.html";
    }
}
