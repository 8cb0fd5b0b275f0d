/*
 * Shows six radio buttons from dialog_chose_game and sends every click to this dialog's onClick,
 * which switches on the view id. The switch has only a default branch, so a click runs no code
 * specific to its button.
 */
package com.valrono.voice.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.RadioButton;

import com.valrono.voice.BaseDialog;
import com.xx.korc.R;

public class ChoseGameDialog extends BaseDialog implements android.view.View.OnClickListener {
	private RadioButton cjRd, qmRd, hmRd, hyRd, xmRd, grRd;
	private Activity activity;

	public ChoseGameDialog(Activity activity) {
		super(activity, R.layout.dialog_chose_game);
		this.activity = activity;
		init();
	}

	private void init() {
		cjRd = (RadioButton) findViewById(R.id.ciji_rd);
		qmRd = (RadioButton) findViewById(R.id.quanjun_rd);
		hmRd = (RadioButton) findViewById(R.id.zhongjie_rd);
		hyRd = (RadioButton) findViewById(R.id.huangye_rd);
		xmRd = (RadioButton) findViewById(R.id.xiaom_rd);
		grRd = (RadioButton) findViewById(R.id.guangr_rd);

		// All six buttons share this dialog as their listener, so onClick can tell them apart only
		// by view id.
		cjRd.setOnClickListener(this);
		qmRd.setOnClickListener(this);
		hmRd.setOnClickListener(this);
		hyRd.setOnClickListener(this);
		xmRd.setOnClickListener(this);
		grRd.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		default:
		}

	}
}
