/*
 * Stand-in for the Aliyun VOD short-video upload SDK (com.alibaba.sdk.android.vod.upload), written
 * for this app only; it is not the real SDK. VODSVideoUploadCallback receives the outcome of
 * VODSVideoUploadClient.uploadWithVideoAndImg; the stand-in calls it on its upload thread.
 */
package com.alibaba.sdk.android.vod.upload;

public interface VODSVideoUploadCallback {

    /**
     * Both files are stored. videoId is the stored video's file name without its extension (the
     * last path segment of the URL the server gave for the video); imageUrl is the URL the server
     * gave for the cover image ("" when there was none).
     */
    void onUploadSucceed(String videoId, String imageUrl);

    void onUploadFailed(String code, String message);

    /** Bytes sent so far of all files of the job, and their total (never 0). */
    void onUploadProgress(long uploadedSize, long totalSize);

    /** The STS token is past its expiry time; answer with VODSVideoUploadClient.refreshSTSToken. */
    void onSTSTokenExpried();

    /** A request failed and is tried again. */
    void onUploadRetry(String code, String message);

    /** A request that was tried again went through. */
    void onUploadRetryResume();
}
