/*
 * Works with two app-private directories. getChatPath creates and returns the chat download folder
 * under files, and getPath returns the cache directory. clearFile empties the cache directory
 * recursively but keeps the directory itself. DownLoadSound streams an HTTP resource into a local
 * file and reports the outcome with a toast; on failure it deletes the file at savePath.
 */
package com.veltera.baseim.utils;

import android.content.Context;

import com.veltera.baseim.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * IM 文件: the chat download folder and the app's cache folder.
 */
public class FileUtils {

    private static final String TAG = "FileUtils";
    private static final String CHAT_DIR = "chat";

    /**
     * 聊天文件目录 (files/chat/), 以 "/" 结尾
     */
    public static String getChatPath() {
        File dir = new File(BaseApplication.getInstance().getFilesDir(), CHAT_DIR);
        if (!dir.exists()) {
            // Created on demand so callers can write straight into the returned path.
            dir.mkdirs();
        }
        // The trailing separator lets callers append a file name directly.
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * 缓存目录
     */
    public static String getPath() {
        return BaseApplication.getInstance().getCacheDir().getAbsolutePath();
    }

    /**
     * 清除缓存: deletes everything inside the cache directory.
     */
    public static void clearFile() {
        File[] files = new File(getPath()).listFiles();
        if (files != null) {
            for (File file : files) {
                deleteFile(file);
            }
        }
    }

    private static void deleteFile(File file) {
        // Children go first, since File.delete fails on a non-empty directory.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    deleteFile(child);
                }
            }
        }
        file.delete();
    }

    /**
     * 下载 url 到 savePath (blocking: call it on a worker thread). The result is toasted.
     */
    public static void DownLoadSound(Context context, String url, String savePath, String fileName) {
        File file = new File(savePath);
        File parent = file.getParentFile();
        // Creates missing parent directories so that FileOutputStream can create the file.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Any status other than 200 is handled as an I/O error, so the failure toast is shown.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            in = connection.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            LogUtil.d(TAG, "DownLoadSound: saved " + savePath);
            ToastUtils.showShort(context, fileName + " 已保存到 " + file.getParent());
        } catch (IOException e) {
            e.printStackTrace();
            // Deletes the file at savePath, including any partly written data.
            file.delete();
            ToastUtils.showShort(context, "下载失败");
        } finally {
            // Runs on both success and failure, closing the streams and releasing the connection.
            close(in);
            close(out);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
