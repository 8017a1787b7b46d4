/*
 * Wraps Glide calls for the app's image views. Each avatar loader shows the default head while
 * loading and on failure, and skips the fade animation. The variants differ only in their
 * transform: center crop, crop then rounded corners, or a circle cut by CircleTransform. A
 * drawable-name lookup picks between a bundled resource and a URL, and load() blocks for a
 * full-size bitmap.
 */
package com.veltera.im.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.veltera.im.view.GlideRoundTransform;
import com.bumptech.glide.request.target.Target;
import com.veltera.im.R;

/**
 * 图片加载 (Glide): avatars with the default head as placeholder and error image, round and
 * rounded-corner variants, gallery images and a blocking bitmap load.
 */
public class GlideLoader {

    private static final int DEFAULT_HEAD = R.drawable.imcore_default_head;

    /**
     * 加载头像
     */
    public static void LoderAvatar(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url)
                .placeholder(DEFAULT_HEAD)
                .error(DEFAULT_HEAD)
                .centerCrop()
                .dontAnimate()
                .into(imageView);
    }

    /**
     * 加载圆角头像, radius in dp.
     */
    public static void LoderAvatar(Context context, String url, ImageView imageView, int radius) {
        // transform() applies the two transforms in the order given: the crop fills the view
        // first, then the corners of the cropped bitmap are rounded.
        Glide.with(context).load(url)
                .placeholder(DEFAULT_HEAD)
                .error(DEFAULT_HEAD)
                .transform(new CenterCrop(context), new GlideRoundTransform(context, radius))
                .dontAnimate()
                .into(imageView);
    }

    /**
     * 加载圆形头像
     */
    public static void LoderCircleAvatar(Context context, String url, ImageView imageView) {
        // There is no centerCrop here because CircleTransform crops the centre square itself.
        Glide.with(context).load(url)
                .placeholder(DEFAULT_HEAD)
                .error(DEFAULT_HEAD)
                .transform(new CircleTransform(context))
                .dontAnimate()
                .into(imageView);
    }

    /**
     * Avatar that may be the name of a drawable resource (system notices) or a URL.
     */
    public static void LoderAvatarDrawable(Context context, String avatar, ImageView imageView) {
        // getIdentifier returns 0 when no drawable of that name exists, and a null avatar is also
        // mapped to 0. Both cases fall through to the URL path.
        int resId = avatar == null ? 0
                : context.getResources().getIdentifier(avatar, "drawable", context.getPackageName());
        if (resId != 0) {
            Glide.with(context).load(resId)
                    .placeholder(DEFAULT_HEAD)
                    .error(DEFAULT_HEAD)
                    .centerCrop()
                    .dontAnimate()
                    .into(imageView);
        } else {
            LoderAvatar(context, avatar, imageView);
        }
    }

    /**
     * 加载圆角图片, radius in dp.
     */
    public static void LoderImage(Context context, String url, ImageView imageView, int radius) {
        LoderAvatar(context, url, imageView, radius);
    }

    /**
     * Full image (URL or local path), fitted and not cropped, for zooming.
     */
    public static void LoderGalleryImage(Context context, String url, ImageView imageView) {
        // No placeholder is set. fitCenter scales the whole image into the view without cropping.
        Glide.with(context).load(url)
                .error(DEFAULT_HEAD)
                .fitCenter()
                .dontAnimate()
                .into(imageView);
    }

    /**
     * Blocking load of a path or URL at its own size; call off the main thread. Null on failure.
     */
    public static Bitmap load(Context context, String url) {
        try {
            // get() waits on the request's future. SIZE_ORIGINAL on both sides asks for the
            // decoded bitmap at its own dimensions.
            return Glide.with(context).load(url).asBitmap()
                    .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static class CircleTransform extends BitmapTransformation {

        CircleTransform(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
            // The shorter side sets the square's size, and x and y centre it: a 200x120 source
            // gives size 120, x 40, y 0.
            int size = Math.min(source.getWidth(), source.getHeight());
            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;
            Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
            // Reuses a bitmap from Glide's pool when one of this size and config is free;
            // otherwise a new one is allocated.
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            // The shader paints the square's pixels. Drawing a circle of radius size/2 at the
            // centre keeps only the inscribed disc.
            paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);
            return result;
        }

        @Override
        public String getId() {
            // Glide uses this id in its cache key, so it must stay unique to this transform and
            // change if the drawing changes.
            return "com.veltera.im.utils.GlideLoader.CircleTransform";
        }
    }
}
