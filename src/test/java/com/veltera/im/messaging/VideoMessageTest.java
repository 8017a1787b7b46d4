package com.veltera.im.messaging;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.veltera.baseim.model.ChatMessage;
import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.service.xingxingcao.ImSocketService;
import com.veltera.im.download.DownLoadManager;
import com.veltera.im.service.MediaService;
import com.veltera.stub.server.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoMessageTest extends MessagingTest {

    private static String file(String name, byte[] data) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        return f.getPath();
    }

    private static ChatMessage video(UserInfo from, UserInfo to, String clientId, String path) {
        ChatMessage cm = new ChatMessage();
        cm.setMaster(from.id);
        cm.setFromuser(from.id);
        cm.setTouser(to.id);
        cm.setType("friend");
        cm.setContentType("video");
        cm.setClientId(clientId);
        cm.setUrl(path);
        return cm;
    }

    /** The next relayed message the peer gets, with the main looper turning meanwhile (uploads answer there). */
    private static JSONObject nextMessage(final Peer peer) throws Exception {
        final JSONObject[] got = new JSONObject[1];
        Thread reader = new Thread(() -> {
            try {
                got[0] = peer.next("message").getJSONObject("message");
            } catch (Exception ignored) {
            }
        });
        reader.start();
        await(() -> !reader.isAlive());
        return got[0];
    }

    @Test
    public void videoIsCompressedOrSentAsItIsUploadedAndRelayed() throws Exception {
        // this machine's processor, as FFmpegAndroid picks its binary by it
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86_64");
        UserInfo b = account("13900000502");
        UserInfo a = login("13900000501");
        startImSocket(a);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(RuntimeEnvironment.getApplication(), ImSocketService.class);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        byte[] clip = "not really a video".getBytes("UTF-8");
        try (Peer peer = new Peer(b)) {
            // MediaService: ffmpeg cannot run here, so the original file is uploaded (storage/handle)
            Intent intent = new Intent().putExtra("ChatMessage", video(a, b, "v1", file("v1.mp4", clip)));
            service(MediaService.class, intent);
            JSONObject first = nextMessage(peer);
            assertEquals(Arrays.asList(a.id, "video", "v1"),
                    Arrays.asList(first.getString("fromuser"), first.getString("contentType"), first.getString("clientId")));
            assertArrayEquals(clip, StubServer.file(first.getString("url")));

            // DownLoadManager: the same through the VOD upload with its STS token, video and cover
            byte[] cover = "cover".getBytes("UTF-8");
            ChatMessage cm = video(a, b, "v2", file("v2.mp4", clip));
            cm.setThumbnailUrl(file("v2.jpg", cover));
            new DownLoadManager(RuntimeEnvironment.getApplication(), FFmpeg.getInstance(RuntimeEnvironment.getApplication())).addTask(cm);
            JSONObject second = nextMessage(peer);
            assertEquals("v2", second.getString("clientId"));
            assertTrue(second.getString("url").endsWith(".mp4"));
            assertArrayEquals(clip, StubServer.file(second.getString("url")));
            assertArrayEquals(cover, StubServer.file(second.getString("thumbnailUrl")));
        }
    }
}
