/*
 * Lists collection folders as check rows so the user can choose target folders by name. Each
 * CollectBean keeps its own check flag. Tapping a row's check area flips that flag, adds or
 * removes the folder name in the caller's selectedNames set, and passes the set to AnswerCallback.
 */
package com.valrono.voice.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrono.voice.account.CollectBean;
import com.xx.korc.R;

import java.util.List;
import java.util.Set;

public class SelectVoiceAdapter extends BaseAdapter {

    Activity activity;
    AnswerCallback callback;
    LayoutInflater inflater;
    List<CollectBean> collects;
    int initFlag = 0;

    Set<String> selectedNames;

    public SelectVoiceAdapter(Activity activity, AnswerCallback callback, List<CollectBean> collects, Set<String> selectedNames) {
        this.activity = activity;
        this.callback = callback;
        this.collects = collects;
        this.selectedNames = selectedNames;
        this.inflater = LayoutInflater.from(activity);
        // initFlag is 0 in every new instance, so the caller's set is emptied whenever the folder
        // list is not empty. With a null or empty list, the set keeps its contents.
        if (initFlag == 0) {
            initFlag++;
            if (collects != null && collects.size() > 0)
                selectedNames.clear();
        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return collects == null ? 0 : collects.size();
    }

    @Override
    public Object getItem(int i) {
        return collects.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // Inflates a new row on each call. The box is set from collect.isCheck, so checks survive
        // scrolling.
        view = inflater.inflate(R.layout.item_add_voice, null);
        final CollectBean collect = (CollectBean) getItem(position);
        LinearLayout itemLayout = (LinearLayout) view.findViewById(R.id.item_add_voice);
        LinearLayout checkLayout = (LinearLayout) view.findViewById(R.id.check_ly);
        TextView nameText = (TextView) view.findViewById(R.id.add_voice_name_tv);
        TextView numberText = (TextView) view.findViewById(R.id.add_voice_number_tv);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.add_check_cb);
        nameText.setText(collect.getName());
        numberText.setText(collect.getNumber() + "个内容");
        checkBox.setChecked(collect.isCheck());
        // The row's own listener does nothing; only the check area changes the selection.
        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        checkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: tapping an unchecked folder "Work" sets its flag, adds "Work" to the
                // set, and the callback gets the set with it. A second tap removes it. The set is
                // keyed by name, so two folders with the same name share one entry.
                collect.setCheck(!collect.isCheck());
                if(collect.isCheck()){
                    selectedNames.add(collect.getName());
                }else {
                    selectedNames.remove(collect.getName());
                }
                callback.answer(selectedNames);
            }
        });

        return view;
    }

    /**
     * Called with the caller's own set after every toggle.
     */
    public interface AnswerCallback {
        void answer(Set<String> selectedNames);
    }

}
