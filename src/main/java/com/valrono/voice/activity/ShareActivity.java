/*
 * Slides up a share sheet that sends the account's share URL as a web-page message through the
 * WeChat SDK to a chat or to the timeline, or copies that URL to the clipboard. onCreate builds
 * one WXMediaMessage with its thumbnail and one request with a transaction id, and onClick fills
 * in title, description and scene before sending. Every click, including the close view, finishes
 * the activity, and finish is overridden so the sheet slides back down. onReq and onResp only
 * print what they receive.
 */
package com.valrono.voice.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.valrono.voice.BaseActivity;
import com.valrono.voice.account.Account;
import com.valrono.voice.util.AppUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xx.korc.R;

public class ShareActivity extends BaseActivity implements View.OnClickListener, IWXAPIEventHandler {
    private String title, description;
    private IWXAPI wxApi;
    private ClipboardManager clipboard;
    private WXMediaMessage wxMsg;
    private SendMessageToWX.Req wxReq;
    private String appId = "YOUR_WECHAT_APP_ID";

    private void initWxData(){
        // The same app id is used both to create the API object and to register it.
        wxApi = WXAPIFactory.createWXAPI(this, appId);
        wxApi.registerApp(appId);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wx_lin:
                wxMsg.title = title;
                wxMsg.description = description;
                wxReq.message = wxMsg;
                wxReq.scene = SendMessageToWX.Req.WXSceneSession;
                wxApi.sendReq(wxReq);
                break;
            case R.id.coshow_lin:
                // Timeline shares swap title and description, so the des extra becomes the title
                // there.
                wxMsg.title = description;
                wxMsg.description = title;
                wxReq.message = wxMsg;
                wxReq.scene = SendMessageToWX.Req.WXSceneTimeline;
                wxApi.sendReq(wxReq);
                break;
            case R.id.copy_lin:
                // Copies the same share URL used in the WeChat message, read again from Account at
                // click time.
                clipboard.setPrimaryClip(ClipData.newPlainText("share_url", Account.getInstance().getShareUrl()));
                Toast.makeText(ShareActivity.this, "分享链接已复制！", Toast.LENGTH_SHORT).show();
                break;
        }
        // Runs after every case, so the close view, which has no case of its own, only dismisses
        // the sheet, and each share or copy also dismisses it.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_share);
        overridePendingTransition(R.anim.slide_up, R.anim.no_change);
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        description = intent.getStringExtra("des");
        Object thumb = intent.getParcelableExtra("thumb");
        Bitmap bitmap;
        // A Bitmap passed as the thumb extra is used as is; otherwise the app icon is decoded and
        // scaled by AppUtils to 80 dp converted to pixels.
        if (thumb != null && (thumb instanceof Bitmap)) {
            bitmap = (Bitmap) thumb;
        } else {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
            bitmap = AppUtils.scaleBitmap(bitmap, AppUtils.dp2px(this, 80.0F));
        }
        initWxData();
        wxMsg = new WXMediaMessage(new WXWebpageObject(Account.getInstance().getShareUrl()));
        wxMsg.setThumbImage(bitmap);
        wxReq = new SendMessageToWX.Req();
        // Set once when the screen opens; since each click ends the screen, one request is sent
        // per opening.
        wxReq.transaction = String.valueOf(System.currentTimeMillis());

        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        findViewById(R.id.wx_lin).setOnClickListener(this);
        findViewById(R.id.coshow_lin).setOnClickListener(this);
        findViewById(R.id.copy_lin).setOnClickListener(this);
        findViewById(R.id.close_v).setOnClickListener(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish() so this exit animation replaces the default, mirroring
        // slide_up used on entry.
        overridePendingTransition(R.anim.no_change, R.anim.slide_down);
    }


    @Override
    public void onReq(BaseReq req) {
        System.out.println("req="+req);
    }

    @Override
    public void onResp(BaseResp resp) {
        System.out.println("resp="+resp);
    }
}
