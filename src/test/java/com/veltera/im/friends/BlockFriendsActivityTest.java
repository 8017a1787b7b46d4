/*
 * Tests the blacklist screen: two friends are blocked through the API, then one is restored and
 * one deleted from the screen, with the results checked on StubServer and in the local blacklist
 * table. openAndTap does each round by opening the screen, waiting for the expected number of
 * entries, tapping an entry, choosing a popup item and confirming the dialog. The restore finishes
 * the screen, so the delete round opens a fresh one.
 */
package com.veltera.im.friends;

import android.widget.ListView;

import com.veltera.baseim.manager.DBManager;
import com.veltera.baseim.model.UserInfo;
import com.veltera.im.R;
import com.veltera.im.activity.BlockFriendsActivity;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.stub.server.StubServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static com.veltera.im.friends.FriendUserInfoActivityTest.confirm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BlockFriendsActivityTest extends FriendsTest {

    /**
     * Waits until the list holds exactly count entries before tapping, so position refers to a
     * loaded entry; returns the screen so callers can check its title or whether it is finishing.
     */
    private static BlockFriendsActivity openAndTap(final int count, int position, int item) {
        BlockFriendsActivity block = start(BlockFriendsActivity.class, null);
        final ListView list = (ListView) block.findViewById(R.id.list);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == count;
            }
        });
        list.performItemClick(null, position, 0);
        // The entry tap shows a popup window, and the latest popup of the application is searched
        // for the item id (restore or delete).
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        // Taps the positive button of the confirmation dialog that the popup item opened.
        confirm();
        return block;
    }

    @Test
    public void blacklistShownRestoreAndDeleteUpdateServerAndLocalList() {
        UserInfo me = signIn(newUser("我"));
        UserInfo bo = newUser("Bo");
        UserInfo cy = newUser("Cy");
        // Each user becomes a friend before being blocked, so the blacklist starts with two
        // entries.
        befriend(bo, me);
        befriend(cy, me);
        call(me, APIUrls.URL_POST_FRIENDS_BLOCK_FRIENDS, "friendId", bo.id);
        call(me, APIUrls.URL_POST_FRIENDS_BLOCK_FRIENDS, "friendId", cy.id);

        // Bo is expected at position 0 of the two entries, so the restore applies to him.
        BlockFriendsActivity block = openAndTap(2, 0, R.id.restore);
        assertEquals("通信录黑名单", ((android.widget.TextView) block.findViewById(R.id.title)).getText().toString());
        awaitToast("解除成功");
        // A successful restore finishes the screen.
        assertTrue(block.isFinishing());
        // Restoring moves Bo back into friends on the server and removes him from both the server
        // and local blacklists, while Cy's local entry stays.
        assertTrue(contains(StubServer.user(me.id).getAsJsonArray("friends"), bo.id));
        assertFalse(contains(StubServer.user(me.id).getAsJsonArray("blacklist"), bo.id));
        assertEquals(0, DBManager.getInstance().getBlacklist().queryThread(me.id, bo.id).size());
        assertEquals(1, DBManager.getInstance().getBlacklist().queryThread(me.id, cy.id).size());

        // The reopened screen lists only Cy, so position 0 is Cy and this time the delete item is
        // chosen.
        block = openAndTap(1, 0, R.id.delete);
        awaitToast("删除成功");
        assertFalse(contains(StubServer.user(me.id).getAsJsonArray("blacklist"), cy.id));
        // Deleting from the blacklist also removes me from Cy's own friend list on the server.
        assertFalse(contains(StubServer.user(cy.id).getAsJsonArray("friends"), me.id));
        assertEquals(0, DBManager.getInstance().getBlacklist().queryThread(me.id, cy.id).size());
    }
}
