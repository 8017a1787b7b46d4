/*
 * Tests the chat screen end to end against StubServer: the logged-in account opens its IM socket,
 * a Peer connection speaks as the other side, and the tests check what the peer receives, the
 * chat_history and chat_recent rows, and which screens rows and buttons start. received builds
 * group messages that are stored directly, so the list opens with one row of each kind. Picture,
 * location and settings flows drive the second screen, then hand its result back through
 * receiveResult. The last test connects as the same account from elsewhere, which must log this
 * client out.
 */
package com.veltera.im.messaging;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.veltera.baseim.manager.IMChatManager;
import com.veltera.baseim.model.ChatMessage;
import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.utils.MsgCache;
import com.veltera.im.R;
import com.veltera.im.activity.AlbumMediaActivity;
import com.veltera.im.activity.ApplyHintActivity;
import com.veltera.im.activity.FriendInfoActivity;
import com.veltera.im.activity.IMChatActivity;
import com.veltera.im.activity.LocationActivity;
import com.veltera.im.profile.ProfileTest;
import com.veltera.stub.server.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class IMChatActivityTest extends MessagingTest {

    @Test
    public void textReachesFriendAndReplyIsStoredAndShown() throws Exception {
        // B only needs an account; A logs in and opens the socket that sends.
        UserInfo b = account("13900000102");
        UserInfo a = login("13900000101");
        startImSocket(a);
        // try-with-resources closes the peer connection when the test ends.
        try (Peer peer = new Peer(b)) {
            final IMChatActivity chat = openChat(a, "friend", b.id, "B");
            // Types and sends; idling lets the send complete before the peer is read.
            type(chat, R.id.chat_input, "你好");
            click(chat, R.id.chat_send);
            shadowOf(Looper.getMainLooper()).idle();

            // Takes the next frame of type "message" the peer received and checks sender,
            // receiver, chat type, content type and text.
            JSONObject sent = peer.next("message").getJSONObject("message");
            assertEquals(Arrays.asList(a.id, b.id, "friend", "txt", "你好"), Arrays.asList(sent.getString("fromuser"),
                    sent.getString("touser"), sent.getString("type"), sent.getString("contentType"), sent.getString("content")));
            assertEquals(Collections.singletonList("msg_from=" + a.id + " msg_to=" + b.id + " msg_content=你好"),
                    rows("chat_history", a.id, "msg_from", "msg_to", "msg_content"));

            peer.send(new JSONObject().put("type", "message").put("message", new JSONObject().put("touser", a.id)
                    .put("fromusernick", "B").put("type", "friend").put("contentType", "txt").put("content", "收到")
                    .put("time", "2024-01-01 10:00:00")));
            // The reply is appended asynchronously, so the test polls for a second list row.
            await(() -> ((ListView) chat.findViewById(R.id.chat_list)).getCount() == 2);
            assertEquals("msg_from=" + b.id + " msg_to=" + a.id + " msg_content=收到",
                    rows("chat_history", a.id, "msg_from", "msg_to", "msg_content").get(1));
            // The recent row has an unread count of 0 because the conversation is open.
            assertEquals(Collections.singletonList("msg_from=" + b.id + " msg_fromnick=B msg_content=收到 msg_unread_count=0"),
                    rows("chat_recent", a.id, "msg_from", "msg_fromnick", "msg_content", "msg_unread_count"));

            // the conversation opens again with what is stored; chat settings, where deleting the history empties it
            IMChatActivity again = openChat(a, "friend", b.id, "B");
            // A reopened chat loads both stored messages.
            ListView list = (ListView) again.findViewById(R.id.chat_list);
            assertEquals(2, list.getCount());
            click(again, R.id.menu);
            Intent settings = shadowOf(again).getNextStartedActivityForResult().intent;
            assertEquals(FriendInfoActivity.class.getName(), settings.getComponent().getClassName());
            assertEquals(b.id, settings.getStringExtra("friendId"));
            // A "type_delete" result from the settings screen must empty the list.
            shadowOf(again).receiveResult(settings, Activity.RESULT_OK, new Intent().putExtra("type", "type_delete"));
            assertEquals(0, list.getCount());
        }
    }

    /**
     * Group message from user "1" to cgid, with a fixed picture URL and a client id per content
     * type. Only one digit is appended for the second, so second must be 0 to 9, e.g. 3 gives
     * "2024-01-01 10:00:03", which keeps rows in insertion order.
     */
    private static ChatMessage received(UserInfo me, String cgid, String contentType, int second, String extra) {
        ChatMessage cm = new ChatMessage();
        cm.setMaster(me.id);
        cm.setFromuser("1");
        cm.setTouser(cgid);
        cm.setType("group");
        cm.setContentType(contentType);
        cm.setUrl("http://127.0.0.1/p.png");
        cm.setExtra(extra);
        cm.setClientId("c-" + contentType);
        cm.setTime("2024-01-01 10:00:0" + second);
        return cm;
    }

    @Test
    public void groupChatSendsToMembersAndItsRowsAndRedEntryOpenTheirScreens() throws Exception {
        UserInfo b = account("13900000104");
        UserInfo a = login("13900000103");
        // Creates a group of A and B and returns its id.
        String cgid = group(a, b);
        IMChatManager store = IMChatManager.getInstance(RuntimeEnvironment.getApplication());
        // Four stored rows in time order: picture, location, red envelope and join request.
        store.SaveChatMessage(received(a, cgid, "img", 1, ""));
        store.SaveChatMessage(received(a, cgid, "location", 2, "{\"latitude\":\"30.5\",\"longitude\":\"114.3\"}"));
        store.SaveChatMessage(received(a, cgid, "red", 3, "{\"money\":\"5.00\",\"status\":\"0\",\"title\":\"恭喜发财\"}"));
        store.SaveChatMessage(received(a, cgid, "check_join", 4, "{\"GMid\":\"" + a.id + "\",\"OtherList\":\"7,8\",\"info\":\"hi\"}"));
        startImSocket(a);
        try (Peer peer = new Peer(b)) {
            IMChatActivity chat = openChat(a, "group", cgid, "群");
            assertEquals(View.VISIBLE, chat.findViewById(R.id.menu).getVisibility());
            ListView list = (ListView) chat.findViewById(R.id.chat_list);
            assertEquals(4, list.getCount());

            // The picture row opens the gallery with the group's pictures and index 0; the first
            // element of "data" is the list of picture messages.
            list.performItemClick(null, 0, 0);
            Intent gallery = shadowOf(chat).getNextStartedActivity();
            assertEquals("com.veltera.im.activity.IMGalleryActivity", gallery.getComponent().getClassName());
            List<?> data = (List<?>) gallery.getParcelableArrayListExtra("data").get(0);
            assertEquals("http://127.0.0.1/p.png", ((ChatMessage) data.get(0)).getUrl());
            assertEquals(0, gallery.getIntExtra("index", -1));
            // The location row opens CameraActivity with the stored location JSON as "extra".
            list.performItemClick(null, 1, 1);
            Intent map = shadowOf(chat).getNextStartedActivity();
            assertEquals("com.veltera.im.activity.CameraActivity", map.getComponent().getClassName());
            assertEquals("30.5", new JSONObject(map.getStringExtra("extra")).getString("latitude"));
            // the envelope row (index 2) receives a share first: red.RedEnvelopeTest
            list.performItemClick(null, 3, 3);
            Intent invite = shadowOf(chat).getNextStartedActivity();
            assertEquals("com.veltera.im.activity.InviteInfoActivity", invite.getComponent().getClassName());
            assertEquals(Arrays.asList("7,8", cgid, "c-check_join"), Arrays.asList(new JSONObject(invite.getStringExtra("inviteInfo"))
                    .getString("OtherList"), invite.getStringExtra("cgid"), invite.getStringExtra("messageId")));

            // The lucky-envelope button starts another chat screen for the group with red_type 1.
            click(chat, R.id.send_lucky_red);
            Intent host = shadowOf(chat).getNextStartedActivity();
            assertEquals(IMChatActivity.class.getName(), host.getComponent().getClassName());
            assertEquals(Arrays.asList(cgid, "1"), Arrays.asList(host.getStringExtra("chat_friend"), "" + host.getIntExtra("red_type", -1)));

            // Text sent to the group reaches member B and adds a fifth row.
            type(chat, R.id.chat_input, "大家好");
            click(chat, R.id.chat_send);
            shadowOf(Looper.getMainLooper()).idle();
            JSONObject sent = peer.next("message").getJSONObject("message");
            assertEquals(Arrays.asList(a.id, cgid, "group", "大家好"), Arrays.asList(sent.getString("fromuser"),
                    sent.getString("touser"), sent.getString("type"), sent.getString("content")));
            assertEquals(5, list.getCount());
        }
    }

    @Test
    public void pickedPictureIsUploadedAndReachesThePeer() throws Exception {
        UserInfo b = peerApp("13900000106");
        UserInfo a = login("13900000107");
        startImSocket(a);
        // Registers the media provider from ProfileTest under "media", so the album lists the
        // picture written next.
        Robolectric.setupContentProvider(ProfileTest.Media.class, "media");
        File picture = ProfileTest.picture("chat.png", Color.RED);
        IMChatActivity chat = openChat(a, "friend", b.id, "B");
        // Picks through the album: tap the first item, confirm, then hand the album's result back
        // to the chat.
        click(chat, R.id.imageGallery);
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        AlbumMediaActivity album = start(AlbumMediaActivity.class, pick);
        ((GridView) album.findViewById(R.id.media_grid)).performItemClick(null, 0, 0);
        click(album, R.id.confirm);
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, shadowOf(album).getResultIntent());

        // The first message B receives from A must be a picture whose uploaded bytes on StubServer
        // equal the file.
        ChatMessage got = received(b, a, 1).get(0);
        assertEquals("img", got.getContentType());
        assertArrayEquals(Files.readAllBytes(picture.toPath()), StubServer.file(got.getUrl()));
    }

    @Test
    public void locationScreenResultReachesThePeer() throws Exception {
        UserInfo b = peerApp("13900000108");
        UserInfo a = login("13900000109");
        startImSocket(a);
        Environment.getExternalStorageDirectory().mkdirs();
        IMChatActivity chat = openChat(a, "friend", b.id, "B");
        click(chat, R.id.send_location);
        Intent locate = shadowOf(chat).getNextStartedActivityForResult().intent;
        final LocationActivity map = start(LocationActivity.class, locate);
        // the device's fix and the map's picture (AMap's GL renderer does not run here)
        AMapLocation fix = new AMapLocation("gps");
        // Error code 0 marks the fix as usable; its address becomes the message text.
        fix.setErrorCode(0);
        fix.setAddress("福田区");
        map.onLocationChanged(fix);
        // Confirming the place asks for a map screenshot; the test supplies one, and the screen
        // then finishes.
        click(map, R.id.add_emotion_up);
        map.onMapScreenShot(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), 1);
        await(map::isFinishing);
        shadowOf(chat).receiveResult(locate, Activity.RESULT_OK, shadowOf(map).getResultIntent());

        ChatMessage got = received(b, a, 1).get(0);
        assertEquals("location", got.getContentType());
        // The location message's extra JSON carries the address as "content".
        assertEquals("福田区", new JSONObject(got.getExtra()).getString("content"));
    }

    @Test
    public void chatSettingsSwitchesAreToldToThePeer() throws Exception {
        UserInfo b = peerApp("13900000110");
        UserInfo a = login("13900000111");
        startImSocket(a);
        IMChatActivity chat = openChat(a, "friend", b.id, "B");
        // Opens chat settings from the menu, then turns on burn-after-read and the screenshot
        // notice, in that order.
        click(chat, R.id.menu);
        final FriendInfoActivity info = start(FriendInfoActivity.class, shadowOf(chat).getNextStartedActivityForResult().intent);
        await(() -> info.findViewById(R.id.container).getVisibility() == View.VISIBLE);
        click(info, R.id.destroy);
        click(info, R.id.jieping);

        // B receives two notices in click order; B's recent row shows the later one under A's
        // name.
        List<ChatMessage> got = received(b, a, 2);
        assertEquals(Arrays.asList("destroy 开启了阅后即焚", "screen 开启了截屏通知"), Arrays.asList(got.get(0).getContentType()
                + " " + got.get(0).getContent(), got.get(1).getContentType() + " " + got.get(1).getContent()));
        assertEquals(Collections.singletonList("msg_nickname=" + a.name + " msg_content=开启了截屏通知"),
                rows("chat_recent", b.id, "msg_nickname", "msg_content"));
    }

    @Test
    public void loginElsewhereLogsOutHereWithTheHint() throws Exception {
        UserInfo a = login("13900000105");
        startImSocket(a);
        // A second connection with A's account must start the login hint with type "logout" and
        // clear the cached user.
        try (Peer elsewhere = new Peer(a)) {
            await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            Intent hint = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(ApplyHintActivity.class.getName(), hint.getComponent().getClassName());
            assertEquals("logout", hint.getStringExtra("type"));
            assertNull(MsgCache.get(RuntimeEnvironment.getApplication()).getAsObject("user_info"));
        }
    }
}
