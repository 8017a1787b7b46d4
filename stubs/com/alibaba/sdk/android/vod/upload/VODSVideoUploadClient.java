/*
 * Stand-in for the Aliyun VOD short-video upload SDK (com.alibaba.sdk.android.vod.upload), written
 * for this app only; it is not the real SDK. VODSVideoUploadClient is the uploader the app drives;
 * VODSVideoUploadClientImpl does the work.
 */
package com.alibaba.sdk.android.vod.upload;

import com.alibaba.sdk.android.vod.upload.session.VodSessionCreateInfo;

public interface VODSVideoUploadClient {

    void init();

    /** Uploads the job's video and cover image in the background; the callback hears the outcome. */
    void uploadWithVideoAndImg(VodSessionCreateInfo info, VODSVideoUploadCallback callback);

    /** New STS credentials, usually in answer to onSTSTokenExpried. */
    void refreshSTSToken(String accessKeyId, String accessKeySecret, String securityToken, String expriedTime);
}
