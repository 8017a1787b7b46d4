/*
 * Tests three ways to change a password: the forgot-password screen with an image captcha and an
 * SMS code, the reset screen reached after a failed login, and the settings screen. Each test
 * registers its own phone, so no two tests share an account. Each one ends by checking that the
 * old password is refused and the new one logs in.
 */
package com.veltera.im.account;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.veltera.baseim.utils.MsgCache;
import com.veltera.im.R;
import com.veltera.im.activity.ImForgotPasswordActivity;
import com.veltera.im.activity.UserLoginActivity;
import com.veltera.im.main.UpdatePasswordActivity;
import com.veltera.im.main.UserResetPasswordActivity;
import com.veltera.stub.server.StubServer;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PasswordTest extends AccountTest {

    /**
     * Gives await a condition that holds once the stub server has an SMS code stored for this
     * phone.
     */
    private static void awaitCode(final String phone) {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return StubServer.authCode(phone) != null;
            }
        });
    }

    @Test
    public void forgotPasswordWithImageAndSmsCodeSetsTheNewPassword() {
        String phone = "13903000021";
        registerUser(phone, "oldpass21");
        ImForgotPasswordActivity forgot = start(ImForgotPasswordActivity.class, new Intent());
        type(forgot, R.id.ed_phone, phone);
        click(forgot, R.id.bt_send_code);
        // Once the dialog with the code field shows, "0" is typed as the captcha, so the first
        // send fails with the wrong-captcha toast.
        Dialog captcha = awaitDialog(R.id.code);
        ((EditText) captcha.findViewById(R.id.code)).setText("0");
        captcha.findViewById(R.id.confirm).performClick();
        awaitToast("图形验证码错误");

        // The second send uses the real captcha from the stub server; after it the send button is
        // disabled, as the check below asserts.
        click(forgot, R.id.bt_send_code);
        captcha = awaitDialog(R.id.code);
        ((EditText) captcha.findViewById(R.id.code)).setText(StubServer.captcha(phone));
        captcha.findViewById(R.id.confirm).performClick();
        awaitToast("已发验证码，注意查收");
        assertTrue(!forgot.findViewById(R.id.bt_send_code).isEnabled());

        // Both the password and the code are still empty here, and the toast that comes is the
        // empty-password one.
        click(forgot, R.id.bt_forgot);
        awaitToast("密码不能为空");
        type(forgot, R.id.ed_password, "newpass21");
        type(forgot, R.id.ed_code, StubServer.authCode(phone));
        click(forgot, R.id.bt_forgot);
        awaitToast("修改成功");
        assertTrue(forgot.isFinishing());
        assertRefused(phone, "oldpass21");
        assertLogsIn(phone, "newpass21");
    }

    /** The screen sends the new password to user/forgotPassword, the path its own code names. */
    @Test
    public void resetFromLoginScreenSendsCodeAndSavesTheNewPassword() {
        String phone = "13903000022";
        registerUser(phone, "oldpass22");
        UserLoginActivity login = login(phone, "wrongpass");
        awaitToast("密码错误");
        click(login, R.id.tv_resetPassword);
        // The reset screen is started from the intent the login screen sent. It gets a code
        // without any tap, so the test waits for that code before checking the title.
        UserResetPasswordActivity reset = start(UserResetPasswordActivity.class, awaitStarted(login));
        awaitCode(phone);
        assertEquals("找回密码", ((android.widget.TextView) reset.findViewById(R.id.tv_title)).getText().toString());

        type(reset, R.id.etAuthcode, StubServer.authCode(phone));
        click(reset, R.id.tv_next);
        awaitVisible(reset, R.id.registerPassword_container);
        type(reset, R.id.et_password, "newpass22");
        click(reset, R.id.tv_register);
        awaitToast("保存完成");
        assertTrue(reset.isFinishing());
        assertRefused(phone, "oldpass22");
        assertLogsIn(phone, "newpass22");
    }

    @Test
    public void changePasswordFromSettingsChecksBothFieldsThenLogsOut() {
        String phone = "13903000023";
        registerUser(phone, "oldpass23");
        assertLogsIn(phone, "oldpass23");
        UpdatePasswordActivity update = start(UpdatePasswordActivity.class, new Intent());
        type(update, R.id.et_new_password, "newpass23");
        // The confirm field holds "newpass" against "newpass23", so the mismatch dialog must show
        // and be confirmed before the real save.
        type(update, R.id.et_comfirm_password, "newpass");
        click(update, R.id.save_updata_password);
        confirm("两次密码不一致");

        type(update, R.id.et_comfirm_password, "newpass23");
        click(update, R.id.save_updata_password);
        confirm("修改成功,请重新登录");
        assertEquals(UserLoginActivity.class.getName(), awaitStarted(update).getComponent().getClassName());
        // Saving logs the user out, and the cached user_info is gone.
        assertNull(MsgCache.get(update).getAsObject("user_info"));
        assertRefused(phone, "oldpass23");
        assertLogsIn(phone, "newpass23");
    }
}
