/*
 * Stores Serializable objects on disk through Java serialization, one file per key under
 * files/MsgCache. get keeps one instance per directory path in a static map, so callers share an
 * instance and its lock. put, getAsObject and remove are synchronized on that instance. Read and
 * write failures are only logged: put returns silently and getAsObject returns null.
 */
package com.veltera.baseim.utils;

import android.content.Context;

import com.veltera.baseim.BaseApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 对象缓存: each Serializable is written to its own file under files/MsgCache, so it outlives the
 * process and "clear cache" (which empties the cache dir).
 */
public class MsgCache {

    private static final String CACHE_DIR = "MsgCache";
    /**
     * Keyed by the absolute directory path; guarded by the synchronized static get.
     */
    private static final Map<String, MsgCache> instances = new HashMap<>();

    private final File cacheDir;

    private MsgCache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static MsgCache get() {
        return get(BaseApplication.getInstance());
    }

    public static synchronized MsgCache get(Context context) {
        File dir = new File(context.getFilesDir(), CACHE_DIR);
        String key = dir.getAbsolutePath();
        MsgCache cache = instances.get(key);
        if (cache == null) {
            cache = new MsgCache(dir);
            instances.put(key, cache);
        }
        return cache;
    }

    public synchronized void put(String key, Serializable value) {
        if (!cacheDir.exists()) {
            // The directory is created lazily on the first write.
            cacheDir.mkdirs();
        }
        ObjectOutputStream out = null;
        try {
            // Overwrites any earlier file for the same key.
            out = new ObjectOutputStream(new FileOutputStream(newFile(key)));
            out.writeObject(value);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    /**
     * 读取缓存对象, 没有或读不出时为 null
     */
    public synchronized Object getAsObject(String key) {
        File file = newFile(key);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            // Returned as Object; callers cast it back to the type they stored.
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    public synchronized boolean remove(String key) {
        // False when no file exists for the key or the delete fails.
        return newFile(key).delete();
    }

    private File newFile(String key) {
        // The file name is the decimal hashCode of the key: "a" becomes "97", and a negative hash
        // keeps its minus sign.
        return new File(cacheDir, String.valueOf(key.hashCode()));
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
