/*
 * Drives the chat tab BigPlayGroundActivity inside the main host screen. Its list has a header at
 * position 0, carrying the chat-square, friend and notice controls, followed by recent
 * conversations read from the chat_recent table. Each test logs in a distinct number and seeds
 * messages through IMChatManager. It then opens the tab and polls with await, because the list and
 * database change asynchronously. The helpers build an unread message addressed to the user and
 * read a conversation's unread count straight from the database. That lets tests check that
 * opening a chat clears the count and that deleting it removes the row. The last test turns
 * System.exit into an exception by installing a temporary SecurityManager.
 */
package com.veltera.im.mainscreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.veltera.baseim.manager.IMChatManager;
import com.veltera.baseim.model.ChatMessage;
import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.utils.ChatDBHelper;
import com.veltera.im.R;
import com.veltera.im.activity.FriendListActivity;
import com.veltera.im.activity.IMChatActivity;
import com.veltera.im.citypicker.CityPickerActivity;
import com.veltera.im.citypicker.model.City;
import com.veltera.im.citypicker.model.CityZoon;
import com.veltera.im.citypicker.model.Provincial;
import com.veltera.im.main.BigPlayGroundActivity;
import com.veltera.im.main.XxcMainActivity;
import com.veltera.stub.server.StubServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class BigPlayGroundActivityTest extends MainScreenTest {

    /**
     * Builds one incoming unread message from the given sender to the logged-in user, who is also
     * the master; type selects the conversation kind, e.g. "friend" or "friends_notice".
     */
    private static ChatMessage message(UserInfo me, String from, String nick, String type) {
        ChatMessage cm = new ChatMessage();
        cm.setMaster(me.getId());
        cm.setFromuser(from);
        cm.setFromusernick(nick);
        cm.setTouser(me.getId());
        cm.setType(type);
        cm.setContent("你好");
        // The time is text in yyyy-MM-dd HH:mm:ss form, taken from the clock at call time.
        cm.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        cm.setMsgState("unread");
        return cm;
    }

    /** The row's unread count in chat_recent, or -1 when the conversation is gone. */
    private static int unread(UserInfo me, String type) {
        // Opens its own ChatDBHelper on the application to query the same database as the app.
        // Cursor and helper are both closed before returning, so each await poll opens and
        // releases its own connection.
        ChatDBHelper helper = new ChatDBHelper(RuntimeEnvironment.getApplication());
        Cursor cur = helper.getReadableDatabase()
                .rawQuery("SELECT msg_unread_count FROM chat_recent WHERE username=? AND msg_type=?", new String[]{me.getId(), type});
        // moveToFirst is false when no row matches, which is how a deleted conversation reads as
        // -1 rather than 0.
        int n = cur.moveToFirst() ? cur.getInt(0) : -1;
        cur.close();
        helper.close();
        return n;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The xhdpi qualifier fixes the density, so the badge's text size and the title_size_12
     * dimension are resolved on the same density and can be compared in pixels.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void recentConversationOpensAndDeletesAfterItsConfirm() {
        final UserInfo me = login("13910000011");
        IMChatManager.getInstance(RuntimeEnvironment.getApplication()).SaveChatMessage(message(me, "20001", "小明", "friend"));
        BigPlayGroundActivity bpg = tab(BigPlayGroundActivity.class, host());
        final ListView list = bpg.findViewById(R.id.chat_list);
        // A count of 2 is the header row plus the one seeded conversation.
        await(new Callable<Boolean>() {
            public Boolean call() { return list.getAdapter().getCount() == 2; }
        });
        // Position 1 is the first conversation, because position 0 is always the header.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("小明", text(row, R.id.nickname));
        assertEquals("你好", text(row, R.id.chatContent));
        assertEquals("1", text(row, R.id.unread_tip));
        // The text sizes are compared in pixels with a tolerance of 1.
        assertEquals(bpg.getResources().getDimension(R.dimen.title_size_12), ((TextView) row.findViewById(R.id.unread_tip)).getTextSize(), 1f);

        list.performItemClick(row, 1, 0);
        Intent chat = awaitStarted(bpg);
        assertEquals(IMChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("friend", chat.getStringExtra("chat_type"));
        assertEquals("20001", chat.getStringExtra("chat_friend"));
        assertEquals("小明", chat.getStringExtra("chat_friendNick"));
        // Opening the chat marks it read; the database update is polled because it can land after
        // the start.
        await(new Callable<Boolean>() {
            public Boolean call() { return unread(me, "friend") == 0; }
        });

        // The long-press listener is called directly with position 1.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("\n删除该聊天", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(new Callable<Boolean>() {
            // A delete must do both things: remove the chat_recent row, so unread reads -1, and
            // shrink the list back to the header alone.
            public Boolean call() { return unread(me, "friend") == -1 && list.getAdapter().getCount() == 1; }
        });
    }

    @Test
    public void enterOnTheFocusedChatsListOpensNoHeaderRow() {
        login("13910000014");
        BigPlayGroundActivity bpg = tab(BigPlayGroundActivity.class, host());
        // Focus is put on the chat list so that Enter pressed in the window reaches it; with no
        // conversations only the header is there, and nothing may be started.
        assertTrue(bpg.findViewById(R.id.chat_list).requestFocus());
        View window = bpg.getWindow().getDecorView();
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertNull(shadowOf(bpg).getNextStartedActivity());
    }

    @Test
    public void chatSquareAsksForTheDistrictThenJoinsItsGroup() {
        UserInfo me = login("13910000012");
        XxcMainActivity host = host();
        BigPlayGroundActivity bpg = tab(BigPlayGroundActivity.class, host);
        ListView list = bpg.findViewById(R.id.chat_list);
        View header = list.getAdapter().getView(0, null, list);
        // With no district chosen yet, the first tap has the host start the city picker for a
        // result with request code 100.
        tap(header.findViewById(R.id.chatSquare));
        ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(CityPickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(100, pick.requestCode);
        // Discards the host's next plain started activity, so it cannot be taken for a later
        // start.
        shadowOf(host).getNextStartedActivity();

        // The result carries City and CityZoon objects plus a JSON string with the same ids; the
        // tab shows the area name.
        City city = new City("440100", "广州市", "guangzhou", "2", "440000");
        CityZoon zoon = new CityZoon("440106", "天河区", city, Provincial.getInstanceFromJson(null));
        shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("city", city).putExtra("cityZoon", zoon)
                .putExtra("result", "{\"cityId\":\"440100\",\"cityName\":\"广州市\",\"areaId\":\"440106\",\"areaName\":\"天河区\"}"));
        // Runs the posted work so the district label has been updated before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("天河区", ((TextView) bpg.findViewById(R.id.city_zoon)).getText().toString());
        // With a district now set, the second tap joins that district's chat-square group instead
        // of asking again.
        tap(header.findViewById(R.id.chatSquare));

        Intent chat = awaitStarted(bpg);
        assertEquals(IMChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("group", chat.getStringExtra("chat_type"));
        String cgid = chat.getStringExtra("chat_friend");
        // StubServer.group returns the stored group JSON; its name is the area name followed by
        // the chat-square suffix.
        assertEquals("天河区聊天广场", StubServer.group(cgid).get("name").getAsString());
        List<String> members = new ArrayList<>();
        for (JsonElement u : StubServer.group(cgid).getAsJsonArray("userInfos")) members.add(u.getAsJsonObject().get("id").getAsString());
        assertTrue(members.contains(me.getId()));
    }

    @Test
    public void friendsOpenWithTheNoticeDotClearedAndBackTwiceLeaves() {
        final UserInfo me = login("13910000013");
        // A friends notice is saved through saveFriendsNoticetoRecent. It shows as the header's
        // dot, not as a list row, which is why the count at 505 stays 1.
        IMChatManager.getInstance(RuntimeEnvironment.getApplication()).saveFriendsNoticetoRecent(message(me, "20002", "小红", "friends_notice"));
        BigPlayGroundActivity bpg = tab(BigPlayGroundActivity.class, host());
        ListView list = bpg.findViewById(R.id.chat_list);
        final View header = list.getAdapter().getView(0, null, list);
        await(new Callable<Boolean>() {
            public Boolean call() { return header.findViewById(R.id.notice_tip).getVisibility() == View.VISIBLE; }
        });
        assertEquals(1, list.getAdapter().getCount());

        tap(header.findViewById(R.id.friend));
        // Checked before awaitStarted, so the dot must be hidden synchronously within the tap.
        assertEquals(View.GONE, header.findViewById(R.id.notice_tip).getVisibility());
        Intent friends = awaitStarted(bpg);
        assertEquals(FriendListActivity.class.getName(), friends.getComponent().getClassName());
        assertEquals("type_chat_user", friends.getStringExtra("userType"));
        // The notice's unread count is reset, but its row is kept: 0, not -1.
        assertEquals(0, unread(me, "friends_notice"));

        final List<String> sent = new ArrayList<>();
        LocalBroadcastManager.getInstance(bpg).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) { sent.add(intent.getAction()); }
        }, new IntentFilter("ACTION_REFRESH_LIST"));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back only shows the toast and reports the key as handled.
        assertTrue(bpg.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        awaitToast("再按一次退出应用");
        // The previous manager is restored in finally, so later tests run with exit allowed again.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // All permission checks pass; only checkExit throws, carrying the status so that exit
            // code 0 can be asserted.
            public void checkPermission(Permission perm) { }
            public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            bpg.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            fail("the second back leaves the app");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // The refresh broadcast is polled because it may arrive after the exit attempt.
        await(new Callable<Boolean>() {
            public Boolean call() { return sent.contains("ACTION_REFRESH_LIST"); }
        });
    }
}
