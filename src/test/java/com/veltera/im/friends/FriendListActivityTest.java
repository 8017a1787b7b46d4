package com.veltera.im.friends;

import android.content.Intent;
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

public class FriendListActivityTest extends FriendsTest {

    @Test
    public void friendsSortedByLetterWithTotalAndTapOpensProfile() {
        UserInfo me = signIn(newUser("我"));
        UserInfo zoe = newUser("Zoe");
        UserInfo ming = newUser("明明");
        UserInfo amy = newUser("amy");
        befriend(zoe, me);
        befriend(me, ming);
        befriend(amy, me);
        newUser("Bob"); // not a friend

        Intent intent = new Intent().putExtra("userType", "type_chat_user");
        final FriendListActivity list = start(FriendListActivity.class, intent);
        final ListView listView = (ListView) list.findViewById(R.id.list);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return listView.getAdapter().getCount() == 5; // header + 3 + footer
            }
        });
        ContactsAdapter adapter = (ContactsAdapter) ((android.widget.HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
        assertEquals("amy", adapter.getItem(0).getName());
        assertEquals("明明", adapter.getItem(1).getName()); // M (ming)
        assertEquals("Zoe", adapter.getItem(2).getName());
        assertEquals("3位联系人", ((TextView) list.findViewById(R.id.tv_total)).getText().toString());

        listView.performItemClick(null, 2, 0);
        Intent profile = awaitStarted(list);
        assertEquals(FriendUserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(ming.id, profile.getExtras().getString("friendId"));

        type(list, R.id.et_search, "Z");
        assertEquals(1, adapter.getCount());
        assertEquals("Zoe", adapter.getItem(0).getName());

        list.findViewById(R.id.newFriend).performClick();
        assertEquals(ApplyFriendActivity.class.getName(), awaitStarted(list).getComponent().getClassName());
    }
}
