/*
 * Runs the app's start under Robolectric and prints what it shows. It creates the launcher and
 * answers its permission request if one was made. It then advances simulated time until the
 * launcher starts a screen, builds that screen from the same intent and walks its view tree.
 * Nothing is asserted, so it fails only by an exception.
 */
package com.valrono.voice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrono.voice.activity.InitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Starts the app as its host would: the launcher activity, then the screen it opens; prints what shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity launcher = Robolectric.buildActivity(InitActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // An intent with no component is the system permission request; answering request code
        // 1024 with empty results lets the launcher carry on.
        if (next != null && next.getComponent() == null) {
            // the permission dialog: the user answers, and the launcher hears the answer
            launcher.onRequestPermissionsResult(1024, new String[0], new int[0]);
            next = null;
        }
        // Up to 100 steps of 100 ms, so 10 s of simulated time; if nothing has started by then,
        // next stays null and the class lookup below throws.
        for (int i = 0; next == null && i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(launcher).getNextStartedActivity();
        }
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity shown = Robolectric.buildActivity(screen, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("Showing: " + shown.getClass().getName());
        print(shown.getWindow().getDecorView());
    }

    /**
     * Depth-first; isShown also needs every ancestor visible, and buttons and edit fields are
     * printed too since they are TextViews.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
