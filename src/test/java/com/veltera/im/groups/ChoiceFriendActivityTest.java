/*
 * Checks that ChoiceFriendActivity, opened for a group, lists the other members besides the
 * logged-in user. Tapping the footer posts nothing, while tapping a member posts one
 * "ChoiceFriend" MessageBus event carrying that member's id and name and finishes the screen.
 */
package com.veltera.im.groups;

import android.content.Intent;
import android.widget.ListView;

import com.veltera.baseim.model.UserInfo;
import com.veltera.im.R;
import com.veltera.im.activity.ChoiceFriendActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ChoiceFriendActivityTest extends GroupTestBase {

    @Test
    public void picksOneOtherMemberOfTheGroup() {
        UserInfo ann = user("Ann"), bob = user("Bob"), cat = user("Cat");
        friends(ann, bob, cat);
        String cgid = group(ann, "Ann的群", cat, bob);
        // Bob is logged in, so the list shows only Ann and Cat.
        logIn(bob);
        // The collector registers on creation, before any click.
        Events events = new Events();
        ChoiceFriendActivity choice = start(ChoiceFriendActivity.class, new Intent().putExtra("cgid", cgid));
        final ListView list = (ListView) choice.findViewById(R.id.list);
        await(() -> list.getAdapter().getCount() == 4); // header, Ann, Cat, footer
        assertEquals("Ann", ((UserInfo) list.getAdapter().getItem(1)).name);
        assertEquals("Cat", ((UserInfo) list.getAdapter().getItem(2)).name);

        list.performItemClick(null, 3, 0); // the footer
        // A footer tap must post no event.
        assertEquals(0, events.got.size());
        list.performItemClick(null, 2, 0);
        // The collector is unregistered before counting, so only the one member tap is counted.
        events.stop();
        assertEquals(1, events.got.size());
        assertEquals("ChoiceFriend", events.got.get(0).getCodeType());
        assertEquals(cat.id, events.got.get(0).getParam1());
        assertEquals("Cat", events.got.get(0).getParam2());
        assertTrue(choice.isFinishing());
    }
}
