/*
 * Tests ImLoginActivity's username and password login. A registered user reaches XxcMainActivity
 * with the phone and password cached as user_info; empty fields give their own toasts, and a wrong
 * password gives the server's message and caches nothing.
 */
package com.veltera.im.activity;

import android.content.Intent;

import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.utils.MsgCache;
import com.veltera.im.AppTest;
import com.veltera.im.R;
import com.veltera.im.main.XxcMainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ImLoginActivityTest extends AppTest {

    @Test
    public void registeredUserLogsInAndReachesMainScreen() {
        registerUser("13800000001", "secret1");
        ImLoginActivity login = start(ImLoginActivity.class, new Intent());
        type(login, R.id.ed_login_username, "13800000001");
        type(login, R.id.ed_login_password, "secret1");
        click(login, R.id.bt_login);
        Intent next = awaitStarted(login);
        assertEquals(XxcMainActivity.class.getName(), next.getComponent().getClassName());
        UserInfo cached = (UserInfo) MsgCache.get(login).getAsObject("user_info");
        assertEquals("13800000001", cached.getPhone());
        assertEquals("secret1", cached.password);
    }

    @Test
    public void wrongPasswordShowsServerMessageAndEmptyFieldsTheirToasts() {
        registerUser("13800000002", "secret2");
        ImLoginActivity login = start(ImLoginActivity.class, new Intent());
        // The fields are filled one at a time so that each click reaches the next check: empty
        // username, then empty password, then a wrong password sent to the server.
        click(login, R.id.bt_login);
        awaitToast("用户名不能为空");
        type(login, R.id.ed_login_username, "13800000002");
        click(login, R.id.bt_login);
        awaitToast("密码不能为空");
        type(login, R.id.ed_login_password, "wrong");
        click(login, R.id.bt_login);
        awaitToast("密码错误");
        // Nothing is cached after the refused login.
        assertNull(MsgCache.get(login).getAsObject("user_info"));
    }
}
