/*
 * Binds one category's voice items to RecyclerView rows, showing each item's name and whether its
 * audio file already exists under BaseApplication.resDir. In mode 0 a row tap plays the local file
 * through a shared SoundPool or starts a download, and the favorite icon downloads the file if
 * needed before opening AddVoiceDialog. In any other mode a row tap flips the item's check flag
 * and keeps the selectedPlays map (keyed by item name) in step with it, then hands the map to the
 * SelectionListener. Download successes post a message to uiHandler, which redraws the whole list,
 * so setMode needs a list refresh before rows switch views.
 */
package com.valrono.voice.adapter;

import android.app.Activity;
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
import com.valrono.voice.util.AppUtils;
import com.valrono.voice.util.DownloadManager;
import com.valrono.voice.dialog.AddVoiceDialog;
import com.valrono.voice.server.FloatBean;
import com.xx.korc.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class DownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    //RecyclerView的item点击事件监听
    SelectionListener listener;

    private Activity activity;//上下文
    private LayoutInflater inflater;//创建视图容器并设置上下文
    //data
    private HashMap<String, List<FloatBean>> itemsByCategory;
    private String category;
    /**
     * Shared with the caller and edited in place: an entry exists exactly for each checked item
     * that has been bound or tapped in selection mode.
     */
    private HashMap<String, PlayBean> selectedPlays;
    public List<TypeBean> typeList;

    //soundPool构造
    SoundPool soundPool;
    //资源id
    int soundId;
    /**
     * Starts at 0 in every new adapter, so the constructor's clearing block runs once per
     * instance.
     */
    int initialized = 0;
    //正在播放的声音
    int playingStreamId = -1;
    //当前状态
    int mode = 0;
    /**
     * Only reset to 0 when an item is unchecked.
     */
    int checkedCount = 0;
    //下载完成后刷新列表
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Must match the code the download callbacks send; any other code is passed to the
                // superclass unhandled.
                case 0x2113:
                    notifyDataSetChanged();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public DownloadAdapter(Activity activity, SelectionListener listener, String category,
                           HashMap<String, List<FloatBean>> itemsByCategory, HashMap<String, PlayBean> selectedPlays) {
        this.activity = activity;
        this.listener = listener;
        this.itemsByCategory = itemsByCategory;
        this.category = category;
        this.typeList = Account.typeList;
        this.inflater = LayoutInflater.from(this.activity);
        this.selectedPlays = selectedPlays;
        // A reused selection map is emptied here so stale entries from an earlier list don't
        // remain. onBindViewHolder then refills it from the items' check flags.
        if (initialized == 0) {
            ++initialized;
            if (selectedPlays != null && selectedPlays.size() > 0) {
                selectedPlays.clear();
            }
        }
        //初始化声音池
        if (AppUtils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            // Up to 5 sounds can play at once on either path. The pre-Lollipop constructor also
            // fixes the stream type to music.
            soundPool = new SoundPool.Builder().setMaxStreams(5).build();
        } else {
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 5);
        }
    }

    //设置当前模式
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public int getItemCount() {
        return this.itemsByCategory.get(this.category) != null ? this.itemsByCategory.get(this.category).size() : 0;
    }

    //为视图持有者赋值
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof DownloadViewHolder) {
            // Mode 0 shows the download and favorite icons; any other value shows the check box
            // and rebuilds this row's selection entry from the item flag.
            if (mode == 0) {
                ((DownloadViewHolder) holder).downloadIcon.setVisibility(View.VISIBLE);
                ((DownloadViewHolder) holder).favoriteIcon.setVisibility(View.VISIBLE);
                ((DownloadViewHolder) holder).checkBox.setVisibility(View.GONE);
            } else {
                ((DownloadViewHolder) holder).downloadIcon.setVisibility(View.GONE);
                ((DownloadViewHolder) holder).favoriteIcon.setVisibility(View.GONE);
                ((DownloadViewHolder) holder).checkBox.setVisibility(View.VISIBLE);
                ((DownloadViewHolder) holder).checkBox.setChecked(itemsByCategory.get(category).get(position).isIscheck());
                if (itemsByCategory.get(category).get(position).isIscheck()) {
                    PlayBean selectedPlay = new PlayBean();
                    selectedPlay.setName(itemsByCategory.get(category).get(position).getName());
                    // Keeps the path from "res" onward: "x/res/a/b.mp3" gives "res/a/b.mp3". The
                    // path must contain "res", or lastIndexOf returns -1 and substring throws.
                    selectedPlay.setPath(itemsByCategory.get(category).get(position).getPath().substring(itemsByCategory.get(category).get(position).getPath().lastIndexOf("res"), itemsByCategory.get(category).get(position).getPath().length()));
                    selectedPlay.setDownpath(itemsByCategory.get(category).get(position).getPath());
                    selectedPlays.put(itemsByCategory.get(category).get(position).getName(), selectedPlay);
                } else {
                    selectedPlays.remove(itemsByCategory.get(category).get(position).getName());
                }
            }


            ((DownloadViewHolder) holder).nameText.setText(itemsByCategory.get(category).get(position).getName());
            // Skipping "res/" (lastIndexOf + 4) maps "x/res/a/b.mp3" to resDir + "/a/b.mp3". The
            // row's icon shows whether that file already exists.
            File file = new File(BaseApplication.resDir + "/" + itemsByCategory.get(category).get(position).getPath().substring(itemsByCategory.get(category).get(position).getPath().lastIndexOf("res") + 4, itemsByCategory.get(category).get(position).getPath().length()));
            if (file.exists()) {//判断是否存在
                ((DownloadViewHolder) holder).downloadIcon.setImageResource(R.drawable.inplay);
            } else {
                ((DownloadViewHolder) holder).downloadIcon.setImageResource(R.drawable.download);
            }

            ((DownloadViewHolder) holder).itemLayout.setOnClickListener(new View.OnClickListener() {//列表点击效果
                @Override
                public void onClick(View v) {
                    if (mode == 0) {
                        File file = new File(BaseApplication.resDir + "/" + itemsByCategory.get(category).get(position).getPath().substring(itemsByCategory.get(category).get(position).getPath().lastIndexOf("res") + 4, itemsByCategory.get(category).get(position).getPath().length()));
                        if (file.exists()) {//判断是否存在
                            // load runs asynchronously, so playback waits for the completion
                            // listener. The listener is replaced on each tap and plays soundId,
                            // the most recently loaded sample.
                            soundId = soundPool.load(file.getPath(), 0);
                            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                                @Override
                                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                                    // Pauses the previous stream so only one clip plays at a time;
                                    // -1 means nothing has played yet.
                                    if (playingStreamId >= 0) {
                                        soundPool.pause(playingStreamId);
                                    }
                                    // Full left/right volume, priority 0, no loop, normal rate.
                                    playingStreamId = soundPool.play(soundId, 1, 1, 0, 0, 1);
                                }
                            });
                        } else {
                            // The file is saved as resDir + "/" + the item's key, while the
                            // existence check above uses the tail of the path.
                            DownloadManager.getInstance().download(itemsByCategory.get(category).get(position).getPath(), BaseApplication.resDir + "/" + itemsByCategory.get(category).get(position).getKey(), new DownloadManager.DownloadCallback() {
                                @Override
                                public void onDownloading(int progress) {
                                    // Only the first progress report changes the icon to the
                                    // in-progress image; later values are ignored.
                                    if (progress == 0) {
                                        ((DownloadViewHolder) holder).downloadIcon.setImageResource(R.drawable.indown);
                                    }
                                }

                                @Override
                                public void onDownloadFailed() {
                                    Toast.makeText(BaseApplication.appContext, "下载出错，请检查网络", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onDownloadSuccess(String path) {
                                    // Sent through the handler so the list refresh happens on the
                                    // handler's thread; the refresh rechecks file existence and
                                    // updates the icon.
                                    uiHandler.sendEmptyMessage(0x2113);
                                }
                            });
                        }
                    } else {
                        // The tap is on the row layout, not the check box, so the item flag flips
                        // here and the box is set to follow it.
                        itemsByCategory.get(category).get(position).setIscheck(!itemsByCategory.get(category).get(position).isIscheck());
                        ((DownloadViewHolder) holder).checkBox.setChecked(itemsByCategory.get(category).get(position).isIscheck());
                        // Any uncheck zeroes the counter; checking never changes it.
                        if (itemsByCategory.get(category).get(position).isIscheck() == false) {
                            checkedCount = 0;
                        }
                        // A selected item is added; otherwise it is removed.
                        if (itemsByCategory.get(category).get(position).isIscheck()) {
                            PlayBean selectedPlay = new PlayBean();
                            selectedPlay.setName(itemsByCategory.get(category).get(position).getName());
                            selectedPlay.setPath(itemsByCategory.get(category).get(position).getPath().substring(itemsByCategory.get(category).get(position).getPath().lastIndexOf("res"), itemsByCategory.get(category).get(position).getPath().length()));
                            selectedPlay.setDownpath(itemsByCategory.get(category).get(position).getPath());
                            selectedPlays.put(itemsByCategory.get(category).get(position).getName(), selectedPlay);
                        } else {
                            selectedPlays.remove(itemsByCategory.get(category).get(position).getName());
                        }
                        // The listener receives the same shared map after every toggle, not a
                        // copy.
                        listener.onSelectionChanged(selectedPlays);
                    }
                }
            });
            ((DownloadViewHolder) holder).favoriteIcon.setOnClickListener(new View.OnClickListener() {//下载按钮
                @Override
                public void onClick(View v) {
                    File file = new File(BaseApplication.resDir + "/" + itemsByCategory.get(category).get(position).getPath().substring(itemsByCategory.get(category).get(position).getPath().lastIndexOf("res") + 4, itemsByCategory.get(category).get(position).getPath().length()));
                    if (!file.exists()) {
                        // Same download as a row tap, but on success it also opens the add dialog
                        // for the new file.
                        DownloadManager.getInstance().download(itemsByCategory.get(category).get(position).getPath(), BaseApplication.resDir + "/" + itemsByCategory.get(category).get(position).getKey(), new DownloadManager.DownloadCallback() {
                            @Override
                            public void onDownloading(int progress) {
                                if (progress == 0) {
                                    ((DownloadViewHolder) holder).downloadIcon.setImageResource(R.drawable.indown);
                                }
                            }

                            @Override
                            public void onDownloadFailed() {
                                Toast.makeText(BaseApplication.appContext, "下载出错，请检查网络", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onDownloadSuccess(String path) {
                                uiHandler.sendEmptyMessage(0x2113);
                                // The dialog gets the item name, the path from "res" onward and
                                // the full path.
                                AddVoiceDialog customDialog = new AddVoiceDialog(activity,
                                        itemsByCategory.get(category).get(position).getName(),
                                        itemsByCategory.get(category).get(position).getPath().substring(itemsByCategory.get(category).get(position).getPath().lastIndexOf("res"), itemsByCategory.get(category).get(position).getPath().length()),
                                        itemsByCategory.get(category).get(position).getPath());
                                customDialog.show();
                            }
                        });
                    } else {
                        // The file already exists, so the dialog opens at once with no download.
                        AddVoiceDialog customDialog = new AddVoiceDialog(activity,
                                itemsByCategory.get(category).get(position).getName(),
                                itemsByCategory.get(category).get(position).getPath().substring(itemsByCategory.get(category).get(position).getPath().lastIndexOf("res"), itemsByCategory.get(category).get(position).getPath().length()),
                                itemsByCategory.get(category).get(position).getPath());
                        customDialog.show();
                    }
                }
            });
        }
    }

    //创建视图持有者
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View rowView = inflater.inflate(R.layout.item_down_list, parent, false);
        return new DownloadViewHolder(rowView);
    }

    //RecyclerView的item点击事件
    public interface SelectionListener {
        /**
         * Called with the whole current selection map each time a row is toggled in selection
         * mode.
         */
        public void onSelectionChanged(HashMap<String, PlayBean> selectedPlays);
    }

    class DownloadViewHolder extends RecyclerView.ViewHolder {
        ImageView favoriteIcon;
        ImageView downloadIcon;
        TextView nameText;

        RelativeLayout itemLayout;

        CheckBox checkBox;


        public DownloadViewHolder(View rowView) {
            super(rowView);
            // All five views come from item_down_list; the row layout takes the row tap and the
            // favorite icon takes the download-and-add tap.
            itemLayout = (RelativeLayout) rowView.findViewById(R.id.item_down_ry);
            downloadIcon = rowView.findViewById(R.id.down_iv);
            favoriteIcon = rowView.findViewById(R.id.shoucang_iv);
            nameText = rowView.findViewById(R.id.item_name_tv);
            checkBox = rowView.findViewById(R.id.check_rd);
        }
    }
}
