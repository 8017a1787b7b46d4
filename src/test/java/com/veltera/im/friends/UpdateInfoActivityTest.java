/*
 * Drives UpdateInfoActivity in its remark, number and name modes, chosen through extras. Each test
 * types into R.id.content, taps R.id.menu, and checks the result intent, the server record and the
 * local stores. A remark with surrounding spaces is expected trimmed in the result extra, on the
 * server and in the chat_recent nick. A number already taken by another user is refused with a
 * toast and leaves the screen open, while a free number is saved. Name mode is prefilled from the
 * cached user, and saving it updates both the server and MsgCache.
 */
package com.veltera.im.friends;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.veltera.baseim.manager.IMChatManager;
import com.veltera.baseim.model.ChatMessage;
import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.utils.MsgCache;
import com.veltera.im.R;
import com.veltera.im.activity.UpdateInfoActivity;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.stub.server.StubServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateInfoActivityTest extends FriendsTest {

    private static UpdateInfoActivity edit(String... extras) {
        Intent intent = new Intent();
        // Extras are read as key, value pairs, so an odd count reads past the end of the array and
        // throws.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return start(UpdateInfoActivity.class, intent);
    }

    private static void save(final UpdateInfoActivity edit, String value) {
        type(edit, R.id.content, value);
        click(edit, R.id.menu);
    }

    private static void awaitFinished(final Activity activity) {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    @Test
    public void remarkSavedOnServerLocallyAndReturned() {
        UserInfo me = signIn(newUser("我"));
        UserInfo joe = newUser("Joe");
        befriend(joe, me);
        // This saved message from Joe gives chat_recent a row whose sender nick the remark is
        // expected to replace.
        ChatMessage cm = new ChatMessage();
        cm.setMaster(me.id);
        cm.setFromuser(joe.id);
        cm.setFromusernick("Joe");
        cm.setTouser(me.id);
        cm.setType("friend");
        cm.setContent("hi");
        IMChatManager.getInstance(RuntimeEnvironment.getApplication()).SaveChatMessage(cm);

        UpdateInfoActivity edit = edit("type", "remark", "friendId", joe.id, "remark", "");
        TextView menu = (TextView) edit.findViewById(R.id.menu);
        assertEquals("备注名", ((TextView) edit.findViewById(R.id.title)).getText().toString());
        assertEquals("保存", menu.getText().toString());
        // Before anything is typed, the save entry is disabled.
        assertFalse(menu.isEnabled());
        // The value has spaces at both ends, and every check below expects the trimmed "乔".
        save(edit, "  乔 ");
        assertTrue(menu.isEnabled());
        awaitFinished(edit);

        ShadowActivity shadow = shadowOf(edit);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("乔", shadow.getResultIntent().getStringExtra("remark"));
        assertEquals("乔", call(me, APIUrls.URL_POST_USER_LOAD_OTHER_USERINFO, "uid", joe.id).optJSONObject("user").optString("remark"));
        // The recent-chat row from Joe now shows the remark instead of "Joe".
        assertEquals("乔", first("SELECT msg_fromnick FROM chat_recent WHERE username=? AND msg_from=?", me.id, joe.id));
    }

    @Test
    public void numberTakenIsRefusedFreeNumberAndNameAreSaved() {
        UserInfo me = signIn(newUser("我"));
        UserInfo other = newUser("Other");
        call(other, APIUrls.URL_POST_USER_UPDATE_USERNUM, "number", "n" + other.id);

        UpdateInfoActivity edit = edit("type", "number");
        save(edit, "n" + other.id);
        awaitToast("该号码已被使用");
        // The refusal keeps the screen open for another attempt.
        assertFalse(edit.isFinishing());
        save(edit, "n" + me.id);
        awaitFinished(edit);
        assertEquals("n" + me.id, shadowOf(edit).getResultIntent().getStringExtra("number"));
        assertEquals("n" + me.id, StubServer.user(me.id).get("number").getAsString());

        edit = edit("type", "name");
        // In name mode the field starts with the cached user's current name.
        assertEquals("我", ((TextView) edit.findViewById(R.id.content)).getText().toString());
        save(edit, "新名字");
        awaitToast("编辑成功");
        assertEquals("新名字", StubServer.user(me.id).get("name").getAsString());
        // The cached user_info object is updated as well as the server record.
        assertEquals("新名字", ((UserInfo) MsgCache.get(RuntimeEnvironment.getApplication()).getAsObject("user_info")).getName());
    }
}
