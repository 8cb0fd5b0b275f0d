/*
 * Base holder for order rows that also acts as the row's click listener and keeps the position it
 * was last bound to.
 */
package com.valrono.voice.complain;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class OrderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    // Adapter position this holder is currently bound to.
    protected int position;


    public OrderViewHolder(View itemView) {
        super(itemView);
    }

    protected abstract void bind(int position);


    /**
     * Casts the found view to whatever type the caller assigns it to, so a mismatch surfaces as
     * ClassCastException at the assignment.
     */
    @SuppressWarnings("unchecked")
    protected<T extends View> T findView(int id) {
        return (T) itemView.findViewById(id);
    }

}
