/*
 * Asks for a new collection name, rejects it if it is empty or already in
 * AssisiActivity.collectList, and otherwise adds a CollectBean with a count of zero plus an empty
 * name-to-PlayBean map under the same name. It then persists through saveCollects. The list and
 * the map are static state shared with the other dialogs, so both are updated together to keep the
 * names in step.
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

/** 添加收藏夹
 */
public class AddCollectDialog extends BaseDialog{
	Activity activity;
	EditText editText;
	TextView cancleTv,sureTv;
	public AddCollectDialog(Activity activity) {
		super(activity, R.layout.dialog_add_collect);
		this.activity=activity;
		init();
	}
	
	private void init() {
		editText=(EditText) findViewById(R.id.collect_name_ed);
		cancleTv=(TextView) findViewById(R.id.cancel_tv);
		sureTv=(TextView) findViewById(R.id.sure_tv);
		
		cancleTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		sureTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// canAdd starts true and is cleared by an empty trimmed name or by a match with an
				// existing name. The loop does not stop at the first match, so the toast appears
				// once for every entry with that name.
				boolean canAdd=true;
				// The text is trimmed here and at each later use, so " a " and "a" count as the
				// same name.
				if (editText.getText().toString().trim().length()>0) {
					for (int i = 0; i < AssisiActivity.collectList.size(); i++) {
						if (AssisiActivity.collectList.get(i).getName().equals(editText.getText().toString().trim())) {
							canAdd=false;
							Toast.makeText(BaseApplication.appContext, "已有此收藏夹", Toast.LENGTH_SHORT).show();
						}
					}
				}else {
					canAdd=false;
					Toast.makeText(BaseApplication.appContext, "请输入收藏夹名称", Toast.LENGTH_SHORT).show();
				}
				if (canAdd) {
					CollectBean collectBean = new CollectBean();
					collectBean.setName(editText.getText().toString().trim());
					collectBean.setNumber(0);
					collectBean.setCheck(false);
					AssisiActivity.collectList.add(collectBean);
					HashMap<String, PlayBean> hashMap = new HashMap<>();
					// The key is the same trimmed text as the bean's name, so a lookup by
					// CollectBean.getName() finds this map.
					AssisiActivity.collectMap.put(editText.getText().toString().trim(), hashMap);
					Toast.makeText(BaseApplication.appContext, "添加成功", Toast.LENGTH_SHORT).show();
					AssisiActivity.saveCollects();
				}
				// dismiss runs on the rejected paths too, so a bad name closes the dialog right
				// after its toast.
				dismiss();
			}
		});
	}
}
