/*
 * Checks the splash and the main tab screen under Robolectric. The splash tests read the
 * started-activity queue at set points of simulated time to find when the splash hands over to
 * ViewActivity, once with permissions pre-granted and once with a permission request answered. The
 * tab test checks the page count, the service started with the screen, the tab icon swap, the
 * back-press toast and that hosted pages are destroyed with their host.
 */
package com.valrono.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;

import android.support.v4.view.ViewPager;

import com.valrono.voice.activity.InitActivity;
import com.valrono.voice.activity.ViewActivity;
import com.xx.korc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/** Start and the main tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * With these three held, the splash starts no permission request, as the empty queue at 1400
     * ms in the first test shows.
     */
    private void grantAll() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void splashWithoutAdOpensMainScreen() {
        grantAll();
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        // Nothing has started after 1400 ms of simulated time, and ViewActivity has after 1600 ms,
        // so the handover delay lies between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(init).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(init).getNextStartedActivity();
        assertEquals(ViewActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void splashAsksPermissionsThenOpensMainScreenAfterTheAnswer() {
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        // 1024 is the request code StartApp answers.
        assertEquals(1024, shadowOf(init).getLastRequestedPermission().requestCode);
        // After 5 s the only start is the system permission screen and nothing follows it: the
        // splash waits for the answer rather than moving on by a timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(init).getNextStartedActivity().getAction());
        assertNull(shadowOf(init).getNextStartedActivity());
        // A denial still leads on; the next screen comes between 1900 and 2100 ms after the
        // answer.
        init.onRequestPermissionsResult(1024, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(init).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(ViewActivity.class.getName(),
                shadowOf(init).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mainScreenHostsThreePagesAndTabsFollowThePage() throws Exception {
        // setup() runs create, start and resume and makes the window visible, so the pages and the
        // service already exist when it returns.
        ActivityController<ViewActivity> controller = Robolectric.buildActivity(ViewActivity.class).setup();
        ViewActivity activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.viewpage);
        assertEquals(3, pager.getAdapter().getCount());
        // getNextStartedService pops the queue, so this is the first service the screen started.
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals("com.valrono.voice.server.FloatWindowService", service.getComponent().getClassName());

        ImageView voice = activity.findViewById(R.id.voice_tv);
        ImageView assist = activity.findViewById(R.id.assist_tv);
        // At start the voice tab shows language_c; tapping the assist tab moves the pager to index
        // 2, the third page, and swaps both icons.
        assertEquals(R.drawable.language_c, shadowOf(voice.getDrawable()).getCreatedFromResId());
        assist.performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(R.drawable.set, shadowOf(assist.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.language, shadowOf(voice.getDrawable()).getCreatedFromResId());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再次点击退出程序", ShadowToast.getTextOfLatestToast());

        // The hosted pages live in ViewActivity's private LocalActivityManager, read by
        // reflection; the "voice" page is taken before teardown so its state can be checked
        // afterwards.
        Field pages = ViewActivity.class.getDeclaredField("localActivityManager");
        pages.setAccessible(true);
        Activity voicePage = ((LocalActivityManager) pages.get(activity)).getActivity("voice");
        controller.pause().stop().destroy();
        assertTrue("the hosted pages go with the host", voicePage.isDestroyed());
    }
}
