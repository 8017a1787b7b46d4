/*
 * Checks the join-approval switch of GroupManagerActivity, opened from the group chat menu entry
 * 1. The owner turns approval on and then off, and each change is read back from the group's
 * "check" value on the server; a freshly opened screen shows the saved state. For a member who is
 * not the owner, the switch is refused with a toast and the server value stays "0". Each opened
 * screen is answered with RESULT_CANCELED before the menu is used again.
 */
package com.veltera.im.groups;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.veltera.baseim.model.UserInfo;
import com.veltera.im.R;
import com.veltera.im.activity.GroupManagerActivity;
import com.veltera.im.activity.IMChatActivity;
import com.veltera.im.view.SwitchButton;
import com.veltera.stub.server.StubServer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GroupManagerActivityTest extends GroupTestBase {

    /**
     * This reads the group's "check" field from the server as a string: "1" means approval is on
     * and "0" means it is off.
     */
    private static String check(String cgid) {
        return StubServer.group(cgid).get("check").getAsString();
    }

    @Test
    public void fromTheGroupMenuTheOwnerTurnsJoinApprovalOnAndOffOthersAreRefused() {
        UserInfo ann = user("Ann"), bob = user("Bob");
        friends(ann, bob);
        final String cgid = group(ann, "Ann的群", bob);

        IMChatActivity chat = chat(ann, cgid);
        Intent open = menu(chat, 1, GroupManagerActivity.class);
        GroupManagerActivity manager = start(GroupManagerActivity.class, open);
        assertEquals("群管理", ((TextView) manager.findViewById(R.id.title)).getText().toString());
        final SwitchButton checkJoin = (SwitchButton) manager.findViewById(R.id.checkJoin);
        // Approval starts off for a new group.
        assertFalse(checkJoin.isSwitchOpen());
        checkJoin.performClick();
        await(() -> checkJoin.isSwitchOpen());
        assertEquals("1", check(cgid));
        // A result is handed back to the chat before its menu is opened again.
        shadowOf(chat).receiveResult(open, Activity.RESULT_CANCELED, null);

        open = menu(chat, 1, GroupManagerActivity.class);
        final SwitchButton again = (SwitchButton) start(GroupManagerActivity.class, open).findViewById(R.id.checkJoin);
        // The new screen reads the saved state, so the switch starts on.
        assertTrue(again.isSwitchOpen());
        again.performClick();
        await(() -> !again.isSwitchOpen());
        assertEquals("0", check(cgid));
        shadowOf(chat).receiveResult(open, Activity.RESULT_CANCELED, null);

        IMChatActivity bobs = chat(bob, cgid);
        open = menu(bobs, 1, GroupManagerActivity.class);
        SwitchButton refused = (SwitchButton) start(GroupManagerActivity.class, open).findViewById(R.id.checkJoin);
        refused.performClick();
        awaitToast("只有群主可以操作");
        // The refused click leaves the switch off.
        assertFalse(refused.isSwitchOpen());
        assertEquals("0", check(cgid));
        shadowOf(bobs).receiveResult(open, Activity.RESULT_CANCELED, null);
    }
}
