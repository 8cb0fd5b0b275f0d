/*
 * Drives the favourite folders through AssisiActivity, AddVoiceDialog, ControlCollectActivity,
 * ControlActivity and DeleteActivity, checking both the screens and the JSON stored under
 * config/collect. The helpers read row texts, find a row by name after draining the looper, fill
 * and confirm the latest dialog, and build PlayBeans whose path and download URL follow the
 * res/key/file.mp3 layout. next follows the Intent another activity started and sets up its
 * target. A change made on one screen shows on another only after that screen is paused and
 * resumed or refreshCollects runs, so the tests call these explicitly. AssisiActivity's static
 * collectList and collectMap are read directly, and loadCollects and saveCollects are checked for
 * a lossless round trip.
 */
package com.valrono.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.valrono.voice.account.PlayBean;
import com.valrono.voice.activity.AssisiActivity;
import com.valrono.voice.activity.ControlActivity;
import com.valrono.voice.activity.ControlCollectActivity;
import com.valrono.voice.activity.DeleteActivity;
import com.valrono.voice.dialog.AddVoiceDialog;
import com.valrono.voice.util.PrefUtil;
import com.xx.korc.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;


/** Favourite folders: the assistant page, its dialogs and the folder screens. */
@RunWith(RobolectricTestRunner.class)
public class FoldersTest {

    /**
     * Prefix of each downpath that voice builds; the read-back check compares the stored downpath
     * against it.
     */
    private static final String URL = "http://res.example/voice/res/";

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Raw stored JSON; it stays null until something is saved, which the refusal test relies on.
     */
    private static String stored() {
        return PrefUtil.getString(RuntimeEnvironment.getApplication(), "config", "collect");
    }

    private static String text(ViewGroup list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * Idles first so the list has laid out its rows; matches on item_name_tv and throws an
     * AssertionError naming the row if none matches.
     */
    private static View row(ViewGroup list, String name) {
        idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list, i, R.id.item_name_tv).equals(name)) return list.getChildAt(i);
        }
        throw new AssertionError(name + " not listed");
    }

    /**
     * Acts on whichever dialog opened last; a null name leaves the field untouched for
     * confirm-only dialogs, while an empty or blank string is typed in to test refusals.
     */
    private static Dialog dialogSure(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (name != null) ((EditText) dialog.findViewById(R.id.collect_name_ed)).setText(name);
        dialog.findViewById(R.id.sure_tv).performClick();
        idle();
        return dialog;
    }

    /**
     * For example, voice("jdqs", "jdqs_1") gives name jdqs_1, path res/jdqs/jdqs_1.mp3 and
     * downpath URL plus jdqs/jdqs_1.mp3.
     */
    private static PlayBean voice(String key, String file) {
        PlayBean bean = new PlayBean();
        bean.setName(file);
        bean.setPath("res/" + key + "/" + file + ".mp3");
        bean.setDownpath(URL + key + "/" + file + ".mp3");
        return bean;
    }

    /** A finger held down past the long-press time, then lifted. */
    private static void longPress(View view) {
        long down = SystemClock.uptimeMillis();
        // Both events share the down time; idling one second between them passes the long-press
        // timeout, so the long click fires before the up event arrives.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    /**
     * Asserts that the next started Intent targets cls, then sets up cls with that Intent so its
     * extras arrive; if nothing was started the Intent is null and this throws.
     */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    @Test
    public void addFolderAddVoicesPlayRenameDeleteAndReadBack() throws Exception {
        AssisiActivity assist = Robolectric.buildActivity(AssisiActivity.class).setup().get();
        ViewGroup folders = assist.findViewById(R.id.collect_list);
        idle();
        // A fresh install lists only the default folder.
        assertEquals(1, folders.getChildCount());
        assertEquals("默认收藏夹", text(folders, 0, R.id.collect_name_tv));

        assist.findViewById(R.id.set_collect_tv).performClick();
        // Confirming a new name closes the dialog, appends the folder as the second row and adds
        // its key to the stored JSON.
        assertFalse(dialogSure("开黑").isShowing());
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertEquals("开黑", text(folders, 1, R.id.collect_name_tv));
        assertTrue(new JSONObject(stored()).has("开黑"));

        List<PlayBean> beans = Arrays.asList(voice("jdqs", "jdqs_1"), voice("jdqs", "jdqs_2"), voice("hpjy", "hpjy_1"));
        AddVoiceDialog add = new AddVoiceDialog(assist, beans);
        add.show();
        idle();
        ((ViewGroup) add.findViewById(R.id.add_voice_list)).getChildAt(1).findViewById(R.id.check_ly).performClick();
        add.findViewById(R.id.sure_tv).performClick();
        // The folder count text is only reread by refreshCollects, so it must run before the count
        // is checked.
        assist.refreshCollects(); // ViewActivity.onResume does this when the assistant page shows again
        idle();
        assertEquals("共3条", text(folders, 1, R.id.collect_number_tv));

        folders.getChildAt(1).performClick();
        ActivityController<ControlCollectActivity> cc = next(assist, ControlCollectActivity.class);
        ControlCollectActivity folder = cc.get();
        RecyclerView voices = folder.findViewById(R.id.control_collect_list);
        // The clip is not on disk yet, so tapping its row starts a download; the loop waits about
        // 5 s for the file.
        File clip = new File(BaseApplication.resDir + "/jdqs/jdqs_1.mp3");
        row(voices, "jdqs_1").performClick();
        for (int i = 0; i < 250 && !clip.isFile(); i++) {
            idle();
            Thread.sleep(20);
        }
        idle();
        assertTrue(clip.isFile());
        // soundPool is a private adapter field, reached by reflection so the test can drive the
        // shadow pool.
        Field field = voices.getAdapter().getClass().getDeclaredField("soundPool");
        field.setAccessible(true);
        SoundPool pool = (SoundPool) field.get(voices.getAdapter());
        // the clip is loaded on the download's thread once the file is written
        for (int i = 0; ; i++) {
            try {
                // The shadow pool rejects a path it has not loaded with IllegalArgumentException,
                // so this retries every 20 ms for up to 250 tries; once notified, the adapter's
                // load listener plays the clip, which wasPathPlayed confirms.
                shadowOf(pool).notifyPathLoaded(clip.getPath(), true);
                break;
            } catch (IllegalArgumentException notLoadedYet) {
                assertTrue(i < 250);
                Thread.sleep(20);
            }
        }
        assertTrue(shadowOf(pool).wasPathPlayed(clip.getPath()));

        folder.findViewById(R.id.piliang_tv).performClick();
        ActivityController<ControlActivity> menu = next(folder, ControlActivity.class);
        // The menu opens with the slide-up transition.
        assertEquals(R.anim.slide_up, shadowOf(menu.get()).getPendingTransitionEnterAnimationResourceId());
        menu.get().findViewById(R.id.update_ly).performClick();
        // An empty name is refused with a toast and the dialog stays usable, so the next call
        // renames the folder and the menu finishes.
        dialogSure("");
        assertEquals("收藏夹名称不能为空！", ShadowToast.getTextOfLatestToast());
        dialogSure("团战");
        assertTrue(menu.get().isFinishing());
        // The folder screen reloads only on resume; after the rename the new key still holds all 3
        // entries and the static collectList shows the new name.
        cc.pause().resume();
        assertEquals("团战", ((TextView) folder.findViewById(R.id.title_name_tv)).getText().toString());
        assertEquals("团战", AssisiActivity.collectList.get(1).getName());
        assertEquals(3, new JSONObject(stored()).getJSONArray("团战").length());

        folder.findViewById(R.id.piliang_tv).performClick();
        menu = next(folder, ControlActivity.class);
        menu.get().findViewById(R.id.delete_ly).performClick();
        ActivityController<DeleteActivity> del = next(menu.get(), DeleteActivity.class);
        assertTrue(menu.get().isFinishing());
        TextView toggle = del.get().findViewById(R.id.piliang_tv);
        // The select-all toggle flips its label each tap, so two taps end with nothing selected.
        toggle.performClick();
        assertEquals("全不选", toggle.getText().toString());
        toggle.performClick();
        assertEquals("全选", toggle.getText().toString());
        RecyclerView selectable = del.get().findViewById(R.id.control_collect_list);
        View first = row(selectable, "jdqs_1");
        // Selecting a row ticks its own checkbox; two rows are then deleted, leaving only jdqs_2
        // after the folder screen resumes.
        first.performClick();
        assertTrue("the box follows the tap", ((CheckBox) first.findViewById(R.id.check_rd)).isChecked());
        row(selectable, "hpjy_1").performClick();
        del.get().findViewById(R.id.delete_tv).performClick();
        assertTrue(del.get().isFinishing());
        cc.pause().resume();
        idle();
        assertEquals(1, voices.getChildCount());
        row(voices, "jdqs_2");

        // loadCollects parses the stored JSON into collectMap by folder and then voice name;
        // saveCollects must write back the identical string, so field order and values survive the
        // round trip.
        String saved = stored();
        AssisiActivity.loadCollects();
        assertEquals(1, AssisiActivity.collectMap.get("团战").size());
        PlayBean kept = AssisiActivity.collectMap.get("团战").get("jdqs_2");
        assertEquals("res/jdqs/jdqs_2.mp3", kept.getPath());
        assertEquals(URL + "jdqs/jdqs_2.mp3", kept.getDownpath());
        AssisiActivity.saveCollects();
        assertEquals(saved, stored());
    }

    @Test
    public void emptyAndDuplicateNamesRefusedAndEmptyFolderDoesNotOpen() {
        AssisiActivity assist = Robolectric.buildActivity(AssisiActivity.class).setup().get();
        ViewGroup folders = assist.findViewById(R.id.collect_list);
        assist.findViewById(R.id.set_collect_tv).performClick();
        // A single space counts as an empty name; a duplicate of the default folder is refused
        // too, and nothing reaches storage.
        dialogSure(" ");
        assertEquals("请输入收藏夹名称", ShadowToast.getTextOfLatestToast());
        assist.findViewById(R.id.set_collect_tv).performClick();
        dialogSure("默认收藏夹");
        assertEquals("已有此收藏夹", ShadowToast.getTextOfLatestToast());
        assertEquals(1, folders.getChildCount());
        assertNull(stored());
        // An empty folder shows a toast instead of opening.
        folders.getChildAt(0).performClick();
        assertEquals("收藏夹为空，请先去收藏您喜欢的语音。", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(assist).getNextStartedActivity());
    }

    @Test
    public void longPressDeletesOneVoiceThenTheFolder() throws Exception {
        // %1$s is reused three times, so one argument fills the name, the path file and the URL
        // file.
        String v = "{\"name\":\"%1$s\",\"path\":\"res/jdqs/%1$s.mp3\",\"downpath\":\"" + URL + "jdqs/%1$s.mp3\"}";
        PrefUtil.putString(RuntimeEnvironment.getApplication(), "config", "collect",
                "{\"默认收藏夹\":[],\"开黑\":[" + String.format(v, "jdqs_1") + "," + String.format(v, "jdqs_2") + "]}");
        AssisiActivity assist = Robolectric.buildActivity(AssisiActivity.class).setup().get();
        ViewGroup folders = assist.findViewById(R.id.collect_list);
        idle();
        assertEquals("共2条", text(folders, 1, R.id.collect_number_tv));

        folders.getChildAt(1).performClick();
        ControlCollectActivity folder = next(assist, ControlCollectActivity.class).get();
        RecyclerView voices = folder.findViewById(R.id.control_collect_list);
        // A long click asks for confirmation; confirming removes only that voice from the list and
        // from the stored JSON.
        row(voices, "jdqs_1").performLongClick();
        dialogSure(null);
        assertEquals(1, voices.getChildCount());
        row(voices, "jdqs_2");
        JSONArray left = new JSONObject(stored()).getJSONArray("开黑");
        assertEquals(1, left.length());
        assertEquals("jdqs_2", left.getJSONObject(0).getString("name"));

        // Real touch events are used instead of performLongClick so the up event reaches the click
        // handling too, proving a long press does not also open the folder.
        longPress(folders.getChildAt(1));
        assertNull("a long press does not also open the folder", shadowOf(assist).getNextStartedActivity());
        dialogSure(null);
        assertEquals(1, folders.getChildCount());
        // Deleting the folder removes its key from both the stored JSON and collectMap.
        assertEquals("{\"默认收藏夹\":[]}", stored());
        assertNull(AssisiActivity.collectMap.get("开黑"));
    }
}
