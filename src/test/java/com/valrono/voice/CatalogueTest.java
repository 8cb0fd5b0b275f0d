/*
 * Robolectric tests that run NMainActivity and Account against the local HTTP server. Requests run
 * on real network threads, so await pumps the main looper until a condition holds or 5 s pass. One
 * test checks the type grid and the voice lists parsed from the server replies. Another checks the
 * config values and the update dialog, whose downloaded package ends with a failure toast, no file
 * left behind and no install intent. The last checks device registration and unlocking a pack for
 * that device.
 */
package com.valrono.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.valrono.voice.account.Account;
import com.valrono.voice.activity.NMainActivity;
import com.valrono.voice.util.AppUtils;
import com.valrono.voice.util.PrefUtil;
import com.xx.korc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

/** Voice catalogue, update check and the account's start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!done.call()) {
            // The assert fails the test instead of letting it hang once 5 s pass.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A final idle runs callbacks posted after the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gridShowsTheServersTypesAfterTheBannerAndLoadsTheirVoices() throws Exception {
        NMainActivity main = Robolectric.buildActivity(NMainActivity.class).setup().get();
        // Waiting for both keys ensures that these types' voice lists have loaded, not just the
        // type list.
        await(() -> Account.floatMap.containsKey("cjzc") && Account.floatMap.containsKey("jdqs"));
        // The banner entry comes first, so the server's types follow from index 1, four entries in
        // all.
        assertEquals("banner", Account.typeList.get(0).getKey());
        assertEquals("jdqs", Account.typeList.get(1).getKey());
        assertEquals(4, Account.typeList.size());
        assertEquals("http://res.example/voice/res/jdqs/jdqs_1.mp3", Account.floatMap.get("jdqs").get(0).getPath());
        assertEquals("hpjy", Account.floatMap.get("hpjy").get(0).getKey());

        // a result for a request code the helper never handed out (e.g. after a restart) is ignored
        main.onRequestPermissionsResult(4096, new String[]{Manifest.permission.CALL_PHONE}, new int[]{0});

        RecyclerView grid = main.findViewById(R.id.main_recycler);
        // measure with UNSPECIFIED specs and a 1080x4000 layout give room for all four items to be
        // bound as children, so their texts can be read.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 4000);
        assertEquals(4, grid.getAdapter().getItemCount());
        // Position 0 uses view type 1, matching the banner entry at index 0 of the type list.
        assertEquals(1, grid.getAdapter().getItemViewType(0));
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            collectTexts(grid.getChildAt(i), shown);
        }
        // Two type names must appear among the bound cells' texts; on failure the message shows
        // everything that was collected.
        assertTrue(shown.toString(), shown.toString().contains("绝地求生") && shown.toString().contains("刺激战场"));
    }

    private static void collectTexts(android.view.View v, StringBuilder out) {
        // Walks the views depth first and appends each TextView's text followed by '|', descending
        // into every ViewGroup.
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('|');
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collectTexts(((android.view.ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @Test
    public void updateCheckAppliesServerValuesAndRejectsAForeignPackage() throws Exception {
        // Mounted storage and granted permissions let the download target external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CALL_PHONE, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.ANSWER_PHONE_CALLS);
        NMainActivity main = Robolectric.buildActivity(NMainActivity.class).setup().get();
        // The asserts below rely on the config values having arrived by the time the dialog shows.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(6.88, BaseApplication.price, 1e-9);
        assertEquals(12.88, BaseApplication.priceAll, 1e-9);
        assertEquals("800000001", BaseApplication.qqkf);
        assertEquals("http://share.example/voice/", Account.getInstance().getShareUrl());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // A visible negative button marks the update as optional; cancelling closes the dialog and
        // must leave NMainActivity running.
        assertEquals("an optional update can be cancelled", View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse("cancelling an optional update keeps the screen", main.isFinishing());
        // The same dialog is shown again to take the positive path, which starts the download.
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "下载新版本失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse("the rejected package is deleted", new File(Environment.getExternalStorageDirectory(), "voice.apk").exists());
        Intent started;
        // Every started activity is drained, so none of them, not just the latest, may be an
        // install view intent.
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            assertFalse("no install intent", Intent.ACTION_VIEW.equals(started.getAction()));
        }
    }

    @Test
    public void accountRegistersTheDeviceOnceAndAppliesUnlockedPacks() throws Exception {
        // The id is computed the same way the app sends it, so the server's device list can be
        // searched for it in quotes.
        String device = AppUtils.getDeviceId(app);
        // The test waits for the isInsertUserID flag in config before querying the server.
        await(() -> PrefUtil.getConfigBoolean(app, "isInsertUserID"));
        assertTrue(Backend.get("http://api.example/test/devices").contains("\"" + device + "\""));

        // A new key per run keeps the check from matching a pack left in the server or in the
        // preferences by an earlier run.
        String pack = "pack" + System.nanoTime();
        // Activating before any unlock must store nothing; the fixed 300 ms sleep plus idle give
        // that request time to finish.
        Account.getInstance().jihuoVip();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("the server unlocks nothing by itself", PrefUtil.getBoolean(app, "config", pack));
        // The server's unlock path grants the pack to this device, and the next jihuoVip stores it
        // as true under its key in config.
        Backend.get("http://api.example/test/unlock?device=" + device + "&key=" + pack);
        Account.getInstance().jihuoVip();
        await(() -> PrefUtil.getBoolean(app, "config", pack));
    }
}
