/*
 * Checks that ApplyHintActivity, started with type "logout", shows the logged-in-elsewhere dialog
 * and, once that is confirmed, opens UserLoginActivity and finishes.
 */
package com.veltera.im.account;

import android.content.Intent;

import com.veltera.im.activity.ApplyHintActivity;
import com.veltera.im.activity.UserLoginActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ApplyHintActivityTest extends AccountTest {

    @Test
    public void loggedInElsewhereDialogReturnsToLogin() {
        // The type extra "logout" selects the dialog whose message the test waits for.
        ApplyHintActivity hint = start(ApplyHintActivity.class, new Intent().putExtra("type", "logout"));
        confirm("您的账号已在其他设备登录，请注意账号安全。如果不是您的操作，您的密码可能已经泄露，请及时修改密码");
        assertEquals(UserLoginActivity.class.getName(), awaitStarted(hint).getComponent().getClassName());
        assertTrue(hint.isFinishing());
    }
}
