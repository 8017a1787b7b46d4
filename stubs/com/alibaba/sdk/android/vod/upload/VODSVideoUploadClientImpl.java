/*
 * Stand-in for the Aliyun VOD short-video upload SDK (com.alibaba.sdk.android.vod.upload), written
 * for this app only; it is not the real SDK and it does not talk to Aliyun. It is a small working
 * uploader against the app's server stand-in:
 *
 * - Each job runs on the client's own background thread, one job after the other.
 * - The video file, then the cover image (if a path is given), is sent with OkHttp as
 *   multipart/form-data, one request per file, the file in the part named "file", to
 *   System.getProperty("veltera.server.url", "https://api.imchat.example/") + "storage/handle".
 *   The answer is JSON {"ok":"<url of the stored file>"}.
 * - onUploadProgress reports bytes sent of both files; a failed request (I/O error or HTTP status
 *   other than 2xx) is tried again up to VodHttpClientConfig.getMaxRetryCount() times
 *   (onUploadRetry, then onUploadRetryResume when one goes through), else onUploadFailed.
 * - If the job's expiry time (ISO-8601 UTC, e.g. 2024-01-01T00:00:00Z) has passed, the job calls
 *   onSTSTokenExpried and waits up to 30 s for refreshSTSToken before going on.
 * - On success: onUploadSucceed(videoId, imageUrl), videoId being the stored video's file name
 *   without its extension (the app builds returnUrl + videoId + ".mp4"), imageUrl the cover's URL.
 */
package com.alibaba.sdk.android.vod.upload;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.vod.upload.session.VodHttpClientConfig;
import com.alibaba.sdk.android.vod.upload.session.VodSessionCreateInfo;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class VODSVideoUploadClientImpl implements VODSVideoUploadClient {

    private static final String TAG = "VODSUpload(stand-in)";
    private static final long STS_WAIT_MS = 30 * 1000L;

    private final Context context;
    private ExecutorService executor;

    private final Object stsLock = new Object();
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    private String expriedTime;
    private long stsVersion;

    public VODSVideoUploadClientImpl(Context context) {
        this.context = context;
    }

    @Override
    public synchronized void init() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "vod-upload");
                    t.setDaemon(true);
                    return t;
                }
            });
        }
    }

    @Override
    public void uploadWithVideoAndImg(final VodSessionCreateInfo info, final VODSVideoUploadCallback callback) {
        // The STS credentials are only stored here and never sent: send posts each file to the
        // app's server without signing it. The real SDK signs its uploads to OSS with these
        // credentials. In this stub only the expiry time changes what happens.
        synchronized (stsLock) {
            accessKeyId = info.getAccessKeyId();
            accessKeySecret = info.getAccessKeySecret();
            securityToken = info.getSecurityToken();
            expriedTime = info.getExpriedTime();
        }
        init();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    upload(info, callback);
                } catch (RuntimeException e) {
                    Log.w(TAG, "upload failed", e);
                    callback.onUploadFailed("ClientError", String.valueOf(e));
                }
            }
        });
    }

    @Override
    public void refreshSTSToken(String accessKeyId, String accessKeySecret, String securityToken, String expriedTime) {
        synchronized (stsLock) {
            this.accessKeyId = accessKeyId;
            this.accessKeySecret = accessKeySecret;
            this.securityToken = securityToken;
            this.expriedTime = expriedTime;
            stsVersion++;
            stsLock.notifyAll();
        }
    }

    /** The upload endpoint of the server stand-in. */
    static String uploadUrl() {
        String base = System.getProperty("veltera.server.url", "https://api.imchat.example/");
        if (!base.endsWith("/")) {
            base = base + "/";
        }
        return base + "storage/handle";
    }

    private void upload(VodSessionCreateInfo info, VODSVideoUploadCallback callback) {
        File video = info.getVideoPath() == null ? null : new File(info.getVideoPath());
        if (video == null || !video.isFile()) {
            callback.onUploadFailed("FileNotExist", "video file not found: " + info.getVideoPath());
            return;
        }
        File image = null;
        if (info.getImagePath() != null && info.getImagePath().length() > 0) {
            image = new File(info.getImagePath());
            if (!image.isFile()) {
                callback.onUploadFailed("FileNotExist", "image file not found: " + info.getImagePath());
                return;
            }
        }
        if (!waitForValidToken(callback)) {
            callback.onUploadFailed("SecurityTokenExpired", "the STS token has expired and was not refreshed");
            return;
        }

        VodHttpClientConfig cfg = info.getVodHttpClientConfig();
        int retries = cfg == null ? 2 : Math.max(0, cfg.getMaxRetryCount());
        OkHttpClient.Builder b = new OkHttpClient.Builder();
        if (cfg != null) {
            b.connectTimeout(cfg.getConnectionTimeout(), TimeUnit.MILLISECONDS)
                    .readTimeout(cfg.getSocketTimeout(), TimeUnit.MILLISECONDS)
                    .writeTimeout(cfg.getSocketTimeout(), TimeUnit.MILLISECONDS);
        }
        OkHttpClient client = b.build();

        long total = video.length() + (image == null ? 0 : image.length());
        Progress progress = new Progress(callback, Math.max(1L, total));

        String videoUrl = sendWithRetry(client, video, progress, retries, callback);
        if (videoUrl == null) {
            return;
        }
        String imageUrl = "";
        if (image != null) {
            imageUrl = sendWithRetry(client, image, progress, retries, callback);
            if (imageUrl == null) {
                return;
            }
        }
        progress.finish();
        callback.onUploadSucceed(videoIdOf(videoUrl), imageUrl);
    }

    /** The last path segment of the URL without its extension. */
    static String videoIdOf(String url) {
        String path = url;
        int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        int hash = path.indexOf('#');
        if (hash >= 0) {
            path = path.substring(0, hash);
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** True when the token is usable (refreshed if it had expired). */
    private boolean waitForValidToken(VODSVideoUploadCallback callback) {
        long version;
        String exp;
        synchronized (stsLock) {
            version = stsVersion;
            exp = expriedTime;
        }
        if (!isExpired(exp)) {
            return true;
        }
        callback.onSTSTokenExpried();
        long deadline = System.currentTimeMillis() + STS_WAIT_MS;
        synchronized (stsLock) {
            while (stsVersion == version) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                try {
                    stsLock.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
            return !isExpired(expriedTime);
        }
    }

    private static boolean isExpired(String time) {
        if (time == null || time.length() == 0) {
            return false;
        }
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"};
        for (String p : patterns) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(p, Locale.US);
                f.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date d = f.parse(time);
                return d.getTime() <= System.currentTimeMillis();
            } catch (Exception ignored) {
                // try the next pattern
            }
        }
        return false;
    }

    /** Sends one file; returns its URL, or null after onUploadFailed. */
    private String sendWithRetry(OkHttpClient client, File file, Progress progress, int retries,
                                 VODSVideoUploadCallback callback) {
        String code = null;
        String message = null;
        for (int attempt = 0; attempt <= retries; attempt++) {
            if (attempt > 0) {
                callback.onUploadRetry(code, message);
            }
            long mark = progress.mark();
            try {
                String url = send(client, file, progress);
                if (attempt > 0) {
                    callback.onUploadRetryResume();
                }
                return url;
            } catch (UploadException e) {
                code = e.code;
                message = e.getMessage();
            } catch (IOException e) {
                code = "NetworkError";
                message = String.valueOf(e.getMessage());
            }
            progress.reset(mark);
            Log.w(TAG, "upload of " + file.getName() + " failed: " + code + " " + message);
        }
        callback.onUploadFailed(code, message);
        return null;
    }

    private String send(OkHttpClient client, File file, Progress progress) throws IOException {
        String type = URLConnection.guessContentTypeFromName(file.getName());
        MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), new CountingFileBody(file, mediaType, progress))
                .build();
        Request request = new Request.Builder().url(uploadUrl()).post(body).build();
        Response response = client.newCall(request).execute();
        try {
            ResponseBody rb = response.body();
            String text = rb == null ? "" : rb.string();
            if (!response.isSuccessful()) {
                throw new UploadException("HttpError" + response.code(), "HTTP " + response.code() + " " + text);
            }
            String url;
            try {
                url = new JSONObject(text).optString("ok", "");
            } catch (Exception e) {
                throw new UploadException("InvalidResponse", "not JSON: " + text);
            }
            if (url.length() == 0) {
                throw new UploadException("InvalidResponse", "no \"ok\" in " + text);
            }
            return url;
        } finally {
            response.close();
        }
    }

    private static final class UploadException extends IOException {
        final String code;

        UploadException(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Bytes sent over the whole job, reported to the callback. */
    private static final class Progress {
        private final VODSVideoUploadCallback callback;
        private final long total;
        private long sent;
        private long lastReported = -1;

        Progress(VODSVideoUploadCallback callback, long total) {
            this.callback = callback;
            this.total = total;
        }

        long mark() {
            return sent;
        }

        void reset(long mark) {
            sent = mark;
            lastReported = mark;
        }

        void add(long n) {
            sent = Math.min(total, sent + n);
            // at most about one report per percent
            if (lastReported < 0 || sent - lastReported >= Math.max(1L, total / 100) || sent == total) {
                lastReported = sent;
                callback.onUploadProgress(sent, total);
            }
        }

        void finish() {
            if (lastReported != total) {
                lastReported = total;
                callback.onUploadProgress(total, total);
            }
        }
    }

    /** A file body that counts the bytes written. */
    private static final class CountingFileBody extends RequestBody {
        private final File file;
        private final MediaType mediaType;
        private final Progress progress;

        CountingFileBody(File file, MediaType mediaType, Progress progress) {
            this.file = file;
            this.mediaType = mediaType;
            this.progress = progress;
        }

        @Override
        public MediaType contentType() {
            return mediaType;
        }

        @Override
        public long contentLength() {
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            Source source = Okio.source(file);
            try {
                Buffer buffer = new Buffer();
                long n;
                while ((n = source.read(buffer, 8192)) != -1) {
                    sink.write(buffer, n);
                    progress.add(n);
                }
            } finally {
                source.close();
            }
        }
    }
}
