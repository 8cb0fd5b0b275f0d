/*
 * Shows a form for a role ID and a kill count and, once both pass validation, opens
 * CreateShotActivity with them as the string extras "name" and "kill"; the title back button just
 * finishes this screen.
 */
package com.valrono.voice.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrono.voice.BaseActivity;
import com.xx.korc.R;

public class ZbActivity extends BaseActivity{
    ImageView backButton;
    EditText nameInput;
    EditText killInput;
    TextView generateButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zb);
        backButton = findViewById(R.id.iv_title_back);
        nameInput= findViewById(R.id.name_ed);
        killInput = findViewById(R.id.kill_ed);
        generateButton = findViewById(R.id.generate_btn);


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        generateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order and only the first failing one shows a toast, so an
                // empty ID is reported even when the kill count is also empty.
                if (nameInput.getText().toString().equals("")) {
                    Toast.makeText(ZbActivity.this, "请输入角色ID", Toast.LENGTH_SHORT).show();
                } else if (killInput.getText().toString().equals("")) {
                    Toast.makeText(ZbActivity.this, "请输入击杀数", Toast.LENGTH_SHORT).show();
                }else if(Double.valueOf(killInput.getText().toString())<0||Double.valueOf(killInput.getText().toString())>90){
                    Toast.makeText(ZbActivity.this, "击杀数不能大于90", Toast.LENGTH_SHORT).show();
                } else{
                    Intent intent = new Intent(ZbActivity.this,CreateShotActivity.class);
                    // Both values go out as the raw entered text, so a count typed as "05" arrives
                    // as "05", not 5.
                    intent.putExtra("name",nameInput.getText().toString());
                    intent.putExtra("kill",killInput.getText().toString());
                    startActivity(intent);
                }
            }
        });
    }
}
