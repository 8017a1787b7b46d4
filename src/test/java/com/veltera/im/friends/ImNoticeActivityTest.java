package com.veltera.im.friends;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.veltera.baseim.manager.IMChatManager;
import com.veltera.baseim.model.ChatMessage;
import com.veltera.im.R;
import com.veltera.im.WebViewActivity;
import com.veltera.im.activity.ImNoticeActivity;
import com.veltera.im.activity.SearchResultActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
        assertNotNull(empty);
    }
}
