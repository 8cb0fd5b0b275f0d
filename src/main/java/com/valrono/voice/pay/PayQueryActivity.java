/*
 * Shows a payment result by passing the intent's resultCode extra to PayManager when the activity
 * is created. The extra is null when it is absent, and back presses are ignored.
 */
package com.valrono.voice.pay;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class PayQueryActivity extends AppCompatActivity {
	@Override
	public void onBackPressed() {
		// Back is ignored on this screen.
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PayManager.getInstance().showPayResult(PayQueryActivity.this,getIntent().getStringExtra("resultCode"));
	}
}
