/*
 * Base for app screens that keeps one blocking progress dialog per activity and stores the
 * activity itself in currentActivity once it is created.
 */
package com.valrono.voice;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

	private ProgressDialog progressDialog;
	public BaseActivity currentActivity;

	/**
	 * Builds the non-cancelable dialog on first use and reuses it after that. If it is already on
	 * screen, only the message changes, so repeated calls never stack dialogs.
	 */
	public void showProgress(String message) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this, 0);
			progressDialog.setCancelable(false);
		}
		if (progressDialog.isShowing()) {
			progressDialog.setMessage(message);
		} else {
			progressDialog.setMessage(message);
			progressDialog.show();
		}
	}

	public void dismissProgress() {
		// Does nothing when no dialog was ever created or it is already hidden.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentActivity = this;
		
	}

}
