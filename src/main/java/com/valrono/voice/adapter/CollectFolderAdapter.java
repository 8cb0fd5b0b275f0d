/*
 * Lists the user's collection folders from the static AssisiActivity.collectList, with each
 * folder's name and item count. A tap opens the folder in ControlCollectActivity with its index
 * and name. A long press opens a delete dialog and refreshes the list when it closes. The adapter
 * keeps no copy of the list, so changes made elsewhere to collectList appear on the next refresh.
 */
package com.valrono.voice.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrono.voice.BaseApplication;
import com.valrono.voice.account.CollectBean;
import com.valrono.voice.activity.AssisiActivity;
import com.valrono.voice.activity.ControlCollectActivity;
import com.valrono.voice.dialog.DelectCollectDialog;
import com.xx.korc.R;

public class CollectFolderAdapter extends BaseAdapter {

    LayoutInflater inflater;

    Activity activity;

    public CollectFolderAdapter(Activity activity, Context context) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getItem is never called when there is no list.
        return AssisiActivity.collectList == null ? 0 : AssisiActivity.collectList.size();
    }

    @Override
    public Object getItem(int i) {
        return AssisiActivity.collectList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // Inflates a new row on every call and ignores the recycled view, so nothing from an
        // earlier row carries over.
        view = inflater.inflate(R.layout.item_collect, null);
        final CollectBean collect = (CollectBean) getItem(position);
        LinearLayout itemLayout = (LinearLayout) view.findViewById(R.id.collect_item_ly);
        TextView nameText = (TextView) view.findViewById(R.id.collect_name_tv);
        TextView numberText = (TextView) view.findViewById(R.id.collect_number_tv);

        nameText.setText(collect.getName());
        numberText.setText("共" + collect.getNumber() + "条");
        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only folders with items open. An empty folder shows a toast asking the user to
                // collect voices first.
                if(collect.getNumber()>0) {
                    Intent intent = new Intent(BaseApplication.appContext, ControlCollectActivity.class);
                    Bundle bundle = new Bundle();
                    // The next screen gets the folder's index into collectList as well as its
                    // name, so the list must keep its order while that screen is open.
                    bundle.putInt("position", position);
                    bundle.putString("name", AssisiActivity.collectList.get(position).getName());
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }else{
                    Toast.makeText(BaseApplication.appContext, "收藏夹为空，请先去收藏您喜欢的语音。", Toast.LENGTH_SHORT).show();
                }
            }
        });
        itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Mode 0 together with the folder position tells the dialog to delete a whole
                // folder.
                DelectCollectDialog dialog = new DelectCollectDialog(activity, position, 0, "删除收藏夹");
                dialog.show();
                // Attached just after show. On dismissal the adapter rebinds from collectList, so
                // a removed folder disappears.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        notifyDataSetChanged();
                    }
                });
                return true;
            }
        });
        return view;
    }
}
