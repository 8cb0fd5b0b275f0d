/*
 * Adapts a list of orders for a RecyclerView, showing name, time and state per row and reporting
 * row taps to one listener. The RecyclerView callbacks delegate to createHolder and bindHolder.
 * bindHolder records the position on the holder before binding. The holder is its own row's click
 * listener and passes that position to the listener.
 */
package com.valrono.voice.complain;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xx.korc.R;

import java.util.List;

public class OrderAdapter extends RecyclerView.Adapter {
    private Context context;
    private OnItemClickListener listener;
    private List<Order> orders;
    /**
     * When true, getItemCount adds one row past the orders.
     */
    private boolean footerVisible;

    public OrderAdapter(Context context, List<Order> orders) {
        this.context = context;
        this.orders =orders;
    }

    /**
     * The view type is ignored and item_order is always inflated, so every row gets an
     * OrderItemHolder.
     */
    public OrderViewHolder createHolder(ViewGroup parent, int type) {
        return new OrderItemHolder(LayoutInflater.from(context).
                inflate(R.layout.item_order, parent, false));
    }

    /**
     * The position is stored before bind, so a later click reports the row this holder was last
     * bound to rather than an earlier binding.
     */
    public void bindHolder(OrderViewHolder holder, int position) {
        holder.position = position;
        holder.bind(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // With the footer off, e.g. 3 orders give 3 rows; with it on they give 4.
        return orders.size() + (footerVisible? 1 : 0);
    }

    // Rows past the order list are footer rows (type 0).
    @Override
    public int getItemViewType( int position) {
        if(position >= orders.size()) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((OrderViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    class OrderItemHolder extends OrderViewHolder {
        TextView nameText;
        TextView timeText;
        TextView stateText;
        Order order;

        public OrderItemHolder(View itemView) {
            super(itemView);
            nameText = findView(R.id.name_tv);
            timeText = findView(R.id.time_tv);
            stateText = findView(R.id.state_tv);
        }

        /**
         * Each bind reattaches this holder as the row's click listener and caches the order for
         * the row.
         */
        @Override
        protected void bind(int position) {
            order = orders.get(position);
            itemView.setOnClickListener(this);
            nameText.setText(order.getName());
            timeText.setText(order.getTime());
            stateText.setText(order.getState());
        }

        @Override
        public void onClick(View view) {
            // The bound position is checked against the current list size, so a tap on a row
            // beyond the orders is ignored, as is a tap made after the list shrank. Nothing
            // happens when no listener is set.
            if (position < orders.size() && listener != null) {
                listener.onItemClick(position);
            }
        }
    }
}
