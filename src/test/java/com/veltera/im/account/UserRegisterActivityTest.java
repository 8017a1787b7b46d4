/*
 * Registers a new phone through the login screen's unregistered-number path and checks the
 * register screen's code and password rules. It then logs in with the new password back on the
 * same login screen.
 */
package com.veltera.im.account;

import android.content.Intent;
import android.widget.TextView;

import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.utils.MsgCache;
import com.veltera.im.R;
import com.veltera.im.activity.UserLoginActivity;
import com.veltera.im.activity.UserRegisterActivity;
import com.veltera.im.main.XxcMainActivity;
import com.veltera.stub.server.StubServer;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class UserRegisterActivityTest extends AccountTest {

    @Test
    public void newPhoneRegistersWithCodeAndPasswordThenLogsIn() {
        final String phone = "13903000011";
        final UserLoginActivity login = start(UserLoginActivity.class, new Intent());
        type(login, R.id.et_phone, phone);
        click(login, R.id.tv_loginOrRegister);
        final UserRegisterActivity register = start(UserRegisterActivity.class, awaitStarted(login));
        assertEquals("验证码已发送至 " + phone, ((TextView) register.findViewById(R.id.tv_hint)).getText().toString());
        // The register screen sends a code on opening, and the test waits for the stored code and
        // for the disabled send button before going on.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return StubServer.authCode(phone) != null && !register.findViewById(R.id.tv_sendAuthCode).isEnabled();
            }
        });

        click(register, R.id.tv_next);
        awaitToast("验证码不能为空");
        // A wrong code (111111 if the real one is 000000, else 000000) still gets past tv_next; it
        // is only judged at tv_register, which gives the wrong-code toast.
        type(register, R.id.etAuthcode, "000000".equals(StubServer.authCode(phone)) ? "111111" : "000000");
        click(register, R.id.tv_next);
        awaitVisible(register, R.id.registerPassword_container);
        // "12345" has five characters, one under the minimum of six that the toast names.
        type(register, R.id.et_password, "12345");
        click(register, R.id.tv_register);
        awaitToast("密码不能小于6位");
        type(register, R.id.et_password, "secret11");
        click(register, R.id.tv_register);
        awaitToast("验证码错误");
        // The refused attempt leaves no account on the stub server.
        assertNull(StubServer.userByPhone(phone));

        type(register, R.id.etAuthcode, StubServer.authCode(phone));
        click(register, R.id.tv_register);
        awaitToast("注册完成");
        assertTrue(register.isFinishing());
        assertEquals("secret11", StubServer.userByPhone(phone).get("password").getAsString());

        // back on the login screen: the phone is now registered and logs in with its password
        click(login, R.id.tv_loginOrRegister);
        awaitVisible(login, R.id.loginPassword_container);
        type(login, R.id.et_password, "secret11");
        click(login, R.id.tv_login);
        assertEquals(XxcMainActivity.class.getName(), awaitStarted(login).getComponent().getClassName());
        assertEquals(phone, ((UserInfo) MsgCache.get(login).getAsObject("user_info")).getPhone());
    }
}
