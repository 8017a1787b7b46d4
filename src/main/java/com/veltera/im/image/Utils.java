package com.veltera.im.image;

import android.graphics.BitmapFactory;
import com.veltera.baseim.utils.CommonUtil;

import java.io.File;

/**
 * 图片工具
 */
public class Utils {

    /**
     * True when path names an existing file that decodes as an image.
     */
    public static boolean getEffective(String path) {
        if (CommonUtil.isBlank(path) || !new File(path).isFile()) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }
}
