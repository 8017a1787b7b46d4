/*
 * Covers group red envelopes. Ann sends an envelope to a chosen member, first with a wrong pay
 * password and then with the right one; the test checks the socket message a peer receives, the
 * envelope stored on the server and the local history row. An unopened envelope is shown from a
 * message, and tapping an envelope row in chat receives the share once. Pay passwords are set
 * through the SMS-code endpoint, and payMD5 hashes are uppercased as the server stores them.
 */
package com.veltera.im.red;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.veltera.baseim.manager.IMChatManager;
import com.veltera.baseim.model.ChatMessage;
import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.utils.CommonUtil;
import com.veltera.im.R;
import com.veltera.im.activity.ChoiceFriendActivity;
import com.veltera.im.activity.IMChatActivity;
import com.veltera.im.activity.OpenRedActivity;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.im.messaging.MessagingTest;
import com.veltera.im.model.RedEnvelopeEntity;
import com.veltera.stub.server.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class RedEnvelopeTest extends MessagingTest {

    /**
     * Uppercase payMD5, the form the pay-password endpoints take and store.
     */
    private static String pay(String digits) {
        return CommonUtil.payMD5(digits).toUpperCase();
    }

    /** Sets the user's pay password on the server, as PayPassWordManagerActivity does with an SMS code. */
    private static void setPayPassword(UserInfo u, String digits) throws Exception {
        // Requests a code for the user's phone first, because the update call must carry that
        // code.
        post(APIUrls.URL_THIRD_LOGIN_AUTHCODE, u, "phone", u.phone);
        post(APIUrls.URL_USER_UPDATE_PAY_PAYPWD, u, "password", pay(digits), "code", StubServer.authCode(u.phone));
    }

    private static Intent chat(UserInfo me, String cgid) {
        // Extras that open the chat screen on the group cgid as the given user.
        return new Intent().putExtra("master", me.id).putExtra("avator", me.icon).putExtra("chat_type", "group")
                .putExtra("chat_friend", cgid).putExtra("chat_friendNick", "群");
    }

    private static void enterPayPassword(String digits) {
        // Waits for the dialog holding the pay_password box, then writes the full digits into each
        // EditText in it.
        Dialog dialog = awaitDialog(R.id.pay_password);
        ViewGroup box = (ViewGroup) dialog.findViewById(R.id.pay_password);
        for (int i = 0; i < box.getChildCount(); i++) {
            if (box.getChildAt(i) instanceof EditText) ((EditText) box.getChildAt(i)).setText(digits);
        }
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void sendsAnEnvelopeToTheChosenMemberAndItsMessage() throws Exception {
        UserInfo bob = account("13900000902");
        post(APIUrls.URL_POST_USER_UPDATE_USERINFO, bob, "name", "Bob");
        UserInfo ann = login("13900000901");
        String cgid = group(ann, bob);
        setPayPassword(ann, "123456");
        startImSocket(ann);
        // The peer joins the socket as Bob, so the sent message can be read, and it is closed when
        // the block ends.
        try (Peer peer = new Peer(bob)) {
            final IMChatActivity host = start(IMChatActivity.class, chat(ann, cgid).putExtra("red_type", 0));
            click(host, R.id.sendRed);
            // Sending with no amount stops at a toast asking for one.
            awaitToast("请输入金额");

            type(host, R.id.redmoney, "5");
            // The amount mirror shows the typed value with a ¥ prefix and no added decimals.
            assertEquals("¥ 5", text(host, R.id.tv_money));
            type(host, R.id.leaveWord, "给Bob");
            click(host, R.id.tvfriend);
            Intent choose = awaitStarted(host);
            assertEquals(cgid, choose.getStringExtra("cgid"));
            ChoiceFriendActivity choice = start(ChoiceFriendActivity.class, choose);
            final ListView list = (ListView) choice.findViewById(R.id.list);
            await(() -> list.getAdapter().getCount() == 3); // header, Bob, footer
            // Position 1 skips the header, so it selects Bob and his name replaces the target
            // label.
            list.performItemClick(null, 1, 0);
            assertEquals("Bob", text(host, R.id.tvfriend));

            // Clearing earlier toasts keeps the wrong-password wait from matching an older
            // message.
            ShadowToast.reset();
            click(host, R.id.sendRed);
            enterPayPassword("111111");
            awaitToast("支付密码错误");
            click(host, R.id.sendRed);
            enterPayPassword("123456");
            // The right password sends the envelope and finishes the chat host.
            await(host::isFinishing);

            JSONObject sent = peer.next("message").getJSONObject("message");
            assertEquals(Arrays.asList(ann.id, cgid, "red", "给Bob"), Arrays.asList(sent.getString("fromuser"),
                    sent.getString("touser"), sent.getString("contentType"), sent.getString("content")));
            JsonObject stored = StubServer.envelope(new JSONObject(sent.getString("extra")).getString("redId"));
            // The server keeps the total with two decimals, so 5 becomes 5.00, and the receiver is
            // Bob's id.
            assertEquals(Arrays.asList("5.00", bob.id, cgid, "给Bob"), Arrays.asList(stored.get("total").getAsString(),
                    stored.get("getUid").getAsString(), stored.get("cgid").getAsString(), stored.get("title").getAsString()));
            // Exactly one history row is saved for Ann.
            assertEquals(1, rows("chat_history", ann.id, "msg_content_type").size());
        }
    }

    @Test
    public void showsAnUnopenedEnvelopeWithItsSenderFromTheMessage() throws Exception {
        login("13900000903");
        RedEnvelopeEntity red = new RedEnvelopeEntity();
        red.money = "8.00";
        // An envelope with status "0" shows the tishi view and hides the receiver list.
        red.status = "0";
        red.title = "恭喜发财";
        ChatMessage cm = new ChatMessage();
        cm.setNickname("Ann");
        OpenRedActivity open = start(OpenRedActivity.class, new Intent().putExtra("redEnvelope", red).putExtra("chatMessage", cm));
        assertEquals(Arrays.asList("红包金额8.00元", "Ann", "恭喜发财"), Arrays.asList(text(open, R.id.red_money),
                text(open, R.id.userName), text(open, R.id.title)));
        assertEquals(View.VISIBLE, open.findViewById(R.id.tishi).getVisibility());
        assertEquals(View.GONE, open.findViewById(R.id.recyclerView).getVisibility());
        click(open, R.id.back);
        assertEquals(true, open.isFinishing());
    }

    @Test
    public void theEnvelopeRowReceivesAShareOnceAndShowsIt() throws Exception {
        UserInfo ann = account("13900000904");
        post(APIUrls.URL_POST_USER_UPDATE_USERINFO, ann, "name", "Ann");
        UserInfo bob = login("13900000905");
        String cgid = group(ann, bob);
        setPayPassword(ann, "123456");
        // The envelope is sent through the API with getUid "0", and its data becomes the extra of
        // a red message row saved for Bob.
        JSONObject data = post(APIUrls.URL_POST_SEND_ENVELOPE, ann, "cgid", cgid, "money", "3", "redType", "0",
                "getUid", "0", "title", "红包", "password", pay("123456")).getJSONObject("data");
        ChatMessage row = new ChatMessage();
        row.setMaster(bob.id);
        row.setFromuser(ann.id);
        row.setTouser(cgid);
        row.setType("group");
        row.setContentType("red");
        row.setExtra(data.toString());
        row.setTime("2024-01-01 10:00:00");
        IMChatManager.getInstance(RuntimeEnvironment.getApplication()).SaveChatMessage(row);

        IMChatActivity chat = start(IMChatActivity.class, chat(bob, cgid));
        ListView list = (ListView) chat.findViewById(R.id.chat_list);
        // Tapping the row gives Bob the whole 3.00 before the open screen starts.
        list.performItemClick(null, 0, 0);
        Intent intent = awaitStarted(chat);
        assertEquals("3.00", StubServer.user(bob.id).get("money").getAsString());
        OpenRedActivity open = start(OpenRedActivity.class, intent);
        assertEquals(Arrays.asList("红包金额3.00元", "3.00", "Ann"), Arrays.asList(text(open, R.id.red_money),
                text(open, R.id.user_money), text(open, R.id.userName)));
        assertEquals(View.VISIBLE, open.findViewById(R.id.infoll).getVisibility());
        RecyclerView receivers = (RecyclerView) open.findViewById(R.id.recyclerView);
        // Measuring and laying out the list makes the RecyclerView create its rows so the first
        // one can be read.
        receivers.measure(0, 0);
        receivers.layout(0, 0, 480, 800);
        assertEquals("3.00元", ((TextView) receivers.getChildAt(0).findViewById(R.id.disagree)).getText().toString());

        // a second tap receives nothing more: the refusal shows and the envelope opens as it stands
        list.performItemClick(null, 0, 0);
        awaitToast("你已经领取过该红包");
        // On the second tap the open screen gets the envelope with status "1", and Bob's balance
        // stays at 3.00.
        assertEquals("1", ((RedEnvelopeEntity) awaitStarted(chat).getSerializableExtra("redEnvelope")).status);
        assertEquals("3.00", StubServer.user(bob.id).get("money").getAsString());
    }
}
