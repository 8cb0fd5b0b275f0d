/*
 * Lists the entries of one favourites folder, taken from AssisiActivity.collectMap, and opens
 * ControlActivity for batch actions on them. The folder name arrives by intent and is stored in
 * AssisiActivity.currentCollectName, and onResume reads that field to rebuild the list. That
 * rebuild lets changes saved by DeleteActivity show on return.
 */
package com.valrono.voice.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrono.voice.BaseActivity;
import com.valrono.voice.adapter.ControlVoiceAdapter;
import com.valrono.voice.account.PlayBean;
import com.xx.korc.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ControlCollectActivity extends BaseActivity implements View.OnClickListener, ControlVoiceAdapter.VoiceActionListener {

    ImageView backView;
    TextView titleView, batchView;
    RecyclerView listView;

    ControlVoiceAdapter adapter;
    int position;
    String name;

    /**
     * The adapter receives this map empty. Because the map is recreated on every rebuild, any
     * selection is dropped on resume.
     */
    HashMap<String, PlayBean> selectedMap;
    List<PlayBean> playList;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                finish();
                break;

            case R.id.piliang_tv:
                Intent intent = new Intent(this, ControlActivity.class);
                Bundle bundle = new Bundle();
                // Sends the list and folder under the type_ keys that ControlActivity reads.
                bundle.putSerializable("playlist", (Serializable) playList);
                bundle.putInt("type_position", position);
                bundle.putString("type_name", name);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control_collect);

        // Defaults to 0 when missing. It is only passed on to the adapter and never refreshed in
        // onResume.
        position = getIntent().getIntExtra("position", 0);
        name = getIntent().getStringExtra("name");
        backView = (ImageView) findViewById(R.id.back_iv);
        titleView = (TextView) findViewById(R.id.title_name_tv);
        batchView = (TextView) findViewById(R.id.piliang_tv);
        listView = (RecyclerView) findViewById(R.id.control_collect_list);

        // Stores the folder in the shared static, which onResume reads instead of the intent.
        AssisiActivity.currentCollectName = name;
        titleView.setText(name);
        playList = new ArrayList<>();

        // The folder name must be a key in collectMap; a missing folder leaves map null and the
        // loop throws.
        HashMap<String, PlayBean> map = AssisiActivity.collectMap.get(name);
        for (Map.Entry<String, PlayBean> m : map.entrySet()) {
            // List order follows HashMap iteration, not the order the entries were saved in.
            playList.add(m.getValue());
        }
        selectedMap = new HashMap<>();
        adapter = new ControlVoiceAdapter(this, this, position, name, playList, selectedMap);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(adapter);

        backView.setOnClickListener(this);
        batchView.setOnClickListener(this);
    }

    /**
     * The list, the selection and the adapter are rebuilt from collectMap on every resume, so
     * deletions made in DeleteActivity show on return. This also runs right after onCreate, so the
     * first display is built twice.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Only the name, title, list and selection are refreshed here; position keeps its intent
        // value.
        name = AssisiActivity.currentCollectName;
        titleView.setText(AssisiActivity.currentCollectName);
        playList = new ArrayList<>();
        HashMap<String, PlayBean> map = AssisiActivity.collectMap.get(AssisiActivity.currentCollectName);
        for (Map.Entry<String, PlayBean> m : map.entrySet()) {
            playList.add(m.getValue());
        }
        selectedMap = new HashMap<>();
        adapter = new ControlVoiceAdapter(this, this, position, name, playList, selectedMap);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(adapter);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
