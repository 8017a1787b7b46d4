package com.veltera.im.mainscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.utils.MsgCache;
import com.veltera.im.AppTest;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.im.main.XxcMainActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's tests: a logged-in user, the tab host and its tabs embedded by hand. */
public abstract class MainScreenTest extends AppTest {

    /** Registers the phone on the server stand-in, logs in and caches the user as the app does. */
    static UserInfo login(String phone) {
        registerUser(phone, "secret1");
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("password", "secret1");
        try {
            JSONObject json = new JSONObject(APIHttp.post(APIUrls.url_post_user_login, params).getData().toString());
            UserInfo user = UserInfo.getInstanceFromJson(json.getJSONObject("data"));
            MsgCache.get(RuntimeEnvironment.getApplication()).put("user_info", user);
            return user;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static XxcMainActivity host() {
        return Robolectric.buildActivity(XxcMainActivity.class).setup().get();
    }

    /** A tab's activity with the host as its parent: the one step LocalActivityManager cannot do here. */
    public static <T extends Activity> T tab(Class<T> type, Activity host) {
        return tab(type, new Intent(host, type), host);
    }

    static <T extends Activity> T tab(Class<T> type, Intent intent, Activity host) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        shadowOf(controller.get()).setParent(host);
        return controller.setup().get();
    }

    /** Clicks and lets ButterKnife's click debounce reset. */
    static void tap(View view) {
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
