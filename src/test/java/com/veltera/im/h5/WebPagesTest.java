/*
 * Checks the app's two web screens under Robolectric. WebPageModule is started through its static
 * startWebPage helper and loads an asset page; only after the page has loaded does it inject the
 * script api and send the logged-in user as a UserDetails event. WebViewActivity loads the URL
 * given in its "address" extra and copies the page title into its title view. Injected scripts are
 * read back through the RecordingWebView shadow.
 */
package com.veltera.im.h5;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.veltera.baseim.model.UserInfo;
import com.veltera.im.R;
import com.veltera.im.WebViewActivity;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.im.main.WebPageModule;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebPagesTest extends H5Test {

    @Test
    public void webPageModuleOpensThePageAndGivesItTheUser() throws Exception {
        // every page the code names ships with the app
        for (Field field : APIUrls.class.getFields()) {
            // Each public field of APIUrls whose name starts with h5_ is read reflectively; open
            // throws if the asset is absent, which fails the test.
            if (field.getName().startsWith("h5_")) {
                String url = (String) field.get(null);
                RuntimeEnvironment.getApplication().getAssets().open(url.substring("file:///android_asset/".length())).close();
            }
        }
        UserInfo me = login("13900005002");
        Activity tab = Robolectric.buildActivity(Activity.class).setup().get();
        WebPageModule.startWebPage(tab, APIUrls.h5_my_wallet);
        WebPageModule page = start(WebPageModule.class, awaitStarted(tab));
        assertEquals(APIUrls.h5_my_wallet, shadowOf(webView(page)).getLastLoadedUrl());
        // the user is sent 100 ms after the start: it waits for the page's api, which comes with the page
        List<String> scripts = ((RecordingWebView) Shadow.extract(webView(page))).scripts;
        // Sleeping well past the 100 ms and then idling the looper shows that nothing is injected
        // while the page has not loaded.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, scripts.size());
        pageLoaded(page);
        assertTrue(scripts.get(0).contains("window.api=api;"));
        JSONObject user = awaitEvent(page, "UserDetails");
        assertEquals(me.id, user.getString("uid"));
        assertEquals(me.token, user.getString("token"));
        // money arrives as a two-decimal string, not as a number.
        assertEquals("0.00", user.getString("money"));
    }

    @Test
    public void webViewActivityShowsTheAddressAndItsTitle() {
        WebViewActivity screen = start(WebViewActivity.class, new Intent().putExtra("address", "https://www.example.com/notice/1"));
        WebView view = (WebView) screen.findViewById(R.id.webView);
        assertEquals("https://www.example.com/notice/1", shadowOf(view).getLastLoadedUrl());
        // Calling the chrome client's onReceivedTitle directly stands in for the page reporting
        // its title.
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "系统公告");
        assertEquals("系统公告", ((TextView) screen.findViewById(R.id.title)).getText().toString());
    }
}
