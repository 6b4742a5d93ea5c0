/*
 * Stand-in for MMKV (com.tencent.mmkv): the served build needs native code that can't load on a
 * JVM under Robolectric. This one keeps each store in a map and writes it at once to
 * <filesDir>/mmkv/<id> as a java.util.Properties file. Parcelables are marshalled with
 * android.os.Parcel and kept as Base64 text; they are read back with the class's CREATOR.
 */
package com.tencent.mmkv;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * A named key-value store. Each write is saved to disk before it returns.
 */
public class MMKV {

    private static final String TAG = "MMKV";
    private static final String DIR_NAME = "mmkv";

    private static final Map<String, MMKV> INSTANCES = new HashMap<>();
    private static File sRootDir;

    private final File mFile;
    private final Properties mValues = new Properties();

    private MMKV(File file) {
        mFile = file;
        load();
    }

    /**
     * Sets the root folder to {@code <filesDir>/mmkv} and returns its path. Stores opened
     * before a call under a different root are dropped.
     */
    public static String initialize(Context context) {
        File root = new File(context.getFilesDir(), DIR_NAME);
        if (!root.isDirectory() && !root.mkdirs()) {
            Log.e(TAG, "cannot create " + root);
        }
        synchronized (INSTANCES) {
            if (!root.equals(sRootDir)) {
                INSTANCES.clear();
                sRootDir = root;
            }
        }
        return root.getAbsolutePath();
    }

    /**
     * Returns the one store for {@code mmapID}, loading it from disk the first time.
     *
     * @throws IllegalStateException if {@link #initialize(Context)} was not called
     */
    public static MMKV mmkvWithID(String mmapID) {
        synchronized (INSTANCES) {
            if (sRootDir == null) {
                throw new IllegalStateException("You should Call MMKV.initialize() first.");
            }
            MMKV kv = INSTANCES.get(mmapID);
            if (kv == null) {
                kv = new MMKV(new File(sRootDir, mmapID));
                INSTANCES.put(mmapID, kv);
            }
            return kv;
        }
    }

    public boolean encode(String key, int value) {
        return put(key, String.valueOf(value));
    }

    public int decodeInt(String key) {
        return decodeInt(key, 0);
    }

    public synchronized int decodeInt(String key, int defaultValue) {
        String raw = mValues.getProperty(key);
        if (raw == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(raw);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public boolean encode(String key, long value) {
        return put(key, String.valueOf(value));
    }

    public synchronized long decodeLong(String key, long defaultValue) {
        String raw = mValues.getProperty(key);
        if (raw == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(raw);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public boolean encode(String key, boolean value) {
        return put(key, String.valueOf(value));
    }

    public synchronized boolean decodeBool(String key, boolean defaultValue) {
        String raw = mValues.getProperty(key);
        if ("true".equals(raw)) {
            return true;
        }
        if ("false".equals(raw)) {
            return false;
        }
        return defaultValue;
    }

    /** A null value removes the key. */
    public boolean encode(String key, String value) {
        return put(key, value);
    }

    public String decodeString(String key) {
        return decodeString(key, null);
    }

    public synchronized String decodeString(String key, String defaultValue) {
        return mValues.getProperty(key, defaultValue);
    }

    /** A null value removes the key. */
    public boolean encode(String key, Parcelable value) {
        if (value == null) {
            return put(key, null);
        }
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            return put(key, Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP));
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Rebuilds the stored value with {@code tClass}'s CREATOR. Returns null when the key is
     * missing or the bytes can't be read as that class.
     */
    public <T extends Parcelable> T decodeParcelable(String key, Class<T> tClass) {
        String raw;
        synchronized (this) {
            raw = mValues.getProperty(key);
        }
        if (raw == null || tClass == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            byte[] bytes = Base64.decode(raw, Base64.NO_WRAP);
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            Field field = tClass.getField("CREATOR");
            Parcelable.Creator<?> creator = (Parcelable.Creator<?>) field.get(null);
            return tClass.cast(creator.createFromParcel(parcel));
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.e(TAG, "decodeParcelable failed for key " + key, e);
            return null;
        } finally {
            parcel.recycle();
        }
    }

    public synchronized boolean containsKey(String key) {
        return mValues.containsKey(key);
    }

    public void removeValueForKey(String key) {
        put(key, null);
    }

    /** Sets or (for a null value) removes the key, then writes the whole store. */
    private synchronized boolean put(String key, String value) {
        if (key == null) {
            return false;
        }
        if (value == null) {
            mValues.remove(key);
        } else {
            mValues.setProperty(key, value);
        }
        return save();
    }

    private void load() {
        if (!mFile.isFile()) {
            return;
        }
        try (InputStream in = new FileInputStream(mFile)) {
            mValues.load(in);
        } catch (IOException e) {
            Log.e(TAG, "cannot read " + mFile, e);
        }
    }

    /** Writes to a temporary file first, then renames it over the store. */
    private boolean save() {
        File dir = mFile.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        File tmp = new File(mFile.getPath() + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            mValues.store(out, null);
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + tmp, e);
            return false;
        }
        return tmp.renameTo(mFile);
    }
}
