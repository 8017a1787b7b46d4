package com.veltera.im.messaging;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import com.veltera.baseim.model.UserInfo;
import com.veltera.im.R;
import com.veltera.im.activity.IMChatActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class IMChatActivityTest extends MessagingTest {

    private static IMChatActivity openChat(UserInfo me, String type, String target, String name) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        IMChatActivity.startChat(from, me.id, me.icon, type, target, name, "");
        return start(IMChatActivity.class, shadowOf(from).getNextStartedActivity());
    }

    @Test
    public void textReachesFriendAndReplyIsStoredAndShown() throws Exception {
        UserInfo b = account("13900000102");
        UserInfo a = login("13900000101");
        startImSocket(a);
        try (Peer peer = new Peer(b)) {
            final IMChatActivity chat = openChat(a, "friend", b.id, "B");
            type(chat, R.id.chat_input, "你好");
            click(chat, R.id.chat_send);
            shadowOf(Looper.getMainLooper()).idle();

            JSONObject sent = peer.next("message").getJSONObject("message");
            assertEquals(Arrays.asList(a.id, b.id, "friend", "txt", "你好"), Arrays.asList(sent.getString("fromuser"),
                    sent.getString("touser"), sent.getString("type"), sent.getString("contentType"), sent.getString("content")));
            assertEquals(Collections.singletonList("msg_from=" + a.id + " msg_to=" + b.id + " msg_content=你好"),
                    rows("chat_history", a.id, "msg_from", "msg_to", "msg_content"));

            peer.send(new JSONObject().put("type", "message").put("message", new JSONObject().put("touser", a.id)
                    .put("fromusernick", "B").put("type", "friend").put("contentType", "txt").put("content", "收到")
                    .put("time", "2024-01-01 10:00:00")));
            await(() -> ((ListView) chat.findViewById(R.id.chat_list)).getCount() == 2);
            assertEquals("msg_from=" + b.id + " msg_to=" + a.id + " msg_content=收到",
                    rows("chat_history", a.id, "msg_from", "msg_to", "msg_content").get(1));
            assertEquals(Collections.singletonList("msg_from=" + b.id + " msg_fromnick=B msg_content=收到 msg_unread_count=0"),
                    rows("chat_recent", a.id, "msg_from", "msg_fromnick", "msg_content", "msg_unread_count"));

            // the conversation opens again with what is stored
            assertEquals(2, ((ListView) openChat(a, "friend", b.id, "B").findViewById(R.id.chat_list)).getCount());
        }
    }
}
