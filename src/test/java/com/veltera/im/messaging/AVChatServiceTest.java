/*
 * Tests how the call service turns signalling messages into call screens. invite builds a JSON
 * invitation, delivers it through the application's signalling API as if sent from "10088" and
 * returns the next activity the application started, or null if none. The test covers each call
 * type, the rule that no second screen opens while one shows, hang-up by the caller, stale
 * invitations and hang-up from a group screen. Every invitation is stamped with one shared clock
 * reading, so all except the deliberately old one are fresh.
 */
package com.veltera.im.messaging;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.veltera.im.ImApplication;
import com.veltera.im.R;
import com.veltera.im.activity.VideoChatGroupActivity;
import com.veltera.im.activity.VideoChatViewActivity;
import com.veltera.im.activity.VoiceChatGroupActivity;
import com.veltera.im.activity.VoiceChatViewActivity;
import com.veltera.im.service.AVChatService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AVChatServiceTest extends MessagingTest {

    /** The caller's invitation as the signalling server delivers it; the screen it opens, or null. */
    private static Intent invite(String type, long joinChannel) throws Exception {
        // joinChannel carries the send time in milliseconds as a string; the service compares it
        // with the clock.
        String msg = new JSONObject().put("type", type).put("friendNick", "小王").put("friendicon", "")
                .put("joinChannel", String.valueOf(joinChannel)).put("cgid", "g1").put("userList", "1,2").toString();
        // The delivery must be accepted; the numeric argument is passed as is.
        assertTrue(ImApplication.getInstance().getmAgoraAPI().deliverInstantMessage("10088", 7, msg));
        // Returns null when nothing was started, which the assertNull checks depend on.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void invitationsOpenTheirCallScreenOnceWhileFreshAndHangUpCloses() throws Exception {
        login("13900000401");
        // Starts the service and idles so it is set up before any invitation arrives.
        service(AVChatService.class, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        // One timestamp shared by the invitations; the stale case subtracts from it.
        long now = System.currentTimeMillis();

        Intent voice = invite("audio", now);
        assertEquals(VoiceChatViewActivity.class.getName(), voice.getComponent().getClassName());
        assertEquals(Arrays.asList("10088", "voice_receive"), Arrays.asList(voice.getStringExtra("friend"), voice.getStringExtra("type")));
        // Built through a controller so it can be destroyed later and its static flag checked.
        ActivityController<VoiceChatViewActivity> screen = Robolectric.buildActivity(VoiceChatViewActivity.class, voice).setup();
        assertEquals("小王", ((TextView) screen.get().findViewById(R.id.call_name)).getText().toString());
        // While the static isShowing flag is set, a second audio invitation must start nothing.
        assertTrue(VoiceChatViewActivity.isShowing);
        assertNull("no second screen while one shows", invite("audio", now));
        // the caller hangs up: the screen of that call closes
        invite("close", now);
        // Idling delivers the close; the screen must be finishing, and destroying it clears the
        // flag.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.get().isFinishing());
        screen.destroy();
        assertFalse(VoiceChatViewActivity.isShowing);

        // Sent 120000 ms, two minutes, before now, so the service must ignore it.
        assertNull("a stale invitation rings no more", invite("video", now - 120000));
        Intent video = invite("video", now);
        assertEquals(Arrays.asList(VideoChatViewActivity.class.getName(), "video_receive"),
                Arrays.asList(video.getComponent().getClassName(), video.getStringExtra("type")));
        Intent groupVideo = invite("group_video", now);
        // A group video invitation is expected to open the group video screen with type
        // "group_voice_receive" and to pass the member list on.
        assertEquals(Arrays.asList(VideoChatGroupActivity.class.getName(), "group_voice_receive", "1,2"), Arrays.asList(
                groupVideo.getComponent().getClassName(), groupVideo.getStringExtra("type"), groupVideo.getStringExtra("userList")));
        Intent groupVoice = invite("group_audio", now);
        assertEquals(Arrays.asList(VoiceChatGroupActivity.class.getName(), "g1"),
                Arrays.asList(groupVoice.getComponent().getClassName(), groupVoice.getStringExtra("cgid")));

        // hanging up here closes the screen
        VoiceChatGroupActivity group = Robolectric.buildActivity(VoiceChatGroupActivity.class, groupVoice).setup().get();
        // The group screen sets its own flag; hang-up finishes it at once, with no looper idle.
        assertTrue(VoiceChatGroupActivity.isShowing);
        group.findViewById(R.id.call_hangup).performClick();
        assertTrue(group.isFinishing());
    }
}
