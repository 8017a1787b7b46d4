/*
 * Tests the contacts screen in a single run: friends sorted by letter with a total count, a
 * sidebar touch that scrolls to a letter, a tap that opens a profile, typing that filters the
 * list, and the new-friend entry that opens the request screen. Friendships are made with either
 * user asking, and Bob is created without one so that he is not listed.
 */
package com.veltera.im.friends;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veltera.baseim.model.UserInfo;
import com.veltera.im.R;
import com.veltera.im.activity.ApplyFriendActivity;
import com.veltera.im.activity.FriendListActivity;
import com.veltera.im.activity.FriendUserInfoActivity;
import com.veltera.im.adapter.ContactsAdapter;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FriendListActivityTest extends FriendsTest {

    @Test
    public void friendsByLetterSidebarJumpsTapOpensProfileSearchFilters() {
        UserInfo me = signIn(newUser("我"));
        befriend(newUser("Zoe"), me);
        UserInfo ming = newUser("明明");
        befriend(me, ming);
        befriend(newUser("amy"), me);
        // The ten Al names bring the total to thirteen friends: Zoe, Ming, amy and Al0 to Al9.
        for (int i = 0; i < 10; i++) befriend(me, newUser("Al" + i));
        newUser("Bob"); // not a friend

        final FriendListActivity list = start(FriendListActivity.class, new Intent().putExtra("userType", "type_chat_user"));
        final ListView listView = (ListView) list.findViewById(R.id.list);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return listView.getAdapter().getCount() == 15; // header + 13 + footer
            }
        });
        // The ListView wraps the ContactsAdapter to add a header and footer, so it is unwrapped to
        // index friends from 0.
        ContactsAdapter adapter = (ContactsAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
        // The expected order is amy at 0, the Al names ending with Al9 at 10, then 明明 under M at
        // 11 and Zoe at 12.
        assertEquals("amy", adapter.getItem(0).getName());
        assertEquals("Al9", adapter.getItem(10).getName());
        assertEquals("明明", adapter.getItem(11).getName()); // M: ming
        assertEquals("Zoe", adapter.getItem(12).getName());
        assertEquals("13位联系人", ((TextView) list.findViewById(R.id.tv_total)).getText().toString());

        // Before the jump, Zoe's row (list position 13 counting the header) is below the visible
        // area.
        assertTrue(listView.getLastVisiblePosition() < 13);
        View sidebar = list.findViewById(R.id.sidebar);
        float z = sidebar.getHeight() * 26.5f / 28; // "Z" in ↑ A..Z #
        long now = SystemClock.uptimeMillis();
        // A down-touch at x 5 and at the middle of the Z cell; for example, a sidebar 560 high
        // gives y = 560 × 26.5 / 28 = 530.
        sidebar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, z, 0));
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The jump counts as done once list position 13, Zoe's row, is visible.
                return listView.getLastVisiblePosition() >= 13;
            }
        });

        // ListView positions include the header, so position 12 is adapter item 11, Ming, as the
        // friendId check confirms.
        listView.performItemClick(null, 12, 0);
        Intent profile = awaitStarted(list);
        assertEquals(FriendUserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(ming.id, profile.getExtras().getString("friendId"));

        // Typing filters the adapter right away, leaving only Zoe.
        type(list, R.id.et_search, "Z");
        assertEquals(1, adapter.getCount());
        assertEquals("Zoe", adapter.getItem(0).getName());

        list.findViewById(R.id.newFriend).performClick();
        assertEquals(ApplyFriendActivity.class.getName(), awaitStarted(list).getComponent().getClassName());
    }
}
