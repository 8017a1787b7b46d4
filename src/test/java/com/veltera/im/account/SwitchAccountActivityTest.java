/*
 * Tests SwitchAccountActivity with two registered accounts. With none saved, the second slot reads
 * 切换账号 and opens ImLoginActivity with loginType "switch"; logging in there makes the earlier
 * account the saved one. Tapping the saved slot then logs back into it with its stored password
 * and swaps the two. Deleting the saved account clears account_info and hides the delete button.
 */
package com.veltera.im.account;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.utils.MsgCache;
import com.veltera.im.R;
import com.veltera.im.activity.ImLoginActivity;
import com.veltera.im.activity.SwitchAccountActivity;
import com.veltera.im.main.SettingActivity;
import com.veltera.im.main.XxcMainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class SwitchAccountActivityTest extends AccountTest {

    /**
     * Reads the text of the TextView with this id on the given switch screen.
     */
    private static String text(SwitchAccountActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void savedAccountIsShownSwitchedToWithItsPasswordAndDeleted() {
        registerUser("13903000041", "secret41");
        registerUser("13903000042", "secret42");
        assertLogsIn("13903000041", "secret41");

        // Settings' 切换账号 opens it; no saved account yet: the second place opens the login
        // screen in switch mode
        SettingActivity settings = start(SettingActivity.class, new Intent());
        click(settings, R.id.switch_account);
        Intent opened = awaitStarted(settings);
        assertEquals(SwitchAccountActivity.class.getName(), opened.getComponent().getClassName());
        SwitchAccountActivity first = start(SwitchAccountActivity.class, opened);
        assertEquals("13903000041", text(first, R.id.userId1));
        // The second slot has no account yet, so it shows the switch label in place of a phone.
        assertEquals("切换账号", text(first, R.id.userId2));
        click(first, R.id.userIcon2);
        Intent switchLogin = awaitStarted(first);
        assertEquals("switch", switchLogin.getStringExtra("loginType"));
        ImLoginActivity other = start(ImLoginActivity.class, switchLogin);
        type(other, R.id.ed_login_username, "13903000042");
        type(other, R.id.ed_login_password, "secret42");
        click(other, R.id.bt_login);
        assertEquals(XxcMainActivity.class.getName(), awaitStarted(other).getComponent().getClassName());
        // The login from the switch screen replaces the cached user_info with the second account.
        assertEquals("13903000042", ((UserInfo) MsgCache.get(other).getAsObject("user_info")).getPhone());

        // the earlier account is now the saved one; switch back to it with its stored password
        SwitchAccountActivity second = start(SwitchAccountActivity.class, new Intent());
        assertEquals("13903000042", text(second, R.id.userId1));
        assertEquals("13903000041", text(second, R.id.userId2));
        assertEquals(View.VISIBLE, second.findViewById(R.id.deleteAccount).getVisibility());
        click(second, R.id.userIcon2);
        // The first slot shows the logging-out text right after the tap, before the main screen
        // opens.
        assertEquals("正在退出...", text(second, R.id.login1));
        assertEquals(XxcMainActivity.class.getName(), awaitStarted(second).getComponent().getClassName());
        UserInfo user = (UserInfo) MsgCache.get(second).getAsObject("user_info");
        assertEquals("13903000041", user.getPhone());
        // The switch logs in with the password stored for the earlier account, without any typing,
        // and the account it left becomes account_info.
        assertEquals("secret41", user.password);
        assertEquals("13903000042", ((UserInfo) MsgCache.get(second).getAsObject("account_info")).getPhone());

        // delete the saved account
        SwitchAccountActivity third = start(SwitchAccountActivity.class, new Intent());
        assertEquals("13903000042", text(third, R.id.userId2));
        click(third, R.id.deleteAccount);
        // The delete dialog's message starts with a line break, so confirm must be given it
        // exactly.
        confirm("\n确定退出登录？");
        assertNull(MsgCache.get(third).getAsObject("account_info"));
        assertEquals("切换账号", text(third, R.id.userId2));
        assertEquals(View.GONE, third.findViewById(R.id.deleteAccount).getVisibility());
    }
}
