/*
 * Shows a help image chosen by whether the app's display name contains a given name, and closes
 * itself either when the layout is tapped or when a delayed message reaches the Handler created
 * with the activity three seconds after onCreate.
 */
package com.valrono.voice.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valrono.voice.BaseActivity;
import com.valrono.voice.util.AppUtils;
import com.xx.korc.R;

public class SetHelpActivity extends BaseActivity {

    ImageView helpImage;

    LinearLayout helpLayout;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // delayed auto-close of the help screen
                case 0x201:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_help);
        helpImage = (ImageView) findViewById(R.id.pic_iv);
        helpLayout = (LinearLayout) findViewById(R.id.set_help_ly);
        // The image depends only on the app name: a name containing this text gets the first
        // drawable, any other name gets the PUBG one.
        if (AppUtils.getAppName(this).contains("李云龙")) {
            helpImage.setImageDrawable(getResources().getDrawable(R.drawable.assist_set_help));
        } else {
            helpImage.setImageDrawable(getResources().getDrawable(R.drawable.assist_set_help_pubg));
        }

        // Queues message 0x201 for 3000 ms later; handleMessage finishes the activity when it
        // arrives.
        handler.sendEmptyMessageDelayed(0x201, 3000);

        helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
