/*
 * Static helpers for the chat screens: blank checks, MD5 hashing, version comparison, conversion
 * between millisecond strings and date text, clipboard and soft-keyboard handling, contact index
 * letters and screen-unit conversion. The verification-code countdown pair shares one
 * SharedPreferences file, so getCountDown sees what setCountDown stored under the same key.
 * observeSoftKeyboard registers a layout listener that remembers the last height between callbacks
 * and passes itself to the caller so that it can be removed. The helpers share no other state.
 */
package com.veltera.baseim.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.icu.text.Transliterator;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import com.veltera.baseim.model.ChatMessage;
import com.veltera.baseim.model.UserInfo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 通用工具
 */
public class CommonUtil {

    /**
     * Name of the private preferences file used by both countdown methods.
     */
    private static final String COUNT_DOWN_PREFERENCE = "count_down";

    /**
     * 软键盘高度/显示状态的回调
     */
    public interface OnSoftKeyboardChangeListener {
        /**
         * The last argument is the registered layout listener, passed so the callee can remove it
         * from the view tree.
         */
        void onSoftKeyBoardChange(int softKeybardHeight, boolean visible, ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener);
    }

    /**
     * null 为空; 字符串为空白或 "null" 时为空. 其它对象 (如 UserInfo) 只要不为 null 就不为空.
     */
    public static boolean isBlank(Object object) {
        if (object == null) {
            return true;
        }
        // Covers String, StringBuilder and any other CharSequence; the text is trimmed first, so "
        // " and " null " both count as blank.
        if (object instanceof CharSequence) {
            String str = object.toString().trim();
            return str.length() == 0 || "null".equals(str);
        }
        return false;
    }

    /**
     * 支付密码的 MD5 (小写十六进制)
     */
    public static String payMD5(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(str.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                // Each of the 16 digest bytes becomes two hex digits, giving 32 characters. The
                // mask b & 0xff maps a negative byte into 0-255, so -1 prints as "ff".
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 服务是否在运行 (serviceClassName 为完整类名)
     */
    public static boolean isWorked(Context context, String serviceClassName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches the exact fully qualified class name against each service that ActivityManager
        // reports to this caller.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo info : services) {
            if (info.service.getClassName().equals(serviceClassName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 验证码倒计时: "60" 表示空闲, 否则为发送时间 (毫秒)
     */
    public static String getCountDown(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(COUNT_DOWN_PREFERENCE, Context.MODE_PRIVATE);
        // Returns "60" when nothing has been stored under key.
        return sp.getString(key, "60");
    }

    public static void setCountDown(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(COUNT_DOWN_PREFERENCE, Context.MODE_PRIVATE);
        sp.edit().putString(key, value).apply();
    }

    /**
     * 毫秒时间戳 → "yyyy-MM-dd HH:mm:ss"
     */
    public static String getDateToString(String millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Formats in the device's default time zone; a non-numeric string throws
        // NumberFormatException.
        return format.format(new Date(Long.parseLong(millis)));
    }

    /**
     * 毫秒时间戳 → "MM-dd HH:mm"
     */
    public static String getDateToString3(String millis) {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
        return format.format(new Date(Long.parseLong(millis)));
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" → 毫秒时间戳
     */
    public static String getStringToDate(String time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // Parses in the default time zone, so on the same device it inverts getDateToString:
            // the text produced from "0" parses back to "0". A string that does not match the
            // pattern returns "".
            return String.valueOf(format.parse(time).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 版本比较 ("1.2.10" > "1.2.9"); 空的旧版本视为最低
     */
    public static boolean isHigherVersion(String newVersion, String oldVersion) {
        if (isBlank(newVersion)) {
            return false;
        }
        if (isBlank(oldVersion)) {
            return true;
        }
        // The split is on literal dots. A missing part counts as 0, and so does a non-numeric one
        // through parseVersionPart.
        String[] newParts = newVersion.trim().split("\\.");
        String[] oldParts = oldVersion.trim().split("\\.");
        int length = Math.max(newParts.length, oldParts.length);
        for (int i = 0; i < length; i++) {
            int n = i < newParts.length ? parseVersionPart(newParts[i]) : 0;
            int o = i < oldParts.length ? parseVersionPart(oldParts[i]) : 0;
            // The first part that differs decides. "1.2.10" vs "1.2.9" compares 10 with 9 and
            // returns true. "1.2" vs "1.2.0" never differs, so the loop ends and the method
            // returns false.
            if (n != o) {
                return n > o;
            }
        }
        return false;
    }

    private static int parseVersionPart(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            // A part such as "3-beta" is not an integer and counts as 0.
            return 0;
        }
    }

    /**
     * 相册返回的图片 Uri
     */
    public static Uri getPictureUri(Intent data, Context context) {
        return data.getData();
    }

    /**
     * 复制消息文字
     */
    public static void contentClipboard(Context context, ChatMessage cm) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("content", cm.getContent()));
    }

    public static void hideSoftInput(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, the decor view's window token still identifies the window for
            // the input method manager.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 监听软键盘: 可见区域底部以下的高度即为键盘高度, 超过屏幕高度的 1/4 视为显示.
     */
    public static void observeSoftKeyboard(Activity activity, final OnSoftKeyboardChangeListener listener) {
        final View decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts at -1 so that the first layout always reports, even a height of 0.
            private int previousHeight = -1;

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int displayHeight = rect.bottom;
                // The height hidden below the visible frame. A decor height of 2000 and a visible
                // bottom of 1200 give 800, which exceeds 2000/4 = 500, so visible is true. A
                // 100-pixel strip is reported but counts as not visible.
                int height = decorView.getHeight() - displayHeight;
                if (height < 0) {
                    height = 0;
                }
                // Only changes are reported; repeated layouts at the same height do not call the
                // listener again.
                if (previousHeight != height) {
                    boolean visible = height > decorView.getHeight() / 4;
                    listener.onSoftKeyBoardChange(height, visible, this);
                }
                previousHeight = height;
            }
        });
    }

    /**
     * 通讯录分组字母: 名字首字 (汉字取拼音首字母) 的大写 A-Z, 其它为 "#"
     */
    public static void setUserInitialLetter(UserInfo user) {
        String letter = "#";
        String name = user.getName();
        if (!isBlank(name)) {
            // Only the first UTF-16 unit after trimming is used. The first half of a surrogate
            // pair never maps to A-Z, so such a name gets "#".
            String first = name.trim().substring(0, 1);
            // Han characters become pinyin and Latin-ASCII strips accents, so a Han first
            // character yields its pinyin initial. "bob" gives "B", while "3x" gives "#".
            String latin = Transliterator.getInstance("Han-Latin; Latin-ASCII").transliterate(first);
            if (latin.length() > 0) {
                char c = Character.toUpperCase(latin.charAt(0));
                if (c >= 'A' && c <= 'Z') {
                    letter = String.valueOf(c);
                }
            }
        }
        user.setInitialLetter(letter);
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // which becomes 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        // Same rounding, but scaledDensity also follows the user's font size setting.
        return (int) (spValue * scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Looks up the platform's status_bar_height dimension and returns 0 when that resource is
        // not found.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
