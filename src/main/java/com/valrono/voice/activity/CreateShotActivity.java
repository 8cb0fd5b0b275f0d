/*
 * Builds a shareable image. It picks one of eight numbered PNG templates under a fixed base URL at
 * random, loads it as a bitmap with Glide and draws the name and kill strings from the intent at
 * fixed pixel positions. Save writes what the preview shows into the gallery and closes the
 * screen.
 */
package com.valrono.voice.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.valrono.voice.BaseActivity;
import com.xx.korc.R;

import java.util.Random;

public class CreateShotActivity extends BaseActivity implements View.OnClickListener {

    ImageView previewView;
    TextView saveView;

    String shotName, shotKill;

    /**
     * onCreate appends the random number and extension to this base, so the full URL is set per
     * instance.
     */
    String imageUrl = "http://assets.example/voice/res/zhuangbi/";


    /**
     * Saves the ImageView's drawing cache, meaning the image as rendered at the view's on-screen
     * size rather than the drawn bitmap itself.
     */
    private void saveShot(ImageView image) {
// 获得图片的bitmap
        image.setDrawingCacheEnabled(true);
        Bitmap bitmap = image.getDrawingCache();
        String saved = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "吃鸡截图", "辅助器");
        Toast.makeText(this, saved != null ? "保存成功至相册" : "保存失败", Toast.LENGTH_SHORT).show();
        image.setDrawingCacheEnabled(false);
        // The screen closes after a save attempt whether it succeeded or failed.
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.save_tv:
                saveShot(previewView);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creatshot);
        previewView = (ImageView) findViewById(R.id.preview_iv);
        saveView = (TextView) findViewById(R.id.save_tv);
        shotName = getIntent().getStringExtra("name");
        shotKill = getIntent().getStringExtra("kill");
        // nextInt(8) gives 0 to 7, so the result is 1 to 8. For example, 0 gives a URL ending in
        // "zhuangbi/1.png".
        int random = new Random().nextInt(8) + 1;
        imageUrl += random + ".png";
        // The progress indicator is dismissed only in drawShot, once the bitmap has arrived.
        showProgress("图片生成中...");
        Glide.with(this).load(imageUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                drawShot(resource, glideAnimation);
            }

            private void drawShot(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                dismissProgress();
                try {
                    Paint paint = new Paint();
                    paint.setColor(0xffffffff);
                    // createFromAsset throws if the font asset cannot be loaded. The catch below
                    // logs the error, and the preview stays empty.
                    paint.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/ttf.ttf"));
                    // The text is drawn onto a mutable copy, so the image loader's cached bitmap
                    // stays clean for the next shot that picks the same template.
                    bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvas = new Canvas(bitmap);
                    paint.setTextSize(60f);
                    // Coordinates are in template pixels, and y is the text baseline.
                    canvas.drawText(shotName, 95f,130f, paint);
                    paint.setTextSize(50f);
                    canvas.drawText(shotKill,395f, 350, paint);
                    previewView.setImageBitmap(bitmap);
                } catch (Exception e) {
                    Log.d("readFromAssets", e.toString());
                }
            }
        });
        saveView.setOnClickListener(this);
    }
}
