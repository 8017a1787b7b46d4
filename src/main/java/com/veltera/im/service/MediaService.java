/*
 * An IntentService that takes a ChatMessage holding a local media path, transcodes it to H.264
 * with ffmpeg into the media directory, uploads the result and passes the message with its remote
 * URL to the socket service through a local broadcast. onCreate gets the ffmpeg instance and loads
 * its binary. onHandleIntent, on the worker thread, starts the transcode, and ffmpeg's callbacks
 * call doSendMsg, which uploads on a new thread. The upload also runs when transcoding fails or
 * another command is still running; the message then keeps its source path.
 */
package com.veltera.im.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.veltera.baseim.model.ChatMessage;
import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.utils.CommonUtil;
import com.veltera.baseim.utils.LogUtil;
import com.veltera.baseim.utils.MsgCache;
import com.veltera.im.asynchttp.ResultData;
import com.veltera.im.asynchttp.ResultManager;
import com.veltera.im.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONObject;

public class MediaService extends IntentService {
    private static final String TAG = "MediaService";

    private LocalBroadcastManager localBroadcastManager = null;

    /**
     * Set in onCreate before any intent is handled, so execFFmpegBinary can rely on it.
     */
    private FFmpeg ffmpeg;

    public MediaService() {
        super(TAG);
        Log.d(TAG, "MediaService: ");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate: ");
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        ffmpeg = FFmpeg.getInstance(this);
        // A failed load is only logged; the load's result is not awaited before intents are
        // handled.
        loadFFMpegBinary();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "onHandleIntent: ");
        UserInfo userinfo = (UserInfo) MsgCache.get(getApplication()).getAsObject("user_info");
        if (!CommonUtil.isBlank(userinfo)) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // The caller must put the message under the "ChatMessage" key.
                ChatMessage cm = (ChatMessage) bundle.getSerializable("ChatMessage");
                Log.d(TAG, "onHandleIntent: clientId "+cm.getClientId());
                execFFmpegBinary(cm);
            }
        }
    }

    private void loadFFMpegBinary() {
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    Log.d(TAG, "loadFFMpegBinary onFailure: ");
                }

            });
        } catch (FFmpegNotSupportedException e) {
        }
    }

    private void execFFmpegBinary(final ChatMessage cm) {
        final String clientId = cm.getClientId();
        String sourceFileUrl = cm.getUrl();
        String mediaDir = FileUtils.getMediaPath();
        // The output keeps the source's last path segment: "/sdcard/DCIM/a.mp4" gives "a.mp4". A
        // path with no "/" gives index 0, so the whole string is used.
        String videoName = sourceFileUrl.substring(sourceFileUrl.lastIndexOf("/") + 1);
        final String outFileUrl = mediaDir + videoName;
        Log.d(TAG, "execFFmpegBinary: outFileUrl "+outFileUrl+" clientId "+clientId);

        // Any earlier output with this name (a failed run's, or another source's of the same name)
        // is removed first, so ffmpeg writes a fresh file.
        new File(outFileUrl).delete();
        // The file's presence decides between transcoding and sending the existing file directly.
        if (!new File(mediaDir + videoName).exists()) {
            LogUtil.i(TAG, "file not found, start download...");
            FileUtils.createMediaoFile(outFileUrl);

            StringBuilder stringBuilder = new StringBuilder();
            // -preset superfast trades file size for speed, -crf 30 sets the quality level, and -y
            // lets ffmpeg overwrite the output file.
            stringBuilder.append("-i").append(" ").append(sourceFileUrl).append(" ").append("-vcodec libx264").append(" ").append("-preset superfast").append(" ").append("-crf 30").append(" ").append("-y").append(" ").append(outFileUrl);
            Log.d(TAG, "execFFmpegBinary: "+stringBuilder.toString()+" clientId "+clientId);
            // The arguments are cut at single spaces, so both paths must be free of spaces to stay
            // one argument each.
            String[] command = stringBuilder.toString().split(" ");
            try {
                ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {

                    @Override
                    public void onFailure(String s) {
                        LogUtil.d(TAG, "execFFmpegBinary onFailure: "+" clientId "+clientId);
                        // Transcoding failed and the URL was not changed, so the untranscoded
                        // source file is uploaded.
                        doSendMsg(cm);
                    }

                    @Override
                    public void onSuccess(String s) {
                        // The URL is switched to the transcoded file only on success, before the
                        // upload reads it.
                        cm.setUrl(outFileUrl);
                        doSendMsg(cm);
                        LogUtil.d(TAG, "execFFmpegBinary onSuccess: "+" clientId "+clientId);
                    }

                    @Override
                    public void onProgress(String s) {
                        LogUtil.d(TAG, "execFFmpegBinary progress :  s " + s);
                        LogUtil.d(TAG, "execFFmpegBinary progress :  clientId " + clientId);
                    }

                    @Override
                    public void onStart() {
                        Log.d(TAG, "execFFmpegBinary onStart: command"+" clientId "+clientId);
                    }

                    @Override
                    public void onFinish() {
                        Log.d(TAG, "execFFmpegBinary onFinish: command "+" clientId "+clientId);
                    }
                });
            } catch (FFmpegCommandAlreadyRunningException e) {
                // Another ffmpeg command is still running, so this message skips transcoding and
                // its source is uploaded as is.
                doSendMsg(cm);
                Log.d(TAG, "execFFmpegBinary: e "+e.getMessage()+" clientId "+clientId);
            }
        } else {
            cm.setUrl(outFileUrl);
            doSendMsg(cm);
        }
    }

    private void doSendMsg(ChatMessage cm) {
        if (cm != null) {
            uploadMediaFile(cm);
        }
    }

    private void uploadMediaFile(final ChatMessage cm) {
        // The upload runs on its own thread because it starts from an ffmpeg callback, after
        // onHandleIntent may already have returned.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(cm.getUrl());
                // This placeholder is replaced by the real upload result before it is read.
                ResultData resultData = ResultManager.createSuccessData(null);
                try {
                    resultData = FileUtils.uploadFile(file);
                    if (ResultManager.isOk(resultData)) {
                        Log.d(TAG, "onPostExecute: " + resultData.getData() + " clientId " + cm.getClientId());
                        try {
                            // A successful upload returns a JSON string whose "ok" field holds the
                            // remote URL. A missing field makes getString throw, which ends in
                            // unsend like a blank value does.
                            JSONObject jsonObject = new JSONObject((String) resultData.getData());
                            String mediaUrl = jsonObject.getString("ok");
                            if (!CommonUtil.isBlank(mediaUrl)) {
                                // The local path is replaced with the remote URL before the
                                // message is handed on.
                                cm.setUrl(mediaUrl);
                                sendBroadcast(cm);
                            } else {
                                unsend(cm);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            unsend(cm);
                        }
                    } else {
                        unsend(cm);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    unsend(cm);
                }
            }
        }).start();
    }

    private void unsend(ChatMessage cm) {

    }

    /**
     * Upload threads can finish together, so the broadcasts are serialized.
     */
    private synchronized void sendBroadcast(final ChatMessage cm) {
        LogUtil.d(TAG, "sendBroadcast: ClientId "+cm.getClientId());
        // The message is broadcast only when CommonUtil.isWorked reports the socket service
        // running; otherwise it is dropped without a retry.
        if (CommonUtil.isWorked(this, "com.veltera.baseim.service.xingxingcao.ImSocketService")) {
            // The socket service is expected to pick up "send_chatmessage" with the ChatMessage
            // under the same key this service reads its input from.
            Intent intent = new Intent("send_chatmessage");
            Bundle bundle = new Bundle();
            bundle.putSerializable("ChatMessage", cm);
            intent.putExtras(bundle);
            localBroadcastManager.sendBroadcast(intent);
        }
    }

}
