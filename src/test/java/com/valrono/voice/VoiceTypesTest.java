/*
 * Tests the voice page hosted inside ViewActivity: its banner, the trial and purchase gate in
 * front of each voice type, and the voice list's download, playback, favourite folders and batch
 * mode. setUp waits until the type grid has loaded, then clears the queued starts and services so
 * later reads see only the test's own. Timers run on simulated main-looper time through idle,
 * while downloads and other background work are awaited in real time through await.
 */
package com.valrono.voice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.*;

import com.valrono.voice.account.Account;
import com.valrono.voice.activity.*;
import com.valrono.voice.adapter.DownloadAdapter;
import com.valrono.voice.dialog.*;
import com.valrono.voice.util.PrefUtil;
import com.xx.korc.R;
import com.youth.banner.Banner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.*;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Banner, trial / purchase gate, voice list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VoiceTypesTest.PausingSoundPool.class)
public class VoiceTypesTest {

    /** Records which streams are paused; ShadowSoundPool's play always answers stream 1. */
    @Implements(SoundPool.class)
    public static class PausingSoundPool extends ShadowSoundPool {
        /**
         * Static, so it outlives each test; the playback test clears it before use.
         */
        static final List<Integer> paused = new ArrayList<>();

        @Implementation
        protected void pause(int streamID) {
            paused.add(streamID);
        }
    }

    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    private NMainActivity main;
    private RecyclerView grid;

    @Before
    public void setUp() throws Exception {
        ViewActivity view = Robolectric.buildActivity(ViewActivity.class).setup().get();
        Field f = ViewActivity.class.getDeclaredField("localActivityManager");
        f.setAccessible(true);
        // The voice page is the hosted activity "voice" in ViewActivity's private
        // LocalActivityManager.
        main = (NMainActivity) ((LocalActivityManager) f.get(view)).getActivity("voice");
        grid = main.findViewById(R.id.main_recycler);
        // Four entries in Account.floatMap and four grid children: the banner row at position 0
        // and the types at positions 1 to 3 that the tests tap.
        await(() -> Account.floatMap.size() == 4 && grid.getChildCount() == 4);
        app.clearNextStartedActivities();
        app.clearStartedServices();
    }

    /**
     * At most 250 rounds, each advancing simulated time by 20 ms and then sleeping 20 ms of real
     * time, so about 5 s of each; the final assert fails the test when time runs out.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            idle(20);
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Advances the main looper's simulated clock and runs what falls due; idle(0) runs only what
     * is already due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Returns null when the tap started no activity, which is how a closed gate shows.
     */
    private Intent tapType(int position) {
        grid.getChildAt(position).findViewById(R.id.item_iv).performClick();
        idle(0);
        return app.getNextStartedActivity();
    }

    @Test
    public void bannerTurnsAndOpensHelpAndGroupPage() {
        ViewPager pager = (ViewPager) ((Banner) grid.getChildAt(0).findViewById(R.id.banner)).getChildAt(0);
        // Two banner pages, each with a Glide request on its tag; after 3 s of simulated time the
        // banner has turned to the second page.
        assertEquals(2, pager.getChildCount());
        assertNotNull(pager.getChildAt(0).getTag()); // Glide's request
        assertNotNull(pager.getChildAt(1).getTag());
        idle(3000);
        assertEquals(1, pager.getCurrentItem());

        pager.getChildAt(0).performClick();
        assertEquals(NewHelpActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        pager.getChildAt(1).performClick();
        Intent group = app.getNextStartedActivity();
        assertEquals(KaiHeiActivity.class.getName(), group.getComponent().getClassName());

        KaiHeiActivity kaiHei = Robolectric.buildActivity(KaiHeiActivity.class, group).setup().get();
        // A long press saves the picture into the external images collection.
        kaiHei.findViewById(R.id.qunzhu_iv).performLongClick();
        assertEquals("保存成功至相册", ShadowToast.getTextOfLatestToast());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(kaiHei.getContentResolver()).getInsertStatements().get(0).getUri());
        View empty = kaiHei.findViewById(R.id.kaihei_iv);
        empty.layout(0, 0, 0, 0); // nothing drawn, so no picture to save
        empty.performLongClick();
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstTapStartsTrialThatEndsAfterFiveMinutes() {
        // The first tap on the type at position 1 opens its list with key jdqs and its name,
        // starts a service, and shows the check icon on row 1 but not row 2.
        Intent list = tapType(1);
        assertEquals(DownListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("jdqs", list.getStringExtra("key"));
        assertEquals("绝地求生", list.getStringExtra("name"));
        assertNotNull(app.getNextStartedService());
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.check_iv).getVisibility());
        assertEquals(View.INVISIBLE, grid.getChildAt(2).findViewById(R.id.check_iv).getVisibility());

        // The counter runs down from 300 s of simulated time: 298 after 2 s, no toast at 2 + 297 =
        // 299 s, the end toast one second later, and 0 stored a second after that.
        idle(2000);
        assertEquals(298, PrefUtil.getInt(main, "config", "freetime"));
        // A stored folder a, loaded into AssisiActivity, shows that the trial end wipes the stored
        // favourites and resets the list to the one default folder; draining the stopped-service
        // queue next means the later check sees only the stop the trial end makes.
        PrefUtil.putString(main, "config", "collect", "{\"a\":[]}");
        AssisiActivity.loadCollects();
        while (app.getNextStoppedService() != null) ;
        idle(297000);
        assertNull(ShadowToast.getTextOfLatestToast());
        idle(1000);
        assertEquals("试用结束，如需继续使用，请点击购买！", ShadowToast.getTextOfLatestToast());
        assertNotNull(app.getNextStoppedService());
        assertNull(PrefUtil.getString(main, "config", "collect"));
        assertEquals(1, AssisiActivity.collectList.size());
        assertEquals("默认收藏夹", AssisiActivity.collectList.get(0).getName());
        idle(1000);
        assertEquals(0, PrefUtil.getInt(main, "config", "freetime"));
    }

    @Test
    public void gateOpensWithTrialLeftOrPurchaseAndOtherwiseShowsPayDialog() {
        // freetime 100 with first set lets the tap through; at 0 the tap starts nothing and shows
        // a ToPayDialog instead.
        PrefUtil.putBoolean(main, "config", "first", true);
        PrefUtil.putInt(main, "config", "freetime", 100);
        assertEquals(DownListActivity.class.getName(), tapType(2).getComponent().getClassName());

        PrefUtil.putInt(main, "config", "freetime", 0);
        assertNull(tapType(2));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ToPayDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // A VIP account passes the gate; without it, the hpjy flag opens the type at position 2
        // but not the one at position 3.
        Account.getInstance().setVip(true);
        assertEquals(DownListActivity.class.getName(), tapType(2).getComponent().getClassName());
        Account.getInstance().setVip(false);
        PrefUtil.putBoolean(main, "config", "hpjy", true);
        assertEquals(DownListActivity.class.getName(), tapType(2).getComponent().getClassName());
        assertNull(tapType(3));
    }

    private DownListActivity openList() {
        return Robolectric.buildActivity(DownListActivity.class, tapType(1)).setup().get();
    }

    private static View row(DownListActivity list, int position, int id) {
        return ((RecyclerView) list.findViewById(R.id.down_list_recy)).getChildAt(position).findViewById(id);
    }

    /**
     * Drains the main looper, checks the first folder in the dialog's list and confirms, expecting
     * the success toast.
     */
    private static void checkFirstFolderAndConfirm(Dialog dialog) {
        idle(0);
        ((ListView) dialog.findViewById(R.id.add_voice_list)).getChildAt(0).findViewById(R.id.check_ly).performClick();
        dialog.findViewById(R.id.sure_tv).performClick();
        assertEquals("添加收藏加成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void voiceListDownloadsPlaysAndAddsToFolder() throws Exception {
        PausingSoundPool.paused.clear();
        DownListActivity list = openList();
        // The first tap on a row downloads its clip into resDir/jdqs (jdqs_1 for row 0, jdqs_2 for
        // row 1) and turns its icon to inplay; the second tap plays it.
        File clip = new File(BaseApplication.resDir, "jdqs/jdqs_1.mp3");
        assertFalse(clip.exists());
        row(list, 0, R.id.item_down_ry).performClick();
        await(() -> clip.exists() && shadowOf(((ImageView) row(list, 0, R.id.down_iv)).getDrawable())
                .getCreatedFromResId() == R.drawable.inplay);

        row(list, 0, R.id.item_down_ry).performClick();
        Field f = DownloadAdapter.class.getDeclaredField("soundPool");
        f.setAccessible(true);
        SoundPool pool = (SoundPool) f.get(((RecyclerView) list.findViewById(R.id.down_list_recy)).getAdapter());
        // notifyPathLoaded reports the load as finished; the play is checked after it.
        shadowOf(pool).notifyPathLoaded(clip.getPath(), true);
        assertTrue(shadowOf(pool).wasPathPlayed(clip.getPath()));

        // Favouriting row 1 downloads its clip before the folder dialog appears; adding folder 团战
        // makes the dialog list two folders, and confirming the first puts the voice in the
        // default folder and the stored collect string, leaving 团战 empty.
        row(list, 1, R.id.shoucang_iv).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof AddVoiceDialog);
        assertTrue(new File(BaseApplication.resDir, "jdqs/jdqs_2.mp3").exists());
        Dialog addVoice = ShadowDialog.getLatestDialog();
        addVoice.findViewById(R.id.add_voice_ly).performClick();
        Dialog addFolder = ShadowDialog.getLatestDialog();
        ((EditText) addFolder.findViewById(R.id.collect_name_ed)).setText("团战");
        addFolder.findViewById(R.id.sure_tv).performClick();
        idle(0);
        assertEquals(2, ((ListView) addVoice.findViewById(R.id.add_voice_list)).getChildCount());
        checkFirstFolderAndConfirm(addVoice);
        assertTrue(AssisiActivity.collectMap.get("默认收藏夹").containsKey("前方有人"));
        assertTrue(AssisiActivity.collectMap.get("团战").isEmpty());
        assertTrue(PrefUtil.getString(main, "config", "collect").contains("前方有人"));

        // Row 0 gets a new dialog; adding it to the first folder brings the default folder to two
        // voices, also shown as its number in collectList.
        row(list, 0, R.id.shoucang_iv).performClick();
        await(() -> ShadowDialog.getLatestDialog() != addVoice);
        checkFirstFolderAndConfirm(ShadowDialog.getLatestDialog());
        assertEquals(2, AssisiActivity.collectMap.get("默认收藏夹").size());
        assertEquals(2, AssisiActivity.collectList.get(0).getNumber());

        // Playing row 1 and then row 0 again makes the adapter pause what was playing; the
        // recorded pauses, taken as a set, must be just stream 1.
        row(list, 1, R.id.item_down_ry).performClick();
        shadowOf(pool).notifyPathLoaded(new File(BaseApplication.resDir, "jdqs/jdqs_2.mp3").getPath(), true);
        row(list, 0, R.id.item_down_ry).performClick();
        shadowOf(pool).notifyPathLoaded(clip.getPath(), true);
        assertEquals("each pause stops the stream that play started",
                Collections.singleton(1), new HashSet<>(PausingSoundPool.paused));
    }

    @Test
    public void batchModeSelectsAddsDownloadsAndCancels() throws Exception {
        DownListActivity list = openList();
        // In batch mode a row tap toggles its check box, and the select-all label switches between
        // its two texts as it checks and unchecks every row.
        list.findViewById(R.id.piliang_tv).performClick();
        idle(0);
        row(list, 0, R.id.item_down_ry).performClick();
        assertTrue("the box follows the tap", ((CheckBox) row(list, 0, R.id.check_rd)).isChecked());
        TextView all = list.findViewById(R.id.all_chose_tv);
        all.performClick();
        idle(0);
        assertEquals("全不选", all.getText().toString());
        assertTrue(((CheckBox) row(list, 1, R.id.check_rd)).isChecked());
        all.performClick();
        idle(0);
        assertEquals("全选", all.getText().toString());
        assertFalse(((CheckBox) row(list, 1, R.id.check_rd)).isChecked());

        // A third tap selects all again; adding to the favourites puts both voices in the default
        // folder and downloads both clips.
        all.performClick();
        list.findViewById(R.id.add_shoucang_tv).performClick();
        checkFirstFolderAndConfirm(ShadowDialog.getLatestDialog());
        assertEquals(2, AssisiActivity.collectMap.get("默认收藏夹").size());
        await(() -> new File(BaseApplication.resDir, "jdqs/jdqs_1.mp3").exists()
                && new File(BaseApplication.resDir, "jdqs/jdqs_2.mp3").exists());

        // Cancelling leaves batch mode: the label and title return, the check boxes go and the
        // download icons come back.
        list.findViewById(R.id.cancel_tv).performClick();
        idle(0);
        assertEquals("全选", all.getText().toString());
        assertEquals("绝地求生", ((TextView) list.findViewById(R.id.title_name_tv)).getText().toString());
        assertEquals(View.GONE, row(list, 0, R.id.check_rd).getVisibility());
        assertEquals(View.VISIBLE, row(list, 0, R.id.down_iv).getVisibility());
    }
}
