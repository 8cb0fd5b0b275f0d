package com.valrono.voice;

import android.provider.Settings;

import com.common.core.net.HttpHelper;
import com.valrono.voice.util.PrefUtil;

import java.lang.reflect.Field;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/**
 * The app as every test starts it. PrefUtil keeps the preferences of the first context in statics,
 * so a new Application per test would write into the previous test's file; each test also gets a
 * device id of its own on the shared backend stand-in, and starts once the start's requests are
 * answered.
 */
public class TestApp extends BaseApplication {
    private static int count;

    @Override
    public void onCreate() {
        Backend.start();
        forgetPreferences();
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID,
                "test-" + System.currentTimeMillis() + "-" + (++count));
        super.onCreate();
        settle();
    }

    /**
     * The start's insert_user / get_user answers write through PrefUtil's statics off the main
     * thread while the main thread switches files: lets them land, then starts from a clean cache.
     */
    public static void settle() {
        try {
            Field client = HttpHelper.class.getDeclaredField("client");
            client.setAccessible(true);
            Dispatcher calls = ((OkHttpClient) client.get(null)).dispatcher();
            for (int i = 0; i < 250 && calls.runningCallsCount() + calls.queuedCallsCount() > 0; i++) {
                Thread.sleep(20);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
        forgetPreferences();
    }

    private static void forgetPreferences() {
        try {
            Field prefs = PrefUtil.class.getDeclaredField("prefs");
            prefs.setAccessible(true);
            prefs.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
