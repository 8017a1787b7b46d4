/*
 * Tests the friend-request screen and the search path that leads to sending a request, driving
 * activities under Robolectric against StubServer and checking both the views and the server's
 * stored friend lists. The first test has three users send requests, waits for their three rows
 * and answers each one: one request was already accepted through the API, one is agreed and one is
 * refused. The second test goes from the screen's menu to the search screen, searches by phone and
 * by name, opens a hit's profile and sends a request, which shows up in the notice its target
 * receives. The helpers search, row and answer drive the search box, find a list row by nickname,
 * and tap a row's confirm button followed by a dialog button.
 */
package com.veltera.im.friends;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.veltera.baseim.model.UserInfo;
import com.veltera.im.R;
import com.veltera.im.activity.ApplyFriendActivity;
import com.veltera.im.activity.FriendUserInfoActivity;
import com.veltera.im.activity.SearchResultActivity;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.stub.server.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ApplyFriendActivityTest extends FriendsTest {

    @Test
    public void requestsListedAgreeMakesFriendsRefuseDoesNot() {
        UserInfo me = signIn(newUser("小美"));
        UserInfo amy = newUser("Amy");
        UserInfo carl = newUser("Carl");
        UserInfo dan = newUser("Dan");
        // Only Amy's request carries an info text, which her row is later expected to show; Carl
        // and Dan send none.
        call(amy, APIUrls.URL_POST_FRIENDS_ADD_FRIENDS, "friendId", me.id, "info", "我是Amy");
        call(carl, APIUrls.URL_POST_FRIENDS_ADD_FRIENDS, "friendId", me.id);
        call(dan, APIUrls.URL_POST_FRIENDS_ADD_FRIENDS, "friendId", me.id);

        final ApplyFriendActivity apply = start(ApplyFriendActivity.class, null);
        assertEquals("添加朋友", ((TextView) apply.findViewById(R.id.menu)).getText().toString());
        final RecyclerView list = (RecyclerView) apply.findViewById(R.id.recyclerView);
        // Rows are loaded asynchronously, and row() only scans attached children, so every request
        // row must be bound before any lookup by name.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() == 3;
            }
        });
        // Dan's request is handled elsewhere first: the server's refusal is shown
        call(me, APIUrls.URL_POST_NOTICE_AGREE_NOTICE, "nid", lastNotice(me).optString("id"));
        View danRow = row(list, "Dan");
        answer(danRow, AlertDialog.BUTTON_POSITIVE);
        awaitToast("该申请已处理");
        // The server refuses the already-handled request, and the row keeps its confirm button
        // visible rather than switching to a result marker.
        assertEquals(View.VISIBLE, danRow.findViewById(R.id.confirm).getVisibility());

        View amyRow = row(list, "Amy");
        assertEquals("我是Amy", ((TextView) amyRow.findViewById(R.id.info)).getText().toString());
        answer(amyRow, AlertDialog.BUTTON_POSITIVE);
        awaitToast("已加为好友");
        // Agreeing switches Amy's row to its agree marker; the row is found again by name instead
        // of reusing amyRow.
        assertEquals(View.VISIBLE, row(list, "Amy").findViewById(R.id.agree).getVisibility());
        // The friendship must be stored on both users' server records, not just on the user who
        // agreed.
        assertTrue(contains(StubServer.user(me.id).getAsJsonArray("friends"), amy.id));
        assertTrue(contains(StubServer.user(amy.id).getAsJsonArray("friends"), me.id));
        // Agreeing also writes a notice-type message from me to Amy into the local chat_history,
        // and its text names both users.
        assertEquals("小美已添加了Amy，现在可以聊天了。", first("SELECT msg_content FROM chat_history WHERE username=? AND msg_to=?"
                + " AND msg_content_type='notice'", me.id, amy.id));

        // The negative button refuses: the row shows its disagree marker and no friendship is
        // stored.
        answer(row(list, "Carl"), AlertDialog.BUTTON_NEGATIVE);
        awaitToast("已拒绝申请");
        assertEquals(View.VISIBLE, row(list, "Carl").findViewById(R.id.disagree).getVisibility());
        assertFalse(contains(StubServer.user(me.id).getAsJsonArray("friends"), carl.id));
    }

    @Test
    public void menuSearchesByPhoneAndNameAndTheHitsProfileSendsTheRequest() {
        UserInfo me = signIn(newUser("小美"));
        UserInfo xun = newUser("小寻");
        ApplyFriendActivity apply = start(ApplyFriendActivity.class, null);
        // Tapping the menu starts the search screen and finishes this one; awaitStarted yields the
        // Intent, which start then launches for real.
        click(apply, R.id.menu);
        SearchResultActivity screen = start(SearchResultActivity.class, awaitStarted(apply));
        assertTrue(apply.isFinishing());

        // A search by phone returns exactly one hit, and the first item is Xun's UserInfo.
        assertEquals(xun.id, ((UserInfo) search(screen, xun.phone, 1).getItemAtPosition(0)).getId());
        // An unknown name produces zero hits along with a not-found toast.
        search(screen, "查无此人", 0);
        awaitToast("没有找到该用户");
        // Clicking the single name hit starts the profile screen for that user.
        search(screen, "小寻", 1).performItemClick(null, 0, 0);

        final FriendUserInfoActivity profile = start(FriendUserInfoActivity.class, awaitStarted(screen));
        // The add button is tapped only after the profile has loaded, which shows as a non-empty
        // nickname.
        await(() -> ((TextView) profile.findViewById(R.id.nickName)).getText().length() > 0);
        click(profile, R.id.addFriend);
        awaitToast("已发送");
        // The newest notice Xun receives names me as the sender and has status "1".
        assertEquals(me.id, lastNotice(xun).optString("otherId"));
        assertEquals("1", lastNotice(xun).optString("status"));
    }

    /** Types the keyword, presses the keyboard's search key and waits for this many hits. */
    private static ListView search(SearchResultActivity screen, String keyword, int hits) {
        type(screen, R.id.et_search, keyword);
        ((TextView) screen.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final ListView list = (ListView) screen.findViewById(R.id.list);
        // Returns once the list holds exactly the expected count, so callers can read its items or
        // click them.
        await(() -> list.getCount() == hits);
        return list;
    }

    /**
     * Scans only the RecyclerView's attached children, so the named row must currently be laid
     * out; if no nickname matches, it throws an AssertionError that names the missing row.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.nickname)).getText().toString())) return row;
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * The row's confirm button opens an AlertDialog, and the given button of the latest dialog
     * answers it; in the test above, positive agrees and negative refuses.
     */
    private static void answer(View row, int button) {
        row.findViewById(R.id.confirm).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    }
}
