/*
 * Tests the notices screen as it is reached from the chats tab: StubServer pushes notices over the
 * user's IM connection, and the screen lists them, deletes one for good, marks them read, loads
 * older ones on a pull at the bottom, opens a link, and copies or forwards a notice.
 * noticesFromChats runs the whole route, from login to the tapped conversation row, and returns
 * the Intent it started, which each test then launches itself. title waits for a position to be
 * bound before reading its title.
 */
package com.veltera.im.friends;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.veltera.baseim.model.UserInfo;
import com.veltera.im.R;
import com.veltera.im.WebViewActivity;
import com.veltera.im.activity.CreateGroupActivity;
import com.veltera.im.activity.ImNoticeActivity;
import com.veltera.im.activity.UserLoginActivity;
import com.veltera.im.account.AccountTest;
import com.veltera.im.activity.share.ShareChatListAvtivity;
import com.veltera.im.main.BigPlayGroundActivity;
import com.veltera.im.main.XxcMainActivity;
import com.veltera.im.mainscreen.MainScreenTest;
import com.veltera.im.messaging.MessagingTest;
import com.veltera.stub.server.StubServer;

import org.json.JSONObject;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ImNoticeActivityTest extends FriendsTest {

    /**
     * The user logs in and the app starts his IM connection (run here, as Android would); the
     * server sends him the notices, text and card in turns; the chats tab lists their conversation,
     * showing the last text, and a tap on it opens the notices screen: its Intent.
     */
    private Intent noticesFromChats(final UserInfo user, Object... textAndCard) throws Exception {
        // Logs in with the password every user gets from newUser, then starts the main screen the
        // login launched.
        UserLoginActivity login = AccountTest.login(user.getPhone(), "secret6");
        XxcMainActivity host = start(XxcMainActivity.class, awaitStarted(login));
        // Starts the IM connection; notices are sent only after the server reports the user
        // online.
        runServices();
        await(() -> StubServer.imOnline(user.id));
        // Arguments come in pairs: an even index holds the text and the next index holds the card
        // JsonObject.
        for (int i = 0; i < textAndCard.length; i += 2) {
            assertNotNull(StubServer.sendNotice(user.id, (String) textAndCard[i], (JsonObject) textAndCard[i + 1]));
        }
        // Waits until every notice sent has been stored locally, which is one row per pair.
        await(() -> rows("SELECT * FROM chat_history WHERE username=? AND msg_type='notice'", user.id) == textAndCard.length / 2);
        BigPlayGroundActivity chats = MainScreenTest.tab(BigPlayGroundActivity.class, host);
        final ListView list = chats.findViewById(R.id.chat_list);
        // The chats list holds two entries, and the notices conversation is at position 1.
        await(() -> list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(1, null, list);
        // The conversation row shows the text of the last pair sent.
        assertEquals(textAndCard[textAndCard.length - 2], ((TextView) row.findViewById(R.id.chatContent)).getText().toString());
        list.performItemClick(row, 1, 0);
        Intent notices = awaitStarted(chats);
        assertEquals(ImNoticeActivity.class.getName(), notices.getComponent().getClassName());
        return notices;
    }

    /**
     * RecyclerView binds rows lazily, so the helper waits for a holder at the position before
     * reading its title.
     */
    private static String title(RecyclerView list, int position) {
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.notice_title)).getText().toString();
    }

    @Test
    public void serverNoticesAreListedOpenedAndADeletedOneStaysGone() throws Exception {
        UserInfo ann = newUser("Ann");
        // Two notices are sent; their card titles are listed oldest first.
        Intent notices = noticesFromChats(ann, "通知1", StubServer.obj("title", "活动"), "通知2", StubServer.obj("title", "公告"));
        ImNoticeActivity screen = start(ImNoticeActivity.class, notices);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("活动", title(list, 0));
        assertEquals("公告", title(list, 1));

        assertTrue(list.findViewHolderForAdapterPosition(0).itemView.performLongClick());
        // The long-press dialog's third item deletes the notice.
        awaitDialog(R.id.ll_content3).findViewById(R.id.ll_content3).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        // Reopening with the same Intent still shows one notice, so the deletion was stored rather
        // than only removed from the view.
        RecyclerView reopened = (RecyclerView) start(ImNoticeActivity.class, notices).findViewById(R.id.recyclerView);
        assertEquals(1, reopened.getAdapter().getItemCount());
        assertEquals("公告", title(reopened, 0));
    }

    @Test
    public void newestNoticesShownReadLoadOlderAndOpenLink() throws Exception {
        UserInfo ann = newUser("Ann");
        // 52 slots hold 26 text-and-card pairs: 25 link notices followed by one picture notice.
        Object[] sent = new Object[52];
        for (int i = 1; i <= 25; i++) {
            sent[2 * i - 2] = "通知" + i;
            sent[2 * i - 1] = StubServer.obj("title", "通知" + i, "desc", "内容" + i, "redirect", "http://web.example/" + i);
        }
        sent[50] = "图文";
        sent[51] = StubServer.obj("title", "图文", "desc", "有图", "cover", "http://img/c.jpg");
        final ImNoticeActivity screen = start(ImNoticeActivity.class, noticesFromChats(ann, sent));
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerView);
        final RecyclerView.Adapter adapter = list.getAdapter();
        // The first load shows the newest 20 of the 26: 通知7 to 通知25 and the picture notice,
        // leaving 通知1 to 通知6 for later.
        assertEquals(20, adapter.getItemCount());
        // Opening the screen marks every notice as read in the local store.
        assertEquals(0, rows("SELECT * FROM chat_history WHERE username=? AND msg_state='unread'", ann.id));
        list.scrollToPosition(0);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.findViewHolderForAdapterPosition(0) != null;
            }
        });
        View oldest = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("通知7", ((TextView) oldest.findViewById(R.id.notice_title)).getText().toString());
        String time = first("SELECT msg_time FROM chat_history WHERE username=? AND msg_content='通知7'", ann.id);
        // The shown time is built from the stored msg_time: characters 5–6 are the month, 8–9 the
        // day, and 11–15 the hours and minutes.
        assertEquals(time.substring(5, 7) + "月" + time.substring(8, 10) + "日 " + time.substring(11, 16),
                ((TextView) oldest.findViewById(R.id.time)).getText().toString());
        // Tapping a link notice opens WebViewActivity with its redirect URL as the address.
        oldest.performClick();
        Intent web = awaitStarted(screen);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://web.example/7", web.getExtras().getString("address"));

        // the user's finger stops at the bottom twice before the older ones have loaded: they load once, above
        list.scrollToPosition(19);
        title(list, 19);
        // Two pulls at the bottom happen before the older notices have loaded.
        drag(list);
        drag(list);
        await(() -> adapter.getItemCount() >= 26);
        // After the first load, a pause and an idle main looper give any second load time to land,
        // so the exact count of 26 proves there was only one.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(26, adapter.getItemCount());
        // The last item is the picture notice, which has a cover and its own view type, 2.
        assertEquals(2, adapter.getItemViewType(25)); // the picture notice, the newest
        list.scrollToPosition(0);
        // The older notices are added above, so 通知1 is now at the top.
        assertEquals("通知1", title(list, 0));
    }

    /**
     * Simulates a one-second drag that moves the finger up 100 pixels, ending in an up event.
     */
    private static void drag(RecyclerView list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 50, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 50, 200, 0));
    }

    @Test
    public void longPressCopiesTheNoticeAndForwardsItToAFriend() throws Exception {
        final UserInfo ann = newUser("Ann"), bob = newUser("Bob");
        // They must be friends so that Bob appears among the forward targets.
        befriend(ann, bob);
        ImNoticeActivity screen = start(ImNoticeActivity.class, noticesFromChats(ann, "通知3", StubServer.obj("title", "活动")));
        // Bob's peer connection receives the forwarded message and is closed when the block ends.
        try (MessagingTest.Peer peer = new MessagingTest.Peer(bob)) {
            final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerView);
            await(() -> list.findViewHolderForAdapterPosition(0) != null);
            View row = list.findViewHolderForAdapterPosition(0).itemView;
            assertTrue(row.performLongClick());
            // The first dialog item copies the notice text to the clipboard.
            awaitDialog(R.id.ll_content1).findViewById(R.id.ll_content1).performClick();
            ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals("通知3", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

            assertTrue(row.performLongClick());
            // The second dialog item forwards: it starts the share screen, which starts the friend
            // picker for a result.
            awaitDialog(R.id.ll_content2).findViewById(R.id.ll_content2).performClick();
            ShareChatListAvtivity forward = start(ShareChatListAvtivity.class, awaitStarted(screen));
            Intent choose = shadowOf(forward).getNextStartedActivityForResult().intent;
            CreateGroupActivity pick = start(CreateGroupActivity.class, choose);
            final ListView friends = (ListView) pick.findViewById(R.id.list);
            await(() -> friends.getAdapter().getCount() > 2);
            // Picks the list item at position 1, which the final check shows to be Bob.
            friends.performItemClick(null, 1, 0);
            click(pick, R.id.add_emotion_up);
            // Passes the picker's result back to the share screen, which sends the message and
            // shows a success toast.
            shadowOf(forward).receiveResult(choose, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
            awaitToast("转发成功");
            JSONObject sent = peer.next("message").getJSONObject("message");
            // The message Bob receives is from Ann to Bob, with the notice text as its content.
            assertEquals(ann.id + " " + bob.id + " 通知3", sent.getString("fromuser") + " " + sent.getString("touser") + " " + sent.getString("content"));
        }
    }
}
