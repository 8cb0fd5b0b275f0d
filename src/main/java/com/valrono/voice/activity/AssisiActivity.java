/*
 * Keeps the user's favourite-voice folders as static state that other screens read and change, and
 * shows the support, share, feedback, help and new-folder actions. Folders persist as one JSON
 * object in preferences, with each folder name mapped to an array of entries holding name, path
 * and downpath. loadCollects rebuilds collectList and collectMap from that JSON, and saveCollects
 * writes them back. onCreate must create both collections before the first load. Screens that
 * change entries, such as DeleteActivity, put into collectMap, then save and reload.
 */
package com.valrono.voice.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tracking.sdk.EventTracker;
import com.valrono.voice.util.PrefUtil;
import com.valrono.voice.BaseActivity;
import com.valrono.voice.BaseApplication;
import com.valrono.voice.account.CollectBean;
import com.valrono.voice.account.PlayBean;
import com.valrono.voice.adapter.CollectFolderAdapter;
import com.valrono.voice.util.AppUtils;
import com.valrono.voice.complain.OrderActivity;
import com.valrono.voice.dialog.AddCollectDialog;
import com.xx.korc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssisiActivity extends BaseActivity implements View.OnClickListener {

    TextView tvKf, tvShare, tvFeedback, tvUserHelp, tvCollect;

    ListView collectListView;
    CollectFolderAdapter collectAdapter;
    /**
     * Holds one row per folder in JSON key order, carrying its name and entry count, for the
     * folder list.
     */
    public static List<CollectBean> collectList;
    /**
     * Maps each folder name to its entries keyed by entry name. A folder whose JSON value is not
     * an array gets a row in collectList but no key here.
     */
    public static HashMap<String, HashMap<String, PlayBean>> collectMap;

    /**
     * Holds the folder most recently opened by ControlCollectActivity, which reads it back on
     * every resume.
     */
    public static String currentCollectName;
    /**
     * Both collections are cleared outside the try block, so they must already exist; otherwise
     * clear throws instead of being caught and logged.
     */
    public static void loadCollects(){
        collectMap.clear();
        collectList.clear();
        try {
            // When nothing is stored yet, this falls back to one default folder with an empty
            // array, so a first run shows a single folder with count 0.
            String collectJson = PrefUtil.getString(BaseApplication.appContext, "config", "collect") != null?
                    PrefUtil.getString(BaseApplication.appContext, "config", "collect"):"{\n" +
                    "    \"默认收藏夹\": [\n" +
                    "    ]\n" +
                    "}";

            JSONObject jsonObject = new JSONObject(collectJson);
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                CollectBean collectBean = new CollectBean();
                String key = it.next();
                JSONArray jsonArray = jsonObject.optJSONArray(key);
                collectBean.setName(key);
                collectBean.setCheck(false);
                if (jsonArray != null){
                    // The count is the array length, while the map is keyed by entry name. For
                    // example, two entries both named "a" give a count of 2 but a map of size 1.
                    collectBean.setNumber(jsonArray.length());

                    HashMap<String, PlayBean> voiceMap = new HashMap<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        PlayBean bean = new PlayBean();
                        // A non-object element throws ClassCastException, which the catch below
                        // takes. Folders read before that point stay loaded, and the rest are
                        // missing.
                        JSONObject voiceObject = (JSONObject) jsonArray.get(i);
                        String name =  voiceObject.optString("name");
                        bean.setName(name);
                        bean.setPath(voiceObject.optString("path"));
                        bean.setDownpath(voiceObject.optString("downpath"));
                        voiceMap.put(name, bean);
                    }
                    collectMap.put(key, voiceMap);
                }else{
                    collectBean.setNumber(0);
                }
                collectList.add(collectBean);
            }
        } catch (Exception e) {
            // A parse failure is only logged, and the collections keep whatever had been added
            // before it.
            Log.d("readFromAssets", e.toString());
        }
    }

    /**
     * Rebuilds the whole JSON from collectList order and collectMap contents and overwrites the
     * stored preference. Entries within a folder come out in HashMap order, not in the order they
     * were loaded.
     */
    public static void saveCollects(){

        try {
            JSONObject jsonObject = new JSONObject();
            for (int i = 0; i < collectList.size(); i++) {
                JSONArray jsonArray = new JSONArray();
                HashMap<String, PlayBean> map = collectMap.get(collectList.get(i).getName());
                for (Map.Entry<String, PlayBean> m : map.entrySet()) {
                    PlayBean playBean = m.getValue();
                    JSONObject voiceObject = new JSONObject();
                    // The map key, not the bean's own name field, is written as the entry name.
                    voiceObject.put("name", m.getKey());
                    voiceObject.put("path", playBean.getPath());
                    voiceObject.put("downpath", playBean.getDownpath());
                    jsonArray.put(voiceObject);

                }
                jsonObject.put(collectList.get(i).getName(), jsonArray);
            }

            String json = jsonObject.toString();
            PrefUtil.putString(BaseApplication.appContext, "config", "collect", json);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        tvKf = (TextView) findViewById(R.id.set_kf_tv);
        tvShare = (TextView) findViewById(R.id.set_share_tv);
        tvFeedback = (TextView) findViewById(R.id.set_feedback_tv);
        tvUserHelp = (TextView) findViewById(R.id.set_userhelp_tv);
        tvCollect = (TextView) findViewById(R.id.set_collect_tv);

        collectListView = (ListView) findViewById(R.id.collect_list);
        collectAdapter = new CollectFolderAdapter(this,this);
        collectListView.setAdapter(collectAdapter);

        tvKf.setOnClickListener(this);
        tvShare.setOnClickListener(this);
        tvFeedback.setOnClickListener(this);
        tvUserHelp.setOnClickListener(this);
        tvCollect.setOnClickListener(this);
    }

    /**
     * Reloads from preferences and then redraws. The null check covers calls made before initViews
     * has created the adapter.
     */
    public void refreshCollects(){
        loadCollects();
        if (collectAdapter != null){
            collectAdapter.notifyDataSetChanged();
        }
    }

    public void onDataChanged() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.set_kf_tv:
                if (AppUtils.isQQInstalled(this)){
                    // Builds a QQ chat URI for the configured support account and lets ACTION_VIEW
                    // hand it to the installed QQ app.
                    String uin = "mqqwpa://im/chat?chat_type=wpa&uin=" + BaseApplication.qqkf;//uin是发送过去的qq号码
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uin)));
                }else{
                    Toast.makeText(this,"请先安装QQ应用程序。",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.set_share_tv:
                EventTracker.onEvent("功能点击", "应用分享");
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.share_icon);
                // Scales the share icon to 60dp converted to pixels before passing it to the share
                // helper.
                AppUtils.share(this,"吃鸡因语音更精彩",AppUtils.scaleBitmap(bmp, AppUtils.dp2px(this,60.0F)));
                break;
            case R.id.set_feedback_tv:
                EventTracker.onEvent("功能点击", "问题反馈");
                Intent intent2 = new Intent(this, OrderActivity.class);
                startActivity(intent2);
                break;

            case R.id.set_userhelp_tv:
                EventTracker.onEvent("功能点击", "使用帮助");
                Intent intent = new Intent(this, NewHelpActivity.class);
                startActivity(intent);
                break;
            case R.id.set_collect_tv:
                // On dismiss the adapter only redraws and nothing is reloaded from preferences
                // here, so a new folder appears only once it is in the shared lists.
                AddCollectDialog addCollectDialog = new AddCollectDialog(currentActivity);
                addCollectDialog.show();
                addCollectDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        collectAdapter.notifyDataSetChanged();
                    }
                });
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assist);
        // Each creation replaces the static instances, so they exist before loadCollects clears
        // them.
        collectMap = new HashMap<>();
        collectList = new ArrayList<>();
        loadCollects();
        initViews();
    }
}
