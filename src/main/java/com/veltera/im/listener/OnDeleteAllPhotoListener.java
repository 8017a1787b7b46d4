package com.veltera.im.listener;

/**
 * Minimal version so the screens of issue 4 compile (issue 8 owns it and replaces this): told when the album's last picture is deleted.
 */
public interface OnDeleteAllPhotoListener {
    void onDeleteAllPhotoFinish();
}
