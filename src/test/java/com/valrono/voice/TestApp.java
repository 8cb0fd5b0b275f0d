package com.valrono.voice;

import android.provider.Settings;

import com.valrono.voice.util.PrefUtil;

import java.lang.reflect.Field;

/**
 * The app as every test starts it. PrefUtil keeps the preferences of the first context in statics,
 * so a new Application per test would write into the previous test's file; each test also gets a
 * device id of its own on the shared backend stand-in.
 */
public class TestApp extends BaseApplication {
    private static int count;

    @Override
    public void onCreate() {
        try {
            Field prefs = PrefUtil.class.getDeclaredField("prefs");
            prefs.setAccessible(true);
            prefs.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID,
                "test-" + System.currentTimeMillis() + "-" + (++count));
        super.onCreate();
    }
}
