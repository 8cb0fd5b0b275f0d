/*
 * Shows each VipInfo as a check box whose state is stored in PrefUtil booleans in a store named
 * gameName. The key "<key>_type" holds whether an entry is selected, the bare key whether it is
 * unlocked, and "svip" and "mystery" hold the two special unlocks. A tap first grants the bare key
 * when "mystery", or "svip" for non-mystery entries, is set, then toggles the entry if unlocked or
 * opens PayActivity if not. Toggling "svip" copies its new state to every entry except "mystery",
 * and every tap rebinds all rows from the stored values.
 */
package com.valrono.voice.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;

import com.valrono.voice.account.VipInfo;
import com.valrono.voice.activity.PayActivity;
import com.valrono.voice.util.PrefUtil;
import com.xx.korc.R;

import java.io.Serializable;
import java.util.List;

public class FunAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    List<VipInfo> vipList;
    String gameName;

    /**
     * Sets the selection flag of every entry except "mystery" in the gameName store.
     */
    public void saveVipFlags(List<VipInfo> vipFlags, boolean flag) {
        // With entries "svip", "a" and "mystery" and flag true, "svip_type" and "a_type" become
        // true while "mystery_type" is left unchanged.
        for (int i = 0; i < vipFlags.size(); i++) {
            if (!vipFlags.get(i).getKey().equals("mystery")) {
                PrefUtil.putBoolean(context, gameName, vipFlags.get(i).getKey() + "_type", flag);
            }
        }
    }

    @Override
    public int getItemCount() {
        return vipList.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        String type = vipList.get(position).getKey();
        String type_c = vipList.get(position).getName();
        ((FunViewHolder) holder).checkBox.setText(type_c);
        //显示状态
        boolean mystery = PrefUtil.getBoolean(context, gameName, "mystery", false);//防封号
        boolean checked = PrefUtil.getBoolean(context, gameName, type + "_type", false);//选择配音
        // The "mystery" entry's label is replaced only once that unlock is stored.
        if (mystery && type.equals("mystery")) {
            ((FunViewHolder) holder).checkBox.setText("防封号");
        }
        ((FunViewHolder) holder).checkBox.setChecked(checked);
        // "svip" and "mystery" use the box_text color; all other entries use other_text.
        if (type.equals("svip") || type.equals("mystery")) {
            ((FunViewHolder) holder).checkBox.setTextColor(context.getResources().getColor(R.color.box_text));
        } else {
            ((FunViewHolder) holder).checkBox.setTextColor(context.getResources().getColor(R.color.other_text));
        }
        ((FunViewHolder) holder).checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String type = vipList.get(position).getKey();
                boolean mystery = PrefUtil.getBoolean(context, gameName, "mystery", false);//防封号

                boolean svip = PrefUtil.getBoolean(context, gameName, "svip", false);

                // An unlocked "mystery" marks any tapped entry as unlocked, including "mystery"
                // itself.
                if (mystery) {
                    PrefUtil.putBoolean(context, gameName, type, true);//防封开启所有
                } else {
                    // With only "svip" set, every tapped entry except "mystery" is marked
                    // unlocked, so "mystery" still goes to payment.
                    if (svip) {//普通vip不用防封
                        if (!type.equals("mystery")) {
                            PrefUtil.putBoolean(context, gameName, type, true);
                        }
                    }
                }
                // Re-read after the writes above, although these writes never change the "svip"
                // key unless the tapped entry is "svip" itself.
                boolean svip1 = PrefUtil.getBoolean(context, gameName, "svip", false);

                // Example with neither unlock set: a stored value of true for entry "a" toggles
                // "a_type", while false opens payment.
                boolean normal = PrefUtil.getBoolean(context, gameName, type, false);//普通vip
                boolean checked = PrefUtil.getBoolean(context, gameName, type + "_type", false);//选择配音

                if (mystery) {//购买防封
                    // Toggling "svip" sets every non-mystery entry's selection, including its own,
                    // to the opposite of its current state.
                    if (type.equals("svip")) {
                        ((FunViewHolder) holder).checkBox.setChecked(!checked);
                        //更新全部状态
                        saveVipFlags(vipList, !checked);
                    } else {
                        ((FunViewHolder) holder).checkBox.setChecked(!checked);
                        PrefUtil.putBoolean(context, gameName, type + "_type", !checked);
                    }
                } else {//未购买防封
                    if (svip1) {//已经购买svip
                        if (!type.equals("mystery")) {//选择非防封号
                            if (type.equals("svip")) {
                                ((FunViewHolder) holder).checkBox.setChecked(!checked);
                                //更新全部状态
                                saveVipFlags(vipList, !checked);
                            } else {
                                ((FunViewHolder) holder).checkBox.setChecked(!checked);
                                PrefUtil.putBoolean(context, gameName, type + "_type", !checked);
                            }
                        } else {//选择防封号
                            ((FunViewHolder) holder).checkBox.setChecked(false);
                            // The check box stays unchecked. PayActivity receives sign 2, the row
                            // position, the entry key and name, the store name and the whole list,
                            // which must be Serializable for the cast.
                            Intent intent = new Intent(context, PayActivity.class);
                            intent.putExtra("sign", 2);
                            intent.putExtra("index", position);
                            intent.putExtra("type", vipList.get(position).getKey());
                            intent.putExtra("type_c", vipList.get(position).getName());
                            intent.putExtra("game", gameName);
                            intent.putExtra("viplist", (Serializable) vipList);
                            context.startActivity(intent);
                        }
                    } else {//未购买svip
                        if (normal) {//购买普通vip
                            if (type.equals("svip")) {
                                ((FunViewHolder) holder).checkBox.setChecked(!checked);
                                //更新全部状态
                                saveVipFlags(vipList, !checked);
                            } else {
                                ((FunViewHolder) holder).checkBox.setChecked(!checked);
                                PrefUtil.putBoolean(context, gameName, type + "_type", !checked);
                            }
                        } else {//未购买普通vip
                            ((FunViewHolder) holder).checkBox.setChecked(false);
                            Intent intent = new Intent(context, PayActivity.class);
                            intent.putExtra("sign", 2);
                            intent.putExtra("index", position);
                            intent.putExtra("type", vipList.get(position).getKey());
                            intent.putExtra("type_c", vipList.get(position).getName());
                            intent.putExtra("game", gameName);
                            intent.putExtra("viplist", (Serializable) vipList);
                            context.startActivity(intent);
                        }
                    }
                }
                // Rebinds every row so related selections changed by saveVipFlags show, and taps
                // that went to payment show as unchecked again.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Inflated without a parent, so the layout params from the XML root are not applied.
        // Wrap-content params are set in their place.
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fun, null);
        rowView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new FunViewHolder(rowView);
    }

    //viewHolder
    public static class FunViewHolder extends RecyclerView.ViewHolder {
        private CheckBox checkBox;

        public FunViewHolder(View itemView) {
            super(itemView);
            // The single check box carries the label, the checked state and the click handling for
            // the row.
            checkBox = itemView.findViewById(R.id.fun_item_ck);
        }
    }
}
