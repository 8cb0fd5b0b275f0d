/*
 * Drives the assistant page, the help and guide screens and the function-page tools under
 * Robolectric. Each tap is checked through the toasts, clipboard, dialogs, started-activity queue
 * and content-resolver inserts it leaves. The helpers consume the application's queue of started
 * intents one at a time and build each next screen from the intent that started it, so every step
 * sees only the start the previous tap caused. Background loads are awaited by polling in real
 * time while draining the main looper.
 */
package com.valrono.voice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.LocalActivityManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.valrono.voice.activity.*;
import com.valrono.voice.complain.OrderActivity;
import com.valrono.voice.server.FloatWindowService;
import com.valrono.voice.util.PrefUtil;
import com.xx.korc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.List;

/** Assistant actions, help screens, function tools. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);

    /**
     * Runs before each test, so the storage, call and audio permissions are already held when the
     * tapped actions run.
     */
    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE, Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.ANSWER_PHONE_CALLS);
    }

    /**
     * Real-time wait of up to 10 s: each turn checks the condition, fails the test once the
     * deadline has passed, drains the main looper so callbacks posted by background work run, then
     * sleeps 20 ms.
     */
    private static void until(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Pops one intent, or returns null when the queue is empty; each call consumes what it
     * returns.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Fails unless the next started intent targets the given class, then builds that activity with
     * the intent so its extras arrive.
     */
    private <T extends Activity> T open(Class<T> type) {
        Intent intent = next();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private String started() {
        return next().getComponent().getClassName();
    }

    /**
     * Looks an id up by name so loops can build names such as help_1_ry; an unknown name gives id
     * 0.
     */
    private static View view(Activity screen, String id) {
        return screen.findViewById(screen.getResources().getIdentifier(id, "id", screen.getPackageName()));
    }

    /**
     * Text of the clip's first item; throws if the clipboard holds no clip.
     */
    private String clip() {
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void assistantPageActions() throws Exception {
        ViewActivity main = Robolectric.buildActivity(ViewActivity.class).setup().get();
        until(() -> ShadowDialog.getLatestDialog() != null);
        Field children = ViewActivity.class.getDeclaredField("localActivityManager");
        children.setAccessible(true);
        // The assistant page is the hosted activity "assist" in ViewActivity's private
        // LocalActivityManager.
        Activity assist = ((LocalActivityManager) children.get(main)).getActivity("assist");
        // Drops the starts made while the main screen came up, so next() sees only what the taps
        // below start.
        shadowOf(app).clearNextStartedActivities();

        // Without the package installed the button only toasts; once a PackageInfo with that
        // package name is installed, the same tap starts an intent whose data is the chat link.
        assist.findViewById(R.id.set_kf_tv).performClick();
        assertEquals("请先安装QQ应用程序。", ShadowToast.getTextOfLatestToast());
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(app.getPackageManager()).installPackage(qq);
        assist.findViewById(R.id.set_kf_tv).performClick();
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800000001", next().getDataString());

        // Each of the three share targets opens a fresh ShareActivity, which must enter with
        // slide_up and finish after the target is tapped.
        for (int id : new int[]{R.id.wx_lin, R.id.coshow_lin, R.id.copy_lin}) {
            assist.findViewById(R.id.set_share_tv).performClick();
            ShareActivity share = open(ShareActivity.class);
            assertEquals(R.anim.slide_up, shadowOf(share).getPendingTransitionEnterAnimationResourceId());
            share.findViewById(id).performClick();
            assertTrue(share.isFinishing());
        }
        // WeChat is not installed here: the SDK takes each request and logs that it could not hand it over
        assertEquals(2, ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().filter(l -> l.msg.startsWith("sendReq")).count());
        // The copy target, tapped last, leaves the link on the clipboard and its toast.
        assertEquals("http://share.example/voice/", clip());
        assertEquals("分享链接已复制！", ShadowToast.getTextOfLatestToast());

        assist.findViewById(R.id.set_feedback_tv).performClick();
        assertEquals(OrderActivity.class.getName(), started());
        assist.findViewById(R.id.set_userhelp_tv).performClick();
        assertEquals(NewHelpActivity.class.getName(), started());
    }

    @Test
    public void helpScreensAndFirstOpenGuide() {
        // Each NMainActivity start opens the guide until told not to: the first guide is closed,
        // the second's tosee_tv finishes it and opens NewHelpActivity, and the third's
        // dont_agen_tv stores the yingdao flag, after which a fresh start opens nothing.
        Robolectric.buildActivity(NMainActivity.class).setup();
        open(YingDaoActivity.class).findViewById(R.id.close_iv).performClick();
        Robolectric.buildActivity(NMainActivity.class).setup();
        YingDaoActivity guide = open(YingDaoActivity.class);
        guide.findViewById(R.id.tosee_tv).performClick();
        assertTrue(guide.isFinishing());
        NewHelpActivity help = open(NewHelpActivity.class);
        Robolectric.buildActivity(NMainActivity.class).setup();
        open(YingDaoActivity.class).findViewById(R.id.dont_agen_tv).performClick();
        assertTrue(PrefUtil.getConfigBoolean(app, "yingdao"));
        Robolectric.buildActivity(NMainActivity.class).setup();
        assertNull(next());

        // For sections 1 to 4, a first tap shows the content with an animation and turns the arrow
        // to 180 degrees; a second tap hides it and turns the arrow back to 0.
        for (int i = 1; i <= 4; i++) {
            View section = view(help, "help_" + i + "_ry"), arrow = view(help, "help_" + i + "_iv"), content = view(help, "help_" + i + "_n");
            section.performClick();
            assertEquals(View.VISIBLE, content.getVisibility());
            assertNotNull(content.getAnimation());
            assertEquals(180f, arrow.getRotation(), 0f);
            section.performClick();
            assertEquals(View.GONE, content.getVisibility());
            assertEquals(0f, arrow.getRotation(), 0f);
        }
        for (Activity screen : new Activity[]{help, Robolectric.buildActivity(HelpActivity.class).setup().get()}) {
            // Mode 1 is chosen first through model_2_rd, then mode 0 through model_1_rd; each
            // choice is stored as model_t and stops FloatWindowService.
            for (int mode = 1; mode >= 0; mode--) {
                view(screen, "model_" + (mode + 1) + "_rd").performClick();
                assertEquals(mode, PrefUtil.getInt(app, "config", "model_t"));
                assertEquals(FloatWindowService.class.getName(), shadowOf(screen).getNextStoppedService().getComponent().getClassName());
            }
            // The settings button is checked on HelpActivity alone; it opens the app-details
            // settings for this package.
            if (screen instanceof HelpActivity) {
                screen.findViewById(R.id.huawei_2_tv).performClick();
                Intent details = next();
                assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
                assertEquals("package:" + app.getPackageName(), details.getDataString());
            }
        }
    }

    @Test
    public void userIdIsMaskedAndCopiedWhole() {
        // A 16-character id is shown with its middle eight characters replaced by four asterisks:
        // 1a2b + **** + 7a8b; a long press copies the whole id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "1a2b3c4d5e6f7a8b");
        for (Class<? extends Activity> type : new Class[]{NewHelpActivity.class, HelpActivity.class}) {
            TextView id = Robolectric.buildActivity(type).setup().get().findViewById(R.id.user_id_tv);
            assertEquals("用户ID：1a2b****7a8b", id.getText().toString());
            // Emptying the clipboard first means the check below proves this screen's long press
            // wrote it.
            clipboard.setText("");
            id.performLongClick();
            assertEquals("1a2b3c4d5e6f7a8b", clip());
            assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void screenshotMakerRefusesBadInput() {
        ZbActivity zb = Robolectric.buildActivity(ZbActivity.class).setup().get();
        EditText name = zb.findViewById(R.id.name_ed), kills = zb.findViewById(R.id.kill_ed);
        // Empty name, empty kill count, 91 (one above the limit of 90) and an 11-digit count past
        // the int range, which still gets the over-90 toast; no case may start a screen.
        String[][] cases = {{"", "5", "请输入角色ID"}, {"Player", "", "请输入击杀数"}, {"Player", "91", "击杀数不能大于90"},
                {"Player", "99999999999", "击杀数不能大于90"}};
        for (String[] c : cases) {
            name.setText(c[0]);
            kills.setText(c[1]);
            zb.findViewById(R.id.generate_btn).performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertNull(next());
        }
    }

    @Test
    public void functionPageTools() throws Exception {
        FunctionActivity functions = Robolectric.buildActivity(FunctionActivity.class).setup().get();
        // The web tool opens on the start page; the two pushEntryToHistory calls give the WebView
        // a back entry: the start page, then the page the client loaded for the link it
        // intercepted.
        functions.findViewById(R.id.set_select_iv).performClick();
        PubgWotActivity wot = open(PubgWotActivity.class);
        WebView web = wot.findViewById(R.id.show);
        assertEquals("https://pubg.op.gg/", web.getUrl());
        shadowOf(web).pushEntryToHistory(web.getUrl());
        // True means the app's client handles the link itself; its load shows as the last loaded
        // URL below.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://pubg.op.gg/user/a"));
        shadowOf(web).pushEntryToHistory(web.getUrl());
        // Back is consumed and the view returns to the start page, while the last loaded URL stays
        // the linked page, so going back is not counted as a new load.
        assertTrue(wot.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("https://pubg.op.gg/", web.getUrl());
        assertEquals("https://pubg.op.gg/user/a", shadowOf(web).getLastLoadedUrl());
        // SwipeRefreshLayout keeps its refresh listener private, so it is read by reflection and
        // called directly; the refresh loads the start page again.
        Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener");
        refresh.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) refresh.get(wot.findViewById(R.id.swipe_container))).onRefresh();
        assertEquals("https://pubg.op.gg/", shadowOf(web).getLastLoadedUrl());

        functions.findViewById(R.id.set_zb_iv).performClick();
        ZbActivity zb = open(ZbActivity.class);
        ((EditText) zb.findViewById(R.id.name_ed)).setText("Player");
        ((EditText) zb.findViewById(R.id.kill_ed)).setText("90");
        // Name Player with 90, the highest count the checks accept, opens CreateShotActivity with
        // both as extras.
        zb.findViewById(R.id.generate_btn).performClick();
        CreateShotActivity shot = open(CreateShotActivity.class);
        assertEquals("Player/90", shot.getIntent().getStringExtra("name") + "/" + shot.getIntent().getStringExtra("kill"));
        ImageView preview = shot.findViewById(R.id.preview_iv);
        until(() -> preview.getDrawable() != null);
        assertEquals(720, preview.getDrawable().getIntrinsicWidth()); // the template from the backend, drawn on
        // Loads the template URL again through Glide to get its cached bitmap; the preview must
        // hold a different bitmap object, so the drawing was done on a copy.
        Field template = CreateShotActivity.class.getDeclaredField("imageUrl");
        template.setAccessible(true);
        Bitmap[] cached = new Bitmap[1];
        Glide.with(app).load((String) template.get(shot)).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                cached[0] = bitmap;
            }
        });
        until(() -> cached[0] != null);
        assertNotSame("the loader's cached template stays clean for the next shot",
                cached[0], ((BitmapDrawable) preview.getDrawable()).getBitmap());
        // Saving toasts, finishes the screen and inserts an image whose display name saved()
        // returns.
        shot.findViewById(R.id.save_tv).performClick();
        assertEquals("保存成功至相册", ShadowToast.getTextOfLatestToast());
        assertTrue(shot.isFinishing());
        assertEquals("吃鸡截图", saved(shot));

        functions.findViewById(R.id.ketang_iv).performClick();
        ADActivity ad = open(ADActivity.class);
        // A long press on the ad picture saves its QR code the same way.
        ad.findViewById(R.id.ad_iv).performLongClick();
        assertEquals("保存二维码成功至相册", ShadowToast.getTextOfLatestToast());
        assertEquals("课堂二维码", saved(ad));
    }

    /**
     * Returns the display name of the latest insert through this screen's resolver after checking
     * nothing was deleted; it throws if nothing was inserted.
     */
    private static String saved(Activity screen) {
        ShadowContentResolver resolver = shadowOf(screen.getContentResolver());
        assertTrue(resolver.getDeletedUris().isEmpty());
        List<ShadowContentResolver.InsertStatement> inserts = resolver.getInsertStatements();
        return inserts.get(inserts.size() - 1).getContentValues().getAsString("_display_name");
    }
}
