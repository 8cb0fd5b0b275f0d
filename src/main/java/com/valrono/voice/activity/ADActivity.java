/*
 * Shows a static image screen: the back icon closes it, and a long press on the image writes a
 * bundled QR drawable into the device photo gallery and reports the outcome in a toast.
 */
package com.valrono.voice.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.valrono.voice.BaseActivity;
import com.xx.korc.R;

public class ADActivity extends BaseActivity {

    ImageView backIv, adIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);
        backIv = (ImageView) findViewById(R.id.back_iv);
        adIv = (ImageView) findViewById(R.id.ad_iv);

        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        adIv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ketang_ewm);
                // insertImage returns the new image's content URI as a string, or null when the
                // insert fails, and that null check picks the toast text.
                String saved = MediaStore.Images.Media.insertImage(getContentResolver(), bmp, "课堂二维码", "课堂");
                Toast.makeText(ADActivity.this, saved != null ? "保存二维码成功至相册" : "保存失败", Toast.LENGTH_SHORT).show();
                // Returning false reports the long press as not consumed.
                return false;
            }
        });

    }
}
