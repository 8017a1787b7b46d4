package com.veltera.im.groups;

import android.content.Intent;
import android.widget.TextView;

import com.veltera.baseim.model.UserInfo;
import com.veltera.im.R;
import com.veltera.im.activity.GroupManagerActivity;
import com.veltera.im.view.SwitchButton;
import com.veltera.stub.server.StubServer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class GroupManagerActivityTest extends GroupTestBase {

    private static String check(String cgid) {
        return StubServer.group(cgid).get("check").getAsString();
    }

    @Test
    public void ownerTurnsJoinApprovalOnAndOffOthersAreRefused() {
        UserInfo ann = user("Ann"), bob = user("Bob");
        friends(ann, bob);
        final String cgid = group(ann, "Ann的群", bob);
        Intent intent = new Intent().putExtra("cgid", cgid).putExtra("check", "0");

        logIn(ann);
        GroupManagerActivity manager = start(GroupManagerActivity.class, intent);
        assertEquals("群管理", ((TextView) manager.findViewById(R.id.title)).getText().toString());
        final SwitchButton checkJoin = (SwitchButton) manager.findViewById(R.id.checkJoin);
        assertFalse(checkJoin.isSwitchOpen());
        checkJoin.performClick();
        await(() -> checkJoin.isSwitchOpen());
        assertEquals("1", check(cgid));
        checkJoin.performClick();
        await(() -> !checkJoin.isSwitchOpen());
        assertEquals("0", check(cgid));

        logIn(bob);
        GroupManagerActivity other = start(GroupManagerActivity.class, intent);
        SwitchButton refused = (SwitchButton) other.findViewById(R.id.checkJoin);
        refused.performClick();
        awaitToast("只有群主可以操作");
        assertFalse(refused.isSwitchOpen());
        assertEquals("0", check(cgid));
    }
}
