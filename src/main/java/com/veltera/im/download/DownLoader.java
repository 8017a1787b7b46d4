/*
 * Runs one chat message's video through compression and upload, then broadcasts the updated
 * message. A DownLoadThread on the caller's pool runs execFFmpegBinary, which re-encodes the file
 * with FFmpeg into the media directory. Success or failure both lead to doSendMsg, which requests
 * STS credentials over HTTP and then uploads the video and thumbnail through the VOD client. A
 * successful upload rewrites the message's URL and thumbnail and sends it as a local broadcast.
 * Task state reaches registered listeners as handler messages, so notices run on the thread whose
 * Looper the handler captured when this object was built.
 */
package com.veltera.im.download;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.alibaba.sdk.android.vod.upload.VODSVideoUploadCallback;
import com.alibaba.sdk.android.vod.upload.VODSVideoUploadClient;
import com.alibaba.sdk.android.vod.upload.VODSVideoUploadClientImpl;
import com.alibaba.sdk.android.vod.upload.common.utils.StringUtil;
import com.alibaba.sdk.android.vod.upload.model.SvideoInfo;
import com.alibaba.sdk.android.vod.upload.session.VodHttpClientConfig;
import com.alibaba.sdk.android.vod.upload.session.VodSessionCreateInfo;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.veltera.baseim.model.ChatMessage;
import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.utils.CommonUtil;
import com.veltera.baseim.utils.LogUtil;
import com.veltera.baseim.utils.MsgCache;
import com.veltera.baseim.utils.ToastUtils;
import com.veltera.im.ImApplication;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.im.asynchttp.ResultData;
import com.veltera.im.asynchttp.ResultManager;
import com.veltera.im.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ThreadPoolExecutor;


import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载任务
 */
public class DownLoader {

    /**
     * Message codes for the handler; handleMessage maps each value to one notice method: 0 start,
     * 1 stop, 2 progress, 3 error, 4 success.
     */
    private int TASK_START = 0x00;
    private int TASK_STOP = 0x01;
    private int TASK_PROGESS = 0x02;
    private int TASK_ERROR = 0x03;
    private int TASK_SUCCESS = 0x04;
    private static final String TAG = "DownLoader";
    /**
     * Set true by init and start and false only by stop; isDownLoading returns it, and destroy
     * leaves it unchanged.
     */
    private boolean ondownload = false;

    /**
     * STS credentials filled from the token response in getVodUploadInfo; they start empty, and
     * startVodsVideoUpload refuses to run while any of these four is empty.
     */
    private String accessKeyId = "";
    private String accessKeySecret = "";
    private String securityToken = "";
    private String expriedTime = "";
    /**
     * Prefix for the playable URL built on upload success; it isn't checked, so an empty value
     * yields just the video id plus ".mp4".
     */
    private String returnUrl = "";
    /**
     * Never assigned, so the upload session is always built with a null request id.
     */
    private String requestID = null;
    /**
     * Local video and thumbnail paths that startVodsVideoUpload uploads; doSendMsg sets them from
     * the message, and aliyunUploadMediaFile sets them again.
     */
    private String videoPath;
    private String imagePath;
    private Context context;
    /**
     * Message given at construction; getTaskID and every listener notice use it, not the message
     * passed to init or start.
     */
    private ChatMessage chatMessage;
    /**
     * Non-null while a task is scheduled; init and start do nothing while it is set, and stop or
     * destroy clear it so a new run can begin.
     */
    private DownLoadThread downLoadThread;
    private ThreadPoolExecutor pool;
    private DownLoadSuccess downloadsuccess;

    private OkHttpClient client;
    /**
     * Listeners keyed by caller-chosen strings; a second put under the same key replaces the
     * first.
     */
    private HashMap<String, DownLoadListener> listenerMap;
    private VODSVideoUploadClient vodsVideoUploadClient;

    /**
     * Told, by client id, that this task has left the queue; successNotice and errorNotice both
     * call it.
     */
    public interface DownLoadSuccess {
        void onTaskSeccess(String taskid);
    }

    /**
     * 任务 下載并發送
     *
     * @param context
     * @param chatMessage
     * @param pool
     */
    public DownLoader(Context context, ChatMessage chatMessage, ThreadPoolExecutor pool) {
        this.context = context;
        this.chatMessage = chatMessage;
        this.pool = pool;
        listenerMap = new HashMap<String, DownLoadListener>();
        client = new OkHttpClient.Builder().build();

        // The VOD client is built on the application context and initialized once, so every upload
        // and token refresh of this instance shares it.
        vodsVideoUploadClient = new VODSVideoUploadClientImpl(context.getApplicationContext());
        vodsVideoUploadClient.init();
    }

    /**
     * ffmpeg 压缩文件
     *
     * @param cm
     */
    private void execFFmpegBinary(final ChatMessage cm, FFmpeg ffmpeg) {
        final String clientId = cm.getClientId();
        // 源文件所在目录
        String sourceFileUrl = cm.getUrl();
        // 压缩文件输出目录
        String mediaDir = FileUtils.getMediaPath();
        // The output keeps the source's file name but sits in the media directory, e.g. source
        // /a/b/clip.mp4 gives mediaDir + "clip.mp4".
        String videoName = sourceFileUrl.substring(sourceFileUrl.lastIndexOf("/") + 1);//文件名称

        final String outFileUrl = mediaDir + videoName;// 输出文件全路径
        Log.d(TAG, "execFFmpegBinary: outFileUrl " + outFileUrl + " clientId " + clientId);
        // Any earlier output at that path is deleted first, so the existence check below normally
        // fails and compression runs; the else branch is reached only if the delete left the file
        // in place.
        File file = new File(outFileUrl);
        if (file.exists()) {
            file.delete();
        }
        File outFile = new File(outFileUrl);
        if (!outFile.exists()) {
            LogUtil.i(TAG, "file not found, start download...");
            // The output file is created before FFmpeg runs; the command's -y flag lets FFmpeg
            // overwrite it.
            FileUtils.createMediaoFile(outFileUrl);

            // Builds an H.264 re-encode at the superfast preset with CRF 30; the string is later
            // split on every space, so each token becomes one argument and paths must not contain
            // spaces.
            final StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("-i").append(" ").append(sourceFileUrl);
            stringBuilder.append(" ").append("-vcodec libx264");
            stringBuilder.append(" ").append("-preset superfast");
            stringBuilder.append(" ").append("-crf 30");
            stringBuilder.append(" ").append("-y");
            stringBuilder.append(" ").append(outFileUrl);

            Log.d(TAG, "execFFmpegBinary: " + stringBuilder.toString() + " clientId " + clientId);
            String[] command = stringBuilder.toString().split(" ");
            try {
                // FFmpeg runs asynchronously; its callbacks post handler codes, so listener
                // notices happen on the handler's thread.
                ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                    @Override
                    public void onFailure(String s) {
                        // On failure the original, uncompressed file is still uploaded, the
                        // partial output is removed, and the task is reported as an error.
                        doSendMsg(cm);
                        handler.sendEmptyMessage(TASK_ERROR);
                        FileUtils.delete(outFileUrl);
                        LogUtil.d(TAG, "execFFmpegBinary onFailure:  clientId " + clientId);
                    }

                    @Override
                    public void onSuccess(String s) {

                        // The message now points at the compressed file, so the upload sends that
                        // instead of the source.
                        cm.setUrl(outFileUrl);
                        doSendMsg(cm);

                        // doSendMsg only starts an asynchronous token request, so TASK_SUCCESS is
                        // posted before the upload itself completes.
                        handler.sendEmptyMessage(TASK_SUCCESS);
                        LogUtil.d(TAG, "execFFmpegBinary onSuccess:  clientId " + clientId);
                    }

                    @Override
                    public void onProgress(String s) {
                        // Each FFmpeg progress line posts one progress code; the line's content
                        // isn't parsed.
                        handler.sendEmptyMessage(TASK_PROGESS);
                        LogUtil.d(TAG, "execFFmpegBinary progress :  s " + s);
                        LogUtil.d(TAG, "execFFmpegBinary progress :  clientId " + clientId);
                    }

                    @Override
                    public void onStart() {
                        handler.sendEmptyMessage(TASK_START);
                        Log.d(TAG, "execFFmpegBinary onStart: command clientId " + clientId);
                    }

                    @Override
                    public void onFinish() {
                        Log.d(TAG, "execFFmpegBinary onFinish: command " + " clientId " + clientId);
                    }
                });
            } catch (FFmpegCommandAlreadyRunningException e) {
                // If FFmpeg is already busy, the message is sent uncompressed, as in onFailure.
                doSendMsg(cm);
                handler.sendEmptyMessage(TASK_ERROR);
                FileUtils.delete(outFileUrl);
                // handle if FFmpeg is already running
                Log.d(TAG, "execFFmpegBinary: e " + e.getMessage() + " clientId " + clientId);
            }
        } else {
            // Reached only if the earlier delete failed; the existing file becomes the upload
            // source.
            cm.setUrl(outFileUrl);
            doSendMsg(cm);
            handler.sendEmptyMessage(TASK_SUCCESS);
            Log.d(TAG, "execFFmpegBinary: have file");
        }

    }


    private void doSendMsg(ChatMessage cm) {
        // A null message does nothing here: no upload starts.
        if (cm != null) {
            videoPath = cm.getUrl();
            imagePath = cm.getThumbnailUrl();
            aliyunUploadMediaFile(cm);
        }
    }


    /**
     * aliyun 上传媒体文件
     *
     * @param cm
     */
    private void aliyunUploadMediaFile(ChatMessage cm) {

        try {
            videoPath = cm.getUrl();
            imagePath = cm.getThumbnailUrl();
            // Type "1" makes the token response start a fresh upload; an exception while building
            // the request is only printed, with no failure toast.
            getVodUploadInfo("1", cm);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getVodUploadInfo(final String type, final ChatMessage cm) throws Exception {
        // Requests STS credentials by appending the cached user's id to the token endpoint; the
        // call and its callbacks run on OkHttp's threads. Type "1" then uploads cm, type "2" only
        // refreshes the running client's token.
        Request request = new Request.Builder()
                .url(APIUrls.URL_STORAGE_CreateSecurityToken + getUserInfo().getId())
                .build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed token request means no upload starts: the message is reported unsent.
                e.printStackTrace();
                unsend(cm);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                // A non-success HTTP status closes the body and reports the message unsent before
                // throwing.
                if (!response.isSuccessful()) {
                    responseBody.close();
                    unsend(cm);
                    throw new IOException("Unexpected code " + response);
                }
                Headers responseHeaders = response.headers();
                // Writes each response header to standard output as "name: value".
                for (int i = 0, size = responseHeaders.size(); i < size; i++) {
                    System.out.println(responseHeaders.name(i) + ": " + responseHeaders.value(i));
                }
                try {
                    JSONObject json = new JSONObject(responseBody.string());
                    Log.d(TAG, "onResponse: json received");
                    // getJSONObject throws if "data" is missing, which reaches the catch and
                    // reports the send as failed; optString yields an empty string for a missing
                    // field, and an empty credential stops startVodsVideoUpload.
                    JSONObject data = json.getJSONObject("data");
                    accessKeyId = data.optString("AccessKeyId");
                    accessKeySecret = data.optString("AccessKeySecret");
                    securityToken = data.optString("SecurityToken");
                    expriedTime = data.optString("Expiration");
                    returnUrl = data.optString("returnUrl");
                    // Any other type value stores the credentials and does nothing further.
                    if (type.equals("1")) {
                        startVodsVideoUpload(cm);
                    } else if (type.equals("2")) {
                        vodsVideoUploadClient.refreshSTSToken(accessKeyId, accessKeySecret, securityToken, expriedTime);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    unsend(cm);
                }
            }
        });
    }

    /**
     * Checks the four credential fields and both local files, then starts a combined
     * video-and-thumbnail upload; a failed check shows a toast and returns without calling unsend
     * or broadcasting.
     */
    private void startVodsVideoUpload(final ChatMessage cm) {
        Log.d(TAG, "startVodsVideoUpload: videoPath " + videoPath);
        Log.d(TAG, "startVodsVideoUpload: imagePath " + imagePath);
        if (StringUtil.isEmpty(accessKeyId)) {
            Log.d(TAG, "startVodsVideoUpload: The specified parameter accessKeyId cannot be null");
            ToastUtils.showLong(context, "The specified parameter accessKeyId cannot be null");
            return;
        }
        if (StringUtil.isEmpty(accessKeySecret)) {
            Log.d(TAG, "startVodsVideoUpload: The specified parameter \"accessKeySecret\" cannot be null");
            ToastUtils.showLong(context, "The specified parameter \"accessKeySecret\" cannot be null");
            return;
        }
        if (StringUtil.isEmpty(securityToken)) {
            Log.d(TAG, "startVodsVideoUpload: The specified parameter \"securityToken\" cannot be null");
            ToastUtils.showLong(context, "The specified parameter \"securityToken\" cannot be null");
            return;
        }
        if (StringUtil.isEmpty(expriedTime)) {
            Log.d(TAG, "startVodsVideoUpload: The specified parameter \"expriedTime\" cannot be null");
            ToastUtils.showLong(context, "The specified parameter \"expriedTime\" cannot be null");
            return;
        }
        if (!new File(videoPath).exists()) {
            Log.d(TAG, "startVodsVideoUpload: The specified parameter \"videoPath\" file not exists");
            ToastUtils.showLong(context, "The specified parameter \"videoPath\" file not exists");
            return;
        }
        if (!new File(imagePath).exists()) {
            Log.d(TAG, "startVodsVideoUpload: The specified parameter \"imagePath\" file not exists");
            ToastUtils.showLong(context, "The specified parameter \"imagePath\" file not exists");
            return;
        }

        // Two retries, with 15-second connect and socket timeouts (15 * 1000 ms).
        VodHttpClientConfig vodHttpClientConfig = new VodHttpClientConfig.Builder().setMaxRetryCount(2).setConnectionTimeout(15 * 1000).setSocketTimeout(15 * 1000).build();

        SvideoInfo svideoInfo = new SvideoInfo();
        // The uploaded title is the video's file name, e.g. clip.mp4.
        svideoInfo.setTitle(new File(videoPath).getName());
        svideoInfo.setDesc("");
        svideoInfo.setCateId(1);

        // Chunks are 1 * 500 * 1024 = 512000 bytes each, and the transcode flag is set for the
        // uploaded video.
        VodSessionCreateInfo vodSessionCreateInfo = new VodSessionCreateInfo.Builder()
                .setImagePath(imagePath) //必须指定为本地文件
                .setVideoPath(videoPath) //必须指定为本地文件
                .setAccessKeyId(accessKeyId)
                .setAccessKeySecret(accessKeySecret)
                .setSecurityToken(securityToken)
                .setRequestID(requestID)
                .setExpriedTime(expriedTime)
                .setIsTranscode(true)
                .setSvideoInfo(svideoInfo)
                .setPartSize(1 * 500 * 1024L) //设置分片大小为500KB
                .setVodHttpClientConfig(vodHttpClientConfig)
                .build();

        vodsVideoUploadClient.uploadWithVideoAndImg(vodSessionCreateInfo, new VODSVideoUploadCallback() {
            @Override
            public void onUploadSucceed(String videoId, String imageUrl) {
                //上传成功结果
                //在这里返回videoId及imageUrl
                Log.d(TAG, "onUploadSucceedvideoId: " + videoId + "  imageUrl " + imageUrl);
                Log.d(TAG, "onUploadSucceed: 1 " + cm.getUrl());
                // The caller's message is updated in place and then broadcast.
                // The playable URL is returnUrl with the video id and ".mp4" appended, e.g.
                // videoId "v1" gives returnUrl + "v1.mp4".
                cm.setUrl(returnUrl + videoId + ".mp4");
                cm.setThumbnailUrl(imageUrl);
                Log.d(TAG, "onUploadSucceed: 2 " + cm.getUrl());
                sendBroadcast(cm);
            }

            @Override
            public void onUploadFailed(String code, String message) {
                Log.d(TAG, "onUploadFailedcode" + code + "message" + message);
                //上传失败结果
                unsend(cm);
            }

            @Override
            public void onUploadProgress(long uploadedSize, long totalSize) {
                // The percentage is computed in long arithmetic, e.g. 250 of 1000 bytes gives 25;
                // it is only logged.
                Log.d(TAG, "onUploadProgress" + (uploadedSize * 100) / totalSize);
                //上传进度
            }

            @Override
            public void onSTSTokenExpried() {
                Log.d(TAG, "onSTSTokenExpried");
                //STStoken过期
                try {
                    // Type "2" only refreshes the running client's token; the blank message
                    // matters only if that request fails and unsend runs.
                    getVodUploadInfo("2", new ChatMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onUploadRetry(String code, String message) {
                Log.d(TAG, "onUploadRetrycode" + code + "message" + message);
                //上传重试
            }

            @Override
            public void onUploadRetryResume() {
                Log.d(TAG, "onUploadRetryResume");
                //上传重试成功
            }

        });
    }

    /**
     * Reads the cached user object stored under "user_info"; a blank result becomes a new
     * UserInfo, so the token URL then carries whatever id a fresh UserInfo has.
     */
    public UserInfo getUserInfo() {
        UserInfo userInfo = (UserInfo) MsgCache.get(ImApplication.getInstance()).getAsObject("user_info");
        if (CommonUtil.isBlank(userInfo)) {
            return new UserInfo();
        }
        return userInfo;
    }


    /**
     * 上传媒体文件
     *
     * @param cm
     */
    private void uploadMediaFile(final ChatMessage cm) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(cm.getUrl());
                ResultData resultData = ResultManager.createSuccessData(null);
                try {
                    resultData = FileUtils.uploadFile(file);
                    if (ResultManager.isOk(resultData)) {
                        Log.d(TAG, "onPostExecute: " + resultData.getData() + " clientId " + cm.getClientId());
                        try {
                            JSONObject json = new JSONObject((String) resultData.getData());
                            String url = json.getString("ok");
                            if (!CommonUtil.isBlank(url)) {
                                //上传成功

                                //更新传如的媒体文件
                                cm.setUrl(url);
                                sendBroadcast(cm);
                            } else {
                                //上传失败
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


    /**
     * Only shows a long failure toast; the message is not changed or queued again.
     */
    private void unsend(ChatMessage cm) {
        // 发送失败
        ToastUtils.showLong(context, "发送失败");
    }


    /**
     * Synchronized on this instance, so concurrent callers broadcast one at a time.
     */
    private synchronized void sendBroadcast(ChatMessage cm) {
        LogUtil.d(TAG, "sendBroadcast: ClientId " + cm.getClientId());

        // The broadcast goes out only while the named socket service is running; otherwise the
        // updated message is not sent anywhere.
        if (CommonUtil.isWorked(context, "com.veltera.baseim.service.xingxingcao.ImSocketService")) {
            // Receivers find the message under action "send_chatmessage" and extra key
            // "ChatMessage"; LocalBroadcastManager delivers it only within this app's process.
            Intent intent = new Intent("send_chatmessage");

            // 更新传如的媒体文件
            Bundle bundle = new Bundle();
            bundle.putSerializable("ChatMessage", cm);
            intent.putExtras(bundle);
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
            broadcastManager.sendBroadcast(intent);
        }

    }


    /**
     * Identifies the task by the construction-time message's client id, the same id passed to
     * onTaskSeccess.
     */
    public String getTaskID() {
        return chatMessage.getClientId();
    }


    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * that thread needs a Looper; each code calls its notice method and unknown codes are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TASK_START) {
                startNotice();
            } else if (msg.what == TASK_STOP) {
                stopNotice();
            } else if (msg.what == TASK_PROGESS) {
                onProgressNotice();
            } else if (msg.what == TASK_ERROR) {
                errorNotice();
            } else if (msg.what == TASK_SUCCESS) {
                successNotice();
            }
        }
    };

    /**
     * Like start, but posts TASK_START first so listeners get onStart; FFmpeg's own onStart posts
     * it again once the command begins.
     */
    public void init(ChatMessage cm, FFmpeg ffmpeg) {
        if (downLoadThread == null) {
            ondownload = true;
            handler.sendEmptyMessage(TASK_START);
            downLoadThread = new DownLoadThread(cm, ffmpeg);
            pool.execute(downLoadThread);
        }
    }

    /**
     * Schedules the task without the initial start notice; a second call while a task is set does
     * nothing.
     */
    public void start(ChatMessage cm, FFmpeg ffmpeg) {
        if (downLoadThread == null) {
            ondownload = true;
            downLoadThread = new DownLoadThread(cm, ffmpeg);
            pool.execute(downLoadThread);
        }
    }

    /**
     * Listeners get onStop through the handler; pool.remove drops the task only if it is still
     * queued, and clearing the field lets a later start schedule a new one.
     */
    public void stop() {
        if (downLoadThread != null) {
            ondownload = false;
            downLoadThread.stopDownLoad();
            pool.remove(downLoadThread);
            downLoadThread = null;
        }
    }

    /**
     * Passing a null listener removes the one stored under that key.
     */
    public void setDownLoadListener(String key, DownLoadListener listener) {
        if (listener == null) {
            removeDownLoadListener(key);
        } else {
            listenerMap.put(key, listener);
        }
    }

    public void removeDownLoadListener(String key) {
        if (listenerMap.containsKey(key)) {
            listenerMap.remove(key);
        }
    }

    public void setDownLodSuccesslistener(DownLoadSuccess successlistener) {
        this.downloadsuccess = successlistener;
    }


    /**
     * Unlike stop, this neither removes the task from the pool nor resets isDownLoading.
     */
    public void destroy() {
        if (downLoadThread != null) {
            downLoadThread.stopDownLoad();
            downLoadThread = null;
        }
    }


    public ChatMessage getChatMessage() {
        return chatMessage;
    }

    public boolean isDownLoading() {
        return ondownload;
    }


    /**
     * Pool task whose run performs the whole compress-and-upload chain through execFFmpegBinary.
     */
    class DownLoadThread extends Thread {
        private boolean isdownloading;
        private ChatMessage chatMessage;
        private FFmpeg ffmpeg;

        public DownLoadThread(ChatMessage cm, FFmpeg ffmpeg) {
            Log.d(TAG, "DownLoadThread: ");
            isdownloading = true;
            this.chatMessage = cm;
            this.ffmpeg = ffmpeg;
        }


        @Override
        public void run() {
            Log.d(TAG, "run: ");
            execFFmpegBinary(chatMessage, ffmpeg);
        }


        /**
         * Posts TASK_STOP so that listeners receive onStop on the handler's thread.
         */
        public void stopDownLoad() {
            isdownloading = false;
            handler.sendEmptyMessage(TASK_STOP);
        }
    }


    /**
     * Each notice method walks the listener values and passes the construction-time message; an
     * empty map skips the loop.
     */
    private void startNotice() {
        if (!listenerMap.isEmpty()) {
            Collection<DownLoadListener> c = listenerMap.values();
            Iterator<DownLoadListener> it = c.iterator();
            while (it.hasNext()) {
                DownLoadListener listener = it.next();
                listener.onStart(chatMessage);
            }
        }
    }

    private void stopNotice() {
        if (!listenerMap.isEmpty()) {
            Collection<DownLoadListener> c = listenerMap.values();
            Iterator<DownLoadListener> it = c.iterator();
            while (it.hasNext()) {
                DownLoadListener listener = it.next();
                listener.onStop(chatMessage);
            }
        }
    }

    private void onProgressNotice() {
        if (!listenerMap.isEmpty()) {
            Collection<DownLoadListener> c = listenerMap.values();
            Iterator<DownLoadListener> it = c.iterator();
            while (it.hasNext()) {
                DownLoadListener listener = it.next();


                listener.onProgress(chatMessage);
            }
        }
    }

    private void errorNotice() {
        if (!listenerMap.isEmpty()) {
            Collection<DownLoadListener> c = listenerMap.values();
            Iterator<DownLoadListener> it = c.iterator();
            while (it.hasNext()) {
                DownLoadListener listener = it.next();
                listener.onError(chatMessage);
            }
        }
        // A failed task also leaves the queue, so the next one starts.
        if (downloadsuccess != null) {
            downloadsuccess.onTaskSeccess(chatMessage.getClientId());
        }
    }

    /**
     * Success also releases the queue through onTaskSeccess, after the listeners are told.
     */
    private void successNotice() {
        if (!listenerMap.isEmpty()) {
            Collection<DownLoadListener> c = listenerMap.values();
            Iterator<DownLoadListener> it = c.iterator();
            while (it.hasNext()) {
                DownLoadListener listener = it.next();
                listener.onSuccess(chatMessage);
            }
        }
        if (downloadsuccess != null) {
            downloadsuccess.onTaskSeccess(chatMessage.getClientId());
        }
    }
}
