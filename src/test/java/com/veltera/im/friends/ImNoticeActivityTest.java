package com.veltera.im.friends;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.veltera.baseim.manager.IMChatManager;
import com.veltera.baseim.model.ChatMessage;
import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.service.xingxingcao.ImSocketService;
import com.veltera.im.R;
import com.veltera.im.WebViewActivity;
import com.veltera.im.activity.CreateGroupActivity;
import com.veltera.im.activity.ImNoticeActivity;
import com.veltera.im.activity.SearchResultActivity;
import com.veltera.im.activity.share.ShareChatListAvtivity;
import com.veltera.im.messaging.MessagingTest;
import com.veltera.stub.server.StubServer;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ImNoticeActivityTest extends FriendsTest {

    private static ImNoticeActivity startChat(String master, String friend) {
        SearchResultActivity caller = Robolectric.buildActivity(SearchResultActivity.class).setup().get();
        ImNoticeActivity.startChat(caller, master, "", "notice", friend, "助手", "");
        return start(ImNoticeActivity.class, shadowOf(caller).getNextStartedActivityForResult().intent);
    }

    private static void notice(String master, String from, int i, String extra) {
        ChatMessage cm = new ChatMessage();
        cm.setMaster(master);
        cm.setFromuser(from);
        cm.setTouser(master);
        cm.setType("notice");
        cm.setMsgState("unread");
        cm.setTime(String.format("2024-05-%02d 10:00:00", i));
        cm.setExtra(extra);
        cm.setContent("通知" + i);
        IMChatManager.getInstance(RuntimeEnvironment.getApplication()).SaveChatMessage(cm);
    }

    @Test
    public void newestNoticesShownReadLoadOlderAndOpenLink() {
        for (int i = 1; i <= 25; i++) {
            notice("u1", "sys", i, "{\"title\":\"通知" + i + "\",\"desc\":\"内容" + i + "\",\"redirect\":\"http://web.example/" + i + "\"}");
        }
        notice("u1", "sys", 26, "{\"title\":\"图文\",\"desc\":\"有图\",\"cover\":\"http://img/c.jpg\"}");
        notice("u2", "sys", 1, "{\"title\":\"别人的\"}");

        final ImNoticeActivity screen = startChat("u1", "sys");
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerView);
        final RecyclerView.Adapter adapter = list.getAdapter();
        assertEquals(20, adapter.getItemCount());
        assertEquals(0, rows("SELECT * FROM chat_history WHERE username='u1' AND msg_state='unread'"));
        list.scrollToPosition(0);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.findViewHolderForAdapterPosition(0) != null;
            }
        });
        View oldest = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("通知7", ((TextView) oldest.findViewById(R.id.notice_title)).getText().toString());
        assertEquals("05月07日 10:00", ((TextView) oldest.findViewById(R.id.time)).getText().toString());
        oldest.performClick();
        Intent web = awaitStarted(screen);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://web.example/7", web.getExtras().getString("address"));

        list.smoothScrollToPosition(19);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return adapter.getItemCount() == 26;
            }
        });
        assertEquals(2, adapter.getItemViewType(19)); // the picture notice
        list.scrollToPosition(25);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.findViewHolderForAdapterPosition(25) != null;
            }
        });
        assertEquals("通知6", ((TextView) list.findViewHolderForAdapterPosition(25).itemView.findViewById(R.id.notice_title)).getText().toString());

        ImNoticeActivity empty = startChat("u1", "nobody");
        assertEquals(View.VISIBLE, empty.findViewById(R.id.emptyView).getVisibility());
    }

    @Test
    public void longPressCopiesTheNoticeAndForwardsItToAFriend() throws Exception {
        final UserInfo ann = signIn(newUser("Ann")), bob = newUser("Bob");
        befriend(ann, bob);
        notice(ann.id, "sys", 3, "{\"title\":\"活动\"}");
        ServiceController<ImSocketService> im = Robolectric.buildService(ImSocketService.class).create().startCommand(0, 1);
        try (MessagingTest.Peer peer = new MessagingTest.Peer(bob)) {
            await(() -> StubServer.imOnline(ann.id));
            ImNoticeActivity screen = startChat(ann.id, "sys");
            final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerView);
            await(() -> list.findViewHolderForAdapterPosition(0) != null);
            View row = list.findViewHolderForAdapterPosition(0).itemView;
            assertTrue(row.performLongClick());
            awaitDialog(R.id.ll_content1).findViewById(R.id.ll_content1).performClick();
            ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals("通知3", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

            assertTrue(row.performLongClick());
            awaitDialog(R.id.ll_content2).findViewById(R.id.ll_content2).performClick();
            ShareChatListAvtivity forward = start(ShareChatListAvtivity.class, awaitStarted(screen));
            Intent choose = shadowOf(forward).getNextStartedActivityForResult().intent;
            CreateGroupActivity pick = start(CreateGroupActivity.class, choose);
            final ListView friends = (ListView) pick.findViewById(R.id.list);
            await(() -> friends.getAdapter().getCount() > 2);
            friends.performItemClick(null, 1, 0);
            click(pick, R.id.add_emotion_up);
            shadowOf(forward).receiveResult(choose, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
            awaitToast("转发成功");
            JSONObject sent = peer.next("message").getJSONObject("message");
            assertEquals(ann.id + " " + bob.id + " 通知3", sent.getString("fromuser") + " " + sent.getString("touser") + " " + sent.getString("content"));
        } finally {
            im.destroy();
        }
    }
}
