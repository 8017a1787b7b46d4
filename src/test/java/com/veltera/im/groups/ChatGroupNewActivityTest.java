/*
 * Drives the group list screen ChatGroupNewActivity. A user with no groups sees the empty view.
 * Ann sees a "我创建的" section with her own group and a "我加入的" section with Cat's group. Tapping a
 * created group opens its group chat and finishes the list. The menu opens CreateGroupActivity in
 * type_group mode, and an OK result from it closes the list.
 */
package com.veltera.im.groups;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.veltera.baseim.model.UserInfo;
import com.veltera.im.R;
import com.veltera.im.activity.ChatGroupNewActivity;
import com.veltera.im.activity.CreateGroupActivity;
import com.veltera.im.activity.IMChatActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatGroupNewActivityTest extends GroupTestBase {

    @Test
    public void listsCreatedThenJoinedGroupsOpensOneAndStartsANewGroup() {
        UserInfo ann = user("Ann"), bob = user("Bob"), cat = user("Cat");
        friends(ann, bob);
        friends(cat, ann);
        String mine = group(ann, "Ann的群", bob);
        // Ann is a member of Cat's group, so that group must appear under the joined section.
        group(cat, "Cat的群", ann);

        // Dan belongs to no group, so only the empty view should show.
        logIn(user("Dan"));
        ChatGroupNewActivity none = start(ChatGroupNewActivity.class, new Intent());
        View empty = none.findViewById(R.id.emptyView);
        await(() -> empty.getVisibility() == View.VISIBLE);

        logIn(ann);
        ChatGroupNewActivity list = start(ChatGroupNewActivity.class, new Intent());
        RecyclerView sections = (RecyclerView) list.findViewById(R.id.recyclerView);
        // The texts helper flattens section headers and group names in order, one per line.
        await(() -> texts(sections).equals("我创建的\nAnn的群\n我加入的\nCat的群\n"));
        assertEquals(View.GONE, list.findViewById(R.id.emptyView).getVisibility());

        // The first section row holds its own RecyclerView of created groups, and its first child
        // is Ann's group.
        RecyclerView created = (RecyclerView) sections.getChildAt(0).findViewById(R.id.recyclerView);
        created.getChildAt(0).performClick();
        Intent chat = shadowOf(list).getNextStartedActivity();
        assertEquals(IMChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("group", chat.getStringExtra("chat_type"));
        assertEquals(mine, chat.getStringExtra("chat_friend"));
        assertEquals("Ann的群", chat.getStringExtra("chat_friendNick"));
        assertTrue(list.isFinishing());

        ChatGroupNewActivity again = start(ChatGroupNewActivity.class, new Intent());
        click(again, R.id.ivmenu);
        Intent create = shadowOf(again).getNextStartedActivity();
        assertEquals(CreateGroupActivity.class.getName(), create.getComponent().getClassName());
        assertEquals("type_group", create.getStringExtra("type"));
        // The screen closes when the create screen reports success.
        shadowOf(again).receiveResult(create, Activity.RESULT_OK, new Intent());
        assertTrue(again.isFinishing());
    }
}
