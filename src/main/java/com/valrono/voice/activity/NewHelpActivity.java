/*
 * Shows a help screen with four collapsible sections, a pair of radio buttons that store a mode
 * under "model_t" in the "config" preferences, colored tip titles and a masked device id. onCreate
 * binds the views, sets the initial radio and the styled texts, and registers this activity as the
 * click listener for the radios and section headers. onClick then either saves the mode and stops
 * FloatWindowService or toggles the tapped section. A long press on the id copies the full,
 * unmasked id to the clipboard.
 */
package com.valrono.voice.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrono.voice.BaseActivity;
import com.valrono.voice.BaseApplication;
import com.valrono.voice.util.AppUtils;
import com.valrono.voice.util.PrefUtil;
import com.valrono.voice.server.FloatWindowService;
import com.xx.korc.R;

public class NewHelpActivity extends BaseActivity implements View.OnClickListener {

    ImageView backIv;

    TextView userIdTv;
    RadioButton model1Rd;
    RadioButton model2Rd;
    /**
     * Fetched once in onCreate and used by the id long-press handler.
     */
    ClipboardManager clipboard;
    TextView tipTv;

    TextView requirement3Tv;
    TextView requirement4Tv;

    RelativeLayout help1Section;
    RelativeLayout help2Section;
    RelativeLayout help3Section;
    RelativeLayout help4Section;

    ImageView help1Arrow;
    ImageView help2Arrow;
    ImageView help3Arrow;
    ImageView help4Arrow;

    LinearLayout help1Content;
    LinearLayout help2Content;
    RelativeLayout help3Content;
    LinearLayout help4Content;

    /**
     * Reloaded from R.anim.down_in on each expand, so every section starts a fresh animation
     * instance; the field only holds the latest one.
     */
    AnimationSet expandAnimation;

    /**
     * Each flag mirrors whether its section's content is shown. All start false, so the first tap
     * on a header expands it.
     */
    boolean help1Expanded = false;
    boolean help2Expanded = false;
    boolean help3Expanded = false;
    boolean help4Expanded = false;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Both radios store their index, 0 or 1, under "model_t" and then stop
            // FloatWindowService.
            case R.id.model_1_rd:
                PrefUtil.putInt(BaseApplication.appContext, "config", "model_t", 0);
                stopService(new Intent(this, FloatWindowService.class));
                break;
            case R.id.model_2_rd:
                PrefUtil.putInt(BaseApplication.appContext, "config", "model_t", 1);
                stopService(new Intent(this, FloatWindowService.class));
                break;
            case R.id.help_1_ry:
                // All four sections toggle the same way. Collapsing hides the content at once,
                // with no animation, and turns the arrow back to 0 degrees. Expanding starts
                // down_in on the content, makes it visible and turns the arrow 180 degrees.
                if (help1Expanded) {
                    help1Expanded = false;
                    help1Content.setVisibility(View.GONE);
                    help1Arrow.setRotation(0);
                } else {
                    help1Expanded = true;
                    expandAnimation = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.down_in);
                    help1Content.startAnimation(expandAnimation);
                    help1Content.setVisibility(View.VISIBLE);
                    help1Arrow.setRotation(180);
                }
                break;
            case R.id.help_2_ry:
                if (help2Expanded) {
                    help2Expanded = false;
                    help2Content.setVisibility(View.GONE);
                    help2Arrow.setRotation(0);
                } else {
                    help2Expanded = true;
                    expandAnimation = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.down_in);
                    help2Content.startAnimation(expandAnimation);
                    help2Content.setVisibility(View.VISIBLE);
                    help2Arrow.setRotation(180);
                }
                break;
            case R.id.help_3_ry:
                if (help3Expanded) {
                    help3Expanded = false;
                    help3Content.setVisibility(View.GONE);
                    help3Arrow.setRotation(0);
                } else {
                    help3Expanded = true;
                    expandAnimation = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.down_in);
                    help3Content.startAnimation(expandAnimation);
                    help3Content.setVisibility(View.VISIBLE);
                    help3Arrow.setRotation(180);
                }
                break;
            case R.id.help_4_ry:
                if (help4Expanded) {
                    help4Expanded = false;
                    help4Content.setVisibility(View.GONE);
                    help4Arrow.setRotation(0);
                } else {
                    help4Expanded = true;
                    expandAnimation = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.down_in);
                    help4Content.startAnimation(expandAnimation);
                    help4Content.setVisibility(View.VISIBLE);
                    help4Arrow.setRotation(180);
                }
                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_n);

        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        backIv = (ImageView) findViewById(R.id.back_iv);
        userIdTv = (TextView) findViewById(R.id.user_id_tv);
        model1Rd = (RadioButton) findViewById(R.id.model_1_rd);
        model2Rd = (RadioButton) findViewById(R.id.model_2_rd);
        tipTv = (TextView) findViewById(R.id.tishi_tv);
        requirement3Tv = (TextView) findViewById(R.id.xuqiu_3_rd);
        requirement4Tv = (TextView) findViewById(R.id.xuqiu_4_rd);
        help1Section = (RelativeLayout) findViewById(R.id.help_1_ry);
        help2Section = (RelativeLayout) findViewById(R.id.help_2_ry);
        help3Section = (RelativeLayout) findViewById(R.id.help_3_ry);
        help4Section = (RelativeLayout) findViewById(R.id.help_4_ry);

        help1Arrow = (ImageView) findViewById(R.id.help_1_iv);
        help2Arrow = (ImageView) findViewById(R.id.help_2_iv);
        help3Arrow = (ImageView) findViewById(R.id.help_3_iv);
        help4Arrow = (ImageView) findViewById(R.id.help_4_iv);

        help1Content = (LinearLayout) findViewById(R.id.help_1_n);
        help2Content = (LinearLayout) findViewById(R.id.help_2_n);
        help3Content = (RelativeLayout) findViewById(R.id.help_3_n);
        help4Content = (LinearLayout) findViewById(R.id.help_4_n);

        // The initial radio choice comes from BaseApplication.floatMode, not from the saved
        // "model_t": 0 checks mode 1, any other value checks mode 2.
        if (BaseApplication.floatMode == 0)
            model1Rd.setChecked(true);
        else
            model2Rd.setChecked(true);

        // Span offsets are UTF-16 character indices into this exact literal: 0 to 16 in the
        // primary color, 16 to 21 (five characters) in red, and 21 to the end in the primary
        // color. Editing the text means recomputing them.
        SpannableString msp = new SpannableString("以下为使用教程以及相关设置方法，悬浮窗权限设置请重点查看哦~");
        msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 0, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 16, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 21, msp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipTv.setText(msp);

        SpannableString msp3 = new SpannableString("如何让别人听见语音？（暂不支持耳机模式）");
        // The length is taken from the same literal, so the spans reach its end. From index 10 the
        // rest is drawn in the yellow title color at 34 pixels, since AbsoluteSizeSpan without the
        // dip flag measures in pixels.
        int titleLength = "如何让别人听见语音？（暂不支持耳机模式）".length();
        msp3.setSpan(new AbsoluteSizeSpan(34), 10, titleLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp3.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.help_title_yellow)), 10, titleLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        requirement3Tv.setText(msp3);

        SpannableString msp4 = new SpannableString("悬浮按钮逐渐消失怎么办？");
        // Colors characters 4 to 7 of this title yellow; the end index 8 is exclusive.
        msp4.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.help_title_yellow)), 4, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        requirement4Tv.setText(msp4);

        // Shows the first and last four characters with four asterisks between, so an id
        // "ABCDEFGH12" displays as "ABCD****GH12". Both substring calls need the id to have at
        // least four characters.
        String beginId = AppUtils.getDeviceId(this).substring(0, 4);
        String endId = AppUtils.getDeviceId(this).substring(AppUtils.getDeviceId(this).length() - 4, AppUtils.getDeviceId(this).length());
        userIdTv.setText("用户ID：" + beginId + "****" + endId);

        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        userIdTv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Copies the full id, not the masked text, and returns false so the long press is
                // not reported as consumed.
                ClipData clip = ClipData.newPlainText("user_id", AppUtils.getDeviceId(NewHelpActivity.this));
                clipboard.setPrimaryClip(clip);
                Toast.makeText(NewHelpActivity.this, "复制成功", Toast.LENGTH_LONG).show();
                return false;
            }
        });

        // The radios and section headers share onClick, which routes by view id.
        model1Rd.setOnClickListener(this);

        model2Rd.setOnClickListener(this);

        help1Section.setOnClickListener(this);

        help2Section.setOnClickListener(this);

        help3Section.setOnClickListener(this);

        help4Section.setOnClickListener(this);
    }

}
