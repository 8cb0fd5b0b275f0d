/*
 * Lets the user pick the complaint type for an order and forwards to ComplainActivity. The not_rel
 * row sends type 1 and the refund_rel row sends type 2. Both pass the received position extra
 * through unchanged.
 */
package com.valrono.voice.complain;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valrono.voice.BaseActivity;
import com.xx.korc.R;

public class SelectComplainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_complain);
        findViewById(R.id.back_lin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		((TextView) findViewById(R.id.name_tv)).setText("投诉类型");
		findViewById(R.id.not_rel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(SelectComplainActivity.this, ComplainActivity.class).
						putExtra("type", 1).putExtra("position", getIntent().getIntExtra("position", 0)));
				// Finishing removes this chooser from the back stack, so leaving ComplainActivity
				// returns to the screen that opened the chooser.
				finish();
			}
		});
		findViewById(R.id.refund_rel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(SelectComplainActivity.this, ComplainActivity.class).
						putExtra("type", 2).putExtra("position", getIntent().getIntExtra("position", 0)));
				finish();
			}
		});
	}
}
