/*
 * Exercises four areas, each test starting as a signed-in user except the contacts check: the
 * settings screen, logout followed by a second account in the same process, the sticker-set
 * switches and the contacts screen. Screens are driven with tap, which clicks and then idles the
 * main looper. Outcomes are read from Robolectric shadows (started intents, the latest dialog),
 * from the cached user, from shared preferences and from the rows the app stores. The logout test
 * runs pending services after each sign-in and after logout so that connection changes reach
 * StubServer before it is polled.
 */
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
import com.veltera.im.account.AccountTest;
import com.veltera.im.activity.MyEmotionActivity;
import com.veltera.im.activity.PayPassWordManagerActivity;
import com.veltera.im.activity.UserLoginActivity;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.im.main.ContactsActivity;
import com.veltera.im.main.SettingActivity;
import com.veltera.im.main.UpdatePasswordActivity;
import com.veltera.im.main.XxcMainActivity;
import com.veltera.im.messaging.MessagingTest;
import com.veltera.stub.server.StubServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import static com.veltera.im.messaging.MessagingTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsAndEmotionTest extends MainScreenTest {

    @Test
    public void settingsOpenThePasswordScreensAndClearTheCache() throws Exception {
        login("13910000051");
        // Started with an empty intent: the screen relies on the user that login cached, not on
        // extras.
        SettingActivity settings = start(SettingActivity.class, new Intent());
        tap(settings.findViewById(R.id.update_login_password));
        // getNextStartedActivity removes the intent it returns, so each later read sees the next
        // start in order.
        assertEquals(UpdatePasswordActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // Two taps queue two starts; the loop reads them oldest first, expecting type 1 from the
        // first tap and type 0 from the second.
        tap(settings.findViewById(R.id.setting_pay_password));
        tap(settings.findViewById(R.id.update_pay_password));
        for (int type = 1; type >= 0; type--) {
            Intent pay = shadowOf(settings).getNextStartedActivity();
            assertEquals(PayPassWordManagerActivity.class.getName(), pay.getComponent().getClassName());
            assertEquals(type, pay.getIntExtra("type", -1));
        }

        // Creates an empty file in the app's file path so that clearing the cache has something to
        // delete; the stream is closed at once.
        File cached = new File(FileUtils.getPath(), "picture.jpg");
        new FileOutputStream(cached).close();
        tap(settings.findViewById(R.id.clear_cache));
        // The confirmation opened by the tap is the most recent dialog Robolectric saw.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定清除缓存?", shadowOf(confirm).getMessage().toString());
        // Pressing the positive button starts the clearing; the test waits for the completion
        // toast before it checks that the file is gone.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast("清理完成");
        assertFalse(cached.exists());
    }

    /** Logs in on the login screen, opens the main screen and runs the services they asked for. */
    private UserInfo signIn(String phone) throws Exception {
        // Goes through the real login screen and reuses the main-screen intent it started, so the
        // main screen opens with the same extras as after a real login.
        Intent main = awaitStarted(AccountTest.login(phone, "secret1"));
        // Runs the services the login queued; the second call runs those the main screen queued.
        runServices();
        start(XxcMainActivity.class, main);
        runServices();
        // The user is read back from the cache, where the sign-in flow stored it.
        return (UserInfo) MsgCache.get(RuntimeEnvironment.getApplication()).getAsObject("user_info");
    }

    @Test
    public void logoutEndsTheChatAndPushConnectionsAndTheNextUserGetsHisNotices() throws Exception {
        // C only sends friend requests, so an account without the UI is enough; A and B are
        // registered here but sign in through the screens.
        UserInfo c = MessagingTest.account("13910000055");
        registerUser("13910000053", "secret1");
        registerUser("13910000054", "secret1");
        UserInfo a = signIn("13910000053");
        // Polls until StubServer sees both A's push and chat connections, so logout has live
        // connections to end.
        await(() -> StubServer.pushOnline(a.id) && StubServer.imOnline(a.id));

        SettingActivity settings = start(SettingActivity.class, new Intent());
        tap(settings.findViewById(R.id.logout));
        // Logout must start the login screen, drop the cached user and finish the settings screen.
        assertEquals(UserLoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertNull(MsgCache.get(settings).getAsObject("user_info"));
        assertTrue(settings.isFinishing());
        // A's chat and push connections end
        runServices();
        // The preceding runServices lets the services act on the logout; both connections must
        // then drop.
        await(() -> !StubServer.pushOnline(a.id) && !StubServer.imOnline(a.id));

        // B logs in in the same process; C's friend requests to A and B: only B's arrives, stored as his
        UserInfo b = signIn("13910000054");
        // B's push connection must be up before C sends, or the notice could not reach B.
        await(() -> StubServer.pushOnline(b.id));
        MessagingTest.post(APIUrls.URL_POST_FRIENDS_ADD_FRIENDS, c, "friendId", a.id, "info", "给A");
        MessagingTest.post(APIUrls.URL_POST_FRIENDS_ADD_FRIENDS, c, "friendId", b.id, "info", "给B");
        // Waits for B's notice row; the exact-list checks then show B has only his own request, A
        // has none and A stays offline.
        await(() -> rows("chat_recent", b.id, "msg_type").size() > 0);
        assertEquals(Collections.singletonList("msg_type=friends_notice msg_content=给B"), rows("chat_recent", b.id, "msg_type", "msg_content"));
        assertEquals(Collections.emptyList(), rows("chat_recent", a.id, "msg_type"));
        assertFalse(StubServer.pushOnline(a.id));
    }

    @Test
    public void stickerSetsTurnOffAndOnAndStaySoAfterARestart() {
        // The returned user's id keys the sticker preferences checked at the end.
        UserInfo me = login("13910000052");
        MyEmotionActivity emotion = start(MyEmotionActivity.class, new Intent());
        assertEquals("我的表情", ((TextView) emotion.findViewById(R.id.title)).getText().toString());
        // Turning a set off hides its row in the enabled list and shows it in the list of sets to
        // add.
        tap(emotion.findViewById(R.id.de_emotion_tu));
        assertEquals(View.GONE, emotion.findViewById(R.id.deTuLayout).getVisibility());
        assertEquals(View.VISIBLE, emotion.findViewById(R.id.addTuLayout).getVisibility());

        // A fresh instance must rebuild the state from storage: the set stays off and the other
        // two sets stay on.
        emotion = start(MyEmotionActivity.class, new Intent());
        assertEquals(View.VISIBLE, emotion.findViewById(R.id.addTuLayout).getVisibility());
        assertEquals(View.VISIBLE, emotion.findViewById(R.id.deNewLayout).getVisibility());
        assertEquals(View.VISIBLE, emotion.findViewById(R.id.deUpLayout).getVisibility());
        tap(emotion.findViewById(R.id.add_emotion_tu));
        assertEquals(View.VISIBLE, emotion.findViewById(R.id.deTuLayout).getVisibility());
        // Turning it back on stores "1" under the set's key for this user.
        assertEquals("1", SharedPreferencesUtils.getEmotionSP("emotion_tu", me.getId()));
    }

    @Test
    public void contactsOpensWithItsLayout() {
        // No login: the screen opens from an empty intent.
        ContactsActivity contacts = start(ContactsActivity.class, new Intent());
        ViewGroup content = contacts.findViewById(android.R.id.content);
        // The title is found by position, first child of the first child of the content view, so
        // it depends on the layout's nesting.
        assertEquals("通讯录", ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString());
    }
}
