// Stand-in for MMKV (com.tencent:mmkv is served, but its store lives in a native library that
// can't load on this JVM). The same calls over a plain key-value file: every write is saved at
// once to <filesDir>/mmkv/mmkv.default, and the store is read back from it at initialize().
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class MMKV {
    private static String rootDir;
    private static MMKV defaultInstance;

    private final File file;
    private final Properties values = new Properties();

    private MMKV(File file) {
        this.file = file;
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                values.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("can't read " + file, e);
            }
        }
    }

    public static synchronized String initialize(Context context) {
        String dir = context.getFilesDir().getAbsolutePath() + "/mmkv";
        if (!dir.equals(rootDir)) {
            rootDir = dir;
            defaultInstance = null;
        }
        return rootDir;
    }

    public static synchronized MMKV defaultMMKV() {
        if (rootDir == null) throw new IllegalStateException("You should Call MMKV.initialize() first.");
        if (defaultInstance == null) {
            new File(rootDir).mkdirs();
            // MMKV keeps this id as a memory-mapped binary file with a .crc file beside it. Here
            // it is a single Properties text file, and each value is stored as its type letter, a
            // colon and its text.
            defaultInstance = new MMKV(new File(rootDir, "mmkv.default"));
        }
        return defaultInstance;
    }

    public synchronized boolean containsKey(String key) { return values.containsKey(key); }

    public boolean encode(String key, boolean value) { return put(key, "b", String.valueOf(value)); }

    public boolean encode(String key, int value) { return put(key, "i", String.valueOf(value)); }

    public boolean encode(String key, long value) { return put(key, "l", String.valueOf(value)); }

    public boolean encode(String key, float value) { return put(key, "f", String.valueOf(value)); }

    public boolean encode(String key, String value) {
        if (value == null) {
            removeValueForKey(key);
            return true;
        }
        return put(key, "s", value);
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        String v = get(key, "b");
        return v == null ? defaultValue : Boolean.parseBoolean(v);
    }

    public int decodeInt(String key, int defaultValue) {
        String v = get(key, "i");
        return v == null ? defaultValue : Integer.parseInt(v);
    }

    public long decodeLong(String key) { return decodeLong(key, 0L); }

    public long decodeLong(String key, long defaultValue) {
        String v = get(key, "l");
        return v == null ? defaultValue : Long.parseLong(v);
    }

    public float decodeFloat(String key, float defaultValue) {
        String v = get(key, "f");
        return v == null ? defaultValue : Float.parseFloat(v);
    }

    public String decodeString(String key) { return decodeString(key, null); }

    public String decodeString(String key, String defaultValue) {
        String v = get(key, "s");
        return v == null ? defaultValue : v;
    }

    public synchronized void removeValueForKey(String key) {
        values.remove(key);
        save();
    }

    public synchronized void removeValuesForKeys(String[] keys) {
        for (String key : keys) values.remove(key);
        save();
    }

    /** A value is kept with its type, so reading it as another type gives the default. */
    private synchronized String get(String key, String type) {
        String v = values.getProperty(key);
        return v != null && v.startsWith(type + ":") ? v.substring(2) : null;
    }

    private synchronized boolean put(String key, String type, String value) {
        values.setProperty(key, type + ":" + value);
        return save();
    }

    private boolean save() {
        try (OutputStream out = new FileOutputStream(file)) {
            values.store(out, null);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
