/*
 * Follows the group list reached from the create screen's groupLiset button. GroupListActivity
 * opens in type_chat_group mode and shows Ann's created group and joined group in two ListViews,
 * the joined one with a row of its three members. Tapping a created group row, or the abvance view
 * in a joined row, opens that group's IMChatActivity with the group id and name.
 */
package com.veltera.im.groups;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.veltera.baseim.model.UserInfo;
import com.veltera.im.R;
import com.veltera.im.activity.CreateGroupActivity;
import com.veltera.im.activity.IMChatActivity;
import com.veltera.im.activity.share.GroupListActivity;

import org.junit.Test;


import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class GroupListFragmentTest extends GroupTestBase {

    @Test
    public void createGroupsGroupListShowsMyGroupsWithMembersAndOpensTheirChats() {
        UserInfo ann = user("Ann"), bob = user("Bob"), cat = user("Cat");
        friends(ann, bob);
        friends(cat, ann, bob);
        String mine = group(ann, "Ann的群", bob);
        // Ann is a member here, so this group belongs in the joined list.
        String joined = group(cat, "Cat的群", ann, bob);
        logIn(ann);

        CreateGroupActivity create = start(CreateGroupActivity.class, new Intent().putExtra("type", "type_group"));
        click(create, R.id.groupLiset);
        Intent open = shadowOf(create).getNextStartedActivity();
        assertEquals(GroupListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("type_chat_group", open.getStringExtra("type"));

        GroupListActivity groups = start(GroupListActivity.class, open);
        final ListView created = (ListView) groups.findViewById(R.id.createList).findViewById(R.id.listView);
        final ListView member = (ListView) groups.findViewById(R.id.joinList).findViewById(R.id.listView);
        // Each list loads asynchronously and must show exactly one row.
        await(() -> created.getChildCount() == 1 && member.getChildCount() == 1);
        assertEquals("Ann的群\n", texts(created));
        assertEquals("Cat的群\n", texts(member));
        // The joined group's member row counts Cat, Ann and Bob.
        assertEquals(3, ((RecyclerView) member.getChildAt(0).findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        // A tap on the created row itself opens the chat.
        created.performItemClick(created.getChildAt(0), 0, 0);
        Intent chat = shadowOf(groups).getNextStartedActivity();
        assertEquals(IMChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(mine, chat.getStringExtra("chat_friend"));

        // In the joined row, the abvance view is what opens the chat.
        member.getChildAt(0).findViewById(R.id.abvance).performClick();
        chat = shadowOf(groups).getNextStartedActivity();
        assertEquals("group", chat.getStringExtra("chat_type"));
        assertEquals(joined, chat.getStringExtra("chat_friend"));
        assertEquals("Cat的群", chat.getStringExtra("chat_friendNick"));
    }
}
