/*
 * Runs the main screen: a two-column grid backed by Account.floatMap, plus a help button and a
 * button that stops FloatWindowService. onCreate sets audio volumes, builds the grid, asks for
 * permissions and loads the type list, then fires one request per type to fill floatMap. Once
 * permissions are granted it fetches an update config and copies its payment settings into
 * BaseApplication statics. When the server version is newer, it shows a dialog that downloads the
 * package, checks its signature and launches the installer. Background results reach the UI
 * through the shared handler, keyed by the msg constants and 4114.
 */
package com.valrono.voice.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tracking.sdk.EventTracker;
import com.common.core.net.HttpHelper;
import com.valrono.voice.BaseActivity;
import com.valrono.voice.BaseApplication;
import com.valrono.voice.adapter.MainAdapter;
import com.valrono.voice.account.Account;
import com.valrono.voice.account.TypeBean;
import com.valrono.voice.account.UpdataInfo;
import com.valrono.voice.util.AppUtils;
import com.valrono.voice.util.FileDownloader;
import com.valrono.voice.util.JsonUtils;
import com.valrono.voice.util.PermissionHelper;
import com.valrono.voice.util.PrefUtil;
import com.valrono.voice.server.FloatBean;
import com.valrono.voice.server.FloatWindowService;
import com.xx.korc.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NMainActivity extends BaseActivity implements View.OnClickListener {

  /**
   * Requested together at startup. The version check starts only from the granted callback, so a
   * denial leaves the update config, and the BaseApplication settings it carries, unfetched.
   */
  private static String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
      Manifest.permission.CALL_PHONE, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.ANSWER_PHONE_CALLS};
  ImageView helpIv;
  TextView closeView;
  RecyclerView mainRecycler;
  MainAdapter adapter;

  /**
   * Installed versionCode, read only after permissions are granted and compared with the server's
   * versionCode in checkUpdate.
   */
  private int currentVersion;
  /**
   * Filled by checkUpdate's response. showUpdateDialog and downloadUpdate read it, and they are
   * reached only after that response announced a newer version.
   */
  private UpdataInfo updateInfo;
  private ProgressDialog downloadDialog;
  /**
   * Message codes for handler; msgNoUpdate and msgReserved are accepted but do nothing.
   */
  private final int msgNoUpdate = 0;
  private final int msgUpdate = 1;
  private final int msgFetchError = 2;
  private final int msgReserved = 3;
  private final int msgDownloadError = 4;

  /**
   * Created with the activity on the main thread, so messages posted from network callbacks and
   * the download thread are handled where views and dialogs may be touched.
   */
  Handler handler = new Handler() {
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case msgNoUpdate:
          break;
        case msgUpdate:
          showUpdateDialog();
          break;
        case msgFetchError:
          Toast.makeText(NMainActivity.this, "获取服务器更新信息失败", Toast.LENGTH_SHORT).show();
          break;
        case msgReserved:
          break;
        case msgDownloadError:
          Toast.makeText(NMainActivity.this, "下载新版本失败", Toast.LENGTH_SHORT).show();
          // downloadDialog is set by downloadUpdate before the thread that sends this code starts.
          downloadDialog.dismiss();
          break;
        // Sent after the type list is parsed and the banner inserted, to redraw the grid.
        case 4114:
          adapter.notifyDataSetChanged();
          break;
      }
    }
  };
  private String updateUrl = "http://config.example/open/voice.update.json";

  /**
   * Appends one FloatBean per array element, trimming its key, name and path and leaving it
   * unchecked. A JSONException stops the loop but keeps what was already added: if the third
   * element lacks "mp3_url", the list holds the first two beans.
   */
  private void parseFloatBeans(String json, List<FloatBean> floatBeans) {
    try {
      JSONArray jsonArray = new JSONArray(json);
      for (int i = 0; i < jsonArray.length(); i++) {
        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
        //解析
        FloatBean floatBean = new FloatBean();
        floatBean.setId(jsonObject.getInt("id"));
        floatBean.setKey(jsonObject.getString("yyzs_key").trim());
        floatBean.setName(jsonObject.getString("speak").trim());
        floatBean.setPath(jsonObject.getString("mp3_url").trim());
        floatBean.setIscheck(false);
        floatBeans.add(floatBean);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Replaces the shared Account.typeList; clearing first means a repeated load does not duplicate
   * entries. Values are stored as received, without trimming, and a malformed element ends parsing
   * with the earlier entries kept.
   */
  private void parseTypeList(String json) {
    Account.typeList.clear();
    try {
      JSONArray jsonArray = new JSONArray(json);
      for (int i = 0; i < jsonArray.length(); i++) {
        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
        //解析
        TypeBean typeBean = new TypeBean();
        typeBean.setKey(jsonObject.getString("yyzs_key"));
        typeBean.setName(jsonObject.getString("name"));
        typeBean.setPhotourl(jsonObject.getString("photourl"));
        typeBean.setIsflag(false);
        Account.typeList.add(typeBean);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }


  }

  /**
   * Fetches the update config. When JsonUtils yields a non-empty UpdataInfo, it copies the price,
   * contact and payment flags into BaseApplication statics before deciding on the dialog. An empty
   * result changes nothing and sends no message, and a network error only shows a toast.
   */
  private void checkUpdate() {
    //从服务器获得更新配置
    OkHttpUtils.get().url(updateUrl).build().execute(new StringCallback() {
      @Override
      public void onResponse(String response, int id) {

        updateInfo = JsonUtils.fromJson(response, UpdataInfo.class);
        if(!AppUtils.isEmpty(updateInfo)){
          BaseApplication.price = updateInfo.getPrice();
          BaseApplication.priceAgain = updateInfo.getPriceAgain();
          BaseApplication.priceAll = updateInfo.getPriceAll();
          BaseApplication.priceSet = updateInfo.getPriceSet();
          BaseApplication.qqkf = updateInfo.getQqkf();
          BaseApplication.isQQ = updateInfo.isQQ();
          BaseApplication.isWX = updateInfo.isWX();
          BaseApplication.isAlipay = updateInfo.isAlipay();
          BaseApplication.alipayMin = updateInfo.getAlipayMin();
          // Keeps the existing share URL when the config carries none.
          if (!AppUtils.isEmpty(updateInfo.getShareUrl())) {
            Account.getInstance().setShareUrl(updateInfo.getShareUrl());
          }
          // A server versionCode of 12 against an installed 11 posts msgUpdate and the dialog
          // appears. A server value of 11 or lower posts msgNoUpdate, which the handler ignores.
          if (updateInfo.getVersionCode() > currentVersion) {
            Message msg = new Message();
            msg.what = msgUpdate;
            handler.sendMessage(msg);
          } else {
            Message msg = new Message();
            msg.what = msgNoUpdate;
            handler.sendMessage(msg);
          }
        }
      }

      @Override
      public void onError(Call call, Exception e, int id) {
        Toast.makeText(NMainActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
      }
    });

  }

  private void requestPermissions() {
    PermissionHelper.requestPermissions(this, permissions, new PermissionHelper.PermissionCallback() {
      @Override
      public void onPermissionGranted(String perm) {
        currentVersion = AppUtils.getVersionCode(NMainActivity.this);
        checkUpdate();
      }

      @Override
      public void onPermissionDenied(String perm) {
        Toast.makeText(NMainActivity.this, "应用缺少必要的权限！请打开悬浮窗权限，并且允许在其他应用的上层显示！", Toast.LENGTH_LONG).show();
      }
    });
  }

  /**
   * Accepts the downloaded package only if it parses, carries signatures, has this app's package
   * name, and has a signature array equal to the installed one element by element, in order. A
   * missing installed package also yields false.
   */
  private boolean hasSameSignature(File file) {
    PackageManager pm = getPackageManager();
    PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
    if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
      return false;
    }
    try {
      PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
      return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  protected void installApk(File file) {

    Intent intent = new Intent();
    //执行动作
    intent.setAction(Intent.ACTION_VIEW);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判读版本是否在7.0以上
      intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
      Uri apkUri = FileProvider.getUriForFile(this,
          getPackageName() + ".fileprovider",
          file);//在AndroidManifest中的android:authorities值
      intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
    } else {
      intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    startActivity(intent);
  }

  protected void showUpdateDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("版本升级");
    builder.setMessage(updateInfo.getDesc());

    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

      public void onClick(DialogInterface dialog, int which) {
        downloadUpdate();
      }
    });
    // Cancelling a forced update closes this screen; cancelling an optional one only closes the
    // dialog.
    if (updateInfo.isIsForce()) {
      builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int which) {
          finish();
        }
      });
    } else {
      builder.setNegativeButton("取消", null);
    }

    AlertDialog dialog = builder.create();
    // Back-press cannot cancel it, so it closes only through one of its two buttons.
    dialog.setCancelable(false);
    dialog.show();
  }

  /**
   * Shows a non-cancellable progress dialog, hands it with the update URL to FileDownloader, and
   * runs the download on a new thread so the main thread stays free. A package that fails the
   * signature check is deleted and reported with msgDownloadError, as is any exception; otherwise
   * the installer is launched.
   */
  protected void downloadUpdate() {
    downloadDialog = new ProgressDialog(NMainActivity.this);
    downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    downloadDialog.setMessage("正在下载更新");
    downloadDialog.setProgressNumberFormat("%1d KB/%2d KB");
    downloadDialog.setCancelable(false);
    downloadDialog.show();
    new Thread() {
      public void run() {
        try {
          File file = FileDownloader.download(updateInfo.getUrl(),
              downloadDialog);
          if (!hasSameSignature(file)) {
            file.delete();
            Message msg = new Message();
            msg.what = msgDownloadError;
            handler.sendMessage(msg);
            return;
          }
          installApk(file);
          downloadDialog.dismiss(); //结束掉进度条对话框
        } catch (Exception e) {
          Message msg = new Message();
          msg.what = msgDownloadError;
          handler.sendMessage(msg);
          e.printStackTrace();
        }
      }
    }.start();
  }

  @Override
  public void onClick(View v) {
    // Records an event on each click, before routing by view id.
    EventTracker.record();
    switch (v.getId()) {
      case R.id.help_iv:
        startActivity(new Intent(this, NewHelpActivity.class));
        break;
      case R.id.close_iv:
        this.stopService(new Intent(this, FloatWindowService.class));
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main_n);

    EventTracker.record();

    // The guide screen opens on top while the "yingdao" config flag reads false; this screen still
    // finishes its own setup underneath.
    if (!PrefUtil.getConfigBoolean(this, "yingdao")) {
      startActivity(new Intent(this, YingDaoActivity.class));
    }
    // Sets ring and media volume to half their maximum, truncated: a maximum of 15 gives (int) 7.5
    // = 7. Ring volume is left alone in silent mode.
    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT)
      audioManager.setStreamVolume(AudioManager.STREAM_RING,
          (int) (0.5f * audioManager.getStreamMaxVolume(AudioManager.STREAM_RING)), 0);
    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
        (int) (0.5f * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)), 0);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

    closeView = (TextView) findViewById(R.id.close_iv);
    helpIv = (ImageView) findViewById(R.id.help_iv);
    mainRecycler = (RecyclerView) findViewById(R.id.main_recycler);
    // The adapter is built from Account.floatMap, which the per-type requests below fill as
    // responses arrive.
    adapter = new MainAdapter(this, Account.floatMap);

    GridLayoutManager layoutManager = new GridLayoutManager(this, 2) {
      @Override
      public boolean canScrollVertically() {
        return true;
      }
    };
    // the first item spans the whole row
    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int position) {
        // With two spans, position 0 takes both and fills a row; later positions take one each,
        // two per row.
        return position == 0 ? layoutManager.getSpanCount() : 1;
      }
    });
    mainRecycler.setLayoutManager(layoutManager);
    layoutManager.setOrientation(GridLayoutManager.VERTICAL);
    mainRecycler.setAdapter(adapter);
    mainRecycler.setItemAnimator(new DefaultItemAnimator());
    closeView.setOnClickListener(this);
    helpIv.setOnClickListener(this);

    // Permissions are requested before the data requests start, but the data load does not wait
    // for the result.
    requestPermissions();

    //初始化数据
    HttpHelper.get("http://api.example/cgi/api.ashx/get_type", new HttpHelper.Callback<String>() {
      @Override
      public void onFailure(Exception e) {

      }

      // Parses the type list, inserts the banner at 0 and refreshes. It then issues one request
      // per type key, and each response is stored in Account.floatMap under that key, so responses
      // may land in any order.
      @Override
      public void onSucceed(String response) {
        //返回json，然后开始解析
        parseTypeList(response);

        adapter.insertBanner(0);
        // Refreshing through the handler runs notifyDataSetChanged on the handler's thread,
        // whichever thread delivers this callback.
        handler.sendEmptyMessage(4114);


        //根据id从网上获取悬浮窗数据
        if (Account.typeList.size() > 0) {

          for (int i = 0; i < Account.typeList.size(); i++) {
            // Copied to a final local so each callback looks up the type it was issued for.
            final int index = i;
            HttpHelper.get("http://api.example/cgi/api.ashx/YY_infoBykey?key=" + Account.typeList.get(i).getKey(), new HttpHelper.Callback<String>() {

              public void handleFloatResponse(String data) {
                ArrayList<FloatBean> floatBeans = new ArrayList<>();
                parseFloatBeans(data, floatBeans);
                Account.floatMap.put(Account.typeList.get(index).getKey(), floatBeans);
              }

              @Override
              public void onFailure(Exception e) {

              }

              @Override
              public void onSucceed(String data) {
                handleFloatResponse(data);
              }
            });
          }
        }

      }
    });

  }


  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The service is stopped along with this screen.
    stopService(new Intent(this, FloatWindowService.class));
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Forwards the result so PermissionHelper can call the callback registered in
    // requestPermissions.
    PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);

  }


  @Override
  protected void onResume() {
    super.onResume();

  }
}
