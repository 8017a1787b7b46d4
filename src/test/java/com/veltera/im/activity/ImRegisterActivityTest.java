/*
 * Registers through ImRegisterActivity with the image captcha and the SMS code read from the stub
 * server, checks the stored password, then logs in with it on ImLoginActivity.
 */
package com.veltera.im.activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.veltera.im.AppTest;
import com.veltera.im.R;
import com.veltera.im.main.XxcMainActivity;
import com.veltera.stub.server.StubServer;

import org.junit.Test;


import static org.junit.Assert.assertEquals;

public class ImRegisterActivityTest extends AppTest {

    @Test
    public void registerWithImageAndSmsCodeThenLogIn() {
        final ImRegisterActivity register = start(ImRegisterActivity.class, new Intent());
        type(register, R.id.ed_username, "13800000003");
        click(register, R.id.bt_send_code);
        // The send tap opens a dialog holding the code field; the captcha typed there is read from
        // the stub server for this phone.
        Dialog captcha = awaitDialog(R.id.code);
        ((EditText) captcha.findViewById(R.id.code)).setText(StubServer.captcha("13800000003"));
        captcha.findViewById(R.id.confirm).performClick();
        awaitToast("已发验证码，注意查收");

        type(register, R.id.ed_password, "secret3");
        // The first register tap has no SMS code yet, so it must give the empty-code toast.
        click(register, R.id.bt_register);
        awaitToast("验证码不能为空");
        type(register, R.id.ed_code, StubServer.authCode("13800000003"));
        click(register, R.id.bt_register);
        awaitToast("注册成功");
        // The stub server now holds the account with the password that was typed.
        JsonObject user = StubServer.userByPhone("13800000003");
        assertEquals("secret3", user.get("password").getAsString());

        ImLoginActivity login = start(ImLoginActivity.class, new Intent());
        type(login, R.id.ed_login_username, "13800000003");
        type(login, R.id.ed_login_password, "secret3");
        click(login, R.id.bt_login);
        assertEquals(XxcMainActivity.class.getName(), awaitStarted(login).getComponent().getClassName());
    }
}
