/*
 * Runs a payment through a hidden WebView: loadPayUrl opens the pay page for the order, and
 * UrlClient keeps http(s) navigation inside the WebView while handing any other scheme to
 * handleUrl, which launches it as an external intent. Each load or intercepted URL re-arms a
 * 20-second message 0 on the inherited handler. queryResult reads "transStatus" from the order's
 * query URL and passes it to finishWithCode, using "A007" when the request fails or the reply
 * cannot be parsed.
 */
package com.valrono.voice.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.common.core.net.HttpHelper;
import com.valrono.voice.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WebPay extends BasePay {

    private WebView webView;

    public WebPay(Activity activity, PayInfo payInfo, PayRouter.PayCallback callback) {
        super(activity, payInfo, callback);
    }

    @Override
    public void startPay() {
        setupWebView();
        loadPayUrl();
    }

    @Override
    public String getPayParam() {
        return "http://api.example/cgi/pay.ashx/order/info.json?orderno="
                + payInfo.getOrderNo() + "&paytype=" + payInfo.getPayType();
    }

    @Override
    public void queryResult() {
        // The progress dialog is the static one PayRouter opened, so its text is updated only if
        // it exists.
        if (PayRouter.progressDialog != null)
            PayRouter.progressDialog.setMessage("正在查询支付结果...");
        HttpHelper.get(payInfo.getQueryUrl(), new HttpHelper.Callback<String>() {
            @Override
            public void onSucceed(String response) {
                handleResponse(response);
            }

            public void handleResponse(String response) {
                // Default kept when the reply is not JSON or lacks "transStatus".
                String resultCode = "A007";
                try {
                    JSONObject jo = new JSONObject(response);
                    resultCode = jo.getString("transStatus");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                finishWithCode(resultCode);
            }

            @Override
            public void onFailure(Exception e) {
                finishWithCode("A007");
            }
        });
    }

    /**
     * The WebView replaces the activity's content but stays invisible, so the pay page is never
     * seen on screen.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private void setupWebView() {
        webView = new WebView(activity);
        webView.setVisibility(View.INVISIBLE);
        WebSettings ws = webView.getSettings();
        ws.setLoadWithOverviewMode(true);
        ws.setJavaScriptEnabled(true);
        ws.setSupportZoom(false);
        ws.setBuiltInZoomControls(true);
        if (AppUtils.isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB))
            ws.setDisplayZoomControls(false);
        ws.setUseWideViewPort(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setAllowFileAccess(true);
        ws.setDomStorageEnabled(true);
        ws.setDefaultTextEncodingName("UTF-8");
        webView.setWebViewClient(new UrlClient());

        activity.setContentView(webView);
    }

    private void loadPayUrl() {
        String ordername = AppUtils.urlEncode(payInfo.getName());
        // Price in hundredths, rounded: 9.9 gives 990 even if the float product lands just below
        // it.
        int orderamt = (int) (payInfo.getPrice() * 100 + 0.5f);
        String orderno = payInfo.getOrderNo();
        String paytype = payInfo.getPayType();
        String urlFormat = "http://api.example/cgi/pay.ashx/pay.do?ordername=%s&orderamt=%s&orderno=%s&paytype=%s";
        String url = String.format(urlFormat, ordername, orderamt, orderno, paytype);
        webView.loadUrl(url);

        // Replacing any queued message 0 keeps a single 20-second timer.
        if (handler.hasMessages(0)) handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 20000);
    }

    private void handleUrl(String url) {
        if (handler.hasMessages(0)) handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 20000);

        if (url.endsWith("connect_redirect=1#wechat_redirect")) {
            while (url.contains("%")) {
                url = AppUtils.urlDecode(url);
            }
            url = AppUtils.urlEncode(url);
            String appid = payInfo.getAppId();
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .addCategory(Intent.CATEGORY_BROWSABLE)
                    .setClassName("com.tencent.mm", "com.tencent.mm.plugin.base.stub.WXCustomSchemeEntryActivity")
                    .setData(Uri.parse("weixin://dl/businessWebview/link/?appid=" + appid + "&url=" + url))
                    .putExtra("translate_link_scene", 1);
            try {
                activity.startActivity(intent);
                // Marked running only after the launch succeeds; a launch failure finishes with
                // "A005".
                running = true;
            } catch (Exception e) {
                e.printStackTrace();
                finishWithCode("A005");
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (url.startsWith("intent://")) {
                String newUrl = url.replace("intent://", "weixin://");
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                        .setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.plugin.base.stub.WXCustomSchemeEntryActivity"))
                        .setData(Uri.parse(newUrl + "&scene=WXSceneSession"))
                        .putExtra("translate_link_scene", 1);
            } else {
                intent.setData(Uri.parse(url));
            }

            try {
                activity.startActivity(intent);
                running = true;
                // The WebView is destroyed only in this branch; the redirect branch above leaves
                // it alive.
                webView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
                finishWithCode("A005");
            }
        }
    }

    /**
     * Returning false lets the WebView load http and https pages itself; true means handleUrl
     * consumed the URL.
     */
    class UrlClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            System.out.println("url=" + url);
            if (url.startsWith("http://") || url.startsWith("https://")) {
                return false;
            } else {
                handleUrl(url);
                return true;
            }
        }
    }

}
