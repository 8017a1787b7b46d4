/*
 * Checks the details screen UserInfoActivity for a friend and for a stranger, reading shown fields
 * through the text helper. For the friend, it checks profile fields, the remark set on the server,
 * the remark-edit round trip through a returned result, and deletion through the menu. For a
 * stranger without a phone, the ID line shows the custom number, the add-friend button is shown
 * and the send-message button is hidden.
 */
package com.veltera.im.friends;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.veltera.baseim.model.UserInfo;
import com.veltera.im.R;
import com.veltera.im.activity.UpdateInfoActivity;
import com.veltera.im.activity.UserInfoActivity;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.stub.server.StubServer;

import org.junit.Test;

import static com.veltera.im.friends.FriendUserInfoActivityTest.confirm;
import static com.veltera.im.friends.FriendUserInfoActivityTest.menu;
import static com.veltera.im.friends.FriendUserInfoActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class UserInfoActivityTest extends FriendsTest {

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void friendDetailsRemarkShownAfterEditAndDelete() {
        UserInfo me = signIn(newUser("我"));
        UserInfo rose = newUser("Rose");
        // Setting sex "2" is expected to display as 女.
        call(rose, APIUrls.URL_POST_USER_UPDATE_USER, "sex", "2", "info", "签名");
        befriend(rose, me);
        call(me, APIUrls.URL_POST_FRIENDS_REMARK_FRIENDS, "friendId", rose.id, "remark", "玫");

        UserInfoActivity info = open(UserInfoActivity.class, rose, R.id.username);
        assertEquals("详情资料", text(info, R.id.title));
        assertEquals("Rose", text(info, R.id.username));
        assertEquals("ID: " + rose.id, text(info, R.id.uid));
        assertEquals("女", text(info, R.id.sex));
        assertEquals(rose.phone, text(info, R.id.phone));
        assertEquals("玫", text(info, R.id.remark));
        assertEquals("签名", text(info, R.id.info));
        assertEquals(View.VISIBLE, info.findViewById(R.id.sendMsg).getVisibility());

        menu(info, R.id.remark);
        Intent edit = awaitStarted(info);
        assertEquals(UpdateInfoActivity.class.getName(), edit.getComponent().getClassName());
        // The edit screen receives the current remark so it can prefill it.
        assertEquals("玫", edit.getExtras().getString("remark"));
        // The test feeds back an OK result as if the edit screen had returned it, and the shown
        // remark takes the value from the result extra.
        shadowOf(info).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("remark", "小玫"));
        assertEquals("小玫", text(info, R.id.remark));

        menu(info, R.id.delete);
        confirm();
        awaitToast("删除成功");
        // Deletion removes Rose from my friend list on the server.
        assertFalse(contains(StubServer.user(me.id).getAsJsonArray("friends"), rose.id));
    }

    @Test
    public void numberShownForStrangerWithoutPhone() {
        signIn(newUser("我"));
        UserInfo kim = newUser("Kim");
        call(kim, APIUrls.URL_POST_USER_UPDATE_USERNUM, "number", "kim" + kim.id);
        UserInfoActivity info = open(UserInfoActivity.class, kim, R.id.username);
        assertEquals("星星草号: kim" + kim.id, text(info, R.id.uid));
        // Kim registered only with the numbered phone of the helper but is not my friend, and the
        // phone field is expected empty.
        assertEquals("", text(info, R.id.phone));
        assertEquals(View.VISIBLE, info.findViewById(R.id.addFriend).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.sendMsg).getVisibility());
    }
}
