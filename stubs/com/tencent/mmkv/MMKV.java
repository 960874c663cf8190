// Stand-in for Tencent's MMKV: its native library does not load on the JVM. A small key-value
// store with the members the project calls; each store keeps its typed values in a file under
// <filesDir>/mmkv and writes it back on every change.
package com.tencent.mmkv;

import android.content.Context;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

public final class MMKV {
    public static final int SINGLE_PROCESS_MODE = 1;
    public static final int MULTI_PROCESS_MODE = 2;

    private static File root;
    private static final Map<String, MMKV> stores = new HashMap<>();

    private final File file;
    private final HashMap<String, Object> values;

    @SuppressWarnings("unchecked")
    private MMKV(File file) {
        this.file = file;
        HashMap<String, Object> loaded = new HashMap<>();
        if (file.isFile()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                loaded = (HashMap<String, Object>) in.readObject();
            } catch (Exception ignored) {
                // An unreadable store starts empty, as a fresh one would.
            }
        }
        this.values = loaded;
    }

    public static synchronized String initialize(Context context) {
        root = new File(context.getFilesDir(), "mmkv");
        root.mkdirs();
        stores.clear();
        return root.getAbsolutePath();
    }

    public static MMKV defaultMMKV() {
        return mmkvWithID("mmkv.default", SINGLE_PROCESS_MODE);
    }

    /**
     * The mode is ignored here, where MMKV with MULTI_PROCESS_MODE keeps one store in step across
     * processes.
     */
    public static synchronized MMKV mmkvWithID(String id, int mode) {
        if (root == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        return stores.computeIfAbsent(id, key -> new MMKV(new File(root, key)));
    }

    public synchronized boolean containsKey(String key) {
        return values.containsKey(key);
    }

    public synchronized void removeValueForKey(String key) {
        values.remove(key);
        save();
    }

    private synchronized Object get(String key, Object defaultValue) {
        Object value = values.get(key);
        return value != null && value.getClass() == defaultValue.getClass() ? value : defaultValue;
    }

    private synchronized MMKV put(String key, Object value) {
        values.put(key, value);
        save();
        return this;
    }

    private void save() {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(values);
        } catch (Exception e) {
            // MMKV reports a failed write by returning false from encode; here every failed write
            // throws instead.
            throw new IllegalStateException("MMKV write failed: " + file, e);
        }
    }

    public String getString(String key, String defaultValue) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    public MMKV putString(String key, String value) {
        return put(key, value);
    }

    public long getLong(String key, long defaultValue) {
        return (Long) get(key, defaultValue);
    }

    public MMKV putLong(String key, long value) {
        return put(key, value);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return (Boolean) get(key, defaultValue);
    }

    public MMKV putBoolean(String key, boolean value) {
        return put(key, value);
    }

    public float getFloat(String key, float defaultValue) {
        return (Float) get(key, defaultValue);
    }

    public MMKV putFloat(String key, float value) {
        return put(key, value);
    }

    public int getInt(String key, int defaultValue) {
        return (Integer) get(key, defaultValue);
    }

    public MMKV putInt(String key, int value) {
        return put(key, value);
    }

    public double decodeDouble(String key, double defaultValue) {
        return (Double) get(key, defaultValue);
    }

    /**
     * Always true, as a failed write throws in save, where MMKV returns false.
     */
    public boolean encode(String key, double value) {
        put(key, value);
        return true;
    }
}
