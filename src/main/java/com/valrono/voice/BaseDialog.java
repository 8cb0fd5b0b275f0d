/*
 * A Dialog created on an Activity with the MyDialog style and the given layout as its content;
 * close() only dismisses it.
 */
package com.valrono.voice;

import android.app.Activity;
import android.app.Dialog;

import com.xx.korc.R;

public class BaseDialog extends Dialog {

    public BaseDialog(Activity activity, int layoutId) {
        super(activity, R.style.MyDialog);
        setContentView(layoutId);
    }

    public void close() {
        dismiss();
    }
}
