package com.veltera.im.mainscreen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.utils.FileUtils;
import com.veltera.baseim.utils.MsgCache;
import com.veltera.baseim.utils.SharedPreferencesUtils;
import com.veltera.im.R;
import com.veltera.im.activity.MyEmotionActivity;
import com.veltera.im.activity.PayPassWordManagerActivity;
import com.veltera.im.activity.UserLoginActivity;
import com.veltera.im.main.ContactsActivity;
import com.veltera.im.main.SettingActivity;
import com.veltera.im.main.UpdatePasswordActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsAndEmotionTest extends MainScreenTest {

    @Test
    public void settingsOpenThePasswordScreensClearTheCacheAndLogOut() throws Exception {
        login("13910000051");
        SettingActivity settings = start(SettingActivity.class, new Intent());
        tap(settings.findViewById(R.id.update_login_password));
        assertEquals(UpdatePasswordActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        tap(settings.findViewById(R.id.setting_pay_password));
        tap(settings.findViewById(R.id.update_pay_password));
        for (int type = 1; type >= 0; type--) {
            Intent pay = shadowOf(settings).getNextStartedActivity();
            assertEquals(PayPassWordManagerActivity.class.getName(), pay.getComponent().getClassName());
            assertEquals(type, pay.getIntExtra("type", -1));
        }

        File cached = new File(FileUtils.getPath(), "picture.jpg");
        new FileOutputStream(cached).close();
        tap(settings.findViewById(R.id.clear_cache));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定清除缓存?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast("清理完成");
        assertFalse(cached.exists());

        tap(settings.findViewById(R.id.logout));
        assertEquals(UserLoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertNull(MsgCache.get(settings).getAsObject("user_info"));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void stickerSetsTurnOffAndOnAndStaySoAfterARestart() {
        UserInfo me = login("13910000052");
        MyEmotionActivity emotion = start(MyEmotionActivity.class, new Intent());
        assertEquals("我的表情", ((TextView) emotion.findViewById(R.id.title)).getText().toString());
        tap(emotion.findViewById(R.id.de_emotion_tu));
        assertEquals(View.GONE, emotion.findViewById(R.id.deTuLayout).getVisibility());
        assertEquals(View.VISIBLE, emotion.findViewById(R.id.addTuLayout).getVisibility());

        emotion = start(MyEmotionActivity.class, new Intent());
        assertEquals(View.VISIBLE, emotion.findViewById(R.id.addTuLayout).getVisibility());
        assertEquals(View.VISIBLE, emotion.findViewById(R.id.deNewLayout).getVisibility());
        assertEquals(View.VISIBLE, emotion.findViewById(R.id.deUpLayout).getVisibility());
        tap(emotion.findViewById(R.id.add_emotion_tu));
        assertEquals(View.VISIBLE, emotion.findViewById(R.id.deTuLayout).getVisibility());
        assertEquals("1", SharedPreferencesUtils.getEmotionSP("emotion_tu", me.getId()));
    }

    @Test
    public void contactsOpensWithItsLayout() {
        ContactsActivity contacts = start(ContactsActivity.class, new Intent());
        ViewGroup content = contacts.findViewById(android.R.id.content);
        assertEquals("通讯录", ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString());
    }
}
