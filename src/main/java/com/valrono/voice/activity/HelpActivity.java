/*
 * Help screen that shows a masked, device-based user ID and lets the user pick one of two float
 * modes, stored as the int pref "model_t". It also opens this app's system details page with a
 * hint about Huawei's overlay setting. Picking a mode writes the pref and stops
 * FloatWindowService. Long-pressing the ID copies the full value to the clipboard.
 */
package com.valrono.voice.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valrono.voice.BaseApplication;
import com.valrono.voice.util.AppUtils;
import com.valrono.voice.util.PrefUtil;
import com.valrono.voice.server.FloatWindowService;
import com.xx.korc.R;

public class HelpActivity extends AppCompatActivity {
    ImageView backButton;
    TextView userIdText;
    TextView huaweiHelpText;
    RadioButton model1Radio;
    RadioButton model2Radio;
    ClipboardManager clipboardManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        // Loaded into the shared BaseApplication.floatMode only when the screen opens. A value of
        // 0 checks the first radio, and any other value checks the second.
        BaseApplication.floatMode = PrefUtil.getInt(BaseApplication.appContext, "config", "model_t");
        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        backButton = (ImageView) findViewById(R.id.back_iv);
        userIdText = (TextView) findViewById(R.id.user_id_tv);
        huaweiHelpText = (TextView) findViewById(R.id.huawei_2_tv);
        model1Radio = (RadioButton) findViewById(R.id.model_1_rd);
        model2Radio = (RadioButton) findViewById(R.id.model_2_rd);

        if (BaseApplication.floatMode == 0) {
            model1Radio.setChecked(true);
        } else {
            model2Radio.setChecked(true);
        }
        // The masked ID keeps the first and last four characters; for example "1234567890ab" shows
        // as "1234****90ab". The ID needs at least four characters or substring throws, and the
        // separate getDeviceId calls must return the same value for the mask to match.
        String userId_head = AppUtils.getDeviceId(this).substring(0, 4);
        String userId_ending = AppUtils.getDeviceId(this).substring(AppUtils.getDeviceId(this).length() - 4, AppUtils.getDeviceId(this).length());

        userIdText.setText("用户ID：" + userId_head + "****" + userId_ending);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        userIdText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Copies the unmasked ID under the clip label "user_id".
                ClipData clip = ClipData.newPlainText("user_id", AppUtils.getDeviceId(HelpActivity.this));

                clipboardManager.setPrimaryClip(clip);
                Toast.makeText(HelpActivity.this, "复制成功", Toast.LENGTH_LONG).show();
                // Returning false leaves the long press unconsumed, so the view's other long-click
                // handling still runs.
                return false;
            }
        });

        model1Radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the stored pref changes here. BaseApplication.floatMode is read once in
                // onCreate and is not updated by either radio.
                PrefUtil.putInt(BaseApplication.appContext, "config", "model_t", 0);
                // The running FloatWindowService is stopped after the pref write; nothing on this
                // screen starts it again.
                stopService(new Intent(HelpActivity.this, FloatWindowService.class));
            }
        });

        model2Radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the first radio, storing 1.
                PrefUtil.putInt(BaseApplication.appContext, "config", "model_t", 1);
                stopService(new Intent(HelpActivity.this, FloatWindowService.class));
            }
        });

        huaweiHelpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast gives the Huawei settings path. The intent opens this app's own
                // details page through a "package:" URI built from getPackageName.
                Toast.makeText(HelpActivity.this, "华为：高级—>在其他应用上层显示（允许)", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
        });
    }
}
