/*
 * Deletes chosen entries from one folder. The entry list arrives in the extras from
 * ControlActivity, and the user ticks entries or toggles all of them. Delete then rebuilds the
 * folder from the remaining list, puts it into AssisiActivity.collectMap, saves every folder to
 * preferences and reloads them before finishing. ControlCollectActivity's onResume then shows the
 * result. The screen reuses the folder layout with its delete button made visible.
 */
package com.valrono.voice.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrono.voice.BaseActivity;
import com.valrono.voice.adapter.MultiSelectVoiceAdapter;
import com.valrono.voice.account.PlayBean;
import com.xx.korc.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeleteActivity extends BaseActivity implements View.OnClickListener, MultiSelectVoiceAdapter.SelectionListener {

    ImageView backView;
    TextView titleView, batchView, deleteView;
    RecyclerView recyclerView;

    MultiSelectVoiceAdapter adapter;
    int position;
    String name;

    HashMap<String, PlayBean> selectedMap;
    List<PlayBean> playList;


    @Override
    public void onSelectionChanged(HashMap<String, PlayBean> selection) {
        selectedMap = selection;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                finish();
                break;

            case R.id.piliang_tv:
                // The button's own label holds the toggle state: "全选" selects all and anything
                // else clears the selection.
                if (batchView.getText().toString().equals("全选"))
                {
                    // Clearing first makes the map match the list exactly. Because keys are entry
                    // names, entries that share a name collapse to one key.
                    selectedMap.clear();
                    for(PlayBean bean:playList){
                        bean.setIscheck(true);
                        selectedMap.put(bean.getName(), bean);
                    }
                    adapter.notifyDataSetChanged();
                    batchView.setText("全不选");

                }else{
                    selectedMap.clear();
                    for(PlayBean bean:playList){
                        bean.setIscheck(false);
                    }
                    adapter.notifyDataSetChanged();
                    batchView.setText("全选");

                }
                break;

            case R.id.delete_tv:

                // Entries are matched to the selection by name, not by object identity.
                for (Map.Entry<String, PlayBean> m : selectedMap.entrySet()) {
                    for (int i = 0; i < playList.size(); i++) {
                        if (playList.get(i).getName().equals(m.getKey())) {
                            playList.remove(i);
                        }
                    }
                }
                // The folder's map is replaced wholesale with what remains, keyed by entry name.
                HashMap<String, PlayBean> map = new HashMap<>();
                for(PlayBean bean:playList){
                    map.put(bean.getName(), bean);
                }
                AssisiActivity.collectMap.put(name,map);
                // Saving and then reloading rebuilds collectList, including the counts, and
                // collectMap from the stored JSON before ControlCollectActivity resumes and reads
                // them.
                AssisiActivity.saveCollects();
                AssisiActivity.loadCollects();

                finish();

                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control_collect);

        position = getIntent().getIntExtra("position", 0);
        name = getIntent().getStringExtra("name");
        // An unchecked cast; the screen needs the list that ControlActivity puts under "playlist".
        playList = (List<PlayBean>) getIntent().getSerializableExtra("playlist");

        backView = (ImageView) findViewById(R.id.back_iv);
        titleView = (TextView) findViewById(R.id.title_name_tv);
        batchView = (TextView) findViewById(R.id.piliang_tv);
        deleteView = (TextView) findViewById(R.id.delete_tv);
        recyclerView = (RecyclerView) findViewById(R.id.control_collect_list);

        deleteView.setVisibility(View.VISIBLE);
        titleView.setText(name);
        batchView.setText("全选");
        // Unticking every entry makes the display start in agreement with the empty selection and
        // the "全选" label.
        for(PlayBean bean:playList){
            bean.setIscheck(false);
        }
        selectedMap = new HashMap<>();
        adapter = new MultiSelectVoiceAdapter(this, this, position, name, playList, selectedMap);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        backView.setOnClickListener(this);
        batchView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
    }


}
