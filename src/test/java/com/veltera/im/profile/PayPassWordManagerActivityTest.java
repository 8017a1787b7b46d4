/*
 * Covers both modes of the pay-password screen. Type 0 verifies an SMS code and then starts a
 * second instance that sets the password. Type 1 takes the old password, then a new one, and the
 * new one is confirmed through the check-password API. The helpers fill the digit box and hash
 * digits the way the server stores them.
 */
package com.veltera.im.profile;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.utils.CommonUtil;
import com.veltera.im.R;
import com.veltera.im.activity.PayPassWordManagerActivity;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.stub.server.StubServer;

import org.junit.Test;

import java.util.HashMap;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PayPassWordManagerActivityTest extends ProfileTest {

    @Test
    public void setsByCodeChangesByOldPasswordAndTheNewOneChecks() throws Exception {
        final UserInfo me = login("13800080051");
        PayPassWordManagerActivity set = start(PayPassWordManagerActivity.class, new Intent().putExtra("type", 0));
        assertEquals("设置密码", text(set, R.id.title));
        // The phone is masked by keeping the first three and last four digits: 13800080051 becomes
        // 138****0051.
        assertEquals("138****0051", text(set, R.id.phone));
        // Opening the set screen requests a code, so the test waits until the stub server has
        // issued one for this phone.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return StubServer.authCode(me.getPhone()) != null;
            }
        });
        type(set, R.id.et_authcode, StubServer.authCode(me.getPhone()));
        click(set, R.id.setting_pay_password_ll);
        Intent next = awaitStarted(set);
        final PayPassWordManagerActivity pay = start(PayPassWordManagerActivity.class, next);
        assertEquals("设置支付密码", text(pay, R.id.title));
        enter(pay, "123456");
        awaitToast("保存完成");
        // The server stores the uppercase payMD5 of the digits, which md5 reproduces.
        assertEquals(md5("123456"), StubServer.user(me.getId()).get("payPassword").getAsString());
        shadowOf(set).receiveResult(next, Activity.RESULT_OK, shadowOf(pay).getResultIntent());
        // The first screen finishes only after the second one's OK result is delivered to it.
        assertTrue(set.isFinishing());

        final PayPassWordManagerActivity change = start(PayPassWordManagerActivity.class, new Intent().putExtra("type", 1));
        assertEquals("修改密码", text(change, R.id.title));
        enter(change, "123456");
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The hint switching to ask for a new password shows that the old one, 123456, was
                // accepted.
                return "请输入新密码".equals(text(change, R.id.tv_hint));
            }
        });
        enter(change, "654321");
        awaitToast("修改成功");
        HashMap<String, String> params = new HashMap<>();
        params.put("token", me.getToken());
        params.put("password", md5("654321"));
        // The new hash is sent straight to the check endpoint, and its reply must contain success
        // true.
        assertTrue(APIHttp.post(APIUrls.URL_POST_USER_CHECK_PAYPWD, params).getData().toString().contains("\"success\":true"));
    }

    /** Types the digits into the pay-password box. */
    static void enter(Activity activity, String digits) {
        ViewGroup box = (ViewGroup) activity.findViewById(R.id.et_paypwd);
        for (int i = 0; i < box.getChildCount(); i++) {
            // The same full string goes into every EditText child of the box, since the box may
            // split the digits across fields.
            if (box.getChildAt(i) instanceof EditText) ((EditText) box.getChildAt(i)).setText(digits);
        }
    }

    /**
     * Uppercasing matches the form the stub server keeps in payPassword.
     */
    static String md5(String digits) {
        return CommonUtil.payMD5(digits).toUpperCase();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
