/*
 * Splash screen that shows a full-screen ad and then moves on to ViewActivity. On Android M and
 * later it first checks the phone state, storage and fine location permissions. The ad is
 * requested only when all three are already granted; otherwise a permission request is made, and
 * its result leads to ViewActivity after 2s. With no ad, onNoAD moves on after 1.5s. After an ad,
 * onADDismissed passes through the readyToJump gate, which onPause and onResume also set, so the
 * jump happens only while the screen is in front.
 */
package com.valrono.voice.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.tracking.sdk.EventTracker;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.valrono.voice.account.Constants;
import com.xx.korc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 开屏广告页
 */
public class InitActivity extends Activity implements SplashADListener {
    private SplashAD splashAd;
    private ViewGroup splashContainer;
    private TextView skipView;
    private ImageView splashHolder;
    /**
     * Two-step gate: onResume sets it and onPause clears it, so jumpWhenReady opens ViewActivity
     * only when the screen has resumed and not paused since. Example: the user taps the ad,
     * onPause clears the gate, the dismiss sets it, and the next onResume sees true and jumps.
     */
    public boolean readyToJump = false;

    @TargetApi(Build.VERSION_CODES.M)
    private void requestRequiredPermissions() {

        List<String> permissionList = new ArrayList<String>();

        // Only permissions not yet granted are collected, so an empty list means all three are
        // held.
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (permissionList.size() == 0) {
            /**
             * 权限都已授予，直接请求广告
             */
            loadSplashAd(this, splashContainer, skipView,
                    Constants.APPID, Constants.SplashPosID, this, 0);
        } else {
            //申请尚未授予的权限
            String[] permissions = new String[permissionList.size()];
            permissionList.toArray(permissions);
            // 1024 is the request code passed back to onRequestPermissionsResult, which does not
            // check it.
            requestPermissions(permissions, 1024);
        }
    }

    /**
     * 拉取开屏广告
     *
     * @param activity      展示广告的activity
     * @param adContainer   展示广告的大容器
     * @param skipContainer 自定义的跳过按钮
     * @param adListener    广告状态监听器
     * @param fetchDelay    拉取广告的超时时长
     */
    private void loadSplashAd(Activity activity, ViewGroup adContainer, View skipContainer,
                              String appId, String posId, SplashADListener adListener, int fetchDelay) {
        splashAd = new SplashAD(activity, adContainer, skipContainer, appId, posId, adListener, fetchDelay);
    }

    /**
     * 开屏页禁止返回键和Home键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 跳转到主页面
     */
    private void jumpWhenReady() {
        // A call while the gate is open jumps and finishes; a call while it is closed only opens
        // it for the next call.
        if (readyToJump) {
            startActivity(new Intent(this, ViewActivity.class));
            this.finish();
        } else {
            this.readyToJump = true;
        }
    }

    @Override
    public void onADClicked() {
        Log.i("AD_DEMO", "SplashADClicked");
    }

    /**
     * 倒计时回调，返回广告还将被展示的剩余时间。
     *
     * @param millisUntilFinished 剩余毫秒数
     */
    @Override
    public void onADTick(long millisUntilFinished) {
        Log.i("AD_DEMO", "SplashADTick " + millisUntilFinished + "ms");
        // The remaining time is rounded to whole seconds: 2600ms shows 3, and 400ms shows 0.
        skipView.setText(String.format("点击跳过 %d", Math.round(millisUntilFinished / 1000f)));
    }

    @Override
    public void onADDismissed() {
        Log.i("AD_DEMO", "SplashADDismissed");
        jumpWhenReady();
    }

    /**
     * 拉取广告失败回调，参数中包含了错误的具体信息。
     */
    @Override
    public void onNoAD(AdError adError) {
        Log.i("AD_DEMO", String.format("LoadSplashADFail, eCode=%d, errorMsg=%s", adError.getErrorCode(),
                adError.getErrorMsg()));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // With no ad, ViewActivity opens 1.5s later without going through readyToJump.
                startActivity(new Intent(InitActivity.this, ViewActivity.class));
                finish();
            }
        }, 1500);
    }

    @Override
    public void onADPresent() {
        Log.i("AD_DEMO", "SplashADPresent");
        splashHolder.setVisibility(View.INVISIBLE); // 广告展示后把预设的开屏图片隐藏起来
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.welcome);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        splashContainer = (ViewGroup) this.findViewById(R.id.splash_container);
        skipView = (TextView) findViewById(R.id.skip_view);
        splashHolder = (ImageView) findViewById(R.id.splash_holder);
        EventTracker.init();
        // Runtime permission checks apply only from M; earlier versions load the ad at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestRequiredPermissions();
        } else {
            loadSplashAd(this, splashContainer, skipView,
                    Constants.APPID, Constants.SplashPosID, this, 0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen, for example for the ad's target after a click, closes the gate, so a
        // dismiss while away only opens it.
        this.readyToJump = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant results are not inspected. ViewActivity opens 2s after any answer, and no
        // splash ad is loaded on this path.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(InitActivity.this, ViewActivity.class));
                InitActivity.this.finish();
            }
        }, 2000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back after a dismiss that opened the gate completes the jump; otherwise the gate
        // is opened for the next dismiss.
        if (this.readyToJump) {
            jumpWhenReady();
        }
        this.readyToJump = true;
    }
}
