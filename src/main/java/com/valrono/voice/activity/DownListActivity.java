/*
 * Lists the voice clips of one group from the shared Account.floatMap, keyed by the "key" extra
 * and titled by the "name" extra, and lets the user switch to a batch mode to pick clips and add
 * them to favorites. The activity and DownloadAdapter share two records of the selection: the
 * selectedItems map (clip name to PlayBean) and the isCheck flags on the FloatBean lists. Each
 * button handler resets or sets these, then calls notifyDataSetChanged so the adapter redraws from
 * them. Adding to favorites opens AddVoiceDialog with the selection, then starts downloads for the
 * group's clips whose local file is absent.
 */
package com.valrono.voice.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrono.voice.BaseActivity;
import com.valrono.voice.BaseApplication;
import com.valrono.voice.adapter.DownloadAdapter;
import com.valrono.voice.account.Account;
import com.valrono.voice.account.PlayBean;
import com.valrono.voice.util.DownloadManager;
import com.valrono.voice.dialog.AddVoiceDialog;
import com.valrono.voice.server.FloatBean;
import com.xx.korc.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownListActivity extends BaseActivity implements DownloadAdapter.SelectionListener {

    RecyclerView recyclerView;
    TextView titleText;
    TextView batchButton;
    TextView cancelButton;
    TextView selectAllButton;
    TextView addFavoriteButton;
    ImageView backButton;
    /**
     * Selected clips keyed by clip name, so two clips with the same name keep only the later one.
     * Starts as the map handed to the adapter and is replaced whenever the adapter reports a new
     * selection.
     */
    private HashMap<String, PlayBean> selectedItems;
    /**
     * Rebuilt from selectedItems on each add-favorite click and handed to AddVoiceDialog.
     */
    private List<PlayBean> selectedBeans;
    private String groupKey;
    private String groupTitle;
    DownloadAdapter adapter;

    @Override
    public void onSelectionChanged(HashMap<String, PlayBean> map) {
        // The adapter's map is adopted as it is, so the add-favorite handler reads exactly what
        // the adapter last reported.
        this.selectedItems = map;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        groupKey = getIntent().getStringExtra("key");
        groupTitle = getIntent().getStringExtra("name");

        recyclerView = (RecyclerView) findViewById(R.id.down_list_recy);
        titleText = (TextView) findViewById(R.id.title_name_tv);
        batchButton = (TextView) findViewById(R.id.piliang_tv);
        cancelButton = (TextView) findViewById(R.id.cancel_tv);
        selectAllButton = (TextView) findViewById(R.id.all_chose_tv);
        addFavoriteButton = (TextView) findViewById(R.id.add_shoucang_tv);
        backButton = (ImageView) findViewById(R.id.back_iv);
        titleText.setText(groupTitle);
        selectedItems = new HashMap<>();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The same selectedItems instance is passed in, so clears and puts made here are seen by
        // the adapter until onSelectionChanged swaps the field.
        adapter = new DownloadAdapter(this, this, groupKey, Account.floatMap, selectedItems);
        recyclerView.setAdapter(adapter);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //批量管理
        batchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 1 is set when batch selection starts and mode 0 when it is cancelled; the
                // redraw that follows is what makes the list show the new mode.
                adapter.setMode(1);
                adapter.notifyDataSetChanged();

                // Swaps the header: the back and batch buttons hide, cancel, select-all and
                // add-favorite show, and the title becomes a "please select" prompt.
                backButton.setVisibility(View.GONE);
                batchButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);
                selectAllButton.setVisibility(View.VISIBLE);
                addFavoriteButton.setVisibility(View.VISIBLE);
                titleText.setText("请选择");

                // Every group's FloatBeans are unchecked, not only this group's, so no earlier
                // tick carries into the new batch.
                for (List<FloatBean> list : Account.floatMap.values()) {
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setIscheck(false);
                    }
                }
            }
        });
        //取消
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.setMode(0);
                adapter.notifyDataSetChanged();

                backButton.setVisibility(View.VISIBLE);
                batchButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
                selectAllButton.setVisibility(View.GONE);
                addFavoriteButton.setVisibility(View.GONE);
                titleText.setText(groupTitle);

                // Clears both records of the selection, the map and the isCheck flags, and redraws
                // only once both agree.
                selectedItems.clear();
                for (List<FloatBean> list : Account.floatMap.values()) {
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setIscheck(false);
                    }
                }

                adapter.notifyDataSetChanged();

                // Resets the toggle label so the next select-all click takes the select branch.
                selectAllButton.setText("全选");
            }
        });
        //全选
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's own label holds the toggle state: "全选" means the click selects, and
                // any other text means the click deselects.
                if (selectAllButton.getText().toString().equals("全选")) {
                    // Only this group's clips go into selectedItems, while the loop below sets
                    // isCheck on the clips of every group.
                    List<FloatBean> list = Account.floatMap.get(groupKey);

                    selectedItems.clear();
                    for (int i = 0; i < list.size(); i++) {
                        PlayBean playBean = new PlayBean();
                        playBean.setName(list.get(i).getName());
                        // The stored path keeps the tail from the last "res" on; for example
                        // ".../files/res/a/b.mp3" gives "res/a/b.mp3". Each path must contain
                        // "res", or lastIndexOf returns -1 and substring throws. The full path
                        // goes to downpath.
                        playBean.setPath(list.get(i).getPath().substring(list.get(i).getPath().lastIndexOf("res"), list.get(i).getPath().length()));
                        playBean.setDownpath(list.get(i).getPath());
                        selectedItems.put(list.get(i).getName(), playBean);
                    }

                    for (List<FloatBean> list2 : Account.floatMap.values()) {
                        for (int i = 0; i < list2.size(); i++) {
                            list2.get(i).setIscheck(true);
                        }
                    }

                    adapter.notifyDataSetChanged();

                    selectAllButton.setText("全不选");
                } else {
                    selectedItems.clear();
                    for (List<FloatBean> list : Account.floatMap.values()) {
                        for (int i = 0; i < list.size(); i++) {
                            list.get(i).setIscheck(false);
                        }
                    }

                    adapter.notifyDataSetChanged();

                    selectAllButton.setText("全选");
                }
            }
        });
        //添加收藏
        addFavoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh list is built on each click from the map's values, in HashMap iteration
                // order, which is not defined.
                selectedBeans = new ArrayList<>();
                for (Map.Entry<String, PlayBean> entry : selectedItems.entrySet()) {
                    selectedBeans.add(entry.getValue());
                }
                new AddVoiceDialog(currentActivity, selectedBeans).show();
                // 下载本地尚不存在的音频
                for (int i = 0; i < Account.floatMap.get(groupKey).size(); i++) {
                    // The local file is resDir plus the path after "res" and one more character;
                    // for example ".../res/a/b.mp3" maps to resDir + "/a/b.mp3".
                    File file = new File(BaseApplication.resDir + "/" + Account.floatMap.get(groupKey).get(i).getPath().substring(Account.floatMap.get(groupKey).get(i).getPath().lastIndexOf("res") + 4, Account.floatMap.get(groupKey).get(i).getPath().length()));
                    if (!file.exists()) {
                        // Every clip of the group, selected or not, whose file is absent is
                        // downloaded from its full path to resDir plus the clip key.
                        DownloadManager.getInstance().download(Account.floatMap.get(groupKey).get(i).getPath(), BaseApplication.resDir + "/" + Account.floatMap.get(groupKey).get(i).getKey(), new DownloadManager.DownloadCallback() {
                            @Override
                            public void onDownloadSuccess(String path) {

                            }

                            @Override
                            public void onDownloadFailed() {

                            }

                            @Override
                            public void onDownloading(int progress) {

                            }
                        });
                    }
                }
            }
        });

    }

}
