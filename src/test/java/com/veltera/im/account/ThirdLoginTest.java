/*
 * Tests login through two third-party buttons on UserLoginActivity; both lead to
 * ThirdLoginBindPhoneActivity, where a phone is bound with an SMS code, and bindPhone holds those
 * shared steps. The login_qq test binds a new phone, then shows that a second tap logs in straight
 * away once the third-party id is stored. The login_weixin test passes through WXEntryActivity
 * first and binds to an existing account, keeping its id and password.
 */
package com.veltera.im.account;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.utils.MsgCache;
import com.veltera.im.R;
import com.veltera.im.activity.ThirdLoginBindPhoneActivity;
import com.veltera.im.activity.UserLoginActivity;
import com.veltera.im.main.XxcMainActivity;
import com.veltera.im.wxapi.WXEntryActivity;
import com.veltera.stub.server.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ThirdLoginTest extends AccountTest {

    /** Binds the phone on the screen UserLoginActivity opened; returns the screen. */
    private static ThirdLoginBindPhoneActivity bindPhone(Intent bind, final String phone) {
        ThirdLoginBindPhoneActivity activity = start(ThirdLoginBindPhoneActivity.class, bind);
        type(activity, R.id.et_phone, phone);
        click(activity, R.id.tv_sendAuthCode);
        final View send = activity.findViewById(R.id.tv_sendAuthCode);
        // the button is disabled by the countdown, which starts once the server has sent the code
        await(new Callable<Boolean>() {
            public Boolean call() {
                return StubServer.authCode(phone) != null && !send.isEnabled();
            }
        });
        type(activity, R.id.etAuthcode, StubServer.authCode(phone));
        click(activity, R.id.tv_bind_phone);
        awaitToast("注册完成");
        // A successful bind opens the main screen and caches the bound phone as user_info.
        assertEquals(XxcMainActivity.class.getName(), awaitStarted(activity).getComponent().getClassName());
        assertEquals(phone, ((UserInfo) MsgCache.get(activity).getAsObject("user_info")).getPhone());
        return activity;
    }

    @Test
    public void qqLoginWithoutPhoneBindsANewOneThenLogsInStraightAway() {
        UserLoginActivity login = start(UserLoginActivity.class, new Intent());
        click(login, R.id.login_qq);
        Intent bind = awaitStarted(login);
        assertEquals(ThirdLoginBindPhoneActivity.class.getName(), bind.getComponent().getClassName());
        // The bind intent carries loginType "4" on this path and "3" on the login_weixin path.
        assertEquals("4", bind.getStringExtra("loginType"));

        ThirdLoginBindPhoneActivity activity = start(ThirdLoginBindPhoneActivity.class, bind);
        // 1390300003 has ten digits, one short, so the code request is refused. The full number
        // passes that check, but binding with no code gives the enter-code toast.
        type(activity, R.id.et_phone, "1390300003");
        click(activity, R.id.tv_sendAuthCode);
        awaitToast("请输入正确的手机号");
        type(activity, R.id.et_phone, "13903000031");
        click(activity, R.id.tv_bind_phone);
        awaitToast("请输入验证码");

        bindPhone(bind, "13903000031");
        // The id extra the bind screen received is now stored as qqId on the new account.
        assertEquals(bind.getStringExtra("id"), StubServer.userByPhone("13903000031").get("qqId").getAsString());

        // Clears the cached login so that the new login screen waits for the button tap, and the
        // stored qqId is what takes it to the main screen.
        MsgCache.get(login).remove("user_info");
        UserLoginActivity again = start(UserLoginActivity.class, new Intent());
        click(again, R.id.login_qq);
        assertMainStartsServices(again);
        assertEquals("13903000031", ((UserInfo) MsgCache.get(again).getAsObject("user_info")).getPhone());
    }

    @Test
    public void weChatAuthCodeIsExchangedForOpenidAndBoundToAnExistingAccount() {
        registerUser("13903000032", "secret32");
        UserLoginActivity login = start(UserLoginActivity.class, new Intent());
        click(login, R.id.login_weixin);
        // The login_weixin tap starts WXEntryActivity, read from the application's
        // started-activity queue. Once it is created, the login screen starts the bind screen.
        Intent wx = shadowOf(login.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
        Robolectric.buildActivity(WXEntryActivity.class, wx).create();
        Intent bind = awaitStarted(login);
        assertEquals(ThirdLoginBindPhoneActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("3", bind.getStringExtra("loginType"));

        // The account id is read before binding so the test can show that the bind kept the same
        // account and did not make a new one.
        String id = StubServer.userByPhone("13903000032").get("id").getAsString();
        bindPhone(bind, "13903000032");
        JsonObject user = StubServer.userByPhone("13903000032");
        assertEquals(id, user.get("id").getAsString());
        assertEquals(bind.getStringExtra("id"), user.get("weiId").getAsString());
        // The password set at registration is kept through the bind.
        assertEquals("secret32", user.get("password").getAsString());
    }
}
