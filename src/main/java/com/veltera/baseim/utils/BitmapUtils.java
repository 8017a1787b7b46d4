package com.veltera.baseim.utils;

import android.graphics.BitmapFactory;

/**
 * 图片缩放
 */
public class BitmapUtils {

    /**
     * 采样率: the largest power of two that keeps both sides at least reqWidth x reqHeight
     * (options holds the bounds from an inJustDecodeBounds decode).
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
