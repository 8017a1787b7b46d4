/*
 * Drives CreateGroupActivity, the friend picker with header and footer rows used both for creating
 * a group and for adding or removing group members. It checks group creation from chosen friends,
 * an empty-name refusal and a failed create reporting the server's message. When the owner adds
 * members they are added directly; when another member adds them after approval is turned on, a
 * check_join request is sent instead. Only the owner may remove members. The rows and tapRow
 * helpers address list positions, where position 0 is the header and the last position is the
 * footer.
 */
package com.veltera.im.groups;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.veltera.baseim.model.ChatMessage;
import com.veltera.baseim.model.UserInfo;
import com.veltera.im.R;
import com.veltera.im.activity.CreateGroupActivity;
import com.veltera.im.activity.IMChatActivity;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.stub.server.StubServer;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CreateGroupActivityTest extends GroupTestBase {

    /** Opens the menu entry (2 添加成员, 3 删除成员) of the group's conversation. */
    private static CreateGroupActivity open(IMChatActivity chat, int entry) {
        // The menu helper asserts that the entry opens CreateGroupActivity, and shown waits for
        // the friend rows to load.
        return shown(start(CreateGroupActivity.class, menu(chat, entry, CreateGroupActivity.class)));
    }

    /** Waits until the friend list has loaded (rows besides the header and footer). */
    private static CreateGroupActivity shown(CreateGroupActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.list);
        await(() -> list.getAdapter().getCount() > 2);
        return activity;
    }

    private static String rows(CreateGroupActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.list);
        StringBuilder s = new StringBuilder();
        // Positions 1 to count - 2 skip the header and footer; for example, a count of 4 reads
        // items 1 and 2 and gives "Bob Cat".
        for (int i = 1; i < list.getAdapter().getCount() - 1; i++) s.append(((UserInfo) list.getAdapter().getItem(i)).name).append(' ');
        return s.toString().trim();
    }

    private static void tapRow(CreateGroupActivity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.list);
        // Only the position matters to the click, so the view is null and the id is 0.
        list.performItemClick(null, position, 0);
    }

    @Test
    public void typeGroupCreatesTheGroupFromChosenFriendsAndOpensItsChat() {
        UserInfo ann = user("Ann"), bob = user("Bob"), cat = user("Cat");
        friends(ann, cat, bob);
        logIn(ann);
        CreateGroupActivity create = shown(start(CreateGroupActivity.class, new Intent().putExtra("type", "type_group")));
        assertEquals("发起群聊", ((TextView) create.findViewById(R.id.title)).getText().toString());
        assertEquals("Bob Cat", rows(create));

        // With two friends the rows are header 0, Bob 1, Cat 2 and footer 3.
        tapRow(create, 3); // the footer: nothing happens
        tapRow(create, 1);
        type(create, R.id.et_search, "Ca");
        // The search "Ca" filters the rows down to Cat, who is then at position 1.
        assertEquals("Cat", rows(create));
        tapRow(create, 1);
        assertEquals("Bob Cat", rows(create));
        // The button counts both Bob and Cat, so a selection made before filtering survives the
        // search.
        assertEquals("确定(2)", ((TextView) create.findViewById(R.id.add_emotion_up)).getText().toString());

        click(create, R.id.add_emotion_up);
        // An empty group name is refused before anything is created.
        awaitToast("群聊名称不能为空");
        type(create, R.id.groupName, "周末");
        click(create, R.id.add_emotion_up);
        awaitToast("创建群聊成功");
        Intent chat = shadowOf(create).getNextStartedActivity();
        assertEquals(IMChatActivity.class.getName(), chat.getComponent().getClassName());
        JsonObject group = StubServer.group(chat.getStringExtra("chat_friend"));
        assertEquals("周末", group.get("name").getAsString());
        assertEquals(ann.id, group.get("uid").getAsString());
        // The three members are the owner Ann plus the two chosen friends.
        assertEquals(3, group.getAsJsonArray("userInfos").size());
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
    }

    @Test
    public void aFailedCreateShowsTheServersMessageAndOpensNoChat() {
        UserInfo ann = user("Ann"), bob = user("Bob");
        friends(ann, bob);
        logIn(ann);
        CreateGroupActivity create = shown(start(CreateGroupActivity.class, new Intent().putExtra("type", "type_group")));
        tapRow(create, 1);
        // Bob unfriends Ann after she has picked him, so the create fails and the toast shows the
        // server's message naming Bob.
        post(bob, APIUrls.URL_POST_FRIENDS_DEL_FRIENDS, "friendId", ann.id); // Bob removes Ann meanwhile
        type(create, R.id.groupName, "周末");
        click(create, R.id.add_emotion_up);
        awaitToast("Bob不是你的好友");
        assertNull(shadowOf(create).getNextStartedActivity());
        assertFalse(create.isFinishing());
    }

    @Test
    public void openedWithoutExtrasTheScreenCloses() {
        assertTrue(start(CreateGroupActivity.class, new Intent()).isFinishing());
    }

    @Test
    public void addMembersFromTheGroupMenuAddsFriendsForTheOwnerAndAsksTheOwnerOtherwise() throws Exception {
        UserInfo ann = user("Ann"), bob = user("Bob"), cat = user("Cat"), dan = user("Dan");
        friends(ann, bob, cat);
        friends(bob, dan);
        String cgid = group(ann, "Ann的群", bob);
        // This turns on join approval, so members other than the owner can only request additions.
        post(ann, APIUrls.URL_POST_CHAT_CHECK_JOIN, "cgid", cgid, "check", "1");

        CreateGroupActivity join = open(chat(ann, cgid), 2);
        // Bob is already in the group, so only Cat is offered.
        assertEquals("Cat", rows(join)); // Bob is already in the group
        tapRow(join, 1);
        click(join, R.id.add_emotion_up);
        awaitToast("添加成功");
        assertEquals(3, StubServer.group(cgid).getAsJsonArray("userInfos").size());

        // Sent messages are captured from this point, before Bob's attempt.
        List<ChatMessage> sent = sentMessages();
        CreateGroupActivity ask = open(chat(bob, cgid), 2);
        assertEquals("Dan", rows(ask));
        tapRow(ask, 1);
        click(ask, R.id.add_emotion_up);
        // As a non-owner, Bob is asked for a reason in a dialog instead of the member being added.
        Dialog dialog = awaitDialog(R.id.sendMsg);
        ((EditText) dialog.findViewById(R.id.content)).setText("我朋友");
        dialog.findViewById(R.id.sendMsg).performClick();
        await(() -> sent.size() == 1);
        ChatMessage request = sent.get(0);
        assertEquals("check_join", request.getContentType());
        assertEquals(cgid, request.getTouser());
        JSONObject extra = new JSONObject(request.getExtra());
        assertEquals(ann.id, extra.getString("GMid"));
        // With one chosen friend, OtherList holds just Dan's id.
        assertEquals(dan.id, extra.getString("OtherList"));
        assertEquals("我朋友", extra.getString("info"));
        // The request did not add Dan; the group still has three members.
        assertEquals(3, StubServer.group(cgid).getAsJsonArray("userInfos").size());
    }

    @Test
    public void removeMembersFromTheGroupMenuRemovesTheChosenMembersForTheOwnerOnly() {
        UserInfo ann = user("Ann"), bob = user("Bob"), cat = user("Cat");
        friends(ann, bob, cat);
        String cgid = group(ann, "Ann的群", bob, cat);
        // Bob, who is not the owner, can open the removal list, but his removal is refused.
        CreateGroupActivity refused = open(chat(bob, cgid), 3);
        assertEquals("Ann Cat", rows(refused));
        // Position 2 is Cat, after Ann.
        tapRow(refused, 2);
        click(refused, R.id.add_emotion_up);
        awaitToast("只有群主可以操作");

        IMChatActivity chat = chat(ann, cgid);
        Intent open = menu(chat, 3, CreateGroupActivity.class);
        CreateGroupActivity exit = shown(start(CreateGroupActivity.class, open));
        assertEquals("聊天成员", ((TextView) exit.findViewById(R.id.title)).getText().toString());
        // The owner's list shows the other members, Bob and Cat.
        assertEquals("Bob Cat", rows(exit));
        tapRow(exit, 1);
        click(exit, R.id.add_emotion_up);
        awaitToast("删除成功");
        // Bob was removed and Cat stays, leaving two members.
        assertTrue(StubServer.group(cgid).getAsJsonArray("userInfos").toString().contains(cat.id));
        assertEquals(2, StubServer.group(cgid).getAsJsonArray("userInfos").size());
        // Passing the removal screen's result code back to the chat is what makes its next removal
        // list show only Cat.
        shadowOf(chat).receiveResult(open, shadowOf(exit).getResultCode(), null);
        assertEquals("Cat", rows(open(chat, 3)));
    }
}
