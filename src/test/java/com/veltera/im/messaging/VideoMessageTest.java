/*
 * Sends recorded videos from A's chat screen and checks what B's app stored through the stub
 * server. Each test first makes B a peer with his own IM connection, then logs A in and opens A's
 * chat with B. The record helper drives the camera screen and writes the clip bytes to the path
 * named in its result. Handing that result back to the chat screen queues the upload. The second
 * test queues an empty clip first, expects the failure toast, and then checks that the clip behind
 * it still arrives.
 */
package com.veltera.im.messaging;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.veltera.baseim.model.ChatMessage;
import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.service.xingxingcao.ImSocketService;
import com.veltera.im.R;
import com.veltera.im.activity.IMChatActivity;
import com.veltera.im.madia.WXCameraActivity;
import com.veltera.stub.server.StubServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class VideoMessageTest extends MessagingTest {

    @Test
    public void recordedVideoGoesThroughTheUploadQueueToThePeer() throws Exception {
        // peerApp comes first because the user who logs in last is the one the screens act as, so
        // A must log in after B.
        UserInfo b = peerApp("13900000502");
        UserInfo a = login("13900000501");
        IMChatActivity chat = chat(a, b);
        byte[] clip = "not really a video".getBytes("UTF-8");
        // The camera request and its result come back as a pair, and the result is only delivered
        // to the chat on the next line.
        Intent[] video = record(chat, clip);
        shadowOf(chat).receiveResult(video[0], Activity.RESULT_OK, video[1]);

        // received waits for exactly one stored message and asserts that B's recent list shows A's
        // conversation unread with that count.
        ChatMessage got = received(b, a, 1).get(0);
        assertEquals("video", got.getContentType());
        // The server's file at the message URL must match the clip byte for byte, so the upload
        // sent the clip unchanged.
        assertArrayEquals(clip, StubServer.file(got.getUrl()));
        // The thumbnail only has to exist, and it comes from the frame that record registers.
        assertNotNull(StubServer.file(got.getThumbnailUrl()));
    }

    @Test
    public void aVideoTheServerRefusesSaysSoAndTheOneQueuedBehindItIsSent() throws Exception {
        UserInfo b = peerApp("13900000504");
        UserInfo a = login("13900000503");
        IMChatActivity chat = chat(a, b);
        // the recorder stopped at once: an empty file, which the server refuses; a second one sent right after
        Intent[] empty = record(chat, new byte[0]);
        byte[] clip = "not really a video".getBytes("UTF-8");
        Intent[] video = record(chat, clip);
        // Both recordings are made before either result is delivered, so the second video is
        // queued behind the empty one.
        shadowOf(chat).receiveResult(empty[0], Activity.RESULT_OK, empty[1]);
        shadowOf(chat).receiveResult(video[0], Activity.RESULT_OK, video[1]);

        // The refused empty clip is reported by the toast, and since received waits for exactly
        // one row, only the second clip may reach B.
        awaitToast("发送失败");
        assertArrayEquals(clip, StubServer.file(received(b, a, 1).get(0).getUrl()));
    }

    private IMChatActivity chat(UserInfo a, UserInfo b) {
        // this machine's processor, as FFmpegAndroid picks its binary by it (it cannot run here: the original is sent)
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86_64");
        startImSocket(a);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(RuntimeEnvironment.getApplication(), ImSocketService.class);
        // The activity manager's running services are set to list ImSocketService, so any check of
        // whether it runs finds it.
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        // A "friend" chat with B's id as the target and "B" as the title.
        return openChat(a, "friend", b.id, "B");
    }

    /** The camera screen records a video, the device's recorder writing these bytes: its request and result. */
    private static Intent[] record(IMChatActivity chat, byte[] bytes) throws Exception {
        click(chat, R.id.send_video);
        Intent record = shadowOf(chat).getNextStartedActivityForResult().intent;
        WXCameraActivity camera = start(WXCameraActivity.class, record);
        SurfaceView surface = (SurfaceView) camera.findViewById(R.id.surface_view);
        // surfaceCreated is sent by hand to every callback the camera screen registered, as a real
        // surface would do when it appears.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // Two taps on capture start the recording and then stop it, after which the screen holds
        // its result intent.
        click(camera, R.id.capture);
        click(camera, R.id.capture);
        Intent video = shadowOf(camera).getResultIntent();
        assertEquals("video", video.getStringExtra("type"));
        // the device's recorder writes the file, its decoder gives the first frame
        Files.write(new File(video.getStringExtra("path")).toPath(), bytes);
        // An 8 by 8 bitmap at time 0 is registered for the path, and it becomes the decoder's
        // first frame.
        ShadowMediaMetadataRetriever.addFrame(video.getStringExtra("path"), 0, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        return new Intent[]{record, video};
    }
}
