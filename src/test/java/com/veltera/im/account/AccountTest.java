/*
 * Shared steps for the account tests, built on AppTest's start, type, click and await. login
 * drives UserLoginActivity in the order it needs: phone, phone check, wait for the password field,
 * password, then the login tap. assertLogsIn and assertRefused judge the result by the next
 * started screen or by the wrong-password toast. confirm and awaitVisible wait for UI state before
 * the caller acts.
 */
package com.veltera.im.account;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.veltera.baseim.service.xingxingcao.ImSocketService;
import com.veltera.baseim.service.xingxingcao.MsgPushService;
import com.veltera.im.AppTest;
import com.veltera.im.R;
import com.veltera.im.activity.UserLoginActivity;
import com.veltera.im.main.XxcMainActivity;
import com.veltera.im.service.AVChatService;

import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the account screens' tests. */
public abstract class AccountTest extends AppTest {

    /**
     * Hands await a condition that holds once the view with this id is VISIBLE; INVISIBLE and GONE
     * both count as not yet.
     */
    public static void awaitVisible(final android.app.Activity activity, final int id) {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(id).getVisibility() == View.VISIBLE;
            }
        });
    }

    /** Waits for the shown AlertDialog with this message and taps its positive button. */
    public static void confirm(final String message) {
        await(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                // The dialog message is a CharSequence, so String.valueOf turns it into text
                // before equals; a missing or dismissed latest dialog keeps the wait going.
                return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
            }
        });
        // Taps the positive button of the dialog the wait matched, then idles the main looper so
        // the work queued by the click runs before the caller checks results.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in on UserLoginActivity with phone and password; returns the screen after the tap. */
    public static UserLoginActivity login(String phone, String password) {
        UserLoginActivity login = start(UserLoginActivity.class, new Intent());
        type(login, R.id.et_phone, phone);
        // Only a phone that passes this check shows loginPassword_container, so the password is
        // typed after waiting for that container.
        click(login, R.id.tv_loginOrRegister);
        awaitVisible(login, R.id.loginPassword_container);
        type(login, R.id.et_password, password);
        click(login, R.id.tv_login);
        return login;
    }

    public static void assertLogsIn(String phone, String password) {
        assertEquals(XxcMainActivity.class.getName(), awaitStarted(login(phone, password)).getComponent().getClassName());
    }

    /** The screen opened the main screen, which starts the chat, call and push services. */
    public static void assertMainStartsServices(android.app.Activity from) {
        Intent main = awaitStarted(from);
        assertEquals(XxcMainActivity.class.getName(), main.getComponent().getClassName());
        while (shadowOf(from).getNextStartedService() != null) ;
        start(XxcMainActivity.class, main);
        Set<String> services = new HashSet<>();
        for (Intent s; (s = shadowOf(from).getNextStartedService()) != null; ) services.add(s.getComponent().getClassName());
        // Compares sets, so the order and repeats of starts don't matter, but a missing or extra
        // service fails.
        assertEquals(new HashSet<>(Arrays.asList(ImSocketService.class.getName(), AVChatService.class.getName(),
                MsgPushService.class.getName())), services);
    }

    public static void assertRefused(String phone, String password) {
        login(phone, password);
        awaitToast("密码错误");
    }
}
