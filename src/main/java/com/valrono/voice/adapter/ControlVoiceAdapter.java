/*
 * Shows the voices of one collection folder and plays them on tap through a SoundPool. If a voice
 * file is missing, it is first downloaded into BaseApplication.resDir. The caller passes in the
 * list, folder name and folder index, while the folder's count lives in the shared
 * AssisiActivity.collectList and is lowered here after a delete. All rows share soundId and
 * playingId, so starting one voice pauses the stream of the previous one.
 */
package com.valrono.voice.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrono.voice.BaseApplication;
import com.valrono.voice.account.Account;
import com.valrono.voice.account.PlayBean;
import com.valrono.voice.account.TypeBean;
import com.valrono.voice.activity.AssisiActivity;
import com.valrono.voice.util.AppUtils;
import com.valrono.voice.util.DownloadManager;
import com.valrono.voice.dialog.DelectCollectDialog;
import com.xx.korc.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class ControlVoiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Instance field, so it is 0 in every new adapter and the clear in the constructor always
     * runs.
     */
    int initFlag = 0;
    /**
     * Stream id returned by the last play call. -1 means nothing has played yet.
     */
    int playingId = -1;
    // 0: tapping an item plays it; otherwise check boxes are shown
    int mode = 0;
    int unusedCount = 0;
    /**
     * Bound to the looper of the thread that builds the adapter. A message whose what is 8467
     * rebinds every row; other messages are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 8467:
                    notifyDataSetChanged();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    VoiceActionListener listener;
    public List<TypeBean> typeList;
    private List<PlayBean> playList;
    private LayoutInflater inflater;
    private Activity activity;
    String folderName;
    SoundPool soundPool;
    /**
     * Sample id from the most recent load. The completion listener plays this id, not the sampleId
     * it receives.
     */
    int soundId;
    int folderPosition;

    private HashMap<String, PlayBean> selectedMap;

    public interface VoiceActionListener {
    }

    public ControlVoiceAdapter(Activity activity, VoiceActionListener listener, int folderPosition,
                               String folderName, List<PlayBean> playList,
                               HashMap<String, PlayBean> selectedMap) {
        this.activity = activity;
        this.listener = listener;
        typeList = Account.typeList;
        this.playList = playList;
        this.inflater = LayoutInflater.from(this.activity);
        this.folderName = folderName;
        this.folderPosition = folderPosition;
        this.selectedMap = selectedMap;
        // Drops any entries left in the selection map it is given, so each adapter starts with
        // nothing selected.
        if (initFlag == 0) {
            initFlag++;
            if (selectedMap != null && selectedMap.size() > 0)
                selectedMap.clear();
        }

        // The builder exists only from API 21, so older versions use the constructor. Both allow
        // five streams at once.
        if(AppUtils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)){
            soundPool = new SoundPool.Builder().setMaxStreams(5).build();
        }else{
            soundPool=new SoundPool(5, AudioManager.STREAM_MUSIC, 5);
        }
    }

    @Override
    public int getItemCount() {
        return playList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ControlViewHolder) {
            // Mode 0 shows the play icon. Any other mode shows the check box instead.
            if (mode == 0) {
                ((ControlViewHolder) holder).playIcon.setVisibility(View.VISIBLE);
                ((ControlViewHolder) holder).checkBox.setVisibility(View.GONE);
            } else {
                ((ControlViewHolder) holder).playIcon.setVisibility(View.GONE);
                ((ControlViewHolder) holder).checkBox.setVisibility(View.VISIBLE);
            }
            ((ControlViewHolder) holder).nameText.setText(playList.get(position).getName());
            ((ControlViewHolder) holder).itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // In any other mode a tap does nothing.
                    if (mode == 0) {
                        // the local copy lives under resDir, at the part of the path after "res/"
                        File resFile = new File(BaseApplication.resDir + '/' + playList.get(position).getPath().substring(playList.get(position).getPath().lastIndexOf("res") + 4, playList.get(position).getPath().length()));
                        // Example: for the path "/a/res/dog/bark.mp3", lastIndexOf("res") is 3,
                        // and adding 4 skips "res/". That gives "dog/bark.mp3", so the file is
                        // resDir/dog/bark.mp3. Loading is asynchronous, so playback starts in the
                        // completion listener, not here.
                        if (resFile.exists()) {

                            soundId= soundPool.load(resFile.getPath(), 0);
                            // Replaces any earlier listener on the pool. It pauses the stream
                            // still held in playingId, then plays the new sample at full volume,
                            // once, at normal rate.
                            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                                @Override
                                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                                    if(playingId>=0) {
                                        soundPool.pause(playingId);
                                    }
                                    playingId = soundPool.play(soundId, 1, 1, 0, 0, 1);
                                }
                            });
                        } else {
                            // Downloads into the folder part only. For "/a/res/dog/bark.mp3" the
                            // target is resDir/dog, the text between "res/" and the last slash.
                            DownloadManager.getInstance().download(playList.get(position).getDownpath(), BaseApplication.resDir + '/' +
                                    playList.get(position).getPath().substring(playList.get(position).getPath().lastIndexOf("res")+4, playList.get(position).getPath().lastIndexOf("/")), new DownloadManager.DownloadCallback() {

                                @Override
                                public void onDownloadSuccess(String result) {
                                    // Rebuilds the path after the download. If the file is still
                                    // missing, nothing plays and no message appears.
                                    File resFile = new File(BaseApplication.resDir + '/' + playList.get(position).getPath().substring(playList.get(position).getPath().lastIndexOf("res") + 4, playList.get(position).getPath().length()));
                                    if(resFile.exists()){
                                        soundId= soundPool.load(resFile.getPath(), 0);
                                        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                                            @Override
                                            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                                                if(playingId>=0) {
                                                    soundPool.pause(playingId);
                                                }
                                                playingId = soundPool.play(soundId, 1, 1, 0, 0, 1);
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onDownloading(int progress) {

                                }

                                @Override
                                public void onDownloadFailed() {
                                    // Only a failed download is reported to the user.
                                    Toast.makeText(BaseApplication.appContext, "文件丢失，重新下载出错，请检查网络！", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }
            });

            ((ControlViewHolder) holder).itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Mode 1 with the list, row and folder name tells the dialog to delete a
                    // single voice.
                    DelectCollectDialog dialog = new DelectCollectDialog(activity, playList, position, 1, "删除语音", folderName);
                    dialog.show();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // On dismissal, the folder's stored count in collectList drops by one
                            // and the rows rebind from playList.
                            AssisiActivity.collectList.get(folderPosition).setNumber(AssisiActivity.collectList.get(folderPosition).getNumber() - 1);
                            notifyDataSetChanged();
                        }
                    });
                    return true;
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent but does not attach, so RecyclerView sizes the row from the
        // parent's layout params.
        View view = inflater.inflate(R.layout.item_control_voice, parent, false);
        ControlViewHolder holder = new ControlViewHolder(view);
        return holder;
    }

    /**
     * Looks up the row's views once so binding needs no further lookups.
     */
    class ControlViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout itemLayout;
        ImageView playIcon;
        TextView nameText;
        CheckBox checkBox;

        public ControlViewHolder(View view) {
            super(view);
            itemLayout = (RelativeLayout) view.findViewById(R.id.item_down_ry);
            playIcon = (ImageView) view.findViewById(R.id.play_iv);
            nameText = (TextView) view.findViewById(R.id.item_name_tv);
            checkBox = (CheckBox) view.findViewById(R.id.check_rd);
        }
    }
}
