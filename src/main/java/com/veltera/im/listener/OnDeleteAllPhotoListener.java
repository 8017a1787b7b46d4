/*
 * A one-method callback for when deleting album photos has finished.
 */
package com.veltera.im.listener;

/**
 * 相册删除照片后的回调
 */
public interface OnDeleteAllPhotoListener {

    void onDeleteAllPhotoFinish();
}
