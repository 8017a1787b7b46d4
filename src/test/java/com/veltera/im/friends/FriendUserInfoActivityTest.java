/*
 * Tests the profile screen for friends and strangers: the shown fields, navigation to gallery,
 * album, remark editing and chat, a load cancelled before the reply, an add-friend request, and
 * blocking and deleting from the menu. The static helpers open, menu and confirm are shared: open
 * waits for loaded data, menu picks an item from the profile's popup, and confirm accepts the
 * latest dialog, and BlockFriendsActivityTest also imports confirm. The delete test also checks
 * that local chat rows are removed, that a delete broadcast is sent and that an open chat screen
 * closes.
 */
package com.veltera.im.friends;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.veltera.baseim.manager.DBManager;
import com.veltera.baseim.manager.IMChatManager;
import com.veltera.baseim.model.ChatMessage;
import com.veltera.baseim.model.UserInfo;
import com.veltera.im.R;
import com.veltera.im.activity.FriendUserInfoActivity;
import com.veltera.im.activity.IMChatActivity;
import com.veltera.im.activity.IMGalleryActivity;
import com.veltera.im.activity.ShowAlbumActivity;
import com.veltera.im.activity.UpdateInfoActivity;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.stub.server.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FriendUserInfoActivityTest extends FriendsTest {

    /**
     * Starts any activity that takes a friendId extra and returns once loadedView has text, which
     * marks that the server reply has been shown.
     */
    static <T extends Activity> T open(Class<T> type, UserInfo user, final int loadedView) {
        final T screen = start(type, new Intent().putExtra("friendId", user.id));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) screen.findViewById(loadedView)).getText().length() > 0;
            }
        });
        return screen;
    }

    /** Opens the profile's menu and taps one of its items. */
    static void menu(Activity screen, int item) {
        click(screen, R.id.ivmenu);
        // The menu is a popup window; the latest popup of the application is searched for the item
        // id.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    static void confirm() {
        // Accepts the latest AlertDialog, which is used for confirming block, delete and the
        // blacklist actions.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void friendProfileOpensGalleryAlbumAndChatTitledWithTheNewRemark() {
        UserInfo me = signIn(newUser("我"));
        UserInfo lily = newUser("Lily");
        // Gives Lily a sex code of "2", an age, a constellation, an info text and four
        // comma-separated cover URLs for the profile to display.
        call(lily, APIUrls.URL_POST_USER_UPDATE_USER, "sex", "2", "age", "20", "constellation", "天秤座",
                "info", "你好", "cover", "http://img/1.jpg,http://img/2.jpg,http://img/3.jpg,http://img/4.jpg");
        befriend(me, lily);

        FriendUserInfoActivity profile = open(FriendUserInfoActivity.class, lily, R.id.nickName);
        assertEquals("Lily", ((TextView) profile.findViewById(R.id.icon_nickName)).getText().toString());
        // Sex code "2" is displayed as 女.
        assertEquals("女", ((TextView) profile.findViewById(R.id.sex)).getText().toString());
        // Age and constellation are joined as "<age>岁", two spaces, then the constellation.
        assertEquals("20岁  天秤座", ((TextView) profile.findViewById(R.id.age_constellation)).getText().toString());
        // The label counts all four covers while the preview RecyclerView holds three; the album
        // Intent later carries all four.
        assertEquals("4张", ((TextView) profile.findViewById(R.id.album_number)).getText().toString());
        assertEquals(3, ((RecyclerView) profile.findViewById(R.id.customRv)).getAdapter().getItemCount());
        // For a friend, the add button is hidden and the message button is shown; the stranger
        // test expects the reverse.
        assertEquals(View.GONE, profile.findViewById(R.id.addFriend).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.sendMsg).getVisibility());

        click(profile, R.id.avatar);
        Intent gallery = awaitStarted(profile);
        assertEquals(IMGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery's "data" extra is a list whose first element is a list of ChatMessage, and
        // the first message's URL is the avatar icon.
        assertEquals(lily.icon, ((List<ChatMessage>) gallery.getExtras().getParcelableArrayList("data").get(0)).get(0).getUrl());
        click(profile, R.id.album);
        Intent album = awaitStarted(profile);
        assertEquals(ShowAlbumActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(4, album.getExtras().getStringArrayList("mAlbumlist").size());

        // The remark menu item opens UpdateInfoActivity for this friend; the simulated result
        // carries the new remark.
        menu(profile, R.id.remark);
        Intent edit = awaitStarted(profile);
        assertEquals(UpdateInfoActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("remark", edit.getExtras().getString("type"));
        assertEquals(lily.id, edit.getExtras().getString("friendId"));
        shadowOf(profile).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("remark", "莉莉"));

        click(profile, R.id.sendMsg);
        Intent chat = awaitStarted(profile);
        assertEquals(IMChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("friend", chat.getExtras().getString("chat_type"));
        assertEquals(lily.id, chat.getExtras().getString("chat_friend"));
        // The new remark from the edit result is passed to the chat as the friend's nick, in place
        // of the name.
        assertEquals("莉莉", chat.getExtras().getString("chat_friendNick"));
        // Starting the chat finishes the profile.
        assertTrue(profile.isFinishing());
    }

    @Test
    public void avatarTappedAfterTheLoadWasCancelledOpensNothing() {
        signIn(newUser("我"));
        String kim = newUser("Kim").id;
        // The executor drops every AsyncTask, so the profile's load never finishes and its
        // progress dialog stays open.
        ShadowPausedAsyncTask.overrideExecutor(task -> { }); // the reply is still on its way
        FriendUserInfoActivity profile = start(FriendUserInfoActivity.class, new Intent().putExtra("friendId", kim));
        // Pressing back on the progress dialog cancels the load before any data has arrived.
        ShadowDialog.getLatestDialog().onBackPressed();
        click(profile, R.id.avatar);
        // With no data loaded, an avatar tap starts no activity.
        assertNull(shadowOf(profile).getNextStartedActivity());
    }

    @Test
    public void strangerCanBeAskedToBeAFriend() {
        UserInfo me = signIn(newUser("我"));
        UserInfo tom = newUser("Tom");
        FriendUserInfoActivity profile = open(FriendUserInfoActivity.class, tom, R.id.nickName);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.addFriend).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.sendMsg).getVisibility());
        click(profile, R.id.addFriend);
        // Sending the request from a stranger's profile shows a sent toast, finishes the screen,
        // and leaves Tom a notice from me with status "1".
        awaitToast("已发送");
        assertTrue(profile.isFinishing());
        assertEquals(me.id, lastNotice(tom).optString("otherId"));
        assertEquals("1", lastNotice(tom).optString("status"));
    }

    @Test
    public void blockMovesToBlacklistAndDeleteRemovesFriendAndLocalChat() {
        UserInfo me = signIn(newUser("我"));
        UserInfo sam = newUser("Sam");
        UserInfo ann = newUser("Ann");
        befriend(sam, me);
        befriend(ann, me);

        FriendUserInfoActivity profile = open(FriendUserInfoActivity.class, sam, R.id.nickName);
        menu(profile, R.id.block);
        confirm();
        // Blocking finishes the profile and adds Sam to the server blacklist and to one local
        // blacklist row.
        awaitToast("拉黑成功");
        assertTrue(profile.isFinishing());
        assertTrue(contains(StubServer.user(me.id).getAsJsonArray("blacklist"), sam.id));
        assertEquals(1, DBManager.getInstance().getBlacklist().queryThread(me.id, sam.id).size());

        // A saved unread message from Ann gives the delete local chat rows to remove.
        ChatMessage cm = new ChatMessage();
        cm.setMaster(me.id);
        cm.setFromuser(ann.id);
        cm.setTouser(me.id);
        cm.setType("friend");
        cm.setContent("hi");
        cm.setMsgState("unread");
        IMChatManager.getInstance(RuntimeEnvironment.getApplication()).SaveChatMessage(cm);
        // A one-element array so the anonymous receiver can report back to the test.
        final boolean[] deleted = new boolean[1];
        // Registers for the local broadcast that the delete is expected to send.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                deleted[0] = true;
            }
        }, new IntentFilter("CHAT_DELETE_MESSAGE"));
        assertEquals(1, rows("SELECT * FROM chat_history WHERE username=? AND msg_from=?", me.id, ann.id));
        // An open chat screen, used to check that deleting the friend finishes it.
        IMChatActivity chat = Robolectric.buildActivity(IMChatActivity.class).setup().get();

        profile = open(FriendUserInfoActivity.class, ann, R.id.nickName);
        menu(profile, R.id.delete);
        confirm();
        awaitToast("删除成功");
        assertFalse(contains(StubServer.user(me.id).getAsJsonArray("friends"), ann.id));
        assertFalse(contains(StubServer.user(ann.id).getAsJsonArray("friends"), me.id));
        // The delete sent the broadcast, closed the chat and removed Ann from both friend lists
        // and from the local history and recent-chat tables.
        assertTrue(deleted[0]);
        assertTrue(chat.isFinishing());
        assertEquals(0, rows("SELECT * FROM chat_history WHERE username=? AND msg_from=?", me.id, ann.id));
        assertEquals(0, rows("SELECT * FROM chat_recent WHERE username=? AND msg_from=?", me.id, ann.id));
    }
}
