/*
 * Shows a guide screen with a notice text that has three phrases colored red, plus three actions:
 * close, open NewHelpActivity, or store the yingdao config flag as true. Each action finishes the
 * screen.
 */
package com.valrono.voice.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrono.voice.util.PrefUtil;
import com.xx.korc.R;

public class YingDaoActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView closeIv;
    TextView textTv, toSeeTv, dontAgainTv;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_iv:
                finish();
                break;

            case R.id.tosee_tv:
                Intent intent = new Intent(this, NewHelpActivity.class);
                startActivity(intent);
                // The guide closes once the help screen is started, so back from help does not
                // return here.
                finish();
                break;

            case R.id.dont_agen_tv:
                // Only this action writes the flag; closing or opening the help leaves it unset.
                PrefUtil.putConfigBoolean(this, "yingdao", true);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yingdao);
        closeIv = (ImageView) findViewById(R.id.close_iv);
        textTv = (TextView)findViewById(R.id.text_tv);
        toSeeTv = (TextView) findViewById(R.id.tosee_tv);
        dontAgainTv = (TextView) findViewById(R.id.dont_agen_tv);

        Spannable spannable = new SpannableString("为了大家能够有良好的体验，部分手机型号需要手动打开悬浮窗权限才能正常使用语音包，设置方法请参考使用攻略中的操作步骤，谢谢~");
        // Span ends are exclusive character offsets into the literal above, e.g. 13 to 17 colors
        // four characters; editing the sentence shifts what each range covers.
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 13, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 21, 30, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 47, 51, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textTv.setText(spannable);
        closeIv.setOnClickListener(this);
        toSeeTv.setOnClickListener(this);
        dontAgainTv.setOnClickListener(this);
    }
}
