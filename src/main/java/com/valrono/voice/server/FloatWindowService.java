/*
 * Shows a floating overlay on the leading edge with a toggle button and a panel listing collected
 * voices, and plays a chosen voice through one MediaPlayer. Opening the panel always resets it to
 * the top level first. Tapping a group row loads that group's voices from
 * AssisiActivity.collectMap and reveals the back text, which returns to the top level. Tapping a
 * voice plays its file under BaseApplication.resDir, downloading the file first if it is missing.
 * The audio stream is fixed once from "model_t" when the service is created.
 */
package com.valrono.voice.server;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.valrono.voice.BaseApplication;
import com.valrono.voice.account.PlayBean;
import com.valrono.voice.activity.AssisiActivity;
import com.valrono.voice.adapter.NameAdapter;
import com.valrono.voice.util.AppUtils;
import com.valrono.voice.util.DownloadManager;
import com.valrono.voice.util.PrefUtil;
import com.xx.korc.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FloatWindowService extends Service implements NameAdapter.OnTopicClickListener {

    WindowManager windowManager;
    View floatView;
    View panel;
    View backText;
    NameAdapter nameAdapter;
    /**
     * Set only when a group row is tapped; voice taps index into it by adapter position, so it
     * must match what the adapter currently shows.
     */
    List<PlayBean> voiceList;
    /**
     * A single player is reused for every voice: play() resets it, so a new tap cuts off the sound
     * that was playing, and onDestroy releases it.
     */
    MediaPlayer mediaPlayer;
    // "model_t" 0 is mode 1 (music stream), 1 is mode 2 (ring stream)
    int streamType;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Any value other than 0 selects the ring stream; because it is read once here, a later
        // change applies only to a newly created service.
        streamType = PrefUtil.getInt(BaseApplication.appContext, "config", "model_t") == 0 ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_RING;
        mediaPlayer = new MediaPlayer();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        floatView = LayoutInflater.from(this).inflate(R.layout.float_window, null);
        panel = floatView.findViewById(R.id.float_panel);
        backText = floatView.findViewById(R.id.float_back_tv);
        RecyclerView listView = (RecyclerView) floatView.findViewById(R.id.float_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        nameAdapter = new NameAdapter(this, "");
        nameAdapter.setListener(this);
        listView.setAdapter(nameAdapter);

        // Opening calls showFolders before making the panel visible, so the panel never reopens
        // inside the group that was last shown.
        floatView.findViewById(R.id.float_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (panel.getVisibility() == View.VISIBLE) {
                    panel.setVisibility(View.GONE);
                } else {
                    showFolders();
                    panel.setVisibility(View.VISIBLE);
                }
            }
        });
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFolders();
            }
        });

        // Only NOT_FOCUSABLE is set, so the button and the list still receive touches, while keys,
        // and touches outside the window, go to the app behind.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                AppUtils.isSdkAtLeast(Build.VERSION_CODES.O) ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        windowManager.addView(floatView, params);
    }

    /**
     * Resets the adapter to the top level with no voice list and hides the back text; it is used
     * both when the panel opens and from the back text.
     */
    private void showFolders() {
        nameAdapter.updateData("", null);
        nameAdapter.notifyDataSetChanged();
        backText.setVisibility(View.GONE);
    }

    @Override
    public void OntopicClickListener(View v, String name, int type, int position) {
        // Type 0 is a group row identified by its name; any other type is a voice row identified
        // by its position in voiceList.
        if (type == 0) {
            // The group's values are copied into a new list, so positions stay fixed for this view
            // even if the map changes later.
            voiceList = new ArrayList<>(AssisiActivity.collectMap.get(name).values());
            nameAdapter.updateData(name, voiceList);
            nameAdapter.notifyDataSetChanged();
            backText.setVisibility(View.VISIBLE);
            return;
        }
        PlayBean playBean = voiceList.get(position);
        // The local path is everything after the last "res/". For example, ".../res/abc/abc_1.mp3"
        // becomes resDir + "/abc/abc_1.mp3". If "res/" is absent, lastIndexOf gives -1 and the
        // path loses only its first three characters.
        final File resFile = new File(BaseApplication.resDir + "/" + playBean.getPath().substring(playBean.getPath().lastIndexOf("res/") + 4));
        if (resFile.exists()) {
            play(resFile);
        } else {
            // The download goes into the expected file's parent directory, and success is checked
            // again against the expected path, because the callback's file name is not used.
            DownloadManager.getInstance().download(playBean.getDownpath(), resFile.getParent(), new DownloadManager.DownloadCallback() {
                @Override
                public void onDownloadFailed() {
                    Toast.makeText(BaseApplication.appContext, "文件丢失，重新下载出错，请检查网络！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onDownloading(int progress) {

                }

                @Override
                public void onDownloadSuccess(String file) {
                    if (resFile.exists()) {
                        play(resFile);
                    }
                }
            });
        }
    }

    /**
     * reset() puts the reused player back to idle so a new source can be set even during playback,
     * and the stream type must be set before prepare(). Any failure, such as a missing file or an
     * unreadable format, is only logged, so the tap then does nothing.
     */
    private void play(File file) {
        try {
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(streamType);
            mediaPlayer.setDataSource(file.getPath());
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // The overlay is removed and the player released; after release() the player can no longer
        // play.
        windowManager.removeView(floatView);
        mediaPlayer.release();
        super.onDestroy();
    }
}
