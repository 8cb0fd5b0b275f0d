/*
 * Robolectric tests that drive the call- and message-blocking switches on FunctionActivity, which
 * ViewActivity hosts in its LocalActivityManager under "fuzhu". setUp resets shared statics and
 * calls open(), which waits for the startup network calls in settle and drains queued intents and
 * services, so each test sees only its own. Helpers tap a view and run the main looper, read check
 * boxes and the "config" preferences, and name intents by their component or by action plus data.
 * A shadow TelecomManager counts endCall calls, so EndCallService's hang-ups can be asserted.
 */
package com.valrono.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.app.Application;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.common.core.net.HttpHelper;
import com.valrono.voice.activity.FunctionActivity;
import com.valrono.voice.activity.SetHelpActivity;
import com.valrono.voice.activity.ViewActivity;
import com.valrono.voice.server.EndCallService;
import com.valrono.voice.server.FloatSetService;
import com.valrono.voice.server.VoiceAccessibilityService;
import com.valrono.voice.util.PrefUtil;
import com.xx.korc.R;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/** Call blocking and message blocking. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BlockingTest.CountingTelecomManager.class)
public class BlockingTest {

    /** ShadowTelecomManager.endCall records nothing: this one counts the calls. */
    @Implements(TelecomManager.class)
    public static class CountingTelecomManager extends ShadowTelecomManager {
        /**
         * Static so the shadow and the test share one count; setUp resets it because statics
         * outlive each test.
         */
        static int ended;

        @Implementation
        @Override
        public boolean endCall() {
            // Returns true as if the call had ended; EndCallService ignores the result.
            ended++;
            return true;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<ViewActivity> controller;
    private FunctionActivity function;

    @Before
    public void setUp() throws Exception {
        // FloatSetService's hint reads this static, so resetting it keeps an earlier test's count
        // out of the text.
        BaseApplication.appCount = 0;
        CountingTelecomManager.ended = 0;
        open(null);
    }

    /** Opens the main screen, then starts from settled settings and empty queues of intents. */
    private void open(Intent intent) throws Exception {
        // setup() creates, starts and resumes the activity and makes it visible, so its hosted tab
        // activities exist afterwards.
        controller = Robolectric.buildActivity(ViewActivity.class, intent).setup();
        // The private localActivityManager is read by reflection to reach the activity registered
        // under "fuzhu".
        function = (FunctionActivity) ((LocalActivityManager) field(ViewActivity.class, "localActivityManager")
                .get(controller.get())).getActivity("fuzhu");
        settle();
        // PrefUtil shares one editor between threads: the start's network callbacks can leave it on another file.
        field(PrefUtil.class, "prefs").set(null, null);
        shadowOf(app).clearNextStartedActivities();
        // Each getNext call removes one entry, so this empty loop drains both queues and ends once
        // both are empty.
        while (shadowOf(app).getNextStartedService() != null || shadowOf(app).getNextStoppedService() != null) { }
    }

    /** Lets the start's network calls finish, so none of them writes the settings during a test. */
    @After
    public void settle() throws Exception {
        // Both OkHttp dispatchers are polled, HttpHelper's private static client and OkHttpUtils',
        // while the main looper runs their posted callbacks.
        Dispatcher helper = ((OkHttpClient) field(HttpHelper.class, "client").get(null)).dispatcher();
        long end = System.currentTimeMillis() + 5000;
        // quiet counts consecutive idle polls and any busy poll resets it, so about ten 20 ms
        // polls, roughly 200 ms of silence, end the wait. The 5 s bound stops the loop without
        // failing the test.
        for (int quiet = 0; quiet < 10 && System.currentTimeMillis() < end; ) {
            idle(0);
            Thread.sleep(20);
            boolean busy = helper.runningCallsCount() + OkHttpUtils.client.dispatcher().runningCallsCount() > 0;
            quiet = busy ? 0 : quiet + 1;
        }
    }

    private static Field field(Class<?> owner, String name) throws Exception {
        // getDeclaredField finds only fields declared on owner itself; setAccessible opens private
        // ones, and static fields are then read or written with a null target.
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private void idle(long ms) {
        // idleFor moves the paused main looper's clock forward by ms and runs what falls due, so
        // idle(0) runs only tasks already due and idle(2000) fires posts delayed up to 2 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void enableAccessibility() {
        // Marks VoiceAccessibilityService as enabled in the secure settings, which the switches
        // require before they turn on, as the first test shows.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.xx.korc/com.valrono.voice.server.VoiceAccessibilityService");
    }

    private SharedPreferences config() {
        return app.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    private void tap(int id) {
        // Clicks inside the FunctionActivity tab, then runs due main-looper work so posted
        // follow-ups happen before the asserts.
        function.findViewById(id).performClick();
        idle(0);
    }

    private boolean checked(int id) {
        return ((CheckBox) function.findViewById(id)).isChecked();
    }

    private static String name(Intent intent) {
        // Component intents are named by class and implicit ones by action, a space and the data
        // URI, which prints as null when there is no data.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getData();
    }

    private String nextActivity() {
        return name(shadowOf(app).getNextStartedActivity());
    }

    private Intent assertChainEndsOnTabTwo() {
        // The chain ends with the hint service stopped and ViewActivity started with extra index
        // 2; getIntExtra defaults to 0, so a missing extra fails. The intent is returned so a test
        // can reopen the screen from it.
        assertEquals(FloatSetService.class.getName(), name(shadowOf(app).getNextStoppedService()));
        Intent end = shadowOf(app).getNextStartedActivity();
        assertEquals(ViewActivity.class.getName(), name(end));
        assertEquals(2, end.getIntExtra("index", 0));
        return end;
    }

    @Test
    public void callSwitchWithAccessibilityOffOpensSettingsAndCompletesOnReturn() {
        // The manifest must declare the accessibility service with the bind permission and its
        // config metadata, or the user could not enable it at all.
        ServiceInfo declared = app.getPackageManager().resolveService(new Intent(AccessibilityService.SERVICE_INTERFACE)
                .setPackage(app.getPackageName()), PackageManager.GET_META_DATA).serviceInfo;
        assertEquals(VoiceAccessibilityService.class.getName(), declared.name);
        assertEquals(Manifest.permission.BIND_ACCESSIBILITY_SERVICE, declared.permission);
        assertEquals(R.xml.accessibility_config, declared.metaData.getInt(AccessibilityService.SERVICE_META_DATA));
        // With accessibility off, the tap opens the help page and then the system accessibility
        // settings, in that order, and leaves the switch, the preference and the services
        // untouched.
        tap(R.id.set_call_ry);
        Intent help = shadowOf(app).getNextStartedActivity();
        assertEquals(SetHelpActivity.class.getName(), name(help));
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS + " null", nextActivity());
        assertFalse(checked(R.id.set_call_iv));
        assertEquals(0, config().getInt("call", 0));
        assertNull(shadowOf(app).getNextStartedService());

        SetHelpActivity helpActivity = Robolectric.buildActivity(SetHelpActivity.class, help).setup().get();
        // The help page finishes itself after a delay between 2.9 s and 3.1 s: it is still open
        // after 2900 ms and finishing 200 ms later.
        idle(2900);
        assertFalse(helpActivity.isFinishing());
        idle(200);
        assertTrue(helpActivity.isFinishing());

        // Back on this tab with accessibility enabled, the resume completes the pending switch:
        // the box is checked, "call" is 1 and EndCallService is started.
        controller.get().findViewById(R.id.fuzhu_tv).performClick();
        enableAccessibility();
        controller.pause().resume();
        assertTrue(checked(R.id.set_call_iv));
        assertEquals(1, config().getInt("call", 0));
        assertEquals(EndCallService.class.getName(), name(shadowOf(app).getNextStartedService()));

        // A second tap turns the switch off, and the resume after it must neither turn it back on
        // nor start the service again.
        tap(R.id.set_call_ry);
        controller.pause().resume();
        assertFalse(checked(R.id.set_call_iv));
        assertEquals(0, config().getInt("call", 0));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void callSwitchOnEndsRingingCallsAndOffStopsTheService() throws Exception {
        // The "voice" tab asked for ANSWER_PHONE_CALLS at startup, the permission that endCall
        // needs.
        Activity voice = ((LocalActivityManager) field(ViewActivity.class, "localActivityManager").get(controller.get())).getActivity("voice");
        assertTrue(Arrays.asList(shadowOf(voice).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ANSWER_PHONE_CALLS));
        enableAccessibility();
        // With accessibility already on, one tap checks both call boxes, stores 1 and starts the
        // service directly.
        tap(R.id.set_call_ry);
        assertTrue(checked(R.id.set_call_iv));
        assertTrue(checked(R.id.set_call_t_iv));
        assertEquals(1, config().getInt("call", 0));
        assertEquals(EndCallService.class.getName(), name(shadowOf(app).getNextStartedService()));

        // The permission is granted before create() registers the listener. The count below also
        // needs the Robolectric SDK to be at least API 28, or endCall returns early.
        shadowOf(app).grantPermissions(Manifest.permission.ANSWER_PHONE_CALLS);
        ServiceController<EndCallService> service = Robolectric.buildService(EndCallService.class).create();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The ringing state reaches the listener once the looper idles; with "call" at 1, endCall
        // is counted once and the toast carries the number.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800000000");
        idle(0);
        assertEquals(1, CountingTelecomManager.ended);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("13800000000"));

        // After destroy() the listener is unregistered. Passing through idle makes the next ring a
        // fresh call, and the count must stay at 1.
        service.destroy();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "13900000000");
        idle(0);
        assertEquals(1, CountingTelecomManager.ended);

        // Tapping off unchecks both boxes, stores 0 and stops the service, and a later return to
        // the tab must not restart it.
        tap(R.id.set_call_ry);
        assertFalse(checked(R.id.set_call_iv));
        assertFalse(checked(R.id.set_call_t_iv));
        assertEquals(0, config().getInt("call", 0));
        assertEquals(EndCallService.class.getName(), name(shadowOf(app).getNextStoppedService()));
        controller.get().findViewById(R.id.fuzhu_tv).performClick();
        controller.pause().resume();
        assertFalse(checked(R.id.set_call_iv));
        assertEquals(0, config().getInt("call", 0));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void smsSwitchOpensInstalledAppsInTurnUnderTheHintThenTabTwo() {
        ShadowBuild.setManufacturer("Xiaomi");
        // Two packages are installed, so the chain has two application-details pages to open.
        for (String pkg : new String[]{"com.tencent.mm", "com.sina.weibo"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        enableAccessibility();
        // The tap stores sms as true, starts the hint service and opens the first package's
        // details page at once.
        tap(R.id.set_sms_ry);
        assertTrue(checked(R.id.set_sms_iv));
        assertTrue(config().getBoolean("sms", false));
        assertEquals(FloatSetService.class.getName(), name(shadowOf(app).getNextStartedService()));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:com.tencent.mm", nextActivity());

        // The service is created by hand because the app's start request is only recorded; the
        // hint is the last view added to the window manager and counts the two installed apps.
        ServiceController<FloatSetService> service = Robolectric.buildService(FloatSetService.class).create();
        ShadowWindowManagerImpl windowManager = Shadow.extract(service.get().getSystemService(Context.WINDOW_SERVICE));
        View hint = windowManager.getViews().get(windowManager.getViews().size() - 1);
        assertTrue(((TextView) hint).getText().toString().contains("2个应用"));

        // Nothing starts within the first 2 s. By 4 s the second package's page is open, and 2 s
        // later the chain has stopped the hint and returned to tab two.
        idle(2000);
        assertNull(shadowOf(app).getNextStartedActivity());
        idle(2000);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:com.sina.weibo", nextActivity());
        idle(2000);
        assertChainEndsOnTabTwo();
        // Destroying the service removes its hint view.
        service.destroy();
        assertFalse(windowManager.getViews().contains(hint));

        // Turning the switch off and on runs the chain again, and the new hint still counts 2, so
        // the count is recomputed rather than added to.
        tap(R.id.set_sms_ry);
        tap(R.id.set_sms_ry);
        service = Robolectric.buildService(FloatSetService.class).create();
        hint = windowManager.getViews().get(windowManager.getViews().size() - 1);
        assertTrue(((TextView) hint).getText().toString().contains("2个应用"));
    }

    @Test
    public void smsSwitchWithNoAppToOpenGoesStraightToTabTwoAndTapsOff() throws Exception {
        // No packages are installed in this test, so the chain has no details page to open.
        ShadowBuild.setManufacturer("Samsung");
        enableAccessibility();
        tap(R.id.set_sms_ry);
        assertTrue(config().getBoolean("sms", false));
        assertEquals(FloatSetService.class.getName(), name(shadowOf(app).getNextStartedService()));
        // After 2 s the chain stops the hint and opens tab two, and no other activity is started.
        idle(2000);
        Intent tabTwo = assertChainEndsOnTabTwo();
        assertNull(shadowOf(app).getNextStartedActivity());

        // ViewActivity is reopened from that intent to check that the tab reads the stored switch
        // state.
        open(tabTwo);
        assertTrue("the reopened page shows the stored switch", checked(R.id.set_sms_iv));

        // With the switch on, a tap only turns it off and stores false; no chain runs.
        tap(R.id.set_sms_ry);
        assertFalse(checked(R.id.set_sms_iv));
        assertFalse(config().getBoolean("sms", false));

        // Under a different manufacturer with no packages installed, turning the switch on still
        // ends on tab two.
        ShadowBuild.setManufacturer("Xiaomi");
        tap(R.id.set_sms_ry);
        idle(2000);
        assertChainEndsOnTabTwo();
    }
}
