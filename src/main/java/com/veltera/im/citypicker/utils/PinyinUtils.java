package com.veltera.im.citypicker.utils;

import android.text.TextUtils;

/**
 * Letters for the city list and the side letter bar.
 */
public class PinyinUtils {

    /**
     * The upper-case first letter of a pinyin ("shenzhen" gives "S"); "#" when it does not start
     * with a letter.
     */
    public static String getFirstLetter(String pinyin) {
        if (TextUtils.isEmpty(pinyin)) {
            return "#";
        }
        char c = Character.toUpperCase(pinyin.charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }
}
