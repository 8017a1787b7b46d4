package com.veltera.im.h5;

import android.app.Activity;
import android.content.Intent;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.uzmap.pkg.openapi.ExternalActivity;
import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.utils.MsgCache;
import com.veltera.im.AppTest;
import com.veltera.im.ImApplication;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.im.main.XxcMainActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** HTML5 pages: what the native side sends to a page is every script it evaluates there. */
@Config(shadows = H5Test.RecordingWebView.class)
public abstract class H5Test extends AppTest {

    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        final List<String> scripts = new ArrayList<>();

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    /** A registered user, logged in on the server and cached as the app caches it. */
    static UserInfo login(String phone) throws Exception {
        registerUser(phone, "123456");
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("password", "123456");
        String body = APIHttp.post(APIUrls.URL_POST_USER_LOGIN_PHONE, params).getData().toString();
        UserInfo user = UserInfo.getInstanceFromJson(new JSONObject(body).getJSONObject("user"));
        MsgCache.get(ImApplication.getInstance()).put("user_info", user);
        return user;
    }

    /** A tab of the main screen, its page loaded: its host is XxcMainActivity (the tabs are activities). */
    static <T extends Activity> T tab(Class<T> type, String url) {
        XxcMainActivity host = Robolectric.buildActivity(XxcMainActivity.class).setup().get();
        ActivityController<T> controller = Robolectric.buildActivity(type, new Intent().putExtra("startUrl", url));
        shadowOf(controller.get()).setParent(host);
        pageLoaded(controller.setup().get());
        return controller.get();
    }

    static WebView webView(Activity page) {
        return (WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The page has loaded (what the web view reports to the host when it has). */
    static void pageLoaded(Activity page) {
        WebView view = webView(page);
        shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
    }

    /** The page calls api.accessNative({name, extra}). */
    static void request(Activity page, String json) {
        ((ExternalActivity.Bridge) shadowOf(webView(page)).getJavascriptInterface(ExternalActivity.JS_INTERFACE_NAME))
                .accessNative(json);
    }

    static JSONObject awaitEvent(Activity page, String name) throws Exception {
        return awaitEvent(page, name, "");
    }

    /** Waits for the native side to send the page the event (with that text in it); returns its extra (null for none). */
    static JSONObject awaitEvent(Activity page, String name, final String text) throws Exception {
        final String head = "sendEvent({name:" + JSONObject.quote(name) + ",extra:";
        final List<String> scripts = ((RecordingWebView) Shadow.extract(webView(page))).scripts;
        final String[] found = new String[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                for (String script : scripts) {
                    if (found[0] == null && script.contains(head) && script.contains(text)) found[0] = script;
                }
                return found[0] != null;
            }
        });
        scripts.remove(found[0]);
        String extra = found[0].substring(found[0].indexOf(head) + head.length(), found[0].lastIndexOf("});"));
        return extra.equals("null") ? null : new JSONObject(extra);
    }
}
