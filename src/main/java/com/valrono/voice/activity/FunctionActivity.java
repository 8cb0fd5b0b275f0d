/*
 * Feature screen that opens record lookup, screenshot and lesson screens and toggles two switches,
 * call blocking and message blocking, both of which need the accessibility service. Call blocking
 * stores the int "call" and starts or stops EndCallService. Message blocking stores the boolean
 * "sms" and starts FloatSetService. When accessibility is off, a click records the pending switch
 * in mode and sends the user to the accessibility settings, and refreshSwitches completes it
 * later. On some manufacturers, enabling message blocking walks through the details pages of
 * installed apps, chained by delayed handler messages 258, 259 and 260 and ending in ViewActivity.
 */
package com.valrono.voice.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tracking.sdk.EventTracker;
import com.valrono.voice.BaseActivity;
import com.valrono.voice.BaseApplication;
import com.valrono.voice.adapter.FunAdapter;
import com.valrono.voice.util.AppUtils;
import com.valrono.voice.util.PrefUtil;
import com.valrono.voice.server.EndCallService;
import com.valrono.voice.server.FloatSetService;
import com.xx.korc.R;

public class FunctionActivity extends BaseActivity implements View.OnClickListener {
    ImageView selectImage;
    ImageView chickenImage;
    ImageView lessonImage;
    CheckBox callCheckBox;
    CheckBox callTipCheckBox;
    CheckBox smsCheckBox;
    RelativeLayout callLayout;
    RelativeLayout smsLayout;
    FunAdapter adapter;
    /**
     * Switch waiting for accessibility: 0 none, 1 call blocking, 2 message blocking. Set in
     * onClick and cleared by refreshSwitches once the service is on.
     */
    int mode = 0;
    /**
     * Built on the thread that creates the activity, so each step runs on the UI thread. Each case
     * opens at most one details page and queues the next code 2s later, so every chain that starts
     * ends in 260.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // QQ step: its details page opens only if the package is installed; either way the
                // Weibo step follows after 2s.
                case 258:
                    if (AppUtils.isPackageInstalled(FunctionActivity.this, "com.tencent.mobileqq")) {
                        Uri packageURI = Uri.parse("package:com.tencent.mobileqq");
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                        startActivity(intent);
                    }
                    handler.sendEmptyMessageDelayed(259, 2000);
                    break;
                // Weibo step, same pattern, then the final step after 2s.
                case 259:
                    if (AppUtils.isPackageInstalled(FunctionActivity.this, "com.sina.weibo")) {
                        Uri packageURI = Uri.parse("package:com.sina.weibo");
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                        startActivity(intent);
                    }
                    handler.sendEmptyMessageDelayed(260, 2000);
                    break;
                // Final step: FloatSetService, started when the switch was enabled, is stopped,
                // and ViewActivity is brought forward with extra index 2. If ViewActivity is
                // already in the task, CLEAR_TOP finishes the activities above it.
                case 260:
                    stopService(new Intent(FunctionActivity.this, FloatSetService.class));
                    startActivity(new Intent(FunctionActivity.this, ViewActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            .putExtra("index", 2));
                    break;
            }
        }
    };

    /**
     * Binds the view fields. It must run after setContentView and before any field is used.
     */
    private void initViews() {
        selectImage = (ImageView) findViewById(R.id.set_select_iv);
        chickenImage = (ImageView) findViewById(R.id.set_zb_iv);
        lessonImage = (ImageView) findViewById(R.id.ketang_iv);
        callCheckBox = (CheckBox) findViewById(R.id.set_call_iv);
        callTipCheckBox = (CheckBox) findViewById(R.id.set_call_t_iv);
        smsCheckBox = (CheckBox) findViewById(R.id.set_sms_iv);
        callLayout = (RelativeLayout) findViewById(R.id.set_call_ry);
        smsLayout = (RelativeLayout) findViewById(R.id.set_sms_ry);
    }

    /**
     * Only the image buttons and the two switch rows get this listener; the checkboxes get none,
     * and their state is set from the row clicks.
     */
    private void bindClickListeners() {
        selectImage.setOnClickListener(this);
        chickenImage.setOnClickListener(this);
        lessonImage.setOnClickListener(this);
        callLayout.setOnClickListener(this);
        smsLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_select_iv:
                // Each entry logs a "功能点击" event with its feature label before opening its screen.
                EventTracker.onEvent("功能点击", "战绩查询");
                startActivity(new Intent(this, PubgWotActivity.class));
                break;
            case R.id.set_zb_iv:
                EventTracker.onEvent("功能点击", "吃鸡截图");
                startActivity(new Intent(FunctionActivity.this, ZbActivity.class));
                break;
            case R.id.ketang_iv:
                EventTracker.onEvent("功能点击", "吃鸡课堂");
                startActivity(new Intent(FunctionActivity.this, ADActivity.class));
                break;
            case R.id.set_call_ry:
                EventTracker.onEvent("功能点击", "来电屏蔽");
                // The checkbox state decides the direction. Turning off needs no accessibility
                // check: both boxes clear, "call" is stored as 0 and EndCallService stops.
                if (callCheckBox.isChecked()) {
                    callCheckBox.setChecked(false);
                    callTipCheckBox.setChecked(false);
                    PrefUtil.putConfigInt(this, "call", 0);
                    stopService(new Intent(FunctionActivity.this, EndCallService.class));
                } else {
                    // With accessibility off, the box stays unchecked and mode 1 remembers the
                    // request. SetHelpActivity is started second, so it opens above the
                    // accessibility settings.
                    if (!AppUtils.isAccessibilityEnabled(FunctionActivity.this)) { // not enabled
                        mode = 1;
                        startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                        startActivity(new Intent(this, SetHelpActivity.class));
                    } else {
                        // The tip checkbox always mirrors the call checkbox.
                        callCheckBox.setChecked(true);
                        callTipCheckBox.setChecked(true);
                        PrefUtil.putConfigInt(FunctionActivity.this, "call", 1);
                        startService(new Intent(FunctionActivity.this, EndCallService.class));
                    }
                }
                break;
            case R.id.set_sms_ry:
                EventTracker.onEvent("功能点击", "消息屏蔽");
                // Turning off only clears the box and stores false; FloatSetService is not stopped
                // on this path.
                if (smsCheckBox.isChecked()) {
                    smsCheckBox.setChecked(false);
                    PrefUtil.putConfigBoolean(BaseApplication.appContext, "sms", false);
                } else {
                    // Same deferral as call blocking, using mode 2.
                    if (!AppUtils.isAccessibilityEnabled(this)) { // not enabled
                        mode = 2;
                        startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                        startActivity(new Intent(this, SetHelpActivity.class));
                    } else {
                        smsCheckBox.setChecked(true);
                        PrefUtil.putConfigBoolean(BaseApplication.appContext, "sms", true);
                        // autoPlay is set on the shared application state before FloatSetService
                        // starts.
                        BaseApplication.autoPlay = true;
                        startService(new Intent(this, FloatSetService.class));

                        // For these manufacturers, appCount goes up once for each installed app
                        // among the three. Then the first installed app's details page opens, and
                        // the chain continues from the next app. Example: with mm and weibo
                        // installed, appCount goes up by 2, mm opens, 258 skips QQ, 259 opens
                        // Weibo, then 260 runs. If none of the three apps is installed, 260 runs
                        // after 2s.
                        if (Build.MANUFACTURER.toLowerCase().contains("huawei") || Build.MANUFACTURER.toLowerCase().contains("xiaomi")
                                || Build.MANUFACTURER.toLowerCase().contains("oppo") || Build.MANUFACTURER.toLowerCase().contains("gionee")) {
                            // Reset to 0 first so a repeated enable does not add onto an earlier
                            // count.
                            BaseApplication.appCount = 0;
                            if (AppUtils.isPackageInstalled(this, "com.tencent.mm")) {
                                BaseApplication.appCount++;
                            }
                            if (AppUtils.isPackageInstalled(this, "com.tencent.mobileqq")) {
                                BaseApplication.appCount++;
                            }
                            if (AppUtils.isPackageInstalled(this, "com.sina.weibo")) {
                                BaseApplication.appCount++;
                            }
                            // The first installed app, in the order mm, mobileqq, weibo, opens
                            // now. The queued code is the step for the next app, so no details
                            // page opens twice.
                            if (AppUtils.isPackageInstalled(this, "com.tencent.mm")) {
                                Uri packageURI = Uri.parse("package:com.tencent.mm");
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                startActivity(intent);
                                handler.sendEmptyMessageDelayed(258, 2000);
                            } else if (AppUtils.isPackageInstalled(this, "com.tencent.mobileqq")) {
                                Uri packageURI = Uri.parse("package:com.tencent.mobileqq");
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                startActivity(intent);
                                handler.sendEmptyMessageDelayed(259, 2000);
                            } else if (AppUtils.isPackageInstalled(this, "com.sina.weibo")) {
                                Uri packageURI = Uri.parse("package:com.sina.weibo");
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                startActivity(intent);
                                handler.sendEmptyMessageDelayed(260, 2000);
                            } else {
                                handler.sendEmptyMessageDelayed(260, 2000);
                            }
                        } else if (Build.MANUFACTURER.toLowerCase().contains("vivo")) {
                            // vivo gets the general settings screen instead of a details page,
                            // then the final step.
                            startActivity(new Intent(Settings.ACTION_SETTINGS));
                            handler.sendEmptyMessageDelayed(260, 2000);
                        } else {
                            // Any other manufacturer goes straight to the final step after 2s.
                            handler.sendEmptyMessageDelayed(260, 2000);
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yfunction);
        initViews();
        // Call blocking shows as on only when the stored int is exactly 1, and the tip box copies
        // it.
        callCheckBox.setChecked(PrefUtil.getInt(this, "config", "call") == 1);
        callTipCheckBox.setChecked(callCheckBox.isChecked());
        smsCheckBox.setChecked(PrefUtil.getConfigBoolean(this, "sms"));
        bindClickListeners();
    }

    public void onSwitchesReset() {
    }

    /**
     * Completes the pending enable for the switch recorded in mode, once accessibility is on.
     * Unlike onClick, this path skips "gionee" and waits 3s before the QQ and Weibo steps. mode is
     * reset once the switch is completed, so a later resume leaves the switches as they are.
     */
    public void refreshSwitches() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Nothing changes unless accessibility is on now; otherwise mode stays set and a later
        // call tries again.
        if (mode == 1) {
            if (AppUtils.isAccessibilityEnabled(FunctionActivity.this)) {
                callCheckBox.setChecked(true);
                callTipCheckBox.setChecked(true);
                PrefUtil.putConfigInt(FunctionActivity.this, "call", 1);
                startService(new Intent(FunctionActivity.this, EndCallService.class));
                mode = 0;
            }
        } else if (mode == 2) {
            if (AppUtils.isAccessibilityEnabled(this)) {
                // mode is cleared before the service starts and the handler chain begins, so a
                // second call right after does not start the chain again.
                mode = 0;
                smsCheckBox.setChecked(true);
                PrefUtil.putConfigBoolean(BaseApplication.appContext, "sms", true);
                BaseApplication.autoPlay = true;
                startService(new Intent(this, FloatSetService.class));

                if (Build.MANUFACTURER.toLowerCase().contains("huawei") || Build.MANUFACTURER.toLowerCase().contains("xiaomi")
                        || Build.MANUFACTURER.toLowerCase().contains("oppo")) {
                    BaseApplication.appCount = 0;
                    if (AppUtils.isPackageInstalled(this, "com.tencent.mm")) {
                        BaseApplication.appCount++;
                    }
                    if (AppUtils.isPackageInstalled(this, "com.tencent.mobileqq")) {
                        BaseApplication.appCount++;
                    }
                    if (AppUtils.isPackageInstalled(this, "com.sina.weibo")) {
                        BaseApplication.appCount++;
                    }
                    if (AppUtils.isPackageInstalled(this, "com.tencent.mm")) {
                        Uri packageURI = Uri.parse("package:com.tencent.mm");
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                        startActivity(intent);
                        handler.sendEmptyMessageDelayed(258, 3000);
                    } else if (AppUtils.isPackageInstalled(this, "com.tencent.mobileqq")) {
                        Uri packageURI = Uri.parse("package:com.tencent.mobileqq");
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                        startActivity(intent);
                        handler.sendEmptyMessageDelayed(259, 3000);
                    } else if (AppUtils.isPackageInstalled(this, "com.sina.weibo")) {
                        Uri packageURI = Uri.parse("package:com.sina.weibo");
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                        startActivity(intent);
                        handler.sendEmptyMessageDelayed(260, 2000);
                    } else {
                        handler.sendEmptyMessageDelayed(260, 2000);
                    }
                } else if (Build.MANUFACTURER.toLowerCase().contains("vivo")) {
                    // Same vivo handling as in onClick.
                    startActivity(new Intent(Settings.ACTION_SETTINGS));
                    handler.sendEmptyMessageDelayed(260, 2000);
                } else {
                    handler.sendEmptyMessageDelayed(260, 2000);
                }
            }
        }
    }
}
