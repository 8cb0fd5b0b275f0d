/*
 * Confirms and performs one of two deletions, chosen by index. An index of 0 removes a whole
 * collection at position from both AssisiActivity.collectList and collectMap. Any other value
 * removes the voice at position from the given list and rebuilds that collection's map from what
 * remains. Both paths persist with saveCollects and then close.
 */
package com.valrono.voice.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.valrono.voice.BaseDialog;
import com.valrono.voice.account.PlayBean;
import com.valrono.voice.activity.AssisiActivity;
import com.xx.korc.R;

import java.util.HashMap;
import java.util.List;

/**
 *删除收藏夹
 */
public class DelectCollectDialog extends BaseDialog {
	Activity activity;
	TextView cancleTv,sureTv,titleTv,contentTv;
	/**
	 * position indexes collectList when index is 0, and the passed list otherwise.
	 */
	int position,index;
	/**
	 * type_name is the collectMap key of the collection being edited in voice mode.
	 */
	String name,type_name;
	List<PlayBean> list;//收藏列表
	
	public DelectCollectDialog(Activity activity,int position,int index,String name) {
		super(activity, R.layout.dialog_delect_collect);
		this.activity=activity;
		this.position=position;
		this.index=index;
		this.name=name;
		init();
	}
	
	public DelectCollectDialog(Activity activity,List<PlayBean> beans,int position,int index,String name,String type_name) {
		super(activity, R.layout.dialog_delect_collect);
		this.activity=activity;
		this.list=beans;
		this.position=position;
		this.index=index;
		this.name=name;
		this.type_name=type_name;
		init();
	}

	private void init() {
		titleTv=(TextView) findViewById(R.id.title_tv);
		contentTv=(TextView) findViewById(R.id.collect_name_ed);
		cancleTv=(TextView) findViewById(R.id.cancel_tv);
		sureTv=(TextView) findViewById(R.id.sure_tv);
		titleTv.setText(name);
		if (index==0) {
			//删除收藏夹
			contentTv.setText("是否确定删除收藏夹："+AssisiActivity.collectList.get(position).getName()+"，以及此收藏夹下收藏的所有语音。");
		}else {
			//删除收藏夹下语音
			contentTv.setText("是否删除语音本条语音。");
		}
		cancleTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		sureTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (index==0) {
					// The map entry is removed first, because its key is read from the list
					// element at position before that element is removed.
					AssisiActivity.collectMap.remove(AssisiActivity.collectList.get(position).getName());
					AssisiActivity.collectList.remove(position);
				}else {
					// The whole map for type_name is replaced with one rebuilt from list, so
					// afterwards the map holds exactly the remaining items, keyed by name, with
					// later duplicates winning.
					AssisiActivity.collectMap.remove(type_name);
					if (list!=null) {
						list.remove(position);
					}
					HashMap<String, PlayBean> playBeans = new HashMap<>();
					for (PlayBean playBean:list) {
						playBeans.put(playBean.getName(), playBean);
					}
					AssisiActivity.collectMap.put(type_name, playBeans);
				}
				AssisiActivity.saveCollects();
				dismiss();
			}
		});
		
	}
}
