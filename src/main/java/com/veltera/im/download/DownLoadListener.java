/*
 * Callbacks a download reports for its ChatMessage as it starts, progresses, stops, fails or
 * succeeds.
 */
package com.veltera.im.download;

import com.veltera.baseim.model.ChatMessage;

public interface DownLoadListener {
    void onStart(ChatMessage chatMessage);
    void onProgress(ChatMessage chatMessage);
    void onStop(ChatMessage chatMessage);
    void onError(ChatMessage chatMessage);
    void onSuccess(ChatMessage chatMessage);
}
