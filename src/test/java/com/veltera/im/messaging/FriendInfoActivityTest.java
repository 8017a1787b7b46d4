/*
 * Tests the friend info screen's three switches and its delete-chat action. message builds
 * friend-type rows that are saved straight into the chat store, and open starts the screen for a
 * friend id and waits until the loaded container shows. The test checks one stored row per switch
 * for the pair, that a new instance shows the saved states, and that deleting removes only this
 * friend's history and recent rows.
 */
package com.veltera.im.messaging;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.veltera.baseim.manager.IMChatManager;
import com.veltera.baseim.model.ChatMessage;
import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.screen.DestoryDaoImpl;
import com.veltera.baseim.screen.ScreenDaoImpl;
import com.veltera.baseim.screen.ShieldDaoImpl;
import com.veltera.im.R;
import com.veltera.im.activity.FriendInfoActivity;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.im.view.SwitchButton;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FriendInfoActivityTest extends MessagingTest {

    /**
     * Builds a friend-type message owned by master, so rows from both directions land in that
     * user's store; the fixed time keeps rows comparable.
     */
    private static ChatMessage message(String master, String from, String to, String content) {
        ChatMessage cm = new ChatMessage();
        cm.setMaster(master);
        cm.setFromuser(from);
        cm.setTouser(to);
        cm.setType("friend");
        cm.setContent(content);
        cm.setTime("2024-01-01 10:00:00");
        return cm;
    }

    private static FriendInfoActivity open(UserInfo friend) {
        final FriendInfoActivity info = start(FriendInfoActivity.class, new Intent().putExtra("friendId", friend.id));
        // The container becomes visible only after the friend's profile has loaded, so callers can
        // read the name and switches.
        await(() -> info.findViewById(R.id.container).getVisibility() == View.VISIBLE);
        return info;
    }

    @Test
    public void switchesAreStoredPerFriendAndDeletingClearsOnlyThisChat() throws Exception {
        UserInfo b = account("13900000602");
        UserInfo c = account("13900000603");
        // B's name is set on the server so the screen has a name to show.
        post(APIUrls.URL_POST_USER_UPDATE_USERINFO, b, "name", "小B");
        UserInfo a = login("13900000601");
        IMChatManager store = IMChatManager.getInstance(RuntimeEnvironment.getApplication());
        // A's store holds two messages with B and one from C; deleting B's chat must keep C's row.
        store.SaveChatMessage(message(a.id, a.id, b.id, "去吗"));
        store.SaveChatMessage(message(a.id, b.id, a.id, "去"));
        store.SaveChatMessage(message(a.id, c.id, a.id, "在吗"));
        FriendInfoActivity info = open(b);
        assertEquals("小B", ((TextView) info.findViewById(R.id.userName)).getText().toString());
        // Screenshot notice on, burn-after-read on, shield on, then burn-after-read off again, so
        // the per-pair counts are 1, 0 and 1.
        click(info, R.id.jieping);
        click(info, R.id.destroy);
        click(info, R.id.shield);
        click(info, R.id.destroy);
        assertEquals(Arrays.asList(1, 0, 1), Arrays.asList(new ScreenDaoImpl(info).queryThread(a.id, b.id).size(),
                new DestoryDaoImpl(info).queryThread(a.id, b.id).size(), new ShieldDaoImpl(info).queryThread(a.id, b.id).size()));
        // A new instance must restore each switch from the stored rows.
        FriendInfoActivity again = open(b);
        assertEquals(Arrays.asList(true, false, true), Arrays.asList(((SwitchButton) again.findViewById(R.id.jieping)).isSwitchOpen(),
                ((SwitchButton) again.findViewById(R.id.destroy)).isSwitchOpen(), ((SwitchButton) again.findViewById(R.id.shield)).isSwitchOpen()));

        // Confirms the delete dialog and idles so the deletion runs.
        click(again, R.id.deleteChat);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("msg_from=" + c.id + " msg_content=在吗"), rows("chat_history", a.id, "msg_from", "msg_content"));
        assertEquals(Collections.singletonList("msg_from=" + c.id), rows("chat_recent", a.id, "msg_from"));
        // The screen reports RESULT_OK with type "type_delete" for the chat that opened it, yet
        // stays open.
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertEquals("type_delete", shadowOf(again).getResultIntent().getStringExtra("type"));
        assertTrue(!again.isFinishing());
    }
}
