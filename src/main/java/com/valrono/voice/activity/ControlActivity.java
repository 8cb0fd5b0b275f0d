/*
 * Shows a slide-up action sheet for one folder. It takes the folder name, index and entry list
 * from its extras, under the keys ControlCollectActivity uses, and offers delete or update. Delete
 * forwards the data to DeleteActivity and update opens UpdateCollectDialog. The sheet closes after
 * either choice.
 */
package com.valrono.voice.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.valrono.voice.BaseActivity;
import com.valrono.voice.BaseApplication;
import com.valrono.voice.account.PlayBean;
import com.valrono.voice.dialog.UpdateCollectDialog;
import com.xx.korc.R;

import java.io.Serializable;
import java.util.List;

public class ControlActivity extends BaseActivity implements View.OnClickListener {

    LinearLayout deleteLayout, updateLayout;

    int typePosition;
    String typeName;
    List<PlayBean> playList;

    /**
     * Every exit plays the slide-down animation, which pairs with the slide-up played in onCreate.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_change, R.anim.slide_down);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.close_v:
                finish();
                break;
            case R.id.delete_ly:
                // Renames the extras to the keys DeleteActivity reads: type_name becomes name and
                // type_position becomes position. The screen is started from the base class's
                // currentActivity.
                Intent intent = new Intent(BaseApplication.appContext, DeleteActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("name", typeName);
                bundle.putInt("position", typePosition);
                // The cast needs a Serializable list; ControlCollectActivity passes an ArrayList.
                bundle.putSerializable("playlist", (Serializable) playList);
                intent.putExtras(bundle);
                currentActivity.startActivity(intent);
                // Closing the sheet right away means that leaving DeleteActivity returns to the
                // folder screen, which rebuilds its list on resume.
                finish();
                break;
            case R.id.update_ly:
                UpdateCollectDialog updateCollectDialog = new UpdateCollectDialog(this,playList,typePosition,typeName);
                updateCollectDialog.show();
                // Dismissing the dialog, by any route, also closes this sheet.
                updateCollectDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        finish();
                    }
                });
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // requestFeature must run before setContentView, or the platform throws.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_control);
        overridePendingTransition(R.anim.slide_up, R.anim.no_change);

        // getExtras is null when the intent carries no extras, so this screen needs the three keys
        // set by its caller.
        Bundle bundle = getIntent().getExtras();
        typeName = bundle.getString("type_name");
        typePosition = bundle.getInt("type_position");
        playList = (List<PlayBean>) bundle.getSerializable("playlist");

        deleteLayout = (LinearLayout) findViewById(R.id.delete_ly);
        updateLayout = (LinearLayout) findViewById(R.id.update_ly);
        findViewById(R.id.close_v).setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        updateLayout.setOnClickListener(this);
    }
}
