/*
 * Checks that the friend-notice poller is already running when the app starts and that one new
 * friend request becomes one unread friends_notice row in chat_recent plus one "apply_friends"
 * local broadcast. It also checks that polls finding nothing newer add nothing, and that a later
 * request is picked up. The tick helper restarts polling and waits until the stored
 * Notice_Friends_Index equals a given notice id, which shows that a poll has run and seen that
 * notice. The test lowers the static MESSAGE_TIME_PERIOD to 50 ms and restores 30 s in finally,
 * then ticks once more so the poller ends caught up with the latest notice.
 */
package com.veltera.im.friends;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.utils.SharedPreferencesUtils;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.im.manager.MessageCenterManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MessageCenterManagerTest extends FriendsTest {

    /** Restarts the poll, whose first tick runs at once, and waits until it has looked. */
    private static void tick(final UserInfo user, final String index) {
        // Polling is stopped before it is started so that the immediate first tick runs now,
        // instead of after a full period.
        MessageCenterManager.getInstance().stopPolling();
        MessageCenterManager.getInstance().startPolling();
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The test waits on the stored index rather than on a broadcast, because a poll
                // that finds nothing new sends no broadcast but still records the index.
                return index.equals(SharedPreferencesUtils.getNoticeFriendsIndex(user.id, "Notice_Friends_Index"));
            }
        });
    }

    @Test
    public void startedWithTheAppAndANewRequestBecomesOneUnreadNotice() {
        // This runs before any sign-in, so polling must already be running once the app is up.
        assertTrue(MessageCenterManager.getInstance().isRunning());
        UserInfo me = signIn(newUser("我"));
        UserInfo eve = newUser("Eve");
        // A one-element array lets the anonymous receiver increment a count that the test method
        // can read.
        final int[] broadcasts = new int[1];
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                broadcasts[0]++;
            }
        }, new IntentFilter("apply_friends"));

        call(eve, APIUrls.URL_POST_FRIENDS_ADD_FRIENDS, "friendId", me.id, "info", "加个好友");
        // This is the id of my newest notice, which tick waits to see stored as the index.
        String id = lastNotice(me).optString("id");
        tick(me, id);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return broadcasts[0] == 1;
            }
        });
        String recent = "SELECT msg_unread_count FROM chat_recent WHERE username=? AND msg_type='friends_notice'";
        assertEquals("1", first(recent, me.id));
        assertEquals("加个好友", first("SELECT msg_content FROM chat_recent WHERE username=? AND msg_type='friends_notice'", me.id));

        // every 50 ms for a while: nothing newer, nothing added; then a new request is picked up
        MessageCenterManager.MESSAGE_TIME_PERIOD = 50;
        // The period is a static field shared by every user of the manager, so the finally block
        // must put back 30 s.
        try {
            // Polling is restarted so that the new 50 ms period takes effect.
            tick(me, id);
            // At 50 ms per poll, 600 ms allows about a dozen polls, and none of them may change
            // the unread count or the broadcast count.
            final long until = System.currentTimeMillis() + 600;
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return System.currentTimeMillis() > until;
                }
            });
            assertEquals("1", first(recent, me.id));
            assertEquals(1, broadcasts[0]);
            // Frank sends no info, so the expected content is the default text built from his
            // name.
            call(newUser("Frank"), APIUrls.URL_POST_FRIENDS_ADD_FRIENDS, "friendId", me.id);
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return broadcasts[0] == 2;
                }
            });
            assertEquals("2", first(recent, me.id));
            assertEquals("Frank请求添加你为好友", first("SELECT msg_content FROM chat_recent WHERE username=? AND msg_type='friends_notice'", me.id));
        } finally {
            MessageCenterManager.MESSAGE_TIME_PERIOD = 30 * 1000;
            // Ticking to Frank's notice id leaves the 30 s poller caught up, so no notice carries
            // over into the next test.
            tick(me, lastNotice(me).optString("id"));
        }
    }
}
