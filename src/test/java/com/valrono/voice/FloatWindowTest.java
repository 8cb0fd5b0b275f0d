/*
 * Exercises the floating overlay that ViewActivity starts. setUp seeds a favourites config of two
 * folders and three voices, creates a file for only the first voice, and records each
 * ShadowMediaPlayer as it is created. The helpers find overlay-type windows in the shadow window
 * manager, read and tap the rows of the overlay's list, and poll the first recorded player until
 * it plays an expected path. They drain the main looper between polls because downloads and
 * playback finish off the test thread. The first test walks folders, a local play, a play that
 * needs a download, a failed download and teardown; the second checks that the mode picked in help
 * changes the audio stream.
 */
package com.valrono.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.valrono.voice.activity.NewHelpActivity;
import com.valrono.voice.activity.ViewActivity;
import com.valrono.voice.server.FloatWindowService;
import com.valrono.voice.util.PrefUtil;
import com.xx.korc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Floating window. */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {

    /**
     * Filled by the create listener in creation order; waitPlaying only inspects index 0, so every
     * play in these tests is expected on the first player the service creates.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Answering every data source with an empty MediaInfo lets the shadow player accept
        // whatever path the service sets, without registering each file.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // F1 holds v1, v2 and v3 and F2 is empty; the overlay's folder level shows these two keys
        // as rows.
        PrefUtil.putString(app, "config", "collect", "{\"F1\":["
                + "{\"name\":\"v1\",\"path\":\"res/cjzc/cjzc_1.mp3\",\"downpath\":\"http://res.example/voice/res/cjzc/cjzc_1.mp3\"},"
                + "{\"name\":\"v2\",\"path\":\"res/jdqs/jdqs_2.mp3\",\"downpath\":\"http://res.example/voice/res/jdqs/jdqs_2.mp3\"},"
                + "{\"name\":\"v3\",\"path\":\"res/jdqs/jdqs_9.mp3\",\"downpath\":\"http://res.example/voice/res/jdqs/jdqs_9.mp3\"}],"
                + "\"F2\":[]}");
        // Only v1's file exists, so v2 and v3 take the download path; the stored path
        // res/cjzc/cjzc_1.mp3 is expected under resDir as cjzc/cjzc_1.mp3, without the res
        // segment.
        File present = new File(BaseApplication.resDir, "cjzc/cjzc_1.mp3");
        present.getParentFile().mkdirs();
        // mkdirs must run first or the stream cannot open; closing at once leaves a zero-length
        // file, which is enough for the shadow player.
        new FileOutputStream(present).close();
    }

    /**
     * Sets up ViewActivity, takes the service Intent it started and drives FloatWindowService
     * through create and onStartCommand with that Intent, so the service sees the activity's
     * extras; idling afterwards lets the overlay attach.
     */
    private ServiceController<FloatWindowService> startFromViewActivity() {
        ViewActivity activity = Robolectric.buildActivity(ViewActivity.class).setup().get();
        Intent intent = shadowOf(activity).getNextStartedService();
        ServiceController<FloatWindowService> service = Robolectric.buildService(FloatWindowService.class, intent).create().startCommand(0, 1);
        idle();
        return service;
    }

    /**
     * Counts only windows added with type TYPE_APPLICATION_OVERLAY; an empty list means the
     * service has removed its window.
     */
    private List<View> overlays() {
        List<View> views = new ArrayList<>();
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Application.WINDOW_SERVICE))).getViews()) {
            if (((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                views.add(v);
            }
        }
        return views;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads only the children the RecyclerView has laid out, in child order, and casts each to
     * TextView, so each item view must itself be a TextView.
     */
    private List<String> rows(View root) {
        RecyclerView list = root.findViewById(R.id.float_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return names;
    }

    /**
     * A name not shown gives index -1, getChildAt returns null and the click throws; the idle runs
     * the work the click posted.
     */
    private void tap(View root, String name) {
        RecyclerView list = root.findViewById(R.id.float_list);
        list.getChildAt(rows(root).indexOf(name)).performClick();
        idle();
    }

    /**
     * Up to 250 polls of 20 ms, about 5 s; the path is wrapped with DataSource.toDataSource so it
     * compares equal to what the shadow recorded.
     */
    private ShadowMediaPlayer waitPlaying(String path) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            ShadowMediaPlayer p = players.get(0);
            if (p.getState() == ShadowMediaPlayer.State.STARTED && DataSource.toDataSource(path).equals(p.getDataSource())) {
                return p;
            }
            idle();
            Thread.sleep(20);
        }
        throw new AssertionError("not played: " + path);
    }

    @Test
    public void overlayListsFoldersAndVoicesAndPlaysThemThenGoesAway() throws Exception {
        ServiceController<FloatWindowService> service = startFromViewActivity();
        assertEquals(1, overlays().size());
        View root = overlays().get(0);
        View button = root.findViewById(R.id.float_btn);
        View panel = root.findViewById(R.id.float_panel);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(View.GONE, panel.getVisibility());

        // The first tap opens the panel at folder level, listing F1 and F2.
        button.performClick();
        idle();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(2, rows(root).size());
        assertTrue(rows(root).contains("F1") && rows(root).contains("F2"));

        // Tapping a folder replaces the folder rows with that folder's three voices.
        tap(root, "F1");
        assertEquals(3, rows(root).size());
        assertTrue(rows(root).contains("v1") && rows(root).contains("v2"));

        tap(root, "v1");
        ShadowMediaPlayer player = waitPlaying(BaseApplication.resDir + "/cjzc/cjzc_1.mp3");
        // In the default mode playback uses the music stream.
        assertEquals(AudioManager.STREAM_MUSIC, player.getTheAudioStreamType());

        // v2 has no local file, so the tap must download it from its downpath into resDir and then
        // play it, leaving a non-empty file.
        File missing = new File(BaseApplication.resDir, "jdqs/jdqs_2.mp3");
        assertFalse(missing.exists());
        tap(root, "v2");
        waitPlaying(missing.getPath());
        assertTrue(missing.isFile() && missing.length() > 0);

        // Polls about 5 s for the download-failure toast; a failed download must not leave a file
        // behind.
        tap(root, "v3"); // not on the server either
        for (int i = 0; i < 250 && !"文件丢失，重新下载出错，请检查网络！".equals(ShadowToast.getTextOfLatestToast()); i++) {
            idle();
            Thread.sleep(20);
        }
        assertEquals("文件丢失，重新下载出错，请检查网络！", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(BaseApplication.resDir, "jdqs/jdqs_9.mp3").exists());

        // Back returns from the voice rows to the folder rows; a second button tap hides the panel
        // again.
        root.findViewById(R.id.float_back_tv).performClick();
        idle();
        assertTrue(rows(root).contains("F1") && rows(root).contains("F2"));
        button.performClick();
        assertEquals(View.GONE, panel.getVisibility());

        // Destroying the service removes the overlay and releases the player, which the shadow
        // reports as END.
        service.destroy();
        assertEquals(0, overlays().size());
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    @Test
    public void modeChosenInHelpAppliesAtNextStart() throws Exception {
        // Picking the second mode in help stops the running service, so the new mode is read on
        // the next start, which then plays on the ring stream.
        NewHelpActivity help = Robolectric.buildActivity(NewHelpActivity.class).setup().get();
        help.findViewById(R.id.model_2_rd).performClick();
        assertEquals(FloatWindowService.class.getName(), shadowOf(help).getNextStoppedService().getComponent().getClassName());

        startFromViewActivity();
        View root = overlays().get(0);
        root.findViewById(R.id.float_btn).performClick();
        idle();
        tap(root, "F1");
        tap(root, "v1");
        assertEquals(AudioManager.STREAM_RING, waitPlaying(BaseApplication.resDir + "/cjzc/cjzc_1.mp3").getTheAudioStreamType());
    }
}
