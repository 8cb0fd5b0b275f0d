/*
 * Lists names in a RecyclerView in one of two modes chosen by category. An empty category lists
 * the folders in AssisiActivity.collectList; otherwise the rows are PlayBean entries passed in
 * through updateData. A tap reports the row's name and position to the registered listener, with
 * type 0 in folder mode and 1 in item mode. updateData only swaps the fields, so the caller must
 * call a notify method to redraw.
 */
package com.valrono.voice.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.valrono.voice.account.CollectBean;
import com.valrono.voice.account.PlayBean;
import com.valrono.voice.activity.AssisiActivity;
import com.xx.korc.R;

import java.util.List;

public class NameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    String category;


    List<PlayBean> playList;
    private OnTopicClickListener listener;

    public static class NameViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;

        public NameViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.name_tv);
        }
    }

    public NameAdapter(Context context, String category) {

        this.context = context;
        this.category = category;
    }

    public void setListener(OnTopicClickListener listener) {
        this.listener = listener;
    }

    public void updateData(String category, List<PlayBean> playList) {

        this.category = category;
        this.playList = playList;
    }

    @Override
    public int getItemCount() {
        // In item mode the count comes from AssisiActivity.collectMap for the category, not from
        // playList, so playList must hold at least that many entries for binding to find each
        // position.
        return category.equals("") ? AssisiActivity.collectList.size() : AssisiActivity.collectMap.get(category).size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final NameViewHolder topicViewHolder = (NameViewHolder) holder;
        String itemName = "";
        if (category.equals("")) {
            CollectBean cb = AssisiActivity.collectList.get(position);
            topicViewHolder.nameText.setText(cb.getName());
            itemName = cb.getName();
        } else {
            // With no playList set, the row keeps whatever text the view had, and the listener
            // gets an empty name.
            if (playList != null) {
                PlayBean pb = playList.get(position);
                topicViewHolder.nameText.setText(pb.getName());
                itemName = pb.getName();
            }
        }
        final String name = itemName;
        topicViewHolder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (category.equals("")) {
                    if (listener != null) {
                        listener.OntopicClickListener(view, name, 0, position);
                    }
                } else {
                    if (listener != null) {
                        listener.OntopicClickListener(view, name, 1, position);
                    }
                }
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Inflating with a null parent leaves the view without layout params, so wrap-content
        // params are set by hand.
        View view = layoutInflater.inflate(R.layout.item_name, null);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        return new NameAdapter.NameViewHolder(view);
    }

    public interface OnTopicClickListener {

        /**
         * type is 0 for a folder row and 1 for a PlayBean row; position is the one captured when
         * the row was bound.
         */
        void OntopicClickListener(View v, String name, int type, int position);
    }
}
