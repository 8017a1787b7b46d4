package com.veltera.im.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.veltera.im.ImApplication;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.im.asynchttp.ResultData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 文件工具: app directories (temp, media), asset text, the picked-city history and file uploads.
 */
public class FileUtils {

    private static final String TEMP_DIR = "temp";
    private static final String MEDIA_DIR = "media";
    private static final String HISTORY_PREFERENCE = "city_history";
    private static final String HISTORY_KEY = "history";
    private static final String HISTORY_SEPARATOR = ",";

    /**
     * Reads assets/assetName as UTF-8 text; "" when it cannot be read.
     */
    public static String getJson(String assetName, Context context) {
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(assetName), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return builder.toString();
    }

    /**
     * 上传文件到默认地址 (APIUrls.URL_UPLOAD_FILES).
     */
    public static ResultData uploadFile(File file) throws FileNotFoundException {
        return uploadFile(APIUrls.URL_UPLOAD_FILES, file);
    }

    /**
     * 上传文件: a multipart/form-data POST with the file in the part "file". The server answers
     * JSON {"ok":"&lt;file url&gt;"}, found as a String in ResultData.getData().
     */
    public static ResultData uploadFile(String url, File file) throws FileNotFoundException {
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        MediaType mediaType = MediaType.parse(type == null ? "application/octet-stream" : type);
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(mediaType, file))
                .build();
        return APIHttp.execute(new Request.Builder().url(url).post(body).build());
    }

    /**
     * 临时目录 (camera output and the like), created if needed; ends with "/".
     */
    public static String getTempPath() {
        return getDir(TEMP_DIR);
    }

    /**
     * 媒体缓存目录 (compressed videos), created if needed; ends with "/".
     */
    public static String getMediaPath() {
        return getDir(MEDIA_DIR);
    }

    private static String getDir(String name) {
        File dir = new File(ImApplication.getInstance().getCacheDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * Creates (empty) the file fileName in the temp directory and returns it.
     */
    public static File createTempFile(String fileName) {
        File file = new File(getTempPath(), fileName);
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * The temp-directory file that a processed copy of srcPath is written to.
     */
    public static File getTempFileName(String srcPath) {
        return new File(getTempPath(), "temp_" + new File(srcPath).getName());
    }

    /**
     * Creates the file at path (and its parent directories) when it does not exist.
     */
    public static void createMediaoFile(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void delete(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Scales bitmap to width x height and saves it as a JPEG in the temp directory; returns the
     * file's path, or null when it cannot be written.
     */
    public static String saveBitmap(Bitmap bitmap, int width, int height, int quality) {
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        File file = new File(getTempPath(), System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 选过的城市, oldest first.
     */
    public static String[] getHistoryList(Context context) {
        String history = getHistoryPreferences(context).getString(HISTORY_KEY, "");
        if (history.length() == 0) {
            return new String[0];
        }
        return history.split(HISTORY_SEPARATOR);
    }

    /**
     * Appends cityName to the history; an earlier entry of the same name is removed first.
     */
    public static void save(Context context, String cityName) {
        List<String> list = new ArrayList<>(Arrays.asList(getHistoryList(context)));
        list.remove(cityName);
        list.add(cityName);
        StringBuilder builder = new StringBuilder();
        for (String name : list) {
            if (builder.length() > 0) {
                builder.append(HISTORY_SEPARATOR);
            }
            builder.append(name);
        }
        getHistoryPreferences(context).edit().putString(HISTORY_KEY, builder.toString()).apply();
    }

    private static SharedPreferences getHistoryPreferences(Context context) {
        return context.getSharedPreferences(HISTORY_PREFERENCE, Context.MODE_PRIVATE);
    }
}
