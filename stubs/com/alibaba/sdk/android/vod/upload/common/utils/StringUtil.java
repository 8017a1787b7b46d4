/*
 * Stand-in for the Aliyun VOD short-video upload SDK (com.alibaba.sdk.android.vod.upload), written
 * for this app only; it is not the real SDK. StringUtil holds the string check the app uses.
 */
package com.alibaba.sdk.android.vod.upload.common.utils;

public final class StringUtil {

    private StringUtil() {
    }

    /** True for null or "". */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
