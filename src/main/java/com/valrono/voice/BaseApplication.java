/*
 * Sets up the process before any screen starts. It turns night mode off, publishes the application
 * context and the voice resource directory through static fields, starts the event tracker,
 * account and payment singletons, and resets several preference values. Other classes read these
 * statics directly, so the context and resDir are valid only after onCreate has run.
 */
package com.valrono.voice;

import android.app.Application;
import android.content.Context;
import android.support.v7.app.AppCompatDelegate;

import com.tracking.sdk.EventTracker;
import com.valrono.voice.account.Account;
import com.valrono.voice.util.AppUtils;
import com.valrono.voice.util.PrefUtil;
import com.valrono.voice.pay.PayManager;
import com.xx.korc.R;

public class BaseApplication extends Application {
    public static Context appContext;
    public static boolean isAlipay =false ;
    public static boolean isWX = true;

    public static boolean isQQ = false;

    public static String qqkf = "YOUR_APP_ID";

    /**
     * Uses the app-specific "res" folder on external storage when storage is mounted, and a "res"
     * subfolder of internal files otherwise. ControlVoiceAdapter looks up and downloads voice
     * files under this path.
     */
    private String getResDirectory(){
       return AppUtils.isExternalStorageMounted() ? getExternalFilesDir("res").getAbsolutePath():getFilesDir().getAbsolutePath()+"/res";
    }
    static {
        // Runs in a static initializer, so night mode is already off when the first activity is
        // created.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    public static double price = 5.88 ;
    public static double priceAll = 11.88 ;
    public static double priceAgain = 5.00 ;
    public static double priceSet = 8.8 ;
    public static double alipayMin = 5.00 ;

    public static int floatMode = 0;
    public static boolean autoPlay = true;

    public static int appCount = 0;

    public static String resDir = "";

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();

        EventTracker.init(appContext, "voice", getString(R.string.app_key), AppUtils.getMetaData(appContext, "LBSW_FROM"), "tracker.example");
        Account.getInstance().init(appContext);
        PayManager.getInstance().init(this);

        // These writes run on every launch, so the stored values go back to the same state each
        // time the process starts.
        PrefUtil.putBoolean(appContext, "config", "first_t", true);
        PrefUtil.putString(this, "cjfz", "unlock", "");
        PrefUtil.putConfigInt(this, "call", 0);
        PrefUtil.putConfigBoolean(appContext, "sms", false);


        // resDir stays "" until this line runs.
        resDir = getResDirectory();

    }
}
