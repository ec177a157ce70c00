/*
 * ACache keeps string values in files, one per key, under an "ACache" folder in the app cache
 * directory. Each file holds the deadline in milliseconds, a newline, then the value. get hands
 * out one instance per folder path. put, getAsString and clear all take that instance's lock, so
 * reads and writes through it do not overlap.
 */
package com.quavatro.goldassistant.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Key/value strings kept in files under the app's cache folder, one file a key. The first line of a
 * file is the time (ms) after which the entry is gone, 0 for never.
 */
public class ACache {
    /**
     * Keyed by the folder's absolute path, so repeated get calls share one instance and therefore
     * one lock.
     */
    private static final Map<String, ACache> instances = new HashMap<>();
    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    public static synchronized ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        ACache cache = instances.get(dir.getAbsolutePath());
        if (cache == null) {
            cache = new ACache(dir);
            instances.put(dir.getAbsolutePath(), cache);
        }
        return cache;
    }

    public void put(String key, String value) {
        write(key, 0, value);
    }

    /**
     * @param saveTime seconds the entry lives
     */
    public void put(String key, String value, int saveTime) {
        // Example: saveTime 60 written at time T gives deadline T + 60000. saveTime 0 gives T
        // itself, so the entry reads as expired once the clock moves past T.
        write(key, System.currentTimeMillis() + saveTime * 1000L, value);
    }

    /**
     * The value, or null when missing or expired (an expired entry is deleted).
     */
    public synchronized String getAsString(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                read += in.read(bytes, read, bytes.length - read);
            }
            String text = new String(bytes, "UTF-8");
            // A file with no newline makes indexOf return -1, so substring throws and the catch
            // below returns null.
            int line = text.indexOf('\n');
            long deadline = Long.parseLong(text.substring(0, line));
            if (deadline != 0 && System.currentTimeMillis() > deadline) {
                file.delete();
                return null;
            }
            return text.substring(line + 1);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    public synchronized void clear() {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private synchronized void write(String key, long deadline, String value) {
        if (value == null) {
            file(key).delete();
            return;
        }
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file(key))) {
            out.write((deadline + "\n" + value).getBytes("UTF-8"));
        } catch (IOException ignored) {
        }
    }

    private File file(String key) {
        // The file name is the key's hashCode in decimal, so the key text itself is never written
        // to disk.
        return new File(dir, String.valueOf(key.hashCode()));
    }
}
