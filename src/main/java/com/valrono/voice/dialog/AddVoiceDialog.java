/*
 * Lets the user tick one or more collections, then copies either a single voice (name, path,
 * download path) or a list of PlayBeans into each ticked collection's map in
 * AssisiActivity.collectMap. SelectVoiceAdapter lists AssisiActivity.collectList and reports the
 * ticked names back through answer, which replaces addset. A nested AddCollectDialog can create a
 * collection, and the list is refreshed when that dialog closes. After adding, the collections are
 * saved, then reloaded, and the dialog closes.
 */
package com.valrono.voice.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrono.voice.BaseDialog;
import com.valrono.voice.account.PlayBean;
import com.valrono.voice.activity.AssisiActivity;
import com.valrono.voice.adapter.SelectVoiceAdapter;
import com.xx.korc.R;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 *选择收藏夹
 */
public class AddVoiceDialog extends BaseDialog implements SelectVoiceAdapter.AnswerCallback{
	Activity activity;
	ListView listView;
	TextView sureTv;
	/**
	 * Names of the ticked collections. Each one must already be a key in collectMap when confirm
	 * is pressed, because its map is fetched with get and written to directly.
	 */
	Set<String> addset;
	SelectVoiceAdapter adapter;
	LinearLayout addcollectLy;
	String saveName,savePath,saveDownPath;
	List<PlayBean> playBeans;
	
	public AddVoiceDialog(Activity activity,String name,String path,String downpath) {
		super(activity, R.layout.dialog_add_voice);
		this.activity=activity;
		this.saveName=name;
		this.savePath=path;
		this.saveDownPath=downpath;
		init();
	}
	
	/**
	 * With a non-null playBeans, the confirm button takes the whole-list branch instead of adding
	 * one voice.
	 */
	public AddVoiceDialog(Activity activity,List<PlayBean> beans) {
		super(activity, R.layout.dialog_add_voice);
		this.activity=activity;
		this.playBeans=beans;
		init();
	}

	
	private void init() {
		listView=(ListView) findViewById(R.id.add_voice_list);
		addcollectLy=(LinearLayout) findViewById(R.id.add_voice_ly);
		sureTv=(TextView) findViewById(R.id.sure_tv);
		
		// The set starts empty, so pressing confirm before ticking anything adds nothing but still
		// saves, reloads and closes.
		addset=new HashSet<>();
		adapter = new SelectVoiceAdapter(activity, this, AssisiActivity.collectList, addset);
		listView.setAdapter(adapter);
		listView.setDivider(null);
		
		//点击新建收藏
		addcollectLy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AddCollectDialog addCollectDialog=new AddCollectDialog(activity);
				addCollectDialog.show();
				// AddCollectDialog appends to AssisiActivity.collectList, the list this adapter
				// shows, so notifying the adapter on dismiss makes the new collection appear.
				addCollectDialog.setOnDismissListener(new OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						adapter.notifyDataSetChanged();
					}
				});
			}
		});
		
		//点击添加
		sureTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//只添加一个
				if (playBeans==null) {
					Iterator<String> iterator=addset.iterator();
					while (iterator.hasNext()) {
						PlayBean playBean=new PlayBean();
						playBean.setName(saveName);
						playBean.setPath(savePath);
						playBean.setDownpath(saveDownPath);
						// Entries are keyed by saveName, so adding a voice that a collection
						// already holds replaces that entry instead of duplicating it.
						AssisiActivity.collectMap.get(iterator.next()).put(saveName, playBean);
					}
				}else {//添加整个收藏夹
					Iterator<String> iterator=addset.iterator();
					while (iterator.hasNext()) {
						String collectName=iterator.next();
						for (int i = 0; i < playBeans.size(); i++) {
							// Items are keyed by their name, so two beans with the same name leave
							// only the later one in the map.
							AssisiActivity.collectMap.get(collectName).put(playBeans.get(i).getName(), playBeans.get(i));
						}
					}
					
				}
				AssisiActivity.saveCollects();
				// saveCollects runs first, so the new entries are stored before loadCollects is
				// called.
				AssisiActivity.loadCollects();
				dismiss();
				Toast.makeText(activity, "添加收藏加成功", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@Override
	public void answer(Set<String> set) {
		// The confirm handler reads addset when it is clicked, so it uses the latest set reported
		// here.
		addset=set;
		if (adapter!=null) {
			adapter.notifyDataSetChanged();
		}
	}

}
