/*
 * Lazily creates one shared wrapper around the app's private "im_preference" SharedPreferences,
 * built from the application object, and stores the cached soft-keyboard height there.
 */
package com.veltera.im.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.veltera.im.ImApplication;

/**
 * 应用设置 (SharedPreferences "im_preference").
 */
public class PreferenceManager {

    private static final String PREFERENCE_NAME = "im_preference";
    private static final String KEY_SOFT_KEYBOARD_HEIGHT = "soft_keyboard_height";

    private static PreferenceManager instance;

    private final SharedPreferences preferences;

    private PreferenceManager(Context context) {
        preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized, so concurrent first calls still create a single instance. Using the
     * application object means no activity is held.
     */
    public static synchronized PreferenceManager getInstance() {
        if (instance == null) {
            instance = new PreferenceManager(ImApplication.getInstance());
        }
        return instance;
    }

    /**
     * 缓存软键盘高度
     */
    public void setSoftKeybardHeight(int height) {
        // apply updates the in-memory value at once and writes it to disk in the background.
        preferences.edit().putInt(KEY_SOFT_KEYBOARD_HEIGHT, height).apply();
    }
}
