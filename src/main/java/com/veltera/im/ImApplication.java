package com.veltera.im;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.veltera.baseim.BaseApplication;
import com.veltera.im.download.DownLoadManager;
import com.veltera.im.manager.MessageCenterManager;

import io.agora.AgoraAPIOnlySignal;

/**
 * 应用入口: the app singleton, a main-thread Handler, the Agora signalling instance, the video
 * send queue and the manifest's application meta-data.
 */
public class ImApplication extends BaseApplication {

    private static final String AGORA_APP_ID = "YOUR_AGORA_APP_ID";

    private static ImApplication instance;
    private static Handler handler;

    private AgoraAPIOnlySignal mAgoraAPI;
    private DownLoadManager downLoadManager;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        handler = new Handler(Looper.getMainLooper());
        mAgoraAPI = AgoraAPIOnlySignal.getInstance(this, AGORA_APP_ID);
        // 好友通知轮询: each tick does the work only while a user is cached
        MessageCenterManager.getInstance().startPolling();
    }

    public static ImApplication getInstance() {
        return instance;
    }

    /**
     * Handler on the main thread, for posting UI work from worker threads.
     */
    public static Handler getHandler() {
        return handler;
    }

    /**
     * 声网信令
     */
    public AgoraAPIOnlySignal getmAgoraAPI() {
        return mAgoraAPI;
    }

    /**
     * 视频消息的发送队列 (ffmpeg 压缩, 上传, 发送), created on first use with the ffmpeg binary loaded
     */
    public synchronized DownLoadManager getDownLoadManager() {
        if (downLoadManager == null) {
            FFmpeg ffmpeg = FFmpeg.getInstance(this);
            try {
                ffmpeg.loadBinary(new LoadBinaryResponseHandler());
            } catch (FFmpegNotSupportedException e) {
                e.printStackTrace();
            }
            downLoadManager = new DownLoadManager(this, ffmpeg);
        }
        return downLoadManager;
    }

    /**
     * The value of the &lt;application&gt; &lt;meta-data&gt; named key as a String, or null when
     * there is none.
     */
    public String getMetaData(String key) {
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
