/*
 * Shows two images fetched with Glide and lets the user long-press either one to save what it
 * currently shows into the device gallery, with a toast reporting the result. onCreate binds the
 * views and registers this activity as the long-press listener for both images. onLongClick routes
 * by view id to saveViewToGallery, and a back image simply finishes the screen.
 */
package com.valrono.voice.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.valrono.voice.BaseActivity;
import com.xx.korc.R;

public class KaiHeiActivity extends BaseActivity implements View.OnLongClickListener {

    ImageView kaiheiIv;
    ImageView qunzhuIv;
    ImageView backIv;

    /**
     * Saves the view's drawing cache rather than the downloaded file, so the gallery gets the
     * image as drawn on screen. insertImage returns null on failure, which selects the failure
     * toast.
     */
    private void saveViewToGallery(ImageView imageView) {
        imageView.setDrawingCacheEnabled(true);
        Bitmap drawingCache = imageView.getDrawingCache();
        String saved = MediaStore.Images.Media.insertImage(getContentResolver(), drawingCache, "二维码", "辅助器");
        Toast.makeText(this, saved != null ? "保存成功至相册" : "保存失败", Toast.LENGTH_SHORT).show();
        imageView.setDrawingCacheEnabled(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kaihei);
        kaiheiIv = (ImageView) findViewById(R.id.kaihei_iv);
        qunzhuIv = (ImageView) findViewById(R.id.qunzhu_iv);
        backIv = (ImageView) findViewById(R.id.back_iv);
        Glide.with(this).load("http://res.example/voice/res/group.jpg").into(kaiheiIv);
        Glide.with(this).load("http://res.example/voice/res/groupholder.jpg").into(qunzhuIv);
        kaiheiIv.setOnLongClickListener(this);
        qunzhuIv.setOnLongClickListener(this);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    /**
     * Returns false in every case, so the long press is never reported as consumed.
     */
    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()) {
            case R.id.kaihei_iv:
                saveViewToGallery(kaiheiIv);
                break;
            case R.id.qunzhu_iv:
                saveViewToGallery(qunzhuIv);
                break;
            default:
                break;
        }
        return false;
    }

}
