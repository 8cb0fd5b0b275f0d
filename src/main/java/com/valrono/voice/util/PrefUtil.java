/*
 * Static getters and setters over SharedPreferences, one file per call, with "config" shortcuts
 * for the common file. A single prefs and editor pair is cached for the last file used; initPrefs
 * rebinds it whenever another file is named, so alternating files reopens them on each switch.
 * Every write commits synchronously and returns commit's success flag, and getters without a
 * default fall back to 0, false or null.
 */
package com.valrono.voice.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The lint warning is suppressed because the editor is created in initPrefs and committed in the
 * write methods.
 */
@SuppressLint("CommitPrefEdits")
public class PrefUtil {
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;
    /**
     * Name of the file the cached prefs and editor belong to, compared on each call to detect a
     * switch.
     */
    private static String prefsName;

    public static boolean removeConfig(Context ctx, String key) {
        return removeKey(ctx, "config", key);
    }

    public static float getFloat(Context ctx, String file, String key, float defVal) {
        initPrefs(ctx, file);
        return prefs.getFloat(key, defVal);
    }

    public static int getInt(Context ctx, String file, String key) {
        return getInt(ctx, file, key, 0);
    }

    public static int getInt(Context ctx, String file, String key, int defVal) {
        initPrefs(ctx, file);
        return prefs.getInt(key, defVal);
    }

    public static long getConfigLong(Context ctx, String key) {
        return getLong(ctx, "config", key);
    }

    public static long getLong(Context ctx, String file, String key, long defVal) {
        initPrefs(ctx, file);
        return prefs.getLong(key, defVal);
    }

    public static String getString(Context ctx, String file, String key, String defVal) {
        initPrefs(ctx, file);
        // Reading a key that was stored as another type throws ClassCastException from
        // SharedPreferences.
        return prefs.getString(key, defVal);
    }

    public static boolean putConfigFloat(Context ctx, String key, float value) {
        return putFloat(ctx, "config", key, value);
    }

    public static boolean putConfigBoolean(Context ctx, String key, boolean value) {
        return putBoolean(ctx, "config", key, value);
    }

    public static boolean putConfigInt(Context ctx, String key, int value) {
        return putInt(ctx, "config", key, value);
    }

    public static boolean putConfigLong(Context ctx, String key, long value) {
        return putLong(ctx, "config", key, value);
    }

    public static boolean getBoolean(Context ctx, String file, String key, boolean defVal) {
        initPrefs(ctx, file);
        return prefs.getBoolean(key, defVal);
    }

    public static boolean removeKeys(Context ctx, String file,
                                     String... ks) {
        // All keys are removed in one commit, so they disappear together; an empty key list still
        // commits and returns its result.
        initPrefs(ctx, file);
        for (String k : ks) {
            editor.remove(k);
        }
        return editor.commit();
    }

    public static float getConfigFloat(Context ctx, String key) {
        return getFloat(ctx, "config", key);
    }

    public static long getLong(Context ctx, String file, String key) {
        return getLong(ctx, file, key, 0);
    }

    public static boolean putFloat(Context ctx, String file, String key, float value) {
        initPrefs(ctx, file);
        // commit writes to disk before returning, blocking the caller, and its boolean tells
        // whether the write succeeded.
        return editor.putFloat(key, value).commit();
    }

    public static boolean putInt(Context ctx, String file, String key, int value) {
        initPrefs(ctx, file);
        return editor.putInt(key, value).commit();

    }

    public static boolean putLong(Context ctx, String file, String key, long value) {
        initPrefs(ctx, file);
        return editor.putLong(key, value).commit();
    }

    public static boolean putString(Context ctx, String file, String key, String value) {
        initPrefs(ctx, file);
        return editor.putString(key, value).commit();
    }

    public static boolean putBoolean(Context ctx, String file, String key, boolean value) {
        initPrefs(ctx, file);
        return editor.putBoolean(key, value).commit();
    }

    public static float getFloat(Context ctx, String file, String key) {
        return getFloat(ctx, file, key, 0);
    }

    public static boolean getConfigBoolean(Context ctx, String key) {
        return getBoolean(ctx, "config", key);
    }

    public static String getConfigString(Context ctx, String key) {
        return getString(ctx, "config", key);
    }

    public static boolean getBoolean(Context ctx, String file, String key) {
        return getBoolean(ctx, file, key, false);
    }

    public static String getString(Context ctx, String file, String key) {
        return getString(ctx, file, key, null);
    }

    public static boolean putConfigString(Context ctx, String key, String value) {
        return putString(ctx, "config", key, value);
    }

    public static boolean removeKey(Context ctx, String file, String key) {
        return removeKeys(ctx, file, new String[]{key});
    }

    private static void initPrefs(Context ctx, String file) {
        // The file name must not be null since it is compared with equals. A write to "config"
        // then a read from "user" rebinds to "user", and the next "config" call rebinds again.
        if (prefs == null || editor == null || !file.equals(prefsName)) {
            prefsName = file;
            prefs = ctx.getSharedPreferences(file, Context.MODE_PRIVATE);
            // One editor is reused across calls; since every write commits right away, no edits
            // are left pending when the file switches.
            editor = prefs.edit();
        }
    }
}
