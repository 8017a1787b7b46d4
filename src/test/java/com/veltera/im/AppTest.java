package com.veltera.im;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.veltera.baseim.manager.DBManager;
import com.veltera.baseim.manager.IMChatManager;
import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.screen.ThreadDaoImpl;
import com.veltera.baseim.utils.ChatDBHelper;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.manager.MessageCenterManager;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the server stand-in runs in-process and the app is pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /**
     * The local stores are singletons; each test has its own data dir, so they start anew, the chat
     * store's tables made before any service thread opens it.
     */
    @Before
    public void freshLocalStores() throws Exception {
        Object chat = field(IMChatManager.class, "instance").get(null);
        if (chat != null) ((SQLiteOpenHelper) field(IMChatManager.class, "helper").get(chat)).close();
        Object threads = field(ThreadDaoImpl.class, "helper").get(null);
        if (threads != null) ((SQLiteOpenHelper) threads).close();
        field(IMChatManager.class, "instance").set(null, null);
        field(DBManager.class, "instance").set(null, null);
        field(ThreadDaoImpl.class, "helper").set(null, null);
        new ChatDBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().close();
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** The services running on the "device" (runServices), by class name. */
    private final Map<String, ServiceController<?>> running = new HashMap<>();

    /**
     * Android's part for the services the app asked for since the last call: a stop destroys the
     * running one, a start creates the service or hands its intent to the running one; then
     * ActivityManager.getRunningServices (CommonUtil.isWorked) lists the running ones.
     */
    public void runServices() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent i; (i = app.getNextStoppedService()) != null; ) {
            ServiceController<?> s = running.remove(i.getComponent().getClassName());
            if (s != null) s.destroy();
        }
        for (Intent i; (i = app.getNextStartedService()) != null; ) {
            String name = i.getComponent().getClassName();
            if (running.containsKey(name)) running.get(name).withIntent(i).startCommand(0, 2);
            else running.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), i).create().startCommand(0, 1));
        }
        List<ActivityManager.RunningServiceInfo> list = new ArrayList<>();
        for (String name : running.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(RuntimeEnvironment.getApplication(), name);
            list.add(info);
        }
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setServices(list);
    }

    /** Lets what the test left running post its last results, so nothing reaches the next test. */
    @After
    public void drain() throws InterruptedException {
        for (ServiceController<?> s : running.values()) s.destroy();
        MessageCenterManager.getInstance().stopPolling();
        // the HTML5 tabs answer their page from threads that sleep 1.5 s first
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(90);
        }
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                if (condition.call()) return;
                assertTrue("timed out", System.currentTimeMillis() < end);
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for a shown dialog that holds the view with this id. */
    public static Dialog awaitDialog(final int id) {
        final Dialog[] found = new Dialog[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    if (dialog.isShowing() && dialog.findViewById(id) != null) found[0] = dialog;
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    public static void awaitToast(final String text) {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Waits for the activity to start another one and returns that Intent. */
    public static Intent awaitStarted(final Activity activity) {
        final Intent[] started = new Intent[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    /** Registers a user on the server stand-in through its SMS-code registration. */
    public static void registerUser(String phone, String password) {
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        APIHttp.post(APIUrls.url_post_user_createAuthCodeOnReg, params);
        params.put("password", password);
        params.put("code", StubServer.authCode(phone));
        assertTrue(APIHttp.post(APIUrls.url_post_user_registByAuthCode, params).getData().toString().contains("\"success\":true"));
    }

    /** Makes two users friends: a asks (friends/addFriends), b agrees to the notice (notice/agreeNotice). */
    public static void befriend(UserInfo a, UserInfo b) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", a.getToken());
        params.put("friendId", b.getId());
        APIHttp.post(APIUrls.URL_POST_FRIENDS_ADD_FRIENDS, params);
        for (JsonElement notice : StubServer.noticesOf(b.getId())) {
            JsonObject n = notice.getAsJsonObject();
            if (a.getId().equals(n.get("otherId").getAsString()) && "1".equals(n.get("status").getAsString())) {
                params.clear();
                params.put("token", b.getToken());
                params.put("nid", n.get("id").getAsString());
                APIHttp.post(APIUrls.URL_POST_NOTICE_AGREE_NOTICE, params);
            }
        }
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.performClick());
    }
}
