/*
 * Renames a collection folder kept in AssisiActivity's static collectMap and collectList, then
 * saves and reloads them. The caller passes the folder's songs, its index in collectList and its
 * current name. The confirm click replaces both entries in place, and an empty name only shows a
 * toast.
 */
package com.valrono.voice.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valrono.voice.BaseApplication;
import com.valrono.voice.BaseDialog;
import com.valrono.voice.account.CollectBean;
import com.valrono.voice.account.PlayBean;
import com.valrono.voice.activity.AssisiActivity;
import com.xx.korc.R;

import java.util.HashMap;
import java.util.List;

public class UpdateCollectDialog extends BaseDialog {

    Activity activity;
    EditText editText;
    TextView titleTv;
    TextView cancleTv;
    TextView sureTv;

    List<PlayBean> list;
    int position;
    String type_name;

    public UpdateCollectDialog(Activity activity, List<PlayBean> list, int position, String type_name) {
        super(activity, R.layout.dialog_add_collect);
        this.activity = activity;
        this.list = list;
        this.position = position;
        this.type_name = type_name;
        init();
    }

    /**
     * Called from the constructor, so the click listeners are in place as soon as the object
     * exists.
     */
    private void init() {
        editText = (EditText)findViewById(R.id.collect_name_ed);
        titleTv = (TextView)findViewById(R.id.title_tv);
        cancleTv = (TextView)findViewById(R.id.cancel_tv);
        sureTv = (TextView)findViewById(R.id.sure_tv);

        titleTv.setText("更改收藏夹名称");

        cancleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old name is removed from the map and the old row from the list. A new map
                // keyed by song name is then built from the list, and when songs share a name only
                // the last one is kept. The new CollectBean goes back at the same index, so order
                // is kept. For example, renaming the folder at position 2 with 3 songs leaves
                // collectList[2] holding the typed name and number 3.
                if (!editText.getText().toString().equals("")) {
                    AssisiActivity.collectMap.remove(type_name);
                    AssisiActivity.collectList.remove(position);
                    HashMap<String, PlayBean> map = new HashMap<String, PlayBean>();
                    for (PlayBean bean : list) {
                        map.put(bean.getName(), bean);
                    }
                    AssisiActivity.collectMap.put(editText.getText().toString(), map);
                    CollectBean bean = new CollectBean();
                    bean.setName(editText.getText().toString());
                    bean.setNumber(list.size());
                    bean.setCheck(false);
                    AssisiActivity.collectList.add(position, bean);
                    // The renamed folder becomes the current one before the save and reload.
                    AssisiActivity.currentCollectName = editText.getText().toString();
                    AssisiActivity.saveCollects();
                    AssisiActivity.loadCollects();
                    dismiss();
                } else {
                    Toast.makeText(BaseApplication.appContext, "收藏夹名称不能为空！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
