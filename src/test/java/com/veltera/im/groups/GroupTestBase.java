package com.veltera.im.groups;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltera.baseim.model.ChatMessage;
import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.utils.MsgCache;
import com.veltera.im.AppTest;
import com.veltera.im.R;
import com.veltera.im.activity.IMChatActivity;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.im.model.MessageBus;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.json.JSONException;
import org.junit.After;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Users, friendships and groups made on the server stand-in for the group screens' tests. */
public abstract class GroupTestBase extends AppTest {

    private static int phones = 0;

    /** Runs what the last click posted: ButterKnife re-enables its clicks (a static flag) that way. */
    @After
    public void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Registers and logs in a new user with this name; the returned user carries its token. */
    static UserInfo user(String name) {
        String phone = "1397" + String.format("%07d", ++phones);
        registerUser(phone, "secret");
        UserInfo u = UserInfo.getInstanceFromJson(post(null, APIUrls.URL_POST_USER_LOGIN_PHONE,
                "phone", phone, "password", "secret").optJSONObject("user"));
        post(u, APIUrls.URL_POST_USER_UPDATE_USERINFO, "name", name);
        u.name = name;
        return u;
    }

    /** Makes the cached (logged-in) user of the app. */
    static void logIn(UserInfo u) {
        MsgCache.get(RuntimeEnvironment.getApplication()).put("user_info", u);
    }

    static void friends(UserInfo a, UserInfo... others) {
        for (UserInfo b : others) {
            befriend(a, b);
        }
    }

    /** A group of the owner with his friends as members; returns its cgid. */
    static String group(UserInfo owner, String name, UserInfo... members) {
        StringBuilder uids = new StringBuilder();
        for (UserInfo m : members) uids.append(uids.length() > 0 ? "," : "").append(m.id);
        return post(owner, APIUrls.URL_POST_CHAT_CTRATE_CHATGROUP, "name", name, "uids", uids.toString()).optString("groupId");
    }

    /** Logs the user in and opens the group's conversation through IMChatActivity.startChat. */
    static IMChatActivity chat(UserInfo me, String cgid) {
        logIn(me);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        IMChatActivity.startChat(from, me.id, me.icon, "group", cgid, "群", "");
        return start(IMChatActivity.class, shadowOf(from).getNextStartedActivity());
    }

    /**
     * Taps the conversation's menu and, once its list shows, the entry (0 群公告, 1 群管理, 2 添加成员, 3 删除成员);
     * returns the Intent of the screen it opens for a result, which must be the given one.
     */
    static Intent menu(IMChatActivity chat, int entry, Class<? extends Activity> screen) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        click(chat, R.id.menu);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
        Intent intent = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** POSTs as the user (token) and returns the JSON reply. */
    static JSONObject post(UserInfo u, String url, String... kv) {
        HashMap<String, String> params = new HashMap<>();
        if (u != null) params.put("token", u.token);
        for (int i = 0; i < kv.length; i += 2) params.put(kv[i], kv[i + 1]);
        try {
            return new JSONObject(APIHttp.post(url, params).getData().toString());
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of the shown TextViews under the view, one per line. */
    static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }

    /** The messages handed to the IM socket service ("send_chatmessage") from now on. */
    static List<ChatMessage> sentMessages() {
        final List<ChatMessage> sent = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add((ChatMessage) intent.getSerializableExtra("ChatMessage"));
            }
        }, new IntentFilter("send_chatmessage"));
        return sent;
    }

    /** Collects the MessageBus events posted on the EventBus while registered. */
    public static class Events {
        public final List<MessageBus> got = new ArrayList<>();

        Events() {
            EventBus.getDefault().register(this);
        }

        @Subscribe
        public void on(MessageBus event) {
            got.add(event);
        }

        void stop() {
            EventBus.getDefault().unregister(this);
        }
    }
}
