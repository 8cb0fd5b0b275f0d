/*
 * While the service runs, it shows a non-interactive text overlay near the bottom of the screen.
 * The overlay asks the user to turn off notifications for the app whose page lies underneath, and
 * it states how many apps must be set in total. The text is built once in onCreate from
 * BaseApplication.appCount, so it shows the count at creation time. onDestroy removes the view, so
 * the hint disappears as soon as the service is stopped.
 */
package com.valrono.voice.server;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.valrono.voice.BaseApplication;
import com.valrono.voice.util.AppUtils;

/**
 * Shows a hint over the messaging apps' detail pages that FunctionActivity opens in turn.
 */
public class FloatSetService extends Service {
    WindowManager windowManager;
    TextView hintView;

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        hintView = new TextView(this);
        // With appCount at 2, the text contains "2个应用", which is what BlockingTest looks for.
        hintView.setText("请在此页面关闭该应用的通知（共需设置" + BaseApplication.appCount + "个应用）");
        hintView.setTextColor(Color.WHITE);
        hintView.setBackgroundColor(0xCC000000);
        int padding = AppUtils.dp2px(this, 10);
        hintView.setPadding(padding, padding, padding, padding);

        // From API 26 the overlay type is TYPE_APPLICATION_OVERLAY, because TYPE_PHONE is no
        // longer allowed for app overlays there. NOT_FOCUSABLE plus NOT_TOUCHABLE let taps and
        // keys pass through to the settings page below.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                AppUtils.isSdkAtLeast(Build.VERSION_CODES.O) ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // With BOTTOM gravity, y counts up from the bottom edge, so the hint sits 80dp above it.
        params.y = AppUtils.dp2px(this, 80);
        windowManager.addView(hintView, params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        windowManager.removeView(hintView);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
