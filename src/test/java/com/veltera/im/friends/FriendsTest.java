package com.veltera.im.friends;

import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.utils.ChatDBHelper;
import com.veltera.baseim.utils.MsgCache;
import com.veltera.im.AppTest;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.stub.server.StubServer;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import static org.junit.Assert.assertTrue;

/** Users on the server stand-in and their friend relations, made through its endpoints. */
public abstract class FriendsTest extends AppTest {

    private static int next = new java.util.Random().nextInt(900000);

    /** A new registered user with this name (logged in on the server, not cached in the app). */
    public static UserInfo newUser(String name) {
        String phone = "13960" + String.format("%06d", next++ % 1000000);
        registerUser(phone, "secret6");
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("password", "secret6");
        UserInfo user = UserInfo.getInstanceFromJson(post(APIUrls.URL_POST_USER_LOGIN_PHONE, params).optJSONObject("user"));
        user.name = name;
        call(user, APIUrls.URL_POST_USER_UPDATE_USERINFO, "name", name);
        return user;
    }

    /** Caches the user as the app's signed-in user. */
    public static UserInfo signIn(UserInfo user) {
        MsgCache.get(RuntimeEnvironment.getApplication()).put("user_info", user);
        return user;
    }

    /** a asks b, b agrees: friends on both sides. */
    public static void befriend(UserInfo a, UserInfo b) {
        call(a, APIUrls.URL_POST_FRIENDS_ADD_FRIENDS, "friendId", b.id);
        call(b, APIUrls.URL_POST_NOTICE_AGREE_NOTICE, "nid", lastNotice(b).optString("id"));
    }

    public static JSONObject lastNotice(UserInfo user) {
        try {
            return new JSONObject(StubServer.noticesOf(user.id).get(0).toString());
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** POSTs with the user's token and asserts success. */
    public static JSONObject call(UserInfo user, String url, String... kv) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", user.token);
        for (int i = 0; i < kv.length; i += 2) params.put(kv[i], kv[i + 1]);
        JSONObject json = post(url, params);
        assertTrue(json.toString(), json.optBoolean("success"));
        return json;
    }

    private static JSONObject post(String url, HashMap<String, String> params) {
        try {
            return new JSONObject(APIHttp.post(url, params).getData().toString());
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    public static boolean contains(com.google.gson.JsonArray ids, String id) {
        return ids.toString().contains("\"" + id + "\"");
    }

    /** The local chat store's rows for the query: their count, and the first column of the first row. */
    public static int rows(String sql, String... args) {
        return (Integer) local(sql, args)[0];
    }

    public static String first(String sql, String... args) {
        return (String) local(sql, args)[1];
    }

    private static Object[] local(String sql, String[] args) {
        SQLiteDatabase db = new ChatDBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        Cursor cur = db.rawQuery(sql, args);
        Object[] result = {cur.getCount(), cur.moveToFirst() ? cur.getString(0) : null};
        cur.close();
        db.close();
        return result;
    }
}
