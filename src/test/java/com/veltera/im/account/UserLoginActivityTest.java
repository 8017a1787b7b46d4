/*
 * Tests UserLoginActivity's two login paths. The first goes through the phone checks, where an
 * empty, a short and an unregistered phone each lead elsewhere, then the password field's show and
 * clear buttons, then a password login. After it the test checks the cached user_info and
 * current_info, the three started services, and that the screen finishes. The second logs in with
 * an SMS code after an empty code and a wrong one are refused, then shows that a new login screen
 * with the login cached goes straight to the main screen.
 */
package com.veltera.im.account;

import android.content.Intent;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.service.xingxingcao.ImSocketService;
import com.veltera.baseim.service.xingxingcao.MsgPushService;
import com.veltera.baseim.utils.MsgCache;
import com.veltera.im.R;
import com.veltera.im.activity.UserLoginActivity;
import com.veltera.im.activity.UserRegisterActivity;
import com.veltera.im.main.XxcMainActivity;
import com.veltera.im.service.AVChatService;
import com.veltera.stub.server.StubServer;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserLoginActivityTest extends AccountTest {

    /**
     * Runs the tasks queued on the main looper, so whatever the clear tap queued is done before
     * the password is typed again.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void phoneCheckThenPasswordLoginCachesUserStartsServicesAndOpensMain() {
        registerUser("13903000001", "secret1");
        UserLoginActivity login = start(UserLoginActivity.class, new Intent());
        click(login, R.id.tv_loginOrRegister);
        awaitToast("手机号不能为空");
        // Seven digits, as in 1390300, are too short and give the incomplete-number toast; the
        // empty field before this gave its own toast.
        type(login, R.id.et_phone, "1390300");
        click(login, R.id.tv_loginOrRegister);
        awaitToast("请输入完整手机号");

        // A full number with no account opens UserRegisterActivity and passes the number on as the
        // phone extra.
        type(login, R.id.et_phone, "13903000099");
        click(login, R.id.tv_loginOrRegister);
        Intent register = awaitStarted(login);
        assertEquals(UserRegisterActivity.class.getName(), register.getComponent().getClassName());
        assertEquals("13903000099", register.getStringExtra("phone"));

        type(login, R.id.et_phone, "13903000001");
        click(login, R.id.tv_loginOrRegister);
        awaitVisible(login, R.id.loginPassword_container);

        EditText password = (EditText) login.findViewById(R.id.et_password);
        type(login, R.id.et_password, "secret1");
        // Typed text makes the clear button visible.
        assertEquals(View.VISIBLE, login.findViewById(R.id.iv_delete_password).getVisibility());
        // Each tap of iv_show_password switches the field between plain and masked text, so two
        // taps bring the mask back.
        click(login, R.id.iv_show_password);
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        click(login, R.id.iv_show_password);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(login, R.id.iv_delete_password);
        assertEquals("", password.getText().toString());
        idle();

        type(login, R.id.et_password, "secret1");
        click(login, R.id.tv_login);
        assertEquals(XxcMainActivity.class.getName(), awaitStarted(login).getComponent().getClassName());
        UserInfo cached = (UserInfo) MsgCache.get(login).getAsObject("user_info");
        assertEquals("13903000001", cached.getPhone());
        assertEquals("secret1", cached.password);
        // The cached token must equal the one the stub server holds for this user, which shows the
        // login response is what gets saved.
        assertEquals(StubServer.userByPhone("13903000001").get("token").getAsString(), cached.getToken());
        assertEquals("13903000001", ((UserInfo) MsgCache.get(login).getAsObject("current_info")).getPhone());
        Set<String> services = new HashSet<>();
        // Reads the recorded services one by one until none are left; contains is used, so other
        // services may also have started.
        for (Intent s; (s = shadowOf(login).getNextStartedService()) != null; ) services.add(s.getComponent().getClassName());
        assertTrue(services.contains(ImSocketService.class.getName()));
        assertTrue(services.contains(AVChatService.class.getName()));
        assertTrue(services.contains(MsgPushService.class.getName()));
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginCodeIsSentAndOnlyTheRightCodeLogsIn() {
        registerUser("13903000002", "secret2");
        UserLoginActivity login = start(UserLoginActivity.class, new Intent());
        type(login, R.id.et_phone, "13903000002");
        click(login, R.id.tv_loginOrRegister);
        awaitVisible(login, R.id.loginPassword_container);
        // tv_authLogin switches to code login, and the test waits until the stub server has stored
        // a code before checking the code container and the hint.
        click(login, R.id.tv_authLogin);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return StubServer.authCode("13903000002") != null;
            }
        });
        assertEquals(View.VISIBLE, login.findViewById(R.id.loginAuthCode_container).getVisibility());
        assertEquals("验证码已发送至 13903000002", ((TextView) login.findViewById(R.id.tv_hint)).getText().toString());

        click(login, R.id.tv_login_authCode);
        awaitToast("验证码不能为空");
        // Picks a code that surely differs from the real one: 111111 if the real code is 000000,
        // else 000000.
        type(login, R.id.etAuthcode, "000000".equals(StubServer.authCode("13903000002")) ? "111111" : "000000");
        click(login, R.id.tv_login_authCode);
        awaitToast("验证码错误");
        type(login, R.id.etAuthcode, StubServer.authCode("13903000002"));
        click(login, R.id.tv_login_authCode);
        assertEquals(XxcMainActivity.class.getName(), awaitStarted(login).getComponent().getClassName());
        assertEquals("13903000002", ((UserInfo) MsgCache.get(login).getAsObject("user_info")).getPhone());
        // the app opened again with the login cached goes straight on
        assertMainStartsServices(start(UserLoginActivity.class, new Intent()));
    }
}
