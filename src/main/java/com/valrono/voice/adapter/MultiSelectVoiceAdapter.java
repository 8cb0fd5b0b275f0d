/*
 * Lists one folder's voices with check boxes so several can be chosen at once. Each PlayBean's own
 * check flag decides whether it is selected. The caller's selectedMap, keyed by voice name, is
 * brought into line with those flags whenever a row is bound or tapped. Every tap then passes the
 * whole map to the SelectionListener, so the caller can act on the selection without walking the
 * list.
 */
package com.valrono.voice.adapter;

import android.app.Activity;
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

import com.valrono.voice.account.Account;
import com.valrono.voice.account.PlayBean;
import com.valrono.voice.account.TypeBean;
import com.xx.korc.R;

import java.util.HashMap;
import java.util.List;

public class MultiSelectVoiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts at 0 in each instance, so the clear in the constructor runs on every construction.
     */
    int initFlag = 0;
    /**
     * A message whose what is 8467 rebinds every row; other messages are ignored.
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
    SelectionListener listener;
    public List<TypeBean> typeList;
    private List<PlayBean> playList;
    private LayoutInflater inflater;
    private Activity activity;
    String folderName;
    int folderPosition;

    private HashMap<String, PlayBean> selectedMap;

    public interface SelectionListener {
        /**
         * Receives the caller's own map after each toggle.
         */
        void onSelectionChanged(HashMap<String, PlayBean> selectedMap);
    }

    public MultiSelectVoiceAdapter(Activity activity, SelectionListener listener, int folderPosition, String folderName, List<PlayBean> playList, HashMap<String, PlayBean> selectedMap) {
        this.activity=activity;
        this.inflater= LayoutInflater.from(this.activity);
        this.listener=listener;
        typeList = Account.typeList;
        this.playList = playList;
        this.folderName = folderName;
        this.folderPosition = folderPosition;
        this.selectedMap = selectedMap;
        // Empties any leftover selection before the flags are read during binding.
        if (initFlag == 0) {
            initFlag++;
            if (selectedMap != null && selectedMap.size() > 0)
                selectedMap.clear();
        }
    }


    @Override
    public int getItemCount() {
        return playList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // This adapter offers no playback: the icon is always hidden and the check box always
        // shown.
        if (holder instanceof SelectViewHolder) {
            ((SelectViewHolder) holder).playIcon.setVisibility(View.GONE);
            ((SelectViewHolder) holder).checkBox.setVisibility(View.VISIBLE);
            ((SelectViewHolder) holder).checkBox.setChecked(playList.get(position).isIscheck());
            // Binding syncs the map from the flag, so items flagged before the adapter existed
            // join the selection once their rows are bound. Items with the same name share one
            // key, so the last one bound decides the entry.
            if (playList.get(position).isIscheck()) {
                selectedMap.put(playList.get(position).getName(), playList.get(position));
            } else {
                selectedMap.remove(playList.get(position).getName());
            }
            ((SelectViewHolder) holder).nameText.setText(playList.get(position).getName());
            ((SelectViewHolder) holder).itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flips the model first, then the box and the map follow. Example: tapping an
                    // unchecked "bark" marks it checked, stores it under "bark", and the listener
                    // gets the updated map.
                    playList.get(position).setIscheck(!playList.get(position).isIscheck());
                    ((SelectViewHolder) holder).checkBox.setChecked(playList.get(position).isIscheck());
                    if (playList.get(position).isIscheck()) {
                        selectedMap.put(playList.get(position).getName(), playList.get(position));
                    } else {
                        selectedMap.remove(playList.get(position).getName());
                    }
                    listener.onSelectionChanged(selectedMap);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Same row layout as the playback list. Only the visibility of the icon and the check box
        // differs.
        View view = inflater.inflate(R.layout.item_control_voice, parent, false);
        SelectViewHolder holder = new SelectViewHolder(view);
        return holder;
    }

    class SelectViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout itemLayout;
        ImageView playIcon;
        TextView nameText;
        CheckBox checkBox;

        public SelectViewHolder(View view) {
            super(view);
            itemLayout = (RelativeLayout) view.findViewById(R.id.item_down_ry);
            playIcon = (ImageView) view.findViewById(R.id.play_iv);
            nameText = (TextView) view.findViewById(R.id.item_name_tv);
            checkBox = (CheckBox) view.findViewById(R.id.check_rd);
        }
    }
}
