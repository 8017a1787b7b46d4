/*
 * Stores small settings in one private SharedPreferences file, fetched through the application
 * instance on each call: push ids, plus per-user strings whose key is a caller's prefix joined to
 * the uid.
 */
package com.veltera.baseim.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.veltera.baseim.BaseApplication;

/**
 * 偏好设置: push ids, per-user notice index, emotion flags and city.
 */
public class SharedPreferencesUtils {

    private static final String PREFERENCE_NAME = "baseim_settings";

    private static SharedPreferences getSP() {
        return BaseApplication.getInstance().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static String getHuaWeiToken() {
        return getSP().getString("huawei_token", "");
    }

    public static void setMeizuPushId(String pushId) {
        // apply() updates the in-memory value at once and writes to disk in the background.
        getSP().edit().putString("meizu_push_id", pushId).apply();
    }

    public static String getMeizuPushId() {
        return getSP().getString("meizu_push_id", "");
    }

    /**
     * 最后一条好友通知的 id, 默认 "0"
     */
    public static String getNoticeFriendsIndex(String uid, String key) {
        // The key is the plain join key + uid, e.g. key "notice" and uid "42" read "notice42"; the
        // setter builds it the same way, so both must get the same prefix and uid.
        return getSP().getString(key + uid, "0");
    }

    public static void setNoticeFriendsIndex(String uid, String id, String key) {
        getSP().edit().putString(key + uid, id).apply();
    }

    /**
     * 表情开关: "0" 未添加, 默认 "1" (已添加)
     */
    public static String getEmotionSP(String key, String uid) {
        return getSP().getString(key + uid, "1");
    }

    public static void setEmotionSP(String key, String uid, String value) {
        getSP().edit().putString(key + uid, value).apply();
    }

    public static String getSpCity(String uid) {
        return getSP().getString("city" + uid, "");
    }

    public static void setSpCity(String uid, String city) {
        getSP().edit().putString("city" + uid, city).apply();
    }
}
