/*
 * Shows a web page in a WebView with pull-to-refresh and keeps every followed link inside that
 * same view. The swipe listener reloads the current URL, and the chrome client turns the refresh
 * spinner on and off from load progress. Back steps through the WebView history before leaving the
 * activity, and onDestroy detaches and destroys the WebView.
 */
package com.valrono.voice.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.valrono.voice.BaseActivity;
import com.xx.korc.R;

public class PubgWotActivity extends BaseActivity {

    LinearLayout webContainer;
    WebView webView;
    SwipeRefreshLayout refreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wot);
        webContainer = (LinearLayout) findViewById(R.id.web_ly);
        webView = (WebView) findViewById(R.id.show);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads whatever URL the view currently shows rather than the start page.
                webView.loadUrl(webView.getUrl());
            }
        });

        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // Cached copies are used even when expired and the network is used only when nothing is
        // cached, so a refresh can show cached content.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.loadUrl("https://pubg.op.gg/");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps navigation in this WebView instead
                // of handing links to another app.
                view.loadUrl(url);
                return true;
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The spinner hides once a load reaches half progress and is shown for progress
                // below 50 if not already showing, e.g. 30 shows it and 60 hides it.
                if (newProgress >= 50) {
                    refreshLayout.setRefreshing(false);
                } else {
                    if (!refreshLayout.isRefreshing()) refreshLayout.setRefreshing(true);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the view from its container before destroy() so the destroyed WebView is no
        // longer in the layout.
        webView.clearHistory();
        webContainer.removeView(webView);
        webView.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back navigates within page history while there is any; only on the first page does it
        // fall through to default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
